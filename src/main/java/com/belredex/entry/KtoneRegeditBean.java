package com.belredex.entry;

/**
 * Holds a group id, text fields and a Base64 image with its size.
 */
public class KtoneRegeditBean {

    public String groupid;
    public String content;
    public String confirmation;
    public String imageBase64;

    public int width;
    public int height;
}
