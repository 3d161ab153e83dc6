// Stand-in for the vendor camera SDK (TUTK IOTC): the live-view monitor of the TK_ API.
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;

import com.tutk.IOTC.camera.InterfaceCtrl;

public class VideoMonitor extends MonitorView {

	private volatile InterfaceCtrl.SimpleMonitorListener mListener;

	public VideoMonitor(Context context) {
		this(context, null);
	}

	public VideoMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> {
			InterfaceCtrl.SimpleMonitorListener listener = mListener;
			if (listener != null) {
				listener.OnClick();
			}
		});
	}

	public void TK_setMonitorListener(InterfaceCtrl.SimpleMonitorListener listener) {
		mListener = listener;
	}

	public void TK_attachCamera(Camera camera, int avChannel) {
		attach(camera, avChannel);
	}

	public void TK_deattachCamera() {
		detach();
	}

	public int getVideoWidth() {
		return videoWidth();
	}

	public int getVideoHeight() {
		return videoHeight();
	}

	@Override
	void onReady(int avChannel, boolean softwareDecode) {
		InterfaceCtrl.SimpleMonitorListener listener = mListener;
		if (listener != null) {
			listener.monitorIsReady(avChannel, softwareDecode);
		}
	}
}
