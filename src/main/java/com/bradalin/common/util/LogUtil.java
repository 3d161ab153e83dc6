/*
 * Passes calls to android.util.Log through a fixed minimum level and an on/off switch, and drops
 * null or empty messages. With LOG_LEVEL at VERBOSE and the switch on, every level is printed.
 */
package com.bradalin.common.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志辅助类
 */

public class LogUtil {
    private static final String TAG = "Vicinity";
    /**
     * Log priorities rise from VERBOSE to ERROR. A method prints only when this value is at or
     * below its own priority, so WARN here would silence v, d and i.
     */
    private static final int LOG_LEVEL = Log.VERBOSE;
    private static final boolean IS_LOG_MODE_ON = true;// open log

    public static void v(String tag, String msg) {
        // The == test matches <= in effect, because VERBOSE is the lowest priority.
        if (LOG_LEVEL == Log.VERBOSE && IS_LOG_MODE_ON) {
            if (!TextUtils.isEmpty(msg)) {
                Log.v(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (LOG_LEVEL <= Log.DEBUG && IS_LOG_MODE_ON) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_LEVEL <= Log.INFO && IS_LOG_MODE_ON) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_LEVEL <= Log.WARN && IS_LOG_MODE_ON) {
            if (!TextUtils.isEmpty(msg)) {
                Log.w(tag, msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL <= Log.ERROR && IS_LOG_MODE_ON) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
            }
        }
    }

    /**
     * Logs under the shared TAG instead of a caller-supplied tag.
     */
    public static void e(String msg) {
        if (LOG_LEVEL <= Log.ERROR && IS_LOG_MODE_ON) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(TAG, msg);
            }
        }
    }

    public static void e(String tag, String msg, final Throwable tr) {
        if (LOG_LEVEL <= Log.ERROR && IS_LOG_MODE_ON) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg, tr);
            }
        }
    }
}
