/*
 * Masks part of a digit string with asterisks, picking the pattern from its length; lengths other
 * than 5 to 10 come back unchanged and null input throws.
 */
package com.belredex.utils;

public class MobileUtils {
    // 按号码长度用 * 遮住部分数字
    public static String getMobile(String mobile){
        switch (mobile.length() ){
            case 5:
                mobile = "*"+mobile.substring(1,5);
                break;
            case 6:
                mobile = "**"+mobile.substring(2,6);
                break;
            case 7:
                mobile = "***"+mobile.substring(3,7);
                break;
            case 8:
                mobile = "****"+mobile.substring(4,8);
                break;
            case 9:
                // Keeps the first digit and the last four, so 123456789 becomes 1****6789.
                mobile = mobile.substring(0,1)+"****"+mobile.substring(5,9);
                break;
            case 10:
                mobile = mobile.substring(0,2)+"****"+mobile.substring(6,10);
                break;
        }
        return mobile;
    }
}
