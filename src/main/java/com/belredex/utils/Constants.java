package com.belredex.utils;

public class Constants {
    /** Host of server-relative image paths such as "/Uploads/Files/...". */
    public static final String IMAGEPATH = "http://file.service-portal.example";
    /** Prefix that turns a local file path into an image-loader URI. */
    public static final String LOCALIMAGEPATH = "file://";
}
