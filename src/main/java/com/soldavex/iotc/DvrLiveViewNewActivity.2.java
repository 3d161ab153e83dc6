package com.soldavex.iotc;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

/**
 * Live view of one channel of a DVR device. Camera SDK callbacks are turned into handler messages,
 * and mHandlerCallBack switches on msg.what. Those codes share one number space: session and
 * channel result codes (1 to 8), local codes (10, 95 to 99) and IOCtrl message types (801, 803,
 * 819, 881, 883, 1459). Any new code must not collide with them, or it will run the wrong case.
 * Each control exists twice, as a portrait button (btnSound, buttonSnapshot, and so on) and a
 * landscape button (btn_sound, button_snapshot, and so on), and click cases update both.
 */
public class DvrLiveViewNewActivity extends SherlockActivity implements
		Custom_OkPW_Dialog.DialogListener, Custom_popupWindow.OnPopupWindowClickListener {

	private static final String TAG;
	private MyCamera myCamera = null;

	private DeviceInfo mDevice = null;
	private ChannelInfo mChInfo = null;
	private Context mContext;
	private ArrayList<ChannelInfo> mDeviceChannelList = new ArrayList<ChannelInfo>();

	private TextureView textureView=null;

	private VideoMonitor mVideoMonitor = null;
	private boolean mIsSetting = false;
	private int mSelectedChannel = 0;
	private int mVideoFPS = 0;
	private long mVideoBPS = 0;
	private int mOnlineNm = 0;
	private int mFrameCount = 0;
	private int mIncompleteFrameCount = 0;
	private int mVideoWidth;
	private int mVideoHeight;
    private int videoMode=0;
    private boolean isSupportVideoMode=false;
    private boolean isChangeChannle=false;
    private boolean isHasStoragePermission=true;

	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;
	private boolean mIsRecording = false;
	private boolean mIsClickQVGA = false;
	private boolean mIsWaitSpeaking = false;
	private boolean mIsWaitListening = false;
	private boolean isShowData = false;
	private String thisChannelName;
	private String newChannelName;
    /**
     * 3 × 60 × 1000 = 180,000 ms, passed to TK_startRecordingForChannel as the recording limit.
     */
    private long  recordingTime=3*60*1000;//最长可录制3分钟

	private Handler handler = null;
	private com.soldavex.iotc.utils.ThreadPoolProxy mThreadPoolProxy;

	private String mDevUID;
	private Handler hWaitForRecording = null;

	private String mConnStatus = "";
	private String mImgFilePath = null;
	private boolean isWaitForFirstI = false;
	private boolean isCheckHW = false;

	private boolean isShowToolBar = false;

	private final int THUMBNAIL_LIMIT_HEIGHT = 720;
	private final int THUMBNAIL_LIMIT_WIDTH = 1280;
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms, the viewing time before delayRun30Min stops the stream.
	 */
	private final int ALET_TIME = 30 * 60 * 1000;

	private TextView txtResolution;
	private TextView txtResolution1;
	private TextView txtFrameRate;
	private TextView txtBitRate;
	private TextView txtOnlineNumber;
	private TextView txtSID;
	private TextView txtCMD;
	private TextView txtFrameCount;
	private TextView txtIncompleteFrameCount;
	private TextView txtConnectionMode;
	private TextView txtCodec;

	private Button btnMIN;
	private Button btnMID;
	private Button btnMAX;

	private RelativeLayout toolbarLayout;
	private RelativeLayout layout_loading;
	private RelativeLayout layoutTitleBar;
	private LinearLayout layoutRecording;
	private TextView recording_tip;

	private TextView txt_title;
	private ImageButton btnSound;
	private ImageButton btnSpeaker;
	private ImageButton buttonQVGA;
	private ImageButton buttonSnapshot;
	private ImageButton buttonRecording;
	private LinearLayout videoQualityLayout;
	private ImageButton btnFullScreen;

	private int checkForHw = 0;

	/**
	 * Stays -1 until a quality button is pressed or a quality reply (803) arrives.
	 */
	private int quality_send_level = -1;

	private Button btn_ConnectionStatus;
	private ProgressBar recodingprogressBar;
	private ProgressBar s_progressBar;
	private RelativeLayout rl_online;

	private ImageView play_img;
	private ImageButton buttonVertical;
	private ImageButton buttonHorizontal;
	private ScheduledFuture delayRunConnectFuture = null;
	private ScheduledFuture delayRunDlgFuture = null;
	private LinearLayout linPnlCameraInfo;
	private String tmp_oldpw = "";
	private String tmp_newpw = "";
	private String tmp_UID = "";
	private boolean isModifyPassword=false;

	private ThreadTimer mThreadShowRecodTime;

	/**
	 * Chooses which speaker and sound buttons are restyled in handler results.
	 */
	private FrameMode mFrameMode = FrameMode.PORTRAIT;

    enum FrameMode {
		PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
	}

	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		@Override
		public void receiveFrameData(final Camera mCamera, int avChannel,
									 int mWidth, int mHeight, boolean isIFrame) {

			// Frames are ignored until isShowData is set.
			if(!isShowData){
				return;
			}

			if (myCamera == mCamera && avChannel == mSelectedChannel) {
				if (isIFrame) {
			        initLiveUI();
				}

				// The new size is stored before reScaleMonitor runs, so later frames of the same
				// size skip this block.
				if (mWidth != mVideoWidth || mHeight != mVideoHeight) {
					initLiveUI();
					mVideoWidth = mWidth;
					mVideoHeight = mHeight;
					reScaleMonitor();
					Debug_Log.i(TAG,
							"==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = "
									+ mVideoWidth + " mVideoHeight = "
									+ mVideoHeight);
				}
			}
		}

		@Override
		public void receiveFrameDataForMediaCodec(final Camera mCamera,
												  int avChannel, byte[] buf, int length, int mFmt, byte[] sps,
												  boolean bCriticalData, int frameIndex) {

			if(!isShowData){
				return;
			}

			Debug_Log.i(TAG, "==== receiveFrameDataForMediaCodec ==== mVideoWidth = " + mVideoWidth);
			if(mVideoMonitor!=null){
				// The size comes from mVideoMonitor, not from this callback, because this path has
				// no width or height parameters.
				if (mVideoWidth != mVideoMonitor.getVideoWidth()
						|| mVideoHeight != mVideoMonitor.getVideoHeight()) {
					initLiveUI();
					mVideoWidth = mVideoMonitor.getVideoWidth();
					mVideoHeight = mVideoMonitor.getVideoHeight();
					reScaleMonitor();
				}

				// isCheckHW latches once a nonzero size is known. Until then, frames flagged as
				// critical are counted in checkForHw, and the count is only logged after it passes
				// 5.
				if (isWaitForFirstI && !isCheckHW) {
					if (mVideoWidth != 0 && mVideoWidth != 0) {
						isCheckHW = true;
						checkForHw = 0;
					} else {
						if (checkForHw > 5) {
							Debug_Log.i(TAG,"==== checkForHw >5 Run ====");
						}

						if (bCriticalData) {
							checkForHw += 1;
						}
					}

				}

				if (bCriticalData) {
					initLiveUI();
				}
			}

		}

		@Override
		public void receiveFrameInfo(final Camera mCamera, int avChannel,
									 long bitRate, int frameRate, int onlineNm, int frameCount,
									 int incompleteFrameCount) {
			if (myCamera == mCamera && avChannel == mSelectedChannel) {
				mVideoFPS = frameRate;
				mVideoBPS = bitRate;
				mOnlineNm = onlineNm;
				mFrameCount = frameCount;
				mIncompleteFrameCount = incompleteFrameCount;

				// Only the counters are stored here. Views are updated in case 99 of the handler.
				Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				Message msg = handler.obtainMessage();
				msg.what = 99;
				msg.setData(bundle);

				handler.sendMessage(msg);
			}
		}

		@Override
		public void receiveSessionInfo(Camera mCamera, int resultCode) {
			Debug_Log.i(TAG,"==== receiveSessionInfo ==== stat = " + resultCode);
			if (myCamera == mCamera) {
				Bundle bundle = new Bundle();
				Message msg = handler.obtainMessage();
				// The session result code is used directly as msg.what, so codes 1 to 8 map to the
				// connection-state cases.
				msg.what = resultCode;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void receiveChannelInfo(Camera mCamera, int avChannel,
									   int resultCode) {
			Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + avChannel);
			if (mCamera == myCamera && avChannel == mSelectedChannel) {
				Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				Message msg = handler.obtainMessage();
				msg.what = resultCode;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void receiveIOCtrlData(final Camera mCamera, int avChannel,
									  int avIOCtrlMsgType, byte[] data) {
			Debug_Log.i(TAG,"==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);
			if (myCamera == mCamera) {
				// Any IOCtrl reply from this camera clears the progress indicator before being
				// dispatched by type.
				reMoveprogress();

				Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				bundle.putByteArray("data", data);
				Message msg = handler.obtainMessage();
				// The IOCtrl type becomes msg.what, and the payload travels in "data" for the
				// handler to parse.
				msg.what = avIOCtrlMsgType;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void retStartChannel(Camera mCamera, int avChannel,
									int starChannelRet) {
			Debug_Log.i(TAG, "==== retStartChannel ==== ret = " + starChannelRet);

			if (myCamera == mCamera) {
				Bundle bundle = new Bundle();
				bundle.putInt("ret", starChannelRet);
				Message msg = handler.obtainMessage();
				msg.what = 97;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void retStartListen(Camera mCamera, int avChannel,
								   Boolean starListenRet) {
			Debug_Log.i(TAG, "==== retStartListen ==== ret = " + starListenRet);

			if (myCamera == mCamera) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("listenRet", starListenRet);
				Message msg = handler.obtainMessage();
				msg.what = 96;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

		}

		@Override
		public void debugSessionInfo(Camera mycamera, int resultCode) {
			if (myCamera == mycamera) {
				Message msg = handler.obtainMessage();
				msg.what = 95;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void debugChannelInfo(Camera mycamera, int avChannel,
									 int resultCode) {
			if (myCamera == mycamera) {
				Message msg = handler.obtainMessage();
				msg.what = 95;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void debugIOCtrlData(Camera mycamera, int avChannel,
									int cmd, int avIOCtrlMsgType, byte[] data) {
			if (myCamera == mycamera) {
				Message msg = handler.obtainMessage();
				msg.what = 95;
				handler.sendMessage(msg);
			}
		}
	};

	private PopupWindow popupWindow = null;

	private View.OnClickListener clickCH = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Debug_Log.i(TAG, "items = " + mDeviceChannelList.size());
			LayoutInflater inflater = LayoutInflater.from(DvrLiveViewNewActivity.this);
			LinearLayout layoutItem = (LinearLayout) inflater.inflate(
					R.layout.popup_liveview_ch, null);
			popupWindow = Custom_popupWindow.menuPopupWindowNewInstance(DvrLiveViewNewActivity.this, layoutItem,
					DvrLiveViewNewActivity.this, 2,
					mDeviceChannelList.size(), mSelectedChannel);

			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				popupWindow.showAsDropDown(
						v,
						(int) getResources().getDimensionPixelSize(
								R.dimen.bubble_ch_offset_w_land), 0);
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				popupWindow.showAsDropDown(
						v,
						0,
						(int) getResources().getDimensionPixelSize(
								R.dimen.bubble_ch_offset_w));
			}
		}
	};

	private ImageButton btn_eventlist;
	private ImageButton btn_sound;
	private ImageButton btn_speaker;
	private ImageButton button_QVGA;
	private ImageButton button_snapshot;
	private ImageButton button_recording;

	private ImageButton button_vertical;
	private ImageButton button_horizontal;

	private boolean mIsInLandscape = false;

	private InterfaceCtrl.SimpleMonitorListener mMonitorListener = new InterfaceCtrl.SimpleMonitorListener() {
		@Override
		public void OnClick() {
			Log.d("tutk_toco", "mMonitorListener  OnClick  --- mIsInLandscape:"+mIsInLandscape+"   isShowToolBar:"+isShowToolBar);
			// Taps toggle the title bar and toolbar only in landscape. Each tap also closes the
			// quality panel state.
			if(mIsInLandscape){
				if (isShowToolBar) {
					isShowToolBar = false;
					if (toolbarLayout!=null) {
						toolbarLayout.startAnimation(AnimationUtils.loadAnimation(
								DvrLiveViewNewActivity.this, R.anim.bottombar_slide_hide));
						toolbarLayout.setVisibility(View.GONE);
					}
					if(layoutTitleBar!=null) {
						layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(
								DvrLiveViewNewActivity.this, R.anim.topbar_slide_hide));
						layoutTitleBar.setVisibility(View.GONE);
					}

				} else {
					isShowToolBar = true;
					if (toolbarLayout!=null) {
						toolbarLayout.startAnimation(AnimationUtils.loadAnimation(
								DvrLiveViewNewActivity.this, R.anim.bottombar_slide_show));
						toolbarLayout.setVisibility(View.VISIBLE);
					}
					if(layoutTitleBar!=null) {
						layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(
								DvrLiveViewNewActivity.this, R.anim.topbar_slide_show));
						layoutTitleBar.setVisibility(View.VISIBLE);
					}
				}

				button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
				mIsClickQVGA = false;
			}

		}

		@Override
		public void monitorIsReady(int index,boolean isSoftwareDecode) {
			// runOnUiThread is used because the codec label is a view.
			DvrLiveViewNewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(txtCodec!=null){
						txtCodec.setText(isSoftwareDecode?" SW":" HW");
					}

				}
			});

			initLiveUI();
			reMoveprogress();
		}

		@Override
		public void returnScaleLevel(float scale) {
			// The monitor is rescaled only when zoom returns to exactly 1.0.
			if (scale == 1.0f) {
				reScaleMonitor();
			}
		}
	};

	private BaseHandler.BaseHandlerCallBack mHandlerhWaitForRecordingCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {
			// Runs after TK_startRecordingForChannel succeeds on the pool thread. It swaps the
			// progress bar for the recording indicator and starts the elapsed-time timer.
			recodingprogressBar.setVisibility(View.GONE);
			layoutRecording.setVisibility(View.VISIBLE);
			mThreadShowRecodTime = new ThreadTimer();
			mThreadShowRecodTime.start();
		}
	};

	private View.OnClickListener mBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_sound:
				case R.id.btnSound:
					deinittipbar();
					if (mIsListening) {
						myCamera.TK_stopSoundToPhone(mSelectedChannel);
						mIsListening = false;
						// For mDevice.Type 0 devices, listening and talking are kept exclusive, so
						// stopping listening also stops talking.
						if (mDevice.Type == 0) {
							myCamera.TK_stopSoundToDevice(mSelectedChannel);
							mIsSpeaking = false;
						}

						btn_sound
								.setBackgroundResource(R.drawable.btn_land_sound_switch);
						btnSound.setBackgroundResource(R.drawable.btn_tb_sound_switch);

					} else {

						// Starting to listen on a Type 0 device first stops talking and resets the
						// speaker buttons.
						if (mDevice.Type == 0) {
							mIsSpeaking = false;
							myCamera.TK_stopSoundToDevice(mSelectedChannel);
							btn_speaker
									.setBackgroundResource(R.drawable.btn_land_call_on_switch);
							btnSpeaker.setBackgroundResource(R.drawable.btn_call_on_switch);
						}

						mIsListening = true;
						startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
					}
					break;
				case R.id.buttonHorizontal:
				case R.id.button_horizontal:
					if (myCamera != null) {
						int changerType=0;
						// Flips only the horizontal bit of videoMode: 0 becomes 2, 1 becomes 3, 3
						// becomes 1, and any other value (2) becomes 0. This is videoMode XOR 2.
						// videoMode is not changed here; it is updated only when the device's mode
						// reply reaches case 883.
						switch (videoMode){
							case 0:
								changerType=2;
								break;
							case 1:
								changerType=3;
								break;
							case 3:
								changerType=1;
								break;
						}
						Log.i(TAG,"设置模式-左右："+changerType);
						myCamera.TK_commandSetVideoModeReq(mSelectedChannel,(byte)changerType);
					}

					break;
				case R.id.buttonVertical:
				case R.id.button_vertical:
					if (myCamera != null) {
						int changerType=0;
						// Flips only the vertical bit: 0 becomes 1, 2 becomes 3, 3 becomes 2, and
						// any other value (1) becomes 0. This is videoMode XOR 1.
						switch (videoMode){
							case 0:
								changerType=1;
								break;
							case 2:
								changerType=3;
								break;
							case 3:
								changerType=2;
								break;
						}
						Log.i(TAG,"设置模式-上下："+changerType);
						myCamera.TK_commandSetVideoModeReq(mSelectedChannel,(byte)changerType);
					}

					break;
				case R.id.btnSpeaker:
				case R.id.btn_speaker:
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						if (!Util.verifyMicrophonePermissions(DvrLiveViewNewActivity.this)) {
							return;
						}
					}
					deinittipbar();
					// Both speaker buttons stay disabled until the start result (case 97) arrives,
					// unless talking is being stopped here.
					btn_speaker.setEnabled(false);
					btnSpeaker.setEnabled(false);
					if (mIsSpeaking) {
						recodingprogressBar.setVisibility(View.GONE);
						if (mDevice.Type == 0) {
							mIsListening = false;
							myCamera.TK_stopSoundToPhone(mSelectedChannel);
						}
						mIsSpeaking = false;
						mIsWaitSpeaking = false;
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						btn_speaker
								.setBackgroundResource(R.drawable.btn_land_call_on_switch);
						btnSpeaker.setBackgroundResource(R.drawable.btn_call_on_switch);
						btn_speaker.setEnabled(true);
						btnSpeaker.setEnabled(true);

					} else {
						if(Util.isHasPermission(mContext)){
							recodingprogressBar.setVisibility(View.VISIBLE);
							if (mDevice.Type == 0) {
								mIsListening = false;
								myCamera.TK_stopSoundToPhone(mSelectedChannel);
								reMoveDelayRunStartListen();
								btn_speaker.setEnabled(true);
								btnSound.setEnabled(true);
								btn_sound
										.setBackgroundResource(R.drawable.btn_land_sound_switch);
								btnSound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
							}
							mIsSpeaking = true;
							mIsWaitSpeaking = true;
							// Sound to the device is stopped before it is started, so a start
							// always begins from a stopped state.
							myCamera.TK_stopSoundToDevice(mSelectedChannel);
							myCamera.TK_startSoundToDevice(mSelectedChannel);
						}else{
							Toast.makeText(DvrLiveViewNewActivity.this,getText(R.string.txt_permission),Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.buttonQVGA:
				case R.id.button_QVGA:

					if (mIsClickQVGA) {
						deinittipbar();
						button_QVGA
								.setBackgroundResource(R.drawable.btn_qvga_switch);
						mIsClickQVGA = false;
						reMoveDelayRunQVGA();
					} else {
						deinittipbar();
						inittipbar();
						button_QVGA.setBackgroundResource(R.drawable.btn_lv_qvga_h);
						mIsClickQVGA = true;
						reMoveDelayRunQVGA();
						// The quality panel closes itself after 2 s unless it is toggled off
						// first.
						handler.postDelayed(delayRunQVGA, 2 * 1000);
					}

					break;
				case R.id.buttonSnapshot:
				case R.id.button_snapshot:

					deinittipbar();

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						if (!Util.verifyStoragePermissions(DvrLiveViewNewActivity.this)) {
							return;
						}
					}

					if (isSDCardValid()) {
						// Files go to <external storage>/Snapshot/<UID>/CH<n>, with n 1-based:
						// channel 0 gives CH1. mkdir creates one level only, so the three levels
						// must be created in this order.
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
						File devicepath = new File(file.getAbsolutePath() + File.separator + mDevUID);
						File demopath = new File(devicepath.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));

						if (!file.exists()) {
							try {
								file.mkdir();
							} catch (SecurityException se) {
							}
						}
						if (!devicepath.exists()) {
							try {
								devicepath.mkdir();
							} catch (SecurityException se) {
							}
						}
						if (!demopath.exists()) {
							try {
								demopath.mkdir();
							} catch (SecurityException se) {
							}
						}

						mImgFilePath = demopath.getAbsolutePath()
								+ File.separator + getFileNameWithTime();
						if (myCamera != null) {
							// The listener lets OnSnapshotComplete add the image to the media
							// store.
							myCamera.TK_setCameraListener(mSimpleCameraListener);
							if (myCamera.TK_setSnapshotByCurrentBitmap(
									mSelectedChannel, mImgFilePath, 0)) {
								handler.sendEmptyMessage(98);
							}
						}
					}

					break;
				case R.id.btnFullScreen:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (DvrLiveViewNewActivity.this
									.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
								DvrLiveViewNewActivity.this
										.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
						}
					});
					break;
				case R.id.buttonRecording:
				case R.id.button_recording:
					Log.i(TAG, "buttonRecording    onClick---mIsRecording:"+mIsRecording);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						if (!Util.verifyStoragePermissions(DvrLiveViewNewActivity.this)) {
							return;
						}
					}
					deinittipbar();
					if(mIsRecording){
							deInitiRecord();
					}else{
						// Recording starts only when getAvailaleSize() returns more than 300.
						if (getAvailaleSize() > 300) {
							recodingprogressBar.setVisibility(View.VISIBLE);
							// only these codec ids can be recorded
							if (myCamera.TK_getVideoCodecId(mSelectedChannel) == 78
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 80
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 79
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 76
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 81
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 82){
								buttonSnapshot.setEnabled(false);
								buttonQVGA.setEnabled(false);
								mIsRecording = true;
								// Sound to the phone starts together with the recording, with
								// mIsListening passed in.
								myCamera.TK_startSoundToPhone(mSelectedChannel, mIsListening);
								buttonRecording.setBackgroundResource(R.drawable.btn_lv_record_stop);
								button_snapshot.setEnabled(false);
								button_QVGA.setEnabled(false);
								button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
								File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
								File devicepath = new File(file.getAbsolutePath() + File.separator + mDevUID);
								File demopath = new File(devicepath.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
								if (!file.exists()) {
									try {
										file.mkdir();
									} catch (SecurityException se) {}
								}
								if (!devicepath.exists()) {
									try {
										devicepath.mkdir();
									} catch (SecurityException se) {}
								}
								if (!demopath.exists()) {
									try {
										demopath.mkdir();
									} catch (SecurityException se) {}
								}

								String recordFileName = getFileNameWithTime2();
								final String viopath = demopath.getAbsolutePath() + File.separator + recordFileName;
								// The thumbnail path is the video name with "mp4" replaced by
								// "png". Every occurrence is replaced, so "a.mp4" becomes "a.png".
								mImgFilePath = demopath.getAbsolutePath() + File.separator + recordFileName.replace("mp4","png");

								// Recording starts on the pool thread. The UI switches to the
								// recording state only after hWaitForRecording gets message 0.
								mThreadPoolProxy.submit(new Runnable() {
									@Override
									public void run() {
										if (myCamera != null && myCamera.TK_startRecordingForChannel(viopath,true,mSelectedChannel,recordingTime)){
											// The snapshot listener is cleared once recording
											// starts.
											myCamera.TK_setCameraListener(null);
											myCamera.setThumbnailPath(viopath,mContext);
											hWaitForRecording.sendEmptyMessage(0);
										}
									}
								});
							}else{
								recodingprogressBar.setVisibility(View.GONE);
								Toast.makeText(mContext,  R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
							}

						}else{
							Toast.makeText(mContext,  R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
						}
					}
					break;

				case R.id.bar_text:
				case R.id.tvTitle:
					if(mDevice!=null){
						final AlertDialog dlg =new AlertDialog.Builder(new ContextThemeWrapper(DvrLiveViewNewActivity.this, R.style.HoloAlertDialog)).create();
						dlg.setIcon(android.R.drawable.ic_menu_more);
						LayoutInflater factory=dlg.getLayoutInflater();
						final View textEntryView = factory.inflate(R.layout.modify_dev_name, null);
						dlg.setView(textEntryView);
						TextView txttitlebar=(TextView)textEntryView.findViewById(R.id.txt_titiletip);
						txttitlebar.setText(getText(R.string.txtChannelName));
						final EditText edtDevName = (EditText) textEntryView .findViewById(R.id.edtText);
						Button btnOk=(Button)textEntryView.findViewById(R.id.btnOK);
						Button btnCancel=(Button)textEntryView.findViewById(R.id.btnCancel);
						btnOk.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								newChannelName=edtDevName.getText().toString();
								// An empty name shows an error dialog and leaves the rename dialog
								// open.
								if(newChannelName.length()==0) {
									Custom_Ok_Dialog dialog=new Custom_Ok_Dialog(DvrLiveViewNewActivity.this,getText(R.string.tips_all_field_can_not_empty).toString(),getText(R.string.ok).toString());
									dialog.setCanceledOnTouchOutside(false);
									dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
									dialog.show();
									if(!edtDevName.isFocused()){
										edtDevName.requestFocus();
										dialog.dismiss();
									}
									return;
								}else{
									// The rename request is sent only when the name differs from
									// the current one, ignoring case. Reply type 1459 then applies
									// it.
									if(!newChannelName.equalsIgnoreCase(thisChannelName)){
										myCamera.TK_sendIOCtrlToChannel(0,
												1458,
												AVIOCTRLDEFs.SMsgAVIoctrlSetChannelNameReq.parseContent(mSelectedChannel,newChannelName));
									}
									dlg.dismiss();
								}
							}
						});
						btnCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						dlg.show();
					}
					break;
				case R.id.btn_eventlist:
					Bundle bundlearg = new Bundle();
					bundlearg.putString("dev_uid", mDevice.UID);
					bundlearg.putString("dev_uuid", mDevice.UUID);
					bundlearg.putString("dev_nickname", mDevice.NickName);
					bundlearg.putString("conn_status", mConnStatus);
					bundlearg.putString("view_acc", mDevice.View_Account);
					bundlearg.putString("view_pwd", mDevice.View_Password);
					bundlearg.putInt("camera_channel", mSelectedChannel);

					bundlearg.putInt("dev_type", mDevice.Type);

					Intent intent = new Intent();
					intent.putExtras(bundlearg);
					intent.setClass(DvrLiveViewNewActivity.this,EventListActivity.class);
					DvrLiveViewNewActivity.this.startActivityForResult(intent, 3);

					break;

				case R.id.rl_online:
					// Taps are ignored while connecting. When connected, the stream is restarted.
					// On a wrong password, the user is asked for a new one. Any other state
					// reconnects.
					if (btn_ConnectionStatus != null
							&& !getText(R.string.connstus_connecting)
							.toString().equals(mConnStatus)) {
						if (getText(R.string.connstus_connected).toString()
								.equals(mConnStatus)) {

							s_progressBar.setVisibility(View.VISIBLE);
							rl_online.setVisibility(View.VISIBLE);
							play_img.setVisibility(View.GONE);
							Log.e(TAG, "---progressBar show 2---");
							if (mVideoMonitor != null) {
								mVideoMonitor.TK_deattachCamera();
							}
							// Every restart of the stream re-arms the 30-minute viewing timer.
							reMoveDelayRun30Min();
							handler.postDelayed(delayRun30Min, ALET_TIME);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (NewMultiViewActivity.isRunSoft) {
										myCamera.TK_startShow(mSelectedChannel,
												true, NewMultiViewActivity.isRunSoft, false);
									} else {

										myCamera.TK_startShow(
												mSelectedChannel, true,
												NewMultiViewActivity.isRunSoft,
												false);
									}
									mVideoMonitor.TK_attachCamera(myCamera,
											mSelectedChannel);

								}
							}, 0);
						} else {
							if (getText(R.string.connstus_wrong_password).toString()
									.equals(mConnStatus)) {
								final AlertDialog dlg =new AlertDialog.Builder(new ContextThemeWrapper(DvrLiveViewNewActivity.this, R.style.HoloAlertDialog)).create();
								dlg.setIcon(android.R.drawable.ic_menu_more);
								LayoutInflater factory=dlg.getLayoutInflater();
								final View textEntryView = factory.inflate(R.layout.modify_dev_password, null);
								dlg.setView(textEntryView);
								TextView txttitlebar=(TextView)textEntryView.findViewById(R.id.txt_titiletip);
								txttitlebar.setText(getText(R.string.txt_input_password));
								final EditText edtDevName = (EditText) textEntryView .findViewById(R.id.edtText);
								Button btnOk=(Button)textEntryView.findViewById(R.id.btnOK);
								Button btnCancel=(Button)textEntryView.findViewById(R.id.btnCancel);
								btnOk.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										String strName = edtDevName.getText().toString();
										// The entered password is saved to the database before
										// reconnecting with it.
										mDevice.View_Password = strName;
										DatabaseManager mDBMgr = new DatabaseManager(DvrLiveViewNewActivity.this);
										mDBMgr.updateDeviceInfoByDBID(mDevice.DBID,
												mDevice.UID, mDevice.NickName, "",
												"", mDevice.View_Account,
												mDevice.View_Password,mDevice.EventNotification,mDevice.ChannelIndex);
										myCamera.TK_disconnect();
										myCamera.TK_connect(mDevice.UID, mDevice.View_Account,mDevice.View_Password);
										dlg.dismiss();
									}
								});
								btnCancel.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
								dlg.show();
							} else {
								if (myCamera != null) {
									myCamera.TK_disconnect();
									if (mVideoMonitor != null) {
										mVideoMonitor.TK_deattachCamera();
									}

									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// Disconnects again inside the posted runnable, right
											// before reconnecting.
											myCamera.TK_disconnect();
											myCamera.TK_connect(mDevUID,mDevice.View_Account,mDevice.View_Password);
										}
									}, 0);

								}
							}
						}
					}
					break;

				case R.id.btnMID:
					// Levels sent to the device: MAX is 1, MID is 3, MIN is 5. A lower number goes
					// with a higher-named button.
					quality_send_level = 3;
					btnChangeQuality(quality_send_level);
					deinittipbar();
					break;
				case R.id.btnMAX:
					quality_send_level = 1;
					btnChangeQuality(quality_send_level);
					deinittipbar();
					break;
				case R.id.btnMIN:
					quality_send_level = 5;
					btnChangeQuality(quality_send_level);
					deinittipbar();
					break;
				default:
					break;
			}
		}
	};

	private InterfaceCtrl.SimpleCameraListener mSimpleCameraListener = new InterfaceCtrl.SimpleCameraListener() {
		@Override
		public void OnSnapshotComplete() {
			MediaScannerConnection.scanFile(DvrLiveViewNewActivity.this,
					new String[] { mImgFilePath.toString() },
					new String[] { "image/*" },
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Debug_Log.i("ExternalStorage", "Scanned " + path + ":");
							Debug_Log.i("ExternalStorage", "-> uri=" + uri);
							Message msg = handler.obtainMessage();
							msg.what = 98;
							handler.sendMessage(msg);
						}
					});
		}

	};

	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {
			Bundle b = msg.getData();
			// Session messages carry an empty bundle, so avChannel reads as 0, ret as -1 and
			// listenRet as false. Channel messages carry the real avChannel.
			int avChannel = b.getInt("avChannel");
			byte[] data = b.getByteArray("data");
			int ret = b.getInt("ret", -1);
			Boolean listenRet = b.getBoolean("listenRet", false);
			St_SInfo StSInfo = new St_SInfo();
			switch (msg.what) {
				case 1:

					Debug_Log.i(TAG,"==== CONNECTION_STATE_CONNECTING run ==== ");
					deinitLiveUI();
					// A connecting state that arrives while the session and channel are both
					// already up only clears the live UI and keeps the status as it was.
					if (myCamera.TK_isSessionConnected()&& myCamera.TK_isChannelConnected(mSelectedChannel)) {
						break;
					}

					mConnStatus = getText(R.string.connstus_connecting).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}

					setLiveBgUI(mConnStatus);
					break;
				case 2:
					reMoveDelayRunConnect();
					Debug_Log.i(TAG,"==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = "+NewMultiViewActivity.isAutoRunLive);
				    Log.i(TAG,"---Connected getVideoMode---");
                    // The mode is requested on every connected message, before the channel check,
                    // so the video-mode buttons can be enabled early.
                    myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
					// When this state arrives through receiveSessionInfo, avChannel is the default
					// 0. The check then passes only if channel 0 is selected; otherwise the
					// channel callback has to deliver it.
					if (myCamera.TK_isSessionConnected()&& avChannel == mSelectedChannel
							&& myCamera.TK_isChannelConnected(mSelectedChannel)) {

						initAudioFormat();

						mConnStatus = getText(R.string.connstus_connected).toString();
						if (btn_ConnectionStatus != null) {
							btn_ConnectionStatus.setText(mConnStatus);
							btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
						}

						// One-shot flag: it is cleared before the stream starts, so a later
						// reconnect shows the idle background instead of restarting playback. Case
						// 819 sets it again after a password change.
						if (NewMultiViewActivity.isAutoRunLive) {
							NewMultiViewActivity.isAutoRunLive = false;
							Log.i(TAG, "CONNECTION_STATE_CONNECTED-----> isAutoRunLive = "+ NewMultiViewActivity.isAutoRunLive);
							rl_online.setVisibility(View.GONE);
							if (mVideoMonitor != null) {
								mVideoMonitor.TK_deattachCamera();
							}
							reMoveDelayRun30Min();
							handler.postDelayed(delayRun30Min, ALET_TIME);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									myCamera.TK_startShow(mSelectedChannel, true, NewMultiViewActivity.isRunSoft, false);
									mVideoMonitor.TK_attachCamera(myCamera,mSelectedChannel);

								}
							}, 0);

						}else{
							setLiveBgUI(mConnStatus);
						}
					}
					else {
						// The session is up but the selected channel is not. Channel 0 is started
						// first if it is down, then the selected channel is started.
						if (myCamera.TK_isSessionConnected()) {
							if (!myCamera.TK_isChannelConnected(0)) {
								myCamera.TK_start(0);
							}
							myCamera.TK_start(mSelectedChannel);
						}
					}
					break;
				case 3:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);

					break;
				case 4:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;
				case 6:

					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;
				case 5:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_wrong_password).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);

					break;
				case 8:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;
				case 96:
					Debug_Log.i(TAG, "==== START_LISTEN_RET run ==== starListenRet = " + listenRet);
					// Acts only while a listen start is pending and the result is true. A false
					// result leaves delayRunStartListen to time out and reset the UI.
					if (mIsWaitListening) {
						if (listenRet) {
							mIsWaitListening = false;
							recodingprogressBar.setVisibility(View.GONE);

							btnSound.setBackgroundResource(R.drawable.btn_tb_sound_h);
							btnSound.setEnabled(true);
							btn_sound.setBackgroundResource(
									R.drawable.btn_lv_sound_s_h);
							btn_sound.setEnabled(true);

							reMoveDelayRunStartListen();
							mIsListening = true;
						}
					}
					break;
				case 97:
					Debug_Log.i(TAG, "==== START_CHANNEL_RET run ==== starChannelRet = " + ret);
					recodingprogressBar.setVisibility(View.GONE);

					btnSpeaker.setEnabled(true);
					btn_speaker.setEnabled(true);
					// A missing "ret" reads as -1, so it is treated as a failure. -99 shows the
					// format tip; any other negative value shows the channel-creation failure tip.
					// Both tips hide after 2 s.
					if (ret < 0) {
						mIsSpeaking = false;

						// mFrameMode decides whether the portrait or the landscape speaker button
						// is restyled.
						if (mFrameMode == FrameMode.PORTRAIT) {
							btnSpeaker.setBackgroundResource(R.drawable.btn_call_on_switch);
						} else {
							btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
						}

						if(ret ==-99){
							recording_tip.setText(getText(R.string.recording_tips_format));
						}else{
							recording_tip.setText(getText(R.string.tips_failed_create_channel));
						}
						recording_tip.setVisibility(View.VISIBLE);
						reMoveDelayRun();
						handler.postDelayed(delayRun, 2 * 1000);
						return;
					}

					if (mFrameMode == FrameMode.PORTRAIT) {

						btnSpeaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
					} else {

						btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
					}
					mIsWaitSpeaking = false;
					mIsSpeaking = true;
					break;
				case 99:
					// In debug builds IOTC_Session_Check fills StSInfo, whose Mode and NatType are
					// shown below. Otherwise only the short resolution label is visible.
					if (Debug_Log.isDebug) {
						IOTCAPIs.IOTC_Session_Check(myCamera.getMSID(), StSInfo);
						txtResolution1.setVisibility(View.GONE);
						linPnlCameraInfo.setVisibility(View.VISIBLE);

						// The resolution text is refreshed only while isWaitForFirstI is set.
						if(isWaitForFirstI){
							if(txtResolution != null) {
								setResolution(txtResolution);
							}
						}

						if (txtFrameRate != null) {
							txtFrameRate.setText((mVideoFPS) + "  ");
						}

						if (txtBitRate != null) {
							txtBitRate.setText(mVideoBPS + "Kbps");
						}
						if (txtOnlineNumber != null) {
							txtOnlineNumber.setText(mOnlineNm + "  ");
						}

						if (txtSID != null) {
							txtSID.setText(myCamera.debugSID
									+ ""
									+ ","
									+ myCamera.debugavIndex
									+ "  ");
						}
						if (txtCMD != null) {
							txtCMD.setText(myCamera.debugavIOType
									+ ""
									+ ","
									+ myCamera.debugavIOret
									+ "  ");
						}

						if (txtFrameCount != null) {
							txtFrameCount.setText((mFrameCount) + "  ");
						}
						if (txtIncompleteFrameCount != null) {
							txtIncompleteFrameCount.setText(mIncompleteFrameCount + "  ");
						}
						if (txtConnectionMode != null) {
							txtConnectionMode.setText(getSessionMode(myCamera != null ? StSInfo.Mode : -1)+ " C: "
									+ IOTCAPIs.IOTC_Get_Nat_Type()+", D: "+ StSInfo.NatType+",R"
                                    + myCamera.getbResend()
									+ "   ");
						}
						if (txtCodec != null) {
							txtCodec.setText(NewMultiViewActivity.isRunSoft?" SW":" HW");
						}

					} else {
						txtResolution1.setVisibility(View.VISIBLE);
						linPnlCameraInfo.setVisibility(View.GONE);

						if(isWaitForFirstI){
							if(txtResolution1 != null) {
								setResolution(txtResolution1);
							}
						}
					}

					break;

				// Can arrive twice per snapshot: once when TK_setSnapshotByCurrentBitmap returns
				// true, and again after the media scan. Each arrival restarts the 2 s hide timer.
				case 98:

					recording_tip.setText(getText(R.string.tips_snapshot_ok));
					recording_tip.setVisibility(View.VISIBLE);
					reMoveDelayRun();
					handler.postDelayed(delayRun, 2 * 1000);
					break;
				case 819:

					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					// The reply is ignored unless a password change is in progress. The first 4
					// bytes are a little-endian int where 0 means success.
					if(isModifyPassword){
						byte[] result = new byte[4];
						System.arraycopy(data, 0, result, 0, 4);
						int temp = Packet
								.byteArrayToInt_Little(result);
						Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = "+ temp);
						// On success the new password is stored on mDevice and in the database
						// before reconnecting, so TK_connect uses it.
						if (temp == 0) {
							mDevice.View_Password = tmp_newpw;
							new DatabaseManager(DvrLiveViewNewActivity.this).updateDeviceLocalPW(mDevice.UID,tmp_newpw);

							myCamera.TK_disconnect();
							myCamera.TK_connect(mDevice.UID,
									mDevice.View_Account,
									mDevice.View_Password);
							final Custom_Ok_Dialog dlg=new Custom_Ok_Dialog(DvrLiveViewNewActivity.this,getText(R.string.txt_Change_Password_Success).toString(),getText(R.string.ok).toString());
							dlg.setCanceledOnTouchOutside(false);
							dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dlg.show();
							dlg.findViewById(R.id.btnSingle).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
									// Setting isAutoRunLive before performClick makes the
									// reconnect in case 2 start the stream automatically.
									NewMultiViewActivity.isAutoRunLive = true;
									Debug_Log.i(TAG, "btnOk.setOnClickListener-----> isAutoRunLive = "+ NewMultiViewActivity.isAutoRunLive);
									rl_online.performClick();
								}
							});
						} else {
							// On failure the pending password falls back to the old one.
							tmp_newpw = tmp_oldpw;

							Custom_Ok_Dialog dialog=new Custom_Ok_Dialog(DvrLiveViewNewActivity.this,getText(R.string.tips_new_passwords_do_not_match).toString(),getText(R.string.ok).toString());
							dialog.setCanceledOnTouchOutside(false);
							dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dialog.show();
						}
					}
					break;
                // Local code, sent only from case 883. The video-mode buttons stay disabled until
                // a mode reply has set isSupportVideoMode.
                case 10:
                    Log.i(TAG,"--Handler Get Video Mode--"+isSupportVideoMode);
                    if(isSupportVideoMode){
                        button_vertical .setEnabled(true);
                        button_horizontal.setEnabled(true);
                    }else {
						button_vertical .setEnabled(false);
						button_horizontal.setEnabled(false);
					}

                    break;
                case 881:
                    // A zero at data[4] means the mode was set, so the mode is requested again and
                    // case 883 refreshes videoMode.
                    if(data[4]==0){
                        if(myCamera!=null){
                            myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
                            Log.i(TAG,"设置视频模式成功，准备获取");
                        }
                    }
                    break;
                case 883:
                    // Stores the current mode for the toggle logic in the vertical and horizontal
                    // click cases.
                    videoMode=data[4];
                    isSupportVideoMode=true;
                    Log.i(TAG,"获取视频模式："+videoMode);
                    handler.sendEmptyMessage(10);

                    break;

				case 1459:
					// Applies the name typed in the channel-name dialog. Only the first list entry
					// whose ChannelIndex matches the selected channel is updated and saved.
					thisChannelName = newChannelName;
					txt_title.setText(thisChannelName);
					mChInfo.setChannelName(thisChannelName);
					for (int i = 0; i < mDeviceChannelList.size(); i++) {
						if (mDeviceChannelList.get(i).ChannelIndex == mSelectedChannel) {
							mDeviceChannelList.get(i).ChannelName = thisChannelName;
							DatabaseManager dbManager = new DatabaseManager(DvrLiveViewNewActivity.this);
							dbManager.updateChannelInfoByUID(mDevUID, mDeviceChannelList.get(i).ChannelIndex,
									mDeviceChannelList.get(i).MonitorIndex, mDeviceChannelList.get(i).ChannelName);
							break;
						}
					}
					break;
				case 803:

					byte videoQuality = data[4];
					Debug_Log.i(TAG," IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = "+ videoQuality);
					// The level byte at data[4] is stored so a later set reply (801) can apply it.
					quality_send_level = videoQuality;
					setQualityBtn(videoQuality);
					break;
				case 801:
					byte[] result = new byte[4];
					System.arraycopy(data, 0, result, 0, 4);
					int temp = Packet.byteArrayToInt_Little(result);
					Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + temp);

					// The highlighted quality button changes only when the 4-byte little-endian
					// result is 0.
					if (temp == 0) {
						setQualityBtn(quality_send_level);
					}
					break;
				// Only the SID and command debug fields are refreshed for debug callbacks.
				case 95:
					if (Debug_Log.isDebug) {
						if(txtSID != null) {
							txtSID.setText(myCamera.debugSID + ""+ "," + myCamera.debugavIndex + "  ");
						}
						if (txtCMD != null) {
							txtCMD.setText(myCamera.debugavIOType+ "," + myCamera.debugavIOret + "  ");
						}
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Timeout that shows a toast and quits with code 1.
	 */
	private Runnable delayRunIframe = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunIframe Run ====");
			Toast.makeText(
					DvrLiveViewNewActivity.this,
					getText(R.string.txtTimeout).toString(),
					Toast.LENGTH_SHORT).show();

			quit(1);

		}
	};

	private Runnable delayRun30Min = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRun30Min Run ====");
			final Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(
					DvrLiveViewNewActivity.this, getText(R.string.txtliveview)
					.toString(), getText(R.string.btnNo).toString(),
					getText(R.string.btnYes).toString(), false);
			dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
				@Override
				public void right_click() {
					dlg.dismiss();
					if(myCamera!=null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myCamera.TK_startShow(mSelectedChannel,true, NewMultiViewActivity.isRunSoft, false);
								mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);

							}
						});
					}

					// Choosing to continue restarts the stream and arms another 30-minute period.
					handler.postDelayed(delayRun30Min, ALET_TIME);
				}

				@Override
				public void left_click() {
					dlg.dismiss();
					quit(0);
				}
			});

			// When the timer fires, the stream is stopped whether or not the prompt is shown. The
			// prompt appears only while connected.
			if (myCamera != null) {
				if (mVideoMonitor != null) {
					mVideoMonitor.TK_deattachCamera();
				}
				myCamera.TK_stopShow(mSelectedChannel);
			}
			if ((getText(R.string.connstus_connected).toString())
					.equals(mConnStatus))
				dlg.show();
			else
				Log.i(TAG, "---不在线，不提示超时观看---");
		}
	};
	private Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRun Run ====");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recording_tip.setVisibility(View.GONE);
				}
			});
		}
	};

	private Runnable delayRunStartListen = new Runnable() {
		@Override
		public void run() {
			// Fallback when no successful listen result arrives in time. The UI returns to the
			// not-listening state and a no-audio tip shows for 2 s.
			Debug_Log.i(TAG, "==== delayRunStartListen Run ====");
			mIsListening = false;
			myCamera.TK_stopSoundToPhone(mSelectedChannel);
			if (mFrameMode == FrameMode.PORTRAIT) {
				btn_sound .setBackgroundResource(R.drawable.btn_tb_sound_switch);
			} else {
				btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
			}

			btn_sound.setEnabled(true);
			recodingprogressBar.setVisibility(View.GONE);

			recording_tip.setText(getText(R.string.txt_no_audio));
			recording_tip.setVisibility(View.VISIBLE);
			reMoveDelayRun();
			handler.postDelayed(delayRun, 2 * 1000);
		}
	};

	private Runnable delayRunQVGA = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunQVGA Run ====");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Hides the quality panel only if it is still open, so a manual close in
					// between is not undone.
					if (mIsClickQVGA) {
						videoQualityLayout.setVisibility(View.GONE);
						button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
						mIsClickQVGA = false;
					}
				}
			});
		}
	};

	/**
	 * Reconnects with the stored account and password. Case 2 cancels it once the connection is
	 * up.
	 */
	private Runnable delayRunConnect = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "==== delayRunConnect Run ====mSelectedChannel = " + mSelectedChannel);
			myCamera.TK_connect(mDevUID, mDevice.View_Account,
					mDevice.View_Password);
		}
	};

	/**
	 * Timeout for a pending setting. Case 819 cancels it through reMoveDelayRunDlg.
	 */
	private Runnable delayRunDlg = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunDlg Run ====");
			mIsSetting = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					s_progressBar.setVisibility(View.GONE);
					layout_loading.setVisibility(View.GONE);

				}
			});
			final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
					DvrLiveViewNewActivity.this, getText(R.string.txtTimeout)
					.toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};

}
