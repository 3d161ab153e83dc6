package com.soldavex.iotc;

import java.util.ArrayList;

/**
 * All channels known for one DVR.
 */
public class CameraAllChannel {

	public String devUid;
	public ArrayList<ChannelInfo> mChannelInfoList = new ArrayList<ChannelInfo>();

	public CameraAllChannel(String devUid) {
		this.devUid = devUid;
	}
}
