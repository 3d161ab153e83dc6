package com.bradalin.common.util;

import android.content.Context;

import com.soldavex.iotc.utils.SPUtil;

/**
 * String values kept in the app's one preferences file, through SPUtil.
 */
public class PreferencesUtil {

    public static void putString(Context context, String key, String value) {
        SPUtil.put(context, key, value);
    }

    /**
     * "" when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return (String) SPUtil.get(context, key, "");
    }
}
