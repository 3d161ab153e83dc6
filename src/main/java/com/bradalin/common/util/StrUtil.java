package com.bradalin.common.util;

import java.util.Locale;

/**
 * String helpers.
 */
public class StrUtil {

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};

    /**
     * null gives "", anything else its toString().
     */
    public static String nullToStr(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * True when the path ends in a known image file extension, in any case.
     */
    public static boolean isImagePath(String path) {
        String lowerPath = path.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lowerPath.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
