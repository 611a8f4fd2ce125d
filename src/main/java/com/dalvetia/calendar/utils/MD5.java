/*
 * Computes MD5 digests as 32-character lowercase hex strings. The String overload encodes its
 * input as UTF-8 and delegates to the byte overload, which does the hex formatting.
 */
package com.dalvetia.calendar.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，32 位小写十六进制
 */
public class MD5 {

    public static String getMD5(String s) {
        return getMD5(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns each byte into 0..255 and %02x pads it to two digits, so byte 0x0a
                // becomes 0a and every byte adds exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected in practice;
            // it is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
