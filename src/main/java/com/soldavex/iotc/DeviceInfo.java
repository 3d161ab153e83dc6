package com.soldavex.iotc;

import android.graphics.Bitmap;

/**
 * One camera of the device list: its row in the device table (DBID) plus the connection state the
 * screens keep on it.
 */
public class DeviceInfo {

	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	/** Connection status text shown in the list (connecting, online, offline ...). */
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	public int AudioFormat;
	/** Device type: 0 IPC, 1 doorbell, 2 DVR, 3 fisheye. */
	public int Type;
	public int DebugMode;
	public int NotificationMode;
	public int infraredMode;
	public int irCutMode;

	/** Session mode the SDK reports for the live link. */
	public int Mode;
	public int connect_count;
	public boolean Online;
	/** Set while a new password waits for the next connect to confirm it. */
	public boolean ChangePassword;
	public boolean ShowTipsForFormatSDCard;
	public boolean isGetSnapshot;

	public DeviceInfo(long dbid, String uuid, String nickName, String uid, String viewAccount,
			String viewPassword, String status, int eventNotification, int channelIndex,
			Bitmap snapshot, int audioFormat, int type, int debugMode, int notificationMode,
			int infraredMode, int irCutMode) {
		DBID = dbid;
		UUID = uuid;
		NickName = nickName;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
		AudioFormat = audioFormat;
		Type = type;
		DebugMode = debugMode;
		NotificationMode = notificationMode;
		this.infraredMode = infraredMode;
		this.irCutMode = irCutMode;
	}
}
