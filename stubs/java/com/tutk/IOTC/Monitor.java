// Stand-in for the vendor camera SDK (TUTK IOTC): the software-decoding monitor of the older API.
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draws attached frames via MonitorView; the listener hears only monitorIsReady, never Unavailable
 * or zoomSurface.
 */
public class Monitor extends MonitorView implements IMonitor {

	private volatile MediaCodecListener mMediaCodecListener;

	public Monitor(Context context) {
		this(context, null);
	}

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableDither(boolean enable) {
		mPaint.setDither(enable);
		postInvalidate();
	}

	public void attachCamera(Camera camera, int avChannel) {
		attach(camera, avChannel);
	}

	public void deattachCamera() {
		detach();
	}

	public void setMediaCodecListener(MediaCodecListener listener) {
		mMediaCodecListener = listener;
	}

	@Override
	void onReady(int avChannel, boolean softwareDecode) {
		MediaCodecListener listener = mMediaCodecListener;
		if (listener != null) {
			listener.monitorIsReady();
		}
	}
}
