package com.soldavex.iotc.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.Locale;

public class AppUtils {

	/**
	 * The current language as "language-COUNTRY", for example "zh-CN" or "en-US".
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/**
	 * The installed version code of this app, or 0 when the package cannot be read.
	 */
	public static long getAppVersionCode(Context context) {
		try {
			return PackageInfoCompat.getLongVersionCode(
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
