package com.belredex.qiandao.utils;

import android.net.Uri;

public class SignCodeUtils {

    /**
     * Normalises a typed or scanned sign-in code: trims it, and for a scanned link takes its
     * "code" parameter, or else its last path segment. Other codes (e.g. "nbsmt...") are kept.
     */
    public static String processCode(String raw) {
        if (raw == null) {
            return "";
        }
        String code = raw.trim();
        if (code.startsWith("http://") || code.startsWith("https://")) {
            Uri uri = Uri.parse(code);
            String param = uri.getQueryParameter("code");
            if (param != null && param.length() > 0) {
                return param.trim();
            }
            String last = uri.getLastPathSegment();
            if (last != null && last.length() > 0) {
                return last.trim();
            }
        }
        return code;
    }
}
