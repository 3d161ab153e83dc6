package com.melvirex.xinge;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.bradalin.iot.fragment.InitCamFragment;
import com.soldavex.iotc.DeviceInfo;
import com.soldavex.iotc.push.TPNSManager;
import com.soldavex.iotc.push.TPNSTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the Tencent XG token and the device mappings to TPNS, the same commands as GooglePush
 * under the XG app id: 0 for client, 1 for mapping and 3 for mapsync. XGPush_TOKEN is the token
 * XGPushManager.registerPush hands back. The MI and MZ ids configure XG's Xiaomi and Meizu
 * channels.
 */
public class XGPush {
	public static String XGPush_TOKEN;
	public static String XGPush_APPID = "YOUR_TPNS_APP_ID_XG";
	public static final String MI_PUSH_APPID = "YOUR_MI_PUSH_APPID";
	public static final String MI_PUSH_APPKEY = "YOUR_MI_PUSH_APPKEY";
	public static final String MZ_PUSH_APPID = "YOUR_MZ_PUSH_APPID";
	public static final String MZ_PUSH_APPKEY = "YOUR_MZ_PUSH_APPKEY";

	public static void register(Context ctx) {
		TPNSTask task = new TPNSTask(ctx, 0);
		task.execute(TPNSManager.URL +
				"cmd=client" +
				"&os=android" +
				"&appid=" + XGPush_APPID +
				"&udid=" + TPNSManager.getUDID(ctx) +
				"&lang=" + TPNSManager.getLanguage() +
				"&token=" + XGPush_TOKEN +
				"&dev=0");
	}

	public static void mapping(Context ctx, String uid) {
		TPNSTask task = new TPNSTask(ctx, 1);
		task.execute(TPNSManager.URL +
				"cmd=mapping" +
				"&os=android" +
				"&appid=" + XGPush_APPID +
				"&udid=" + TPNSManager.getUDID(ctx) +
				"&uid=" + uid +
				"&interval=0", uid);
	}

	public static void syncMapping(Context ctx) {
		try {
			// Only devices with NotificationMode 1 are listed, for example [{"uid":"A"}].
			JSONArray maplist = new JSONArray();
			for (DeviceInfo device : InitCamFragment.DeviceList) {
				if (device.NotificationMode == 1) {
					JSONObject map = new JSONObject();
					map.put("uid", device.UID);
					maplist.put(map);
				}
			}
			String mapStream = Base64.encodeToString(maplist.toString().getBytes(), Base64.NO_WRAP);

			TPNSTask task = new TPNSTask(ctx, 3);
			task.execute(TPNSManager.URL +
					"cmd=mapsync" +
					"&os=android" +
					"&appid=" + XGPush_APPID +
					"&udid=" + TPNSManager.getUDID(ctx) +
					"&map=" + Uri.encode(mapStream));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
