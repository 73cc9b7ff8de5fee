/*
 * Image record: content string, int label, user id and a Description.
 */
package com.belredex.entry;

public class ImageDataBean {
    public String image_content;
    public int label;
    public String user_id;
    public Description description;

}
