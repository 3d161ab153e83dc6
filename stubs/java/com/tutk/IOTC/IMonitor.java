// Stand-in for the vendor camera SDK (TUTK IOTC): a view that shows the frames of one camera channel.
package com.tutk.IOTC;

public interface IMonitor {
	void enableDither(boolean enable);

	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();

	void setMediaCodecListener(MediaCodecListener listener);
}
