/*
 * Plays back one recorded camera event. It finds the camera in HomeFragment.CameraList by the UUID
 * passed in the intent, asks the device to start record playback, and shows the stream in a
 * software or hardware monitor view. Camera callbacks arrive through the listener methods and are
 * forwarded as messages to handler, which drives the state held in mMediaState and
 * mPlaybackChannel; the play/pause button sends commands, and their replies, not the click itself,
 * change that state. A second handler, videoHandler, moves the seek bar from video timestamps and
 * sends seek requests after the user drags it. Portrait and landscape layouts are rebuilt on
 * rotation, with the monitor detached before each rebuild and attached to the new view afterwards.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.DefaultCommand;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.IRegisterVideoDataListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.NewMediaCodecMonitor;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

public class PlaybackActivity extends SherlockActivity implements
		IRegisterIOTCListener, MediaCodecListener , CameraListener{
	private static final String TAG = "PlaybackActivity";

    /**
     * Copied from the intent extras in onCreate; with no extras the strings fall back to empty and
     * the ints to -1.
     */
    private String mDevUUID;
	private String mDevUID;
	private String mDevNickname;
	private String mViewAcc, mViewPwd;
	/**
	 * Camera-side channel that every record-play and seek command addresses; the decoded stream
	 * itself is read from mPlaybackChannel.
	 */
	private int mCameraChannel;

	private int mEvtType;
	private String mEvtUUID;
	/**
	 * Event start time; its bytes identify the recording in every play, pause, stop and seek
	 * command, and its local-time text names the snapshot file.
	 */
	private AVIOCTRLDEFs.STimeDay mEvtTime2;

	/**
	 * Current monitor view, looked up again from the layout on every setup call, so it changes
	 * whenever the layout is rebuilt.
	 */
	private IMonitor monitor = null;
	private MyCamera mCamera = null;
    /**
     * Stream channel assigned by the device in the START reply; -1 means none, and most stream
     * calls are guarded by a check for zero or more. END and STOP replies and onDestroy put it
     * back to -1.
     */
    private int mPlaybackChannel = -1;
    private boolean mIsListening = true;
    /**
     * Starts true and is only ever set to true, and Unavailable returns at once while it is true.
     */
    private boolean unavailable = true;
    /**
     * False from the start of a drag until the stream reaches the seek target, seekToTimeOut fires
     * or the seek reply reports failure; while false, PROGRESS_SET holds the bar at progressTime.
     */
    private boolean isSetProgress=true;

    /**
     * Last known frame size, shown as the resolution text on each stream-info message.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private TextView txtEventType;
    private TextView txtEventTime;
    private TextView txtResolution;
    private TextView txtFrameRate;
    private TextView txtBitRate;
    private TextView txtFrameCount;
    private TextView txtIncompleteFrameCount;

    private ImageButton btnPlayPause;
    private ImageButton btnFullScreen;
    private ImageButton btnFullScreenHard;
    private ProgressBar progress;
    private LinearLayout layoutSeekProgress;
    private FrameLayout layoutProgress;
    private TextView textSeek;
    private VideoSeekBar mVideoSeekBar;
    private RelativeLayout layoutHardMonitor;
    private RelativeLayout layoutSoftMonitor;

	private static final int MEDIA_STATE_STOPPED = 0;
	private static final int MEDIA_STATE_PLAYING = 1;
	private static final int MEDIA_STATE_PAUSED = 2;
	private static final int MEDIA_STATE_OPENING = 3;
	private static final int MEDIA_STATE_END = 4;
	/**
	 * Static, so one value is shared by every instance of this activity in the process and
	 * outlives a recreated one; it changes only in onCreate, the click and timeout handlers, the
	 * control replies and setPlayUI.
	 */
	private static int mMediaState = MEDIA_STATE_STOPPED;

    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    /**
     * Seconds from the recording's start at which the user last released the seek bar.
     */
    private int progressTime=0;
    private final int THUMBNAIL_LIMIT_HEIGHT=720;
    private final int THUMBNAIL_LIMIT_WIDTH=1280;
    private String mFilePath="";
    private long videoSize=0;
    /**
     * Event start in whole seconds, compared with video timestamps; videoTotalTime and
     * videoNowTime are also seconds, as makeTimeString expects.
     */
    private long videostartTime=0;
    private long videoendTime=0;
    private int videoTotalTime=0;
    private int videoNowTime=0;
    /**
     * Milliseconds after a seek request before seekToTimeOut unlocks the bar regardless of where
     * the stream is.
     */
    private final int SEEK_TO_TIME_OUT = 10 * 1000;
    private StringBuilder sFormatBuilder = new StringBuilder();
    private Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private final Object[] sTimeArgs = new Object[3];
    private ScheduledExecutorService executorService = null;
    /**
     * Limits the disconnect toast to one per activity instance.
     */
    private boolean showToast = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.playback_portrait);

		// Session
		Bundle bundle = this.getIntent().getExtras();
        mDevUUID = (bundle != null)? bundle.getString("dev_uuid"):"";
        mDevUID = (bundle != null)? bundle.getString("dev_uid"):"";
        mDevNickname = (bundle != null)? bundle.getString("dev_nickname"):"";
        mCameraChannel = (bundle != null)? bundle.getInt("camera_channel"):-1;
        mViewAcc = (bundle != null)? bundle.getString("view_acc"):"";
		mViewPwd = (bundle != null)? bundle.getString("view_pwd"):"";
		
		// Event
		mEvtType = (bundle != null)? bundle.getInt("event_type"):-1;
        mEvtUUID = (bundle != null)? bundle.getString("event_uuid"):null;
        mEvtTime2 = (bundle != null)? new AVIOCTRLDEFs.STimeDay(bundle.getByteArray("event_time2")):null;
        if (null!=mEvtTime2){
            // Dropping the last three digits of the millisecond time truncates it to whole
            // seconds: 1500000000987 becomes "1500000000", then 1500000000.
            String tempStartTime=String.valueOf(mEvtTime2.getTimeInMillis());
            videostartTime=Long.valueOf(tempStartTime.substring(0, tempStartTime.length()-3));
        }
		// camera listener
		for (MyCamera camera : HomeFragment.CameraList) {
			if (mDevUUID.equalsIgnoreCase(camera.getUUID())){
				mCamera = camera;
                mCamera.registerIOTCListener(this);
                mCamera.SetCameraListener(this);
				mCamera.registerVideoDataListeners(mIRegisterVideoDataListener);
				mCamera.resetEventCount();
				break;
			}
		}

		// setup view
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Display rotation picks the first layout: 0 or 180 degrees gives portrait, anything else
		// landscape.
		int screenOrientation = mWm.getDefaultDisplay().getOrientation();
		if (screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_180)
			setupViewInPortraitLayout(HomeFragment.isRunSoft);
		else
			setupViewInLandscapeLayout(HomeFragment.isRunSoft);
		
		if (null!=mCamera){
            // The state is OPENING before START is sent so that the reply handler accepts the
            // channel it returns; delayRun checks after five seconds whether a channel came back.
            mMediaState = MEDIA_STATE_OPENING;
            mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, mEvtTime2.toByteArray());
            mCamera.registerVideoDataListeners(mIRegisterVideoDataListener);
            handler.postDelayed(delayRun, 5 * 1000);
		}
		if (null!=mCamera)
			mFilePath=this.getFilesDir().toString()+"/"+mCamera.getUID()+"_"+mCameraChannel+"_"+mEvtTime2.getLocalTime2()+".png";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Cancels a queued start timeout so it cannot run against the finished activity, then
        // detaches the monitor before the channel is torn down.
        reMoveDelayRun();
        if (monitor!=null){
            monitor.deattachCamera();
        }

		if (mCamera!=null){
			Debug_Log.d("PlaybackActivity", " ==== onDestroy ====");
            Log.d("toco","unregisterIOTCListener");

			mCamera.unregisterIOTCListener(this);
			mCamera.unregisterVideoDataListeners(mIRegisterVideoDataListener);
			// Tells the device to stop playback, then stops the local stream channel only if one
			// was assigned.
			mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mEvtTime2.toByteArray());
			if (mPlaybackChannel>=0){
				Debug_Log.i(TAG, "==== quit stop====");
                mCamera.stop(mPlaybackChannel);
				mPlaybackChannel = -1;
			}			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mCamera!=null){
            Log.i(TAG,"截图-通道："+mPlaybackChannel+"，路径："+mFilePath+", isRunSoft: "+HomeFragment.isRunSoft);
            // Saves the current frame to mFilePath on every pause, whether or not playback is
            // running.
            mCamera.setSnapshotByCurrentBitmap(this,mPlaybackChannel,mFilePath);
			// Only a running stream is paused here; mMediaState stays PLAYING until the PAUSE
			// reply reaches handler and setPlayUI flips it.
			if (mMediaState == MEDIA_STATE_PLAYING) {
                if (null!=mCamera) {
                    mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0, mEvtTime2.toByteArray());
                    if (null!=btnPlayPause)
                        btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
                }
                // Listening and showing stop and the monitor is detached while the activity is in
                // the background; the resume branch of clickPlayPause starts them again.
                mCamera.stopListening(mPlaybackChannel);
                mCamera.stopShow(mPlaybackChannel);
				if (null!=monitor)
                    monitor.deattachCamera();
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // The layout is about to be replaced, so the old monitor view is detached first; the setup
        // method then finds the new one and attaches it.
        if (null!=monitor)
		    monitor.deattachCamera();
		Configuration mConfiguration = this.getResources().getConfiguration();
        // Any orientation other than portrait or landscape leaves the current layout in place.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) 
        	setupViewInLandscapeLayout(HomeFragment.isRunSoft);
        else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) 
        	setupViewInPortraitLayout(HomeFragment.isRunSoft);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Configuration mConfiguration = this.getResources().getConfiguration();
	        // In landscape the back key only requests portrait and returns false without reaching
	        // the superclass; in portrait it ends the activity with a result through quit.
	        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	Debug_Log.i(TAG, "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
	        	this.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						PlaybackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				});
	        	return false;
	        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Debug_Log.i(TAG, "==== onKeyDown quit====");
				quit();
	        }
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private void reMoveDelayRun() {
		if (delayRun != null) {
			Debug_Log.i(TAG, "==== reMoveDelayRun ====");
			handler.removeCallbacks(delayRun);
		}
	}

	/**
	 * Inflates the portrait layout again and rebinds every view field, so each call replaces the
	 * views left by earlier calls; isSoft chooses which monitor view is shown and used.
	 */
	private void setupViewInPortraitLayout(boolean isSoft) {

		// The screen is kept on and fullscreen in both layouts; portrait additionally shows the
		// action bar with a custom title view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		//显示
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        TextView title = (TextView) findViewById(R.id.bar_text);
        title.setText(getText(R.string.dialog_Playback));

		// The views found below come from this inflation, not from the one done earlier in
		// onCreate.
		this.setContentView(R.layout.playback_portrait);
		this.txtEventType = (TextView)findViewById(R.id.txtEventType);
		this.txtEventTime = (TextView)findViewById(R.id.txtEventTime);
		this.txtResolution = (TextView)findViewById(R.id.txtResolution);
		this.txtFrameRate = (TextView)findViewById(R.id.txtFrameRate);
		this.txtBitRate = (TextView)findViewById(R.id.txtBitRate);
        textSeek=(TextView)findViewById(R.id.text_seek);
		this.txtFrameCount = (TextView)findViewById(R.id.txtFrameCount);
		this.txtIncompleteFrameCount = (TextView)findViewById(R.id.txtIncompleteFrameCount);
		this.btnPlayPause = (ImageButton)findViewById(R.id.btn_playpause);
		this.progress = (ProgressBar)findViewById(R.id.progressBar);

        layoutSeekProgress=(LinearLayout)findViewById(R.id.layout_seek_progress);
        layoutProgress=(FrameLayout)findViewById(R.id.layout_progress);
        mVideoSeekBar=(VideoSeekBar)findViewById(R.id.seek_progress);
        mVideoSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

		this.btnPlayPause.setOnClickListener(clickPlayPause);
        btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
		
		// show data
		txtEventType.setText(HomeFragment.getEventType(this, mEvtType, false));
        // mEvtTime2 is read on every portrait setup, so it must be non-null here.
        txtEventTime.setText(mEvtTime2.getLocalTime());

        // full screen button
		this.btnFullScreen = (ImageButton)findViewById(R.id.btn_FullScreen);
		this.btnFullScreen.setOnClickListener(clickFullScreen);
		this.btnFullScreenHard = (ImageButton)findViewById(R.id.btn_FullScreen_Hard);
		this.btnFullScreenHard.setOnClickListener(clickFullScreen);
		  
		// soft/hard codec
		this.layoutSoftMonitor = (RelativeLayout)findViewById(R.id.layoutSoftMonitor);
		this.layoutHardMonitor = (RelativeLayout)findViewById(R.id.layoutHardMonitor);
        Log.i(TAG, (isSoft)?"软解":"硬解");
		if (isSoft) {
			layoutSoftMonitor.setVisibility(View.VISIBLE);
			layoutHardMonitor.setVisibility(View.GONE);
	        this.monitor = (IMonitor)findViewById(R.id.softMonitor);
		} else {
			layoutSoftMonitor.setVisibility(View.GONE);
			layoutHardMonitor.setVisibility(View.VISIBLE);
	        this.monitor = (IMonitor)findViewById(R.id.hardMonitor);
		}
		// Portrait attaches whenever there is a camera, even before a channel exists
		// (mPlaybackChannel -1).
		if (mCamera != null) {
			monitor.enableDither(mCamera.mEnableDither);
			monitor.attachCamera(mCamera, mPlaybackChannel);
			monitor.setMediaCodecListener(this);
		}
		
		// The icon is derived from mMediaState because the button is recreated with each layout:
		// OPENING or PLAYING show the pause icon, every other state the play icon.
		if (mMediaState == MEDIA_STATE_OPENING || mMediaState == MEDIA_STATE_PLAYING){
			btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
		}else{
			btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
		}
	}
	
	/**
	 * The landscape layout has no statistics text, so those fields are set to null and the
	 * handlers' null checks skip them; btnPlayPause, textSeek, mVideoSeekBar and
	 * layoutSeekProgress are not reassigned and keep whatever an earlier layout gave them.
	 */
	private void setupViewInLandscapeLayout(boolean isSoft) {

		//全屏状态
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.playback_landscape);
		//隐藏
		getActionBar().hide();

		this.txtEventType = null;
		this.txtEventTime = null;
		this.txtResolution = null;
		this.txtFrameRate = null;
		this.txtBitRate = null;
		this.txtFrameCount = null;
		this.txtIncompleteFrameCount = null;
        
        // soft/hard codec
		this.layoutSoftMonitor = (RelativeLayout)findViewById(R.id.layoutSoftMonitor);
		this.layoutHardMonitor = (RelativeLayout)findViewById(R.id.layoutHardMonitor);
		this.progress = (ProgressBar)findViewById(R.id.progressBar);
		if (isSoft) {
			layoutSoftMonitor.setVisibility(View.VISIBLE);
			layoutHardMonitor.setVisibility(View.GONE);
	        this.monitor = (IMonitor)findViewById(R.id.softMonitor);
		} else {
			layoutSoftMonitor.setVisibility(View.GONE);
			layoutHardMonitor.setVisibility(View.VISIBLE);
	        this.monitor = (IMonitor)findViewById(R.id.hardMonitor);
		}
        
		// Unlike portrait, the monitor is attached only once a playback channel exists; before
		// that, the START reply in handler attaches it.
		if (mPlaybackChannel>=0) {
            monitor.enableDither(mCamera.mEnableDither);
    		monitor.attachCamera(mCamera, mPlaybackChannel);
    		monitor.setMediaCodecListener(this);
        }
	}

    /**
     * Formats seconds as HH:MM:SS in the shared builder, which is emptied first so each call
     * returns only its own text; for 3725, hours are 1, the remaining 125 gives 2 minutes and 5
     * seconds, so "01:02:05". The hours field is a minimum of two digits, not capped.
     */
    private String makeTimeString(int secs) {
        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = secs / 3600;
        secs=secs%3600;
        timeArgs[1] = secs/60;
        timeArgs[2] = secs%60%60;
        return sFormatter.format("%1$02d:%2$02d:%3$02d", timeArgs).toString().trim();
    }

    /**
     * Requests landscape only if it is not already the requested orientation; the way back to
     * portrait is the back key in onKeyDown.
     */
    private View.OnClickListener clickFullScreen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					//横屏
		        	if (PlaybackActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) 
		        		PlaybackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);					
				}
			});
		}
	};
    
    private View.OnClickListener clickPlayPause = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // The button stays disabled until a record play control reply arrives in handler, or
            // a start times out in delayRun.
            btnPlayPause.setEnabled(false);
            // With no channel (the first open failed, or playback ended or stopped), START is sent
            // again and the same five-second timeout as in onCreate is armed.
            if (mPlaybackChannel < 0) {
                if (mCamera != null) {
                    mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, mEvtTime2.toByteArray());
                    mMediaState = MEDIA_STATE_OPENING;
                    handler.postDelayed(delayRun, 5 * 1000);
                }
            } else if (mMediaState == MEDIA_STATE_PLAYING || mMediaState == MEDIA_STATE_OPENING) {
                if (mCamera != null)
                    mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0, mEvtTime2.toByteArray());
            } else { // Pause -> Play
                if (mCamera != null) {
                    // Restarts listening and showing on the existing channel and reattaches the
                    // monitor, since onPause and the paused branch of setPlayUI stopped listening
                    // and detached it.
                    mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, mEvtTime2.toByteArray());
                    mCamera.startListening(mPlaybackChannel, mIsListening);
                    mCamera.startShow(mPlaybackChannel, false, HomeFragment.isRunSoft, false);
                    if (null!=monitor){
                        monitor.enableDither(mCamera.mEnableDither);
                        monitor.attachCamera(mCamera, mPlaybackChannel);
                        monitor.setMediaCodecListener(PlaybackActivity.this);
                    }
                }
            }
		}
	};

    /**
     * Start timeout: if after five seconds no channel has been assigned and the state is still
     * OPENING, the open is treated as failed, the state returns to STOPPED and the button is
     * enabled again. A START reply with an out-of-range channel leaves the state OPENING, so this
     * also resets that case.
     */
    private Runnable delayRun = new Runnable() {
		public void run() {
			Debug_Log.i(TAG, "==== delayRun Run ====");
			PlaybackActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mPlaybackChannel < 0) {
						if (mMediaState == MEDIA_STATE_OPENING) {
							mMediaState = MEDIA_STATE_STOPPED;
							Toast.makeText(PlaybackActivity.this, getText(R.string.tips_play_record_timeout), Toast.LENGTH_SHORT).show();
                            if (btnPlayPause!=null){
                                btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
                                btnPlayPause.setEnabled(true);
                            }
						}
					}
				}
			});
		}
	};
    /**
     * True between the start and the release of a drag; it decides whether onProgressChanged shows
     * the time bubble and makes PROGRESS_SET ignore timestamps.
     */
    private boolean isTouchSeeked=false;

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isTouchSeeked) {
                mVideoSeekBar.showSeekDialog(makeTimeString(progress));
            } else {
                mVideoSeekBar.hideSeekDialog();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTouchSeeked = true;
            isSetProgress=false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Before the recording length has arrived, videoTotalTime is zero and a release sends
            // no seek.
            if (videoTotalTime<=0){
                return;
            }
            Message msg=Message.obtain();
            msg.what=PROGRESS_SEEKTO;
            msg.arg1=seekBar.getProgress();
            progressTime=seekBar.getProgress();
            // Any seek still waiting is dropped and the new one sent after 500 ms, so quick
            // successive drags produce one request for the last position.
            videoHandler.removeMessages(PROGRESS_SEEKTO);
            videoHandler.sendMessageDelayed(msg,500);
            isTouchSeeked = false;
        }
    };

    /**
     * Message codes handled by videoHandler, separate from the codes handler switches on.
     */
    private final int PROGRESS_SEEKTO=101;
    private final int PROGRESS_SET=102;
    private final int PROGRESS_HIDE=103;

    /**
     * Unlocks the seek bar even if the stream never reaches the target; it is posted and removed
     * on handler, not videoHandler.
     */
    private Runnable seekToTimeOut = new Runnable() {
        @Override
        public void run() {
            isSetProgress=true;
        }
    };

    /**
     * PROGRESS_SEEKTO sends a seek request for msg.arg1 seconds; PROGRESS_SET turns a video
     * timestamp into the bar position and time text.
     */
    private Handler videoHandler=new BaseHandler<>(new BaseHandler.BaseHandlerCallBack() {
        @Override
        public void callBack(Message msg) {
            switch (msg.what){
                case PROGRESS_SEEKTO:
                    if (mCamera==null){
                        return;
                    }
                    Log.e("playbackActy","PROGRESS_SEEKTO----progressTime--msg.arg1:"+msg.arg1);
                    Log.e("playbackActy","PROGRESS_SEEKTO----makeTimeString.msg.arg1:"+makeTimeString(msg.arg1));
                    byte[] byteSeek = DefaultCommand.SMsgAVIoctrlSetRecordProgessReq.parseContent(mCameraChannel,mEvtTime2.toByteArray(),msg.arg1);
                    mCamera.sendIOCtrl(mCameraChannel, 828, byteSeek);
                    // Each seek restarts the unlock timer, replacing the one left by an earlier
                    // seek.
                    handler.removeCallbacks(seekToTimeOut);
                    handler.postDelayed(seekToTimeOut, SEEK_TO_TIME_OUT);
                    break;
                case PROGRESS_SET:
                    // While the user drags, incoming timestamps must not move the bar; a landscape
                    // start has no bar.
                    if(isTouchSeeked || textSeek == null){
                        return;
                    }
                    // Timestamps are treated as seconds and measured from videostartTime; earlier
                    // ones are ignored. With a start of 1000 and a timestamp of 1065, videoNowTime
                    // is 65 and the text reads 00:01:05.
                    long tempTime=(Long)msg.obj;
                    if (tempTime>=videostartTime){
                        videoNowTime= (int)(tempTime-videostartTime);
                        Log.e("playbackActy","PROGRESS_SET----makeTimeString:"+makeTimeString(videoNowTime));
                        // After a seek the bar is held at progressTime until a frame lands
                        // strictly within 20 seconds of it: with progressTime 300, a frame at 290
                        // unlocks the bar and moves it to 290, while a frame at 50 pulls the bar
                        // back to 300 and leaves the text unchanged.
                        if (!isSetProgress){
                            if (!(videoNowTime <= progressTime - 20 || videoNowTime >= progressTime + 20)) {
                                handler.removeCallbacks(seekToTimeOut);
                                isSetProgress=true;
                            }else{
                                mVideoSeekBar.setProgress(progressTime);
                                return;
                            }
                        }
                        textSeek.setText(makeTimeString(videoNowTime) + "/" + makeTimeString(videoTotalTime));
                        mVideoSeekBar.setProgress(videoNowTime);
                    }
                    break;
            }
        }
    });

    /**
     * Only the timestamp of each video frame is used; it is posted as PROGRESS_SET so the bar is
     * updated by videoHandler rather than inside this callback.
     */
    private IRegisterVideoDataListener mIRegisterVideoDataListener = new IRegisterVideoDataListener() {
        @Override
        public void onReceiveVideoData(Camera camera, int sessionChannel, byte[] videoBuffer, byte[] header, long timestamp, boolean isKeyFrame) {
            Log.e("playbackActy","onTimestamp----timestamp:"+timestamp);
            Message msg=Message.obtain();
            msg.what=PROGRESS_SET;
            msg.obj=timestamp;
            videoHandler.sendMessage(msg);

        }
        public void onRecvAudioData(Camera camera, int sessionChannel, int frameIndex, long timestamp, byte[] byteBuffer){

        }
        public void onRecvVideoFrame(Camera camera, int sessionChannel, int frameIndex, long timestamp, boolean isKeyFrame, byte[] frameInfo) {

        }
    };


	/**
	 * One switch serves three sources: stream statistics (99), session states from
	 * receiveSessionInfo and IO control types from receiveIOCtrlData all travel in msg.what, so
	 * their numbers share one space. Only IO control messages carry a "data" array; for the others
	 * it is null.
	 */
	private Handler handler = new BaseHandler<>(new BaseHandler.BaseHandlerCallBack() {
		@Override
		public void callBack(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
            switch (msg.what) {
                case STS_CHANGE_CHANNEL_STREAMINFO:
                    int videoFPS = bundle.getInt("videoFPS");
                    long videoBPS = bundle.getLong("videoBPS");
                    int frameCount = bundle.getInt("frameCount");
                    int incompleteFrameCount = bundle.getInt("inCompleteFrameCount");
                    // Only the resolution is shown, from the frame size last stored by
                    // receiveFrameData or receiveFrameDataForMediaCodec.
                    if (txtResolution != null)
                        txtResolution.setText(String.valueOf(mVideoWidth) + "x" + String.valueOf(mVideoHeight));
                    break;
                // session states reporting a lost or failed connection
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    if (showToast) {
                        showToast = false;
                        Toast.makeText(PlaybackActivity.this, getString(R.string.connstus_disconnect), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP://回放控制回复
                    // The reply starts with two little-endian ints: the command being answered,
                    // then the channel the device assigned.
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    int channel = Packet.byteArrayToInt_Little(data, 4);
                    Log.i("PlaybackActivity", "command = " + result + "----result = " + channel + "------mMediaState = " + mMediaState);
                    // Re-enables the button that clickPlayPause disabled, whatever command this
                    // reply is for. A landscape start has no button.
                    if (btnPlayPause != null)
                        btnPlayPause.setEnabled(true);
                    switch (result) {
                        case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START: //开始播放
                            Log.i(TAG, "AVIOCTRL_RECORD_PLAY_START");
                            // A START reply is taken as a new stream only while OPENING; a channel
                            // outside 0 to 64 shows a failure toast and leaves the state for
                            // delayRun to reset.
                            if (mMediaState == MEDIA_STATE_OPENING) {
                                if (channel < 0 || channel > 64) {
                                    Toast.makeText(PlaybackActivity.this, getText(R.string.tips_play_record_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    mPlaybackChannel = channel;
                                    mMediaState = MEDIA_STATE_PLAYING;
                                    if (null != mCamera) {
                                        // The assigned channel is opened with the viewing
                                        // credentials and starts listening and showing before the
                                        // monitor is attached to it.
                                        mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
                                        mCamera.startListening(mPlaybackChannel, mIsListening);
                                        mCamera.startShow(mPlaybackChannel, false, HomeFragment.isRunSoft, false);
                                        monitor.enableDither(mCamera.mEnableDither);
                                        monitor.attachCamera(mCamera, mPlaybackChannel);
                                        monitor.setMediaCodecListener(PlaybackActivity.this);
                                        mCamera.sendIOCtrl(mCameraChannel, 826, DefaultCommand.SMsgAVIoctrlGetRecordReq.parseContent(mCameraChannel, mEvtTime2.toByteArray()));
                                    }
                                    if (btnPlayPause != null)
                                        btnPlayPause.setBackgroundResource(R.drawable.btn_pause);
                                }
                            } else if (mMediaState == MEDIA_STATE_PAUSED) {
                                setPlayUI();
                            }
                            break;
                        case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END: //播放结束
                            System.out.println("AVIOCTRL_RECORD_PLAY_END = " + mPlaybackChannel);
                            // On end the local channel is stopped and STOP is sent to the device;
                            // a STOP reply arriving afterwards finds the channel already at -1 and
                            // only sets STOPPED.
                            if (mPlaybackChannel >= 0) {
                                if (null != mCamera) {
                                    mCamera.stop(mPlaybackChannel);
                                    if (null!=monitor)
                                        monitor.deattachCamera();
                                    mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mEvtTime2.toByteArray());
                                }
                            }
                            Toast.makeText(PlaybackActivity.this, getText(R.string.tips_play_record_end), Toast.LENGTH_LONG).show();
                            if (txtFrameRate != null)
                                txtFrameRate.setText("0");
                            if (txtBitRate != null)
                                txtBitRate.setText("0kb");
                            mPlaybackChannel = -1;
                            mMediaState = MEDIA_STATE_END;
                            if (btnPlayPause != null)
                                btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
                            break;
                        case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE: //暂停播放
                            Log.i(TAG, "AVIOCTRL_RECORD_PLAY_PAUSE");
                            // setPlayUI flips between PLAYING and PAUSED, so this reply pauses a
                            // running stream and, arriving while paused, resumes it.
                            setPlayUI();
                            break;
                        case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP: //停止播放
                            System.out.println("AVIOCTRL_RECORD_PLAY_STOP");
                            // Stops listening, showing and the channel in that order, then
                            // detaches the monitor.
                            if (mPlaybackChannel >= 0) {
                                if (null != mCamera) {
                                    mCamera.stopListening(mPlaybackChannel);
                                    mCamera.stopShow(mPlaybackChannel);
                                    mCamera.stop(mPlaybackChannel);
                                    if (null != monitor)
                                        monitor.deattachCamera();
                                }
                            }
                            mPlaybackChannel = -1;
                            mMediaState = MEDIA_STATE_STOPPED;
                            if (btnPlayPause != null)
                                btnPlayPause.setBackgroundResource(R.drawable.btn_video_play);
                            break;
                    }
                    break;
                // The reply carries two little-endian ints: the recording length in seconds, which
                // becomes the seek bar maximum, and its size. The seek row is shown only when this
                // arrives.
                case 827://获取回放时间和大小

                    if (data==null){
                        return;
                    }
                    if (layoutSeekProgress != null)
                        layoutSeekProgress.setVisibility(View.VISIBLE);
                    videoTotalTime = Packet.byteArrayToInt_Little(data, 0);
                    videoSize = Packet.byteArrayToInt_Little(data, 4);
                    Log.e("playbackActy", "videoTotalTime:" + videoTotalTime);
                    Log.e("playbackActy", "videoSize:" + videoSize);
                    Log.e("playbackActy", "videoTotalTime--:" + makeTimeString(videoTotalTime));
                    if (mVideoSeekBar != null) {
                        mVideoSeekBar.setMax(videoTotalTime);
                        // textSeek comes from the same portrait layout as mVideoSeekBar, so it is
                        // set whenever the bar is.
                        textSeek.setText(makeTimeString(videoNowTime) + "/" + makeTimeString(videoTotalTime));
                    }
                    break;
                // A first byte of zero means the seek was accepted: the client buffers of the
                // playback channel are cleared so frames queued before the jump are dropped, and
                // the bar stays locked until frames near the target arrive. Any other value
                // unlocks the bar at once and shows a toast.
                case 829://回放时间进度回复
                    Log.e("playbackActy", "IOTYPE_USER_IPCAM_SET_RECORD_PROGRESS_RESP--data[0]:" + data[0]);
                    if(data[0]==0){
                        AVAPIs.avClientCleanBuf(mPlaybackChannel);
                        AVAPIs.avClientCleanVideoBuf(mPlaybackChannel);
                        AVAPIs.avClientCleanAudioBuf(mPlaybackChannel);
                    }else{
                        isSetProgress=true;
                        Toast.makeText(PlaybackActivity.this, "跳转失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }

		}
	});
  
    @Override
    public void receiveSessionInfo(Camera camera, int sessionState) {
        // Other cameras are ignored; the session state becomes msg.what with an empty bundle, so
        // handler acts only on the state values it lists.
        if (mCamera != camera)
            return;
        
        Bundle bundle = new Bundle();
        Message msg = this.handler.obtainMessage();
        msg.what = sessionState;
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + sessionChannel + " resultCode = " + resultCode);
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, 
    		int onlineNm, int frameCount, int incompleteFrameCount) {
    	// Statistics for other cameras or channels are dropped, including all of them before a
    	// playback channel exists.
    	if (mCamera != camera || sessionChannel!=mPlaybackChannel)
            return;
        
        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putInt("videoFPS", frameRate);
        bundle.putLong("videoBPS", bitRate);
        bundle.putInt("frameCount", frameCount);
        bundle.putInt("inCompleteFrameCount", incompleteFrameCount);
	    Message msg = this.handler.obtainMessage();
	    msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
	    msg.setData(bundle); 
	    this.handler.sendMessage(msg);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
    		byte[] data) {
        // Every IO control reply from this camera is passed on whatever its channel; handler picks
        // the types it knows by msg.what.
        if (mCamera != camera)
            return;           
        
        Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = new Message();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        this.handler.sendMessage(msg);  
    }

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void debugChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		Debug_Log.i(TAG, "==== debugChannelInfo ==== chanel = " + sessionChannel + " resultCode = " + resultCode);		
	}

	@Override
	public void debugIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
			int dataSize, byte[] data) {
	}
	
	/**
	 * Flips PAUSED and PLAYING and updates the icon, then stops listening and detaches the monitor
	 * when paused, or restarts listening and reattaches when playing. Nothing happens without a
	 * channel and a camera; in any other state the icon and state are kept, but the non-paused
	 * branch below still restarts listening and reattaches.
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

            if (monitor != null) {
                if (mMediaState == MEDIA_STATE_PAUSED) {	
                	mCamera.stopListening(mPlaybackChannel);
                    monitor.deattachCamera();
                } else {
                	mCamera.startListening(mPlaybackChannel, true);
                	monitor.enableDither(mCamera.mEnableDither);
            		monitor.attachCamera(mCamera, mPlaybackChannel);                	
                }
            }
        }
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, int videoWidth, int videoHeight, boolean isKeyFrame) {
		Debug_Log.i(TAG, "avChannel=" + sessionChannel + "------mPlay="+mPlaybackChannel+", videoWidth = " + videoWidth + ", videoHeight = " + videoHeight);
		// Only frames from this camera's playback channel update the stored size.
		if (mCamera != camera || sessionChannel!=mPlaybackChannel)
            return;
		this.mVideoWidth = videoWidth;
		this.mVideoHeight = videoHeight;
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] dataRaw, int offset,
											  int length, byte[] extraData, boolean isKeyFrame, int frameId) {
        Debug_Log.i(TAG, "mVideoWidth = " + ((NewMediaCodecMonitor)monitor).getVideoWidth() + ", mVideoHeight = " + ((NewMediaCodecMonitor)monitor).getVideoHeight());
        // Only an exact NewMediaCodecMonitor is asked for the decoder's size; any other monitor
        // class leaves the stored size as it was.
        if (monitor!=null && monitor.getClass().equals(NewMediaCodecMonitor.class)) {
            mVideoWidth = ((NewMediaCodecMonitor)monitor).getVideoWidth();
            mVideoHeight = ((NewMediaCodecMonitor)monitor).getVideoHeight();
        }
	}

    @Override
	public void Unavailable() {
		// The flag limits the recovery below to at most one run: it detaches the monitor, stops
		// showing, and one second later starts showing again and rebuilds the layout for the
		// current orientation.
		if (unavailable)
			return;
		unavailable = true;

        if (null!=monitor)
            monitor.deattachCamera();
		Configuration mConfiguration = this.getResources().getConfiguration();
		if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCamera != null) {
						mCamera.stopShow(mPlaybackChannel);
						handler.postDelayed(new Runnable() {
							public void run() {
								mCamera.startShow(mPlaybackChannel, true, HomeFragment.isRunSoft, false);
								PlaybackActivity.this.setupViewInPortraitLayout(HomeFragment.isRunSoft);
							}
						}, 1000);
					}
				}
			});
		} else if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCamera != null) {
						mCamera.stopShow(mPlaybackChannel);
						handler.postDelayed(new Runnable() {
							public void run() {
								mCamera.startShow(mPlaybackChannel, true, HomeFragment.isRunSoft, false);
								PlaybackActivity.this.setupViewInLandscapeLayout(HomeFragment.isRunSoft);
							}
						}, 1000);
					}
				}
			});
		}		
	}
    
    @Override
    public void monitorIsReady() {
        // Hides the loading spinner once the monitor reports it is ready, posting the change to
        // the UI thread.
        if (progress!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                }
            });
        }

    }

	@Override
	public void OnSnapshotComplete() {
		
	}

    @Override
    public void retStartListen(Camera camera, int channel, Boolean success) {

    }

    @Override
    public void retStartChannel(Camera camera, int channel, int errorCode) {

    }

    @Override
    public void zoomSurface(float distance) {

    }

    /**
     * Returns the event identity, device ids and snapshot path to the caller with RESULT_OK and
     * finishes; the image at that path is written by onPause.
     */
    private void quit() {
		Bundle bundle = new Bundle();
		bundle.putInt("event_type", this.mEvtType);
		bundle.putByteArray("event_time2", this.mEvtTime2.toByteArray());
		bundle.putString("event_uuid", this.mEvtUUID);
		bundle.putString("file_path", this.mFilePath);
		bundle.putString("dev_uuid", this.mDevUUID);
		bundle.putString("dev_uid", this.mDevUID);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		PlaybackActivity.this.setResult(Activity.RESULT_OK, intent);
		PlaybackActivity.this.finish();			
	}

    /**
     * Writes the bitmap as PNG to filepath, replacing any existing file. Errors when deleting,
     * creating, flushing or closing are ignored, and if the stream cannot be opened nothing is
     * written. PNG is lossless, so the quality argument 100 has no effect.
     */
    public void saveMyBitmap(String filepath, Bitmap mBitmap) {
        File f = new File(filepath);
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            return;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {

        }
        try {
            fOut.close();
        } catch (IOException e) {
			
        }
    }

    
}
