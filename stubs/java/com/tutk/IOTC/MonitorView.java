// Stand-in for the vendor camera SDK (TUTK IOTC): what the monitor views share. A monitor attached to a camera
// channel draws that channel's frames, scaled to fit and centred.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

abstract class MonitorView extends View {

	private Camera mCamera;
	private volatile int mChannel = -1;
	private volatile Bitmap mFrame;
	private volatile boolean mReady;
	final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	MonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void attach(Camera camera, int avChannel) {
		detach();
		mCamera = camera;
		mChannel = avChannel;
		mReady = false;
		if (camera != null) {
			camera.attachMonitor(this);
		}
	}

	void detach() {
		if (mCamera != null) {
			mCamera.detachMonitor(this);
		}
		mCamera = null;
		mChannel = -1;
		mFrame = null;
		postInvalidate();
	}

	int channel() {
		return mChannel;
	}

	/** Called on the SDK's thread for every frame of the attached channel. */
	void showFrame(Bitmap frame, boolean softwareDecode) {
		mFrame = frame;
		postInvalidate();
		if (!mReady) {
			mReady = true;
			onReady(mChannel, softwareDecode);
		}
	}

	/** The first frame since attaching is on the view. */
	abstract void onReady(int avChannel, boolean softwareDecode);

	int videoWidth() {
		return mFrame != null ? mFrame.getWidth() : 0;
	}

	int videoHeight() {
		return mFrame != null ? mFrame.getHeight() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap frame = mFrame;
		if (frame == null || frame.isRecycled() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
		float w = frame.getWidth() * scale, h = frame.getHeight() * scale;
		float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
		canvas.drawBitmap(frame, null, new RectF(left, top, left + w, top + h), mPaint);
	}
}
