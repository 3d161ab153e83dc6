// Stand-in for the vendor camera SDK (TUTK IOTC): one device found by Camera.SearchLAN().
package com.tutk.IOTC;

public class st_LanSearchInfo {
	/** The 20-character UID, zero padded. */
	public byte[] UID = new byte[21];
}
