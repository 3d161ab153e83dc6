package com.soldavex.iotc;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.dewarp.DewarpView;
import com.soldavex.iotc.dewarp.SkwiGLViewListener;
import com.soldavex.iotc.utils.BaseHandler;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.ffmpeg.FFmpeg;
import com.tutk.utils.LogUtils;

import java.io.File;

/**
 * Live view screen for a fisheye camera. Decoded frames are converted to bitmaps and drawn by
 * DewarpView. mBtnLandClick serves the landscape controls and mBtnClick the portrait ones, and
 * they differ mainly in button drawables. Camera callbacks reach the UI only through handler
 * messages.
 */
public class FisheyeLiveViewActivity extends SherlockActivity implements
		MediaCodecListener, MonitorClickListener, CameraListener,
		Custom_OkCancle_Dialog.OkCancelDialogListener, IFisheyeSnapshot {

	enum FrameMode {
		PORTRAIT,
		LANDSCAPE_ROW_MAJOR,
		LANDSCAPE_COL_MAJOR
	}
	
	private FrameMode 						mFrameMode = FrameMode.PORTRAIT;
	private DeviceInfo 						mDevice = null;
	private String							mConnStatus = "";
	
	private LinearLayout linPnlCameraInfo;
	private RelativeLayout layout_loading;
	private ProgressBar s_progressBar;
	private LinearLayout layoutRecording;
	private ProgressBar recodingprogressBar;
	
	private Button btn_ConnectionStatus;
	private RelativeLayout layoutTitleBar;
	private TextView txtResolution, txtResolution1, txtBitRate, txtFrameRate, txtOnlineNumber, txtFrameCount, txtIncompleteFrameCount, txtSID, txtCMD, txtConnectionMode = null;
	private TextView txtCodec;
	private TextView txt_title;
	private ImageView play_img;
	private LinearLayout video_quality_Layout;
	private ImageButton btn_FullScreen_Hard, btn_speaker, btn_sound, btn_eventlist;
	private ImageButton button_snapshot, button_QVGA, button_recording, btn_FullScreen, button_vertical, button_horizontal;
	private ImageButton btn_DewarpMode;
	private RelativeLayout rl_online;
	private TextView recording_tip;
	private RelativeLayout toolbar_layout;
	private Button btnMAX, btnMID, btnMIN;
	
	private MyCamera 		myCamera = null;
	private boolean 		mIsSetting = false;
	private int 			mSelectedChannel = 0;
	private int 			mVideoWidth = 0;
	private int 			mVideoHeight = 0;
	private int 			mVideoFPS = 0;
	private long 			mVideoBPS = 0;
	private int 			mOnlineNm = 0;
	private int 			mFrameCount = 0;
	private int 			mIncompleteFrameCount = 0;
	private int 			mRecvFPS = 0;
	private boolean 		mIsListening = false;
	private boolean 		mIsSpeaking = false;
	private boolean 		mIsRecording = false;
	private boolean 		mIsClickQVGA = false;
	private boolean 		isShowData = false;
	private boolean 		mIsWaitSpeaking = false;
	private boolean 		mIsWaitListening = false;
	private boolean 		mSnapShot = false;
	
	private String 			mDevUID = null;
	private String 			mImgFilePath = null;
	private boolean 		isWaitForFirstI = false;
	private Context 		mContext;
	private boolean      isShowToolBar = false;
	private final int 		THUMBNAIL_LIMIT_HEIGHT = 720;
	private final int 		THUMBNAIL_LIMIT_WIDTH  = 1280;
	// Live view auto-pause interval in milliseconds (30 minutes)
	private final int 		ALET_TIME = 30*60*1000;
	
	/**
	 * -1 until the device reports a quality or a button sends one.
	 */
	private int 			quality_send_level = -1;
	
	private com.soldavex.iotc.utils.ThreadPoolProxy 	mThreadPoolProxy;	
	private int    			videoMode = 0;
	private boolean 		isSupportVideoMode = false;
	private boolean 		endSnapshot = false;
	private boolean 		isHasStoragePermission = true;
	/**
	 * Passed as the last argument of TK_startRecordingForChannel in the landscape handler. The
	 * portrait handler passes 180000 directly, so the two must be changed together.
	 */
	private long            recordingTime = 180000;
	
	private boolean 		notCheckPassword = false;
	
	private DewarpView       dewarpview = null;
	
	private ThreadTimer mThreadShowRecodTime;
	
	private Handler handler;
	private Handler hWaitForRecording;
	
	public FisheyeLiveViewActivity() {
		handler = null;
		hWaitForRecording = null;
	}
	
	/**
	 * Runs after a recording has started. It swaps the spinner for the recording bar and starts a
	 * new timer thread.
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerhWaitForRecordingCallBack = new BaseHandler.BaseHandlerCallBack(){
		@Override
		public void callBack(Message msg) {
			recodingprogressBar.setVisibility(View.GONE);
			layoutRecording.setVisibility(View.VISIBLE);
			mThreadShowRecodTime = new ThreadTimer();
			mThreadShowRecodTime.start();
		}
	};
	
	private boolean isModifyPassword = false;
	private String tmp_oldpw = "";
	private String tmp_newpw = "";
	private String tmp_UID = "";
	private InterfaceCtrl.SimpleIRegisterVideoDataListener mSimpleIRegisterVideoDataListener = new InterfaceCtrl.SimpleIRegisterVideoDataListener() {

		@Override
		public void onRecvVideoFrame(Camera camera, int avChannel,
				int isIFrame, long timestamp, boolean isKeyFrame, byte[] data) {
		}

		@Override
		public void onRecvAudioData(Camera camera, int avChannel,
				int audiocode_ID, long timestamp, byte[] data) {

		}

		@Override
		public void onReceiveVideoData(Camera camera, int avChannel,
				byte[] compress, byte[] decodeAfter, long timestamp,
				boolean isIframe) {
			
			// Width and height come from receiveFrameData. Until the first size report both are 0,
			// and the I420 buffer cannot be converted, so the frame is dropped.
			if (decodeAfter == null || mVideoWidth == 0 || mVideoHeight == 0) {
				LogUtils.E("FisheyeLiveViewActivity", "[onReceiveVideoData]-error, decodeAfter = "
						+ decodeAfter + ", mVideoWidth = " + mVideoWidth + ", mVideoHeight = " + mVideoHeight);
				return;
			}
			
			
			// One int per pixel, for example 1280 x 720 gives 921,600 ints, about 3.7 MB,
			// allocated for every decoded frame.
			int[] argbArray = new int[mVideoWidth * mVideoHeight];
			FFmpeg.nativeI420ToArgb(decodeAfter, argbArray, mVideoWidth, mVideoHeight);
			final Bitmap bmp = Bitmap.createBitmap(argbArray, mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
			
			// A snapshot request is served on the next decoded frame. The flag is cleared right
			// after, so one tap produces one snapshot.
			if (mSnapShot) {
				dewarpview.registerSnapshot(FisheyeLiveViewActivity.this);
				dewarpview.snapshot(false);
				mSnapShot = false;
			}
			
			// This frame-driven snapshot passes true where the button-driven one passes false.
			// endSnapshot is only cleared here, so it fires once per setting.
			if (endSnapshot && dewarpview != null) {
				Log.e("FisheyeLiveViewActivity", "--test 2--");
				dewarpview.registerSnapshot(FisheyeLiveViewActivity.this);
				dewarpview.snapshot(true);
				endSnapshot = false;
			}
			
			if (dewarpview != null) {
				dewarpview.setBitmap(bmp);
			}
			
		}
	};
	
	
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		@Override
		public void receiveFrameData(Camera camera, int avChannel,
				int frameCount, int incompleteFrmCnt, boolean isIframe) {
			if (!isShowData) {
				return;
			}
			
			// In this callback the two count parameters carry the frame width and height, and they
			// are used that way below.
			int width = frameCount;
			int height = incompleteFrmCnt;
			
			if (myCamera != camera || avChannel != mSelectedChannel) {
				return;
			}
			
			if (isIframe) {
				initLiveUI();
			}
			
			// The new size is stored only after initLiveUI runs. From then on, onReceiveVideoData
			// converts frames with the new dimensions.
			if (width != mVideoWidth || height != mVideoHeight) {
				initLiveUI();
				
				mVideoWidth = width;
				mVideoHeight = height;
			
				// Frames 1080 rows or taller enable the larger dewarp scale, for example 1920x1080
				// turns it on and 1280x720 turns it off.
				if (mVideoHeight >= 1080) {
					if (dewarpview != null) {
						dewarpview.setScaleMax(true);
					}
				} else {
					if (dewarpview != null) {
						dewarpview.setScaleMax(false);
					}
				}

				Debug_Log.i("FisheyeLiveViewActivity", "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = " + mVideoWidth
						+ " mVideoHeight = " + mVideoHeight);
			}
			
			Log.e("Dewarp", "receiveFrameData---Dewarp---");
			
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
				int frameRate, int onlineNm, int frameCount,
				int incompleteFrmCnt) {
			
			if ((myCamera != camera || avChannel != mSelectedChannel)) {
				return;
			}
			
			// The frame count is cumulative, so the difference from the previous report gives
			// frames received since then. For example 325 after 300 gives 25.
			mRecvFPS = frameCount - mFrameCount;
			mVideoFPS = frameRate;
			mVideoBPS = bitRate;
			mOnlineNm = onlineNm;
			mFrameCount = frameCount;
			mIncompleteFrameCount = incompleteFrmCnt;
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			// Listener callbacks do not touch views. They post to handler, which updates the UI in
			// mHandlerCallBack. Both handler fields start null in the constructor and must be
			// assigned before these listeners can fire.
			Message msg = handler.obtainMessage();
			msg.what = 99;
			msg.setData(bd);
			handler.sendMessage(msg);

			Debug_Log.i("FisheyeLiveViewActivity", "==== receiveFrameInfo ==== mVideoWidth = " + mVideoWidth
					+ " mVideoHeight = " + mVideoHeight + " frameRate = " + frameRate
					+ " mVideoBPS = " + mVideoBPS + " mRecvFPS = " + mRecvFPS);
		}

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			Debug_Log.i("FisheyeLiveViewActivity", "==== receiveSessionInfo ==== stat = " + resultCode);

			if (myCamera != camera) {
				return;
			}
			
			Bundle bd = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bd);
			handler.sendMessage(msg);
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel,
				int resultCode) {
			Debug_Log.i("FisheyeLiveViewActivity", "==== receiveChannelInfo ==== chanel = " + avChannel);

			if (camera != myCamera || avChannel != mSelectedChannel) {
				return;
			}
			
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bd);
			handler.sendMessage(msg);
			
		}
		
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel,
				int msgType, byte[] data) {
			Debug_Log.i("FisheyeLiveViewActivity", "==== receiveIOCtrlData ==== type = " + msgType);

			if (myCamera != camera) {
				return;
			}
			// The progress indicator is cleared on any IO control reply from this camera, before
			// the reply is dispatched.
			reMoveprogress();
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			bd.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = msgType;
			msg.setData(bd);
			handler.sendMessage(msg);			
		}

			
	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
		Debug_Log.i("FisheyeLiveViewActivity", "==== retStartChannel ==== ret = " + ret);
		if (myCamera != camera) {
			return;
		}
		
		Bundle bd = new Bundle();
		bd.putInt("ret", ret);
		Message msg = handler.obtainMessage();
		msg.what = 97;
		msg.setData(bd);
		handler.sendMessage(msg);
	}


		@Override
		public void retStartListen(Camera camera, int resultCode, Boolean starListenRet) {
			Debug_Log.i("FisheyeLiveViewActivity", "==== retStartListen ==== ret = " + starListenRet);
			if (myCamera != camera) {
				 return;
			}
				 
			 Bundle bd = new Bundle();
			 bd.putBoolean("listenRet", starListenRet);
			 Message msg = handler.obtainMessage();
			 msg.what = 96;
			 msg.setData(bd);
			 handler.sendMessage(msg);
		}


		@Override
		public void debugSessionInfo(Camera camera, int resultCode) {
			if (myCamera != camera) {
				return;
			}
			
			Message msg = handler.obtainMessage();
			msg.what = 95;
			handler.sendMessage(msg);			
		}


		@Override
		public void debugChannelInfo(Camera camera, int resultCode,
				int avChannel) {
			if (myCamera != camera) {
				return;
			}
			
			Message msg = handler.obtainMessage();
			msg.what = 95;
			handler.sendMessage(msg);			
		}


		@Override
		public void debugIOCtrlData(Camera camera, int resultCode,
				int msgType, int size, byte[] data) {
			if (myCamera != camera) {
				return;
			}
			
			Message msg = handler.obtainMessage();
			msg.what = 95;
			handler.sendMessage(msg);			
		}
	};
	
	
	private boolean isLiveFirst = true;
	
	
	
	// Tapping the video toggles the top and bottom bars
	private SkwiGLViewListener mGLViewClick = new SkwiGLViewListener() {
		
		@Override
		public void OnClick() {
			if (isShowToolBar) {
				isShowToolBar = false;
				
				if (toolbar_layout != null) {
					Animation animation=
							AnimationUtils.loadAnimation(FisheyeLiveViewActivity.this,
									R.anim.bottombar_slide_hide);
					toolbar_layout.startAnimation(animation);
					toolbar_layout.setVisibility(View.INVISIBLE);
				}
				
				if (layoutTitleBar != null) {
					Animation animation = AnimationUtils.loadAnimation(FisheyeLiveViewActivity.this,
							R.anim.topbar_slide_hide);
					layoutTitleBar.startAnimation(animation);
					layoutTitleBar.setVisibility(View.GONE);
				}
				
			} else {
				isShowToolBar = true;
				
				if (toolbar_layout != null) {
					Animation animation=
							AnimationUtils.loadAnimation(FisheyeLiveViewActivity.this,
									R.anim.bottombar_slide_show);
					toolbar_layout.startAnimation(animation);
					toolbar_layout.setVisibility(View.VISIBLE);
				}
				
				if (layoutTitleBar != null) {
					Animation animation = AnimationUtils.loadAnimation(FisheyeLiveViewActivity.this,
							R.anim.topbar_slide_show);
					layoutTitleBar.startAnimation(animation);
					layoutTitleBar.setVisibility(View.VISIBLE);
				}

			}
			video_quality_Layout.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
			mIsClickQVGA = false;
		}
	};

	
	private View.OnClickListener mBtnLandClick = new View.OnClickListener() {
				
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			// Quality levels sent to the device are 1, 3 and 5 for the MAX, MID and MIN buttons.
			case R.id.btnMAX:
				quality_send_level = 1;
				btnChangeQuality(quality_send_level);
				deinittipbar();
				break;

			case R.id.btnMID:
				quality_send_level = 3;
				btnChangeQuality(quality_send_level);
				deinittipbar();
				break;

			case R.id.btnMIN:
				quality_send_level = 5;
				btnChangeQuality(quality_send_level);
				deinittipbar();
				break;
			case R.id.tvTitle:
				if (mDevice != null) {
					AlertDialog.Builder dlg_modify;
					ContextThemeWrapper themedContext = new ContextThemeWrapper(FisheyeLiveViewActivity.this, R.style.HoloAlertDialog);
					dlg_modify = new AlertDialog.Builder(themedContext);
					final AlertDialog dlg = dlg_modify.create();
					dlg.setIcon(android.R.drawable.ic_menu_more);
					LayoutInflater inflater = dlg.getLayoutInflater();
					View modify_name_layout = inflater.inflate(R.layout.modify_dev_name, null);
					dlg.setView(modify_name_layout);
					TextView txtTitleTip = (TextView) modify_name_layout.findViewById(R.id.txt_titiletip);
					txtTitleTip.setText(getText(R.string.txtName));
					final EditText edtDevName = (EditText) modify_name_layout.findViewById(R.id.edtText);
					Button btnOK = (Button) modify_name_layout.findViewById(R.id.btnOK);
					Button btnCancel = (Button) modify_name_layout.findViewById(R.id.btnCancel);

					btnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String newNickName = edtDevName.getText().toString();
							// An empty name keeps the edit dialog open. A name equal to the
							// current one, ignoring case, is not saved.
							if (newNickName.length() == 0) {
								Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
										FisheyeLiveViewActivity.this,
										getText(R.string.tips_all_field_can_not_empty).toString(),
										getText(R.string.ok).toString());
								dialog.setCanceledOnTouchOutside(false);
								dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
								dialog.show();

								if (!edtDevName.isFocused()) {
									edtDevName.requestFocus();
									dialog.dismiss();
								}
								return;

							} else if (!newNickName.equalsIgnoreCase(mDevice.NickName)) {
								txt_title.setText(newNickName);
								mDevice.NickName = newNickName;
								DatabaseManager stabase = new DatabaseManager(FisheyeLiveViewActivity.this);
								// Only the name changes here; the two empty strings are written as
								// the fields between nickname and view account.
								stabase.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID, mDevice.NickName, "", "",
										mDevice.View_Account, mDevice.View_Password, mDevice.EventNotification, mDevice.ChannelIndex);
							}
							dlg.dismiss();
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
					dlg.show();
				}
				break;
			case R.id.btn_speaker:
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Util.verifyMicrophonePermissions(FisheyeLiveViewActivity.this)) {
						return;
					}
				}
				deinittipbar();
				btn_speaker.setEnabled(false);
				if (mIsSpeaking) {
					recodingprogressBar.setVisibility(View.GONE);

					// For device types 0 and 3, talking and listening cannot run together, so
					// stopping talk also stops listening.
					if (mDevice.Type == 0 || mDevice.Type == 3) {
						mIsListening = false;
						myCamera.TK_stopSoundToPhone(mSelectedChannel);
					}
					mIsSpeaking = false;
					mIsWaitSpeaking = false;
					myCamera.TK_stopSoundToDevice(mSelectedChannel);
					
					btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);

					btn_speaker.setEnabled(true);
				} else {
					if (Util.isHasPermission(mContext)) {
						// The spinner stays up and the button stays disabled until message 97
						// reports the talk result.
						recodingprogressBar.setVisibility(View.VISIBLE);

						// Types 0 and 3 allow only one audio direction, so listening and its
						// pending fallback are cancelled before talk starts.
						if (mDevice.Type == 0 || mDevice.Type == 3) {
							mIsListening = false;
							myCamera.TK_stopSoundToPhone(mSelectedChannel);
							reMoveDelayRunStartListen();
							btn_sound.setEnabled(true);
							btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
						}

						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						// Any earlier talk session is stopped before a new one starts.
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						myCamera.TK_startSoundToDevice(mSelectedChannel);
					} else {
						Toast.makeText(FisheyeLiveViewActivity.this, 
								getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			case R.id.btn_sound:
				deinittipbar();
				if (mIsListening) {
					myCamera.TK_stopSoundToPhone(mSelectedChannel);
					mIsListening = false;

					// For types 0 and 3, turning listening off also ends talking.
					if (mDevice.Type == 0 || mDevice.Type == 3) {
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						mIsSpeaking = false;
					}
					
					btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
				} else {
					// Listening on types 0 and 3 first ends any talk session and resets the
					// speaker button.
					if (mDevice.Type == 0 || mDevice.Type == 3) {
						mIsSpeaking = false;
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
					}
					mIsListening = true;
					startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
				}
				break;
				
			case R.id.btn_DewarpMode:
				setBtnDewarpMode();
				break;
				
			case R.id.button_QVGA:
				if (mIsClickQVGA) {
					deinittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
					mIsClickQVGA = false;
					reMoveDelayRunQVGA();
				} else {
					isShowToolBar = false;
					
					if (toolbar_layout != null) {
						Animation animation =
								AnimationUtils.loadAnimation(FisheyeLiveViewActivity.this,
										R.anim.bottombar_slide_hide);
						toolbar_layout.startAnimation(animation);
						toolbar_layout.setVisibility(View.INVISIBLE);
					}
					
					if (layoutTitleBar != null) {
						Animation animation = AnimationUtils.loadAnimation(FisheyeLiveViewActivity.this,
								R.anim.topbar_slide_hide);
						layoutTitleBar.startAnimation(animation);
						layoutTitleBar.setVisibility(View.GONE);
					}
					
					deinittipbar();
					inittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_lv_qvga_h);
					mIsClickQVGA = true;
					reMoveDelayRunQVGA();
					// The panel closes by itself after 2000 ms. The earlier delayed close is
					// removed first so only one is pending.
					handler.postDelayed(delayRunQVGA, 2000);
				}
				break;
				
			case R.id.button_snapshot:
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Util.verifyStoragePermissions(FisheyeLiveViewActivity.this)) {
						return;
					}
				}
				deinittipbar();
				if (isSDCardValid()) {
					File sdCardDir = Environment.getExternalStorageDirectory();
					String snapshotDirPath = sdCardDir.getAbsolutePath() + "/Snapshot/";
					File snapshotDirFile = new File(snapshotDirPath);
					// The path is Snapshot/<UID>/CH<n>. The channel is 1-based in the name, so
					// channel 0 is CH1.
					String snapshotDirCamUidPath = snapshotDirFile.getAbsolutePath() + File.separator + mDevUID;
					File snapshotDirCamUidFile = new File(snapshotDirCamUidPath);
					String snapshotDirCamUidChPath = snapshotDirCamUidFile.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1);
					File snapshotDirCamUidChFile = new File(snapshotDirCamUidChPath);

					// Each level is created separately, parent first, because mkdir creates one
					// directory only.
					if (!snapshotDirFile.exists()) {
						try {
							snapshotDirFile.mkdir();
						} catch (SecurityException Ex) {
						}
					}

					if (!snapshotDirCamUidFile.exists()) {
						try {
							snapshotDirCamUidFile.mkdir();
						} catch (SecurityException Ex) {
						}
					}

					if (!snapshotDirCamUidChFile.exists()) {
						try {
							snapshotDirCamUidChFile.mkdir();
						} catch (SecurityException Ex) {
						}
					}

					// The shot is taken by the next decoded frame in onReceiveVideoData, which
					// uses this path.
					mImgFilePath = snapshotDirCamUidChFile.getAbsolutePath() + File.separator + getFileNameWithTime();

					mSnapShot = true;
				}

				break;
				
			case R.id.button_recording:
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Util.verifyStoragePermissions(FisheyeLiveViewActivity.this)) {
						return;
					}
				}
				deinittipbar();
				if (mIsRecording) {
					deInitiRecord();
				} else {
					// Recording needs more than 300 from getAvailaleSize; otherwise only the size
					// tip is shown.
					if (getAvailaleSize() > 300) {
						recodingprogressBar.setVisibility(View.VISIBLE);
						
						// Only these video codecs can be recorded
						if (myCamera.TK_getVideoCodecId(mSelectedChannel) == 78
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 80
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 79
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 76
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 81
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 82) {
							
							// The landscape handler also disables the vertical and horizontal mode
							// buttons while recording; the portrait handler does not.
							button_snapshot.setEnabled(false);
							button_QVGA.setEnabled(false);
							button_vertical.setEnabled(false);
							button_horizontal.setEnabled(false);
							mIsRecording = true;
							myCamera.TK_startSoundToPhone(mSelectedChannel, mIsListening);
							button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
							
							File sdCardDir = Environment.getExternalStorageDirectory();
							String recordDirPath = sdCardDir.getAbsolutePath() + "/Record/";
							File recordDirFile = new File(recordDirPath);
							String recordDirCamUidPath = recordDirFile.getAbsolutePath() + File.separator + mDevUID;
							File recordDirCamUidFile = new File(recordDirCamUidPath);
							String recordDirCamUidChPath = recordDirCamUidFile.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1);
							File recordDirCamUidChFile = new File(recordDirCamUidChPath);
							
							// Record/<UID>/CH<n> is built one level at a time, parent first,
							// because mkdir creates one directory only.
							if (!recordDirFile.exists()) {
								try {
									recordDirFile.mkdir();
								} catch (SecurityException e) {
								}
							}

							if (!recordDirCamUidFile.exists()) {
								try {
									recordDirCamUidFile.mkdir();
								} catch (SecurityException e) {
								}
							}

							if (!recordDirCamUidChFile.exists()) {
								try {
									recordDirCamUidChFile.mkdir();
								} catch (SecurityException e) {
								}
							}
							
							final String fileName = getFileNameWithTime2();
							final String path = recordDirCamUidChFile.getAbsolutePath() + File.separator + fileName;
							// The thumbnail path swaps every "mp4" in the file name for "png". It
							// becomes mImgFilePath for this recording.
							final String path2  = recordDirCamUidChFile.getAbsolutePath() + File.separator + fileName.replace("mp4", "png");
							
							mImgFilePath = path2;
							
							// Recording starts off the UI thread. Only on success does
							// hWaitForRecording switch the UI to the recording state, so the
							// spinner stays up when it fails.
							mThreadPoolProxy.submit(new Runnable() {
							   @Override
							   public void run() {
								   if(myCamera == null){
									   return;
								   }else{							   
										if(myCamera.TK_startRecordingForChannel(path, true, 0,recordingTime)){
											myCamera.SetCameraListener(null);
											myCamera.setThumbnailPath(path, mContext);
											hWaitForRecording.sendEmptyMessage(0);
										}
									}
							   }
							});
							
						} else {
							recodingprogressBar.setVisibility(View.GONE);
							Toast.makeText(mContext, R.string.recording_tips_format,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(mContext, R.string.recording_tips_size,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			case R.id.btn_FullScreen:
			case R.id.btn_FullScreen_Hard:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Landscape is requested only when it is not already requested, so repeat
						// taps do nothing.
						if (FisheyeLiveViewActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							FisheyeLiveViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					}
				});
				break;

			case R.id.button_vertical:
				if (myCamera != null) {
					int mode = 0;
					
					// Vertical flips bit 0 of the mode: 0 and 1 swap, 2 and 3 swap. For example
					// mode 2 sends 3. Any other videoMode sends 0.
					switch (videoMode) {
						case 0:
							mode = 1;
							break;
							
						case 1:
							mode = 0;
							break;
							
						case 2:
							mode = 3;
							break;
							
						case 3:
							mode = 2;
							break;

						default:
							break;
					}
					Log.i("FisheyeLiveViewActivity", "\u8bbe\u7f6e\u6a21\u5f0f-\u4e0a\u4e0b\uff1a" + mode);
					myCamera.TK_commandSetVideoModeReq(mSelectedChannel, (byte)mode);
					
				}
				
				break;
				
			case R.id.button_horizontal:
				if (myCamera != null) {
					int mode = 0;
					// Horizontal flips bit 1 of the mode: 0 and 2 swap, 1 and 3 swap. For example
					// mode 1 sends 3. Any other videoMode sends 0.
					switch (videoMode) {
						case 0:
							mode = 2;
							break;
							
						case 1:
							mode = 3;
							break;
							
						case 2:
							mode = 0;
							break;
							
						case 3:
							mode = 1;
							break;
	
						default:
							break;
					}
					Log.i("FisheyeLiveViewActivity", "\u8bbe\u7f6e\u6a21\u5f0f-\u5de6\u53f3\uff1a" + mode);
					myCamera.TK_commandSetVideoModeReq(mSelectedChannel, (byte)mode);
					
				}
				break;
				
			default:
				break;
			}
			
		}
	
	};
	
	private View.OnClickListener mBtnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			case R.id.bar_right_imgBtn: {
				Bundle bundle = new Bundle();
				// Request code 2 opens the device editor with the device's stored status. The
				// event list below uses request code 3 and the live status string.
				bundle.putString("dev_uid", mDevice.UID);
				bundle.putString("dev_uuid", mDevice.UUID);
				bundle.putString("dev_nickname", mDevice.NickName);
				bundle.putString("conn_status", mDevice.Status);
				bundle.putString("view_acc", mDevice.View_Account);
				bundle.putString("view_pwd", mDevice.View_Password);
				bundle.putInt("camera_channel", mDevice.ChannelIndex);
				Intent intentEdit = new Intent();
				intentEdit.putExtras(bundle);
				intentEdit.setClass(FisheyeLiveViewActivity.this,
						EditDeviceActivity.class);
				startActivityForResult(intentEdit, 2);
				break;
			}

			case R.id.btnMAX:
				quality_send_level = 1;
				btnChangeQuality(quality_send_level);
				deinittipbar();
				break;

			case R.id.btnMID:
				quality_send_level = 3;
				btnChangeQuality(quality_send_level);
				deinittipbar();
				break;

			case R.id.btnMIN:
				quality_send_level = 5;
				btnChangeQuality(quality_send_level);
				deinittipbar();
				break;
			case R.id.bar_text:
				if (mDevice != null) {
					AlertDialog.Builder dlg_modify;

					ContextThemeWrapper themedContext = new ContextThemeWrapper(
							FisheyeLiveViewActivity.this, R.style.HoloAlertDialog);
					dlg_modify = new AlertDialog.Builder(themedContext);
					final AlertDialog dlg = dlg_modify.create();
					dlg.setIcon(android.R.drawable.ic_menu_more);
					LayoutInflater inflater = dlg.getLayoutInflater();
					View modify_name_layout = inflater
							.inflate(R.layout.modify_dev_name, null);
					dlg.setView(modify_name_layout);
					TextView txtTitleTip = (TextView) modify_name_layout
							.findViewById(R.id.txt_titiletip);
					txtTitleTip.setText(getText(R.string.txtName));
					final EditText edtDevName = (EditText) modify_name_layout
							.findViewById(R.id.edtText);
					Button btnOK = (Button) modify_name_layout
							.findViewById(R.id.btnOK);
					Button btnCancel = (Button) modify_name_layout
							.findViewById(R.id.btnCancel);

					btnOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String newNickName = edtDevName.getText()
									.toString();
							if (newNickName.length() == 0) {
								Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
										FisheyeLiveViewActivity.this,
										getText(
												R.string.tips_all_field_can_not_empty)
												.toString(), getText(R.string.ok)
												.toString());
								dialog.setCanceledOnTouchOutside(false);
								dialog.getWindow().setWindowAnimations(
										R.style.setting_dailog_animstyle);
								dialog.show();

								if (!edtDevName.isFocused()) {
									edtDevName.requestFocus();
									dialog.dismiss();
								}
								return;

							} else if (!newNickName
									.equalsIgnoreCase(mDevice.NickName)) {
								txt_title.setText(newNickName);
								mDevice.NickName = newNickName;
								DatabaseManager stabase = new DatabaseManager(
										FisheyeLiveViewActivity.this);
								stabase.updateDeviceInfoByDBID(mDevice.DBID,
										mDevice.UID, mDevice.NickName, "", "",
										mDevice.View_Account,
										mDevice.View_Password,
										mDevice.EventNotification,
										mDevice.ChannelIndex);
							}
							dlg.dismiss();
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});

					dlg.show();
				}

				break;

			case R.id.btn_sound:
				deinittipbar();
				if (mIsListening) {
					myCamera.TK_stopSoundToPhone(mSelectedChannel);
					mIsListening = false;

					if (mDevice.Type == 0 || mDevice.Type == 3) {
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						mIsSpeaking = false;
					}
					
						btn_sound
								.setBackgroundResource(R.drawable.btn_tb_sound_switch);
					

				} else {
					if (mDevice.Type == 0 || mDevice.Type == 3) {
						mIsSpeaking = false;
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						
							btn_speaker
									.setBackgroundResource(R.drawable.btn_call_on_switch);
						
					}
					mIsListening = true;
					startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
				}
				break;

			case R.id.btn_speaker:
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Util.verifyMicrophonePermissions(FisheyeLiveViewActivity.this)) {
						return;
					}
				}
				deinittipbar();
				btn_speaker.setEnabled(false);
				if (mIsSpeaking) {
					recodingprogressBar.setVisibility(View.GONE);

					// Same single-direction rule as the landscape handler, for device types 0 and
					// 3.
					if (mDevice.Type == 0 || mDevice.Type == 3) {
						mIsListening = false;
						myCamera.TK_stopSoundToPhone(mSelectedChannel);
					}
					mIsSpeaking = false;
					mIsWaitSpeaking = false;
					myCamera.TK_stopSoundToDevice(mSelectedChannel);
					
						btn_speaker
								.setBackgroundResource(R.drawable.btn_call_on_switch);
					
					btn_speaker.setEnabled(true);
				} else {
					if (Util.isHasPermission(mContext)) {
						recodingprogressBar.setVisibility(View.VISIBLE);
						// Listening and its pending fallback are cancelled before talk starts on
						// types 0 and 3.
						if (mDevice.Type == 0 || mDevice.Type == 3) {
							mIsListening = false;
							myCamera.TK_stopSoundToPhone(mSelectedChannel);
							reMoveDelayRunStartListen();
							btn_sound.setEnabled(true);
								btn_sound
										.setBackgroundResource(R.drawable.btn_tb_sound_switch);
							
						}

						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						myCamera.TK_startSoundToDevice(mSelectedChannel);
					} else {
						Toast.makeText(FisheyeLiveViewActivity.this,
								getText(R.string.txt_permission),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.btn_eventlist: {
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevice.UID);
				bundle.putString("dev_uuid", mDevice.UUID);
				bundle.putString("dev_nickname", mDevice.NickName);
				bundle.putString("conn_status", mConnStatus);
				bundle.putString("view_acc", mDevice.View_Account);
				bundle.putString("view_pwd", mDevice.View_Password);
				// The event list always opens for channel 0, whatever channel is selected.
				bundle.putInt("camera_channel", 0);
				Intent intentEventlist = new Intent();
				intentEventlist.putExtras(bundle);
				intentEventlist.setClass(FisheyeLiveViewActivity.this,
						EventListActivity.class);
				startActivityForResult(intentEventlist, 3);
				break;
			}

			case R.id.btn_DewarpMode:
				setBtnDewarpMode();
				break;

			case R.id.btn_FullScreen:
			case R.id.btn_FullScreen_Hard:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (FisheyeLiveViewActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							FisheyeLiveViewActivity.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					}
				});
				break;

			case R.id.rl_online:
				if (btn_ConnectionStatus == null) {
					break;
				}
				// While connecting, a tap does nothing. Connected starts video, wrong password
				// asks for a new one, and any other state reconnects.
				if (!getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {

					if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
						reMoveDelayRun30Min();
						// The earlier 30-minute pause is removed before a new one is posted, so
						// only one is pending. 30 x 60 x 1000 = 1,800,000 ms.
						handler.postDelayed(delayRun30Min, ALET_TIME);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The password is treated as weak when it is not mixed characters
								// or its length is outside 8 to 20, and then a change is offered
								// instead of starting video. notCheckPassword skips the check.
								if (!notCheckPassword && (!Util.isMuxCharNum(mDevice.View_Password)
										|| mDevice.View_Password.length() < 8
										|| mDevice.View_Password.length() > 20)) {

									tmp_oldpw = mDevice.View_Password;
									final Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(
											FisheyeLiveViewActivity.this,
											getText(R.string.txt_modify_camera_password)
													.toString(),
											getText(R.string.txt_modify_camera_password_ok)
													.toString(),
											getText(R.string.txt_modify_camera_password_no)
													.toString());
									dialog.isShowAlarm(true);
									dialog.setCanceledOnTouchOutside(false);
									dialog.getWindow()
											.setWindowAnimations(
													R.style.setting_dailog_animstyle);
									Custom_OkCancle_Dialog
											.SetDialogListener(FisheyeLiveViewActivity.this);
									dialog.show();
								} else {

									s_progressBar.setVisibility(View.VISIBLE);

									rl_online.setVisibility(View.VISIBLE);
									play_img.setVisibility(View.GONE);

									myCamera.setNoMonitorFlag(true);

									myCamera.TK_startShowWithYUV(mSelectedChannel,
											true, true, false);
								}
							}
						}, 0);

					} else if (getText(R.string.connstus_wrong_password).toString()
							.equals(mConnStatus)) {
						AlertDialog.Builder dlg_modify;

						ContextThemeWrapper themedContext = new ContextThemeWrapper(
								FisheyeLiveViewActivity.this, R.style.HoloAlertDialog);
						dlg_modify = new AlertDialog.Builder(themedContext);
						final AlertDialog dlg = dlg_modify.create();
						dlg.setIcon(android.R.drawable.ic_menu_more);
						LayoutInflater inflater = dlg.getLayoutInflater();
						View modify_name_layout = inflater
								.inflate(R.layout.modify_dev_password, null);
						dlg.setView(modify_name_layout);
						TextView txtTitleTip = (TextView) modify_name_layout
								.findViewById(R.id.txt_titiletip);
						txtTitleTip.setText(getText(R.string.txt_input_password));
						final EditText edtDevName = (EditText) modify_name_layout
								.findViewById(R.id.edtText);
						Button btnOK = (Button) modify_name_layout
								.findViewById(R.id.btnOK);
						Button btnCancel = (Button) modify_name_layout
								.findViewById(R.id.btnCancel);

						btnOK.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								String newPassword = edtDevName.getText()
										.toString();
								// The typed password is stored and written to the database before
								// reconnecting, so the reconnect uses it.
								mDevice.View_Password = newPassword;
								DatabaseManager stabase = new DatabaseManager(
										FisheyeLiveViewActivity.this);
								stabase.updateDeviceInfoByDBID(mDevice.DBID,
										mDevice.UID, mDevice.NickName, "", "",
										mDevice.View_Account,
										mDevice.View_Password,
										mDevice.EventNotification,
										mDevice.ChannelIndex);
								myCamera.TK_disconnect();
								myCamera.TK_connect(mDevice.UID,
										mDevice.View_Account,
										mDevice.View_Password);

								dlg.dismiss();
							}
						});

						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});

						dlg.show();
					} else if(myCamera != null){
						// The posted runnable runs after this click returns. The session is
						// disconnected now and disconnected again right before connecting.
						myCamera.TK_disconnect();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								myCamera.TK_disconnect();
								myCamera.TK_connect(mDevice.UID,
										mDevice.View_Account,
										mDevice.View_Password);
							}
						}, 0);
					}
						
				}
				
				break;

			case R.id.button_QVGA:
				if (mIsClickQVGA) {
					deinittipbar();
						button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
					
					mIsClickQVGA = false;
					reMoveDelayRunQVGA();
				} else {
					deinittipbar();
					inittipbar();
						button_QVGA.setBackgroundResource(R.drawable.btn_lv_qvga_h);

					mIsClickQVGA = true;
					reMoveDelayRunQVGA();
					// The panel closes by itself after 2000 ms. The earlier delayed close is
					// removed first so only one is pending.
					handler.postDelayed(delayRunQVGA, 2000);
				}
				break;

			case R.id.button_snapshot:
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Util.verifyStoragePermissions(FisheyeLiveViewActivity.this)) {
						return;
					}
				}
				deinittipbar();
				if (isSDCardValid()) {
					File sdCardDir = Environment.getExternalStorageDirectory();
					String snapshotDirPath = sdCardDir.getAbsolutePath() + "/Snapshot/";
					File snapshotDirFile = new File(snapshotDirPath);
					String snapshotDirCamUidPath = snapshotDirFile.getAbsolutePath() + File.separator + mDevUID;
					File snapshotDirCamUidFile = new File(snapshotDirCamUidPath);
					String snapshotDirCamUidChPath = snapshotDirCamUidFile.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1);
					File snapshotDirCamUidChFile = new File(snapshotDirCamUidChPath);

					// Each level is created separately, parent first, because mkdir creates one
					// directory only.
					if (!snapshotDirFile.exists()) {
						try {
							snapshotDirFile.mkdir();
						} catch (SecurityException Ex) {
						}
					}

					if (!snapshotDirCamUidFile.exists()) {
						try {
							snapshotDirCamUidFile.mkdir();
						} catch (SecurityException Ex) {
						}
					}

					if (!snapshotDirCamUidChFile.exists()) {
						try {
							snapshotDirCamUidChFile.mkdir();
						} catch (SecurityException Ex) {
						}
					}

					mImgFilePath = snapshotDirCamUidChFile.getAbsolutePath() + File.separator + getFileNameWithTime();

					mSnapShot = true;
				}
				
				break;

			case R.id.button_recording:
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Util.verifyStoragePermissions(FisheyeLiveViewActivity.this)) {
						return;
					}
				}
				deinittipbar();
				if (mIsRecording) {
					deInitiRecord();
				} else {
					if (getAvailaleSize() > 300) {
						recodingprogressBar.setVisibility(View.VISIBLE);
						
						// Only these video codecs can be recorded
						if (myCamera.TK_getVideoCodecId(mSelectedChannel) == 78
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 80
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 79
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 76
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 81
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 82) {
							
							button_snapshot.setEnabled(false);
							button_QVGA.setEnabled(false);
							mIsRecording = true;
							myCamera.TK_startSoundToPhone(mSelectedChannel, mIsListening);
							button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
							
							File sdCardDir = Environment.getExternalStorageDirectory();
							String recordDirPath = sdCardDir.getAbsolutePath() + "/Record/";
							File recordDirFile = new File(recordDirPath);
							String recordDirCamUidPath = recordDirFile.getAbsolutePath() + File.separator + mDevUID;
							File recordDirCamUidFile = new File(recordDirCamUidPath);
							String recordDirCamUidChPath = recordDirCamUidFile.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1);
							File recordDirCamUidChFile = new File(recordDirCamUidChPath);
							
							// Record/<UID>/CH<n> is built one level at a time, parent first,
							// because mkdir creates one directory only.
							if (!recordDirFile.exists()) {
								try {
									recordDirFile.mkdir();
								} catch (SecurityException e) {
								}
							}

							if (!recordDirCamUidFile.exists()) {
								try {
									recordDirCamUidFile.mkdir();
								} catch (SecurityException e) {
								}
							}

							if (!recordDirCamUidChFile.exists()) {
								try {
									recordDirCamUidChFile.mkdir();
								} catch (SecurityException e) {
								}
							}
							
							final String fileName = getFileNameWithTime2();
							final String path = recordDirCamUidChFile.getAbsolutePath() + File.separator + fileName;
							// The thumbnail path swaps every "mp4" in the file name for "png".
							final String path2  = recordDirCamUidChFile.getAbsolutePath() + File.separator + fileName.replace("mp4", "png");
							
							mImgFilePath = path2;
							
							mThreadPoolProxy.submit(new Runnable() {
							   @Override
							   public void run() {
								   if(myCamera == null){
									   return;
								   }else{
										// Uses the literal 180000 instead of recordingTime; keep
										// the two equal.
										if(myCamera.TK_startRecordingForChannel(path, true, 0,180000)){
											myCamera.SetCameraListener(null);
											myCamera.setThumbnailPath(path, mContext);
											hWaitForRecording.sendEmptyMessage(0);
										}
									}
							   }
							});
							
						} else {
							recodingprogressBar.setVisibility(View.GONE);
							Toast.makeText(mContext, R.string.recording_tips_format,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(mContext, R.string.recording_tips_size,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.button_vertical:
				if (myCamera != null) {
					int mode = 0;
					
					switch (videoMode) {
						case 0:
							mode = 1;
							break;
							
						case 1:
							mode = 0;
							break;
							
						case 2:
							mode = 3;
							break;
							
						case 3:
							mode = 2;
							break;

						default:
							break;
					}
					Log.i("FisheyeLiveViewActivity", "\u8bbe\u7f6e\u6a21\u5f0f-\u4e0a\u4e0b\uff1a" + mode);
					myCamera.TK_commandSetVideoModeReq(mSelectedChannel, (byte)mode);
				}
				
				break;
				
			case R.id.button_horizontal:
				if (myCamera != null) {
					int mode = 0;
					
					switch (videoMode) {
						case 0:
							mode = 2;
							break;
							
						case 1:
							mode = 3;
							break;
							
						case 2:
							mode = 0;
							break;
							
						case 3:
							mode = 1;
							break;
	
						default:
							break;
					}
					Log.i("FisheyeLiveViewActivity", "\u8bbe\u7f6e\u6a21\u5f0f-\u5de6\u53f3\uff1a" + mode);
					myCamera.TK_commandSetVideoModeReq(mSelectedChannel, (byte)mode);
					
				}
				break;

			default:
				break;
			}

		}
	};

	private boolean panoOrFlat = false;
	
	/**
	 * Handles every message posted by the camera listeners. msg.what shares one number space:
	 * connection states 1 to 8 from session and channel results, IO control types such as 801 and
	 * 883, and local codes 95 to 99. A result code or IO type equal to a local code would land in
	 * the local case, so new local codes must stay clear of the others.
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
		@Override
		public void callBack(Message msg) {
			Bundle bd = msg.getData();
			// Bundle.getInt returns 0 when the key is absent. receiveSessionInfo puts no
			// "avChannel", so a state-2 message from it is compared as channel 0 against
			// mSelectedChannel.
			int avChannel = bd.getInt("avChannel");
			byte[] data = bd.getByteArray("data");
			// The defaults -1 and false apply to messages that did not carry these keys; only 97
			// and 96 set them.
			int ret = bd.getInt("ret", -1);
			Boolean starListenRet = bd.getBoolean("listenRet", false);
			final St_SInfo session = new St_SInfo();
			
			switch (msg.what) {
				// The first 4 bytes hold a little-endian result. The buttons are updated to
				// quality_send_level only when the device reports 0, so a rejected change leaves
				// them as they were.
				case 801: {
					byte[] bufReq = new byte [4];
					System.arraycopy(data, 0, bufReq, 0, 4);
					int setResult = Packet.byteArrayToInt_Little(bufReq);
					Debug_Log.i("FisheyeLiveViewActivity", " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + setResult);
					if (setResult == 0) {
						setQualityBtn(quality_send_level);
					}
					break;
				}
					
				// Byte 4 holds the device's current quality. It replaces quality_send_level so
				// later set replies highlight the right button.
				case 803: {
					byte videoQuality = data[4];
					Debug_Log.i("FisheyeLiveViewActivity", " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + videoQuality);
					quality_send_level = videoQuality;
					setQualityBtn(videoQuality);
					break;
				}

				// Receiving the reply cancels the delayRunDlg timeout first, so its timeout dialog
				// cannot appear after a real answer.
				case 819: {
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					// Only a reply to a password change made from this screen is acted on;
					// otherwise the reply is ignored.
					if (isModifyPassword) {
						byte[] bufResp = new byte[4];
						System.arraycopy(data, 0, bufResp, 0, 4);
						int modifyResult = Packet.byteArrayToInt_Little(bufResp);
						Debug_Log.i("FisheyeLiveViewActivity", " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + modifyResult);
						// On success the new password is saved and the session is reconnected with
						// it. OK then sets isAutoRunLive and clicks rl_online, so the video
						// restarts once the reconnect reaches state 2.
						if (modifyResult == 0) {
							mDevice.View_Password = tmp_newpw;
							new DatabaseManager(FisheyeLiveViewActivity.this).updateDeviceLocalPW(mDevice.UID, tmp_newpw);
							myCamera.TK_disconnect();
							myCamera.TK_connect(mDevice.UID, mDevice.View_Account, mDevice.View_Password);
							final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
									FisheyeLiveViewActivity.this,
									getText(R.string.txt_Change_Password_Success).toString(),
									getText(R.string.ok).toString());
							dlg.setCanceledOnTouchOutside(false);
							dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dlg.show();
							((Button) dlg.findViewById(R.id.btnSingle)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
									HomeFragment.isAutoRunLive = true;
									rl_online.performClick();
								}
							});
						} else {
							// On failure the pending new password is reset to the old one, so a
							// retry starts from the stored value.
							tmp_newpw = tmp_oldpw;
							Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
									FisheyeLiveViewActivity.this,
									getText(R.string.tips_new_passwords_do_not_match).toString(),
									getText(R.string.ok).toString());
							dialog.setCanceledOnTouchOutside(false);
							dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dialog.show();
						}
					}
					break;
				}

				case 881:
					// Byte 4 of the reply is the set-mode result. 0 triggers a fresh get-mode
					// request, so videoMode is refreshed by the 883 reply rather than assumed.
					if (data[4] == 0 && myCamera != null) {
						myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
						Log.i("FisheyeLiveViewActivity", "\u8bbe\u7f6e\u89c6\u9891\u6a21\u5f0f\u6210\u529f\uff0c\u51c6\u5907\u83b7\u53d6");
					}
					break;

				// The first get-mode reply marks the device as supporting video modes. Byte 4
				// becomes the current videoMode that the vertical and horizontal buttons flip.
				case 883: {
					isSupportVideoMode = true;
					byte mode = data[4];
					videoMode = mode;
					Log.i("FisheyeLiveViewActivity", "\u83b7\u53d6\u89c6\u9891\u6a21\u5f0f\uff1a" + (int) mode);
					break;
				}

				case 1089:
					Packet.byteArrayToInt_Little(data, 0);
					break;

				case 1091:
					Packet.byteArrayToInt_Little(data, 0);
					Packet.byteArrayToInt_Little(data, 4);
					break;

				case 95:
					if (Debug_Log.isDebug) {
						if (txtSID != null) {
							txtSID.setText(String.valueOf(myCamera.debugSID) + ","
									+ String.valueOf(myCamera.debugavIndex) + "  ");
						}

						if (txtCMD != null) {
							txtCMD.setText(String.valueOf(myCamera.debugavIOType) + ","
									+ String.valueOf(myCamera.debugavIOret) + "  ");
						}
					}
					break;
					
				case 96:
					Debug_Log.i("FisheyeLiveViewActivity", "==== START_LISTEN_RET run ==== starListenRet = " + starListenRet);
					// A listen result counts only while a start is pending and it succeeded.
					// Cancelling delayRunStartListen stops its fallback from undoing this start.
					if (mIsWaitListening && starListenRet) {
						mIsWaitListening = false;
						recodingprogressBar.setVisibility(View.GONE);
						btn_sound.setEnabled(true);
						reMoveDelayRunStartListen();
						
						if (mFrameMode == FrameMode.PORTRAIT) {
							btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_h);
						} else {
							btn_sound.setBackgroundResource(R.drawable.btn_lv_sound_s_h);
						}
						mIsListening = true;
					}
					break;
					
				case 97:
					Debug_Log.i("FisheyeLiveViewActivity", "==== START_CHANNEL_RET run ==== starChannelRet = " + ret);
					recodingprogressBar.setVisibility(View.GONE);
					btn_speaker.setEnabled(true);
					// A negative result means talk could not start. -99 shows the format tip and
					// any other failure shows the channel tip, hidden again after 2000 ms.
					if (ret < 0) {
						mIsSpeaking = false;
						if (mFrameMode == FrameMode.PORTRAIT) {
							btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
						} else {
							btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
						}

						if (ret == -99) { 
							recording_tip.setText(getText(R.string.recording_tips_format));
						} else {
							recording_tip.setText(getText(R.string.tips_failed_create_channel));
						}
						recording_tip.setVisibility(View.VISIBLE);

						reMoveDelayRun();
						handler.postDelayed(delayRun, 2000);
					} else {
						if (mFrameMode == FrameMode.PORTRAIT) {
							btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
						} else {
							btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
						}
						mIsWaitSpeaking = false;
						mIsSpeaking = true;
					}
					break;
					
				// Shows the snapshot-saved tip for 2000 ms.
				case 98:
					recording_tip.setText(getText(R.string.tips_snapshot_ok));
					recording_tip.setVisibility(View.VISIBLE);

					reMoveDelayRun();
					handler.postDelayed(delayRun, 2000);
					break;
					
				case 99:
					Debug_Log.i("FisheyeLiveViewActivity", "\n==== txtResolution : " + mVideoWidth + "x" + mVideoHeight
							+ "\n==== AudioInputCodecId audioformat : " +
							String.format("AIN : 0x%02X", myCamera.TK_getAudioInputCodecId(mSelectedChannel))
							+ "\n==== AudioOutputCodecId " +
							String.format("AOUT : 0x%02X", myCamera.TK_getAudioOutputCodecId(mSelectedChannel))
							+ "\n==== VideoCodecId run ==== " +
							String.format("VOUT : 0x%02X", myCamera.TK_getVideoCodecId(mSelectedChannel)));
					
					if (Debug_Log.isDebug) {
						IOTCAPIs.IOTC_Session_Check(myCamera.getMSID(), session);
						txtResolution1.setVisibility(View.GONE);
						linPnlCameraInfo.setVisibility(View.VISIBLE);

						// The resolution text is written only after isWaitForFirstI is set. The
						// debug panel and the plain resolution label are shown one at a time.
						if (isWaitForFirstI && txtResolution != null) {
							setResolution(txtResolution);
						}

						if (txtFrameRate != null) {
							txtFrameRate.setText(String.valueOf(mVideoFPS) + "  ");
						}

						if (txtBitRate != null) {
							txtBitRate.setText(String.valueOf(mVideoBPS) + "Kbps");
						}

						if (txtOnlineNumber != null) {
							txtOnlineNumber.setText(String.valueOf(mOnlineNm) + "  ");
						}

						if (txtSID != null) {
							txtSID.setText(String.valueOf(myCamera.debugSID) + ","
									+ String.valueOf(myCamera.debugavIndex) + "  ");
						}

						if (txtCMD != null) {
							txtCMD.setText(String.valueOf(myCamera.debugavIOType) + ","
									+ String.valueOf(myCamera.debugavIOret) + "  ");
						}

						if (txtFrameCount != null) {
							txtFrameCount.setText(String.valueOf(mFrameCount) + "  ");
						}
						if (txtIncompleteFrameCount != null) {
							txtIncompleteFrameCount.setText(String.valueOf(mIncompleteFrameCount) + "  ");
						}

						if (txtConnectionMode != null) {
							// -1 is the mode shown when there is no camera.
							byte r =-1;
							if(myCamera != null){
								r=session.Mode;
							}
							txtConnectionMode.setText(getSessionMode(r)
									+ " C: " + IOTCAPIs.IOTC_Get_Nat_Type() +
									", D: " + session.NatType + ",R" + myCamera.getbResend() + "   ");
						}

						if (txtCodec != null) {
							txtCodec.setText(HomeFragment.isRunSoft ?" SW" :" HW");
						}
					} else {
						txtResolution1.setVisibility(View.VISIBLE);
						linPnlCameraInfo.setVisibility(View.GONE);
						if (isWaitForFirstI && txtResolution1 != null) {
							setResolution(txtResolution1);
						}
					}
					break;

				case 1:
					
					Debug_Log.i("FisheyeLiveViewActivity", "==== CONNECTION_STATE_CONNECTING run ==== ");
					deInitLiveUI();
					if(myCamera.TK_isSessionConnected() && myCamera.TK_isChannelConnected(mSelectedChannel)){

					}else{
						mConnStatus = getText(R.string.connstus_connecting).toString();
						if (btn_ConnectionStatus != null) {
							btn_ConnectionStatus.setText(mConnStatus);
							btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
						}
						setLiveBgUI(mConnStatus);
					}
					break;

				case 2:
				   	Debug_Log.i("FisheyeLiveViewActivity", "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + HomeFragment.isAutoRunLive);
						
					// Live view is treated as connected only when the session is up and the
					// selected channel is up. If only the session is up, channel 0 is started and
					// a later state message is expected.
					if (myCamera.TK_isSessionConnected() && (avChannel == mSelectedChannel) && myCamera.TK_isChannelConnected(mSelectedChannel)) {
						
						myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
						initAudioFormat();
						mConnStatus = getText(R.string.connstus_connected).toString();
						if (btn_ConnectionStatus != null) {
							btn_ConnectionStatus.setText(mConnStatus);
							btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
						}

						// isAutoRunLive is consumed here, so an automatic start happens once per
						// connection. Otherwise the screen waits for a tap on rl_online.
						if (HomeFragment.isAutoRunLive) {
							HomeFragment.isAutoRunLive = false;
							rl_online.setVisibility(View.GONE);

							reMoveDelayRun30Min();
							handler.postDelayed(delayRun30Min, ALET_TIME);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									// This check applies only the mixed-character rule. The tap
									// path at rl_online also requires a length of 8 to 20.
									if (!notCheckPassword && !Util.isMuxCharNum(mDevice.View_Password)) {
										
										tmp_oldpw = mDevice.View_Password;
										final Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(
												FisheyeLiveViewActivity.this,
												getText(R.string.txt_modify_camera_password)
														.toString(),
												getText(R.string.txt_modify_camera_password_ok)
														.toString(),
												getText(R.string.txt_modify_camera_password_no)
														.toString());
										dialog.isShowAlarm(true);
										dialog.setCanceledOnTouchOutside(false);
										dialog.getWindow()
												.setWindowAnimations(
														R.style.setting_dailog_animstyle);
										Custom_OkCancle_Dialog
												.SetDialogListener(FisheyeLiveViewActivity.this);
										dialog.show();

									} else {
										
										myCamera.setNoMonitorFlag(true);
										
										myCamera.TK_startShowWithYUV(mSelectedChannel, true, true, false);
									}
								}
							}, 0);

						} else {
							setLiveBgUI(mConnStatus);
						}
						
					} else if (myCamera.TK_isSessionConnected()) {
						myCamera.TK_start(0);
					}
					break;

				// States 3, 4, 6 and 8 all show disconnected and 5 shows wrong password. Each
				// tears down the live UI first.
				case 3:
					deInitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;

				case 4:
					deInitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;

				case 5:
					deInitLiveUI();
					mConnStatus = getText(R.string.connstus_wrong_password).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;

				case 6:
					deInitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;

				case 8:
					deInitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;

				default  :
					break;
			}
		}
	};

	/**
	 * Shows a timeout and leaves the screen through quit(1).
	 */
	private Runnable delayRunIframe = new Runnable() {

		@Override
		public void run() {
			Debug_Log.i("FisheyeLiveViewActivity", "==== delayRunIframe Run ====");
			Toast.makeText(FisheyeLiveViewActivity.this,
					getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT)
					.show();

			quit(1);
		}
	};
	
	
	
	/**
	 * Pauses live view after the 30-minute interval. The show is stopped before the dialog
	 * appears.
	 */
	private Runnable delayRun30Min = new Runnable() {

		@Override
		public void run() {

			Debug_Log.i("FisheyeLiveViewActivity", "==== delayRun30Min Run ====");

			final Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(
					FisheyeLiveViewActivity.this, getText(R.string.txtliveview)
							.toString(), getText(R.string.btnNo).toString(),
					getText(R.string.btnYes).toString(), false);
			dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {

				@Override
				public void right_click() {
					dlg.dismiss();

					if (myCamera != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myCamera.setNoMonitorFlag(true);

								myCamera.TK_startShowWithYUV(mSelectedChannel, true, true, false);
							}
						});
					}

					handler.postDelayed(delayRun30Min, ALET_TIME);
				}

				@Override
				public void left_click() {

					dlg.dismiss();
					quit(0);
				}
			});

			if (myCamera != null) {
				myCamera.TK_stopShow(mSelectedChannel);
			}

			dlg.show();

		}
	};
	
	private Runnable delayRun = new Runnable() {

		@Override
		public void run() {
			Debug_Log.i("FisheyeLiveViewActivity", "==== delayRun Run ====");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					recording_tip.setVisibility(View.GONE);
				}
			});
		}
	};
	
	/**
	 * Fallback when a listen start does not report back in time. It turns listening off, restores
	 * the sound button for the current orientation and shows a no-audio tip for 2000 ms.
	 */
	private Runnable delayRunStartListen = new Runnable() {

		@Override
		public void run() {
			Debug_Log.i("FisheyeLiveViewActivity", "==== delayRunStartListen Run ====");
			mIsListening = false;

			myCamera.TK_stopSoundToPhone(mSelectedChannel);
			
			if (mFrameMode == FrameMode.PORTRAIT) {
				btn_sound
						.setBackgroundResource(R.drawable.btn_tb_sound_switch);
			} else {
				btn_sound
					.setBackgroundResource(R.drawable.btn_land_sound_switch);
			}
			btn_sound.setEnabled(true);
			
			recodingprogressBar.setVisibility(View.GONE);
			recording_tip.setText(getText(R.string.txt_no_audio));
			recording_tip.setVisibility(View.VISIBLE);

			reMoveDelayRun();
			handler.postDelayed(delayRun, 2000);
		}
	};

	/**
	 * Closes the quality panel 2000 ms after it opens, unless it was already closed by hand.
	 */
	private Runnable delayRunQVGA = new Runnable() {

		@Override
		public void run() {
			Debug_Log.i("FisheyeLiveViewActivity", "==== delayRunQVGA Run ====");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mIsClickQVGA) {
						video_quality_Layout.setVisibility(View.GONE);
							button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
						
						mIsClickQVGA = false;
					}
				}
			});
		}
	};
	
	/**
	 * Timeout for a pending setting. It clears mIsSetting, hides the loading views and shows a
	 * timeout dialog. The 819 reply cancels it.
	 */
	private Runnable delayRunDlg = new Runnable() {

		@Override
		public void run() {
			Debug_Log.i("FisheyeLiveViewActivity", "==== delayRunDlg Run ====");
			mIsSetting = false;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					s_progressBar.setVisibility(View.GONE);
					layout_loading.setVisibility(View.GONE);
					
				}
			});
			final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
					FisheyeLiveViewActivity.this, getText(R.string.txtTimeout)
							.toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};

}
