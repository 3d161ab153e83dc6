/*
 * Sends the FCM client's commands to the TPNS server in the same way as the GCM client, but under
 * the FCM GOOGLE_APPID. Each method appends fixed parameters to TPNSManager.URL and starts a
 * TPNSTask whose second argument tells the commands apart: 0 register, 1 mapping, 2 removal, 3 map
 * sync. register reads the static GOOGLE_TOKEN, so that field has to be assigned first.
 */
package com.melvirex.googlefcm;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.soldavex.iotc.DeviceInfo;
import com.soldavex.iotc.NewMultiViewActivity;
import com.soldavex.iotc.push.TPNSManager;
import com.soldavex.iotc.push.TPNSTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleFcmPush {
	private static final String TAG = "GoogleFcmPush";

	public static final String PUSH_GOOGLE_SENDERID = "YOUR_GCM_SENDER_ID";
	public static String GOOGLE_TOKEN;
	public static String GOOGLE_APPID = "YOUR_TPNS_APP_ID_FCM";
	public static boolean mStartGoogle = false;


	public static void register(Context ctx) {
		String TPNSURL = TPNSManager.URL;

		String udid = TPNSManager.getUDID(ctx);
		String lang = TPNSManager.getLanguage();

		int ver = 0;

		TPNSTask task = new TPNSTask(ctx, 0);
		// The query begins directly after TPNSManager.URL, and only syncMapping URL-encodes a
		// value.
		task.execute(TPNSURL +
				"cmd=client" +
				"&os=android" +
				"&appid=" + GOOGLE_APPID +
				"&udid=" + udid +
				"&lang=" + lang +
				"&token=" + GOOGLE_TOKEN +
				"&dev=" + ver);
	}

	public static void mapping(Context ctx, String uid) {
		String TPNSURL = TPNSManager.URL;

		String udid = TPNSManager.getUDID(ctx);
		int interval = 0;

		TPNSTask task = new TPNSTask(ctx, 1);
		// Besides the URL, uid goes to the task as a second execute argument; unmapping does the
		// same.
		task.execute(TPNSURL +
				"cmd=mapping" +
				"&os=android" +
				"&appid=" + GOOGLE_APPID +
				"&udid=" + udid +
				"&uid=" + uid +
				"&interval=" + interval, uid);
	}

	public static void unmapping(Context ctx, String uid) {
		String TPNSURL = TPNSManager.URL;

		String udid = TPNSManager.getUDID(ctx);
		int interval = 0;

		TPNSTask task = new TPNSTask(ctx, 2);
		task.execute(TPNSURL +
				"cmd=rm_mapping" +
				"&os=android" +
				"&appid=" + GOOGLE_APPID +
				"&udid=" + udid +
				"&uid=" + uid +
				"&interval=" + interval, uid);
	}

	public static void syncMapping(Context ctx) {
		try {
			JSONArray maplist = new JSONArray();

			// Only devices with NotificationMode 1 enter the list, each as {"uid": UID}; an empty
			// device list still sends [].
			for (DeviceInfo device : NewMultiViewActivity.DeviceList) {
				if (device.NotificationMode == 1) {
					JSONObject map = new JSONObject();
					map.put("uid", device.UID);
					maplist.put(map);
				}
			}

			String mapSource = maplist.toString();
			// getBytes uses the platform's default charset before the Base64 step.
			String mapStream = Base64.encodeToString(mapSource.getBytes(), Base64.NO_WRAP);

			String TPNSURL = TPNSManager.URL;
			String udid = TPNSManager.getUDID(ctx);

			TPNSTask task = new TPNSTask(ctx, 3);
			task.execute(TPNSURL +
					"cmd=mapsync" +
					"&os=android" +
					"&appid=" + GOOGLE_APPID +
					"&udid=" + udid +
					"&map=" + Uri.encode(mapStream));

		} catch (JSONException e) {
			// On a JSONException nothing is sent.
			e.printStackTrace();
		}
	}

	/**
	 * Sends mapsync with an empty list, the same command as syncMapping but with no UIDs; here the
	 * Base64 value is not passed through Uri.encode.
	 */
	public static void unmappingAll(Context ctx) {
		JSONArray maplist = new JSONArray();
		String mapSource = maplist.toString();
		String mapStream = Base64.encodeToString(mapSource.getBytes(), Base64.NO_WRAP);

		String TPNSURL = TPNSManager.URL;
		String udid = TPNSManager.getUDID(ctx);
		int interval = 0;

		TPNSTask task = new TPNSTask(ctx, 3);
		task.execute(TPNSURL +
				"cmd=mapsync" +
				"&os=android" +
				"&appid=" + GOOGLE_APPID +
				"&udid=" + udid +
				"&map=" + mapStream +
				"&interval=" + interval);
	}
	
}
