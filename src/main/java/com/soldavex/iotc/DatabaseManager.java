/*
 * Creates the three tables on first open and wraps each write the app needs as a small method.
 * Each method gets a writable database, runs one statement and closes it. Devices are matched by
 * row id, by UID, or by both. Channel rows carry their DVR's UID and are matched by that UID plus
 * the channel index. Decoding a stored snapshot is a static helper that needs no database.
 */
package com.soldavex.iotc;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The app's local store: the cameras (table device), the DVR channels (table channel) and the
 * UIDs whose push mapping was dropped and waits to be restored (table remove_list). Callers read
 * the tables through getReadableDatabase() and close what they open; each write method opens,
 * writes and closes.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "IOTCamViewer.db";
	/**
	 * Raising this runs onUpgrade, which drops all three tables, so every stored camera, channel
	 * and remove-list entry is lost.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_CHANNEL = "channel";
	public static final String TABLE_REMOVE_LIST = "remove_list";

	/** 1 while the camera list screen is started (InitCamFragment onStart..onStop), else 0. */
	public static int n_mainActivity_Status = 0;

	/**
	 * addDevice leaves out the columns that have a DEFAULT, so new rows take these values, for
	 * example notification_mode 1, infrared_mode 2 and ircut_mode 1. dev_type is the exception,
	 * because it is always written.
	 */
	private static final String CREATE_DEVICE = "CREATE TABLE " + TABLE_DEVICE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "dev_nickname NVARCHAR(30) NULL, "
			+ "dev_uid VARCHAR(20) NULL, "
			+ "dev_name VARCHAR(30) NULL, "
			+ "dev_pwd VARCHAR(30) NULL, "
			+ "view_acc VARCHAR(30) NULL, "
			+ "view_pwd VARCHAR(30) NULL, "
			+ "event_notification INTEGER, "
			+ "camera_channel INTEGER, "
			+ "snapshot BLOB, "
			+ "ask_format_sdcard INTEGER DEFAULT 0, "
			+ "audioformat INTEGER DEFAULT 0, "
			+ "dev_type INTEGER DEFAULT 0, "
			+ "debug_mode INTEGER DEFAULT 0, "
			+ "notification_mode INTEGER DEFAULT 1, "
			+ "infrared_mode INTEGER DEFAULT 2, "
			+ "ircut_mode INTEGER DEFAULT 1)";

	/**
	 * channel_monitor holds ChannelInfo.MonitorIndex, the grid slot, and channel_index holds the
	 * channel number on the DVR.
	 */
	private static final String CREATE_CHANNEL = "CREATE TABLE " + TABLE_CHANNEL + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "dev_uid VARCHAR(20) NULL, "
			+ "channel_name NVARCHAR(30) NULL, "
			+ "channel_index INTEGER, "
			+ "channel_monitor INTEGER)";

	private static final String CREATE_REMOVE_LIST = "CREATE TABLE " + TABLE_REMOVE_LIST + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "uid VARCHAR(20) NULL)";

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DEVICE);
		db.execSQL(CREATE_CHANNEL);
		db.execSQL(CREATE_REMOVE_LIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMOVE_LIST);
		// After the drop the tables are recreated empty with the current schema.
		onCreate(db);
	}

	/**
	 * Stores a new camera and returns its row id (-1 on failure).
	 */
	public long addDevice(String nickName, String uid, String devName, String devPwd,
			String viewAccount, String viewPassword, int eventNotification, int channel, int devType) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickName);
		values.put("dev_uid", uid);
		values.put("dev_name", devName);
		values.put("dev_pwd", devPwd);
		values.put("view_acc", viewAccount);
		values.put("view_pwd", viewPassword);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", channel);
		values.put("dev_type", devType);
		SQLiteDatabase db = getWritableDatabase();
		// Columns not put above take their DEFAULT, and snapshot stays NULL until it is written
		// elsewhere.
		long id = db.insert(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	public void updateDeviceInfoByDBID(long dbid, String uid, String nickName, String devName,
			String devPwd, String viewAccount, String viewPassword, int eventNotification, int channel) {
		// Arguments bind in the order of the ? marks, so dbid goes last to match WHERE _id = ?.
		execAndClose("UPDATE " + TABLE_DEVICE + " SET dev_uid = ?, dev_nickname = ?, dev_name = ?, dev_pwd = ?, "
						+ "view_acc = ?, view_pwd = ?, event_notification = ?, camera_channel = ? WHERE _id = ?",
				new Object[]{uid, nickName, devName, devPwd, viewAccount, viewPassword, eventNotification, channel, dbid});
	}

	/**
	 * Saves the password the app uses to reach the camera.
	 */
	public void updateDeviceLocalPW(String uid, String password) {
		// Matches by UID alone, so if one UID is stored in several rows, every one of them gets
		// the password.
		execAndClose("UPDATE " + TABLE_DEVICE + " SET view_pwd = ? WHERE dev_uid = ?",
				new Object[]{password, uid});
	}

	public void updateDeviceModeByDBID(long dbid, String uid, int debugMode, int notificationMode) {
		// The row id and the UID must both match. If that row holds a different UID, nothing is
		// updated.
		execAndClose("UPDATE " + TABLE_DEVICE + " SET debug_mode = ?, notification_mode = ? WHERE _id = ? AND dev_uid = ?",
				new Object[]{debugMode, notificationMode, dbid, uid});
	}

	public void updateDeviceInfraredModeByDBID(long dbid, int infraredMode) {
		execAndClose("UPDATE " + TABLE_DEVICE + " SET infrared_mode = ? WHERE _id = ?",
				new Object[]{infraredMode, dbid});
	}

	public void updateDeviceIrCutModeByDBID(long dbid, int irCutMode) {
		execAndClose("UPDATE " + TABLE_DEVICE + " SET ircut_mode = ? WHERE _id = ?",
				new Object[]{irCutMode, dbid});
	}

	public void removeDeviceByUID(String uid) {
		// Channel rows with the same UID are kept; removeAllChannelByUID deletes those.
		execAndClose("DELETE FROM " + TABLE_DEVICE + " WHERE dev_uid = ?", new Object[]{uid});
	}

	public void addChannel(String uid, String channelName, int channelIndex, int monitorIndex) {
		execAndClose("INSERT INTO " + TABLE_CHANNEL + " (dev_uid, channel_name, channel_index, channel_monitor) VALUES (?, ?, ?, ?)",
				new Object[]{uid, channelName, channelIndex, monitorIndex});
	}

	public void updateChannelInfoByUID(String uid, int channelIndex, int monitorIndex, String channelName) {
		// channel_index only selects the row among the DVR's channels and is itself left
		// unchanged.
		execAndClose("UPDATE " + TABLE_CHANNEL + " SET channel_monitor = ?, channel_name = ? WHERE dev_uid = ? AND channel_index = ?",
				new Object[]{monitorIndex, channelName, uid, channelIndex});
	}

	public void removeAllChannelByUID(String uid) {
		execAndClose("DELETE FROM " + TABLE_CHANNEL + " WHERE dev_uid = ?", new Object[]{uid});
	}

	/**
	 * Takes a UID off the remove list once its push mapping is restored.
	 */
	public void deleteRemoveList(String uid) {
		execAndClose("DELETE FROM " + TABLE_REMOVE_LIST + " WHERE uid = ?", new Object[]{uid});
	}

	/**
	 * Decodes a stored snapshot; null when the bytes are not an image.
	 */
	public static Bitmap getBitmapFromByteArray(byte[] data) {
		// data must not be null, because data.length is read before any decoding.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Values are bound through ? marks, so names or passwords containing quotes do not alter the
	 * SQL. Closing after each statement means every write method opens its own database handle.
	 */
	private void execAndClose(String sql, Object[] args) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, args);
		db.close();
	}
}
