// Stand-in for the vendor camera SDK (TUTK IOTC): the session, channel, frame and IO-control callbacks of a Camera.
package com.tutk.IOTC;

public interface IRegisterIOTCListener {

	/** A frame was shown on a software-decoded channel: width and height of the frame. */
	void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame);

	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int offset, int length, byte[] frameInfo, boolean isIFrame, int codecId);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	/** 1 connecting, 2 connected, 3 disconnected, 4 unknown device, 5 wrong password, 6 timeout, 8 connect failed. */
	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	/** Result of starting the speaker channel (talk): its index, or a negative error. */
	void retStartChannel(Camera camera, int avChannel, int result);

	/** Result of starting to listen to the device's audio. */
	void retStartListen(Camera camera, int avChannel, Boolean isSuccess);

	void debugSessionInfo(Camera camera, int sessionStatus);

	void debugChannelInfo(Camera camera, int avChannel, int result);

	/** An IO control was sent: its type and the send result (0 = sent). */
	void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data);
}
