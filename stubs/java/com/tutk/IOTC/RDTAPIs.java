// Stand-in for the vendor camera SDK (TUTK RDT): opening a reliable data channel on a session.
package com.tutk.IOTC;

public class RDTAPIs {

	static final int RDT_ER_INVALID_SID = -3001;

	private static int sNextRDT;

	/** A new RDT channel id on an open session, or RDT_ER_INVALID_SID. */
	public static synchronized int RDT_Create(int sid, int timeoutMs, int iotcChannel) {
		Camera camera = Camera.bySID(sid);
		if (camera == null || !camera.TK_isSessionConnected() || iotcChannel < 0) {
			return RDT_ER_INVALID_SID;
		}
		return sNextRDT++;
	}
}
