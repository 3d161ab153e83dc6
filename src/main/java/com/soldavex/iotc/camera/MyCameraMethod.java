package com.soldavex.iotc.camera;

import android.content.Context;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Base of MyCamera: the older method names the screens still call, each carried out with the SDK's TK_ API.
 */
public class MyCameraMethod extends Camera {

	/** Whether monitors draw this camera's frames with dithering (read by the playback screen). */
	public boolean mEnableDither = false;

	public boolean isSessionConnected() {
		return TK_isSessionConnected();
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		TK_registerIOTCListener(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		TK_unregisterIOTCListener(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		TK_setCameraListener(listener);
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		TK_sendIOCtrlToChannel(avChannel, type, data);
	}

	public void stop(int avChannel) {
		TK_stop(avChannel);
	}

	public void startShow(int avChannel, boolean clearBuffer, boolean softwareDecode, boolean dropFrames) {
		TK_startShow(avChannel, clearBuffer, softwareDecode, dropFrames);
	}

	public void stopShow(int avChannel) {
		TK_stopShow(avChannel);
	}

	public void startListening(int avChannel, boolean listen) {
		TK_startSoundToPhone(avChannel, listen);
	}

	public void stopListening(int avChannel) {
		TK_stopSoundToPhone(avChannel);
	}

	public void setAudioInputCodecId(int avChannel, int codecId) {
		TK_setAudioInputCodecId(avChannel, codecId);
	}

	/** Saves the channel's current frame to path; the context is not needed for that. */
	public boolean setSnapshotByCurrentBitmap(Context context, int avChannel, String path) {
		return TK_setSnapshotByCurrentBitmap(avChannel, path, 0);
	}
}
