package com.soldavex.iotc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.dewarp.DewarpView;
import com.soldavex.iotc.utils.ThreadPoolProxy;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.Logger.Glog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FisheyeLiveViewActivity extends SherlockActivity implements MediaCodecListener, MonitorClickListener, CameraListener, Custom_OkCancle_Dialog.OkCancelDialogListener, IFisheyeSnapshot {
    private class ThreadTimer extends Thread {
        long mCurrentTime = 0;
        long mLastTime = 0;
        long mTime = 0;
        public boolean mIsRunning = false;
        String mShow;
        Time time = new Time();

        public void stopThread() {
            this.mIsRunning = false;
        }

        @Override
        public void run() {
            this.mIsRunning = true;
            while (this.mIsRunning) {
                this.mCurrentTime = System.currentTimeMillis();
                if (this.mCurrentTime - this.mLastTime >= 1000) {
                    // A gap of 2 s or more is not added, so the first tick (mLastTime still 0)
                    // starts the clock at 00:00 and a stalled thread does not jump the count.
                    if (this.mCurrentTime - this.mLastTime < 2000) {
                        // Each tick adds the real elapsed gap, about 1000 ms, so mTime counts
                        // recorded milliseconds.
                        this.mTime += this.mCurrentTime - this.mLastTime;
                    } else {
                        this.mTime += 0;
                    }

                    this.time.set(this.mTime);
                    // The count is shown as minutes and seconds; e.g. mTime 65000 shows "01:05".
                    this.mShow = this.time.format("%M:%S");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 录制的当前时间，字符串
                            FisheyeLiveViewActivity.this.tvRecording.setText(mShow);


                            // 3分钟 录制超时
                            if (recordingTime <= 0){
                                // A recordingTime of zero or less falls back to 180000 ms, three
                                // minutes.
                                recordingTime = 180000;
                            }
                            // Recording stops by itself once the counted time reaches the limit;
                            // deInitiRecord only acts while mIsRecording is set.
                            if (mTime >= recordingTime) {
                                if (mIsRecording) {
                                    deInitiRecord();
                                }
                            }
                        }
                    });

                    // mLastTime moves on only after a tick, so the one-second check measures from
                    // the last tick, not the last loop pass.
                    this.mLastTime = this.mCurrentTime;
                }
            }
        }

        public void ThreadTimer() {}
    }

    enum FrameMode {
        PORTRAIT,
        LANDSCAPE_ROW_MAJOR,
        LANDSCAPE_COL_MAJOR
    }

    private Button btnMAX;
    private Button btnMID;
    private Button btnMIN;
    private ImageButton btn_sound;
    private ImageButton btn_speaker;
    private ImageButton button_QVGA;
    private ImageButton button_recording;
    private ImageButton button_snapshot;
    private LinearLayout layoutRecording;
    private ProgressBar recodingprogressBar;
    private TextView recording_tip;
    private RelativeLayout rl_online;
    private ProgressBar s_progressBar;
    private TextView tvRecording;

    private MyCamera   myCamera = null;
    private DeviceInfo mDevice = null;
    private boolean    mIsSetting = false;
    private int        mSelectedChannel = 0;

    private boolean mIsListening = false;//isSpeaking isListening 暂停后 默认关闭
    private boolean mIsSpeaking = false;
    private boolean mIsRecording = false;
    private boolean isShowData = false;
    private boolean mIsWaitSpeaking = false;
    private boolean mIsWaitListening = false;
    private String mConnStatus = "";


    private ThreadTimer        mThreadShowRecodTime;
    private ThreadPoolProxy    mThreadPoolProxy;

    private boolean mIsInit = false;
    private boolean isWaitForFirstI = false;//是否等待第一帧
    private String  eventType = "";
    private int quality_send_level;

    private Handler handler;
    private boolean endSnapshot;
    private boolean isHasStoragePermission;//存储权限 初始化false
    /**
     * Time limit in milliseconds, read by the timer thread.
     */
    private long recordingTime;

    private FrameMode mFrameMode;
    private InterfaceCtrl.SimpleIRegisterVideoDataListener mSimpleIRegisterVideoDataListener;
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener;
    private DewarpView dewarpview;

    private Runnable delayRunIframe;
    private Runnable delayRun30Min;
    private Runnable delayRun;
    private Runnable delayRunStartListen;
    private Runnable delayRunQVGA;
    private Runnable delayRunDlg;


    /**
     * Level 1 marks MAX, 3 marks MID, 5 marks MIN; any other level marks MIN.
     */
    private void setQualityBtn(int level) {
        switch (level){
            case 1:
                btnMID.setTextColor(getResources().getColor(R.color.white));
                btnMIN.setTextColor(getResources().getColor(R.color.white));
                btnMAX.setTextColor(getResources().getColor(R.color.bg_hightlight));
                break;
            case 3:
                btnMID.setTextColor(getResources().getColor(R.color.bg_hightlight));
                btnMIN.setTextColor(getResources().getColor(R.color.white));
                btnMAX.setTextColor(getResources().getColor(R.color.white));
                break;
            case 5:
                btnMID.setTextColor(getResources().getColor(R.color.white));
                btnMIN.setTextColor(getResources().getColor(R.color.bg_hightlight));
                btnMAX.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                btnMID.setTextColor(getResources().getColor(R.color.white));
                btnMIN.setTextColor(getResources().getColor(R.color.bg_hightlight));
                btnMAX.setTextColor(getResources().getColor(R.color.white));
        }
    }



    /**
     * 0 is P2P, 1 relay, 2 LAN; any other value shows no mode.
     */
    private String getSessionMode(int mode) {
        if (mode == 0)
            return getText(R.string.connmode_p2p).toString();
        else if (mode == 1)
            return getText(R.string.connmode_relay).toString();
        else if (mode == 2)
            return getText(R.string.connmode_lan).toString();
        else
            return getText(R.string.connmode_none).toString();
    }


    /**
     * Does nothing unless recording; it resets the record button for the current orientation and
     * turns snapshot and quality back on.
     */
    private void deInitiRecord() {
        if (mIsRecording) {
            if (mFrameMode == FrameMode.PORTRAIT){
                button_recording.setBackgroundResource(R.drawable.btn_recording_switch_start);
            } else {
                button_recording.setBackgroundResource(R.drawable.btn_land_recording_switch_start);
            }
            recodingprogressBar.setVisibility(View.GONE);
            button_snapshot.setEnabled(true);
            button_QVGA.setEnabled(true);
            layoutRecording.setVisibility(View.GONE);
            // Stopping the recording runs on the pool thread, off the UI thread, and any exception
            // there is only printed.
            mThreadPoolProxy.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        myCamera.TK_stopRecording(mSelectedChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (mThreadShowRecodTime != null) {
                mThreadShowRecodTime.stopThread();
            }

            mIsRecording = false;
            recording_tip.setText(getText(R.string.live_record_end));
            recording_tip.setVisibility(View.VISIBLE);
            // Any pending delayRun is removed before the new one is posted, so only one is queued,
            // 2 s after the stop.
            reMoveDelayRun();
            handler.postDelayed(delayRun, 2000);
        }
    }


    /**
     * Shows the progress bar and disables the sound button while listening starts.
     */
    public void startListeningWithUI(MyCamera camera, int channel, boolean isSpeaking) {
        mIsWaitListening = true;
        camera.TK_startSoundToPhone(channel, isSpeaking);
        recodingprogressBar.setVisibility(View.VISIBLE);
        btn_sound.setEnabled(false);
        // delayRunStartListen fires 5 s later; mIsWaitListening marks that listening was asked
        // for.
        handler.postDelayed(delayRunStartListen,5000);
    }

    private void setResolution(TextView textResolution)  {
        if(textResolution == null) {
            return;
        }

        Log.i("FisheyeLiveViewActivity","level = "+quality_send_level);
        // Levels 1, 3 and 5 show high, medium and low; any other value shows medium.
        switch (quality_send_level) {
            case 1:
                textResolution.setText(R.string.txt_high);
                break;
            case 3:
                textResolution.setText(R.string.txt_medium);
                break;
            case 5:
                textResolution.setText(R.string.txt_low);
                break;
            default:
                textResolution.setText(R.string.txt_medium);
                break;
        }
    }

    private void snapshotEnd(Bitmap bitmap){
        // A null bitmap is ignored and nothing is written.
        if (bitmap == null) return;

        File fPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
        File uidPath = new File(fPath.getAbsolutePath() + File.separator + myCamera.getUID());
        File snap = new File(uidPath.getAbsolutePath() + File.separator + "Snapshot");

        // mkdir makes one level only, so the three folders are created parent first; a
        // SecurityException is ignored and the failure shows up when the file is opened.
        if (!fPath.exists()) {
            try {
                fPath.mkdir();
            } catch (SecurityException e) {

            }
        }
        if (!uidPath.exists()) {
            try {
                uidPath.mkdir();
            } catch (SecurityException e) {

            }
        }
        if (!snap.exists()) {
            try {
                snap.mkdir();
            } catch (SecurityException e) {

            }
        }

        final String path = snap.getAbsoluteFile()
                + File.separator + "Snapshot"
                + ".png";

        File file = new File(path);
        //if exists then delete from system
        if(file.exists()){
            // Every snapshot for a camera goes to the same name, so each one replaces the last.
            file.delete();
        }

        FileOutputStream out = null;
        try {
            // The stream opens in append mode, so the old file must be deleted first, or the new
            // PNG bytes would follow the old ones.
            out = new FileOutputStream(path, true);
            // PNG is lossless, and Android ignores the quality value of 50 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();

            Glog.I("FisheyeLiveViewActivity","saveImage suceess, path = "+path);
        }
        catch(Exception ex) {
            Glog.E("FisheyeLiveViewActivity", "saveImage Exception = "+ex.getMessage());
        }
        finally {
            if(out != null) {
                try {
                    out.flush();
                    out.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("FisheyeLiveViewActivity","[onPause]-是否有存储权限："+isHasStoragePermission);
        // Without storage permission nothing below runs, so the stream, audio and listener stay as
        // they were.
        if (!isHasStoragePermission){
            return;
        }
        reMoveDelayRun30Min();
        reMoveDelayRunIframe();

        mIsInit = false;
        if (myCamera != null) {
            endSnapshot = true;
            myCamera.TK_stopShow(mSelectedChannel);
            myCamera.bIsInLive = false;
            if (mDevice.Type == 1) {
                myCamera.TK_stopAcousticEchoCanceler();
            }
            myCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
            myCamera.TK_stopSoundToDevice(mSelectedChannel);
            myCamera.TK_stopSoundToPhone(mSelectedChannel);
        }
        // This runs while mIsRecording is still true, so deInitiRecord really stops the recording
        // before the flags are cleared below.
        if (mIsRecording) {
            deInitiRecord();
        }
        mIsListening = false;
        mIsSpeaking = false;
        mIsRecording = false;
        mIsWaitSpeaking = false;
        // Cleared here and read in onResume; without the flag set again the stream is not
        // restarted.
        HomeFragment.isAutoRunLive = false;
        // Landscape is put back to portrait so the activity does not stay in landscape after the
        // pause.
        if (mFrameMode != FrameMode.PORTRAIT){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //横屏切换到竖屏
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        myCamera.bIsInLive = true;
        if (dewarpview != null) {
            dewarpview.onResume();

        }
        deInitLiveUI();
        setLiveBgUI(mConnStatus);
        isShowData = true;
        if (myCamera != null) {

            myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
            Debug_Log.i("FisheyeLiveViewActivity","LiveView 0x1ff, onResume----->startShow() isAutoRunLive = "+ HomeFragment.isAutoRunLive);
            // If the flag is not set, only the online overlay is shown and no stream is started.
            if (!HomeFragment.isAutoRunLive) {
                rl_online.setVisibility(View.VISIBLE);
            } else {
                // Event type "2000" on a Type 1 device opens listening and speaking together.
                if (eventType.equalsIgnoreCase("2000") && mDevice.Type == 1) {
                    mIsListening = true;
                    mIsSpeaking = true;
                }

                //重置30分钟倒计时
                reMoveDelayRun30Min();
                // 1800000 ms is 30 minutes; the old callback is removed first so the countdown
                // starts over.
                handler.postDelayed(delayRun30Min, 1800000);

                rl_online.setVisibility(View.GONE);
                myCamera.setNoMonitorFlag(true);
                myCamera.TK_startShowWithYUV(mSelectedChannel, true,true,false);
            }

            if (mIsListening && mFrameMode == FrameMode.PORTRAIT) {
                startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
            } else if (mIsListening && mFrameMode != FrameMode.PORTRAIT) {
                startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
            } else {
                btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
            }

            // In portrait the talk button also shows the talking state; in landscape only the
            // sound starts.
            if (mIsSpeaking && mFrameMode == FrameMode.PORTRAIT) {
                mIsWaitSpeaking = true;
                myCamera.TK_startSoundToDevice(mSelectedChannel);
                btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
            } else if(mIsSpeaking && mFrameMode != FrameMode.PORTRAIT) {
                mIsWaitSpeaking = true;
                myCamera.TK_startSoundToDevice(mSelectedChannel);
            } else {
                btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
            }
        }
    }

    @Override
    protected void onDestroy() {
        reMoveDelayRun30Min();
        if (myCamera != null) {
            // The camera is disconnected first, then both listeners are unregistered.
            myCamera.TK_disconnect();
            myCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
            myCamera.TK_unregisterVideoDataListeners(mSimpleIRegisterVideoDataListener);
        }
        super.onDestroy();
    }

    /**
     * Each remover checks for null because the runnable may not be created yet.
     */
    private void reMoveDelayRunIframe(){
        if (delayRunIframe != null) {
            Debug_Log.i("FisheyeLiveViewActivity","==== reMoveDelayRunIframe ====");
            handler.removeCallbacks(delayRunIframe);
        }
    }

    private void reMoveDelayRun30Min(){
        if (delayRun30Min != null) {
            Debug_Log.i("FisheyeLiveViewActivity","==== reMoveDelayRun30Min ====");
            handler.removeCallbacks(delayRun30Min);
        }
    }

    private void reMoveDelayRun(){
        if (delayRun != null) {
            Debug_Log.i("FisheyeLiveViewActivity","==== reMoveDelayRun ====");
            handler.removeCallbacks(delayRun);
        }
    }

    private void reMoveDelayRunStartListen(){
        if (delayRunStartListen != null){
            Debug_Log.i("FisheyeLiveViewActivity","==== delayRunStartListen ====");
            handler.removeCallbacks(delayRunStartListen);
        }
    }

    private void reMoveDelayRunQVGA(){
        if (delayRunQVGA != null){
            Debug_Log.i("FisheyeLiveViewActivity","==== reMoveDelayRunQVGA ====");
            handler.removeCallbacks(delayRunQVGA);
        }
    }

    private void reMoveDelayRunDlg(){
        if (delayRunDlg != null){
            Debug_Log.i("FisheyeLiveViewActivity","==== reMoveDelayRunDlg ====");
            handler.removeCallbacks(delayRunDlg);
        }
    }

    private void reMoveprogress(){
        Debug_Log.i("FisheyeLiveViewActivity","==== reMoveprogress ====");
        mIsSetting = false;
        // mIsSetting is always cleared, but the spinner is hidden only while the first frame is
        // awaited; the hide is posted to the UI thread so any thread may call this.
        if (s_progressBar != null && s_progressBar.getVisibility() == View.VISIBLE && isWaitForFirstI){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    s_progressBar.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug_Log.i("FisheyeLiveViewActivity","==== onKeyDown ====");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Debug_Log.i("FisheyeLiveViewActivity","==== onKeyDown KEYCODE_BACK====");
            if (mFrameMode != FrameMode.PORTRAIT) {
                Debug_Log.i("FisheyeLiveViewActivity","==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //横屏切换到竖屏
                        // Set true so that onResume after the turn to portrait starts the stream
                        // again.
                        HomeFragment.isAutoRunLive = true;
                    }
                });
                // Returns here without calling super, so in landscape a back press only turns the
                // screen to portrait.
                return false;
            } else if(mFrameMode == FrameMode.PORTRAIT) {
                    Debug_Log.i("FisheyeLiveViewActivity","==== onKeyDown quit====");
                    reMoveDelayRunIframe();
                    // In portrait, back quits and then still goes on to super.onKeyDown.
                    this.quit(0);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
            }
        } else if(requestCode == 2) {
            // A result code of 1 from request 2 closes this screen as well.
            if (resultCode == 1) {
                this.finish();
            }
        }
    }

    @Override
    public void zoomSurface(float f) {

    }
}
