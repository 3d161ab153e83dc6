/*
 * Shows fisheye video frames dewarped by the KIDewarp native library through a KIRender renderer,
 * and turns touch gestures into changes of offset and scale. Frames enter through setBitmap, which
 * finds or computes a CamProfile when the frame size changes and then queues each frame onto the
 * GL thread with queueEvent and requestRender. Mode, offsets, scale and the zoom toggle live in
 * fields, are written to per-device SharedPreferences when the surface is destroyed and are read
 * back by recordState, so setDevice must run before either. Snapshots are requested by a flag,
 * taken inside onDrawFrame on the GL thread and handed to the registered IFisheyeSnapshot.
 */
package com.soldavex.iotc.dewarp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.soldavex.iotc.IFisheyeSnapshot;
import com.soldavex.iotc.ThreadPoolProxy;
import com.tutk.module.kidewarp.CamProfile;
import com.tutk.module.kidewarp.KIDewarp;
import com.tutk.module.kidewarp.KIRender;

import java.nio.ByteBuffer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * 鱼眼视频显示窗口
 */

public class DewarpView extends GLSurfaceView {
    private final String TAG = DewarpView.class.getSimpleName();

    private Context mContext;
       // 用户摄像头PROFILE参数
    private CamProfile mCamProfile = null;

    /**
     * Size of the last frame given to setBitmap; it stays 0 until the first frame, which keeps
     * snapshots from being delivered before then.
     */
    private float mFrameW = 0;
    private float mFrameH = 0;
    /**
     * Gate for setMode, setBitmap and the drag, zoom, click and double-click handlers; it is set
     * when the surface is created and cleared when it is destroyed.
     */
    private boolean mIsReady = false;
    /**
     * When true, the next frame queued by setBitmap re-applies mode, scale and offset to KIDewarp
     * after updateFrame, so the state survives a new GL surface; it is then cleared.
     */
    private boolean mReinit = false;
    private boolean mInit = false;
    private boolean mZoomMode = false;
    private String mUID = null;

    /**
     * Period in milliseconds between inertia steps; 25 steps at 33 ms run for about 825 ms.
     */
    private final int INERTIA_DURATION = 33;
    /**
     * Inertia steps left; onFling sets it and the scheduled task counts it down.
     */
    private int mEffectTimes = 0;
    private ScheduledExecutorService mScheduledExecutorService = null;

    private TimerTask mTaskInertia;
    /**
     * Written on the UI thread and read from the scheduler thread inside the inertia task, hence
     * volatile.
     */
    private volatile ScheduledFuture<?> mInertiaFuture;

    private ThreadPoolProxy mThreadPoolProxy = null;

    private KIRender mRender;
    private GestureHelper mGesture;
    private KIDewarp.KIDewarpMode mMode = KIDewarp.KIDewarpMode.KIDewarp_Sphere;  //默认模式
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    private float mScale = 1.0f;
    /**
     * Target scale of a double-click zoom-in; setScaleMax chooses 5.0 or 1.8.
     */
    private float scaleMax = 5.0f;

    private SharedPreferences mSharePrefDewarp;
    private SkwiGLViewListener mSkwiGLViewListener = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so click
     * callbacks are posted there.
     */
    private Handler mHandler =new Handler();

    /**
     * One-shot request flag, set by snapshot(boolean) and consumed in onDrawFrame.
     */
    private boolean isSnapshot;

    private IFisheyeSnapshot listener;

    private boolean isOnKeyBack;


    public DewarpView(Context context) {
        super(context);
        init(context);
    }

    public DewarpView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    /**
     * Wires the gesture helper, the renderer and the thread pools; render mode WHEN_DIRTY means a
     * frame is drawn only after requestRender.
     */
    private void init(Context context) {
        Log.e(TAG, "init---Dewarp---1");
        mContext = context;

        mGesture = new GestureHelper(mGestureListener);

        mRender = new KIRender() {
            @Override
            public void onDrawFrame(GL10 gl) {
                super.onDrawFrame(gl);
                // The flag is cleared before capturing, so one request gives at most one capture,
                // taken at the next draw caused by a frame or gesture.
                if (isSnapshot) {
                    Log.i(TAG, " 1111111 "+mFrameW + " " +mFrameH);
                    isSnapshot = false;

                    Bitmap bitmap = snapshot(gl, (int) mFrameW, (int) mFrameH);
                    if (listener != null && bitmap != null) {
                        if (mFrameW > 0 && mFrameH > 0) {
                            listener.getSnapshot(bitmap, isOnKeyBack);

                        }
                    }
                }
            }
        };
        // Sets the same flags as surfaceCreated, so state is re-applied on the next frame
        // whichever callback comes first.
        mRender.setOnSurfaceCreatedListener(new KIRender.OnSurfaceCreatedListener() {
            @Override
            public void onSurfaceCreated() {
                mIsReady = true;
                mReinit = true;
                mInit = true;

                Log.i(TAG, "[OnSurfaceCreated]");
            }
        });

        this.setEGLContextClientVersion(3);
        this.setRenderer(mRender);
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        Log.e("Toco", "init---Dewarp---2");

        // Worker pool used only to compute a CamProfile off the caller's thread.
        mThreadPoolProxy = new ThreadPoolProxy(2, 3, 10000);
        // Two daemon threads run the fling inertia task, so a pending inertia task does not keep
        // the process alive.
        mScheduledExecutorService = new ScheduledThreadPoolExecutor(2,
                new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Only raises flags; the capture happens on the GL thread at the next draw, and isOnKeyBack is
     * passed back unchanged to the listener.
     */
    public void snapshot(boolean isOnKeyBack) {
        this.isOnKeyBack =isOnKeyBack;
        isSnapshot = true;
    }

    public void registerSnapshot(IFisheyeSnapshot listener) {
        this.listener = listener;
    }

    /**
     * Reads the whole view from the GL framebuffer and rescales it to the requested size; it must
     * run on the GL thread and returns null before layout. For a 1080x1080 view and a 1920x1080
     * frame the scales are 1.78 and -1, and the negative y scale flips the image because
     * glReadPixels starts at the bottom row.
     */
    public  Bitmap snapshot(GL10 gl, int imageWidth, int imageHeight) {
        int mWidth = getWidth();
        int mHeight = getHeight();

        if (mWidth > 0 && mHeight > 0) {
            // Four bytes per pixel, matching GL_RGBA with GL_UNSIGNED_BYTE and the ARGB_8888
            // bitmap the bytes are copied into.
            ByteBuffer buf = ByteBuffer.allocate(mWidth * mHeight * 4);
            gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
            Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);

            Matrix matrix = new Matrix();
            matrix.postScale((float) imageWidth / mWidth, -((float) imageHeight / mHeight));


            Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, mWidth, mHeight, matrix, true);
            bmp.recycle();

            Log.e("FisheyeLiveViewActivity", "--test 3-- mWidth = " + mWidth + " mHeight = " + mHeight);
            return bitmap;
        }
        return null;
    }


    public void setDevice(String uid) {
        mUID = uid;

        // One preferences file per device, named "dewarp" plus the uid; a null uid gives the name
        // "dewarpnull".
        mSharePrefDewarp = mContext.getSharedPreferences("dewarp" + mUID, Context.MODE_PRIVATE);
    }

    /**
     * Loads the saved state into the fields; KIDewarp only receives it on the next frame that
     * finds mReinit set. A stored mode ordinal outside the enum range makes values() indexing
     * throw.
     */
    public void recordState() {
        mMode = KIDewarp.KIDewarpMode.values()[mSharePrefDewarp.getInt("mode_int",
                KIDewarp.KIDewarpMode.KIDewarp_Sphere.ordinal())];
        mOffsetX = mSharePrefDewarp.getFloat("offset_x_float", 0);
        mOffsetY = mSharePrefDewarp.getFloat("offset_y_float", 0);
        mScale = mSharePrefDewarp.getFloat("scale_float", 1.0f);
        mZoomMode = mSharePrefDewarp.getBoolean("is_zoom_mode_boolean", false);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Marks the view ready and asks the next frame to re-apply mode, scale and offset to the new
     * surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        super.surfaceCreated(holder);
        Log.i(TAG, "[surfaceCreated]");

        mIsReady = true;
        mReinit = true;
        mInit = true;
    }

    /**
     * Saves the view state with apply, which writes in the background; setDevice must have run or
     * mSharePrefDewarp is null.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        mIsReady = false;

        mSharePrefDewarp.edit().putInt("mode_int", mMode.ordinal())
                .putFloat("offset_x_float", mOffsetX)
                .putFloat("offset_y_float", mOffsetY)
                .putFloat("scale_float", mScale)
                .putBoolean("is_zoom_mode_boolean", mZoomMode)
                .apply();

        Log.i(TAG, "[surfaceDestroyed]");
    }

    public KIDewarp.KIDewarpMode getmMode() {
        return mMode;
    }

    public void setScaleMax(boolean max) {
        if (max)
            scaleMax = 5.0f;
        else
            scaleMax = 1.8f;
        Log.e("Toco", "setSCALE_MAX--SCALE_MAX---:" + scaleMax);
    }

    public void setSkwiGLViewListener(SkwiGLViewListener skwiGLViewListener) {
        this.mSkwiGLViewListener = skwiGLViewListener;
    }

    /**
     * Ignored until the surface is ready; it resets the scale to 1 but keeps the offsets, and the
     * library calls run on the GL thread through queueEvent.
     */
    public void setMode(final KIDewarp.KIDewarpMode mode) {
        Log.i(TAG, "[setMode]-mode = " + mode + ", mIsReady = " + mIsReady);
        if (!mIsReady) {
            return;
        }
        mMode = mode;

        Log.e(TAG, "mGestureListener--KIDewarpMode---:" + mMode);

        mScale = 1.0f;
        queueEvent(new Runnable() {
            public void run() {
                KIDewarp.setMode(mMode.ordinal());
                KIDewarp.setScale(mScale);
                KIDewarp.offsetFrame(mOffsetX, mOffsetY);
            }
        });
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }


    /**
     * The bitmap is held by queued runnables and read later on the GL thread, and on the worker
     * when a profile is computed.
     */
    public synchronized void setBitmap(final Bitmap bm) {

        if (!mIsReady) {
            Log.e(TAG, "---Dewarp---setBitmap-----mIsReady:" + mIsReady);
            return;
        }
        if (bm == null) {
            return;
        }
        if (bm.isRecycled()) {
            return;
        }
        try {

            // The profile is looked up again when none is set or the frame size changes, for
            // example when 1280x720 frames switch to 1920x1080.
            if (mCamProfile == null ||
                    mFrameW != bm.getWidth() ||
                    mFrameH != bm.getHeight()) {

                mFrameW = bm.getWidth();
                mFrameH = bm.getHeight();

                mCamProfile = CamProfileManager.getProfile(
                        mContext, mUID, (int) mFrameW, (int) mFrameH);

                // With no stored profile, the center is calibrated from this frame on the worker
                // and saved, then handed to the GL thread; frames keep being queued before the
                // profile is applied.
                if (mCamProfile == null) {

                    mThreadPoolProxy.submit(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "[setBitmap]-1");
                            mCamProfile = new CamProfile();
                            KIDewarp.adjustCenter(bm, mCamProfile);
                            CamProfileManager.saveProfile(mContext, mUID, (int) mFrameW, (int) mFrameH, mCamProfile);

                            queueEvent(new Runnable() {
                                public void run() {
                                    KIDewarp.setCamProfile(mCamProfile);
                                }
                            });
                            requestRender();
                        }
                    });
                }else {
                    queueEvent(new Runnable() {
                        public void run() {
                            Log.i(TAG, "[setBitmap]-2");
                            KIDewarp.setCamProfile(mCamProfile);
                        }
                    });
                    requestRender();
                }

            }

            // Every accepted frame is uploaded; the saved mode, scale and offset are pushed only
            // once after each surface creation.
            queueEvent(new Runnable() {
                public void run() {
                    KIDewarp.updateFrame(bm);

                    if (mReinit) {
                        KIDewarp.setMode(mMode.ordinal());
                        KIDewarp.setScale(mScale);
                        KIDewarp.offsetFrame(mOffsetX, mOffsetY);

                        mReinit = false;
                    }
                }
            });
            requestRender();
        } catch (Exception e) {
        }
    }


    /**
     * Gesture callbacks from GestureHelper; offsets and scale are changed here and then passed
     * through KIDewarp on the GL thread.
     */
    private GestureHelper.GestureHelperListener mGestureListener = new GestureHelper.GestureHelperListener() {
        @Override
        public void onMove(float mx, float my) {
            if (!mIsReady) {
                return;
            }
            Log.e("Toco", "mGestureListener--onMove---:");

            // A new drag stops any running fling inertia.
            if (mTaskInertia != null) {
                mTaskInertia.cancel();
            }
            if (mInertiaFuture != null) {
                mInertiaFuture.cancel(false);
            }
            if (mMode == KIDewarp.KIDewarpMode.KIDewarp_Sphere) {
                Log.e("Toco", "mGestureListener--onMove---mMode == KIDewarp_Sphere:");
                // In Sphere mode a drag across the full view width moves X by 3, so 540 px on a
                // 1080 px view adds 1.5; vertical moves shrink as scale grows, and Y is floored at
                // 0.
                mOffsetX += (mx / mRender.getViewWidth()) * 3f;
                mOffsetY += (my / mRender.getViewHeight()) * (2f / mScale);

                if (mOffsetY < 0) {
                    mOffsetY = 0;
                }
            } else if (mMode == KIDewarp.KIDewarpMode.KIDewarp_Pano) {
                // Panorama moves only horizontally, 0.5 per full view width.
                mOffsetX += mx / mRender.getViewWidth() * 0.5f;
            } else if (mMode == KIDewarp.KIDewarpMode.KIDewarp_Flat) {

            } else if (mMode == KIDewarp.KIDewarpMode.KIDewarp_Orig) {

            }

            queueEvent(new Runnable() {
                public void run() {
                    // KIDewarp may return adjusted offsets, which are written back so the next
                    // gesture starts from them; null leaves the fields unchanged.
                    float[] offset = KIDewarp.offsetFrame(mOffsetX, mOffsetY);
                    if (offset != null) {
                        mOffsetX = offset[0];
                        mOffsetY = offset[1];
                    }
                }
            });
            requestRender();
        }

        @Override
        public void onZoom(float rate) {
            if (!mIsReady) {
                return;
            }
            // Pinch rate multiplies the scale; the value returned by setScale on the GL thread
            // replaces it.
            mScale *= rate;

            Log.e("Toco", "mGestureListener--onZoom---:");

            queueEvent(new Runnable() {
                public void run() {
                    mScale = KIDewarp.setScale(mScale);
                }
            });
            requestRender();
        }

        @Override
        public void onClick() {
            if (!mIsReady) {
                return;
            }
            if (mSkwiGLViewListener != null) {
                //事件要传递到主线程来做
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSkwiGLViewListener.OnClick();
                    }
                });
            }
        }

        @Override
        public void onDoubleClick() {
            if (!mIsReady) {
                return;
            }
            // Toggles between zoomed out, requesting 0.1, and zoomed in at scaleMax; the returned
            // scale becomes mScale.
            if (mZoomMode) {
                mZoomMode = false;
                mScale = 0.1f;
            } else {
                mZoomMode = true;
                mScale = scaleMax;
            }

            Log.e("Toco", "SCALE_MAX:"+scaleMax+"----setSCALE_MAX--SCALE_MAX---:" + mScale);
            Log.e("Toco", "mGestureListener--onDoubleClick---mScale:" + mScale);
            queueEvent(new Runnable() {
                public void run() {
                    mScale = KIDewarp.setScale(mScale);
                }
            });
            requestRender();

        }


        // Starts a 25-step inertia run at a fixed rate, replacing any earlier one; vertical
        // velocity is not used, and Flat and Orig modes only re-send the current offset.
        @Override
        public void onFling(float velocityX, float velocityY) {
            if (mTaskInertia != null) {
                mTaskInertia.cancel();
            }
            if (mInertiaFuture != null) {
                mInertiaFuture.cancel(false);
            }

            mEffectTimes = 25;
            mTaskInertia = new TimerTask() {
                public void run() {

                    // The task ends itself once steps run out; it cancels the future only if it is
                    // still the current task, so an older task cannot stop a newer fling.
                    if (mEffectTimes <= 0) {
                        cancel();
                        if (mTaskInertia == this && mInertiaFuture != null) {
                            mInertiaFuture.cancel(false);
                        }
                        return;
                    }
                    mEffectTimes--;

                    if (mMode == KIDewarp.KIDewarpMode.KIDewarp_Sphere) {
                        if (mEffectTimes <= 3) {
                            // Steps shrink as the run ends: the divisor is 3 while more than 8
                            // steps remain, 5 for 4 to 8 and 10 for the last 0 to 3. With
                            // velocityX 3000 and a view height of 1000 the first step adds 1.0.
                            mOffsetX += velocityX / 10 / mRender.getViewHeight();
                        } else if (mEffectTimes <= 8 && mEffectTimes > 3) {
                            mOffsetX += velocityX / 5 / mRender.getViewHeight();
                        } else {
                            mOffsetX += velocityX / 3 / mRender.getViewHeight();
                        }
                    } else if (mMode == KIDewarp.KIDewarpMode.KIDewarp_Pano) {

                        if (mEffectTimes <= 3) {
                            // Panorama uses larger divisors, 20, 23 and 25, so a fling moves it
                            // far less than the sphere.
                            mOffsetX += velocityX / 25 / mRender.getViewHeight();
                        } else if (mEffectTimes <= 8 && mEffectTimes > 3) {
                            mOffsetX += velocityX / 23 / mRender.getViewHeight();
                        } else {
                            mOffsetX += velocityX / 20 / mRender.getViewHeight();
                        }

                    }

                    queueEvent(new Runnable() {
                        public void run() {
                            float[] offset = KIDewarp.offsetFrame(mOffsetX, mOffsetY);
                            if (offset != null) {
                                mOffsetX = offset[0];
                                mOffsetY = offset[1];
                            }
                            // Each step renders from inside the GL-thread runnable, after the
                            // offset has been updated.
                            requestRender();
                        }
                    });

                }
            };

            mInertiaFuture = mScheduledExecutorService.scheduleAtFixedRate(
                    mTaskInertia, 0, INERTIA_DURATION, TimeUnit.MILLISECONDS);
        }


    };
}
