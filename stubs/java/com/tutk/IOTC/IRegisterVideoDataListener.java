// Stand-in for the vendor camera SDK (TUTK IOTC): raw video and audio data of a shown channel.
package com.tutk.IOTC;

public interface IRegisterVideoDataListener {

	/** compressed: the frame as received; decoded: I420 pixels, only for channels shown with YUV. */
	void onReceiveVideoData(Camera camera, int avChannel, byte[] compressed, byte[] decoded, long timestamp, boolean isIFrame);

	void onRecvAudioData(Camera camera, int avChannel, int codecId, long timestamp, byte[] data);

	void onRecvVideoFrame(Camera camera, int avChannel, int frameNo, long timestamp, boolean isIFrame, byte[] frameInfo);
}
