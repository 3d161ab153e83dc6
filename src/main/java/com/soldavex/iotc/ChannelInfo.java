package com.soldavex.iotc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel of a DVR: its row in the channel table (DBID), its channel number on the device,
 * its name and the grid slot it is shown in (MonitorIndex, -1 when not shown).
 */
public class ChannelInfo implements Parcelable {

	public long DBID;
	public String UID;
	public String ChannelName;
	public int ChannelIndex;
	public int MonitorIndex;
	/** Chosen for the grid in the channel picker. */
	public boolean select;

	public ChannelInfo(long dbId, String uid, String channelName, int channelIndex, int monitorIndex) {
		DBID = dbId;
		UID = uid;
		ChannelName = channelName;
		ChannelIndex = channelIndex;
		MonitorIndex = monitorIndex;
	}

	protected ChannelInfo(Parcel in) {
		DBID = in.readLong();
		UID = in.readString();
		ChannelName = in.readString();
		ChannelIndex = in.readInt();
		MonitorIndex = in.readInt();
		select = in.readByte() != 0;
	}

	public String getUID() {
		return UID;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		ChannelName = channelName;
	}

	public int getChannelIndex() {
		return ChannelIndex;
	}

	public int getMonitorIndex() {
		return MonitorIndex;
	}

	public void setMonitorIndex(int monitorIndex) {
		MonitorIndex = monitorIndex;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(DBID);
		dest.writeString(UID);
		dest.writeString(ChannelName);
		dest.writeInt(ChannelIndex);
		dest.writeInt(MonitorIndex);
		dest.writeByte((byte) (select ? 1 : 0));
	}

	public static final Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>() {
		@Override
		public ChannelInfo createFromParcel(Parcel in) {
			return new ChannelInfo(in);
		}

		@Override
		public ChannelInfo[] newArray(int size) {
			return new ChannelInfo[size];
		}
	};
}
