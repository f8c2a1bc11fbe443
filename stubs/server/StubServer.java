// Stand-in for the servers the app talks to (its shop server, the warranty module's account server, the update and
// pay servers): one JDK HTTP server on 127.0.0.1:80; stubs/hosts points every host name the app uses at it, so the
// routing goes by path alone.
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        ShopApi.register();
        AccountApi.register();
        UpdateApi.register();
        PayApi.register();
        MediaApi.register();
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers on 127.0.0.1:80");
    }

    interface Api {
        void handle(Req r) throws Exception;
    }

    static void on(String path, Api api) {
        server.createContext(path, ex -> {
            try {
                api.handle(new Req(ex));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ex.sendResponseHeaders(500, -1);
                } catch (IOException ignored) {
                }
            } finally {
                ex.close();
            }
        });
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** One request: query, form and multipart fields in p, uploaded files in files, the raw body in body. */
    static class Req {
        private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            body = read(ex.getRequestBody());
            form(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(header("Content-Type"));
            if (type.contains("multipart/form-data")) multipart(type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"));
            else if (type.contains("urlencoded")) form(new String(body, StandardCharsets.UTF_8));
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void multipart(String boundary) {
            String s = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : s.split(Pattern.quote("--" + boundary))) {
                int i = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(i < 0 ? "" : part.substring(0, i));
                if (!m.find()) continue;
                byte[] data = part.substring(i + 4, Math.max(i + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, i).contains("filename=")) files.put(m.group(1), data);
                else p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String cookie(String name) {
            List<String> all = ex.getRequestHeaders().get("Cookie");
            if (all != null) for (String line : all)
                for (String c : line.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0 && c.substring(0, i).trim().equals(name)) return c.substring(i + 1).trim();
                }
            return null;
        }

        void send(int status, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) ex.getResponseBody().write(data);
        }

        void json(int status, Object o) throws IOException {
            send(status, "application/json;charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
        }

        void json(Object o) throws IOException {
            json(200, o);
        }
    }
}
