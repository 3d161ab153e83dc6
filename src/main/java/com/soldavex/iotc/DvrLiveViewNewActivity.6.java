package com.soldavex.iotc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * Live view of one channel of a camera. Playback, listening, talking and the display attachment
 * are started in onResume and torn down in onPause.
 */
public class DvrLiveViewNewActivity extends SherlockActivity implements Custom_OkPW_Dialog.DialogListener,
        Custom_popupWindow.OnPopupWindowClickListener {
    private static final String TAG;
    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null;
    private VideoMonitor mVideoMonitor = null;
    private boolean mIsSetting = false;

    private ImageView play_img;

    private  RelativeLayout rl_online;
    private TextView tvRecording;
    private int mSelectedChannel = 0;

    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;
    private boolean mIsRecording = false;
    private boolean mIsWaitSpeaking = false;
    private boolean isShowData = false;
    private Handler handler = null;
    private String mConnStatus="";
    private boolean mIsInit = false;
    private boolean isWaitForFirstI = false;
    private String eventType = "";
    private int quality_send_level;
    /**
     * onPause does its teardown only when this is true.
     */
    private boolean isHasStoragePermission;
    private com.soldavex.iotc.utils.ThreadPoolProxy mThreadPoolProxy;
    private long recordingTime;
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener;
    private Runnable delayRunIframe;
    private Runnable delayRun30Min;
    private Runnable delayRun;
    private Runnable delayRunStartListen;
    private Runnable delayRunQVGA;
    private Runnable delayRunConnect;
    private ScheduledFuture delayRunDlgFuture;

    enum FrameMode {
        // 代表手机竖直摆放
        PORTRAIT,
        // 代表手机横向摆放, 多分屏视图以行为主, 即先行（从左到右）, 再列（从上到下）
        LANDSCAPE_ROW_MAJOR,
        // 代表手机横向摆放, 多分屏视图以列为主, 即先列（从上到下）, 再行（从左到右）
        LANDSCAPE_COL_MAJOR
    }

    private FrameMode mFrameMode;
    private ImageButton btnSpeaker;

    private ImageButton btnSound;

    private ProgressBar s_progressBar;

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "[onPause]-是否有存储权限：" + isHasStoragePermission);
        // Without storage permission the method stops here, so none of the teardown below runs:
        // timers stay posted, the listener stays registered and the show keeps running.
        if (!isHasStoragePermission) {
            return;
        }
        reMoveDelayRun30Min();
        reMoveDelayRunIframe();
        mIsInit = false;
        if (myCamera != null) {
            File thumbnailDirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Thumbnail/");
            File uidDirFile = new File(thumbnailDirFile.getAbsolutePath()+File.separator+myCamera.getUID());
            // The folder number is one-based. Channel 0 gives Thumbnail/<UID>/CH1/Snapshot.
            File channelDirFile  = new File(uidDirFile.getAbsolutePath()+File.separator+"CH"+(mSelectedChannel+1)+"/Snapshot");

            if (!thumbnailDirFile.exists()){
                try {
                    thumbnailDirFile.mkdir();
                }catch (SecurityException se){

                }
            }

            if (!uidDirFile.exists()){
                try {
                    uidDirFile.mkdir();
                }catch (SecurityException se){

                }
            }

            // mkdirs also creates the CHn level if the mkdir calls above did not.
            if (!channelDirFile.exists()){
                try {
                    // The "CHn" level above "Snapshot" has to be created as well
                    channelDirFile.mkdirs();
                }catch (SecurityException se){

                }
            }
            String thumbnailPathChannel = channelDirFile.getAbsoluteFile()+File.separator+"Snapshot.png";

            boolean a = myCamera.TK_setSnapshotByCurrentBitmap(mSelectedChannel, thumbnailPathChannel, 0L);
            Log.i(TAG, "截图, 解码方式：" + NewMultiViewActivity.isRunSoft + ", 是否成功：" + a);

            // This second copy sits at Thumbnail/<UID>/Snapshot/Snapshot.png and has no channel
            // level. The newest paused channel overwrites it.
            String thumbnailPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + mDevice.UID +"/Snapshot/" + "Snapshot.png";
            Log.i(TAG, "[onPause]-thumbnailPathChannel = " + thumbnailPathChannel + ", thumbnailPath = " + thumbnailPath);

            // The capture may fail, so it is copied only if the file was actually written.
            if (new File(thumbnailPathChannel).exists()){
                  copyFile(thumbnailPathChannel, thumbnailPath);
            }
            // The stop runs on the pool, so onPause goes on before the show has stopped. The "222"
            // log can appear before "111".
            mThreadPoolProxy.submit(new Runnable() {
                @Override
                public void run() {
                    Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()");
                    myCamera.TK_stopShow(mSelectedChannel);
                    Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()111");
                }
            });
            Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()222");
            myCamera.bIsInLive = false;
            myCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);

            myCamera.TK_stopSoundToDevice(mSelectedChannel);
            myCamera.TK_stopSoundToPhone(mSelectedChannel);

        }
        if (mIsRecording) {
            deInitiRecord();
        }
        if (mVideoMonitor != null) {
            mVideoMonitor.TK_deattachCamera();
        }
        mIsListening = false;
        mIsSpeaking = false;
        mIsRecording = false;
        mIsWaitSpeaking =false;
        // It is cleared so that a later resume does not restart the show unless something sets it
        // again.
        NewMultiViewActivity.isAutoRunLive = false;
        Debug_Log.i(TAG, "LiveView  onPause-----> isAutoRunLive = " + NewMultiViewActivity.isAutoRunLive);
        if (mFrameMode != FrameMode.PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is set before the null check below, so myCamera must already be set here.
        myCamera.bIsInLive = true;
        deinitLiveUI();
        setLiveBgUI(mConnStatus);
        isShowData = true;
        if (myCamera != null) {

            myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
            Log.i(TAG, "LiveView 0x1ff, onResume----->startShow() isAutoRunLive = " + NewMultiViewActivity.isAutoRunLive);
            if (NewMultiViewActivity.isAutoRunLive) {
                // For event type "2000" on a device of Type 1, live view opens with both listening
                // and talking on.
                if(eventType.equalsIgnoreCase("2000") && mDevice.Type==1){
                    mIsListening = true;
                    mIsSpeaking = true;
                }

                // Removing first keeps only one 30-minute callback pending (1800000 ms = 30 × 60 ×
                // 1000).
                reMoveDelayRun30Min();
                handler.postDelayed(delayRun30Min, 1800000);
                play_img.setVisibility(View.GONE);
                // This branch runs once. Clearing the flag sends the next resume to the plain
                // startShow below. Note that the two calls pass isRunSoft in different argument
                // positions.
                if (mIsInit && NewMultiViewActivity.mStartShowWithoutIOCtrl) {
                    myCamera.TK_startShow(mSelectedChannel, NewMultiViewActivity.isRunSoft, false, false);
                    Debug_Log.i(TAG, "LiveView 0x1ff, onResume-----memory>startShow()");
                    NewMultiViewActivity.mStartShowWithoutIOCtrl = false;
                } else {
                    Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow()");
                    myCamera.TK_startShow(mSelectedChannel, true, NewMultiViewActivity.isRunSoft, false);
                }
            } else {
                // Without auto-run nothing is started, and the overlay is shown instead.
                rl_online.setVisibility(View.VISIBLE);
            }


            if (mIsListening && mFrameMode == FrameMode.PORTRAIT) {
                startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
            }else if(mIsListening && mFrameMode != FrameMode.PORTRAIT){
                startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
            } else {
                btnSound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
            }

            if (mIsSpeaking && mFrameMode == FrameMode.PORTRAIT) {
                // The wait flag is raised before the request so that it is already set when the
                // device's reply is handled.
                mIsWaitSpeaking = true;
                myCamera.TK_startSoundToDevice(mSelectedChannel);
                btnSpeaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
            }else if(mIsSpeaking && mFrameMode != FrameMode.PORTRAIT){
                // In landscape the speaker button image is left unchanged.
                mIsWaitSpeaking = true;
                myCamera.TK_startSoundToDevice(mSelectedChannel);

            }else {
                btnSpeaker.setBackgroundResource(R.drawable.btn_call_on_switch);
            }
        }
        // This runs even when myCamera is null. mVideoMonitor must be non-null here.
        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);

    }

    @Override
    protected void onDestroy() {
        reMoveDelayRun30Min();
        if (myCamera != null) {
            Debug_Log.d(TAG, " ==== onDestroy ====");
            myCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);

        }
        super.onDestroy();
    }



    private void reMoveDelayRunIframe() {
        if(delayRunIframe!=null){
            Debug_Log.i(TAG, "==== reMoveDelayRunIframe ====");
            handler.removeCallbacks(delayRunIframe);
        }
    }
    private  void reMoveDelayRun30Min(){
        if(delayRun30Min!=null){
            Debug_Log.i(TAG, "==== reMoveDelayRun30Min ====");
            handler.removeCallbacks(delayRun30Min);
        }
    }
    private  void reMoveDelayRun(){
        if(delayRun!=null){
            Debug_Log.i(TAG, "==== reMoveDelayRun ====");
            handler.removeCallbacks(delayRun);
        }
    }
    private  void reMoveDelayRunStartListen(){
        if(delayRunStartListen!=null) {
            Debug_Log.i(TAG, "==== delayRunStartListen ====");
            handler.removeCallbacks(delayRunStartListen);
        }
    }
    private  void reMoveDelayRunQVGA(){
        if(delayRunQVGA!=null) {
            Debug_Log.i(TAG, "==== reMoveDelayRunQVGA ====");
            handler.removeCallbacks(delayRunQVGA);
        }
    }
    private  void reMoveDelayRunConnect(){
        if(delayRunConnect!=null) {
            Debug_Log.i(TAG, "==== reMoveDelayRunConnect ====");
            handler.removeCallbacks(delayRunConnect);
        }
    }
    private  void reMoveDelayRunDlg(){
        if(delayRunDlgFuture!=null) {
            Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
            // Passing true may interrupt a task that is already running. Nulling the future makes
            // a repeated call a no-op.
            delayRunDlgFuture.cancel(true);
            delayRunDlgFuture=null;
        }
    }
    private  void reMoveprogress(){
        Debug_Log.i(TAG, "==== reMoveprogress ====");
        // This is always cleared, even when the bar stays visible.
        mIsSetting=false;
        // The bar is hidden only while waiting for the first I-frame. runOnUiThread lets this be
        // called from a worker thread.
        if (s_progressBar != null && s_progressBar.getVisibility()==View.VISIBLE && isWaitForFirstI) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    s_progressBar.setVisibility(View.GONE);

                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug_Log.i(TAG, "==== onKeyDown ====");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK====");
            // In landscape, Back only rotates to portrait and marks auto-run, so live view
            // restarts on the next resume.
            if (mFrameMode != FrameMode.PORTRAIT) {
                Debug_Log.i(TAG, "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        NewMultiViewActivity.isAutoRunLive = true;

                        Debug_Log.i(TAG, "onKeyDown-----> isAutoRunLive = " + NewMultiViewActivity.isAutoRunLive);

                    }
                });

                // Returning without calling super keeps the default Back handling from running for
                // this press.
                return false;
            } else if (mFrameMode == FrameMode.PORTRAIT) {
                Debug_Log.i(TAG, "==== onKeyDown quit====");
                reMoveDelayRunIframe();
                quit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK.
        if (requestCode == 3 && resultCode == -1) {
            // Nothing to do for request 3 with RESULT_OK
        } else if (requestCode == 2) {
            if (resultCode == 1) {
                finish();
            }
        }
    }
    private void setResolution(TextView textView){
        if(textView!=null) {
            Log.i(TAG,"level = "+ quality_send_level);
            // Levels 1, 3 and 5 map to high, medium and low. Any other value is shown as medium.
            switch (quality_send_level){
                case 1:
                    textView.setText(R.string.txt_high);
                    break;
                case 3:
                    textView.setText(R.string.txt_medium);
                    break;
                case 5:
                    textView.setText(R.string.txt_low);
                    break;
                default:
                    textView.setText(R.string.txt_medium);
            }
        }
    }

    @Override
    public void btnAddMonitor(HashMap<Integer, Boolean> map, int index) {
    }

    @Override
    public void btnPhoto(int index) {
    }

    private class ThreadTimer extends Thread {

        String mShow;
        long mCurrentTime = 0;
        long mLastTime = 0;
        long mTime = 0;
        public boolean mIsRunning = false;
        Time time = new Time();

        public ThreadTimer() {

        }

        public void stopThread() {
            mIsRunning = false;
        }

        @Override
        public void run() {
            mIsRunning = true;
            while (mIsRunning) {
                mCurrentTime = System.currentTimeMillis();
                // The first pass has mLastTime 0, so its gap is huge and adds nothing. Counting
                // starts from the next second.
                if (mCurrentTime - mLastTime >= 1000) {
                    // Gaps of two seconds or more are not counted
                    if (mCurrentTime - mLastTime >= 2000)
                        mTime += 0;
                    else
                        mTime += (mCurrentTime - mLastTime);

                    time.set(mTime);
                    // Formats as minutes:seconds. For example, mTime 125000 gives "02:05".
                    mShow = time.format("%M:%S");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvRecording.setText(mShow);
                            if (recordingTime <= 0) {
                                // The default limit is 3 minutes (180000 ms) when none is set or
                                // it is not positive.
                                recordingTime = 1000*60*3;
                            }
                            // The runnable reads mTime when it runs on the UI thread, which may be
                            // later than this tick. Recording stops once the limit is reached.
                            if (mTime >= recordingTime) {
                                if (mIsRecording)
                                    deInitiRecord();
                            }
                        }
                    });
                    mLastTime = mCurrentTime;
                }
            }
        }
    }
}
