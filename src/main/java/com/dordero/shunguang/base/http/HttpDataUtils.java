/*
 * Runs one blocking request over HttpURLConnection and does not throw for any HTTP status; a
 * non-200 answer simply leaves the body out of the map, so callers must handle a missing entry.
 * Only connection, timeout and stream errors raise IOException. The finally block disconnects the
 * connection on every path, including those errors.
 */
package com.dordero.shunguang.base.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchronous HTTP, for worker threads. The result map holds "headers" (Header[], every response
 * header) and "responseData" (byte[] body, only for status 200).
 */
public class HttpDataUtils {

    /**
     * A method name for the longer overload; the short overload uses GET.
     */
    public static final String HTTP_METHOD_POST = "POST";

    public static Map<String, Object> sendHttpRequest(String url, Header[] headers) throws IOException {
        // GET with a 10 s connect timeout, a 10 s read timeout and no body.
        return sendHttpRequest(url, headers, "GET", 10000, 10000, null);
    }

    public static Map<String, Object> sendHttpRequest(String url, Header[] headers, String method,
            int connTimeout, int soTimeout, HttpEntity entity) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(soTimeout);
            if (headers != null) {
                for (Header header : headers) {
                    // addRequestProperty keeps earlier values, so every repeated header name is
                    // sent.
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }
            if (entity != null) {
                // Output is enabled only when there is a body, and the entity is written before
                // getResponseCode so that the request carries it.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            Map<String, Object> result = new HashMap<String, Object>();
            // getResponseCode sends the request if it has not been sent yet. For a status such as
            // 404, no body is read and only the headers are returned.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies the stream in 4096-byte chunks until read returns -1.
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
                result.put("responseData", body.toByteArray());
            }
            List<Header> list = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                // getHeaderFields lists the status line under a null key, and that entry is
                // skipped here.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        // A header with several values becomes several Header entries with the
                        // same name.
                        list.add(new BasicHeader(field.getKey(), value));
                    }
                }
            }
            result.put("headers", list.toArray(new Header[list.size()]));
            return result;
        } finally {
            conn.disconnect();
        }
    }
}
