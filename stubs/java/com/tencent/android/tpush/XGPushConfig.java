// Stand-in for Tencent XG's com.tencent.android.tpush.XGPushConfig (not served): keeps the
// settings in SharedPreferences; the debug switch makes XGPushManager log.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores each setting under a fixed key in private SharedPreferences that XGPushManager reads;
 * debug switches also sit in static fields, the Huawei one only there.
 */
public class XGPushConfig {
    static boolean debug;
    static boolean huaweiDebug;

    public static void enableDebug(Context context, boolean debugMode) {
        debug = debugMode;
        prefs(context).edit().putBoolean("debug", debugMode).apply();
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("other_push", enable).apply();
    }

    public static void setMiPushAppId(Context context, String appId) {
        prefs(context).edit().putString("mi_app_id", appId).apply();
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("mi_app_key", appKey).apply();
    }

    public static void setMzPushAppId(Context context, String appId) {
        prefs(context).edit().putString("mz_app_id", appId).apply();
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("mz_app_key", appKey).apply();
    }

    public static void setHuaweiDebug(boolean debugMode) {
        huaweiDebug = debugMode;
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("com.tencent.android.tpush", Context.MODE_PRIVATE);
    }
}
