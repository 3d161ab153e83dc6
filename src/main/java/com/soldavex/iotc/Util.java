package com.soldavex.iotc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class Util {

	/** Location is what Android 9+ asks before it tells an app the SSID of the current Wi-Fi. */
	public static final String[] PERMISSIONS_WIFI = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private static final String[] PERMISSIONS_MICROPHONE = {Manifest.permission.RECORD_AUDIO};

	public static final int REQUEST_WIFI = 1;
	public static final int REQUEST_STORAGE = 2;
	public static final int REQUEST_MICROPHONE = 3;

	/**
	 * True when the app runs under one of the given package names.
	 */
	public static boolean isSpecialApp(Context context, String[] packageNames) {
		String pkg = context.getPackageName();
		for (String name : packageNames) {
			if (pkg.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the text mixes letters and digits: it holds at least one letter and at least one
	 * digit. "88888888" and "admin" are false, "admin123" is true.
	 */
	public static boolean isMuxCharNum(String text) {
		if (text == null) {
			return false;
		}
		boolean hasLetter = false;
		boolean hasDigit = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				hasLetter = true;
			} else if (c >= '0' && c <= '9') {
				hasDigit = true;
			}
		}
		return hasLetter && hasDigit;
	}

	/**
	 * Keeps spaces out of the field; its other input filters stay.
	 */
	public static void setEditTextInhibitInputSpace(EditText editText) {
		InputFilter noSpace = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String text = source.subSequence(start, end).toString();
				return text.contains(" ") ? text.replace(" ", "") : null;
			}
		};
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = noSpace;
		editText.setFilters(filters);
	}

	/**
	 * The language the phone's system is set to.
	 */
	public static Locale getSystemLang(Context context) {
		return Resources.getSystem().getConfiguration().locale;
	}

	/**
	 * Makes the app's resources use the given language.
	 */
	public static void updateLocalLang(Context context, Locale locale) {
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * Asks for the location permissions that reading the Wi-Fi SSID needs, unless granted.
	 */
	public static void verifyWiFiPermissions(Activity activity) {
		requestMissing(activity, PERMISSIONS_WIFI, REQUEST_WIFI);
	}

	/**
	 * True when recording audio is granted; otherwise asks for it and returns false.
	 */
	public static boolean verifyMicrophonePermissions(Activity activity) {
		return requestMissing(activity, PERMISSIONS_MICROPHONE, REQUEST_MICROPHONE);
	}

	/**
	 * True when reading and writing external storage are granted; otherwise asks and returns
	 * false.
	 */
	public static boolean verifyStoragePermissions(Activity activity) {
		return requestMissing(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
	}

	/**
	 * True when the app may record audio (talk to the device).
	 */
	public static boolean isHasPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The name of the process with this id, read from /proc, or null when it cannot be read.
	 */
	public static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String line = reader.readLine();
			if (line == null) {
				return null;
			}
			// The command line ends at the first NUL.
			int end = line.indexOf('\0');
			return (end >= 0 ? line.substring(0, end) : line).trim();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static boolean requestMissing(Activity activity, String[] permissions, int requestCode) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
				return false;
			}
		}
		return true;
	}
}
