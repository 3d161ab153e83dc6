/*
 * Sends the GCM client's commands to the TPNS server. Each method appends fixed parameters to
 * TPNSManager.URL and runs the query through a new TPNSTask, whose second argument tells the
 * commands apart: 0 register, 1 mapping, 2 removal, 3 map sync. Every request carries GOOGLE_APPID
 * and the phone's UDID from TPNSManager.getUDID. register reads the static GOOGLE_TOKEN, so that
 * field must be set before register is called.
 */
package com.melvirex.google;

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

public class GooglePush {
	private static final String TAG = "GooglePush";

	public static final String PUSH_GOOGLE_SENDERID="YOUR_GCM_SENDER_ID";
	public static String GOOGLE_CHANNELID;
	/**
	 * Sent by register as the token value; a null here goes out as the text null.
	 */
	public static String GOOGLE_TOKEN;
	public static String GOOGLE_USERID;
	public static String GOOGLE_APPID="YOUR_TPNS_APP_ID_ANDROID";	
	public static boolean mStartGoogle=false;


	public static void register(Context ctx) {

		String TPNSURL = TPNSManager.URL;
		
		String udid = TPNSManager.getUDID(ctx);
		String lang = TPNSManager.getLanguage();
				
		int ver = 0;
		
		TPNSTask task = new TPNSTask(ctx, 0);
		
		// The query begins directly after TPNSManager.URL with no separator added here, and the
		// values are appended without URL encoding.
		task.execute(TPNSURL+
					 "cmd=client" + 
					 "&os=android" +
					 "&appid=" + GOOGLE_APPID+
					 "&udid=" +udid+
					 "&lang=" + lang+
					 "&token=" + GOOGLE_TOKEN+
					 "&dev=" + ver);		
				
	}

	public static void mapping(Context ctx, String uid) {
		
		String TPNSURL = TPNSManager.URL;

		String udid = TPNSManager.getUDID(ctx);		
		int interval = 0;

		TPNSTask task = new TPNSTask(ctx, 1);	
		task.execute(TPNSURL+
					 "cmd=mapping" +
					 "&os=android" +
					 "&appid=" + GOOGLE_APPID +
					 "&udid=" + udid +
					 "&uid=" + uid +
					 "&interval=" + interval,uid);
		
	}

	public static void unmapping(Context ctx, String uid) {
		
		String TPNSURL = TPNSManager.URL;

		String udid = TPNSManager.getUDID(ctx);		
		int interval = 0;

		TPNSTask task = new TPNSTask(ctx, 2);	
		task.execute(TPNSURL+
					 "cmd=rm_mapping" +
					 "&os=android" +
					 "&appid=" + GOOGLE_APPID +
					 "&udid=" + udid +
					 "&uid=" + uid +
					 "&interval=" + interval,uid);

	}	

	/**
	 * Collects the UID of each DeviceInfo in NewMultiViewActivity.DeviceList whose
	 * NotificationMode is 1. For example, device A in mode 1 and device B in mode 0 give
	 * [{"uid":"A"}]; with no such device the list is [].
	 */
	public static void syncMapping(Context ctx) {
		
		try {			

			JSONArray maplist = new JSONArray();
			
			for(DeviceInfo device:NewMultiViewActivity.DeviceList){
				
				if(device.NotificationMode==1){
					JSONObject map = new JSONObject();					
					map.put("uid", device.UID);
					maplist.put(map);
				}
				
			}		
									
			String mapSource = maplist.toString();			
			// NO_WRAP keeps the Base64 on one line, and Uri.encode below escapes its +, / and =
			// characters so they survive as a query value.
			String mapStream = Base64.encodeToString(mapSource.getBytes(), Base64.NO_WRAP);

			String TPNSURL = TPNSManager.URL;
			String udid = TPNSManager.getUDID(ctx);		

			TPNSTask task = new TPNSTask(ctx, 3);	
			task.execute(TPNSURL+
					 "cmd=mapsync" +
					 "&os=android" +
					 "&appid=" + GOOGLE_APPID +
					 "&udid=" + udid +
					 "&map=" + Uri.encode(mapStream));			

		} catch (JSONException e) {
			// A JSONException from put ends the method before any request is sent.
			e.printStackTrace();
		}		

	}

	public static void unmappingAll(Context ctx) {		
		
		JSONArray maplist = new JSONArray();		
		String mapSource = maplist.toString();			
		String mapStream = Base64.encodeToString(mapSource.getBytes(), Base64.NO_WRAP);

		String TPNSURL = TPNSManager.URL;
		String udid = TPNSManager.getUDID(ctx);		
		int interval = 0;

		TPNSTask task = new TPNSTask(ctx, 3);	
		task.execute(TPNSURL+
				 "cmd=mapsync" +
				 "&os=android" +
				 "&appid=" + GOOGLE_APPID +
				 "&udid=" + udid +
				 "&map=" + mapStream +	
				 "&interval=" + interval);		
	}
	
}
