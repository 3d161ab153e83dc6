// Stand-in for the vendor camera SDK (TUTK IOTC): listener adapters whose methods do nothing until overridden.
package com.tutk.IOTC.camera;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.IRegisterVideoDataListener;

public class InterfaceCtrl {

	public static class SimpleIRegisterIOTCListener implements IRegisterIOTCListener {
		public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame) {
		}

		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int offset, int length, byte[] frameInfo, boolean isIFrame, int codecId) {
		}

		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		}

		public void receiveSessionInfo(Camera camera, int resultCode) {
		}

		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		}

		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		}

		public void retStartChannel(Camera camera, int avChannel, int result) {
		}

		public void retStartListen(Camera camera, int avChannel, Boolean isSuccess) {
		}

		public void debugSessionInfo(Camera camera, int sessionStatus) {
		}

		public void debugChannelInfo(Camera camera, int avChannel, int result) {
		}

		public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {
		}
	}

	public static class SimpleIRegisterVideoDataListener implements IRegisterVideoDataListener {
		public void onReceiveVideoData(Camera camera, int avChannel, byte[] compressed, byte[] decoded, long timestamp, boolean isIFrame) {
		}

		public void onRecvAudioData(Camera camera, int avChannel, int codecId, long timestamp, byte[] data) {
		}

		public void onRecvVideoFrame(Camera camera, int avChannel, int frameNo, long timestamp, boolean isIFrame, byte[] frameInfo) {
		}
	}

	/** Callbacks of a VideoMonitor. */
	public static class SimpleMonitorListener {
		public void OnClick() {
		}

		/** The first frame of avChannel is on the monitor. */
		public void monitorIsReady(int avChannel, boolean isSoftwareDecode) {
		}

		public void returnScaleLevel(float scale) {
		}
	}

	public static class SimpleCameraListener implements CameraListener {
		public void OnSnapshotComplete() {
		}
	}

	/** Outcome of opening an RDT channel on a camera's session. */
	public static class SimpleIRegisterRDTListener {
		public void onCreateRDTResp(Camera camera, int rdtChannelId) {
		}

		public void onConnectIOTCError(Camera camera, int sid) {
		}
	}
}
