package com.belredex.utils;

import java.util.regex.Pattern;

public class URLUtil {
    private static final Pattern IMG = Pattern.compile("^.*\\.(jpg|jpeg|png|gif|bmp|webp)([?&#].*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * True when the text names an image file: "a/b.png", "abc.JPG", or ".../file?path=x.jpg&eid=1".
     */
    public static boolean isValidateImgUrl(String url) {
        return url != null && IMG.matcher(url.trim()).matches();
    }
}
