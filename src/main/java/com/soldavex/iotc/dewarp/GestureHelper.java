/*
 * Turns raw touch events into tap, double tap, one-finger drag, pinch and quick-swipe callbacks on
 * one listener. onTouchEvent keeps a none/drag/zoom mode and timestamps across calls, so events
 * must arrive in order from a single view. A single tap is held back 200 ms on a Timer so that a
 * following tap can turn it into a double tap, and that callback runs on the timer's thread.
 */
package com.soldavex.iotc.dewarp;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class GestureHelper {
    private final int NONE = 0;
    private final int DRAG = 1;
    private final int ZOOM = 2;

    private GestureHelperListener mListener;
    private PointF mStartPoint = new PointF();
    private PointF mStartClickPoint = new PointF();
    private Timer mTimer = new Timer();
    private int mPinchedMode = NONE;
    /**
     * Finger distance at the previous zoom step, reset each step, so onZoom gets step ratios: 100
     * to 120 px gives 1.2, then 120 to 132 gives 1.1.
     */
    private float mOrigDist = 0.0f;
    private long mLastZoomTime;
    /**
     * Stays true from the press until the finger strays more than 20 px on either axis or a second
     * finger lands.
     */
    private boolean mIsClick = false;
    private long mLastClickTime;
    private long mPointerDownTime;
    private TimerTask mTaskSendClick;

    public GestureHelper(GestureHelperListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                float dist = spacing(ev);
                mIsClick = false;
                // 如果连续两点距离大于10，则判定为多点模式
                if (dist > 10f) {
                    mPinchedMode = ZOOM;
                    mOrigDist = dist;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers drops to no mode, so the remaining finger does not
                // drag until a fresh press.
                mPinchedMode = NONE;
                break;
            case MotionEvent.ACTION_DOWN:
                mIsClick = true;
                mStartClickPoint.set(ev.getX(), ev.getY());
                mStartPoint.set(ev.getX(), ev.getY());
                mPinchedMode = DRAG;
                mPointerDownTime = System.currentTimeMillis();

                // A new press within 200 ms of the last click cancels the delayed single click, so
                // a double tap does not also fire onClick. A later press, after onClick has fired,
                // starts a new sequence.
                if ((System.currentTimeMillis() - mLastClickTime) < 200) {
                    if (mTaskSendClick != null) {
                        mTaskSendClick.cancel();
                    }
                } else {
                    mLastClickTime = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                PointF curPoint = new PointF();
                curPoint.set(ev.getX(), ev.getY());

                int offx = (int) curPoint.x - (int) mStartClickPoint.x;
                int offy = (int) curPoint.y - (int) mStartClickPoint.y;

                // The offset is measured from the press point, not the last move, so slow drift
                // past 20 px also ends a tap.
                if (Math.abs(offx) > 20 || Math.abs(offy) > 20)
                    mIsClick = false;

                if (mPinchedMode == DRAG) {
                    float xx = ev.getX() - mStartPoint.x;
                    float yy = ev.getY() - mStartPoint.y;
                    mListener.onMove(xx, yy);
                    // Moving the anchor makes each onMove carry only the delta since the previous
                    // move event.
                    mStartPoint.set(ev.getX(), ev.getY());
                } else if (mPinchedMode == ZOOM) {
                    if ((System.currentTimeMillis() - mLastZoomTime) < 33)
                        return true;

                    // spacing reads pointer index 1, so it needs a second finger.
                    if (ev.getPointerCount() == 1)
                        return true;

                    float newDist = spacing(ev);
                    float scale = newDist / mOrigDist;
                    mOrigDist = newDist;
                    mListener.onZoom(scale);
                    mLastZoomTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:

                if (!mIsClick) {
                    // A non-tap shorter than 300 ms is a fling with the whole press-to-release
                    // offset: press at (100,100), release at (180,110) after 250 ms gives
                    // onFling(80,10).
                    if (System.currentTimeMillis() - mPointerDownTime < 300) {
                        float xx = ev.getX() - mStartClickPoint.x;
                        float yy = ev.getY() - mStartClickPoint.y;
                        mListener.onFling(xx, yy);
                    }
                }
                else {
                    // Example: a first tap's up at t=0 schedules onClick for t=200; a press at
                    // t=150 cancels it and the up at t=250 is under 300 ms, so onDoubleClick
                    // fires. A press at t=220 instead clears mLastClickTime, so its up counts as a
                    // new single tap.
                    if ((System.currentTimeMillis() - mLastClickTime) < 300) {
                        mLastClickTime = 0;
                        mListener.onDoubleClick();
                    } else {
                        if (mTaskSendClick != null)
                            mTaskSendClick.cancel();

                            mTaskSendClick = new TimerTask() {
                                @Override
                                public void run() {
                                    mListener.onClick();
                                }
                            };
                            mTimer.schedule(mTaskSendClick, 200);
                            mLastClickTime = System.currentTimeMillis();
                        }
                    }
                    break;
            default:
                return false;
                }
        return true;
    }

    /**
     * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50; the
     * event must hold at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x + y * y));
    }

    public static interface GestureHelperListener {
        public void onDoubleClick();
        public void onClick();
        public void onMove(float xx, float y);
        public void onZoom(float scale);
        public void onFling(float xx, float yy);
    }
}
