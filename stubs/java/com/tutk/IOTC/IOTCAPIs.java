// Stand-in for the vendor camera SDK (TUTK IOTC): the IOTC-level calls the callers make, over the stand-in's
// sessions to simulated cameras.
package com.tutk.IOTC;

public class IOTCAPIs {

	static final int IOTC_ER_NOT_INITIALIZED = -1001;
	static final int IOTC_ER_INVALID_SID = -1002;
	static final int IOTC_ER_INVALID_ARG = -1003;
	/** The licence key was refused (the stand-in issues none). */
	static final int IOTC_ER_LICENSE_REFUSED = -1004;

	private static volatile int sAliveTimeoutSec = 60;
	private static volatile boolean sAutoWakeUp;

	/** Seconds without an answer from the camera before a session is dropped (reported as disconnected). */
	public static int IOTC_Setup_Session_Alive_Timeout(int seconds) {
		if (seconds <= 0) {
			return IOTC_ER_INVALID_ARG;
		}
		sAliveTimeoutSec = seconds;
		return 0;
	}

	static int sessionAliveTimeoutSec() {
		return sAliveTimeoutSec;
	}

	/** 1: a sleeping camera is woken when connected to. The simulated cameras never sleep. */
	public static int IOTC_WakeUp_Setup_Auto_WakeUp(int enable) {
		sAutoWakeUp = enable != 0;
		return 0;
	}

	/** Fills info for an open session: 0, or a negative error. */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		if (!SimCamera.isInitialised()) {
			return IOTC_ER_NOT_INITIALIZED;
		}
		Camera camera = Camera.bySID(sid);
		if (camera == null || info == null) {
			return IOTC_ER_INVALID_SID;
		}
		info.Mode = (byte) camera.getSessionMode();
		info.NatType = (byte) IOTC_Get_Nat_Type();
		return 0;
	}

	/** The phone's NAT type: 0 (none detected) on the simulated local network, negative when not initialised. */
	public static int IOTC_Get_Nat_Type() {
		return SimCamera.isInitialised() ? 0 : IOTC_ER_NOT_INITIALIZED;
	}
}
