package com.belredex.utils;

/**
 * DES encryptor bound to one key; the cipher itself is DesUtils.EncryptAsDoNet.
 */
public class DES {
    private final String key;

    public DES(String key) {
        this.key = key;
    }

    public String encrypt(String message) throws Exception {
        return DesUtils.EncryptAsDoNet(message, key);
    }
}
