/*
 * Receives JPush callbacks. When an opened notification's extras mention mbExtraData, it reads the
 * device uid and an event time string and packs the time into an 8-byte STimeDay with
 * parseContent. It then looks up the camera's UUID in HomeFragment.CameraList and starts
 * PlaybackNewActivity. Any other opened notification starts MainActivity with its title and text.
 * Tag, alias and mobile-number results go to the TagAliasOperatorHelper singleton before the
 * superclass, and the remaining callbacks only log.
 */
package com.melvirex.jpush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.soldavex.iotc.PlaybackNewActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {
	private final static String TAG = "PushMessageReceiver";



	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		Log.e(TAG, "[onMessage] " + customMessage);
		processCustomMessage(context, customMessage);
	}

	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage message) {
		Log.e(TAG, "[onNotifyMessageOpened] " + message);
		try {

			String extra = message.notificationExtras;

			// contains is a plain substring test on the raw JSON. The object must then have both
			// uid and mbExtraData, or getString throws and the catch below ends the method with
			// nothing opened.
			if (null!=extra&&extra.contains("mbExtraData")){
				JSONObject jsonObject = new JSONObject(extra);
				String uid = jsonObject.getString("uid");
				String mbExt = jsonObject.getString("mbExtraData");

				Log.d(TAG,"uid="+uid+",mbExtra="+mbExt);
				// Sized for the STimeDay layout that parseContent fills from offset 0.
				byte[] timeZone = new byte[8];
				parseContent(mbExt,timeZone,0);
				AVIOCTRLDEFs.STimeDay eventTime = new AVIOCTRLDEFs.STimeDay(timeZone);
				Log.d(TAG,"uid="+uid+",mbExtra="+mbExt+",STimeDay=="+eventTime+",camlist="+HomeFragment.CameraList);
				if(HomeFragment.CameraList!=null){
					Log.d(TAG,"camlist.size=="+HomeFragment.CameraList.size());
				}
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", uid);
				// The first camera whose UID matches supplies dev_uuid. With a null or empty list,
				// or no match, the bundle has no dev_uuid.
				if(HomeFragment.CameraList!=null&&HomeFragment.CameraList.size()>0){
				for (MyCamera camera:HomeFragment.CameraList){
					if (uid.equals(camera.getUID())){
						bundle.putString("dev_uuid", camera.getUUID());
						break;
					}
				}
				}
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// The top activity is read only for the log line; with no task of the app running there is none.
				for (ActivityManager.RunningTaskInfo info : manager.getRunningTasks(1)) {
				String shortClassName = info.topActivity.getShortClassName();
				Log.d(TAG,"classname="+info.topActivity.getClassName()+",pkgname="+info.topActivity.getPackageName()+",shortname="+shortClassName);
				}
				// Nickname, channel 0 and event_time 0 are fixed; the event's time reaches the
				// activity only as event_time2.
				bundle.putString("dev_nickname", "");
				bundle.putInt("camera_channel", 0);
				bundle.putLong("event_time", 0);
				bundle.putString("view_acc", "admin");
				// The password comes from SPUtil under the key uid + "_passwd", with 88888888 when
				// none is stored.
				bundle.putString("view_pwd", (String)SPUtil.get(context,uid+"_passwd","88888888"));

				bundle.putByteArray("event_time2", eventTime.toByteArray());

				bundle.putBoolean("frompush",true);
				Intent i = new Intent();
				i.putExtras(bundle);
				i.setClass(context, PlaybackNewActivity.class);
				// NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP
				// drops any activities above an existing instance of the target.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}else {
				Intent i = new Intent(context, MainActivity.class);

				Bundle bundle = new Bundle();

				// Title and content are passed under JPush's extra key names.
				bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);

				bundle.putString("cn.jpush.android.ALERT", message.notificationContent);

				i.putExtras(bundle);

				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(i);
			}

		} catch (Throwable throwable) {
			// Any failure, such as a malformed time string or a failed start, is logged here and
			// no activity is opened.
			Log.e(TAG, "[onNotifyMessageOpened] open failed", throwable);
		}
	}

	/**
	 * Parses a digit string laid out as year(4) month(2) day(2) week(1)
	 * hour(2) minute(2) second(2) into the 8-byte STimeDay layout at offset,
	 * with the year stored as a little-endian short.
	 */
	public static void parseContent(String content,byte[] day,int offset) {
		// content needs at least 15 characters, else substring throws; a non-digit field throws
		// NumberFormatException, and day needs offset + 8 bytes. Each field keeps its low 8 bits
		// after the byte cast; for example, characters 9-10 "07" put hour 7 at day[offset+5].
		int year = Integer.parseInt(content.substring(0,4));
		byte month = (byte)Integer.parseInt(content.substring(4,6));
		byte monthDay = (byte)Integer.parseInt(content.substring(6,8));
		byte week = (byte)Integer.parseInt(content.substring(8,9));
		byte hour = (byte)Integer.parseInt(content.substring(9,11));
		byte minute = (byte)Integer.parseInt(content.substring(11,13));
		byte second = (byte)Integer.parseInt(content.substring(13,15));
		System.arraycopy(Packet.shortToByteArray_Little((short)year), 0, day, offset, 2);
		day[offset+2] = month;
		day[offset+3] = monthDay;
		day[offset+4] = week;
		day[offset+5] = hour;
		day[offset+6] = minute;
		day[offset+7] = second;
	}

	@Override
	public void onMultiActionClicked(Context context, Intent intent) {

		Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");

		// A null action extra is logged and ignored; the three known values and any other value
		// are only logged.
		Bundle nActionExtraBundle = intent.getExtras();

		String nActionExtra = nActionExtraBundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");



		//开发者根据不同 Action 携带的 extra 字段来分配不同的动作。

		if (nActionExtra == null) {

			Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");

			return;

		}

		if (nActionExtra.equals("my_extra1")) {

			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");

		} else if (nActionExtra.equals("my_extra2")) {

			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");

		} else if (nActionExtra.equals("my_extra3")) {

			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");

		} else {

			Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
		}
	}



	@Override

	public void onNotifyMessageArrived(Context context, NotificationMessage message){

		Log.e(TAG, "[onNotifyMessageArrived] " + message);

	}



	@Override

	public void onNotifyMessageDismiss(Context context, NotificationMessage message){

		Log.e(TAG, "[onNotifyMessageDismiss] " + message);

	}



	@Override

	public void onRegister(Context context, String registrationId){

		Log.e(TAG, "[onRegister] " + registrationId);

	}



	@Override

	public void onConnected(Context context, boolean isConnected) {

		Log.e(TAG, "[onConnected] " + isConnected);

	}



	@Override

	public void onCommandResult(Context context, CmdMessage cmdMessage) {

		Log.e(TAG, "[onCommandResult] " + cmdMessage);

	}

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		// Tag results go to the TagAliasOperatorHelper singleton first, then to the superclass;
		// the next three callbacks follow the same order.
		TagAliasOperatorHelper.getInstance().onTagOperatorResult(context,jPushMessage);
		super.onTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context,jPushMessage);
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context,jPushMessage);
		super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context,jPushMessage);
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}

	@Override

	public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {

		// The check is passed to the superclass before the state and source are logged.
		super.onNotificationSettingsCheck(context, isOn, source);

		Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);

	}



	private void processCustomMessage(Context context, CustomMessage customMessage) {

	}

}
