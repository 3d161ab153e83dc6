/*
 * Plays back one recorded camera event. It picks the camera whose UUID matches the intent extras
 * and asks the device to start playing at the event time. Once the device replies with a playback
 * channel, it shows that stream on a VideoMonitor with a seek bar. SDK callbacks are turned into
 * Messages for two BaseHandlers: handler deals with connection results and with the
 * playback-control, record-info and seek responses, while videoHandler turns frame timestamps into
 * seek-bar progress and sends the delayed seek requests. mMediaState and mPlaybackChannel are the
 * state both sides share, and a negative channel means no stream is open. Delayed runnables report
 * a start request that gets no answer, and onDestroy cancels them and sends a stop command to the
 * device before the camera listeners are released.
 */
package com.soldavex.iotc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.DefaultCommand;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.bradalin.iot.fragment.HomeFragment;
import com.bradalin.iot.fragment.InitCamFragment;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;
import com.tutk.utils.TK_Listener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

public class PlaybackNewActivity extends SherlockActivity {
    private final static String TAG = "PlaybackNewActivity";

    /**
     * These are the values of mMediaState. OPENING means a start command is pending and no channel
     * has been assigned yet. END is set when the device reports that playback ended or that the SD
     * card has a fault, and a later play tap then starts over from the beginning.
     */
    private static final int MEDIA_STATE_STOPPED  = 0;
    private static final int MEDIA_STATE_PLAYING  = 1;
    private static final int MEDIA_STATE_PAUSED   = 2;
    private static final int MEDIA_STATE_OPENING  = 3;
    private static final int MEDIA_STATE_END      = 4;

    /**
     * This private code for handler carries frame-rate info. Code 99 must stay distinct from the
     * session result codes and IO control types, because all of them share the switch in
     * mHandlerCallBack.
     */
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

    private VideoMonitor mVideoMonitor = null;
    /**
     * The field is static, so every instance of this activity shares one value. Each start path
     * sets it to OPENING before the device replies, which keeps the shared value current.
     */
    private static int mMediaState;
    private MyCamera mCamera = null;
    private ImageButton btnPlayPause, btnFullScreen;
    private boolean fromPush = false;
    /**
     * It stays -1 until a start response (command 16) brings a result in the range 0..64. It goes
     * back to -1 on stop, on play end, on SD fault and in onDestroy, and many branches test it for
     * being negative before they touch the stream.
     */
    private int mPlaybackChannel = -1;//media stream channel
    private boolean mIsListening = true;//media enable/disable listen
    private TextView txtEventType, txtEventTime, txtResolution, textSeek;
    private ProgressBar progressBar;
    private String mDevUID, mDevUUID, mDevNickname;
    private String mEvtUUID;
    private int mCameraChannel;
    private String mViewAcc, mViewPwd;
    private boolean unavailable = true;
    /**
     * This is cleared when the user starts dragging the seek bar. It is set again when a frame
     * arrives within 20 of the target, when seekToTimeOut fires, or when the device rejects the
     * seek.
     */
    private boolean isSetProgress = true;//是否可以设置进度条
    private int progressTime = 0;//进度时间
    private final int THUMBNAIL_LIMIT_HEIGHT = 720;// 分辨率720P
    private final int THUMBNAIL_LIMIT_WIDTH = 1280;// 分辨率720P
    private VideoSeekBar mVideoSeekBar;
    private String mFilePath = "";
    private int mVideoHeight, mVideoWidth;
    private LinearLayout playback_info, layout, layoutSeekProgress;
    private RelativeLayout layoutView;
    private long videoSize = 0, videostartTime = 0,videoendTime = 0;
    private int videoTotalTime = 0,videoNowTime = 0;//录像总时长
    /**
     * The value is in milliseconds, as passed to postDelayed when a seek is sent.
     */
    private final int SEEK_TO_TIME_OUT = 10000;//等待跳转超时
    /**
     * These three objects are reused by every makeTimeString call. Each call clears the builder
     * first, so only the newest time is formatted, and the returned String is a separate copy.
     */
    private StringBuilder sFormatBuilder = new StringBuilder();
    private Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private final Object[] sTimeArgs = new Object[3];
    private ScheduledExecutorService executorService = null;
    private int mEvtType;
    private AVIOCTRLDEFs.STimeDay mEvtTime2;//event time2
    /**
     * Both handlers are created in onCreate with their own callbacks: mHandlerCallBack for handler
     * and mvideoHandlerCallBack for videoHandler.
     */
    private Handler handler = null, videoHandler = null;
    /**
     * This makes sure the disconnect toast appears at most once for each instance of the activity.
     */
    private boolean showToast = true;
    /**
     * On Android 10 and later, onCreate replaces this with a two-entry array. initPermission asks
     * for the whole array if any entry has not been granted.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    List<String> mPermissionList = new ArrayList<>();
    private boolean hasWritePermission = false;
    /**
     * It is set before snapshot() is called, so later frame callbacks do not start another
     * snapshot. snapshot() clears it again on failure, so the next frame tries once more.
     */
    private boolean isShot;//判断是否截屏成功
    /**
     * onPause sets this after stopping the show, so that setPlayUI restarts the show the next time
     * playback resumes.
     */
    private boolean isShowStopped = false;
    private final int REQUEST_PERMISSION = 100;

    private InterfaceCtrl.SimpleCameraListener mSimpleCameraListener = new InterfaceCtrl.SimpleCameraListener() {

        @Override
        public void OnSnapshotComplete() {
        }
    };

    /**
     * This only asks for landscape orientation. The layout itself changes in
     * onConfigurationChanged, and pressing back in landscape returns to portrait through
     * onKeyDown.
     */
    private View.OnClickListener clickFullScreen = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            runOnUiThread(new Runnable() {
                @SuppressLint("SourceLockedOrientationActivity")
                @Override
                public void run() {
                    if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            });
        }
    };
    /**
     * If there is no playback channel yet, the tap sends the start command (16) and arms the
     * 5-second delayRun timeout. If a channel exists, it sends command 0, and the button only
     * changes when the 795 response goes through setPlayUI.
     */
    private View.OnClickListener clickPlayPause = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            boolean isConnected = false;
            if(mCamera != null) {
                isConnected = mCamera.TK_isChannelConnected(mCameraChannel);
            }
            LogUtils.I(TAG, "clickPlayPause isConnected = " + isConnected);
            // An offline device gets no command at all, and mMediaState stays as it was.
            if(!isConnected) {
                LogUtils.E(TAG, "设备离线了");
                return;
            }

            if (mPlaybackChannel < 0) {
                if (mCamera != null) {
                    // play start
                    mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 16, 0, mEvtTime2.toByteArray());
                    mMediaState = MEDIA_STATE_OPENING;
                    // delayRun only reports a timeout if, 5 seconds later, the state is still
                    // OPENING with no channel.
                    handler.postDelayed(delayRun, 5000);
                }
            } else {
                // play pause
                if (mMediaState == MEDIA_STATE_PLAYING || mMediaState == MEDIA_STATE_OPENING) {
                    if (mCamera != null)
                        mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 0, 0, mEvtTime2.toByteArray());
                } else {
                    if (mCamera != null)
                        mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 0, 0, mEvtTime2.toByteArray());
                }
            }
        }
    };
    /**
     * For push-opened playback, this is posted 200 ms after the connected result (2). It repeats
     * the start sequence that onCreate runs directly on the normal path, and registers the video
     * data listener again.
     */
    private Runnable delayPlayRun = new Runnable(){

        @Override
        public void run() {
            if(mCamera != null){
                // play start
                mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 16, 0, mEvtTime2.toByteArray());
                mCamera.TK_registerVideoDataListeners(mSimpleIRegisterVideoDataListener);
                mMediaState = MEDIA_STATE_OPENING;
                handler.postDelayed(delayRun, 5000);
            }
        }};
    /**
     * It moves to the UI thread before touching toasts or views. If the camera is gone, or a start
     * is still OPENING with no channel, it falls back to STOPPED, hides the spinner and shows the
     * play icon.
     */
    private Runnable delayRun = new Runnable(){

        @Override
        public void run() {
            Debug_Log.i(TAG, "==== delayRun Run ====");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Debug_Log.d(TAG, "==== delayRun Run ====" + mPlaybackChannel + ",mMediaState=" + mMediaState);
                    if ((mPlaybackChannel < 0 && mMediaState == MEDIA_STATE_OPENING)|| mCamera == null) {
                        mMediaState = MEDIA_STATE_STOPPED;

                        Toast.makeText(PlaybackNewActivity.this, getText(R.string.tips_play_record_timeout), Toast.LENGTH_SHORT).show();

                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        if (btnPlayPause != null)
                            btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
                    }
                }
            });

        }};

    private InterfaceCtrl.SimpleMonitorListener mMonitorListener = new InterfaceCtrl.SimpleMonitorListener() {
        @Override
        public void returnScaleLevel(float level) {

        }

        @Override
        public void OnClick() {

        }

        // isReady is never checked, so any ready callback hides the progress spinner.
        @Override
        public void monitorIsReady(int channel, boolean isReady) {
            if (progressBar != null)
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        }
    };
    /**
     * This is true while the user drags the seek bar. PROGRESS_SET returns early in that time, so
     * incoming frame timestamps cannot move the thumb under the finger.
     */
    private boolean isTouchSeeked = false;
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // The time dialog only appears for drags by the user. Progress set from code hides it,
            // because isTouchSeeked is false then.
            if (isTouchSeeked) {
                mVideoSeekBar.showSeekDialog(makeTimeString(i));
            } else {
                mVideoSeekBar.hideSeekDialog();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            isTouchSeeked = true;
            isSetProgress = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If the total duration is not known yet, releasing the thumb sends no seek, and
            // isSetProgress stays false.
            if (videoTotalTime <= 0)return;
            Message msg = Message.obtain();
            msg.what = PROGRESS_SEEKTO;
            msg.arg1 = seekBar.getProgress();
            progressTime = seekBar.getProgress();
            // Pending seeks are removed and a new one is sent after 500 ms, so quick drags one
            // after another send only the last position. progressTime keeps the target in seek-bar
            // units for PROGRESS_SET to compare against.
            videoHandler.removeMessages(PROGRESS_SEEKTO);
            videoHandler.sendMessageDelayed(msg, 500);
            isTouchSeeked = false;
        }
    };

    private final int PROGRESS_SEEKTO = 101;
    private final int PROGRESS_SET = 102;
    private final int PROGRESS_HIDE = 103;
    /**
     * When no frame near the target arrives within SEEK_TO_TIME_OUT, this lets frame timestamps
     * drive the seek bar again.
     */
    private Runnable seekToTimeOut = new Runnable() {

        @Override
        public void run() {
            //跳转超时
            isSetProgress = true;
        }
    };
    private BaseHandler.BaseHandlerCallBack mvideoHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
        @Override
        public void callBack(Message msg) {
            switch (msg.what) {
                case PROGRESS_SEEKTO: {
                    if (mCamera == null) return;
                    Log.e("playbackActy", "PROGRESS_SEEKTO----progressTime--msg.arg1:" + msg.arg1);
                    Log.e("playbackActy", "PROGRESS_SEEKTO----makeTimeString.msg.arg1:" + makeTimeString(msg.arg1));
                    // set record progress request
                    mCamera.TK_sendIOCtrlToChannel(mCameraChannel, 828, DefaultCommand.SMsgAVIoctrlSetRecordProgessReq.parseContent(mCameraChannel, mEvtTime2.toByteArray(), msg.arg1));
                    // The timeout is posted on handler, not on videoHandler, so every
                    // removeCallbacks for it has to use handler as well.
                    handler.removeCallbacks(seekToTimeOut);
                    handler.postDelayed(seekToTimeOut, SEEK_TO_TIME_OUT);
                    break;
                }
                case PROGRESS_SET: {
                    if (isTouchSeeked) return;
                    // obj is the boxed long that onReceiveVideoData built by dividing the frame
                    // timestamp by 1000.
                    long timestamp = (long) msg.obj;
                    Debug_Log.d("playbackActy", "PROGRESS_SET.timestamp=" + timestamp + ",videostartTime=" + videostartTime + ",isSetProgress=" + isSetProgress + ",progressTime=" + progressTime + ",videoTotalTime=" + videoTotalTime);
                    // Timestamps earlier than videostartTime are dropped, so videoNowTime is never
                    // negative.
                    if (timestamp < videostartTime) return;
                    // For example, a timestamp of 125 with videostartTime 0 gives videoNowTime
                    // 125, which displays as "00:02:05".
                    videoNowTime = (int) (timestamp - videostartTime);
                    Log.e("playbackActy", "PROGRESS_SET----makeTimeString:" + makeTimeString(videoNowTime));
                    if (!isSetProgress) {
                        // A frame within 20 either side of the target counts as a completed seek.
                        // For a target of 300, values 281 to 319 are accepted. Until that happens
                        // the thumb is held at progressTime and the time text stays unchanged.
                        if (videoNowTime > (progressTime - 20) && videoNowTime < (progressTime + 20)) {
                            handler.removeCallbacks(seekToTimeOut);
                            isSetProgress = true;
                        } else {
                            mVideoSeekBar.setProgress(progressTime);
                            return;
                        }
                    }
                    textSeek.setText(makeTimeString(videoNowTime) + "/" + makeTimeString(videoTotalTime));
                    mVideoSeekBar.setProgress(videoNowTime);
                }
            }
        }
    };
    private InterfaceCtrl.SimpleIRegisterVideoDataListener mSimpleIRegisterVideoDataListener = new InterfaceCtrl.SimpleIRegisterVideoDataListener() {
        @Override
        public void onRecvVideoFrame(Camera camera, int channel, int frameNum, long timestamp, boolean isIFrame, byte[] frameData) {

        }

        @Override
        public void onRecvAudioData(Camera camera, int channel, int frameNum, long timestamp,  byte[] audioData) {
            LogUtils.I(TAG, "frameNum = " + frameNum + ", timeStamp = " + timestamp + ", receiveAudioData = " + audioData);
        }

        @Override
        public void onReceiveVideoData(Camera camera, int channelIndex, byte[] recvBuf, byte[] avBuf, long timestamp, boolean isIFrame) {
            Debug_Log.d("playbackActy", "onReceiveVideoData.onTimestamp----timestamp:" + timestamp);
            // Dividing by 1000 puts the timestamp in the units that PROGRESS_SET compares against
            // videostartTime and the seek range. For example, 125000 becomes 125.
            final long nTimeInSeconds2 = timestamp / 1000;
            Message msg = Message.obtain();
            msg.what = PROGRESS_SET;
            msg.obj = nTimeInSeconds2;
            // The message is passed to videoHandler, so every change to the seek bar happens in
            // mvideoHandlerCallBack and not in this SDK callback.
            videoHandler.sendMessage(msg);
        }
    };
    /**
     * Each callback ignores other cameras in HomeFragment.CameraList that share these listeners.
     * It repacks its arguments into a Message for handler.
     */
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
            if (mCamera == camera) {
                Bundle bundle = new Bundle();
                Message msg = handler.obtainMessage();
                // The session result code becomes msg.what. Its Bundle is empty, so in
                // mHandlerCallBack data is null for cases 2 to 8.
                msg.what = resultCode;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
            if (mCamera == camera) {
                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", avChannel);
                bundle.putByteArray("data", data);
                Message msg = new Message();
                // msg.what is the IO control type, such as 795, 827 or 829, and the raw payload
                // goes in the "data" entry.
                msg.what = type;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
            // Frame info is only forwarded for the channel that is currently playing back.
            if (mCamera == camera &&  sessionChannel == mPlaybackChannel){

                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", sessionChannel);
                bundle.putInt("videoFPS", frameRate);
                bundle.putLong("videoBPS", bitRate);
                bundle.putInt("frameCount", frameCount);
                bundle.putInt("inCompleteFrameCount", incompleteFrameCount);
                Message msg = handler.obtainMessage();
                msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void receiveFrameData(Camera bcamera, int avChannel, int videoWidth, int videoHeight, boolean showPicFlag) {
            Debug_Log.i(TAG, "[receiveFrameData]-avChannel=" + avChannel+", playChannel = "+mPlaybackChannel+", videoWidth = "+videoWidth+", videoHeight = "+videoHeight);
            // The first frame on the playback channel, when write permission is held, triggers one
            // snapshot to mFilePath. That path is later returned to the caller by quit().
            if (mCamera == bcamera && avChannel == mPlaybackChannel) {
                mVideoWidth = videoWidth;
                mVideoHeight = videoHeight;

                if(!isShot && hasWritePermission) {
                    isShot = true;
                    snapshot();
                }

            }
        }

        @Override
        public void receiveFrameDataForMediaCodec(Camera bcamera, int avChannel, byte[] buf, int width, int height, byte[] buf1, boolean isIframe, int mChannel) {
            Debug_Log.i(TAG, "[receiveFrameDataForMediaCodec]-avChannel=" + avChannel+", playChannel = "+mPlaybackChannel+", videoWidth = "+mVideoMonitor.getVideoWidth()+", videoHeight = "+mVideoMonitor.getVideoHeight());
            if (mCamera == bcamera && avChannel == mPlaybackChannel) {
                // On the MediaCodec path the frame size comes from the monitor, not from the
                // callback's width and height.
                mVideoWidth = mVideoMonitor.getVideoWidth();
                mVideoHeight = mVideoMonitor.getVideoHeight();
                if(!isShot && hasWritePermission) {
                    isShot = true;
                    snapshot();
                }
            }
        }
    };
    private int checkConnCounter = 0;
    /**
     * This callback handles both session result codes and IO control types by msg.what. data is
     * only filled for IO control messages.
     */
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
        public void callBack(Message msg) {
            int videoFPS;
            long videoBPS;
            int frameCount, incompleteFrameCount;
            Bundle bundle;
            bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            Debug_Log.d(TAG, "mHandlerCallBack.MSG=" + msg.what);
            switch (msg.what) {
                case STS_CHANGE_CHANNEL_STREAMINFO: {
                     videoFPS = bundle.getInt("videoFPS");
                     videoBPS = bundle.getLong("videoBPS");
                     frameCount = bundle.getInt("frameCount");
                     incompleteFrameCount = bundle.getInt("inCompleteFrameCount");
                }
                break;
                // Only push-opened playback starts on connect, because on the normal path onCreate
                // has already sent the start command.
                case 2: // connected
                    if (fromPush) {
                        checkConnCounter = 1;
                        handler.postDelayed(delayPlayRun, 200);
                    }
                    break;
                // disconnected, unknown device, wrong password, timeout, connect failed
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    // Every failure code shares one toast, and showToast limits it to the first
                    // failure.
                    if (showToast) {
                        showToast = false;
                        Toast.makeText(PlaybackNewActivity.this, getString(R.string.connstus_disconnect), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 795: { // record playback control response
                    // The 795 payload is three little-endian ints: the command at offset 0, the
                    // result at 4, and a third at 8. startTime holds the third, and it is used as
                    // the total duration when it is positive.
                    int command = Packet.byteArrayToInt_Little(data, 0);
                    int result = Packet.byteArrayToInt_Little(data, 4);
                    int startTime = Packet.byteArrayToInt_Little(data, 8);
                    Log.i(TAG, "command = " + command + "----result = " + result + "------mMediaState = " + mMediaState+",duration="+startTime);
                    switch (command) {
                        case 1: // play stop
                            Debug_Log.d(TAG, "AVIOCTRL_RECORD_PLAY_STOP");
                            // The stop teardown runs in this order: sound, show, channel, then the
                            // monitor is detached. It only happens if a channel was open.
                            if (mPlaybackChannel >= 0) {
                                if (mCamera != null) {
                                    mCamera.TK_stopSoundToPhone(mPlaybackChannel);
                                    mCamera.TK_stopShow(mPlaybackChannel);
                                    mCamera.TK_stop(mPlaybackChannel);
                                    if (mVideoMonitor != null) {
                                        mVideoMonitor.TK_deattachCamera();
                                    }
                                }
                            }
                            mPlaybackChannel = -1;
                            mMediaState = MEDIA_STATE_STOPPED;
                            if (btnPlayPause != null)
                                btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
                            break;
                        case 0: // play pause
                            Debug_Log.d(TAG, "AVIOCTRL_RECORD_PLAY_PAUSE");
                            setPlayUI();
                            break;
                        case 16: // play start
                            Log.i(TAG, "AVIOCTRL_RECORD_PLAY_START");
                            // Start responses are only handled while OPENING, so a late duplicate
                            // that arrives after playback has started is ignored. In PAUSED, a
                            // start response resumes playback through setPlayUI.
                            if (mMediaState == MEDIA_STATE_OPENING) {

                                // result is the playback channel. A value outside 0..64 shows the
                                // failure toast and leaves the state OPENING, so a delayRun that
                                // is still pending later resets it to STOPPED.
                                if(result < 0 || result > 64){
                                    Toast.makeText(PlaybackNewActivity.this, getText(R.string.tips_play_record_failed), Toast.LENGTH_SHORT).show();
                                }else{
                                    mPlaybackChannel = result;
                                    mMediaState = MEDIA_STATE_PLAYING;
                                    if (mCamera != null) {
                                        // The channel is started before sound and show, and the
                                        // monitor is attached last. The record-info request (826)
                                        // that follows is answered by 827, which fills in the seek
                                        // bar.
                                        mCamera.TK_start(mPlaybackChannel);
                                        mCamera.TK_startSoundToPhone(mPlaybackChannel, mIsListening);
                                        mCamera.TK_startShow(mPlaybackChannel, false, HomeFragment.isRunSoft, false);
                                        mVideoMonitor.TK_attachCamera(mCamera, mPlaybackChannel);
                                        // get record info request
                                        mCamera.TK_sendIOCtrlToChannel(mCameraChannel, 826, DefaultCommand.SMsgAVIoctrlGetRecordReq.parseContent(mCameraChannel, mEvtTime2.toByteArray()));
                                    }
                                    if (btnPlayPause != null)
                                        btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
                                    // When the start response carries a positive duration, the
                                    // seek bar appears at once. The 827 reply may overwrite this
                                    // value later.
                                    if (startTime > 0) {
                                        layoutSeekProgress.setVisibility(View.VISIBLE);
                                        videoTotalTime = startTime;
                                        Log.e("playbackActy", "videoTotalTime:" + videoTotalTime);
                                        Log.e("playbackActy", "videoTotalTime--:" + makeTimeString(videoTotalTime));
                                        mVideoSeekBar.setMax(videoTotalTime);
                                        textSeek.setText(makeTimeString(videoNowTime) + "/" + makeTimeString(videoTotalTime));
                                    }
                                }

                            } else if (mMediaState == MEDIA_STATE_PAUSED) {
                                setPlayUI();
                            }
                            break;
                        case 7: // play end
                            Debug_Log.d(TAG, "AVIOCTRL_RECORD_PLAY_END = "+mPlaybackChannel);
                            // The local channel is stopped first, and then the stop command (1) is
                            // sent to the device. The state becomes END, so the next play tap sees
                            // channel -1 and sends a new start.
                            if (mPlaybackChannel >= 0) {
                                if (mCamera != null) {
                                    mCamera.TK_stop(mPlaybackChannel);
                                    if (mVideoMonitor != null) {
                                        mVideoMonitor.TK_deattachCamera();
                                    }
                                    mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 1, 0, mEvtTime2.toByteArray());

                                }
                            }
                            Toast.makeText(PlaybackNewActivity.this, getText(R.string.tips_play_record_end), Toast.LENGTH_LONG).show();
                            mPlaybackChannel = -1;
                            mMediaState = MEDIA_STATE_END;
                            if (btnPlayPause != null)
                                btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
                            break;

                        case 17: // SD card fault
                            Debug_Log.d(TAG, "AVIOCTRL_EVENT_SDFAULT = "+mPlaybackChannel);
                            // An SD fault gets the same teardown as a normal end of playback, with
                            // a different toast.
                            if (mPlaybackChannel >= 0) {
                                if (mCamera != null) {
                                    mCamera.TK_stop(mPlaybackChannel);
                                    if (mVideoMonitor != null) {
                                        mVideoMonitor.TK_deattachCamera();
                                    }
                                    mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 1, 0, mEvtTime2.toByteArray());

                                }
                            }
                            Toast.makeText(PlaybackNewActivity.this, getText(R.string.evttype_sd_fault), Toast.LENGTH_LONG).show();
                            mPlaybackChannel = -1;
                            mMediaState = MEDIA_STATE_END;
                            if (btnPlayPause != null)
                                btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
                            break;
                    }
                    break;
                }
                case 827: // get record info response
                    // The 827 payload is two little-endian ints: the total duration, then the file
                    // size. A null payload is ignored.
                    if (data == null) return;
                    layoutSeekProgress.setVisibility(View.VISIBLE);
                    videoTotalTime = Packet.byteArrayToInt_Little(data, 0);
                    videoSize = Packet.byteArrayToInt_Little(data, 4);
                    Log.e("playbackActy", "videoTotalTime:" + videoTotalTime);
                    Log.e("playbackActy", "videoSize:" + videoSize);
                    Log.e("playbackActy", "videoTotalTime--:" + makeTimeString(videoTotalTime));
                    mVideoSeekBar.setMax(videoTotalTime);
                    textSeek.setText(makeTimeString(videoNowTime) + "/" + makeTimeString(videoTotalTime));
                    break;
                case 829: { // set record progress response
                    Log.e("playbackActy", "IOTYPE_USER_IPCAM_SET_RECORD_PROGRESS_RESP--data[0]:" + data[0]);
                    // A 0 in the first byte means the device accepted the seek. The client buffers
                    // of the playback channel are then cleared, so data queued before the seek is
                    // thrown away. isSetProgress stays false until a frame near the target
                    // arrives.
                    if (data[0] == 0) {
                        AVAPIs.avClientCleanBuf(mPlaybackChannel);
                        AVAPIs.avClientCleanVideoBuf(mPlaybackChannel);
                        AVAPIs.avClientCleanAudioBuf(mPlaybackChannel);

                    } else {//跳转失败
                        // When the seek is rejected, frame timestamps drive the seek bar again at
                        // once, without waiting for seekToTimeOut.
                        isSetProgress = true;
                        Toast.makeText(PlaybackNewActivity.this, "跳转失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * The screen is set up, the intent extras are read, and the camera is found. Then playback
     * starts directly on the normal path, or after a reconnect when the activity was opened from a
     * push.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android 10, MANAGE_EXTERNAL_STORAGE is requested after WRITE_EXTERNAL_STORAGE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //读写权限
            permissions = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
            };
        }
        // The screen is kept on for as long as this activity shows playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.activity_playback);

        // The handlers are created before the camera listeners are registered below, because those
        // listeners post to them.
        this.handler = new BaseHandler<>(mHandlerCallBack);
        this.videoHandler = new BaseHandler<>(mvideoHandlerCallBack);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            fromPush = bundle.getBoolean("frompush", false);
        }
        // Each extra falls back to a default when the intent carries no extras at all.
        mDevUUID = bundle != null ? bundle.getString("dev_uuid") : "";
        mDevUID = bundle != null ? bundle.getString("dev_uid") : "";
        mDevNickname = bundle != null ? bundle.getString("dev_nickname") : "";
        mCameraChannel = bundle != null ? bundle.getInt("camera_channel") : -1;
        mViewAcc = bundle != null ? bundle.getString("view_acc") : "";
        mViewPwd = bundle != null ? bundle.getString("view_pwd") : "";
        mEvtType = bundle != null ? bundle.getInt("event_type") : -1;
        mEvtUUID = bundle != null ? bundle.getString("event_uuid") : null;
        mEvtTime2 = bundle != null ? new AVIOCTRLDEFs.STimeDay(bundle.getByteArray("event_time2")) : null;
        if(mEvtTime2 != null){
            Debug_Log.d(TAG, "mEvtTime2=="+mEvtTime2);
            Debug_Log.d(TAG, "mEvtTime2.ss=="+String.valueOf(mEvtTime2.getTimeInMillis())+",fromPush="+fromPush+",camlist="+ HomeFragment.CameraList+",destory=="+ InitCamFragment.mDestory);
        }
        // The camera is matched by UUID, ignoring case, in the shared list. Only the first match
        // gets the listeners, and its event count is reset.
        for (MyCamera camera : HomeFragment.CameraList) {
            if (mDevUUID.equalsIgnoreCase(camera.getUUID())) {
                mCamera = camera;
                mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
                mCamera.TK_setCameraListener(mSimpleCameraListener);
                mCamera.TK_registerVideoDataListeners(mSimpleIRegisterVideoDataListener);
                camera.resetEventCount();
                break;
            }
        }

        initView();

        // The normal path sends start at once with a 5-second timeout. The push path waits 100 ms,
        // or 2000 ms after re-initialising IOTC when InitCamFragment.mDestory is set, and then
        // reconnects.
        if(!fromPush){
            if(mCamera != null){
                // play start
                mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 16, 0, mEvtTime2.toByteArray());
                mCamera.TK_registerVideoDataListeners(mSimpleIRegisterVideoDataListener);
                mMediaState = MEDIA_STATE_OPENING;
                handler.postDelayed(delayRun, 5000);
            }
        }else{
            int time = 100;
            if(InitCamFragment.mDestory){
                checkLicenseKey();
                time = 2000;
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(mCamera != null){
                        // The camera disconnects and connects again with the extras' UID and
                        // credentials. The start command is sent only when the connected result
                        // (2) triggers delayPlayRun, and the timeout here is 10 seconds to leave
                        // time for the connection.
                        mCamera.TK_disconnect();
                        mCamera.TK_connect(mDevUID, mViewAcc, mViewPwd);
                        mCamera.TK_start(mCameraChannel);
                        mMediaState = MEDIA_STATE_OPENING;
                    }
                    handler.postDelayed(delayRun, 10000);
                }
            }, time);
        }

        // The snapshot path is built from the camera UID, the channel and the event's local time,
        // as "<files dir>/<uid>_<channel>_<time>.png".
        if (mCamera != null)
            mFilePath = getFilesDir().toString() + "/" + mCamera.getUID() + "_" + mCameraChannel + "_"
                    + mEvtTime2.getLocalTime2() + ".png";

        //init permission
        initPermission();
    }

    //初始化申请权限
    private void initPermission() {
        //检查哪些权限没有申请，统一申请
        mPermissionList.clear();
        // Only permissions that are not yet granted are collected. The request below still asks
        // for the whole permissions array, and mPermissionList only supplies the count that gets
        // logged.
        for (int i = 0; i<permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        //若有没申请的，统一申请
        if (mPermissionList.size() > 0) {
            // hasWritePermission stays false until onRequestPermissionsResult grants it, so no
            // snapshot is attempted until then.
            hasWritePermission = false;
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
            Log.i(TAG,"[initPermission]-正在申请权限，个数：" + mPermissionList.size());
        }else {
            hasWritePermission = true;
            Log.i(TAG,"[initPermission]-有权限");
        }
    }

    /*
     * 权限申请回调
     * grantResults 0为有权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case REQUEST_PERMISSION:
                // Only the first permission requested decides the outcome, which is
                // WRITE_EXTERNAL_STORAGE.
                switch (permissions[0]) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        // grantResults is checked for length first, because it can be empty when
                        // the request is interrupted.
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            hasWritePermission = true;
                        }else {
                            hasWritePermission = false;
                        }
                        break;
                    case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            hasWritePermission = true;
                        }else {
                            hasWritePermission = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
    }

    /**
     * Pending handler work is cancelled and the monitor is detached. The listeners are
     * unregistered before the stop command is sent and the local channel is stopped. IOTC is
     * uninitialised when InitCamFragment.mDestory is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop pending timeouts and reconnect runnables so nothing fires after the activity is gone.
        reMoveDelayRun();
        // Passing null removes every pending runnable and message on handler, including
        // delayPlayRun, seekToTimeOut and the reconnect runnable.
        handler.removeCallbacksAndMessages(null);
        if (mVideoMonitor != null) {
            mVideoMonitor.TK_deattachCamera();
        }
        if (mCamera != null) {
            Debug_Log.d(TAG, " ==== onDestroy ====");
            Log.d("toco","unregisterIOTCListener");
            // The listeners are unregistered before the stop command, so the device's response is
            // not dispatched into this activity after it is destroyed.
            mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
            mCamera.TK_unregisterVideoDataListeners(mSimpleIRegisterVideoDataListener);
            // play stop
            mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 1, 0, mEvtTime2.toByteArray());
            if (mPlaybackChannel >= 0) {
                Debug_Log.i(TAG, "==== quit stop====");
                mCamera.TK_stop(mPlaybackChannel);
                mPlaybackChannel = -1;
            }
        }

        // This mirrors the IOTC init that checkLicenseKey performs on the push path when mDestory
        // is set.
        if(InitCamFragment.mDestory) {
            MyCamera.TK_unInitIOTC();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * Only a stream that is PLAYING is paused. The pause command (0) is sent, sound and show are
     * stopped, and the monitor is detached. isShowStopped tells setPlayUI to restart the show when
     * playback resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // when into background pause playback
        if (mCamera != null && mMediaState == MEDIA_STATE_PLAYING) {
            if (mCamera != null) {
                // play pause
                mCamera.TK_commandGetPlaybackWithChannel(mCameraChannel, 0, 0, mEvtTime2.toByteArray());
                if (btnPlayPause != null)
                    btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
            }
            mCamera.TK_stopSoundToPhone(mPlaybackChannel);
            mCamera.TK_stopShow(mPlaybackChannel);
            isShowStopped = true;
            if (mVideoMonitor != null) {
                mVideoMonitor.TK_deattachCamera();
            }
        }

    }

    /**
     * The current frame of the playback channel is saved to mFilePath. On failure isShot is
     * cleared, so the next frame callback tries again.
     */
    private void snapshot(){
        if (mCamera != null){
            boolean b = mCamera.TK_setSnapshotByCurrentBitmap(mPlaybackChannel, mFilePath,0);
            Log.i(TAG,"截图-通道：" + mPlaybackChannel +"，路径：" + mFilePath + ", isRunSoft: " + HomeFragment.isRunSoft + "   是否截图成功  b:" + b);
            if(!b) isShot = false;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * The layout switches when orientation changes, for example after clickFullScreen asks for
     * landscape or onKeyDown asks for portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setupViewInLandscapeLayout(HomeFragment.isRunSoft);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            setupViewInPortraitLayout(HomeFragment.isRunSoft);
        }
    }

    /**
     * In landscape, back only rotates to portrait and returns false without calling super, so the
     * activity stays open. In portrait, quit() sets the result and finishes before super handles
     * the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Debug_Log.i(TAG, "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
                runOnUiThread(new Runnable() {
                    @SuppressLint("SourceLockedOrientationActivity")
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                });
                return false;
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Debug_Log.i(TAG, "==== onKeyDown quit====");
                quit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This cancels a pending delayPlayRun posted on handler.
     */
    private void reMoveDelayPlayRun(){
        if(delayPlayRun != null){
            Debug_Log.i(TAG, "==== delayPlayRun ====");
            handler.removeCallbacks(delayPlayRun);
        }
    }

    /**
     * This cancels a pending delayRun timeout. onDestroy calls it before clearing all of handler's
     * callbacks.
     */
    private void reMoveDelayRun(){
        if (delayRun != null) {
            Debug_Log.i(TAG, "==== reMoveDelayRun ====");
            handler.removeCallbacks(delayRun);
        }
    }

    /**
     * The views are bound and wired here. It has to run after onCreate has set mCamera, because it
     * attaches the monitor with mPlaybackChannel as it stands then. The layout is chosen from the
     * display rotation: 0 or 180 degrees gives portrait.
     */
    private void initView() {
        txtEventType = (TextView) findViewById(R.id.txtEventType);
        txtEventTime = (TextView) findViewById(R.id.txtEventTime);
        txtResolution = (TextView) findViewById(R.id.txtResolution);
        textSeek = (TextView) findViewById(R.id.textSeek);
        btnPlayPause = (ImageButton) findViewById(R.id.btnPlayPause);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mVideoSeekBar = (VideoSeekBar) findViewById(R.id.seek_progress);
        mVideoSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        btnPlayPause.setOnClickListener(clickPlayPause);
        // The pause icon is shown first. setupView*Layout then replaces it according to
        // mMediaState.
        btnPlayPause.setBackgroundResource(R.drawable.btn_pause);

        txtEventType.setText(HomeFragment.getEventType(this, mEvtType, false));
        txtEventTime.setText(mEvtTime2.getLocalTime());


        layoutView = (RelativeLayout) findViewById(R.id.layoutView);
        playback_info = (LinearLayout) findViewById(R.id.playback_info);
        layout = (LinearLayout) findViewById(R.id.layout);
        layoutSeekProgress = (LinearLayout) findViewById(R.id.layout_seek_progress);
        btnFullScreen = (ImageButton) findViewById(R.id.btn_FullScreen);
        btnFullScreen.setOnClickListener(clickFullScreen);

        Log.i(TAG,HomeFragment.isRunSoft ? "软解" : "硬解");

        mVideoMonitor = (VideoMonitor) findViewById(R.id.mVideoMonitor);
        mVideoMonitor.TK_setMonitorListener(mMonitorListener);
        if(mCamera != null) {
            mVideoMonitor.TK_attachCamera(mCamera, mPlaybackChannel);
        }

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getOrientation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            setupViewInPortraitLayout(HomeFragment.isRunSoft);
        } else {
            setupViewInLandscapeLayout(HomeFragment.isRunSoft);
        }
    }

    /**
     * In landscape the action bar, the info panel and the controls are hidden and the video fills
     * its parent. The play or pause icon follows mMediaState, and the isSoft argument is not read.
     */
    private void setupViewInLandscapeLayout(boolean isSoft) {
        getActionBar().hide();
        playback_info.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        btnFullScreen.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutView.setLayoutParams(params);
        if (mMediaState != MEDIA_STATE_OPENING && mMediaState != MEDIA_STATE_PLAYING) {
            btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
        } else {
            btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
        }
    }

    /**
     * In portrait the custom title bar and the controls come back. The video area is placed below
     * playback_info with a height of two thirds of the screen width.
     */
    private void setupViewInPortraitLayout(boolean isSoft) {
        ActionBar mTopBar = this.getActionBar();
        mTopBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mTopBar.setCustomView(R.layout.titlebar);

        TextView txtTitle = (TextView) findViewById(R.id.bar_text);
        txtTitle.setText(this.getText(R.string.dialog_Playback));

        mTopBar.show();
        playback_info.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        btnFullScreen.setVisibility(View.VISIBLE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // For example, a screen 1080 wide gives a video area 720 tall.
        int hight = width * 2 / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hight);
        params.addRule(RelativeLayout.BELOW, R.id.playback_info);
        layoutView.setLayoutParams(params);
        layoutView.setBackgroundColor(0xff000000);

        if (mMediaState != MEDIA_STATE_OPENING && mMediaState != MEDIA_STATE_PLAYING) {
            btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
        } else {
            btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
        }
    }

    /**
     * Seconds are formatted as HH:MM:SS. For example, 3725 gives 1 hour, 3725%3600/60 = 2 minutes
     * and 5 seconds, so "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    private String makeTimeString(int timeLength){

        sFormatBuilder.setLength(0);
        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = timeLength/3600;
        timeArgs[1] = timeLength%3600/60;
        timeArgs[2] = timeLength%3600%60%60;

        return sFormatter.format("%1$02d:%2$02d:%3$02d", timeArgs).toString().trim();
    }

    /**
     * The event identity and the snapshot path are returned to the caller with RESULT_OK, and then
     * the activity finishes.
     */
    private void quit() {
        Bundle bundle = new Bundle();
        bundle.putInt("event_type", mEvtType);
        bundle.putByteArray("event_time2", mEvtTime2.toByteArray());
        bundle.putString("event_uuid", mEvtUUID);
        bundle.putString("file_path", mFilePath);
        bundle.putString("dev_uuid", mDevUUID);
        bundle.putString("dev_uid", mDevUID);

        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, mIntent);

        finish();
    }

    /**
     * Any file at bitName is replaced with a PNG of the bitmap, and for PNG the quality value 100
     * has no effect. A failure to create the file is ignored. A failure to open the stream returns
     * before anything is written.
     */
    public void saveMyBitmap(String bitName, Bitmap bitmap) {
        File f = new File(bitName);
        try {
            if (f.exists())
                f.delete();
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {

        }
        try {
            fOut.close();
        } catch (IOException e) {

        }
    }

    /**
     * This toggles between PLAYING and PAUSED after the device confirms a pause or start command,
     * and does nothing without a channel and a camera. Pausing stops sound and detaches the
     * monitor. Resuming restarts the show only if onPause stopped it, then restarts sound with
     * listening always on and reattaches the monitor.
     */
    private void setPlayUI() {
        if (mPlaybackChannel >= 0 && mCamera != null) {
            if (mMediaState == MEDIA_STATE_PAUSED) {
                mMediaState = MEDIA_STATE_PLAYING;
                if (btnPlayPause != null)
                    btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
            } else if (mMediaState == MEDIA_STATE_PLAYING) {
                mMediaState = MEDIA_STATE_PAUSED;
                if (btnPlayPause != null)
                    btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
            }
            if (mVideoMonitor != null) {
                if (mMediaState == MEDIA_STATE_PAUSED) {
                    mCamera.TK_stopSoundToPhone(mPlaybackChannel);
                    mVideoMonitor.TK_deattachCamera();
                } else {
                    if (isShowStopped) {
                        isShowStopped = false;
                        mCamera.TK_startShow(mPlaybackChannel, false, HomeFragment.isRunSoft, false);
                    }
                    mCamera.TK_startSoundToPhone(mPlaybackChannel, true);
                    mVideoMonitor.TK_attachCamera(mCamera, mPlaybackChannel);
                }
            }
        }
    }

    /**
     * IOTC is initialised with the shared license key, and the outcome is only logged. The push
     * path's reconnect still runs after its fixed 2000 ms delay, whether or not the init has
     * succeeded.
     */
    private void checkLicenseKey(){
        MyCamera.TK_initIOTC(this , InitCamFragment.licensekey, new TK_Listener(){

            @Override
            public void success() {
                Log.i(TAG, "IOTCamera初始化成功");
            }

            @Override
            public void failure(int errorCode) {
                Log.e(TAG, "IOTCamera初始化失败，error = "+errorCode);
            }

            @Override
            public void doInBackground() {
            }
        });
    }

}
