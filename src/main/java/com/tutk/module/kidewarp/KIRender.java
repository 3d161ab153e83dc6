/*
 * GLSurfaceView renderer that forwards surface creation, resize and per-frame drawing to the
 * KIDewarp native GL entry points. It records the last surface size for callers and lets one
 * listener hear when the surface has been created.
 */
package com.tutk.module.kidewarp;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KIRender implements GLSurfaceView.Renderer{

    /**
     * Both stay 0 until the first onSurfaceChanged call.
     */
    private int mWidth;
    private int mHeight;
    private OnSurfaceCreatedListener mOnSurfaceCreatedListener;
    public int getViewWidth() {
        return mWidth;
    }

    public int getViewHeight() {
        return  mHeight;
    }

    public void setOnSurfaceCreatedListener(OnSurfaceCreatedListener onSurfaceCreatedListener) {
        this.mOnSurfaceCreatedListener = onSurfaceCreatedListener;
    }

    public interface OnSurfaceCreatedListener {
        public void onSurfaceCreated();
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The native call runs first, so the listener is notified only after it returns.
        KIDewarp.nativeOnSurfaceCreated();
        if (mOnSurfaceCreatedListener != null) {
            mOnSurfaceCreatedListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;

        KIDewarp.nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        KIDewarp.nativeOnDrawFrame();
    }
}
