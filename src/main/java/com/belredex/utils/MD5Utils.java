/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16 bytes out as hex.
 */
package com.belredex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * Lower-case 32-digit hex MD5 of the UTF-8 bytes.
     */
    public static String stringToMD5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : hash) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff", and %02x pads
                // 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
