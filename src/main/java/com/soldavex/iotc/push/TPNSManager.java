/*
 * Posts local alerts for incoming push events and supplies device details and stored camera data
 * used in push handling. The three show methods share one dedupe list, one high-importance channel
 * and a notification id taken from the clock. Each looks up the sending camera in
 * HomeFragment.CameraList to quiet or skip the alert while that camera is watched live. In
 * showNotification, isForeground decides between posting and broadcasting to the running app.
 * getUDID caches its id in preferences and in PUSH_UDID, while getDevType and isUIDExist open the
 * device database on each call and close it before returning.
 */
package com.soldavex.iotc.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldavex.iotc.DatabaseManager;
import com.soldavex.iotc.Debug_Log;
import com.soldavex.iotc.R;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class TPNSManager {

	private static final String TAG = "TPNSManager";
	public final static int TPNS_TYPE_REGISTER = 0;
	public final static int TPNS_TYPE_MAPPING = 1;
	public final static int TPNS_TYPE_UNMAPPING = 2;
	public final static int TPNS_TYPE_SYNCMAPPING = 3;
	public final static String PUSH_PRE_NAME = "push_setting";

	/**
	 * Set by each getUDID call; null until the first one.
	 */
	public static String PUSH_UDID;

	public final static String CHINA_PUSH = "https://pushcn.iotcplatform.com:7380/apns/apns.php?";
	public final static String BJ_PUSH_URL = "http://push.kalay.net.cn:7379/tpns?";
	public final static String FOREIGN_PUSH = "https://push.iotcplatform.com:7380/tpns?";
	public final static String FOREIGN_PUSH_NEO = "http://push-neo.example:80/apns/apns.php?";

	public static String[] FOREIGN_PUSH_URL = { FOREIGN_PUSH,
			FOREIGN_PUSH_NEO };

	/**
	 * Public and mutable; starts as the first entry of FOREIGN_PUSH_URL.
	 */
	public static String URL = FOREIGN_PUSH;

	/**
	 * The ID is cached under "device_imei". The first call builds it from serial (a random UUID
	 * when the serial is unknown), build id and model with spaces, hyphens and dots removed, so
	 * later calls return the same value. If
	 * building fails, it returns "" and nothing is saved.
	 */
	public static String getUDID(Context context) {
		// Re-read from preferences on every call, so a value stored under the same key elsewhere
		// wins over the static field.
		PUSH_UDID = (String) SPUtil.get(context, "device_imei", "");
		if (TextUtils.isEmpty(PUSH_UDID)) {
			try {
				PUSH_UDID = (Build.UNKNOWN.equals(Build.SERIAL) ? UUID.randomUUID().toString()
						: Build.SERIAL) + Build.ID + Build.MODEL;
				PUSH_UDID = PUSH_UDID.replace(" ", "").replace("-", "")
						.replace(".", "");
				SPUtil.put(context, "device_imei", PUSH_UDID);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {
			// Logged only on the cached path.
			LogUtils.I(TAG, "[getUDID]-UDID = " + PUSH_UDID);
		}
		return PUSH_UDID;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String get_model() {
		// Spaces become %20 so the model can sit in a URL query: "Model X 2" becomes
		// "Model%20X%202"; other characters are left as they are.
		String model = Build.MODEL.replace(" ", "%20");

		return model;
	}

	private static final String ID = "PUSH_NOTIFY_ID";
	private static final String NAME = "PUSH_NOTIFY_NAME";

	/**
	 * Shared by all three show methods. A key that is already listed is removed and that call
	 * shows nothing, so repeats of one key alternate: 1.0 shows, a second 1.0 is dropped, a third
	 * 1.0 shows again. The 5 is only the starting capacity.
	 */
	private final static ArrayList<Double> LIST = new ArrayList<Double>(5);

	/**
	 * Alert for a recorder event; unlike showNotification it adds the event string to the extras
	 * and opens MainActivity with CLEAR_TOP.
	 */
	public static void showNotificationDvr(Context mContext, String uid,
			String talert, String eventType, String event, double dedupe_key) {
		if (LIST.contains(dedupe_key)) {
			LIST.remove(dedupe_key);
			return;
		}
		LIST.add(dedupe_key);
		int stime;
		try {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The low 32 bits of the clock serve as notification id and request code, so two
			// alerts in the same millisecond share an id and the later replaces the earlier.
			stime = (int) System.currentTimeMillis();
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", uid);
			bundle.putString("event_type", eventType);
			bundle.putString("event", event);
			Intent resultIntent = new Intent(mContext, MainActivity.class);
			resultIntent.putExtras(bundle);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The notification id is the request code, so each notification keeps its own
			// PendingIntent and extras.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					mContext, stime, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(mContext);

			// Channels exist from API 26 on; every alert passes the same id, so all alerts use one
			// channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(ID, NAME,
						NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(channel);
				builder.setChannelId(ID);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setColor(-14011064)
						.setSmallIcon(R.drawable.ic_launcher_s)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.ic_launcher_l));
			} else {
				builder.setSmallIcon(R.drawable.ic_launcher_s).setLargeIcon(
						BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.ic_launcher_l));
			}
			builder.setContentIntent(resultPendingIntent).setTicker(talert)
					.setAutoCancel(true)
					.setContentTitle(mContext.getText(R.string.app_name))
					.setContentText(talert).setFullScreenIntent(null, true);
			Notification notification = builder.build();
			// Sound, vibration and lights by default, cut below to lights only when the camera is
			// live on the event's channel.
			notification.defaults = Notification.DEFAULT_ALL;

			// the first two digits of the event give the channel
			int id_22 = 0;
			// Example: event "03xyz" gives channel 3; an event of two characters or fewer leaves
			// channel 0.
			if (!TextUtils.isEmpty(event) && event.length() > 2)
				id_22 = Integer.valueOf(event.substring(0, 2));

			for (MyCamera camera : HomeFragment.CameraList) {
				Debug_Log.d(TAG, "uid = " + camera.mUID + " camera.bIsInLive = "
						+ camera.bIsInLive);
				if (camera.mUID.equalsIgnoreCase(uid)) {
					// Only the first camera whose uid matches, ignoring case, is checked.
					if (camera.bIsInLive && camera.mInLiveChannel == id_22) {
						notification.defaults = Notification.DEFAULT_LIGHTS;
					}
					break;
				}
			}
			// Only logged here; this method posts whatever the app state.
			Boolean mIsForeground = isForeground(mContext);
			Debug_Log.d(TAG, "mIsForeground = " + mIsForeground);

			notificationManager.notify(stime, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Alert for a camera event with the user's chosen tone; depending on app state and live view
	 * it posts, broadcasts to the running app, or does neither.
	 */
	public static void showNotification(Context mContext, String uid,
			String talert, String eventType, double dedupe_key) {
		if (LIST.contains(dedupe_key)) {
			LIST.remove(dedupe_key);
			return;
		}
		LIST.add(dedupe_key);
		int stime;
		final SharedPreferences setting = mContext.getSharedPreferences(
				"tone_shpreference", 0);
		String sound = setting.getString("sound", "");

		try {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			stime = (int) System.currentTimeMillis();
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", uid);
			bundle.putString("event_type", eventType);
			Intent resultIntent = new Intent(mContext, MainActivity.class);
			resultIntent.putExtras(bundle);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					mContext, stime, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(mContext);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(ID, NAME,
						NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(channel);
				builder.setChannelId(ID);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setColor(-14011064)
						.setSmallIcon(R.drawable.ic_launcher_s)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.ic_launcher_l));
			} else {
				builder.setSmallIcon(R.drawable.ic_launcher_s).setLargeIcon(
						BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.ic_launcher_l));
			}
			builder.setContentIntent(resultPendingIntent).setTicker(talert)
					.setAutoCancel(true)
					.setContentTitle(mContext.getText(R.string.app_name))
					.setContentText(talert).setFullScreenIntent(null, true);
			Notification notification = builder.build();

			// The empty default and any unknown name both fall through to dingling.
			if (sound.equalsIgnoreCase("dingling.mp3")) {
				notification.sound = Uri.parse("android.resource://"
						+ mContext.getPackageName() + "/" + R.raw.dingling);
			} else if (sound.equalsIgnoreCase("ring01.mp3")) {
				notification.sound = Uri.parse("android.resource://"
						+ mContext.getPackageName() + "/" + R.raw.ring01);
			} else if (sound.equalsIgnoreCase("ring02.mp3")) {
				notification.sound = Uri.parse("android.resource://"
						+ mContext.getPackageName() + "/" + R.raw.ring02);

			} else if (sound.equalsIgnoreCase("ring03.wav")) {
				notification.sound = Uri.parse("android.resource://"
						+ mContext.getPackageName() + "/" + R.raw.ring03);
			} else {

				notification.sound = Uri.parse("android.resource://"
						+ mContext.getPackageName() + "/" + R.raw.dingling);
			}

			Boolean isInlive = false;
			for (MyCamera camera : HomeFragment.CameraList) {
				Debug_Log.d(TAG, "uid = " + camera.mUID + " camera.bIsInLive = "
						+ camera.bIsInLive);
				if (camera.mUID.equalsIgnoreCase(uid)) {
					if (camera.bIsInLive) {
						isInlive = true;
					}
					break;
				}
			}
			Boolean mIsForeground = isForeground(mContext);
			Debug_Log.d(TAG, "mIsForeground = " + mIsForeground);

			// Posting is skipped when the app is in front and the event type is "2000", or when
			// the camera is live. Example: foreground, type "2000", not live gives no
			// notification, but the broadcast below still goes out.
			if (mIsForeground == true && eventType.equals("2000")) {
				Debug_Log.d(TAG, "mIsForeground = " + mIsForeground
						+ " et =2000");
			} else if (isInlive == true) {
				Debug_Log.d(TAG, "isInlive = " + isInlive);
			} else {
				notificationManager.notify(stime, notification);
			}
			// The running app is told by broadcast, but not while the camera is live, so a live
			// camera with the app in front gets neither alert.
			if (mIsForeground == true && !isInlive) {
				Intent intent = new Intent("pushReceiver");
				// The broadcast carries dev_uid and event_type from earlier plus these four keys.
				bundle.putString("push_dev_uid", uid);
				bundle.putString("push_dev_alert", talert);
				bundle.putString("push_event_type", eventType);
				bundle.putString("push_sound", sound);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like showNotification, but it posts unless dropped as a repeat, with default sound and
	 * vibration and a different large icon.
	 */
	public static void showNotificationCam(Context mContext, String uid,
			String talert, String eventType, double dedupe_key) {
		if (LIST.contains(dedupe_key)) {
			LIST.remove(dedupe_key);
			return;
		}
		LIST.add(dedupe_key);
		int stime;
		try {
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			stime = (int) System.currentTimeMillis();
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", uid);
			bundle.putString("event_type", eventType);
			Intent resultIntent = new Intent(mContext, MainActivity.class);
			resultIntent.putExtras(bundle);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					mContext, stime, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(mContext);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(ID, NAME,
						NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(channel);
				builder.setChannelId(ID);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setColor(-14011064)
						.setSmallIcon(R.drawable.ic_launcher_s)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.ic_launcher));
			} else {
				builder.setSmallIcon(R.drawable.ic_launcher_s).setLargeIcon(
						BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.ic_launcher));
			}
			builder.setContentIntent(resultPendingIntent).setTicker(talert)
					.setAutoCancel(true)
					.setContentTitle(mContext.getText(R.string.app_name))
					.setContentText(talert).setFullScreenIntent(null, true);
			Notification notification = builder.build();
			// Unlike showNotificationDvr, a live view of this camera on any channel cuts the alert
			// to lights only.
			notification.defaults = Notification.DEFAULT_ALL;

			for (MyCamera camera : HomeFragment.CameraList) {
				Debug_Log.d(TAG, "uid = " + camera.mUID + " camera.bIsInLive = "
						+ camera.bIsInLive);
				if (camera.mUID.equalsIgnoreCase(uid)) {
					if (camera.bIsInLive) {
						notification.defaults = Notification.DEFAULT_LIGHTS;
					}
					break;
				}
			}
			notificationManager.notify(stime, notification);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Returns true only when this app's process is in the foreground. A null context gives false.
	 */
	public static boolean isForeground(Context context) {
		if (context != null) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only a process named exactly as the package counts, so a foreground secondary
			// process of the app gives false.
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& context.getPackageName().equals(info.processName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns dev_type from the first row whose dev_uid matches uid ignoring case, or 0 when none
	 * does.
	 */
	public static int getDevType(Context mcont, String uid) {
		DatabaseManager manager = new DatabaseManager(mcont);
		SQLiteDatabase db = manager.getReadableDatabase();
		String sql_table = "device";// 表名
		String sql_qs[] = new String[] { "_id", "dev_nickname", "dev_uid",
				"dev_name", "dev_pwd", "view_acc", "view_pwd",
				"event_notification", "camera_channel", "snapshot",
				"ask_format_sdcard", "audioformat", "dev_type",
				"debug_mode", "notification_mode" };
		String where = null;// where 语句
		String whereValue[] = null;// where 语句中？得值
		String groupBy = null;// group
		String having = null;// having
		// The LIMIT rides in the order clause, so only the first 16 rows by _id are searched, and
		// a device past them returns 0.
		String orderBy = "_id LIMIT 16";// orderBy: 排序方式
		Cursor cursor = db.query(sql_table, sql_qs, where, whereValue, groupBy,
				having, orderBy);// 数据库查询语句，参数分别是表名、查询的列、where语句、where中？的值、orderBy等等
		int dev_type = 0;
		while (cursor.moveToNext()) {
			// Column indexes follow sql_qs: 2 is dev_uid and 12 is dev_type.
			if (uid.equalsIgnoreCase(cursor.getString(2))) {
				dev_type = cursor.getInt(12);
				break;
			}
		}
		cursor.close();
		db.close();
		return dev_type;

	}

	/**
	 * True when one of the first 16 device rows by _id has dev_uid equal to uid ignoring case;
	 * both exits close cursor and database.
	 */
	public static boolean isUIDExist(Context mcont, String uid) {
		DatabaseManager manager = new DatabaseManager(mcont);
		SQLiteDatabase db = manager.getReadableDatabase();
		String sql_table = "device";// 表名
		String sql_qs[] = new String[] { "_id", "dev_nickname", "dev_uid",
				"dev_name", "dev_pwd", "view_acc", "view_pwd",
				"event_notification", "camera_channel", "snapshot",
				"ask_format_sdcard" };
		String where = null;// where 语句
		String whereValue[] = null;// where 语句中？得值
		String groupBy = null;// group
		String having = null;// having
		String orderBy = "_id LIMIT 16";// orderBy: 排序方式
		Cursor cursor = db.query(sql_table, sql_qs, where, whereValue, groupBy,
				having, orderBy);// 数据库查询语句，参数分别是表名、查询的列、where语句、where中？的值、orderBy等等

		while (cursor.moveToNext()) {
			if (cursor.getString(2).equalsIgnoreCase(uid)) {
				cursor.close();
				db.close();
				return true;
			}
		}
		cursor.close();
		db.close();
		return false;
	}

}
