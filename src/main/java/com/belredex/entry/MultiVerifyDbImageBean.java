package com.belredex.entry;

/**
 * Face search request: access credentials, image options, user data, mode and query type.
 */
public class MultiVerifyDbImageBean {

    public String access_id;
    public String access_key;
    public OptionsImageBean options;
    public ImageDataBean user_info;
    public int mode;
    // 可扩充，1为根据自定义用户字段  0 或 为空，则根据图像
    public String query_type;
}
