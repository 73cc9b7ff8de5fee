/*
 * Static settings shared app-wide; DBHelper logs under LogKey.
 */
package com.belredex.api;

/**
 * 系统配置信息
 */
public class BaseConfig {

    public static boolean Debug;
    /**
     * 日志TAG
     */
    public static String LogKey = "qiandaoapp";

    public static int SpotTypeNumber = 4;
}
