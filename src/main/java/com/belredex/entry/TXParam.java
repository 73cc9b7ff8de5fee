package com.belredex.entry;

/**
 * Request with an app id, group id and image.
 */
public class TXParam {

    public String appid;
    public String group_id; // = groupId
    public String image;
}
