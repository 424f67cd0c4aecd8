package com.lanmerix.wxpay;

import java.security.MessageDigest;

public class MD5Util {
    /** The lower-case hex MD5 of the text's bytes in the given charset. */
    public static String MD5Encode(String text, String charset) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(charset))) {
                // Two zero-padded hex digits per byte: 0x0a gives "0a", 32 characters in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // An unknown charset surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
