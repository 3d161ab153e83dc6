// Stand-in for the vendor camera SDK (TUTK RDT): one RDT channel of a camera, opened by ThreadRDTCreate.
package com.tutk.IOTC;

class RDTCtrl {

	final Camera mCamera;
	final int mIOTCChannelID;
	final int mTimeout;
	int mChannelID = -1;

	RDTCtrl(Camera camera, int iotcChannelId, int timeoutMs) {
		mCamera = camera;
		mIOTCChannelID = iotcChannelId;
		mTimeout = timeoutMs;
	}

	/** Opens the channel on a new thread; the camera's RDT listeners get the outcome. */
	void create() {
		new Thread(new ThreadRDTCreate(this), "RDT-create").start();
	}
}
