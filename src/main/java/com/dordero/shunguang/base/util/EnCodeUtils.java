package com.dordero.shunguang.base.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * StringToCode encodes a text (URL encoding, utf-8); CodeToString turns it back. Plain text
 * comes back from CodeToString unchanged.
 */
public class EnCodeUtils {

    public static String CodeToString(String code) {
        try {
            return URLDecoder.decode(code, "utf-8");
        } catch (Exception e) {
            return code;
        }
    }

    public static String StringToCode(String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            return str;
        }
    }
}
