/*
 * Encrypts and decrypts text with DES in CBC mode and PKCS5 padding, carrying ciphertext as
 * Base64. The key bytes build the DES key and are also used whole as the IV, so both sides must
 * use the same key string. The one-argument decrypt uses the class's built-in key; the other two
 * methods take the key as an argument.
 */
package com.belredex.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {
	private final static String KEY="";
    /**
     * Decodes the Base64 message, decrypts it with KEY, and builds the result with the platform
     * default charset.
     */
    public static String DecryptDoNet(String message) throws Exception{
        byte[] bytesrc = Base64.decode(message.getBytes(),
                Base64.DEFAULT);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        DESKeySpec dks = new DESKeySpec(KEY.getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        IvParameterSpec iv = new IvParameterSpec(KEY.getBytes("UTF-8"));

        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byte[] retByte = cipher.doFinal(bytesrc);

        return new String(retByte);
    }


    /**
     * The whole key byte array becomes the IV, so init accepts only a key that encodes to exactly
     * 8 UTF-8 bytes; DESKeySpec reads the same first 8 bytes.
     */
    public static String EncryptAsDoNet(String message,String Key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        DESKeySpec dks = new DESKeySpec(Key.getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        IvParameterSpec iv = new IvParameterSpec(Key.getBytes("UTF-8"));

        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        // The plaintext is turned into bytes with the platform default charset, so decryption must
        // run under a matching charset to get the same text back.
        byte[] retByte = cipher.doFinal(message.getBytes());

        // Base64.DEFAULT inserts line breaks into the output; decode with Base64.DEFAULT accepts
        // them on the way back.
        return new String(Base64.encode(retByte, Base64.DEFAULT));
    }

    public static String DecryptDoNet(String message,String Key) throws Exception{
        byte[] bytesrc = Base64.decode(message.getBytes(),
                Base64.DEFAULT);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        DESKeySpec dks = new DESKeySpec(Key.getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        IvParameterSpec iv = new IvParameterSpec(Key.getBytes("UTF-8"));

        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byte[] retByte = cipher.doFinal(bytesrc);

        return new String(retByte);
    }


}
