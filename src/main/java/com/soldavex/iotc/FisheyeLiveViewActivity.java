/*
 * Runs the live view for one camera channel. It finds the shared MyCamera and DeviceInfo by UID
 * and UUID, registers IOTC and video-data listeners, and turns each decoded I420 frame into an
 * ARGB bitmap for a DewarpView, which can switch between panorama and sphere projection. The
 * listener callbacks mostly store counters and post a Message whose what is a connection state, an
 * IO control type or one of the local codes 95 to 99; mHandlerCallBack then updates the views.
 * Talk, listen, recording, snapshot and quality clicks become TK_ calls whose results return as
 * those messages, while delayed Runnables on the same handler handle timeouts and hide tips.
 * handler is created in initOnCreate, so nothing may post to it before that runs.
 */
package com.soldavex.iotc;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.actionbarsherlock.app.SherlockActivity;
import com.bradalin.iot.fragment.HomeFragment;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.dewarp.DewarpView;
import com.soldavex.iotc.dewarp.SkwiGLViewListener;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.SPUtil;
import com.soldavex.iotc.utils.ThreadPoolProxy;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.Logger.Glog;
import com.tutk.ffmpeg.FFmpeg;
import com.tutk.module.kidewarp.KIDewarp;
import com.tutk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Live view screen for fisheye cameras.
 *
 * Live view screen for a fisheye camera. Decoded frames are converted to bitmaps and drawn by
 * DewarpView. mBtnLandClick serves the landscape controls and mBtnClick the portrait ones, and
 * they differ mainly in button drawables. Camera callbacks reach the UI only through handler
 * messages.
 *
 * Live view for a fisheye camera that draws through a DewarpView. Receives connection, monitor and
 * snapshot callbacks, and rebuilds its layout per orientation. mFrameMode records which layout is
 * current, and the click and teardown code picks drawables and behaviour from it.
 *
 * Live view for a fisheye camera. Layouts are rebuilt on every orientation change, so playback,
 * talk, listen and recording state live in fields and are reapplied to the new views.
 */
public class FisheyeLiveViewActivity extends SherlockActivity implements MediaCodecListener, MonitorClickListener,
        CameraListener, Custom_OkCancle_Dialog.OkCancelDialogListener, IFisheyeSnapshot {

    private static final int PRESET_FIRST = 1;
    private static final int PRESET_SECOND = 2;
    private static final int PRESET_THIRD = 3;
    private static final int PRESET_FOURTH = 4;

    /**
     * Stream quality levels. The click handlers, setQualityBtn and setResolution use the literals
     * 1, 3 and 5, which equal LEVEL_HIGHEST, LEVEL_MEDIUM and LEVEL_LOWEST. Levels 2 and 4 have no
     * button and fall to the default branches, which show the low-quality highlight and the medium
     * label.
     */
    private static final int LEVEL_LOWEST = 5;
    private static final int LEVEL_LOW = 4;
    private static final int LEVEL_MEDIUM = 3;
    private static final int LEVEL_HIGH = 2;
    private static final int LEVEL_HIGHEST = 1;

    /**
     * Local msg.what codes that the listener callbacks and OnSnapshotComplete post to handler and
     * that mHandlerCallBack reads back. Both the senders and the switch use the bare numbers, so
     * changing a value here changes nothing unless both sides follow. They must not collide with
     * the connection states 1 to 8 that receiveSessionInfo and receiveChannelInfo forward as
     * msg.what, nor with the IO control types in the 800s and 1000s.
     */
    private static final int START_LISTEN_RET = 96;
    private static final int STS_CHANGE_DEBUGINFO = 95;
    private static final int START_CHANNEL_RET = 97;
    private static final int STS_SNAPSHOT_SCANED = 98;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    /**
     * getStoragePermissions passes the request code as the literal 100, and
     * onRequestPermissionsResult matches it as 100.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 100;

    private static final int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;

    /**
     * Name of the most recent recording file, written by getFileNameWithTime2. Because it is
     * static, every instance of this activity shares it.
     */
    private static String filename;
    private static final String TAG = "FisheyeLiveViewActivity";

	// Flag that tells us what frame cordination we are in
	enum FrameMode {
		// Portrait mode
		PORTRAIT,
		// Landscape row major mode
		LANDSCAPE_ROW_MAJOR,
		// Landscape column major mode
		LANDSCAPE_COL_MAJOR,
	}

    /**
     * Preferences key for the flag that suppresses the weak-password prompt. initOnCreate sets it
     * to the device UID, so the choice made in ok() or cancel() is remembered per camera.
     */
    private String SP_CHECK_PWD_KEY;
	/**
	 * Decoded frame size. Both stay zero until receiveFrameData sees a frame. While either is
	 * zero, onReceiveVideoData drops frames; while both are zero, btnChangeQuality does nothing.
	 * saveImage scales snapshots back to this size.
	 */
	private int 			mVideoWidth = 0;
	private int 			mVideoHeight = 0;

    private Button btnMAX;
    private Button btnMID;
    private Button btnMIN;


    private Button btn_ConnectionStatus;
    private ImageButton btn_DewarpMode;
    private ImageButton btn_FullScreen;
    private ImageButton btn_FullScreen_Hard;
    private ImageButton btn_eventlist;
    private ImageButton btn_sound;
    private ImageButton btn_speaker;
    private ImageButton button_QVGA;
    private ImageButton button_horizontal;
    private ImageButton button_recording;
    private ImageButton button_snapshot;
    private ImageButton button_vertical;
    private ImageView item_bg_image;
    private ImageView item_first_image;
    private ImageView play_img;
    private LinearLayout layoutRecording;
    private LinearLayout linPnlCameraInfo;
    private LinearLayout video_quality_Layout;
    private RelativeLayout layoutTitleBar;
    private RelativeLayout mHardMonitorLayout;
    private RelativeLayout mSoftMonitorLayout;
    private RelativeLayout rl_online;
    private RelativeLayout toolbar_layout;
    private RelativeLayout layout_loading;
    private ProgressBar recodingprogressBar;
    private ProgressBar s_progressBar;
    private TextView recording_tip;
    private TextView tvRecording;
	/**
	 * Debug panel fields. Cases 95 and 99 fill them only when Debug_Log.isDebug is set, which
	 * initOnCreate derives from mDevice.DebugMode == 1.
	 */
	private TextView txtResolution, txtResolution1, txtBitRate, txtFrameRate, txtOnlineNumber, txtFrameCount, txtIncompleteFrameCount, txtSID, txtCMD, txtConnectionMode = null;
    private TextView txtCodec;
    private TextView txtFrameCountSlash;
    private TextView txtShowBPS;
    private TextView txtShowCMD;
    private TextView txtShowFPS;
    private TextView txtShowFrameRatio;
    private TextView txtShowOnlineNumber;
    private TextView txtShowSID;

	// buttons in landscape
    private TextView txt_title;

    private ImageButton btn_more_set;

    private Context mContext;
	/**
	 * UID of the device being viewed, taken from the dev_uid extra. It selects the camera and is a
	 * path segment of the snapshot and recording folders.
	 */
	private String 			mDevUID = null;
    private String mDevUUID;
    private String uidPwd = "";
    /**
     * Created in onCreate with arguments 2, 3 and 10000 after initOnCreate returns. Recording
     * start and stop run on it, so TK_startRecordingForChannel and TK_stopRecording stay off the
     * click path.
     */
    private com.soldavex.iotc.utils.ThreadPoolProxy mThreadPoolProxy;
    /**
     * Elapsed-time display for a running recording. mHandlerhWaitForRecordingCallBack starts it
     * and deInitiRecord stops it.
     */
    private ThreadTimer mThreadShowRecodTime;

    /**
     * Shared camera taken from HomeFragment.CameraList by matching UID and UUID. It stays null
     * when no entry matches; some paths check for that, but the click handlers assume it is set.
     */
    private MyCamera myCamera = null;
    /**
     * Device record matched in HomeFragment.DeviceList the same way. initOnCreate reads
     * mDevice.DebugMode right after the search, so a matching record is a precondition of opening
     * this screen.
     */
    private DeviceInfo mDevice = null;

    private boolean mIsSetting = false;
    private int mMonitorIndex = -1;
    private int OriginallyChannelIndex = -1;
    /**
     * AV channel passed to every TK_ call. IOTC callbacks for other channels are ignored. Folders
     * number it from one, so channel 0 writes into CH1.
     */
    private int mSelectedChannel = 0;
    private int mVideoFPS = 0;
    private long mVideoBPS = 0;
    private int mOnlineNm = 0;
    private int mFrameCount = 0;
    private int mIncompleteFrameCount = 0;
    /**
     * Frames received since the previous receiveFrameInfo call. The callback reports a running
     * count, so 1225 after 1200 gives 25.
     */
    private int mRecvFPS = 0;

    private boolean mIsListening = false;//isSpeaking isListening 暂停后 默认关闭

    /**
     * Talk state. The speaker click sets it ahead of the result, message 97 confirms or rolls it
     * back, and every layout rebuild and onResume reapplies it.
     */
    private boolean mIsSpeaking = false;

    private boolean mIsRecording = false;
    private boolean mIsClickQVGA = false;

    /**
     * Gate for receiveFrameData: frame callbacks are ignored until onResume sets this.
     */
    private boolean isShowData = false;
    /**
     * Pending-request flags for talk and listen. Only the matching result message clears them, 97
     * for talk and 96 for listen. While mIsWaitSpeaking is true the layout setup does not restart
     * talk, so a pending request is not sent twice.
     */
    private boolean mIsWaitSpeaking = false;
    private boolean mIsWaitListening = false;

    /**
     * Connection state kept as the displayed, localized text. Every branch that depends on the
     * state compares it with getText of a connstus_ string, so both sides always read the same
     * resource.
     */
    private String mConnStatus = "";
    /**
     * Target file of the next image save. For the snapshot button it is a timestamped .png under
     * Snapshot; for a new recording it is the .png beside that recording. saveImage and
     * OnSnapshotComplete both read it.
     */
    private String mImgFilePath = null;
    /**
     * Snapshot request that the next decoded frame in onReceiveVideoData consumes. The button only
     * sets this flag, so no image is taken while no frames arrive.
     */
    private boolean mSnapShot = false;

    private boolean mIsInit = false;


    /**
     * initLiveUI raises it on the first I-frame or size change, and deInitLiveUI lowers it. It
     * makes initLiveUI do its work once per connection, and it tells reMoveprogress and case 99
     * that video is showing.
     */
    private boolean isWaitForFirstI = false;//是否等待第一帧
    /**
     * Forces a disconnect and reconnect in initOnCreate. It is true for any non-empty event type
     * except 2000 on device type 1.
     */
    private boolean isNeedRecon = false;
    /**
     * True while the storage permission dialog is pending. Together with isHasStoragePermission it
     * makes onPause return early, so the dialog does not tear the stream down.
     */
    private boolean isWaitStoragePermission = false;


	/**
	 * Recording length limit in milliseconds; 180000 is three minutes. ThreadTimer stops the
	 * recording once its counted time reaches this value, and resets the value to 180000 if it is
	 * ever zero or negative.
	 */
	private long            recordingTime = 180000;
    /**
     * Whether the landscape title bar and tool bar are shown. Every landscape setup starts with
     * them hidden.
     */
    private boolean isShowToolBar = false;
    /**
     * Event type from the intent. Empty means a plain open. 2000 on device type 1 starts with
     * listen and talk preset. Any other value forces a reconnect.
     */
    private String eventType = "";

	private final int 		THUMBNAIL_LIMIT_HEIGHT = 720;
	private final int 		THUMBNAIL_LIMIT_WIDTH  = 1280;

	// Live view auto-pause interval in milliseconds (30 minutes)
	private final int 		ALET_TIME = 30*60*1000;


	/**
	 * Last requested or reported stream quality, or -1 until the user picks a level or message 803
	 * reports one. Case 801 highlights this value on success, so the click code assigns it before
	 * btnChangeQuality sends the request.
	 */
	private int 			quality_send_level = -1;

	/**
	 * Bookkeeping for the password change dialog. tmp_oldpw holds the stored password when the
	 * weak-password prompt appears, and ok() checks the old entry against it. tmp_newpw holds the
	 * requested password until message 819 confirms it.
	 */
	private String tmp_oldpw = "";
	private String tmp_newpw = "";
	private String tmp_UID = "";


	/**
	 * Set only when ok() sends a password change request. Message 819 is ignored unless this is
	 * true.
	 */
	private boolean isModifyPassword = false;

    /**
     * Main message handler, created in initOnCreate around mHandlerCallBack. The constructor
     * leaves it null. Every timer runnable and result message goes through it.
     */
    private Handler handler;
    /**
     * Receives the single empty message sent after a recording has started on the pool thread.
     */
    private Handler hWaitForRecording;

	/**
	 * Set once a message 883 arrives. It enables the vertical and horizontal flip buttons, which
	 * otherwise stay disabled.
	 */
	private boolean 		isSupportVideoMode = false;
	/**
	 * Current mode reported by message 883. The flip buttons treat it as two toggles: vertical
	 * swaps 0 with 1 and 2 with 3, and horizontal swaps 0 with 2 and 1 with 3.
	 */
	private int    			videoMode = 0;
	/**
	 * onPause sets this. The next decoded frame then asks DewarpView for a snapshot with true, and
	 * getSnapshot routes that bitmap to snapshotEnd to refresh the device thumbnail.
	 */
	private boolean 		endSnapshot = false;
	/**
	 * Result of the storage permission check. It starts true; getStoragePermissions and
	 * onRequestPermissionsResult update it.
	 */
	private boolean 		isHasStoragePermission = true;
	/**
	 * When true, the weak-password prompt is skipped before the stream starts. initOnCreate loads
	 * it from preferences for this UID, and both ok() and cancel() set it.
	 */
	private boolean 		notCheckPassword = false;
	/**
	 * Current layout. Only the two setup methods assign it, and only to PORTRAIT or
	 * LANDSCAPE_COL_MAJOR. Other code checks only whether it is PORTRAIT, to pick drawables.
	 */
	private FrameMode 						mFrameMode = FrameMode.PORTRAIT;

	/**
	 * Receives decoded video for the channel and feeds DewarpView. The raw frame and audio
	 * callbacks are left empty.
	 */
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
			
			// Frames are dropped until receiveFrameData has recorded a size, because the ARGB
			// buffer and bitmap below are sized from mVideoWidth and mVideoHeight.
			if (decodeAfter == null || mVideoWidth == 0 || mVideoHeight == 0) {
				LogUtils.E("FisheyeLiveViewActivity", "[onReceiveVideoData]-error, decodeAfter = "
						+ decodeAfter + ", mVideoWidth = " + mVideoWidth + ", mVideoHeight = " + mVideoHeight);
				return;
			}
			
			
			// One int per pixel: a 1920x1080 frame needs 2,073,600 ints, about 8.3 MB, allocated
			// for every frame. nativeI420ToArgb fills the array from the planar YUV buffer, and
			// the bitmap is built from it.
			int[] argbArray = new int[mVideoWidth * mVideoHeight];
			FFmpeg.nativeI420ToArgb(decodeAfter, argbArray, mVideoWidth, mVideoHeight);
			final Bitmap bmp = Bitmap.createBitmap(argbArray, mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
			
			// A pending snapshot request goes to DewarpView with false, which getSnapshot answers
			// by writing to mImgFilePath. Clearing the flag makes one click yield one request.
			if (mSnapShot) {
				dewarpview.registerSnapshot(FisheyeLiveViewActivity.this);
				dewarpview.snapshot(false);
				mSnapShot = false;
			}
			
			// After onPause sets endSnapshot, the first frame requests a snapshot with true.
			// getSnapshot passes that bitmap to snapshotEnd, which rewrites the thumbnail that
			// setLiveBgUI shows.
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

	/**
	 * Receives connection, channel, frame and IO control events. Except for receiveFrameData,
	 * which calls initLiveUI directly, each callback only updates fields and posts a Message, so
	 * the view work happens in mHandlerCallBack.
	 */
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		@Override
		public void receiveFrameData(Camera camera, int avChannel,
				int frameCount, int incompleteFrmCnt, boolean isIframe) {
			if (!isShowData) {
				return;
			}
			
			// This callback's two counters are used as the frame width and height, so a change in
			// either value counts as a resolution change.
			int width = frameCount;
			int height = incompleteFrmCnt;
			
			if (myCamera != camera || avChannel != mSelectedChannel) {
				return;
			}
			
			// An I-frame marks video as live. initLiveUI does its work only once until
			// deInitLiveUI, so later I-frames cost nothing.
			if (isIframe) {
				initLiveUI();
			}
			
			// On a size change the new size is stored and DewarpView gets its maximum-scale flag:
			// 1920x1080 sets it and 1280x720 clears it. Both layout setups apply the same 1080
			// threshold again.
			if (width != mVideoWidth || height != mVideoHeight) {
				initLiveUI();
				
				mVideoWidth = width;
				mVideoHeight = height;
			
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
			
			// The counters arrive as running totals; the difference from the previous count gives
			// frames since the last call. Message 99 then lets the handler redraw the debug panel
			// from these fields.
			mRecvFPS = frameCount - mFrameCount;
			mVideoFPS = frameRate;
			mVideoBPS = bitRate;
			mOnlineNm = onlineNm;
			mFrameCount = frameCount;
			mIncompleteFrameCount = incompleteFrmCnt;
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = 99;
			msg.setData(bd);
			handler.sendMessage(msg);

			Debug_Log.i("FisheyeLiveViewActivity", "==== receiveFrameInfo ==== mVideoWidth = " + mVideoWidth
					+ " mVideoHeight = " + mVideoHeight + " frameRate = " + frameRate
					+ " mVideoBPS = " + mVideoBPS + " mRecvFPS = " + mRecvFPS);
		}

		// The session state code becomes msg.what, so states 1 to 8 land in the numbered cases of
		// mHandlerCallBack. The Bundle carries no avChannel, so the handler reads 0, and case 2
		// passes its channel check only when mSelectedChannel is 0.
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

		// Channel state codes take the same route as session states but carry avChannel, which
		// case 2 compares with mSelectedChannel.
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
		
		// Any IO control reply clears the loading spinner. Its type then becomes msg.what, and its
		// payload travels as the data byte array that the 800 and 1000 cases parse.
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel,
				int msgType, byte[] data) {
			Debug_Log.i("FisheyeLiveViewActivity", "==== receiveIOCtrlData ==== type = " + msgType);

			if (myCamera != camera) {
				return;
			}
			reMoveprogress();
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			bd.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = msgType;
			msg.setData(bd);
			handler.sendMessage(msg);			
		}

			
	// Result of opening the talk channel, posted as 97 with ret. In the handler a negative value
	// rolls the talk state back.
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


		// Result of starting listen, posted as 96. The handler counts only a true result while a
		// request is pending.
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


		// All three debug callbacks post 95 so the handler refreshes the SID and command fields.
		// The callback arguments are not forwarded.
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

	/**
	 * True until the first layout setup. Every later setup calls recordState on the newly inflated
	 * DewarpView.
	 */
	private boolean isLiveFirst = true;

	/**
	 * Rendering view. Each layout setup looks it up again, so frames always go to the view of the
	 * current layout.
	 */
	private DewarpView       dewarpview = null;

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
			// Any tap also closes the quality panel and resets its button, whether the bars were
			// shown or hidden.
			video_quality_Layout.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
			mIsClickQVGA = false;
		}
	};

	/**
	 * Called through hWaitForRecording after TK_startRecordingForChannel succeeded on the pool
	 * thread. It hides the spinner, shows the elapsed-time row and starts a new ThreadTimer.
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

	/**
	 * Click handler for the landscape layout. It mirrors mBtnClick case by case but uses the land
	 * drawables. It also hides the bars when the quality panel opens and disables the flip buttons
	 * while recording.
	 */
	private View.OnClickListener mBtnLandClick = new View.OnClickListener() {
				
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			// Each quality button stores its level before restarting the stream at that level and
			// closing the panel, so message 801 can highlight the level on success.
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
			// Rename dialog. An empty name shows a tip and keeps the dialog open. A changed name
			// is shown at once, stored in mDevice and written to the database by DBID, along with
			// the current account, password, notification and channel values.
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
							if (newNickName.length() == 0) {
								Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
										FisheyeLiveViewActivity.this,
										getText(R.string.tips_all_field_can_not_empty).toString(),
										getText(R.string.ok).toString());
								dialog.setCanceledOnTouchOutside(false);
								dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
								dialog.show();

								// If the name field has lost focus, it regains focus and the tip
								// closes right after being shown.
								if (!edtDevName.isFocused()) {
									edtDevName.requestFocus();
									dialog.dismiss();
								}
								return;

							} else if (!newNickName.equals(mDevice.NickName)) {
								txt_title.setText(newNickName);
								mDevice.NickName = newNickName;
								DatabaseManager stabase = new DatabaseManager(FisheyeLiveViewActivity.this);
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
			// On API 23 and later, a missing microphone permission ends the click here with no
			// state change.
			case R.id.btn_speaker:
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Util.verifyMicrophonePermissions(FisheyeLiveViewActivity.this)) {
						return;
					}
				}
				deinittipbar();
				// The button stays disabled until the talk result arrives in case 97 or the stop
				// branch below re-enables it, so repeated taps cannot queue several starts.
				btn_speaker.setEnabled(false);
				if (mIsSpeaking) {
					recodingprogressBar.setVisibility(View.GONE);

					// For device types 0 and 3, talk and listen exclude each other. Stopping or
					// starting talk also stops sound to the phone, and starting talk also cancels
					// a pending listen timeout and resets the listen button.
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
						recodingprogressBar.setVisibility(View.VISIBLE);

						if (mDevice.Type == 0 || mDevice.Type == 3) {
							mIsListening = false;
							myCamera.TK_stopSoundToPhone(mSelectedChannel);
							reMoveDelayRunStartListen();
							btn_sound.setEnabled(true);
							btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
						}

						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						// Stopping before starting means the start always begins from a stopped
						// state. The outcome returns through retStartChannel as message 97.
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						myCamera.TK_startSoundToDevice(mSelectedChannel);
					} else {
						Toast.makeText(FisheyeLiveViewActivity.this, 
								getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			// Listen toggle. Stopping takes effect at once. Starting goes through
			// startListeningWithUI, which waits up to 5 seconds for message 96 before
			// delayRunStartListen undoes it. For types 0 and 3, talk is stopped either way.
			case R.id.btn_sound:
				deinittipbar();
				if (mIsListening) {
					myCamera.TK_stopSoundToPhone(mSelectedChannel);
					mIsListening = false;

					if (mDevice.Type == 0 || mDevice.Type == 3) {
						myCamera.TK_stopSoundToDevice(mSelectedChannel);
						mIsSpeaking = false;
					}
					
					btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
				} else {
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
				
			// Quality panel toggle. Opening hides the bars, shows the panel and schedules
			// delayRunQVGA to close it after 2000 ms. The earlier callback is removed first, so
			// only one close is ever pending.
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
					handler.postDelayed(delayRunQVGA, 2000);
				}
				break;
				
			// Snapshot. Nothing happens unless external storage is mounted. The path
			// Snapshot/<UID>/CH<channel+1> under external storage is built one level at a time,
			// because mkdir creates only the last directory; a SecurityException on any level is
			// ignored.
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

					// The file name has the form yyyyMMdd_HHmmss.png. Only the path and the
					// request flag are set here; the next decoded frame produces the image.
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
				// A tap while recording stops it through deInitiRecord.
				if (mIsRecording) {
					deInitiRecord();
				} else {
					// Recording needs more than 300 MB free, as computed by getAvailaleSize, and a
					// video codec from the accepted list. Otherwise a tip is shown and no state
					// changes.
					if (getAvailaleSize() > 300) {
						recodingprogressBar.setVisibility(View.VISIBLE);
						
						// Only these video codecs can be recorded
						if (myCamera.TK_getVideoCodecId(mSelectedChannel) == 78
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 80
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 79
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 76
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 81
								|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 82) {
							
							// Controls that would disturb the recording stay disabled until
							// deInitiRecord. This landscape branch also disables the flip buttons.
							button_snapshot.setEnabled(false);
							button_QVGA.setEnabled(false);
							button_vertical.setEnabled(false);
							button_horizontal.setEnabled(false);
							mIsRecording = true;
							myCamera.TK_startSoundToPhone(mSelectedChannel, mIsListening);
							button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
							
							// Recordings go to Record/<UID>/CH<channel+1>, created one level at a
							// time like the snapshot folders.
							File sdCardDir = Environment.getExternalStorageDirectory();
							String recordDirPath = sdCardDir.getAbsolutePath() + "/Record/";
							File recordDirFile = new File(recordDirPath);
							String recordDirCamUidPath = recordDirFile.getAbsolutePath() + File.separator + mDevUID;
							File recordDirCamUidFile = new File(recordDirCamUidPath);
							String recordDirCamUidChPath = recordDirCamUidFile.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1);
							File recordDirCamUidChFile = new File(recordDirCamUidChPath);
							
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
							
							// The .mp4 name is reused for a .png beside it, so video and image
							// share the same timestamp stem; mImgFilePath points at that image.
							final String fileName = getFileNameWithTime2();
							final String path = recordDirCamUidChFile.getAbsolutePath() + File.separator + fileName;
							final String path2  = recordDirCamUidChFile.getAbsolutePath() + File.separator + fileName.replace("mp4", "png");
							
							mImgFilePath = path2;
							
							// Recording starts off the UI thread. Only on success does
							// hWaitForRecording switch the UI to the recording state; on failure
							// the recording state is reset on the UI thread.
							mThreadPoolProxy.submit(new Runnable() {
							   @Override
							   public void run() {
								   if(myCamera == null){
									   return;
								   }else{							   
										if(myCamera.TK_startRecordingForChannel(path, true, mSelectedChannel,recordingTime)){
											myCamera.SetCameraListener(null);
											myCamera.setThumbnailPath(path, mContext);
											hWaitForRecording.sendEmptyMessage(0);
										}else{
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													deInitiRecord();
												}
											});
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
				
			// Full screen requests landscape only when that is not already the requested
			// orientation.
			case R.id.btn_FullScreen:
			case R.id.btn_FullScreen_Hard:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (FisheyeLiveViewActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							FisheyeLiveViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					}
				});
				break;

			// Vertical flip toggles the low bit of videoMode; for example, 2 becomes 3. An unknown
			// mode sends 0. videoMode itself is not changed here; it updates when message 881
			// reports success and the following 883 reply arrives.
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
				
			// Horizontal flip toggles the other bit: 0 becomes 2 and 3 becomes 1.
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

	/**
	 * Click handler for the portrait layout. Besides the shared controls, it handles the settings
	 * button, the event list button and the connection overlay rl_online.
	 */
	private View.OnClickListener mBtnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			// Opens device editing with request code 2. onActivityResult finishes this screen when
			// the editor returns result code 1.
			case R.id.bar_right_imgBtn: {
				Bundle bundle = new Bundle();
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
			case R.id.tvTitle:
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
									.equals(mDevice.NickName)) {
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

			// Portrait listen toggle. It takes the same steps as the landscape one, with the tb
			// drawables.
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

			// Portrait talk toggle. It follows the landscape flow, with portrait drawables.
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

			// Opens the event list with request code 3. It passes the live connection text and
			// always channel 0.
			case R.id.btn_eventlist: {
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevice.UID);
				bundle.putString("dev_uuid", mDevice.UUID);
				bundle.putString("dev_nickname", mDevice.NickName);
				bundle.putString("conn_status", mConnStatus);
				bundle.putString("view_acc", mDevice.View_Account);
				bundle.putString("view_pwd", mDevice.View_Password);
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

			// Tap on the connection overlay. While connecting it does nothing. When connected it
			// starts the stream, possibly after a password prompt. On a wrong password it asks for
			// the password, and in any other state it reconnects.
			case R.id.rl_online:
				if (btn_ConnectionStatus == null) {
					break;
				}
				if (!getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {

					if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
						// The 30-minute pause timer is re-armed before each start, so only one is
						// pending.
						reMoveDelayRun30Min();
						handler.postDelayed(delayRun30Min, ALET_TIME);
						// Posted with zero delay, so it runs after the current click finishes. A
						// password is weak unless it passes Util.isMuxCharNum and has 8 to 20
						// characters; "abc123" fails on length. With no prompt due, the stream
						// starts with YUV output.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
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
						// Password entry for the wrong-password state. The text is stored as
						// typed, saved to the database, and the camera reconnects with it; the
						// outcome arrives as a new connection state.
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

			// Portrait version of the quality panel toggle. Unlike the landscape one, it leaves
			// the bars alone.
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

			// Portrait recording follows the landscape path, but passes a fixed 180000 ms limit to
			// the camera and leaves the flip buttons as they are.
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
							final String path2  = recordDirCamUidChFile.getAbsolutePath() + File.separator + fileName.replace("mp4", "png");
							
							mImgFilePath = path2;
							
							mThreadPoolProxy.submit(new Runnable() {
							   @Override
							   public void run() {
								   if(myCamera == null){
									   return;
								   }else{
										if(myCamera.TK_startRecordingForChannel(path, true, mSelectedChannel,180000)){
											myCamera.SetCameraListener(null);
											myCamera.setThumbnailPath(path, mContext);
											hWaitForRecording.sendEmptyMessage(0);
										}else{
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													deInitiRecord();
												}
											});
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

	/**
	 * True when the sphere projection is shown and false for panorama. Each layout setup sets it
	 * from DewarpView's mode, and setBtnDewarpMode flips it.
	 */
	private boolean panoOrFlat = false;

	/**
	 * Runs every posted message. Fields are read with defaults, so a message without them sees
	 * avChannel 0, ret -1 and listenRet false.
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
		@Override
		public void callBack(Message msg) {
			Bundle bd = msg.getData();
			int avChannel = bd.getInt("avChannel");
			byte[] data = bd.getByteArray("data");
			int ret = bd.getInt("ret", -1);
			Boolean starListenRet = bd.getBoolean("listenRet", false);
			final St_SInfo session = new St_SInfo();
			
			switch (msg.what) {
				// Stream setting reply. The first four bytes are a little-endian int; 0 means
				// success, and then the level saved before the request is highlighted.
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
					
				// Stream setting query reply. Byte 4 is the current level, which becomes
				// quality_send_level and is highlighted.
				case 803: {
					byte videoQuality = data[4];
					Debug_Log.i("FisheyeLiveViewActivity", " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + videoQuality);
					quality_send_level = videoQuality;
					setQualityBtn(videoQuality);
					break;
				}

				// Password change reply; it cancels the 20-second timeout armed in ok(). On result
				// 0 the new password is stored locally and the camera reconnects with it. The
				// dialog's OK button then sets isAutoRunLive and clicks the overlay to restart the
				// live view. Any other result resets tmp_newpw to the old password.
				case 819: {
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					if (isModifyPassword) {
						byte[] bufResp = new byte[4];
						System.arraycopy(data, 0, bufResp, 0, 4);
						int modifyResult = Packet.byteArrayToInt_Little(bufResp);
						Debug_Log.i("FisheyeLiveViewActivity", " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + modifyResult);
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

				// Mode set reply. When the status byte at index 4 is zero, the mode is queried
				// again, so videoMode changes only through the 883 reply.
				case 881:
					if (data[4] == 0 && myCamera != null) {
						myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
						Log.i("FisheyeLiveViewActivity", "\u8bbe\u7f6e\u89c6\u9891\u6a21\u5f0f\u6210\u529f\uff0c\u51c6\u5907\u83b7\u53d6");
					}
					break;

				// Mode query reply. Byte 4 is the mode, and the reply's arrival alone marks the
				// device as supporting flips.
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
					
				// Listen result. It counts only when a start is pending and succeeded; the
				// 5-second timeout is then cancelled and the button shows the active state. A
				// false result is ignored, and delayRunStartListen resets the button when it
				// fires.
				case 96:
					Debug_Log.i("FisheyeLiveViewActivity", "==== START_LISTEN_RET run ==== starListenRet = " + starListenRet);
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
					
				// Talk result. A negative ret clears talk and shows a tip for 2 seconds: -99 gets
				// the format text and other values the channel failure text. Zero or more shows
				// the talking drawable and ends the wait.
				case 97:
					Debug_Log.i("FisheyeLiveViewActivity", "==== START_CHANNEL_RET run ==== starChannelRet = " + ret);
					recodingprogressBar.setVisibility(View.GONE);
					btn_speaker.setEnabled(true);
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
					
				// Snapshot saved: shows the tip and hides it after 2 seconds.
				case 98:
					recording_tip.setText(getText(R.string.tips_snapshot_ok));
					recording_tip.setVisibility(View.VISIBLE);

					reMoveDelayRun();
					handler.postDelayed(delayRun, 2000);
					break;
					
				// Statistics refresh. In debug mode the full panel is filled, including a fresh
				// session check for the connection mode. Otherwise only the short resolution label
				// is shown. Either way the resolution text is set only after the first I-frame.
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

						// The mode comes from the session checked above. getSessionMode shows -1
						// as none.
						if (txtConnectionMode != null) {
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

				// Connecting state. The live UI is reset in every case. If both the session and
				// the channel already report connected, the displayed status is kept.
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

				// Connected state. It counts only when both the session and the selected channel
				// are connected. If only the session is, channel 0 is started with TK_start and a
				// later connected message finishes the work.
				case 2:
				   	Debug_Log.i("FisheyeLiveViewActivity", "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + HomeFragment.isAutoRunLive);
						
					if (myCamera.TK_isSessionConnected() && (avChannel == mSelectedChannel) && myCamera.TK_isChannelConnected(mSelectedChannel)) {
						
						myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
						initAudioFormat();
						mConnStatus = getText(R.string.connstus_connected).toString();
						if (btn_ConnectionStatus != null) {
							btn_ConnectionStatus.setText(mConnStatus);
							btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
						}

						// Auto-run was requested by the home screen or by a completed password
						// change. The overlay is hidden and the stream starts at once unless the
						// weak-password prompt is due. This check uses only Util.isMuxCharNum,
						// without the length limits applied on an overlay tap.
						if (HomeFragment.isAutoRunLive) {
							HomeFragment.isAutoRunLive = false;
							rl_online.setVisibility(View.GONE);

							reMoveDelayRun30Min();
							handler.postDelayed(delayRun30Min, ALET_TIME);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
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

				// States 3, 4, 6 and 8 all end in the disconnected status and the refresh overlay.
				// State 5 shows the wrong-password overlay instead.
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
	 * Timeout for the first frame: shows a toast and leaves the screen with quit(1).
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
	 * Fires ALET_TIME after the stream starts. It stops the stream and asks whether to keep
	 * watching. Yes restarts the stream and re-arms this runnable; no calls quit(0).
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

	/**
	 * Hides the tip line. Every user removes an earlier post before posting this 2000 ms after
	 * showing a tip, so each new tip gets the full two seconds.
	 */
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
	 * Listen timeout, posted 5000 ms after startListeningWithUI. It stops sound to the phone,
	 * restores the button for the current layout and shows the no-audio tip.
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
	 * Closes the quality panel if it is still open two seconds after it opened.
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
	 * Password change timeout, posted 20000 ms after ok() starts validation. It hides the loading
	 * views and shows a timeout dialog. Case 819 cancels it when the reply arrives.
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

	/**
	 * Both handlers start null; initOnCreate creates them.
	 */
	public FisheyeLiveViewActivity() {
		handler = null;
		hWaitForRecording = null;
	}

    /**
     * Snapshot completion callback. The file at mImgFilePath goes to the media scanner, and
     * message 98 shows the tip once the scan completes.
     */
    @Override
    public void OnSnapshotComplete() {
        MediaScannerConnection.scanFile(this, new String[]{mImgFilePath.toString()}
                , new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Debug_Log.i("ExternalStorage", "Scanned " + path + ":");
                        Debug_Log.i("ExternalStorage", "-> uri=" + uri);
                        Message msg = handler.obtainMessage();
                        msg.what = 98;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * The user accepted the weak-password prompt. The prompt is suppressed for this UID from now
     * on, and a dialog then asks for the old, new and confirm values.
     */
    @Override
    public void ok() {
        notCheckPassword = true;
        SPUtil.put(this, SP_CHECK_PWD_KEY, true);

        isModifyPassword = false;

        final AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog)).create();
        dlg.setIcon(android.R.drawable.ic_menu_more);

        LayoutInflater inflater = dlg.getLayoutInflater();
        View layout = inflater.inflate(R.layout.modify_security_code, null);
        dlg.setView(layout);

        dlg.setCanceledOnTouchOutside(false);

        final EditText edtOldPassword = (EditText) layout.findViewById(R.id.edtOldPassword);
        final EditText edtNewPassword = (EditText) layout.findViewById(R.id.edtNewPassword);
        final EditText edtConfirmPassword = (EditText) layout.findViewById(R.id.edtConfirmPassword);

        Button btnOK = (Button) layout.findViewById(R.id.btnOK);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The 20-second timeout and the loading view start before validation. Each
                // rejected case below cancels them again and shows its own message.
                layout_loading.setVisibility(View.VISIBLE);
                reMoveDelayRunDlg();
                handler.postDelayed(delayRunDlg, 20000);

                String oldPwd = edtOldPassword.getText().toString();
                String newPwd = edtNewPassword.getText().toString();
                String confirmPwd = edtConfirmPassword.getText().toString();
                Debug_Log.i("FisheyeLiveViewActivity", "==== CheckPw easy password ====");

                // Checks run in this order: empty fields, old matches tmp_oldpw, new matches
                // confirm, old differs from new, then length and Util.isMuxCharNum. Comparisons
                // other than new against confirm ignore case, so "Abc123" equals "abc123".
                if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FisheyeLiveViewActivity.this,
                            getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    return;
                }

                if (!oldPwd.equalsIgnoreCase(tmp_oldpw)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FisheyeLiveViewActivity.this, getText(R.string.tips_old_password_is_wrong).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    return;
                }

                if (!newPwd.equals(confirmPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FisheyeLiveViewActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    return;
                }

                if (oldPwd.equalsIgnoreCase(confirmPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FisheyeLiveViewActivity.this, getText(R.string.tips_old_password_is_sametonewpwd).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    return;
                }

                // The new password must have 6 to 20 characters and pass Util.isMuxCharNum;
                // "abc12" fails on length.
                if (newPwd.length() < 6 || newPwd.length() > 20 || !Util.isMuxCharNum(newPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FisheyeLiveViewActivity.this, getText(R.string.txt_Change_Password).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    return;
                }

                // The change is only recorded as pending here. The reply comes back as message
                // 819, which checks isModifyPassword.
                if (myCamera != null) {
                    myCamera.TK_commandSetPasswordWithOld(oldPwd, newPwd);
                    tmp_newpw = newPwd;
                    isModifyPassword = true;
                    Debug_Log.i("FisheyeLiveViewActivity", "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
                }

                dlg.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel in this dialog closes the whole live view, not just the dialog.
                finish();
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * The user declined the weak-password prompt. The prompt is suppressed for this UID, the
     * 30-minute timer is re-armed and the stream starts.
     */
    @Override
    public void cancel() {
        notCheckPassword = true;
        SPUtil.put(this, SP_CHECK_PWD_KEY, true);
        reMoveDelayRun30Min();
        handler.postDelayed(delayRun30Min, 1800000);
        s_progressBar.setVisibility(View.VISIBLE);
        rl_online.setVisibility(View.VISIBLE);
        play_img.setVisibility(View.GONE);
        myCamera.setNoMonitorFlag(true);
        myCamera.TK_startShowWithYUV(mSelectedChannel, true, true, false);
    }

    /**
     * isRunSoft is forced on before initOnCreate because the layout setup it triggers reads it.
     * Unavailable also returns early while it is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug_Log.i("FisheyeLiveViewActivity", "==== onCreate run ====");
        HomeFragment.isRunSoft = true;

        initOnCreate(getIntent().getExtras());

        // The pool exists only after initOnCreate returns. Recording clicks and deInitiRecord
        // submit work to it.
        mThreadPoolProxy = new com.soldavex.iotc.utils.ThreadPoolProxy(2, 3, 10000);

    }

    private void initOnCreate(Bundle extras) {
        // Keeps the screen on and makes the window full screen for the live view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        mContext = this;

        mIsInit = true;

        mDevUID = extras.getString("dev_uid");
        mDevUUID = extras.getString("dev_uuid");
        uidPwd = extras.getString("view_pwd");
        mConnStatus = extras.getString("conn_status");

        mSelectedChannel = extras.getInt("camera_channel");
        OriginallyChannelIndex = extras.getInt("camera_channel");
        mMonitorIndex = extras.getInt("MonitorIndex");
        eventType = extras.getString("event_type", "");
        Debug_Log.i("FisheyeLiveViewActivity", "eventType = " + eventType);

        SP_CHECK_PWD_KEY = mDevUID;

        notCheckPassword = (Boolean) SPUtil.get(this, SP_CHECK_PWD_KEY, false);
        LogUtils.I("FisheyeLiveViewActivity", "检测密码key：" + SP_CHECK_PWD_KEY + ", notCheckPassword = " + notCheckPassword);

        // Both handlers are created before the listeners are registered below, because every
        // listener callback posts to handler.
        handler = new BaseHandler(mHandlerCallBack);

        hWaitForRecording = new BaseHandler(mHandlerhWaitForRecordingCallBack);

        // UID and UUID are compared ignoring case. The matched camera is marked as in live view
        // and both listeners are registered on it.
        for (MyCamera mCam : HomeFragment.CameraList) {
            if (mDevUID.equalsIgnoreCase(mCam.getUID()) && mDevUUID.equalsIgnoreCase(mCam.getUUID())) {
                myCamera = mCam;
                myCamera.bIsInLive = true;
                myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
                myCamera.TK_registerVideoDataListeners(mSimpleIRegisterVideoDataListener);
                break;
            }
        }
        for (DeviceInfo device : HomeFragment.DeviceList) {
            if (mDevUID.equalsIgnoreCase(device.UID) && mDevUUID.equalsIgnoreCase(device.UUID)) {
                mDevice = device;
                break;
            }
        }

        // Debug_Log.isDebug is a class-wide flag, so the device opened last decides debug output
        // for every user of Debug_Log.
        if (mDevice.DebugMode == 1) {
            Debug_Log.isDebug = true;
        } else {
            Debug_Log.isDebug = false;
        }

        // For event type 2000 on device type 1, listen and talk start preset instead of
        // reconnecting. Any other non-empty event forces a reconnect; an empty one does not.
        if (eventType.equalsIgnoreCase("2000")) {
            if (mDevice.Type == 1) {
                mIsListening = true;
                mIsSpeaking = true;
            } else {
                reMoveDelayRunIframe();
                isNeedRecon = true;
            }
        } else if (eventType.equalsIgnoreCase("")) {
            isNeedRecon = false;
        } else {
            reMoveDelayRunIframe();
            isNeedRecon = true;
        }

        if (myCamera != null) {
            Debug_Log.i("FisheyeLiveViewActivity", "==== myCamera != null ====");
            if (mDevice.Type == 1) {
                myCamera.TK_startAcousticEchoCanceler();
            }

            myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);

            myCamera.TK_removeAllCmd();

            // Reconnects when the session is down, an event requires it, or no connection status
            // was passed in.
            if (!myCamera.isSessionConnected() || isNeedRecon || "".equals(mConnStatus)) {
                Debug_Log.i("FisheyeLiveViewActivity", "==== ! myCamera.isSessionConnected() ====");
                myCamera.TK_disconnect();
                myCamera.TK_connect(mDevUID, mDevice.View_Account, mDevice.View_Password);
            }
            initAudioFormat();
        }

        // The portrait layout is built through runOnUiThread after the camera state is set up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupViewInPortraitLayout(HomeFragment.isRunSoft);
            }
        });
        // Asking for storage opens the permission dialog, which pauses the activity.
        // isWaitStoragePermission lets onPause skip its teardown during that pause.
        isHasStoragePermission = getStoragePermissions(this);
        isWaitStoragePermission = !isHasStoragePermission;
    }

    /**
     * 检测是否授予了存储权限
     */
    private boolean getStoragePermissions(Activity activity) {
        // Below API 23 the permission is granted at install time, so the check returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean result = getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
            Log.e("FisheyeLiveViewActivity", "[getStoragePermissions]-申请存储权限：" + result);
            return result;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request
     * and returns false, and the answer arrives in onRequestPermissionsResult with the same
     * request code. The context must be an Activity for the cast.
     */
    public static boolean getPermission(Context context, String permission, int requestCode) {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context,
                permission);
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(((Activity) context),
                new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, keeps the previous permission
        // value but still ends the wait.
        if (grantResults.length > 0 && requestCode == 100) {
            isHasStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == 100) {
            isWaitStoragePermission = false;
        }
    }

    /**
     * When the device record's audio format differs from the camera's input codec id, the camera's
     * id is written back to the camera, but only when it is zero or more. mDevice.AudioFormat is
     * read but never changed here.
     */
    private void initAudioFormat() {

        if (mDevice.AudioFormat != myCamera.TK_getAudioInputCodecId(mSelectedChannel)) {
            Debug_Log.i("FisheyeLiveViewActivity", "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + myCamera.TK_getAudioInputCodecId(mSelectedChannel) + " AudioFormat = " + mDevice.AudioFormat);
            int nCodecID = myCamera.TK_getAudioInputCodecId(mSelectedChannel);

            if ((nCodecID >= 0)) {
                myCamera.TK_setAudioInputCodecId(mSelectedChannel, nCodecID);
            }
        }
    }

    /**
     * Called when the activity already exists and receives a new intent;
     * a non-empty event type reloads the live view from the intent's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        eventType = bundle != null ? bundle.getString("event_type", "") : "";
        Boolean mIsOnNew = false;

        if ("".equalsIgnoreCase(eventType)) {
            mIsOnNew = true;
        }

        Debug_Log.i("FisheyeLiveViewActivity", " onNewIntent mIsOnNew = " + mIsOnNew + " eventType = " + eventType);

        if (bundle != null && !mIsOnNew) {
            eventToLive(intent);
        }
    }

    /**
     * A new event intent reruns initOnCreate with its extras. The camera lookup, listener
     * registration, reconnect decision and portrait layout are all redone.
     */
    private void eventToLive(Intent intent) {
        Bundle bundle = intent.getExtras();
        Debug_Log.i("robinTPNS", "eventToLive");
        if (bundle == null) {
            return;
        }
        initOnCreate(bundle);
    }

    /**
     * Writes data to dir + filePacketName. The two are joined without a separator, so dir needs a
     * trailing one. Failures are only printed.
     */
    public void saveMyBitmap(String dir, String filePacketName, byte[] data) {
        File myCaptureFile = null;
        FileOutputStream fos = null;
        try {
            myCaptureFile = new File(dir);
            if (!myCaptureFile.exists()) {
                myCaptureFile.mkdir();
            }
            myCaptureFile = new File(dir + filePacketName);
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
            fos = new FileOutputStream(myCaptureFile);

            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches the screen to the live state once per connection. It clears the timers and the
     * spinner and enables the controls, the flip buttons only if supported. It then asks the
     * camera for the audio output format on channel 0 and the quality for mDevice.ChannelIndex;
     * the 803 reply sets the highlight.
     */
    public void initLiveUI() {
        if (!isWaitForFirstI) {
            isWaitForFirstI = true;
            HomeFragment.isAutoRunLive = false;
            reMoveDelayRunIframe();
            reMoveprogress();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_online.setVisibility(View.GONE);
                    button_recording.setEnabled(true);
                    btn_sound.setEnabled(true);
                    btn_speaker.setEnabled(true);
                    button_snapshot.setEnabled(true);
                    button_QVGA.setEnabled(true);
                    btn_eventlist.setEnabled(true);
                    btn_more_set.setEnabled(true);
                    if (isSupportVideoMode) {
                        button_vertical.setEnabled(true);
                        button_horizontal.setEnabled(true);
                    } else {
                        button_vertical.setEnabled(false);
                        button_horizontal.setEnabled(false);
                    }
                }
            });
            myCamera.TK_commandGetAudioOutFormatWithChannel(0);

            myCamera.TK_commandGetQVGAWithChannel(mDevice.ChannelIndex);
        }
    }

	/**
	 * Resets the screen to the not-live state on the UI thread. It sets the drawables for the
	 * current layout and stops recording through deInitiRecord before mIsRecording is cleared. It
	 * then disables all controls and shows the overlay. Every connection drop and onResume call
	 * it.
	 */
	public void deInitLiveUI() {
		Debug_Log.i("FisheyeLiveViewActivity", "==== deinitLiveUI ====");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isWaitForFirstI) {
					HomeFragment.isAutoRunLive = false;
					isWaitForFirstI = false;
				}
				reMoveprogress();
				recodingprogressBar.setVisibility(View.GONE);
				if (mFrameMode != FrameMode.PORTRAIT) {
					btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
					btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
					button_snapshot.setBackgroundResource(R.drawable.btn_land_snapshot_off_switch);
					button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
					button_vertical.setBackgroundResource(R.drawable.btn_land_vertical_switch);
					button_horizontal.setBackgroundResource(R.drawable.btn_land_horizontal_switch);
				} else {
					btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
					btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
					button_snapshot.setBackgroundResource(R.drawable.btn_snapshot_off_switch);
					button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
					button_vertical.setBackgroundResource(R.drawable.btn_vertical_switch);
					button_horizontal.setBackgroundResource(R.drawable.btn_horizontal_switch);
				}
				deInitiRecord();
				button_recording.setEnabled(false);
				btn_sound.setEnabled(false);
				btn_speaker.setEnabled(false);
				button_snapshot.setEnabled(false);
				button_QVGA.setEnabled(false);
				btn_FullScreen_Hard.setEnabled(false);
				btn_eventlist.setEnabled(false);
				btn_more_set.setEnabled(false);
				button_vertical.setEnabled(false);
				button_horizontal.setEnabled(false);
				mIsListening = false;
				mIsSpeaking = false;
				mIsRecording = false;
				mIsClickQVGA = false;
				mIsWaitSpeaking = false;
				rl_online.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Sets the overlay for a status string. Connecting shows the spinner; connected shows the play
	 * button over the last thumbnail; a wrong password shows the unknown icon; anything else shows
	 * the refresh icon. A null status changes nothing.
	 */
	public void setLiveBgUI(String status) {
		Debug_Log.i("FisheyeLiveViewActivity", "==== setLiveBgUI ====");
		if (status != null) {
			if (getText(R.string.connstus_connecting).toString().equals(status)) {
				s_progressBar.setVisibility(View.VISIBLE);
				rl_online.setVisibility(View.VISIBLE);
				play_img.setVisibility(View.GONE);
			} else if (getText(R.string.connstus_connected).toString().equals(status)) {
				btn_eventlist.setEnabled(true);
				btn_more_set.setEnabled(true);
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				play_img.setImageResource(R.drawable.btn_play);
				play_img.setVisibility(View.VISIBLE);
				// show the last saved snapshot of the device as background, if any
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/"
						+ mDevice.UID + "/Snapshot/Snapshot.png");
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					// A file that exists but cannot be decoded is treated like a missing one.
					// mDevice.isGetSnapshot records which case applied.
					if (bitmap != null) {
						mDevice.isGetSnapshot = true;
						item_first_image.setImageBitmap(bitmap);
						item_first_image.setVisibility(View.VISIBLE);
						item_bg_image.setVisibility(View.GONE);
						Debug_Log.i("FisheyeLiveViewActivity", "==== imageView.setImageBitmap(bitmap); ====");
					} else {
						mDevice.isGetSnapshot = false;
						item_first_image.setVisibility(View.GONE);
						item_bg_image.setVisibility(View.VISIBLE);
					}
				} else {
					mDevice.isGetSnapshot = false;
					item_first_image.setVisibility(View.GONE);
					item_bg_image.setVisibility(View.VISIBLE);
				}
			} else if (getText(R.string.connstus_wrong_password).toString().equals(status)) {
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				item_first_image.setVisibility(View.GONE);
				item_bg_image.setVisibility(View.VISIBLE);
				play_img.setImageResource(R.drawable.btn_add_device_unknow);
				play_img.setVisibility(View.VISIBLE);
			} else {
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				item_first_image.setVisibility(View.GONE);
				item_bg_image.setVisibility(View.VISIBLE);
				play_img.setImageResource(R.drawable.btn_add_device_refresh);
				play_img.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Snapshot callback from DewarpView. True routes the bitmap to snapshotEnd; false saves it to
	 * mImgFilePath and posts 98 on success. A null bitmap is ignored.
	 */
	@Override
	public void getSnapshot(Bitmap bitmap, boolean isOnKeyBack) {
		Log.e("FisheyeLiveViewActivity", "--test 1--isOnKeyBack = " + isOnKeyBack + " ,   bitmap==null:"
				+ (bitmap == null));
		if (bitmap != null) {
			if (isOnKeyBack) {
				snapshotEnd(bitmap);
			} else if (saveImage(mImgFilePath, bitmap)) {
				handler.sendEmptyMessage(98);
			}
		}
	}

	/**
	 * Scales the rendered bitmap back to the video size; for example, 960x540 with a 1920x1080
	 * stream gives factors of 2. Any existing file is replaced. Both bitmaps are recycled in
	 * finally, so the caller must not use the bitmap afterwards.
	 */
	private boolean saveImage(String path, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = (float) mVideoWidth / width;
		float scaleHeight = (float) mVideoHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream stream = new FileOutputStream(file);
			// lower the JPEG quality in steps of 5 until the estimated size is below the limit
			float quality;
			// Worked values: 1920x1080 ARGB is 8,294,400 bytes, so the quality falls until the
			// loop stops at its floor of 10. 1280x720 is 3,686,400 bytes, and 30 is the first
			// value that brings 3,686,400 x 0.30 = 1,105,920 under 1.2 million.
			for (quality = 100.0F; scaledBitmap.getByteCount() * (quality / 100.0F) > 1.2E06F && quality != 10.0F; quality -= 5.0F) {}
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, (int) quality, stream);
			stream.flush();
			stream.close();
			Log.i("FisheyeLiveViewActivity", "saveImage: path = " + path);
		} catch (IOException e) {
			Log.e("FisheyeLiveViewActivity", e.toString());
			return false;
		} finally {
			if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return true;
	}

	/**
	 * Fallback from MediaCodec decoding, which does nothing while software decoding is active.
	 * Otherwise it re-arms the 30-minute timer and stops the stream. One second later it restarts
	 * the stream with YUV output and rebuilds the layout for the current orientation.
	 */
	@Override
	public void Unavailable() {
		Debug_Log.i("FisheyeLiveViewActivity", "==== Unavailable() return ==== type = " + HomeFragment.isRunSoft);
		if (HomeFragment.isRunSoft) {
			return;
		}
		HomeFragment.isAutoRunLive = true;
		reMoveDelayRun30Min();
		handler.postDelayed(delayRun30Min, 1800000L);
		// restart the live view with YUV output and rebuild the layout for the current orientation
		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (myCamera != null) {
						myCamera.TK_stopShow(mSelectedChannel);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								myCamera.setNoMonitorFlag(true);
								myCamera.TK_startShowWithYUV(mSelectedChannel, true, true, false);
								setupViewInPortraitLayout(HomeFragment.isRunSoft);
							}
						}, 1000L);
					}
				}
			});
		} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (myCamera != null) {
						myCamera.TK_stopShow(mSelectedChannel);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								myCamera.setNoMonitorFlag(true);
								myCamera.TK_startShowWithYUV(mSelectedChannel, true, true, false);
								setupViewInLandscapeLayout(HomeFragment.isRunSoft);
							}
						}, 1000L);
					}
				}
			});
		}
	}

	@Override
	public void monitorIsReady() {
		reMoveprogress();
	}

	/**
	 * Monitor tap. In landscape it toggles the bars and closes the quality panel, as mGLViewClick
	 * does; in portrait it does nothing.
	 */
	@Override
	public void OnClick() {
		if (mFrameMode != FrameMode.PORTRAIT) {
				
			if(isShowToolBar)
			{
				isShowToolBar = false;
				if (toolbar_layout != null) {

					toolbar_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
					toolbar_layout.setVisibility(View.INVISIBLE);
				}
				if (layoutTitleBar != null) {
					layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
					layoutTitleBar.setVisibility(View.GONE);
				}
			}
			else
			{
				isShowToolBar = true;
				if (toolbar_layout != null) {
					toolbar_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
					toolbar_layout.setVisibility(View.VISIBLE);
				}
				if (layoutTitleBar != null) {
					layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_show));
					layoutTitleBar.setVisibility(View.VISIBLE);
				}
			}
			
			video_quality_Layout.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
			mIsClickQVGA = false;
		}
	}

	/**
	 * Builds the landscape layout and reapplies state: recording, talk, listen and quality, then
	 * the dewarp view and its mode button.
	 */
	private void setupViewInLandscapeLayout(boolean type) {
		Debug_Log.i("FisheyeLiveViewActivity",
				"==== setupViewInLandscapeLayout run ==== type = "
						+ HomeFragment.isRunSoft);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		actionBar.hide();
		
		// After setContentView only the landscape controls are looked up. rl_online,
		// s_progressBar, recodingprogressBar, btn_eventlist, btn_more_set and the debug text views
		// keep the objects from the last portrait setup.
		setContentView(R.layout.live_view_dewarp_landscape);
		
		mSoftMonitorLayout = (RelativeLayout) this.findViewById(R.id.softMonitorLayout);
		mHardMonitorLayout = (RelativeLayout) this.findViewById(R.id.hardMonitorLayout);
		
		toolbar_layout = (RelativeLayout) findViewById(R.id.toolbar_layout);
		
	    isShowToolBar = false;
	    toolbar_layout.setVisibility(View.INVISIBLE);
		layoutTitleBar = (RelativeLayout) findViewById(R.id.layoutTitleBar);
		layoutTitleBar.setVisibility(View.GONE);
		txt_title = (TextView) findViewById(R.id.tvTitle);
		txt_title.setText(mDevice.NickName);
		
		btn_sound = (ImageButton) findViewById(R.id.btn_sound);
		btn_speaker = (ImageButton) findViewById(R.id.btn_speaker);
		button_recording = (ImageButton) findViewById(R.id.button_recording);
		button_snapshot = (ImageButton) findViewById(R.id.button_snapshot);
		button_QVGA = (ImageButton) findViewById(R.id.button_QVGA);
		
		btn_DewarpMode = (ImageButton) findViewById(R.id.btn_DewarpMode);
		button_vertical = (ImageButton) findViewById(R.id.button_vertical);
		button_horizontal = (ImageButton) findViewById(R.id.button_horizontal);
	
		video_quality_Layout = (LinearLayout) findViewById(R.id.video_quality_Layout);
		layoutRecording = (LinearLayout) findViewById(R.id.layoutRecording);
		
		btnMAX = (Button) findViewById(R.id.btnMAX);
		btnMID = (Button) findViewById(R.id.btnMID);
		btnMIN = (Button) findViewById(R.id.btnMIN);
		
		recording_tip = (TextView) findViewById(R.id.recording_tip);
		tvRecording = (TextView) findViewById(R.id.tvRecording);
		
		btn_sound.setOnClickListener(mBtnLandClick);
		btn_speaker.setOnClickListener(mBtnLandClick);
		button_recording.setOnClickListener(mBtnLandClick);
		button_snapshot.setOnClickListener(mBtnLandClick);
		button_QVGA.setOnClickListener(mBtnLandClick);
		
		btn_DewarpMode.setOnClickListener(mBtnLandClick);
		button_vertical.setOnClickListener(mBtnLandClick);
		button_horizontal.setOnClickListener(mBtnLandClick);
		
	
		btnMAX.setOnClickListener(mBtnLandClick);
		btnMID.setOnClickListener(mBtnLandClick);
		btnMIN.setOnClickListener(mBtnLandClick);
		txt_title.setOnClickListener(mBtnLandClick);

		if(isSupportVideoMode)
		{
			button_vertical.setEnabled(true);
			button_horizontal.setEnabled(true);
		}
		else
		{
			button_vertical.setEnabled(false);
			button_horizontal.setEnabled(false);
		}

		if (mIsRecording == true) {
			layoutRecording.setVisibility(View.VISIBLE);
			button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
			if (button_snapshot.isEnabled() == true) {
				button_snapshot.setEnabled(false);
			}
			if (button_QVGA.isEnabled() == true) {
				button_QVGA.setEnabled(false);
			}
			if(isSupportVideoMode)
			{
				if (button_vertical.isEnabled() == true) {
					button_vertical.setEnabled(false);
				}
				if (button_horizontal.isEnabled() == true) {
					button_horizontal.setEnabled(false);
				}
			}

		}

		// Talk that was confirmed before the rebuild is started again. A request still pending is
		// left to its result message.
		if (mIsSpeaking == true && (!mIsWaitSpeaking)) {
			if (myCamera != null) {
				myCamera.TK_startSoundToDevice(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
			}

		} else {

			recodingprogressBar.setVisibility(View.GONE);
			btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
		}

		// Listening restarts through startListeningWithUI, which waits for a new message 96.
		if (mIsListening) {
			if (myCamera != null) {
				startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
			}

		}


		if (quality_send_level != -1) {
			setQualityBtn(quality_send_level);
		}

		// The new DewarpView gets the device UID and the tap listener that toggles the bars.
		// recordState runs on every setup except the first.
		dewarpview = (DewarpView) findViewById(R.id.dewarpview);
		dewarpview.setDevice(mDevUID);
		if(!isLiveFirst)
		{
			dewarpview.recordState();
		}
		else
		{
			isLiveFirst = false;
		}
		dewarpview.setSkwiGLViewListener(mGLViewClick);
		if (mVideoHeight >= 1080) {
			if (dewarpview != null) {
				dewarpview.setScaleMax(true);
			}
		} else {
			if (dewarpview != null) {
				dewarpview.setScaleMax(false);
			}
		}
		
		// The mode button and panoOrFlat follow the view's current mode, so the toggle stays in
		// step across rebuilds.
		if(dewarpview.getmMode() == KIDewarp.KIDewarpMode.KIDewarp_Pano)
		{
			btn_DewarpMode.setImageDrawable(ContextCompat.getDrawable(FisheyeLiveViewActivity.this, R.drawable.btn_dewarp_fisheye_pano));
			panoOrFlat = false;
			
			
		}
		else if(dewarpview.getmMode() == KIDewarp.KIDewarpMode.KIDewarp_Sphere)
		{
			btn_DewarpMode.setImageDrawable(ContextCompat.getDrawable(FisheyeLiveViewActivity.this, R.drawable.btn_dewarp_fisheye_flat));
			panoOrFlat = true;
			
		}

		// mFrameMode changes only at the end, so every check of it earlier in this method still
		// sees the previous layout.
		mFrameMode = FrameMode.LANDSCAPE_COL_MAJOR;
	}

	/**
	 * Builds the portrait layout, binding every control, the overlay and the debug panel. It then
	 * reapplies connection, recording, talk, listen, quality and dewarp state.
	 */
	private void setupViewInPortraitLayout(boolean willleaveOrNot) {
		Debug_Log.i("FisheyeLiveViewActivity", "==== setupViewInPortraitLayout run ==== type = " + HomeFragment.isRunSoft);
		ActionBar actionBar = getActionBar();
		// 16 is the value of ActionBar.DISPLAY_SHOW_CUSTOM, the option the landscape setup names
		// directly.
		actionBar.setDisplayOptions(16);
		actionBar.setCustomView(R.layout.titlebar);

		actionBar.hide();
		this.setContentView(R.layout.live_view_dewarp_portrait);

		txt_title = (TextView) findViewById(R.id.tvTitle);
		txt_title.setText(mDevice.NickName);

		btn_more_set = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		btn_more_set.setBackgroundResource(R.drawable.btn_seting_switch);
		btn_more_set.setVisibility(View.VISIBLE);

		btn_more_set.setOnClickListener(mBtnClick);

		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		rl_online = (RelativeLayout) findViewById(R.id.rl_online);

		item_first_image = (ImageView) findViewById(R.id.item_first_image);
		item_bg_image = (ImageView) findViewById(R.id.item_bg_image);
		play_img = (ImageView) findViewById(R.id.play_img);
		// When the stream is about to start automatically, the overlay is hidden straight away.
		if (HomeFragment.isAutoRunLive) {
			rl_online.setVisibility(View.GONE);
		} else {
			rl_online.setVisibility(View.VISIBLE);
		}

		s_progressBar = (ProgressBar) findViewById(R.id.s_progressBar);
		reMoveprogress();

		mIsSetting = true;

		//soft decode
		mSoftMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
		//hard decode
		mHardMonitorLayout = (RelativeLayout) findViewById(R.id.hardMonitorLayout);

		recodingprogressBar = (ProgressBar) findViewById(R.id.recodingprogressBar);

		btn_sound = (ImageButton) findViewById(R.id.btn_sound);
		btn_speaker = (ImageButton) findViewById(R.id.btn_speaker);
		button_recording = (ImageButton) findViewById(R.id.button_recording);
		button_snapshot = (ImageButton) findViewById(R.id.button_snapshot);
		button_QVGA = (ImageButton) findViewById(R.id.button_QVGA);

		btn_FullScreen = (ImageButton) findViewById(R.id.btn_FullScreen);
		btn_DewarpMode = (ImageButton) findViewById(R.id.btn_DewarpMode);
		btn_FullScreen_Hard = (ImageButton) findViewById(R.id.btn_FullScreen_Hard);

		btn_eventlist = (ImageButton) findViewById(R.id.btn_eventlist);
		button_vertical = (ImageButton) findViewById(R.id.button_vertical);
		button_horizontal = (ImageButton) findViewById(R.id.button_horizontal);
		video_quality_Layout = (LinearLayout) findViewById(R.id.video_quality_Layout);
		layoutRecording = (LinearLayout) findViewById(R.id.layoutRecording);
		btnMAX = (Button) findViewById(R.id.btnMAX);
		btnMID = (Button) findViewById(R.id.btnMID);
		btnMIN = (Button) findViewById(R.id.btnMIN);
		recording_tip = (TextView) findViewById(R.id.recording_tip);

		tvRecording = (TextView) findViewById(R.id.tvRecording);

		btn_ConnectionStatus = (Button) findViewById(R.id.btn_ConnectionStatus);
		btn_ConnectionStatus.bringToFront();

		txtResolution = (TextView) findViewById(R.id.txtResolution);
		txtResolution1 = (TextView) findViewById(R.id.txtResolution1);

		linPnlCameraInfo = (LinearLayout) findViewById(R.id.pnlCameraInfo);
		linPnlCameraInfo.setVisibility(View.GONE);
		txtShowFPS = (TextView) findViewById(R.id.txtShowFPS);
		txtShowBPS = (TextView) findViewById(R.id.txtShowBPS);
		txtShowOnlineNumber = (TextView) findViewById(R.id.txtShowOnlineNumber);
		txtShowSID = (TextView) findViewById(R.id.txtShowSID);
		txtShowCMD = (TextView) findViewById(R.id.txtShowCMD);
		txtShowFrameRatio = (TextView) findViewById(R.id.txtShowFrameRatio);
		txtFrameCountSlash = (TextView) findViewById(R.id.txtFrameCountSlash);

		txtConnectionMode = (TextView) findViewById(R.id.txtConnectionMode);
		txtCodec = (TextView) findViewById(R.id.txtCodec);
		txtResolution = (TextView) findViewById(R.id.txtResolution);
		txtFrameRate = (TextView) findViewById(R.id.txtFrameRate);
		txtBitRate = (TextView) findViewById(R.id.txtBitRate);
		txtOnlineNumber = (TextView) findViewById(R.id.txtOnlineNumber);
		txtSID = (TextView) findViewById(R.id.txtSID);
		txtCMD = (TextView) findViewById(R.id.txtCMD);
		txtFrameCount = (TextView) findViewById(R.id.txtFrameCount);
		txtIncompleteFrameCount = (TextView) findViewById(R.id.txtIncompleteFrameCount);

		txtConnectionMode.setText("");

		// All stream controls stay disabled until the first I-frame; initLiveUI enables them.
		if (!isWaitForFirstI) {

			button_recording.setEnabled(false);
			btn_sound.setEnabled(false);
			btn_speaker.setEnabled(false);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
			btn_eventlist.setEnabled(false);
			btn_more_set.setEnabled(false);
			button_vertical.setEnabled(false);
			button_horizontal.setEnabled(false);
		}

		btn_sound.setOnClickListener(mBtnClick);
		btn_speaker.setOnClickListener(mBtnClick);
		button_recording.setOnClickListener(mBtnClick);
		button_snapshot.setOnClickListener(mBtnClick);
		button_QVGA.setOnClickListener(mBtnClick);
		btn_FullScreen.setOnClickListener(mBtnClick);
		btn_DewarpMode.setOnClickListener(mBtnClick);
		btn_FullScreen_Hard.setOnClickListener(mBtnClick);
		btn_eventlist.setOnClickListener(mBtnClick);
		button_vertical.setOnClickListener(mBtnClick);
		button_horizontal.setOnClickListener(mBtnClick);

		btnMAX.setOnClickListener(mBtnClick);
		btnMID.setOnClickListener(mBtnClick);
		btnMIN.setOnClickListener(mBtnClick);
		txt_title.setOnClickListener(mBtnClick);
		rl_online.setOnClickListener(mBtnClick);

		// The status button shows the connection text with one drawable per state: online, wrong
		// password, or the connecting style for everything else.
		if (this.btn_ConnectionStatus != null) {
			if (getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
				this.btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
			} else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
				this.btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);

			} else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
				this.btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_wrongpw);
			} else {
				this.btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
			}
		}
		this.btn_ConnectionStatus.setText(mConnStatus);

		if (isSupportVideoMode) {
			button_vertical.setEnabled(true);
			button_horizontal.setEnabled(true);
		} else {
			button_vertical.setEnabled(false);
			button_horizontal.setEnabled(false);
		}

		// A running recording keeps its stop drawable, and the snapshot, quality and flip buttons
		// are disabled in the new layout.
		if (mIsRecording) {
			layoutRecording.setVisibility(View.VISIBLE);
			button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
			button_vertical.setEnabled(false);
			button_horizontal.setEnabled(false);
		}

		if (mIsSpeaking && !mIsWaitSpeaking) {
			if (myCamera != null) {
				myCamera.TK_startSoundToDevice(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
			}
		} else {
			recodingprogressBar.setVisibility(View.GONE);
			btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
		}
		if (mIsListening) {
			if (myCamera != null) {
				startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
			}
		}

		if (quality_send_level != -1) {
			setQualityBtn(quality_send_level);
		}

		Log.e("Toco", "---Dewarp---findViewById");
		dewarpview = (DewarpView) findViewById(R.id.dewarpview);
		dewarpview.setDevice(mDevUID);
		if (!isLiveFirst) {
			dewarpview.recordState();
		} else {
			isLiveFirst = false;
		}

		// Portrait has no tap listener, so taps on the video do not toggle bars here.
		dewarpview.setSkwiGLViewListener(null);//no callback

		if (mVideoHeight >= 1080) {
			if (dewarpview != null) {
				dewarpview.setScaleMax(true);
			}
		} else {
			if (dewarpview != null) {
				dewarpview.setScaleMax(false);
			}
		}

		if (dewarpview.getmMode() == KIDewarp.KIDewarpMode.KIDewarp_Pano) {
			btn_DewarpMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_dewarp_fisheye_pano));
			panoOrFlat = false;
		} else if (dewarpview.getmMode() == KIDewarp.KIDewarpMode.KIDewarp_Sphere) {
			btn_DewarpMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_dewarp_fisheye_flat));
			panoOrFlat = true;
		}

		Log.e("Toco", "---Dewarp---setSkwiGLViewListener");

		mFrameMode = FrameMode.PORTRAIT;
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED, which excludes read-only mounts.
	 */
	private static boolean isSDCardValid()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * Leaves the live view. The camera records the last audio mode, with listening taking
	 * precedence over talking: 1 for listening, 2 for talking, otherwise 0. Any recording on the
	 * channel is stopped before finish().
	 */
	private void quit(int result) {
		Debug_Log.i("FisheyeLiveViewActivity", "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera);

		reMoveprogress();

		if (myCamera != null) {
			myCamera.bIsInLive = false;
			if(mIsListening){
				myCamera.LastAudioMode = 1;
			}else if (mIsSpeaking){
				myCamera.LastAudioMode = 2;
			}else{
				myCamera.LastAudioMode = 0;
			}
			myCamera.TK_stopRecording(mSelectedChannel);
		}

		finish();
	}

	/**
	 * Snapshot name of the form yyyyMMdd_HHmmss.png in local time. Month, day, hour, minute and
	 * second are zero-padded to two digits, so month 3 becomes 03. Names have one-second
	 * resolution.
	 */
	private static String getFileNameWithTime() {
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millisecond = calendar.get(Calendar.MILLISECOND);

		StringBuffer strbuf = new StringBuffer();
		strbuf.append(year);
		if (month < 10) { strbuf.append('0'); }
		strbuf.append(month);
		if (day < 10) { strbuf.append('0'); }
		strbuf.append(day);
		strbuf.append('_');
		if (hour < 10) { strbuf.append('0'); }
		strbuf.append(hour);
		if (minute < 10) { strbuf.append('0'); }
		strbuf.append(minute);
		if (second < 10) { strbuf.append('0'); }
		strbuf.append(second);
		strbuf.append(".png");

		return strbuf.toString();
	}

	/**
	 * Same format with .mp4; the result is also stored in the static filename.
	 */
	private static String getFileNameWithTime2() {
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millisecond = calendar.get(Calendar.MILLISECOND);

		StringBuffer strbuf = new StringBuffer();
		strbuf.append(year);
		if (month < 10) { strbuf.append('0'); }
		strbuf.append(month);
		if (day < 10) { strbuf.append('0'); }
		strbuf.append(day);
		strbuf.append('_');
		if (hour < 10) { strbuf.append('0'); }
		strbuf.append(hour);
		if (minute < 10) { strbuf.append('0'); }
		strbuf.append(minute);
		if (second < 10) { strbuf.append('0'); }
		strbuf.append(second);
		strbuf.append(".mp4");
		filename = strbuf.toString();
		return strbuf.toString();
	}

	/**
	 * Toggles between panorama and sphere projection and updates the button icon. panoOrFlat true
	 * means sphere is current, so the view switches to panorama.
	 */
	private void setBtnDewarpMode() {
		Log.e("Toco", "---Dewarp---setBtnDewarpMode");

		if (panoOrFlat) {
			if (dewarpview != null) dewarpview.setMode(KIDewarp.KIDewarpMode.KIDewarp_Pano);
			btn_DewarpMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_dewarp_fisheye_pano));

			panoOrFlat = false;

		} else {
			if (dewarpview != null) dewarpview.setMode(KIDewarp.KIDewarpMode.KIDewarp_Sphere);
			btn_DewarpMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_dewarp_fisheye_flat));

			panoOrFlat = true;
		}
	}

	/**
	 * Acts only once a frame size is known. It sends the level and stops the stream on the UI
	 * thread, then restarts the stream with YUV output 500 ms later so the new level takes effect.
	 * The parameter shadows the field of the same name.
	 */
	public void btnChangeQuality(final int quality_send_level) {
		if (mVideoWidth != 0 || mVideoHeight != 0) {
			if (myCamera != null) {
				myCamera.TK_commandSetQVGAWithLevel(mSelectedChannel, (byte) quality_send_level);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myCamera.TK_stopShow(mSelectedChannel);
					}
				});
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myCamera.setNoMonitorFlag(true);
					myCamera.TK_startShowWithYUV(mSelectedChannel, true, true, false);
				}
			}, 500);
		}
	}

	private void inittipbar()
	{
		video_quality_Layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the quality panel, the spinner and the tip, and resets the quality button with the
	 * drawable for the current layout.
	 */
	private void deinittipbar()
	{
		if(mFrameMode == FrameMode.PORTRAIT)
		{
			recodingprogressBar.setVisibility(View.GONE);
			video_quality_Layout.setVisibility(View.GONE);
			recording_tip.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
			mIsClickQVGA = false;
		}
		else
		{
			recodingprogressBar.setVisibility(View.GONE);
			video_quality_Layout.setVisibility(View.GONE);
			recording_tip.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
			mIsClickQVGA = false;
		}
	}

	/**
	 * Free space on external storage in megabytes, rounded down by integer division. For example,
	 * 100,000 free blocks of 4096 bytes give 409,600,000 bytes, which is 390 MB. Below API 18 it
	 * returns -1, which fails the recording check.
	 */
	private long getAvailaleSize(){
		long re = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			File path=Environment.getExternalStorageDirectory();
			StatFs statf=new StatFs(path.getPath());
			long blocSize=statf.getBlockSizeLong();//block size in bytes
			long availaBlock=statf.getAvailableBlocksLong();//free blocks
			re = availaBlock*blocSize/1024/1024;//free space in MB
		}
		return re;
	}

	/**
	 * Reads the orientation from the resources and rebuilds the matching layout. The state fields
	 * carry over to the new views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug_Log.i("FisheyeLiveViewActivity", "==== onConfigurationChanged run ====");

		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupViewInLandscapeLayout(HomeFragment.isRunSoft);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupViewInPortraitLayout(HomeFragment.isRunSoft);
		}
	}

    /**
     * Counts recording time while mIsRunning is true and shows it as minutes and seconds. Only
     * steps of 1 to 2 seconds are added. A gap of 2 seconds or more adds nothing; this includes
     * the very first check, when mLastTime is 0.
     */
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
                // A check 1300 ms after the last count adds 1300 ms, and one 2500 ms after adds
                // nothing. Both move mLastTime on.
                if (this.mCurrentTime - this.mLastTime >= 1000) {
                    if (this.mCurrentTime - this.mLastTime < 2000) {
                        this.mTime += this.mCurrentTime - this.mLastTime;
                    } else {
                        this.mTime += 0;
                    }

                    this.time.set(this.mTime);
                    this.mShow = this.time.format("%M:%S");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 录制的当前时间，字符串
                            FisheyeLiveViewActivity.this.tvRecording.setText(mShow);


                            // 3分钟 录制超时
                            if (recordingTime <= 0){
                                recordingTime = 180000;
                            }
                            // Once the counted time reaches recordingTime, the recording stops on
                            // the UI thread. The thread keeps running until deInitiRecord calls
                            // stopThread.
                            if (mTime >= recordingTime) {
                                if (mIsRecording) {
                                    deInitiRecord();
                                }
                            }
                        }
                    });

                    this.mLastTime = this.mCurrentTime;
                }
            }
        }

        public void ThreadTimer() {}
    }

    /**
     * Highlights the button for level 1, 3 or 5. Any other level highlights the low button.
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
     * Maps the session mode to a connmode string: 0 is P2P, 1 relay, 2 LAN, and anything else
     * none.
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
     * Stops a running recording and does nothing when none is running. The camera stop runs on the
     * pool thread, the UI returns to idle, the timer stops, and an end tip shows for 2 seconds.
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
            reMoveDelayRun();
            handler.postDelayed(delayRun, 2000);
        }
    }

    /**
     * Starts sound to the phone and marks a listen request as pending. The spinner shows and the
     * button stays disabled until message 96 confirms or delayRunStartListen fires 5000 ms later.
     * The third parameter is passed straight to TK_startSoundToPhone.
     */
    public void startListeningWithUI(MyCamera camera, int channel, boolean isSpeaking) {
        mIsWaitListening = true;
        camera.TK_startSoundToPhone(channel, isSpeaking);
        recodingprogressBar.setVisibility(View.VISIBLE);
        btn_sound.setEnabled(false);
        handler.postDelayed(delayRunStartListen,5000);
    }

    /**
     * Shows the quality name for level 1, 3 or 5. Any other value, including -1, shows medium.
     */
    private void setResolution(TextView textResolution)  {
        if(textResolution == null) {
            return;
        }

        Log.i("FisheyeLiveViewActivity","level = "+quality_send_level);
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

    /**
     * Writes the device thumbnail to Thumbnail/<UID>/Snapshot/Snapshot.png under external storage;
     * setLiveBgUI shows this file behind the play button. PNG is lossless, so the quality argument
     * 50 has no effect. The old file is deleted first, so the append-mode stream starts empty.
     */
    private void snapshotEnd(Bitmap bitmap){
        if (bitmap == null) return;

        File fPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
        File uidPath = new File(fPath.getAbsolutePath() + File.separator + myCamera.getUID());
        File snap = new File(uidPath.getAbsolutePath() + File.separator + "Snapshot");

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
            file.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, true);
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
        // While the storage permission request is pending nothing below runs, so the stream, audio
        // and listener stay as they were.
        if (!isHasStoragePermission && isWaitStoragePermission){
            return;
        }
        // Teardown cancels the timers and sets endSnapshot so the next frame produces a thumbnail.
        // It stops the stream and both audio directions and removes the IOTC listener; the video
        // data listener stays registered until onDestroy.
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
        // All audio and recording flags are cleared, so onResume starts with nothing active unless
        // auto-run presets them.
        if (mIsRecording) {
            deInitiRecord();
        }
        mIsListening = false;
        mIsSpeaking = false;
        mIsRecording = false;
        mIsWaitSpeaking = false;
        HomeFragment.isAutoRunLive = false;
        // In landscape, the requested orientation switches back to sensor portrait.
        if (mFrameMode != FrameMode.PORTRAIT){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //横屏切换到竖屏
                }
            });
        }
    }

    /**
     * Returns to the idle overlay, then starts the stream directly if isAutoRunLive is set;
     * otherwise the user taps the overlay. isShowData is set here, so frame callbacks start
     * counting.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (myCamera != null) {
            myCamera.bIsInLive = true;
        }
        if (dewarpview != null) {
            dewarpview.onResume();

        }
        deInitLiveUI();
        setLiveBgUI(mConnStatus);
        isShowData = true;
        if (myCamera != null) {

            myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
            Debug_Log.i("FisheyeLiveViewActivity","LiveView 0x1ff, onResume----->startShow() isAutoRunLive = "+ HomeFragment.isAutoRunLive);
            if (!HomeFragment.isAutoRunLive) {
                rl_online.setVisibility(View.VISIBLE);
            } else {
                if (eventType.equalsIgnoreCase("2000") && mDevice.Type == 1) {
                    mIsListening = true;
                    mIsSpeaking = true;
                }

                //重置30分钟倒计时
                reMoveDelayRun30Min();
                handler.postDelayed(delayRun30Min, 1800000);

                rl_online.setVisibility(View.GONE);
                myCamera.setNoMonitorFlag(true);
                myCamera.TK_startShowWithYUV(mSelectedChannel, true,true,false);
            }

            // Listening restarts the same way in both frame modes. When not listening, the
            // portrait sound drawable is applied.
            if (mIsListening && mFrameMode == FrameMode.PORTRAIT) {
                startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
            } else if (mIsListening && mFrameMode != FrameMode.PORTRAIT) {
                startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
            } else {
                btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
            }

            // Talk restarts in either mode with mIsWaitSpeaking set, so message 97 completes the
            // state. Only portrait also switches the drawable here.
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

    /**
     * Disconnects the shared camera and removes both listeners before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        reMoveDelayRun30Min();
        if (myCamera != null) {
            myCamera.TK_disconnect();
            myCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
            myCamera.TK_unregisterVideoDataListeners(mSimpleIRegisterVideoDataListener);
        }
        super.onDestroy();
    }

    /**
     * Each reMove helper removes its runnable from handler, which must already exist. The null
     * checks test the runnables, which are assigned when the activity is constructed.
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

    /**
     * Hides the loading spinner only when it is visible and the first I-frame has been seen. It
     * always clears mIsSetting.
     */
    private void reMoveprogress(){
        Debug_Log.i("FisheyeLiveViewActivity","==== reMoveprogress ====");
        mIsSetting = false;
        if (s_progressBar != null && s_progressBar.getVisibility() == View.VISIBLE && isWaitForFirstI){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    s_progressBar.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * In landscape, Back requests portrait, sets isAutoRunLive and returns false without calling
     * super, so the screen stays open. In portrait, quit(0) finishes first and super then handles
     * the key.
     */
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
                        HomeFragment.isAutoRunLive = true;
                    }
                });
                return false;
            } else if(mFrameMode == FrameMode.PORTRAIT) {
                    Debug_Log.i("FisheyeLiveViewActivity","==== onKeyDown quit====");
                    reMoveDelayRunIframe();
                    this.quit(0);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only result code 1 from the editor has an effect: it closes the live view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
            }
        } else if(requestCode == 2) {
            if (resultCode == 1) {
                this.finish();
            }
        }
    }

    @Override
    public void zoomSurface(float f) {

    }
}
