/*
 * Controls live audio in both directions, snapshots, recordings to external storage, stream
 * quality, video mode, channel rename, channel switching and the device password for the channel
 * on screen. Most button clicks funnel into mBtnClick. Delayed work runs either as Runnables on
 * handler (tips, quality bar, listen timeout, 30-minute viewing limit, reconnect) or on the
 * ThreadPoolProxy pool (recording start and stop, stopShow, the password timeout). Controls stay
 * disabled until initLiveUI sees the first picture, and deinitLiveUI disables them again on
 * connection-state messages, channel switches and resume; these two methods own the
 * isWaitForFirstI flag that gates much of the rest. The static HomeFragment flags isAutoRunLive
 * and isRunSoft decide whether the show starts by itself and which decoder it uses.
 */
package com.soldavex.iotc;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.actionbarsherlock.app.SherlockActivity;
import com.bradalin.iot.fragment.HomeFragment;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.ThreadPoolProxy;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * Live view of one channel of a DVR device. Camera SDK callbacks are turned into handler messages,
 * and mHandlerCallBack switches on msg.what. Those codes share one number space: session and
 * channel result codes (1 to 8), local codes (10, 95 to 99) and IOCtrl message types (801, 803,
 * 819, 881, 883, 1459). Any new code must not collide with them, or it will run the wrong case.
 * Each control exists twice, as a portrait button (btnSound, buttonSnapshot, and so on) and a
 * landscape button (btn_sound, button_snapshot, and so on), and click cases update both.
 *
 * Full-screen live view of one channel of a device. The camera, device and channel list are looked
 * up in NewMultiViewActivity's shared lists by the UID and UUID passed in the intent.
 *
 * Live view of one channel of a camera. Playback, listening, talking and the display attachment
 * are started in onResume and torn down in onPause.
 */
public class DvrLiveViewNewActivity extends SherlockActivity implements
        Custom_OkPW_Dialog.DialogListener, Custom_popupWindow.OnPopupWindowClickListener {

    private static final String TAG = DvrLiveViewNewActivity.class
            .getSimpleName();

    // 系统版本号
    private final static int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;

    // 画质等级
    private static final int LEVEL_HIGHEST = 1;
    /**
     * Levels 1 (LEVEL_HIGHEST), 3 and 5 are the ones btnMAX, btnMID and btnMIN send through
     * btnChangeQuality. setQualityBtn, setResolution and the click cases switch on the same
     * literal values rather than these names, so a renumbering here would have to be repeated in
     * all of them.
     */
    private static final int LEVEL_HIGH = 2;
    private static final int LEVEL_MEDIUM = 3;
    private static final int LEVEL_LOW = 4;
    private static final int LEVEL_LOWEST = 5;

    /**
     * Same value as the literal 10 that case 883 sends to handler after storing the video mode.
     * Case 10 then enables or disables the landscape vertical and horizontal buttons from
     * isSupportVideoMode.
     */
    private static final int MSG_GET_VIDEO_MODE = 10;

    // 预置位
    private static final int PRESET_FIRST = 1;
    private static final int PRESET_SECOND = 2;
    private static final int PRESET_THIRD = 3;
    private static final int PRESET_FOURTH = 4;

    /**
     * Equals the literal 100 passed by getStoragePermissions and checked in
     * onRequestPermissionsResult. If the two disagreed, the result would never clear
     * isRequestingStoragePermission, and onPause would keep returning before its teardown.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 100;

    // 状态消息编号
    private static final int STS_CHANGE_DEBUGINFO = 95;
    /**
     * Together with STS_CHANGE_DEBUGINFO (95), these name the local handler codes that the
     * callbacks post as literals: 95 for a debug refresh, 96 for the listen result, 97 for the
     * talk channel start result, 98 for a finished snapshot and 99 for new frame statistics.
     */
    private static final int START_LISTEN_RET = 96;
    private static final int START_CHANNEL_RET = 97;
    private static final int STS_SNAPSHOT_SCANED = 98;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

    /**
     * Set by getFileNameWithTime2 to the latest recording file name. Being static, it is shared by
     * every instance of this activity.
     */
    private static String filename;

    private String uidPwd = "";
    private String nickName = "";
    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null; // 设备对象
    private ChannelInfo mChInfo = null; // 要连接的设备通道对象
    /**
     * initOnCreate replaces this with the very list object held in
     * NewMultiViewActivity.AllChannelArrayList for this UID. The rename in case 1459 therefore
     * edits ChannelInfo objects that the multi-view screen also holds. The empty list created here
     * remains only if no entry matches the UID.
     */
    private ArrayList<ChannelInfo> mDeviceChannelList = new ArrayList<ChannelInfo>();
    /**
     * The VideoMonitor view from the layout. onResume, channel changes, quality changes and the
     * rl_online tap attach it to myCamera; onPause, the 30-minute limit and those same changes
     * detach it first.
     */
    private VideoMonitor mVideoMonitor = null;

    private boolean mIsSetting = false;

    private int mMonitorIndex = -1;
    private int OriginallyChannelIndex = -1;

    private int mSelectedChannel = 0; // 当前通道

    /**
     * Latest statistics from receiveFrameInfo. They are written on the library callback thread and
     * read by case 99 on the main thread, which shows them only when Debug_Log.isDebug is set.
     */
    private int mVideoFPS = 0;
    private long mVideoBPS = 0;
    private int mOnlineNm = 0;
    private int mFrameCount = 0;
    private int mIncompleteFrameCount = 0;
    private int mRecvFPS = 0;

    /**
     * mIsListening and mIsSpeaking record whether audio from the device and audio to the device
     * are wanted. initViewState and onResume restart audio from them, and quit stores them in
     * myCamera.LastAudioMode. deinitLiveUI and onPause clear both.
     */
    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;
    /**
     * True from the record click until deInitiRecord. While it is true, the snapshot and quality
     * buttons stay disabled, and initViewState reapplies the stop drawable after rotation.
     */
    private boolean mIsRecording = false;
    /**
     * True while the quality bar has been opened by the quality button. delayRunQVGA closes the
     * bar after two seconds only while this is still true.
     */
    private boolean mIsClickQVGA = false;

    /**
     * Set when a talk start is sent and cleared by case 97. It stops initViewState from calling
     * TK_startSoundToDevice a second time while a start request is still pending.
     */
    private boolean mIsWaitSpeaking = false;
    /**
     * Set by startListeningWithUI. Case 96 acts on a listen result only while this is true, so a
     * late result after the timeout is ignored.
     */
    private boolean mIsWaitListening = false;
    /**
     * The two frame callbacks return at once until onResume sets this.
     */
    private boolean isShowData = false;

    /**
     * Main-thread handler built in initOnCreate around mHandlerCallBack. It also queues delayRun,
     * delayRun30Min, delayRunStartListen, delayRunQVGA and delayRunConnect, which the matching
     * reMove helpers cancel.
     */
    private Handler handler = null;
    private Handler hWaitForRecording = null;// Delay for the recording initialization.
    /**
     * Holds the localized status text itself. Every state check compares it with getText of a
     * connstus_* resource, so the values follow the device language. An empty value from the
     * intent forces a reconnect in initOnCreate.
     */
    private String mConnStatus = "";

    /**
     * Target path of the last snapshot, or the png path beside a recording. OnSnapshotComplete
     * hands it to the media scanner.
     */
    private String mImgFilePath = null;

    /**
     * True from initOnCreate until onPause. onResume combines it with
     * HomeFragment.mStartShowWithoutIOCtrl to pick its branch.
     */
    private boolean mIsInit = false;
    private boolean isFulllScreen = false;

    /**
     * True once initLiveUI has run for the current picture stream and enabled the controls;
     * deinitLiveUI clears it. While it is false, initViewState disables the portrait buttons,
     * reMoveprogress leaves the spinner up and case 99 skips the resolution label.
     */
    private boolean isWaitForFirstI = false;
    /**
     * Chosen in initOnCreate from the event type. When true, the session is dropped and
     * reconnected 500 ms later even if it is connected.
     */
    private boolean isNeedRecon = false;
    private boolean isChecking = false;
    /**
     * isCheckHW and checkForHw count critical-data frames that arrive while the monitor still
     * reports a zero video size after the first picture; see receiveFrameDataForMediaCodec.
     */
    private boolean isCheckHW = false;
    /**
     * Landscape-only state of the title and tool bars. Setting up the landscape layout makes it
     * true, and each tap on the monitor flips it.
     */
    private boolean isShowToolBar = false;
    /**
     * Event type from the intent. The value "2000", an empty value and any other value each choose
     * a different start path in initOnCreate.
     */
    private String eventType = "";

    private RelativeLayout relayoutContainler = null;

    private ImageButton btn_eventlist = null;
    private LinearLayout null_layout = null;
    private LinearLayout videoQualityLayout = null;
    private ImageButton button_horizontal = null;
    private ImageButton button_vertical = null;
    private ImageButton button_QVGA = null;

    private LinearLayout layoutRecording = null;
    private RelativeLayout layoutCameraInfo = null;
    private LinearLayout linPnlCameraInfo;
    private ImageButton buttonRecording = null;
    private ImageButton buttonSnapshot = null;
    private ImageButton buttonHorizontal = null;
    private ImageButton buttonVertical = null;
    private ImageButton buttonQVGA = null;

	private final int THUMBNAIL_LIMIT_HEIGHT = 720;
	private final int THUMBNAIL_LIMIT_WIDTH = 1280;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, the same number onResume writes as a literal. delayRun30Min
	 * reposts itself with this value each time the user chooses to keep watching.
	 */
	private final int ALET_TIME = 30 * 60 * 1000;

	private int checkForHw = 0;

    private Button btnMAX = null;
    private Button btnMID = null;
    private Button btnMIN = null;
    private ImageButton btnSpeaker = null;
    private ImageButton btnSound = null;
    private ImageButton btnFullScreen = null;
	private boolean isModifyPassword=false;
    private EditText txt_title_port;
    private ImageButton btn_live_channel;
    private RelativeLayout layoutTitleBar;
    private RelativeLayout toolbarLayout;
	private TextureView textureView=null;
    /**
     * Video mode taken from byte 4 of the 883 reply. The horizontal and vertical clicks map it to
     * the next mode to request.
     */
    private int videoMode=0;

    /**
     * Set true by the first 883 reply and not reset in this class. It decides whether both sets of
     * mode buttons are enabled.
     */
    private boolean isSupportVideoMode=false;
    private boolean isChangeChannle=false;

    /**
     * onPause saves the thumbnail only when this is true.
     */
    private boolean isHasStoragePermission=true;
    /**
     * True while the storage permission request from initOnCreate is outstanding, and cleared by
     * onRequestPermissionsResult. The permission dialog pauses the activity, and onPause returns
     * early while this is true.
     */
    private boolean isRequestingStoragePermission=false;

    private RelativeLayout rl_online;

    private ImageButton button_recording;
    private ImageButton button_snapshot;
	/**
	 * Holds the 20-second password-change timeout returned by ThreadPoolProxy.schedule.
	 * reMoveDelayRunDlg cancels it and sets it back to null.
	 */
	private ScheduledFuture delayRunDlgFuture = null;
	private ScheduledFuture delayRunConnectFuture = null;
	/**
	 * Channel picker created by clickCH. onConfigurationChanged dismisses it, so it is not left at
	 * offsets meant for the old orientation.
	 */
	private PopupWindow popupWindow = null;

    /**
     * 3 * 60 * 1000 = 180,000 ms. It is passed to TK_startRecordingForChannel, and ThreadTimer
     * stops the recording once the elapsed time reaches it.
     */
    private long  recordingTime=3*60*1000;//最长可录制3分钟
    /**
     * Created and started by the hWaitForRecording callback once recording has begun, and stopped
     * by deInitiRecord.
     */
    private ThreadTimer mThreadShowRecodTime;
    private TextView tvRecording;
    private ImageButton btn_speaker;
    private ImageButton btn_sound;
    private Button btn_ConnectionStatus;
    private ProgressBar s_progressBar;
    private ProgressBar recodingprogressBar;
    private ImageView item_bg_image;
    private ImageView item_first_image;
    private TextView recording_tip;
    private ImageView play_img;
    private RelativeLayout layout_loading;
    private TextView txt_title;

    private Context mContext;

	/**
	 * Last quality level sent or reported, and -1 until either happens. initViewState restores the
	 * bar highlight from it, and setResolution turns it into the resolution label.
	 */
	private int quality_send_level = -1;
    private String mDevUID;
    private String mDevUUID;
	/**
	 * The old and new passwords are kept across the asynchronous password change. clickyes fills
	 * them; case 819 commits tmp_newpw on success or resets it to tmp_oldpw on failure.
	 */
	private String tmp_oldpw = "";
	private String tmp_newpw = "";
	private String tmp_UID = "";

    /**
     * channel number string
     */
    private String newChannelName;
    /**
     * Channel name shown in the title. The rename dialog compares the entered text against it, and
     * case 1459 replaces it with newChannelName.
     */
    private String thisChannelName;

    private SharedPreferences mCodecSettings;

    // 解码横竖屏
    enum FrameMode {
        // 代表手机竖直摆放
        PORTRAIT,
        // 代表手机横向摆放, 多分屏视图以行为主, 即先行（从左到右）, 再列（从上到下）
        LANDSCAPE_ROW_MAJOR,
        // 代表手机横向摆放, 多分屏视图以列为主, 即先列（从上到下）, 再行（从左到右）
        LANDSCAPE_COL_MAJOR
    }

	/**
	 * Set only by reScaleMonitor from the screen proportions, so it stays PORTRAIT until a video
	 * size is known. The back key and onPause use it to decide whether to request portrait.
	 */
	private FrameMode mFrameMode = FrameMode.PORTRAIT;

	/**
	 * Set by the two layout setup methods. Monitor taps toggle the bars only while it is true.
	 */
	private boolean mIsInLandscape = false;
    /**
     * Decoded frame size as last seen by the frame callbacks. It is zero until the first frame,
     * which both reScaleMonitor and btnChangeQuality test for.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Monitor size after the last rescale, copied from its layout params.
     */
    private int mMiniVideoWidth;
    private int mMiniVideoHeight;
    private int mMonitorHeight;
    private int mMiniMonitorHeight;

    // 调试信息显示
    private TextView txtIncompleteFrameCount;
    /**
     * These debug views are filled by case 99 and case 95 only when Debug_Log.isDebug is set;
     * otherwise case 99 hides their panel.
     */
    private TextView txtRecvFrmPreSec;
    private TextView txtFrameCount;
    private TextView txtFrameCountSlash;
    private TextView txtRecvFrmSlash;
    private TextView txtDispFrmPreSeco;
    private TextView txtBitRate;
    private TextView txtCMD;
    private TextView txtCodec;
    private TextView txtConnectionMode;
    private TextView txtConnectionSlash;
    private TextView txtConnectionStatus;
    private TextView txtFrameRate;
    private TextView txtOnlineNumber;
    private TextView txtOnlineNumberSlash;
    private TextView txtPerformance;
    private TextView txtQuality;
    private TextView txtResolution;
    private TextView txtResolution1;
    private TextView txtSID;
    private TextView txtShowBPS;
    private TextView txtShowCMD;
    private TextView txtShowFPS;
    private TextView txtShowFrameRatio;
    private TextView txtShowOnlineNumber;
    private TextView txtShowSID;

	/**
	 * Runs on the main thread when the pool task reports a successful recording start through
	 * hWaitForRecording. It hides the wait spinner, shows the timer row and starts a fresh
	 * ThreadTimer, whose count starts at zero.
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerhWaitForRecordingCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {
			recodingprogressBar.setVisibility(View.GONE);
			layoutRecording.setVisibility(View.VISIBLE);
			mThreadShowRecodTime = new ThreadTimer();
			mThreadShowRecodTime.start();
		}
	};

	/**
	 * Shows a timeout toast and closes the activity through quit(1). reMoveDelayRunIframe removes
	 * it from handler.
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

    // 线程池
    private com.soldavex.iotc.utils.ThreadPoolProxy mThreadPoolProxy;

	/**
	 * Viewing-time limit. After ALET_TIME it detaches the monitor and stops the show, then shows
	 * the prompt only when mConnStatus says connected, so an offline view simply stays stopped.
	 * The right button restarts the show and rearms the limit; the left button quits with code 0.
	 */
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
								// The show is started before the monitor attaches, the same order
								// used wherever this class restarts video.
								myCamera.TK_startShow(mSelectedChannel,true, HomeFragment.isRunSoft, false);
								mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);

							}
						});
					}

					// Rearming here makes the prompt return after every further 30 minutes of
					// viewing.
					handler.postDelayed(delayRun30Min, ALET_TIME);
				}

				@Override
				public void left_click() {
					dlg.dismiss();
					quit(0);
				}
			});

			// The picture stops whether or not the dialog is shown, and it stays frozen until the
			// user answers.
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

	/**
	 * Hides recording_tip. Each place that shows a tip removes any pending copy and reposts this,
	 * so the tip stays up for 2 seconds after the latest message.
	 */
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

	/**
	 * Five-second listen timeout posted by startListeningWithUI. Unless a successful result in
	 * case 96 removed it first, listening is abandoned, audio to the phone is stopped, the sound
	 * button for the current frame mode is reset and a no-audio tip is shown for 2 seconds.
	 */
	private Runnable delayRunStartListen = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunStartListen Run ====");
			mIsListening = false;
			myCamera.TK_stopSoundToPhone(mSelectedChannel);
			if (mFrameMode == FrameMode.PORTRAIT) {
				btnSound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
			} else {
				btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
			}

			// Only the landscape sound button is re-enabled, because startListeningWithUI disables
			// only that one.
			btn_sound.setEnabled(true);
			recodingprogressBar.setVisibility(View.GONE);

			recording_tip.setText(getText(R.string.txt_no_audio));
			recording_tip.setVisibility(View.VISIBLE);
			reMoveDelayRun();
			handler.postDelayed(delayRun, 2 * 1000);
		}
	};

	/**
	 * Closes the quality bar two seconds after it was opened, unless the user has already closed
	 * it and cleared mIsClickQVGA.
	 */
	private Runnable delayRunQVGA = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunQVGA Run ====");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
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
	 * Posted 500 ms after TK_disconnect in initOnCreate, so it reconnects with the stored view
	 * account and password. Case 2 removes any copy still pending once a connected message
	 * arrives.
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
	 * Password-change timeout, run on a pool thread 20 seconds after OK is pressed. It hides the
	 * progress views and shows a timeout dialog through runOnUiThread. Case 819 and each failing
	 * check in clickyes cancel it first.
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

					final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(
							DvrLiveViewNewActivity.this, getText(R.string.txtTimeout)
							.toString(), getText(R.string.ok).toString());
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setWindowAnimations(
							R.style.setting_dailog_animstyle);
					dialog.show();
				}
			});
		}
	};

	/**
	 * Callbacks from the camera library, which may arrive off the main thread. Most of them pack
	 * their arguments into a Bundle and post it to handler, so that mHandlerCallBack touches views
	 * on the main thread. The frame callbacks instead update size fields and call initLiveUI and
	 * reScaleMonitor directly.
	 */
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		@Override
		public void receiveFrameData(final Camera mCamera, int avChannel,
									 int mWidth, int mHeight, boolean isIFrame) {

			// Frames that arrive before onResume has run are ignored.
			if(!isShowData){
				return;
			}

			// Only frames from this camera and the channel on screen count.
			if (myCamera == mCamera && avChannel == mSelectedChannel) {
				// initLiveUI does its work only once per picture stream and returns at once while
				// isWaitForFirstI is true, so calling it on every I-frame costs little.
				if (isIFrame) {
			        initLiveUI();
				}

				// A size change, such as after a quality switch, refits the monitor. Example:
				// 1280x720 frames on a portrait screen 1080 pixels wide give a monitor 720 * 1080
				// / 1280 = 607 pixels tall in reScaleMonitor.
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
				// Here the size is read from the monitor rather than from the callback, so a
				// change is noticed only after the monitor has decoded a frame at the new size.
				if (mVideoWidth != mVideoMonitor.getVideoWidth()
						|| mVideoHeight != mVideoMonitor.getVideoHeight()) {
					initLiveUI();
					mVideoWidth = mVideoMonitor.getVideoWidth();
					mVideoHeight = mVideoMonitor.getVideoHeight();
					reScaleMonitor();
				}

				// After the first picture, the first frame with a non-zero size ends this check
				// and resets the counter. Until then, each critical-data frame adds one to
				// checkForHw; passing 5 only writes a log line.
				if (isWaitForFirstI && !isCheckHW) {
					if (mVideoWidth != 0 && mVideoHeight != 0) {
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

				// A frame flagged as critical data also counts as a first picture for initLiveUI.
				if (bCriticalData) {
					initLiveUI();
				}
			}

		}

		@Override
		public void receiveFrameInfo(final Camera mCamera, int avChannel,
									 long bitRate, int frameRate, int onlineNm, int frameCount,
									 int incompleteFrameCount) {
			// Stores the statistics in fields, then posts 99 so the debug panel or resolution
			// label is redrawn on the main thread. Only avChannel goes into the bundle; case 99
			// reads the numbers from the fields.
			if (myCamera == mCamera && avChannel == mSelectedChannel) {
				mVideoFPS = frameRate;
				mVideoBPS = bitRate;
				mOnlineNm = onlineNm;
				mFrameCount = frameCount;
				mIncompleteFrameCount = incompleteFrameCount;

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
			// The session result code becomes msg.what directly and lands in cases 1 to 8. No
			// avChannel is put in the bundle, so case 2 reads it as 0 and can take its connected
			// branch from a session message only when channel 0 is on screen.
			if (myCamera == mCamera) {
				Bundle bundle = new Bundle();
				Message msg = handler.obtainMessage();
				msg.what = resultCode;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void receiveChannelInfo(Camera mCamera, int avChannel,
									   int resultCode) {
			Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + avChannel);
			// Channel results share the code space of session results. Only the channel on screen
			// is forwarded, with avChannel set so that the channel test in case 2 can pass.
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
			// Any IOCtrl reply from this camera hides the connecting spinner (once the first
			// picture is in) and is forwarded with its message type as msg.what. Types not listed
			// in mHandlerCallBack fall to default and do nothing. Replies for every channel are
			// forwarded, not just the one on screen.
			if (myCamera == mCamera) {
				reMoveprogress();

				Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				bundle.putByteArray("data", data);
				Message msg = handler.obtainMessage();
				msg.what = avIOCtrlMsgType;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void retStartChannel(Camera mCamera, int avChannel,
									int starChannelRet) {
			Debug_Log.i(TAG, "==== retStartChannel ==== ret = " + starChannelRet);

			// Result of starting the talk channel, forwarded as 97 with the value under "ret".
			// Case 97 treats a negative value as failure and shows a separate tip for -99.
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

			// Forwarded as 96. Case 96 acts only on true and only while mIsWaitListening is set; a
			// false result leaves the reset to delayRunStartListen.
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
			// All three debug callbacks post 95 with no data, and case 95 rereads the debug fields
			// straight from myCamera.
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

	/**
	 * Opens the channel popup under the title-bar button, passing the channel count and the
	 * current channel. This activity is passed as the popup's listener, and btnChangeCh implements
	 * that interface. The offset is horizontal in landscape and vertical in portrait, taken from
	 * dimension resources; in any other orientation the popup is created but not shown.
	 */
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

	private InterfaceCtrl.SimpleMonitorListener mMonitorListener = new InterfaceCtrl.SimpleMonitorListener() {
		@Override
		public void OnClick() {
			Log.d("tutk_toco", "mMonitorListener  OnClick  --- mIsInLandscape:"+mIsInLandscape+"   isShowToolBar:"+isShowToolBar);
			// Only in landscape does a tap toggle the title and tool bars with slide animations.
			// It also turns the landscape quality button back to its normal look and clears
			// mIsClickQVGA.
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

		// Called when the monitor is ready. It labels the decoder as software or hardware on the
		// main thread and treats readiness as a first picture, so the controls can be enabled
		// before receiveFrameData fires.
		@Override
		public void monitorIsReady(int index,boolean isSoftwareDecode) {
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

		// When the zoom returns to exactly 1.0, the monitor is refitted to the video size; other
		// zoom levels leave the layout alone.
		@Override
		public void returnScaleLevel(float scale) {
			if (scale == 1.0f) {
				reScaleMonitor();
			}
		}
	};

	/**
	 * One listener serves the portrait and landscape twins of every control, dispatching on the
	 * view id. Most cases first call deinittipbar to close the quality bar, spinner and tip.
	 */
	private View.OnClickListener mBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_sound:
				case R.id.btnSound:
					deinittipbar();
					// Turning listening off also stops talking on devices of Type 0. Turning it on
					// for Type 0 stops talking first, so on those devices listening and talking
					// exclude each other.
					if (mIsListening) {
						myCamera.TK_stopSoundToPhone(mSelectedChannel);
						mIsListening = false;
						if (mDevice.Type == 0) {
							myCamera.TK_stopSoundToDevice(mSelectedChannel);
							mIsSpeaking = false;
						}

						btn_sound
								.setBackgroundResource(R.drawable.btn_land_sound_switch);
						btnSound.setBackgroundResource(R.drawable.btn_tb_sound_switch);

					} else {

						if (mDevice.Type == 0) {
							mIsSpeaking = false;
							myCamera.TK_stopSoundToDevice(mSelectedChannel);
							btn_speaker
									.setBackgroundResource(R.drawable.btn_land_call_on_switch);
							btnSpeaker.setBackgroundResource(R.drawable.btn_call_on_switch);
						}

						mIsListening = true;
						// The sound buttons take their on look only when case 96 reports success.
						// delayRunStartListen resets them if no success arrives within 5 seconds.
						startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
					}
					break;
				case R.id.buttonHorizontal:
				case R.id.button_horizontal:
					if (myCamera != null) {
						// Maps the current mode to the one to request: 0 to 2, 1 to 3 and 3 to 1;
						// from mode 2, or any other value, 0 is sent. Case 881 queries the mode
						// again on success, and case 883 stores it.
						int changerType=0;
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
						// Vertical mapping: 0 to 1, 2 to 3 and 3 to 2; from mode 1, or any other
						// value, 0 is sent.
						int changerType=0;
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
					// On Android 6 and later, the click returns before touching any state when the
					// microphone permission check fails.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						if (!Util.verifyMicrophonePermissions(DvrLiveViewNewActivity.this)) {
							return;
						}
					}
					deinittipbar();
					// Both talk buttons stay disabled until the stop branch below enables them
					// again or case 97 reports the start result.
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
						// Util.isHasPermission is checked separately from the verify call above;
						// when it fails, only a toast is shown.
						if(Util.isHasPermission(mContext)){
							recodingprogressBar.setVisibility(View.VISIBLE);
							// On Type 0 devices talking replaces listening: audio to the phone
							// stops, its pending timeout is dropped and both sound buttons return
							// to off.
							if (mDevice.Type == 0) {
								mIsListening = false;
								myCamera.TK_stopSoundToPhone(mSelectedChannel);
								reMoveDelayRunStartListen();
								btn_sound.setEnabled(true);
								btnSound.setEnabled(true);
								btn_sound
										.setBackgroundResource(R.drawable.btn_land_sound_switch);
								btnSound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
							}
							mIsSpeaking = true;
							mIsWaitSpeaking = true;
							// Stopping first means a start is never sent on top of a running talk
							// session. The result comes back through retStartChannel as message
							// 97.
							myCamera.TK_stopSoundToDevice(mSelectedChannel);
							myCamera.TK_startSoundToDevice(mSelectedChannel);
						}else{
							Toast.makeText(DvrLiveViewNewActivity.this,getText(R.string.txt_permission),Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.buttonQVGA:
				case R.id.button_QVGA:

					// Toggles the quality bar. Opening it first clears any tips through
					// deinittipbar and arms delayRunQVGA, so the bar closes itself after 2
					// seconds.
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

					// Builds Snapshot/<UID>/CH<n> under external storage, where n is the channel
					// plus one, creating each folder level in turn. Example: channel 0 saves to
					// .../Snapshot/<UID>/CH1/yyyyMMdd_HHmmss.png.
					if (isSDCardValid()) {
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
						// The camera listener is set so that OnSnapshotComplete scans the file.
						// When the call returns true, 98 is also sent at once, so the snapshot tip
						// appears now and again after the scan.
						if (myCamera != null) {
							myCamera.TK_setCameraListener(mSimpleCameraListener);
							if (myCamera.TK_setSnapshotByCurrentBitmap(
									mSelectedChannel, mImgFilePath, 0)) {
								handler.sendEmptyMessage(98);
							}
						}
					}

					break;
				case R.id.btnFullScreen:
					// This only requests landscape; onConfigurationChanged then switches the
					// layout. The back key and onPause request portrait again.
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
						// getAvailaleSize returns whole MB and -1 below API 18, so recording needs
						// more than 300 MB free and is refused on those versions.
						if (getAvailaleSize() > 300) {
							recodingprogressBar.setVisibility(View.VISIBLE);
							// only these codec ids can be recorded
							if (myCamera.TK_getVideoCodecId(mSelectedChannel) == 78
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 80
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 79
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 76
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 81
									|| myCamera.TK_getVideoCodecId(mSelectedChannel) == 82){
								// The buttons switch to the recording look before the start is
								// confirmed; the pool task restores them if
								// TK_startRecordingForChannel fails.
								buttonSnapshot.setEnabled(false);
								buttonQVGA.setEnabled(false);
								mIsRecording = true;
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

								// The recording and its thumbnail share one timestamped name, for
								// example yyyyMMdd_HHmmss.mp4 and the same name ending in .png.
								// replace swaps every "mp4" in the name, and the digit timestamp
								// cannot contain one.
								String recordFileName = getFileNameWithTime2();
								final String viopath = demopath.getAbsolutePath() + File.separator + recordFileName;
								mImgFilePath = demopath.getAbsolutePath() + File.separator + recordFileName.replace("mp4","png");

								// Starting the recording runs on the pool rather than the main
								// thread. On success the camera listener is cleared, the thumbnail
								// path is handed to myCamera, and hWaitForRecording starts the
								// on-screen timer.
								mThreadPoolProxy.submit(new Runnable() {
									@Override
									public void run() {
										if (myCamera != null && myCamera.TK_startRecordingForChannel(viopath,true,mSelectedChannel,recordingTime)){
											myCamera.TK_setCameraListener(null);
											myCamera.setThumbnailPath(viopath,mContext);
											hWaitForRecording.sendEmptyMessage(0);
										} else {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mIsRecording = false;
													recodingprogressBar.setVisibility(View.GONE);
													buttonSnapshot.setEnabled(true);
													buttonQVGA.setEnabled(true);
													button_snapshot.setEnabled(true);
													button_QVGA.setEnabled(true);
													buttonRecording.setBackgroundResource(R.drawable.btn_recording_switch_start);
													button_recording.setBackgroundResource(R.drawable.btn_land_recording_switch_start);
												}
											});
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
					// Rename dialog. An empty name shows an error and keeps the dialog open, and
					// an unchanged name just closes it. Otherwise IOCtrl 1458 is sent on channel 0
					// carrying the selected channel and the new name; the title changes only when
					// the 1459 reply arrives.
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
								if(newChannelName.length()==0) {
									Custom_Ok_Dialog dialog=new Custom_Ok_Dialog(DvrLiveViewNewActivity.this,getText(R.string.tips_all_field_can_not_empty).toString(),getText(R.string.ok).toString());
									dialog.setCanceledOnTouchOutside(false);
									dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
									dialog.show();
									// If the field has lost focus, focus is restored and the error
									// dialog is closed at once, so the message stays up only when
									// the field was already focused.
									if(!edtDevName.isFocused()){
										edtDevName.requestFocus();
										dialog.dismiss();
									}
									return;
								}else{
									if(!newChannelName.equals(thisChannelName)){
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
					// Passes the device identity, view credentials, status, channel and type to
					// EventListActivity under request code 3; onActivityResult ignores the result
					// of that request.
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
					// Tap on the overlay. It is ignored while connecting. When connected it starts
					// the show and arms the 30-minute limit; on a wrong password it asks for a new
					// one; in any other state it disconnects and connects again.
					if (btn_ConnectionStatus != null
							&& !getText(R.string.connstus_connecting)
							.toString().equals(mConnStatus)) {
						if (getText(R.string.connstus_connected).toString()
								.equals(mConnStatus)) {

							s_progressBar.setVisibility(View.VISIBLE);
							rl_online.setVisibility(View.VISIBLE);
							play_img.setVisibility(View.GONE);
							Log.e(TAG, "---progressBar show 2---");
							// The monitor is detached now, and the posted Runnable restarts the
							// show and reattaches it after the current click has finished.
							if (mVideoMonitor != null) {
								mVideoMonitor.TK_deattachCamera();
							}
							reMoveDelayRun30Min();
							handler.postDelayed(delayRun30Min, ALET_TIME);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Both branches make the same call.
									if (HomeFragment.isRunSoft) {
										myCamera.TK_startShow(mSelectedChannel,
												true, HomeFragment.isRunSoft, false);
									} else {

										myCamera.TK_startShow(
												mSelectedChannel, true,
												HomeFragment.isRunSoft,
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
										// The entered text becomes the view password as it is and
										// is written to the database before the reconnect.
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
								// The posted Runnable disconnects and connects again after the
								// current click; the status then moves through cases 1 and 2 of
								// mHandlerCallBack.
								if (myCamera != null) {
									myCamera.TK_disconnect();
									if (mVideoMonitor != null) {
										mVideoMonitor.TK_deattachCamera();
									}

									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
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
					// MID, MAX and MIN send levels 3, 1 and 5. The highlight moves only when case
					// 801 reports success, or when case 803 reports the device level.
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

	/**
	 * Registered by the snapshot click. After the library writes the snapshot, the file is handed
	 * to the media scanner, and 98 is posted when the scan completes.
	 */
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

	/**
	 * Handles every posted message on the main thread. Missing bundle keys get defaults: avChannel
	 * 0, data null, ret -1 and listenRet false. A new St_SInfo is built for every message, though
	 * only case 99 fills it.
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {
			Bundle b = msg.getData();
			int avChannel = b.getInt("avChannel");
			byte[] data = b.getByteArray("data");
			int ret = b.getInt("ret", -1);
			Boolean listenRet = b.getBoolean("listenRet", false);
			St_SInfo StSInfo = new St_SInfo();
			switch (msg.what) {
				case 1:

					Debug_Log.i(TAG,"==== CONNECTION_STATE_CONNECTING run ==== ");
					// Connecting: the controls are reset first, but if the session and the
					// selected channel are both already up, the status text is left unchanged.
					deinitLiveUI();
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
					// Connected: any pending delayed connect is dropped and the video mode is
					// requested. The status is set only when the session and the selected channel
					// are up and the message names that channel. Otherwise channel 0 and then the
					// selected channel are started, and a later channel result of 2 comes back
					// here.
					reMoveDelayRunConnect();
					Debug_Log.i(TAG,"==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = "+HomeFragment.isAutoRunLive);
				    Log.i(TAG,"---Connected getVideoMode---");
                    myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
					if (myCamera.TK_isSessionConnected()&& avChannel == mSelectedChannel
							&& myCamera.TK_isChannelConnected(mSelectedChannel)) {

						initAudioFormat();

						mConnStatus = getText(R.string.connstus_connected).toString();
						if (btn_ConnectionStatus != null) {
							btn_ConnectionStatus.setText(mConnStatus);
							btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
						}

						// With auto-run set, for example after a password change or a channel
						// switch, the show starts at once and the flag is consumed. Otherwise the
						// connected overlay with the play button and the last thumbnail is shown.
						if (HomeFragment.isAutoRunLive) {
							HomeFragment.isAutoRunLive = false;
							Log.i(TAG, "CONNECTION_STATE_CONNECTED-----> isAutoRunLive = "+ HomeFragment.isAutoRunLive);
							rl_online.setVisibility(View.GONE);
							if (mVideoMonitor != null) {
								mVideoMonitor.TK_deattachCamera();
							}
							reMoveDelayRun30Min();
							handler.postDelayed(delayRun30Min, ALET_TIME);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									myCamera.TK_startShow(mSelectedChannel, true, HomeFragment.isRunSoft, false);
									mVideoMonitor.TK_attachCamera(myCamera,mSelectedChannel);

								}
							}, 0);

						}else{
							setLiveBgUI(mConnStatus);
						}
					}
					else {
						if (myCamera.TK_isSessionConnected()) {
							if (!myCamera.TK_isChannelConnected(0)) {
								myCamera.TK_start(0);
							}
							myCamera.TK_start(mSelectedChannel);
						}
					}
					break;
				case 3:
					// Cases 3, 4, 6 and 8 all show the disconnected state, and case 5 shows the
					// wrong-password state; each one resets the controls first.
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
					// A listen result counts only while one is awaited and only when it is true.
					// On success the timeout is removed and both sound buttons take their on look.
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
					// Talk start result. The spinner is hidden and both buttons are enabled either
					// way. A negative ret ends talking and shows a 2-second tip:
					// recording_tips_format for -99 and the channel failure text otherwise.
					recodingprogressBar.setVisibility(View.GONE);

					btnSpeaker.setEnabled(true);
					btn_speaker.setEnabled(true);
					if (ret < 0) {
						mIsSpeaking = false;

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

					// Only the button for the current frame mode gets the talking look;
					// initViewState sets both on the next layout change.
					if (mFrameMode == FrameMode.PORTRAIT) {

						btnSpeaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
					} else {

						btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
					}
					mIsWaitSpeaking = false;
					mIsSpeaking = true;
					break;
				case 99:
					// With debugging on, the session state is read into StSInfo and the full panel
					// is filled; otherwise only the short resolution label is shown. The
					// resolution text is the quality level name from setResolution, not a pixel
					// size, and it is written only after the first picture.
					if (Debug_Log.isDebug) {
						IOTCAPIs.IOTC_Session_Check(myCamera.getMSID(), StSInfo);
						txtResolution1.setVisibility(View.GONE);
						linPnlCameraInfo.setVisibility(View.VISIBLE);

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
							// getSessionMode turns modes 0, 1 and 2 into the P2P, relay and LAN
							// labels and anything else into connmode_none. The line then appends
							// the local NAT type, the device NAT type from StSInfo and getbResend.
							txtConnectionMode.setText(getSessionMode(myCamera != null ? StSInfo.Mode : -1)+ " C: "
									+ IOTCAPIs.IOTC_Get_Nat_Type()+", D: "+ StSInfo.NatType+",R"
                                    + myCamera.getbResend()
									+ "   ");
						}
						if (txtCodec != null) {
							txtCodec.setText(HomeFragment.isRunSoft?" SW":" HW");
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

				case 98:

					// Snapshot finished: the tip is shown for 2 seconds.
					recording_tip.setText(getText(R.string.tips_snapshot_ok));
					recording_tip.setVisibility(View.VISIBLE);
					reMoveDelayRun();
					handler.postDelayed(delayRun, 2 * 1000);
					break;
				case 819:

					// Password-change reply. The timeout is cancelled and the loading view hidden
					// for any 819, but the reply bytes are read only after this screen sent the
					// request (isModifyPassword). The first four bytes are a little-endian int,
					// and the code takes 0 as success.
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					if(isModifyPassword){
						byte[] result = new byte[4];
						System.arraycopy(data, 0, result, 0, 4);
						int temp = Packet
								.byteArrayToInt_Little(result);
						Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = "+ temp);
						if (temp == 0) {
							mDevice.View_Password = tmp_newpw;
							new DatabaseManager(DvrLiveViewNewActivity.this).updateDeviceLocalPW(mDevice.UID,tmp_newpw);

							// On success, the new password is stored in memory and in the database
							// and the session reconnects with it. The dialog button then sets
							// auto-run and taps rl_online so the show restarts.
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
									HomeFragment.isAutoRunLive = true;
									Debug_Log.i(TAG, "btnOk.setOnClickListener-----> isAutoRunLive = "+ HomeFragment.isAutoRunLive);
									rl_online.performClick();
								}
							});
						} else {
							// On failure, tmp_newpw goes back to the old password and the mismatch
							// text is shown.
							tmp_newpw = tmp_oldpw;

							Custom_Ok_Dialog dialog=new Custom_Ok_Dialog(DvrLiveViewNewActivity.this,getText(R.string.tips_new_passwords_do_not_match).toString(),getText(R.string.ok).toString());
							dialog.setCanceledOnTouchOutside(false);
							dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dialog.show();
						}
					}
					break;
                case 10:
                    Log.i(TAG,"--Handler Get Video Mode--"+isSupportVideoMode);
                    // Only the landscape mode buttons are updated here; initLiveUI sets the
                    // portrait ones.
                    if(isSupportVideoMode){
                        button_vertical .setEnabled(true);
                        button_horizontal.setEnabled(true);
                    }else {
						button_vertical .setEnabled(false);
						button_horizontal.setEnabled(false);
					}

                    break;
                case 881:
                    // Set-mode reply: byte 4 equal to 0 is taken as success and triggers a fresh
                    // 883 query, so videoMode follows the device.
                    if(data[4]==0){
                        if(myCamera!=null){
                            myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
                            Log.i(TAG,"设置视频模式成功，准备获取");
                        }
                    }
                    break;
                case 883:
                    // Byte 4 is the current mode. Any reply marks the device as supporting modes,
                    // and message 10 then updates the buttons.
                    videoMode=data[4];
                    isSupportVideoMode=true;
                    Log.i(TAG,"获取视频模式："+videoMode);
                    handler.sendEmptyMessage(10);

                    break;

				case 1459:
					// Rename reply. The new name is applied without reading the reply data: to the
					// title, to mChInfo and to the matching entry of the shared channel list. It
					// is then saved to the database with that entry's monitor index.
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

					// Byte 4 holds the current quality level, which becomes quality_send_level for
					// setResolution and initViewState. A level other than 1, 3 or 5 highlights MIN
					// in setQualityBtn.
					byte videoQuality = data[4];
					Debug_Log.i(TAG," IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = "+ videoQuality);
					quality_send_level = videoQuality;
					setQualityBtn(videoQuality);
					break;
				case 801:
					// Set-quality reply: the first four bytes are a little-endian int, and 0 makes
					// the bar highlight the level that was sent.
					byte[] result = new byte[4];
					System.arraycopy(data, 0, result, 0, 4);
					int temp = Packet.byteArrayToInt_Little(result);
					Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + temp);

					if (temp == 0) {
						setQualityBtn(quality_send_level);
					}
					break;
				case 95:
					// Refreshes only the session and command fields of the debug panel.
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
     * Opens the change-password form. OK arms a 20-second timeout on the pool and then checks, in
     * order: no empty field, old password equal to the stored one ignoring case, new equal to
     * confirmation, new different from old ignoring case, and new length 6 to 20 passing
     * Util.isMuxCharNum. The first failed check cancels the timeout and shows its message; passing
     * all of them sends the request, whose reply arrives as 819.
     */
    @Override
    public void clickyes(final int index) {
        Debug_Log.i(TAG, "==== clickyes ====");
        // Registering here keeps this activity as the listener for the Custom_OkPW_Dialog error
        // dialogs created below.
        Custom_OkPW_Dialog.registDialogListener(this);
        isModifyPassword = false;
        tmp_oldpw = mDevice.View_Password;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(DvrLiveViewNewActivity.this, R.style.HoloAlertDialog));
        final AlertDialog dlg = builder.create();
        dlg.setIcon(android.R.drawable.ic_menu_more);

        LayoutInflater layoutInflater = dlg.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.modify_security_code, null);
        dlg.setView(view);
        dlg.setCanceledOnTouchOutside(false);

        final EditText edtOldPassword = (EditText) view.findViewById(R.id.edtOldPassword);
        final EditText edtNewPassword = (EditText) view.findViewById(R.id.edtNewPassword);
        final EditText edtConfirmPassword = (EditText) view.findViewById(R.id.edtConfirmPassword);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The loading view and the timeout are started before validation, and each failing
                // branch undoes both.
                layout_loading.setVisibility(View.VISIBLE);
                reMoveDelayRunDlg();
                delayRunDlgFuture = com.soldavex.iotc.utils.ThreadPoolProxy.schedule(delayRunDlg, 20000);

                String oldPwd = edtOldPassword.getText().toString();
                String newPwd = edtNewPassword.getText().toString();
                String confirmPwd = edtConfirmPassword.getText().toString();

                Debug_Log.i(TAG, "==== CheckPw easy password ====");

                if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dlg2 = new Custom_OkPW_Dialog(DvrLiveViewNewActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
                    dlg2.setCanceledOnTouchOutside(false);
                    dlg2.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dlg2.show();
                } else if (!oldPwd.equalsIgnoreCase(tmp_oldpw)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dlg3 = new Custom_OkPW_Dialog(DvrLiveViewNewActivity.this, getText(R.string.tips_old_password_is_wrong).toString(), getText(R.string.ok).toString());
                    dlg3.setCanceledOnTouchOutside(false);
                    dlg3.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dlg3.show();
                } else if (!newPwd.equals(confirmPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dlg4 = new Custom_OkPW_Dialog(DvrLiveViewNewActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
                    dlg4.setCanceledOnTouchOutside(false);
                    dlg4.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dlg4.show();
                } else if (oldPwd.equalsIgnoreCase(confirmPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dlg5 = new Custom_OkPW_Dialog(DvrLiveViewNewActivity.this, getText(R.string.tips_old_password_is_sametonewpwd).toString(), getText(R.string.ok).toString());
                    dlg5.setCanceledOnTouchOutside(false);
                    dlg5.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dlg5.show();
                } else if (newPwd.length() < 6 || newPwd.length() > 20 || !Util.isMuxCharNum(newPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dlg6 = new Custom_OkPW_Dialog(DvrLiveViewNewActivity.this, getText(R.string.txt_Change_Password).toString(), getText(R.string.ok).toString());
                    dlg6.setCanceledOnTouchOutside(false);
                    dlg6.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dlg6.show();
                } else {
                    if (myCamera != null) {
                        myCamera.TK_commandSetPasswordWithOld(oldPwd, newPwd);
                        tmp_newpw = newPwd;
                        isModifyPassword = true;
                        Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
                    }
                    dlg.dismiss();
                }
            }

        });
        // Cancel finishes the whole activity, not just the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                dlg.dismiss();
            }

        });
        dlg.show();

    }

    /**
     * Switches to the channel at a list position. It detaches the monitor, stops the show and
     * audio, shows the overlay, waits 500 ms, then takes the new channel's index, info and title,
     * starts the channel if needed and restores listening.
     */
    @Override
    public void btnChangeCh(int position) {
        isChangeChannle = true;
        if (mVideoMonitor != null) {
            mVideoMonitor.TK_deattachCamera();
        }
        myCamera.TK_stopShow(mSelectedChannel);
        myCamera.TK_stopSoundToPhone(mSelectedChannel);
        myCamera.TK_stopSoundToDevice(mSelectedChannel);
        deinitLiveUI();
        rl_online.setVisibility(View.VISIBLE);
        item_first_image.setVisibility(View.GONE);
        play_img.setVisibility(View.GONE);
        item_bg_image.setVisibility(View.VISIBLE);
        // The sleep blocks the calling thread for half a second between stopping the old channel
        // and starting the new one.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("OnSpinStreamItemSelected: " + position);
        // position indexes mDeviceChannelList, and its ChannelIndex need not equal the position.
        mSelectedChannel = mDeviceChannelList.get(position).ChannelIndex;
        for (int i = 0; i < mDeviceChannelList.size(); i++) {
            if (mSelectedChannel == mDeviceChannelList.get(i).ChannelIndex) {
                Log.i(TAG, "[btnChangeCh]-mSelectedChannel = " + mSelectedChannel);
                mChInfo = mDeviceChannelList.get(i);
                thisChannelName = mChInfo.getChannelName();
                txt_title.setText(thisChannelName);
                break;
            }
        }
        if (!myCamera.TK_isChannelConnected(mSelectedChannel))
            myCamera.TK_start(mSelectedChannel);
        if (mIsListening) {
            startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
        }

        // Auto-run is set so that a later connected message also starts the show. The posted
        // Runnable starts the show, attaches the monitor and reapplies the layout for the current
        // orientation.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                HomeFragment.isAutoRunLive = true;
                Log.i(TAG, "[btnChangeCh]-isAutoRunLive = " + HomeFragment.isAutoRunLive);
                myCamera.TK_startShow(mSelectedChannel, true, HomeFragment.isRunSoft, false);
                mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏
                    setupViewInLandscapeLayout();
                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏
                    setupViewInPortraitLayout();
                }
            }
        }, 0);

        setLiveBgUI(mConnStatus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug_Log.i(TAG, "==== onCreate run ====");

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        initOnCreate(bundle);

        // The pool (arguments 2, 3 and 10 * 1000) runs the recording start and stop and the
        // stopShow from onPause. It is created after initOnCreate, so nothing in initOnCreate may
        // submit to it.
        mThreadPoolProxy = new com.soldavex.iotc.utils.ThreadPoolProxy(2, 3, 10 * 1000);
    }

    /**
     * Also run again by eventToLive for a new event intent, so each call rebuilds both handlers,
     * the lookups and the whole layout.
     */
    private void initOnCreate(Bundle bundle) {
        // Keeps the screen on and hides the status bar for as long as the activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mContext = this;
        mIsInit = true;
        // Both handlers are created before anything below posts to them.
        handler = new BaseHandler<>(mHandlerCallBack);
        hWaitForRecording = new BaseHandler<>(mHandlerhWaitForRecordingCallBack);

        mDevUID = bundle.getString("dev_uid");
        mDevUUID = bundle.getString("dev_uuid");
        uidPwd = bundle.getString("view_pwd");
        mConnStatus = bundle.getString("conn_status");
        mSelectedChannel = bundle.getInt("camera_channel");
        // A missing extra gives 0 here, just as getInt does for mSelectedChannel.
        OriginallyChannelIndex = bundle.getInt("camera_channel", 0);
        mMonitorIndex = bundle.getInt("MonitorIndex", 0);

        eventType = bundle.getString("event_type", "");
        Debug_Log.i(TAG, "eventType = " + eventType);

        // These lookups compare UID and UUID ignoring case. If no camera matches, myCamera stays
        // null and the myCamera block below is skipped.
        for (MyCamera camera : NewMultiViewActivity.CameraList) {
            if (mDevUID.equalsIgnoreCase(camera.getUID())
                    && mDevUUID.equalsIgnoreCase(camera.getUUID())) {
                myCamera = camera;
                myCamera.bIsInLive = true;
                myCamera.mInLiveChannel = mSelectedChannel;
                myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
                break;
            }
        }

        for (DeviceInfo deviceInfo : NewMultiViewActivity.DeviceList) {
            if (mDevUID.equalsIgnoreCase(deviceInfo.UID)
                    && mDevUUID.equalsIgnoreCase(deviceInfo.UUID)) {
                mDevice = deviceInfo;
                break;
            }
        }

        // The channel list match uses case-sensitive equals, unlike the two lookups above.
        for (int j = 0; j < NewMultiViewActivity.AllChannelArrayList.size(); j++) {
            if (NewMultiViewActivity.AllChannelArrayList.get(j).devUid.equals(mDevUID)) {
                mDeviceChannelList = NewMultiViewActivity.AllChannelArrayList.get(j).mChannelInfoList;
                for (int i = 0; i < mDeviceChannelList.size(); i++) {
                    if (mSelectedChannel == mDeviceChannelList.get(i).ChannelIndex) {
                        mChInfo = mDeviceChannelList.get(i);

                        Log.i(TAG, "mSelectedChannel =: " + mSelectedChannel);
                        break;
                    }
                }
                break;
            }
        }

        if (eventType.equalsIgnoreCase("2000")) {
            // Device type 1 starts with listening and speaking on; others reconnect.
            if (mDevice.Type == 1) {
                mIsListening = true;
                mIsSpeaking = true;
            } else {
                reMoveDelayRunIframe();
                isNeedRecon = true;
            }
        } else if (eventType.equalsIgnoreCase("")) {
            // With no event, a reconnect happens below only if the session is down or the status
            // is empty.
            isNeedRecon = false;
        } else {
            reMoveDelayRunIframe();
            isNeedRecon = true;
        }

        Debug_Log.i(TAG, "mDevice.Type == DEVICE_TYEP_DVR-----> mDevice.Type " + mDevice.Type);
        // For Type 2 devices the show starts by itself when connected or resumed.
        if (mDevice.Type == 2) {
            HomeFragment.isAutoRunLive = true;
            Debug_Log.i(TAG, "mDevice.Type == DEVICE_TYEP_DVR-----> isAutoRunLive = " + HomeFragment.isAutoRunLive);
        }

        if (myCamera != null) {
            Debug_Log.i(TAG, "==== myCamera != null ====");
            myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);

            // The reconnect disconnects now and posts delayRunConnect 500 ms later; case 2 cancels
            // it if a connected message arrives first.
            if (!myCamera.TK_isSessionConnected() || isNeedRecon || "".equals(mConnStatus)) {
                Debug_Log.i(TAG, "==== ! myCamera.TK_isSessionConnected() ====");
                myCamera.TK_disconnect();
                handler.postDelayed(delayRunConnect, 500);
            }

            initAudioFormat();
            /* Request the image quality status. */
            Log.i(TAG, "---onCreate getVideoMode---");
            myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
        }

        // Requires the requested channel to be in the device's channel list; otherwise mChInfo is
        // still null here.
        thisChannelName = mChInfo.getChannelName();
        initViewLayout();

        // On Android 6 and later this may open the permission dialog, and
        // isRequestingStoragePermission stays true until it is answered.
        isHasStoragePermission = getStoragePermissions(this);
        isRequestingStoragePermission = !isHasStoragePermission;
    }

    /**
     * Returns true below Android 6 and when write access is already granted. Otherwise it starts a
     * request with code 100 and returns false, leaving the answer to onRequestPermissionsResult.
     */
    private boolean getStoragePermissions(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean getPerssStorage = getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);// 申请存储权限
            Log.e(TAG, "[getStoragePermissions]-申请存储权限：" + getPerssStorage);
            return getPerssStorage;
        }
        return true;
    }

    /**
     * The context must be an Activity, since it is cast for the request.
     */
    public static boolean getPermission(Context context, String permission, int code) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, code);
            return false;
        }
    }

    /**
     * Only the first result counts, as a single permission was requested. An empty result array
     * leaves isHasStoragePermission as it was, but still ends the pending state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && requestCode == 100) {
            isHasStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == 100) {
            isRequestingStoragePermission = false;
        }
    }

    /**
     * When the device's stored format differs from the codec the camera reports for the channel,
     * the camera's own value is set back on it. Negative values are skipped, and
     * mDevice.AudioFormat itself is not changed.
     */
    private void initAudioFormat() {
        if (mDevice.AudioFormat != myCamera.TK_getAudioInputCodecId(mSelectedChannel)) {
            Debug_Log.i(TAG, "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + myCamera.TK_getAudioInputCodecId(mSelectedChannel) + " AudioFormat = " + mDevice.AudioFormat);
            int selectedFormat = myCamera.TK_getAudioInputCodecId(mSelectedChannel);
            if (selectedFormat >= 0) {
                myCamera.TK_setAudioInputCodecId(mSelectedChannel, selectedFormat);
            }
        }
    }

    /**
     * Only a bundle with a non-empty event type reinitialises the screen through eventToLive; the
     * new intent is not stored with setIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        eventType = bundle.getString("event_type", "");
        boolean mIsOnNew = false;
        if (eventType.equalsIgnoreCase("")) {
            mIsOnNew = true;
        } else {
            mIsOnNew = false;
        }
        Debug_Log.i(TAG, " onNewIntent mIsOnNew = " + mIsOnNew + " eventType = " + eventType);
        if (bundle != null && !mIsOnNew)
            eventToLive(intent);

    }

    private void eventToLive(Intent intent) {

        Bundle bundle = intent.getExtras();
        Debug_Log.i("vincentTPNS", "eventToLive");

        if (bundle == null) {
            return;
        }

        initOnCreate(bundle);
    }

    /**
     * Writes the bytes to dirPath + bitName, creating the folder and the file if needed. dirPath
     * must end with a separator, since the two are joined directly. Errors are printed, not
     * thrown.
     */
    public void saveMyBitmap(String dirPath, String bitName, byte[] b) {
        String path = dirPath;
        FileOutputStream fOut = null;
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }
            f = new File(dirPath + bitName);
            if (!f.exists()) {
                f.createNewFile();
            }
            fOut = new FileOutputStream(f);
            fOut.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once per picture stream. The first call after deinitLiveUI sets isWaitForFirstI, clears
     * auto-run, drops the iframe timeout and spinner, enables the controls on the main thread and
     * asks the camera for its audio output format and quality. Later calls return at once. Callers
     * include library callback threads and the monitor listener.
     */
    public void initLiveUI() {
        Log.i(TAG, "[initLiveUI]-isWaitForFirstI:" + isWaitForFirstI);
        if (!isWaitForFirstI) {
            isWaitForFirstI = true;
            // With hardware decoding, the checkForHw counter starts again from zero.
            if (!HomeFragment.isRunSoft)
                checkForHw = 0;
            HomeFragment.isAutoRunLive = false;

            reMoveDelayRunIframe();
            reMoveprogress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_online.setVisibility(View.GONE);
                    buttonRecording.setEnabled(true);
                    button_recording.setEnabled(true);
                    btnSound.setEnabled(true);

                    btn_sound.setEnabled(true);
                    btnSpeaker.setEnabled(true);
                    btn_speaker.setEnabled(true);
                    buttonSnapshot.setEnabled(true);
                    button_snapshot.setEnabled(true);
                    buttonQVGA.setEnabled(true);
                    button_QVGA.setEnabled(true);

                    btnFullScreen.setEnabled(true);

                    btn_eventlist.setEnabled(true);
                    // The portrait mode buttons follow isSupportVideoMode here; case 10 and
                    // setViewModeBg handle the landscape ones.
                    if (isSupportVideoMode) {
                        buttonVertical.setEnabled(true);
                        buttonHorizontal.setEnabled(true);
                    } else {
                        buttonVertical.setEnabled(false);
                        buttonHorizontal.setEnabled(false);
                    }
                    Log.i(TAG, "设置Enable-1：" + isSupportVideoMode);
                }
            });
            // The replies to these requests come back through receiveIOCtrlData.
            myCamera.TK_commandGetAudioOutFormatWithChannel(mSelectedChannel);
            myCamera.TK_commandGetQVGAWithChannel(mSelectedChannel);
        }

    }

    /**
     * Resets everything to the no-picture state on the main thread. It clears isWaitForFirstI (and
     * auto-run if that was set), stops a recording through deInitiRecord, restores the off
     * drawables, disables every control, clears the audio, recording and quality flags, and shows
     * the overlay. When called on the main thread the work runs before this method returns.
     */
    public void deinitLiveUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isWaitForFirstI) {
                    HomeFragment.isAutoRunLive = false;
                    isWaitForFirstI = false;
                }
                reMoveprogress();
                recodingprogressBar.setVisibility(View.GONE);
                btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
                btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
                button_snapshot.setBackgroundResource(R.drawable.btn_land_snapshot_off_switch);
                button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
                button_vertical.setBackgroundResource(R.drawable.btn_land_vertical_switch);
                button_horizontal.setBackgroundResource(R.drawable.btn_land_horizontal_switch);

                btnSound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
                btnSpeaker.setBackgroundResource(R.drawable.btn_call_on_switch);
                buttonSnapshot.setBackgroundResource(R.drawable.btn_snapshot_off_switch);
                buttonQVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
                buttonVertical.setBackgroundResource(R.drawable.btn_vertical_switch);
                buttonHorizontal.setBackgroundResource(R.drawable.btn_horizontal_switch);

                // deInitiRecord runs while mIsRecording is still true, so an active recording is
                // stopped before the flag is cleared below.
                deInitiRecord();
                buttonRecording.setEnabled(false);
                button_recording.setEnabled(false);
                btn_sound.setEnabled(false);

                btnSound.setEnabled(false);
                btn_speaker.setEnabled(false);
                btnSpeaker.setEnabled(false);
                buttonSnapshot.setEnabled(false);
                button_snapshot.setEnabled(false);
                buttonQVGA.setEnabled(false);
                button_QVGA.setEnabled(false);
                btnFullScreen.setEnabled(false);
                btn_eventlist.setEnabled(false);
                button_vertical.setEnabled(false);
                buttonVertical.setEnabled(false);
                button_horizontal.setEnabled(false);
                buttonHorizontal.setEnabled(false);

                mIsListening = false;
                mIsSpeaking = false;
                mIsRecording = false;
                mIsClickQVGA = false;
                mIsWaitSpeaking = false;
                rl_online.setVisibility(RelativeLayout.VISIBLE);
            }
        });
    }

    /**
     * Chooses the overlay from the status text: a spinner when connecting, the play button over
     * the last thumbnail when connected, an unknown-device icon on a wrong password and a refresh
     * icon for everything else. A null status leaves the overlay unchanged.
     */
    public void setLiveBgUI(String mConnStatus_msg) {
        Log.i(TAG, "--- setLiveBgUI --- mConnStatus = " + mConnStatus_msg);

        if (mConnStatus_msg != null) {
            if (getText(R.string.connstus_connecting).toString().equals(mConnStatus_msg)) {
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);
                Log.e(TAG, "---progressBar show 1---");
            } else if (getText(R.string.connstus_connected).toString().equals(mConnStatus_msg)) {
                btn_eventlist.setEnabled(true);
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                play_img.setImageResource(R.drawable.btn_play);
                play_img.setVisibility(View.VISIBLE);
                // Thumbnail written by onPause, for example
                // .../Thumbnail/<UID>/CH1/Snapshot/Snapshot.png for channel 0. decodeFile returns
                // null for an unreadable file, and that case falls back to the plain background.
                File file = new File(Environment
                        .getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/Thumbnail/"
                        + mDevice.UID
                        + "/CH"
                        + (mSelectedChannel + 1)
                        + "/Snapshot/Snapshot.png");
                if (file.exists()) {
                    String strFile = file.getAbsolutePath();
                    Bitmap bitmap = BitmapFactory.decodeFile(strFile);
                    if (bitmap != null) {
                        mDevice.isGetSnapshot = true;
                        item_first_image.setImageBitmap(bitmap);
                        item_first_image.setVisibility(View.VISIBLE);
                        item_bg_image.setVisibility(View.GONE);
                        Log.i(TAG, "==== imageView.setImageBitmap(bitmap); ====");
                    } else {
                        mDevice.isGetSnapshot = false;
                        item_first_image.setVisibility(View.GONE);
                        item_bg_image.setVisibility(View.VISIBLE);
                        Log.i(TAG, "==== imageView.setImageBitmap null; ====");
                    }
                } else {
                    // Without a thumbnail the play icon is hidden as well, whereas an unreadable
                    // thumbnail keeps it.
                    mDevice.isGetSnapshot = false;
                    item_first_image.setVisibility(View.GONE);
                    play_img.setVisibility(View.GONE);
                    item_bg_image.setVisibility(View.VISIBLE);
                    Log.i(TAG, "==== imageView.setImageBitmap not exist ====");
                }

            } else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus_msg)) {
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
     * Builds the layout, finds every view, wires both button sets to mBtnClick and attaches the
     * monitor to myCamera, then applies the portrait geometry. It is called from initOnCreate.
     */
    private void initViewLayout() {

        Debug_Log.i(TAG, "==== setupViewInPortraitLayout run ==== type = " + HomeFragment.isRunSoft);
        // The platform action bar is given the title bar view and then hidden; the layout's own
        // title bar is shown instead.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        actionBar.hide();
        setContentView(R.layout.dvr_live_view_acty);
        relayoutContainler = (RelativeLayout) findViewById(R.id.relayoutContainler);
        layoutCameraInfo = (RelativeLayout) findViewById(R.id.layoutCameraInfo);
        layoutTitleBar = (RelativeLayout) findViewById(R.id.layoutTitleBar);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);

        // title_bar
        txt_title = (TextView) findViewById(R.id.tvTitle);
        txt_title.setText(thisChannelName);
        txt_title.setOnClickListener(mBtnClick);
        btn_live_channel = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        btn_live_channel.setBackgroundResource(R.drawable.btn_live_channel_switch);
        btn_live_channel.setVisibility(View.VISIBLE);
        btn_live_channel.setOnClickListener(clickCH);

        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        rl_online = (RelativeLayout) findViewById(R.id.rl_online);
        item_first_image = (ImageView) findViewById(R.id.item_first_image);
        item_bg_image = (ImageView) findViewById(R.id.item_bg_image);
        play_img = (ImageView) findViewById(R.id.play_img);

        // The overlay starts hidden when the show is going to start by itself.
        if (HomeFragment.isAutoRunLive)
            rl_online.setVisibility(View.GONE);
        else
            rl_online.setVisibility(View.VISIBLE);

        s_progressBar = (ProgressBar) findViewById(R.id.s_progressBar);
        recodingprogressBar = (ProgressBar) findViewById(R.id.recodingprogressBar);


        btn_sound = (ImageButton) findViewById(R.id.btn_sound);
        btnSound = (ImageButton) findViewById(R.id.btnSound);
        btn_speaker = (ImageButton) findViewById(R.id.btn_speaker);
        btnSpeaker = (ImageButton) findViewById(R.id.btnSpeaker);
        button_recording = (ImageButton) findViewById(R.id.button_recording);
        buttonRecording = (ImageButton) findViewById(R.id.buttonRecording);
        button_snapshot = (ImageButton) findViewById(R.id.button_snapshot);
        buttonSnapshot = (ImageButton) findViewById(R.id.buttonSnapshot);
        button_QVGA = (ImageButton) findViewById(R.id.button_QVGA);
        buttonQVGA = (ImageButton) findViewById(R.id.buttonQVGA);
        btnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
        btn_eventlist = (ImageButton) findViewById(R.id.btn_eventlist);
        button_vertical = (ImageButton) findViewById(R.id.button_vertical);
        buttonVertical = (ImageButton) findViewById(R.id.buttonVertical);
        button_horizontal = (ImageButton) findViewById(R.id.button_horizontal);
        buttonHorizontal = (ImageButton) findViewById(R.id.buttonHorizontal);

        null_layout = (LinearLayout) findViewById(R.id.null_layout);
        videoQualityLayout = (LinearLayout) findViewById(R.id.videoQualityLayout);
        layoutRecording = (LinearLayout) findViewById(R.id.layoutRecording);
        btnMAX = (Button) findViewById(R.id.btnMAX);
        btnMID = (Button) findViewById(R.id.btnMID);
        btnMIN = (Button) findViewById(R.id.btnMIN);
        recording_tip = (TextView) findViewById(R.id.recording_tip);
        tvRecording = (TextView) findViewById(R.id.tvRecording);

        btn_ConnectionStatus = (Button) findViewById(R.id.btn_ConnectionStatus);
        // Keeps the status button drawn above the video.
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

        btn_sound.setOnClickListener(mBtnClick);
        btnSound.setOnClickListener(mBtnClick);
        btn_speaker.setOnClickListener(mBtnClick);
        btnSpeaker.setOnClickListener(mBtnClick);
        button_recording.setOnClickListener(mBtnClick);
        buttonRecording.setOnClickListener(mBtnClick);
        button_snapshot.setOnClickListener(mBtnClick);
        buttonSnapshot.setOnClickListener(mBtnClick);
        button_QVGA.setOnClickListener(mBtnClick);
        buttonQVGA.setOnClickListener(mBtnClick);
        btnFullScreen.setOnClickListener(mBtnClick);
        btn_eventlist.setOnClickListener(mBtnClick);
        button_vertical.setOnClickListener(mBtnClick);
        buttonVertical.setOnClickListener(mBtnClick);
        button_horizontal.setOnClickListener(mBtnClick);
        buttonHorizontal.setOnClickListener(mBtnClick);
        btnMAX.setOnClickListener(mBtnClick);
        btnMID.setOnClickListener(mBtnClick);
        btnMIN.setOnClickListener(mBtnClick);
        txt_title.setOnClickListener(mBtnClick);
        rl_online.setOnClickListener(mBtnClick);
        checkForHw = 0;

        mVideoMonitor = (VideoMonitor) findViewById(R.id.mVideoMonitor);
        mVideoMonitor.TK_setMonitorListener(mMonitorListener);
        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
        //UI布局加载完毕之后，方法执行
        setupViewInPortraitLayout();
    }

    /**
     * The container fills the screen, the empty strip is 36 dp tall and centred vertically, and
     * the quality bar becomes a vertical column on the right edge. The monitor is then refitted
     * and the controls reapplied, with the bars starting visible.
     */
    private void setupViewInLandscapeLayout() {
        Log.d(TAG, "---setupViewInLandscapeLayout---");
        mIsInLandscape = true;
        RelativeLayout.LayoutParams relayoutParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relayoutContainler.setLayoutParams(relayoutParames);

        isShowToolBar = true;

        RelativeLayout.LayoutParams nullParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(this, 36));
        nullParames.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        null_layout.setLayoutParams(nullParames);

        RelativeLayout.LayoutParams videoQualityParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoQualityParames.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        videoQualityLayout.setOrientation(LinearLayout.VERTICAL);
        videoQualityLayout.setLayoutParams(videoQualityParames);

        reScaleMonitor();
        //给控件初始化
        initViewState();
    }

	/**
	 * The monitor is refitted and the control state reapplied after the container is resized, so
	 * rotation back to portrait keeps recording and talking looks in place.
	 */
	private void setupViewInPortraitLayout() {

		Log.d(TAG, "---setupViewInPortraitLayout---");

		mIsInLandscape = false;

		/* 将容器的高度动态设为屏幕的一半,如此将可以让TextureView实际的高度撑开 */
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		defaultDisplay.getSize(outSize);
		int screenWidth = outSize.x;
		int screenHeigh = outSize.y;

		// Example: a screen 2340 pixels tall with a 100-pixel info row and a 150-pixel title bar
		// gives (2340 - 100 - 150) / 2 = 1045. getHeight returns 0 before the first layout pass,
		// so on the first call both bars count as zero.
		int videoHeight = (screenHeigh - layoutCameraInfo.getHeight() - layoutTitleBar
				.getHeight()) / 2;

		RelativeLayout.LayoutParams videoLayoutableParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, videoHeight);

		videoLayoutableParams.addRule(RelativeLayout.BELOW,
				R.id.layoutCameraInfo);

		relayoutContainler.setLayoutParams(videoLayoutableParams);
		relayoutContainler.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams null_layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dp2px(this, 36f));
		null_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		null_layout.setLayoutParams(null_layoutParams);
		// In portrait the quality bar is a full-width horizontal strip, 36 dp tall, at the bottom
		// of the container.
		RelativeLayout.LayoutParams videoQualityLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dp2px(this, 36f));
		videoQualityLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		videoQualityLayout.setOrientation(LinearLayout.HORIZONTAL);
		videoQualityLayout.setLayoutParams(videoQualityLayoutParams);
		reScaleMonitor();
		initViewState();
	}

	/**
	 * Rounds to the nearest pixel: 36 dp at density 2.75 gives 36 * 2.75 + 0.5 = 99.5, which the
	 * cast turns into 99.
	 */
	private int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reapplies state to the views after a layout switch: bar visibility, the recording look, a
	 * talking restart, disabled portrait controls before the first picture, status colour and
	 * text, a listening restart and the quality highlight.
	 */
	private void initViewState() {
		reMoveprogress();
		if (mIsInLandscape) {
			btnFullScreen.setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.VISIBLE);
			layoutTitleBar.setVisibility(View.VISIBLE);
			if (mIsRecording) {
				layoutRecording.setVisibility(View.VISIBLE);
				button_recording
						.setBackgroundResource(R.drawable.btn_lv_record_stop);
				button_snapshot.setEnabled(false);
				button_QVGA.setEnabled(false);
			}
		} else {
			btnFullScreen.setVisibility(View.VISIBLE);
			toolbarLayout.setVisibility(View.GONE);
			layoutTitleBar.setVisibility(View.VISIBLE);
			if (mIsRecording) {
				layoutRecording.setVisibility(View.VISIBLE);
				buttonRecording
						.setBackgroundResource(R.drawable.btn_lv_record_stop);
				buttonSnapshot.setEnabled(false);
				buttonQVGA.setEnabled(false);

			}
		}
		// Talking restarts only when no start result is pending, so a request is not sent twice.
		if (mIsSpeaking && !mIsWaitSpeaking) {
			if (myCamera != null) {
				myCamera.TK_startSoundToDevice(mSelectedChannel);
				btnSpeaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
			}
		} else {
			recodingprogressBar.setVisibility(View.GONE);
			btnSpeaker.setBackgroundResource(R.drawable.btn_call_on_switch);
			btn_speaker
					.setBackgroundResource(R.drawable.btn_land_call_on_switch);
		}

		// Before the first picture only the portrait buttons are disabled here; deinitLiveUI
		// disables both sets.
		if (!isWaitForFirstI) {
			buttonRecording.setEnabled(false);
			btnSound.setEnabled(false);
			btnSpeaker.setEnabled(false);
			buttonSnapshot.setEnabled(false);
			buttonQVGA.setEnabled(false);
			btnFullScreen.setEnabled(false);
			btn_eventlist.setEnabled(false);
			buttonVertical.setEnabled(false);
			buttonHorizontal.setEnabled(false);

		}
		
		if (btn_ConnectionStatus != null) {
			if (getText(R.string.connstus_connecting).toString().equals(
					mConnStatus)) {
				btn_ConnectionStatus
						.setBackgroundResource(R.drawable.btn_corners_connecting);

			} else if (getText(R.string.connstus_connected).toString().equals(
					mConnStatus)) {
				btn_ConnectionStatus
						.setBackgroundResource(R.drawable.btn_corners_online);

			} else if (getText(R.string.connstus_wrong_password).toString()
					.equals(mConnStatus)) {
				btn_ConnectionStatus
						.setBackgroundResource(R.drawable.btn_corners_wrongpw);
			} else {
				btn_ConnectionStatus
						.setBackgroundResource(R.drawable.btn_corners_connecting);

			}
		}

		btn_ConnectionStatus.setText(mConnStatus);

		// Each layout switch restarts listening and arms another 5-second timeout.
		if (mIsListening && myCamera != null)
			startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
		if (quality_send_level != -1) {
			setQualityBtn(quality_send_level);
		}
		setViewModeBg();
	}

	/**
	 * Sets only the enabled state of the two landscape mode buttons from isSupportVideoMode.
	 */
	private void setViewModeBg() {
		if (button_vertical != null) {
			if (isSupportVideoMode) {
				button_vertical.setEnabled(true);
			} else {
				button_vertical.setEnabled(false);

			}
		}
		if (button_horizontal != null) {
			if (isSupportVideoMode) {
				button_horizontal.setEnabled(true);
			} else {
				button_horizontal.setEnabled(false);
			}
		}
		Log.e(TAG, "设置Enable-4：" + isSupportVideoMode);
	}

	/**
	 * Fits the monitor to the video aspect ratio and returns until a video size is known. In
	 * portrait the width is the screen width and the height is scaled: 1920x1080 video on a screen
	 * 1080 wide gives 1080 * 1080 / 1920 = 607. The container grows to match but never shrinks. In
	 * landscape the monitor fills the screen.
	 */
	private void reScaleMonitor() {
		if (mVideoHeight == 0 || mVideoWidth == 0)
			return;

		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		defaultDisplay.getSize(outSize);
		final int screenWidth = outSize.x;
		final int screenHeigh = outSize.y;

		if (mVideoMonitor == null || relayoutContainler == null)
			return;

		Debug_Log.i(TAG, "==== reScaleMonitor run ==== screenHeight = "
				+ screenHeigh + " screenWidth = " + screenWidth);

		if (screenHeigh >= screenWidth) {
			mFrameMode = FrameMode.PORTRAIT;
			int newVideoHeight = (int) ((float) (mVideoHeight * screenWidth) / mVideoWidth);
			mVideoMonitor.getLayoutParams().width = screenWidth;
			mVideoMonitor.getLayoutParams().height = newVideoHeight;
			Log.i("tutk_toco", "reScaleMonitor    mTextureView.getLayoutParams().height:" + mVideoMonitor.getLayoutParams().height);
			if (newVideoHeight > relayoutContainler.getLayoutParams().height) {
				relayoutContainler.getLayoutParams().height = newVideoHeight;
			}
		} else {
			// Both landscape branches size the monitor to the full screen; only mFrameMode
			// differs, chosen by whether the old width was wider than the screen.
			if (mVideoMonitor.getLayoutParams().width > screenWidth) {
				mFrameMode = FrameMode.LANDSCAPE_COL_MAJOR;
				mVideoMonitor.getLayoutParams().width = screenWidth;
				mVideoMonitor.getLayoutParams().height = screenHeigh;
			} else {
				mFrameMode = FrameMode.LANDSCAPE_ROW_MAJOR;
				mVideoMonitor.getLayoutParams().width = screenWidth;
				mVideoMonitor.getLayoutParams().height = screenHeigh;
			}
		}

		mMiniVideoHeight = mVideoMonitor.getLayoutParams().height;
		mMiniVideoWidth = mVideoMonitor.getLayoutParams().width;

		Debug_Log.i(TAG, "==== mMiniVideoHeight ==== " + mMiniVideoHeight
				+ " ==== mMiniVideoWidth ==== " + mMiniVideoWidth
				+ " mFrameMode = " + mFrameMode);

		// Setting the same params object again makes the view lay out with the edited width and
		// height; the call is posted to the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mVideoMonitor.setLayoutParams(mVideoMonitor.getLayoutParams());

			}
		});
	}

	/**
	 * True only when external storage is mounted for writing; a read-only mount fails the test.
	 */
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().
				equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Stores which audio mode was active in myCamera.LastAudioMode: 1 for listening, 2 for
	 * speaking and 0 for neither, with listening winning when both are on. It then finishes with
	 * RESULT_OK for any code.
	 */
	private void quit(int code) {
		Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera);
		reMoveprogress();
		if (myCamera != null) {
			myCamera.bIsInLive = false;
			if (mIsListening) {
				myCamera.LastAudioMode = 1;
			} else if (mIsSpeaking) {
				myCamera.LastAudioMode = 2;
			} else {
				myCamera.LastAudioMode = 0;
			}

		}

		setResult(RESULT_OK);
		finish();
	}

	// 获取文件名方法 , 根据系统时间来获取文件名
	private static String getFileNameWithTime() {
		// Builds yyyyMMdd_HHmmss.png from local time, zero-padding each part below 10; for example
		// 9:05:07 becomes 090507. Two snapshots taken in the same second get the same name.
		Calendar calendar = Calendar.getInstance();
		int iYear = calendar.get(Calendar.YEAR);
		int iMonth = calendar.get(Calendar.MONTH) + 1;
		int iDay = calendar.get(Calendar.DAY_OF_MONTH);
		int iHour = calendar.get(Calendar.HOUR_OF_DAY);
		int iMinute = calendar.get(Calendar.MINUTE);
		int iSecond = calendar.get(Calendar.SECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(iYear);
		if (iMonth < 10)
			sb.append('0');
		sb.append(iMonth);
		if (iDay < 10)
			sb.append('0');
		sb.append(iDay);
		sb.append('_');
		if (iHour < 10)
			sb.append('0');
		sb.append(iHour);
		if (iMinute < 10)
			sb.append('0');
		sb.append(iMinute);
		if (iSecond < 10)
			sb.append('0');
		sb.append(iSecond);
		sb.append(".png");
		return sb.toString();



	}

	/**
	 * Same pattern ending in .mp4; the name is also kept in the static filename.
	 */
	private static String getFileNameWithTime2() {
		Calendar calendar = Calendar.getInstance();
		int iYear = calendar.get(Calendar.YEAR);
		int iMonth = calendar.get(Calendar.MONTH) + 1;
		int iDay = calendar.get(Calendar.DAY_OF_MONTH);
		int iHour = calendar.get(Calendar.HOUR_OF_DAY);
		int iMinute = calendar.get(Calendar.MINUTE);
		int iSecond = calendar.get(Calendar.SECOND);
		int iMil = calendar.get(Calendar.MILLISECOND);

		StringBuffer sb = new StringBuffer();
		sb.append(iYear);
		if (iMonth < 10)
			sb.append('0');
		sb.append(iMonth);
		if (iDay < 10)
			sb.append('0');
		sb.append(iDay);
		sb.append('_');
		if (iHour < 10)
			sb.append('0');
		sb.append(iHour);
		if (iMinute < 10)
			sb.append('0');
		sb.append(iMinute);
		if (iSecond < 10)
			sb.append('0');
		sb.append(iSecond);
		sb.append(".mp4");
		filename = sb.toString();

		return sb.toString();
	}

	/**
	 * Works only once a video size is known; the test passes when either dimension is non-zero. It
	 * sends the level, stops the show on the main thread and detaches the monitor, then 500 ms
	 * later restarts the show and reattaches it so frames at the new quality fill the monitor.
	 */
	public void btnChangeQuality(final int level) {
		if (mVideoWidth != 0 || mVideoHeight != 0) {
			if (myCamera != null) {

				myCamera.TK_commandSetQVGAWithLevel(mSelectedChannel,
						(byte) level);

				runOnUiThread(new Runnable() {
					public void run() {
						myCamera.TK_stopShow(mSelectedChannel);
					}
				});
			}

			if (mVideoMonitor != null)
				mVideoMonitor.TK_deattachCamera();

			handler.postDelayed(new Runnable() {
				public void run() {
					// Both branches make the same call.
					if (HomeFragment.isRunSoft) {
						myCamera.TK_startShow(mSelectedChannel, true,
								HomeFragment.isRunSoft, false);
					} else {
						myCamera.TK_startShow(mSelectedChannel, true,
								HomeFragment.isRunSoft, false);
					}
					mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
				}

			}, 500);

		}

	}

	private void inittipbar() {
		videoQualityLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes every transient overlay: the spinner, the tip, the quality bar and the quality button
	 * highlight in both orientations.
	 */
	private void deinittipbar() {
		recodingprogressBar.setVisibility(View.GONE);
		recording_tip.setVisibility(View.GONE);
		buttonQVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
		button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);

		mIsClickQVGA = false;

		videoQualityLayout.setVisibility(View.GONE);

	}

	/**
	 * Free external storage in whole MB, or -1 below API 18. Example: 250,000 free blocks of 4096
	 * bytes is 1,024,000,000 bytes, which becomes 976 after two integer divisions by 1024.
	 */
	private long getAvailaleSize() {
		long Size = -1;
		if (Build.VERSION.SDK_INT >= 18) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSizeLong();
			long availCount = sf.getAvailableBlocksLong();
			// 单位MB
			Size = availCount * blockSize / 1024 / 1024;
		}
		return Size;
	}

	/**
	 * This callback runs instead of a restart only for the changes the manifest declares, so the
	 * views survive and the geometry is switched in place.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Debug_Log.i(TAG, "==== onConfigurationChanged run ====");
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		Configuration cf = getResources().getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupViewInLandscapeLayout();
		} else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupViewInPortraitLayout();
		}
		Log.i(TAG, "[onConfigurationChanged]");
	}

	/**
	 * Highlights one of the three quality buttons: 1 for MAX, 3 for MID and 5 for MIN. Any other
	 * value highlights MIN, the same as 5.
	 */
	private void setQualityBtn(int sendLevel) {
		switch (sendLevel) {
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
			break;
		}

	}

	private String getSessionMode(int mMode) {
		if (mMode == 0)
			return getText(R.string.connmode_p2p).toString();
		else if (mMode == 1)
			return getText(R.string.connmode_relay).toString();
		else if (mMode == 2)
			return getText(R.string.connmode_lan).toString();
		else
			return getText(R.string.connmode_none).toString();

	}

	/**
	 * Does nothing unless recording. It restores both button sets, hides the timer row, stops the
	 * recording on the pool, stops the timer thread and shows a 2-second end tip. Callers are the
	 * record button, deinitLiveUI, onPause and the timer when the limit is reached.
	 */
	private void deInitiRecord() {
		if (mIsRecording) {
			buttonRecording
					.setBackgroundResource(R.drawable.btn_recording_switch_start);
			buttonSnapshot.setEnabled(true);
			buttonQVGA.setEnabled(true);

			button_recording
					.setBackgroundResource(R.drawable.btn_land_recording_switch_start);
			button_snapshot.setEnabled(true);
			button_QVGA.setEnabled(true);
			recodingprogressBar.setVisibility(View.GONE);
			layoutRecording.setVisibility(View.GONE);

			// TK_stopRecording runs on the pool and any exception is printed, so the buttons may
			// be reset before the file is closed.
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
	 * Copies in 1 KB chunks, replacing any existing destination. Errors are printed, and each
	 * stream is closed in its own try so a failure closing one still closes the other.
	 */
	void copyFile(String srcPath, String desPath) {
		File src = new File(srcPath);
		File des = new File(desPath);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(des);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts audio to the phone and waits: the spinner is shown, the landscape sound button is
	 * disabled and delayRunStartListen is posted for 5 seconds, undoing all of it unless case 96
	 * removes it. A second call posts a second timeout; reMoveDelayRunStartListen clears every
	 * copy at once.
	 */
	public void startListeningWithUI(MyCamera camera, int selectedChannel,
			boolean isListening) {
		mIsWaitListening = true;
		camera.TK_startSoundToPhone(selectedChannel, isListening);
		recodingprogressBar.setVisibility(View.VISIBLE);
		btn_sound.setEnabled(false);
		handler.postDelayed(delayRunStartListen, 5000);
	}

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "[onPause]-是否有存储权限：" + isHasStoragePermission);
        // While the storage permission request is pending the method stops here, so none of the
        // teardown below runs: timers stay posted, the listener stays registered and the show keeps running.
        if (isRequestingStoragePermission) {
            return;
        }
        // The timers are dropped first so they cannot fire while the activity is hidden.
        reMoveDelayRun30Min();
        reMoveDelayRunIframe();
        mIsInit = false;
        if (myCamera != null) {
            // With storage access, the current frame is saved as the channel thumbnail,
            // Thumbnail/<UID>/CH<n>/Snapshot/Snapshot.png. If that file exists by now, it is
            // copied to the device-level Thumbnail/<UID>/Snapshot/Snapshot.png; setLiveBgUI shows
            // the channel file next time.
            if (isHasStoragePermission) {
            File thumbnailDirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Thumbnail/");
            File uidDirFile = new File(thumbnailDirFile.getAbsolutePath()+File.separator+myCamera.getUID());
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

            if (!channelDirFile.exists()){
                try {
                    // The "CHn" level above "Snapshot" has to be created as well
                    channelDirFile.mkdirs();
                }catch (SecurityException se){

                }
            }
            String thumbnailPathChannel = channelDirFile.getAbsoluteFile()+File.separator+"Snapshot.png";

            boolean a = myCamera.TK_setSnapshotByCurrentBitmap(mSelectedChannel, thumbnailPathChannel, 0L);
            Log.i(TAG, "截图, 解码方式：" + HomeFragment.isRunSoft + ", 是否成功：" + a);

            String thumbnailPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + mDevice.UID +"/Snapshot/" + "Snapshot.png";
            Log.i(TAG, "[onPause]-thumbnailPathChannel = " + thumbnailPathChannel + ", thumbnailPath = " + thumbnailPath);

            if (new File(thumbnailPathChannel).exists()){
                  new File(thumbnailPath).getParentFile().mkdirs();
                  copyFile(thumbnailPathChannel, thumbnailPath);
            }
            }
            // stopShow runs on the pool so the main thread does not wait for it, while the
            // listener is unregistered and audio stopped right away.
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
        HomeFragment.isAutoRunLive = false;
        Debug_Log.i(TAG, "LiveView  onPause-----> isAutoRunLive = " + HomeFragment.isAutoRunLive);
        // Outside portrait frame mode, the requested orientation is set back to sensor portrait.
        if (mFrameMode != FrameMode.PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

            });
        }

    }

    /**
     * Starts from a reset UI and the overlay for the current status, then registers the listener
     * again. With auto-run set, the 30-minute limit is armed and the show starts; otherwise the
     * overlay waits for a tap on rl_online. Audio is then restarted from the flags, and the
     * monitor is attached last, also when myCamera is null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (myCamera != null) {
            myCamera.bIsInLive = true;
        }
        // On the main thread deinitLiveUI runs at once and clears mIsListening and mIsSpeaking, so
        // below they are true only when the event-2000 branch sets them again.
        deinitLiveUI();
        setLiveBgUI(mConnStatus);
        isShowData = true;
        if (myCamera != null) {

            myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
            Log.i(TAG, "LiveView 0x1ff, onResume----->startShow() isAutoRunLive = " + HomeFragment.isAutoRunLive);
            if (HomeFragment.isAutoRunLive) {
                // For event 2000 on Type 1 devices, both audio directions start together with the
                // show.
                if(eventType.equalsIgnoreCase("2000") && mDevice.Type==1){
                    mIsListening = true;
                    mIsSpeaking = true;
                }

                reMoveDelayRun30Min();
                handler.postDelayed(delayRun30Min, 1800000);
                play_img.setVisibility(View.GONE);
                // This branch runs once. Clearing the flag sends the next resume to the plain
                // startShow below.
                if (mIsInit && HomeFragment.mStartShowWithoutIOCtrl) {
                    myCamera.TK_startShow(mSelectedChannel, true, HomeFragment.isRunSoft, false);
                    Debug_Log.i(TAG, "LiveView 0x1ff, onResume-----memory>startShow()");
                    HomeFragment.mStartShowWithoutIOCtrl = false;
                } else {
                    Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow()");
                    myCamera.TK_startShow(mSelectedChannel, true, HomeFragment.isRunSoft, false);
                }
            } else {
                rl_online.setVisibility(View.VISIBLE);
            }


            // Both orientation branches treat listening the same way; for talking, only the
            // portrait branch sets a drawable.
            if (mIsListening && mFrameMode == FrameMode.PORTRAIT) {
                startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
            }else if(mIsListening && mFrameMode != FrameMode.PORTRAIT){
                startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
            } else {
                btnSound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
            }

            if (mIsSpeaking && mFrameMode == FrameMode.PORTRAIT) {
                mIsWaitSpeaking = true;
                myCamera.TK_startSoundToDevice(mSelectedChannel);
                btnSpeaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
            }else if(mIsSpeaking && mFrameMode != FrameMode.PORTRAIT){
                mIsWaitSpeaking = true;
                myCamera.TK_startSoundToDevice(mSelectedChannel);

            }else {
                btnSpeaker.setBackgroundResource(R.drawable.btn_call_on_switch);
            }
        }
        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);

    }

    /**
     * Only the 30-minute timer and the listener are dealt with here; the rest of the teardown
     * happens in onPause.
     */
    @Override
    protected void onDestroy() {
        reMoveDelayRun30Min();
        if (myCamera != null) {
            Debug_Log.d(TAG, " ==== onDestroy ====");
            myCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);

        }
        super.onDestroy();
    }

    /**
     * Each reMove helper cancels every pending post of its Runnable on handler. The null checks
     * always pass, since these fields are set where they are declared.
     */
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

    /**
     * Cancels the pool-scheduled password timeout, interrupting it if it is running, and clears
     * the reference so a second call does nothing.
     */
    private  void reMoveDelayRunDlg(){
        if(delayRunDlgFuture!=null) {
            Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
            delayRunDlgFuture.cancel(true);
            delayRunDlgFuture=null;
        }
    }

    /**
     * Hides the connection spinner only once the first picture is in, so before that the user
     * still sees it turning. The hide goes through runOnUiThread, which lets library threads call
     * this.
     */
    private  void reMoveprogress(){
        Debug_Log.i(TAG, "==== reMoveprogress ====");
        mIsSetting=false;
        if (s_progressBar != null && s_progressBar.getVisibility()==View.VISIBLE && isWaitForFirstI) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    s_progressBar.setVisibility(View.GONE);

                }
            });
        }
    }

    /**
     * Back in a landscape frame mode requests portrait and sets auto-run, returning false without
     * calling super. In portrait it cancels the iframe timeout and quits, then still calls
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug_Log.i(TAG, "==== onKeyDown ====");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK====");
            if (mFrameMode != FrameMode.PORTRAIT) {
                Debug_Log.i(TAG, "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        HomeFragment.isAutoRunLive = true;

                        Debug_Log.i(TAG, "onKeyDown-----> isAutoRunLive = " + HomeFragment.isAutoRunLive);

                    }
                });

                return false;
            } else if (mFrameMode == FrameMode.PORTRAIT) {
                Debug_Log.i(TAG, "==== onKeyDown quit====");
                reMoveDelayRunIframe();
                quit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request 2 with result 1 closes this screen; request 3, the event list, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == -1) {
            // Nothing to do for request 3 with RESULT_OK
        } else if (requestCode == 2) {
            if (resultCode == 1) {
                finish();
            }
        }
    }

    /**
     * Shows the quality name rather than pixels: 1 is high, 3 is medium and 5 is low. Anything
     * else, including -1 before any reply, shows medium.
     */
    private void setResolution(TextView textView){
        if(textView!=null) {
            Log.i(TAG,"level = "+ quality_send_level);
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

    /**
     * Polling thread without sleeps that adds time on ticks where at least one second has passed.
     * It updates tvRecording on the main thread and stops the recording once recordingTime is
     * reached; stopThread ends its loop.
     */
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
                // mLastTime starts at 0, so the first tick sees a huge gap, the rule below adds
                // nothing and the count starts at zero.
                if (mCurrentTime - mLastTime >= 1000) {
                    // Gaps of two seconds or more are not counted
                    if (mCurrentTime - mLastTime >= 2000)
                        mTime += 0;
                    else
                        mTime += (mCurrentTime - mLastTime);

                    // Time.set treats mTime as an instant in the local time zone, and %M:%S prints
                    // its minutes and seconds.
                    time.set(mTime);
                    mShow = time.format("%M:%S");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvRecording.setText(mShow);
                            // A limit of zero or less is reset to three minutes before the
                            // comparison.
                            if (recordingTime <= 0) {
                                recordingTime = 1000*60*3;
                            }
                            // With the default limit, deInitiRecord stops the recording at 180,000
                            // ms and ends this loop through stopThread.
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
