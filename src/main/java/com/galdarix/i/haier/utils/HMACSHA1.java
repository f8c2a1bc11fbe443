/*
 * Computes the raw 20-byte HMAC-SHA1 of the text keyed by the key, both taken as UTF-8 bytes;
 * callers must encode the result themselves.
 */
package com.galdarix.i.haier.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 {
    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(encryptKey.getBytes("UTF-8"), "HmacSHA1"));
        return mac.doFinal(encryptText.getBytes("UTF-8"));
    }
}
