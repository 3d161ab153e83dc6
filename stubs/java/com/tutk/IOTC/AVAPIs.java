// Stand-in for the vendor camera SDK (TUTK AV): clearing the buffers of an AV channel.
package com.tutk.IOTC;

public class AVAPIs {

	static final int AV_ER_INVALID_ARG = -2001;

	/**
	 * The stand-in buffers no frames (each frame is delivered as it is made), so clearing only checks that a
	 * started channel has this index: 0, or AV_ER_INVALID_ARG.
	 */
	public static int avClientCleanBuf(int avIndex) {
		return Camera.hasChannel(avIndex) ? 0 : AV_ER_INVALID_ARG;
	}

	public static int avClientCleanVideoBuf(int avIndex) {
		return avClientCleanBuf(avIndex);
	}

	public static int avClientCleanAudioBuf(int avIndex) {
		return avClientCleanBuf(avIndex);
	}
}
