package com.soldavex.iotc;

import android.util.Log;

/**
 * App log that prints only while isDebug is on. A device's debug mode switch (EditDeviceActivity)
 * and the live views set isDebug for the whole app.
 */
public class Debug_Log {

	public static boolean isDebug = false;

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}
}
