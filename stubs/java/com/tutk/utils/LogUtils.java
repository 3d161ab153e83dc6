// Stand-in for the vendor camera SDK (TUTK IOTC): the SDK's log switch and log helpers.
package com.tutk.utils;

import android.util.Log;

public class LogUtils {

	private static volatile boolean sDebug = true;

	/** Info lines are written only in debug mode; errors always. */
	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void I(String tag, String msg) {
		if (sDebug) {
			Log.i(tag, msg);
		}
	}

	public static void E(String tag, String msg) {
		Log.e(tag, msg);
	}
}
