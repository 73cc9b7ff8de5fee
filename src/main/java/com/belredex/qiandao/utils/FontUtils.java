package com.belredex.qiandao.utils;

import android.graphics.Typeface;

public class FontUtils {

    /**
     * Maps a poster font style name ("Bold", "Italic", "BoldItalic", ...) to a Typeface style.
     */
    public static int getFontStyle(String fontStyle) {
        if (fontStyle == null) {
            return Typeface.NORMAL;
        }
        String s = fontStyle.toLowerCase();
        boolean bold = s.contains("bold");
        boolean italic = s.contains("italic") || s.contains("oblique");
        if (bold && italic) {
            return Typeface.BOLD_ITALIC;
        }
        return bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL;
    }
}
