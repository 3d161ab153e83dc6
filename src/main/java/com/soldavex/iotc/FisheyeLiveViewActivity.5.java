package com.soldavex.iotc;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.dewarp.DewarpView;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.module.kidewarp.KIDewarp;

import java.io.File;
import java.util.Calendar;

/**
 * Live view for a fisheye camera. Layouts are rebuilt on every orientation change, so playback,
 * talk, listen and recording state live in fields and are reapplied to the new views.
 */
public class FisheyeLiveViewActivity extends SherlockActivity implements MediaCodecListener, MonitorClickListener, CameraListener, Custom_OkCancle_Dialog.OkCancelDialogListener, IFisheyeSnapshot
{
	private static String filename;

	private String mDevUID = null;

	private MyCamera myCamera = null;
	private DeviceInfo mDevice = null;
	private boolean mIsSetting = false;

	private int mSelectedChannel = 0;
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;
	private boolean mIsRecording = false;
	private boolean mIsClickQVGA = false;
	private boolean mIsWaitSpeaking = false;
	private String mConnStatus = "";
	private boolean isWaitForFirstI = false;
	private int quality_send_level;
	private int mVideoWidth, mVideoHeight;
	private Handler handler;
	private boolean isSupportVideoMode;

	private RelativeLayout mSoftMonitorLayout;
	private RelativeLayout mHardMonitorLayout;

	private TextView txtBitRate;
	private TextView txtCMD;
	private TextView txtCodec;
	private TextView txtConnectionMode;
	private TextView txtFrameCount;
	private TextView txtFrameCountSlash;
	private TextView txtFrameRate;
	private TextView txtIncompleteFrameCount;
	private TextView txtOnlineNumber;
	private TextView txtResolution;
	private TextView txtResolution1;
	private TextView txtSID;
	private TextView txtShowBPS;
	private TextView txtShowCMD;
	private TextView txtShowFPS;
	private TextView txtShowFrameRatio;
	private TextView txtShowOnlineNumber;
	private TextView txtShowSID;

	private TextView tvRecording;
	private TextView txt_title;
	private ImageView item_first_image;
	private RelativeLayout layout_loading;
	private ProgressBar s_progressBar;
	private RelativeLayout rl_online;
	private ImageView play_img;
	private ImageView item_bg_image;
	private LinearLayout linPnlCameraInfo;
	private LinearLayout video_quality_Layout;

	private Button btn_ConnectionStatus;

	private Button btnMAX;
	private Button btnMID;
	private Button btnMIN;

	private ImageButton btn_more_set;
	private ImageButton btn_sound;
	private ImageButton btn_speaker;
	private ImageButton button_recording;
	private ImageButton button_snapshot;
	private ImageButton button_QVGA;
	private ImageButton btn_FullScreen;
	private ImageButton btn_DewarpMode;

	private ImageButton btn_FullScreen_Hard;
	private LinearLayout layoutRecording;
	private TextView recording_tip;
	private ProgressBar recodingprogressBar;

	private ImageButton btn_eventlist;
	private ImageButton button_vertical;
	private ImageButton button_horizontal;

	private boolean isLiveFirst = false;

	private DewarpView dewarpview;
	private View.OnClickListener mBtnClick;
	private boolean panoOrFlat;

	/**
	 * Tracks which layout is shown. deinittipbar() picks the portrait QVGA drawable only for
	 * PORTRAIT and the landscape one for both landscape values.
	 */
	enum FrameMode {
		PORTRAIT,
		LANDSCAPE_ROW_MAJOR,
		LANDSCAPE_COL_MAJOR
	}

	private FrameMode mFrameMode;


	/**
	 * Inflates the portrait layout and rebinds every view, then restores button states from the
	 * fields. All view references from the previous layout are replaced here.
	 */
	private void setupViewInPortraitLayout(boolean willleaveOrNot) {
		Debug_Log.i("FisheyeLiveViewActivity", "==== setupViewInPortraitLayout run ==== type = " + HomeFragment.isRunSoft);
		ActionBar actionBar = getActionBar();
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom title bar view is shown before
		// the bar is hidden.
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

		// While isWaitForFirstI is false, the controls stay disabled. The video-mode and recording
		// checks below can still change the vertical and horizontal buttons afterwards.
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

		// Any status text other than the three known strings, including the initial empty one,
		// gets the connecting background.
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

		// This runs after the video-mode check, so an active recording disables the vertical and
		// horizontal buttons even when the mode is supported.
		if (mIsRecording) {
			layoutRecording.setVisibility(View.VISIBLE);
			button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
			button_vertical.setEnabled(false);
			button_horizontal.setEnabled(false);
		}

		// Talking is resumed only when it is not waiting to start. Otherwise the talk button shows
		// its idle image.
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

		// -1 means no quality level has been chosen yet, so the quality buttons keep their layout
		// defaults.
		if (quality_send_level != -1) {
			setQualityBtn(quality_send_level);
		}

		Log.e("Toco", "---Dewarp---findViewById");
		dewarpview = (DewarpView) findViewById(R.id.dewarpview);
		dewarpview.setDevice(mDevUID);
		// The view state is recorded on every rebuild except the one right after isLiveFirst was
		// set. That flag is cleared here, so only one rebuild skips it.
		if (!isLiveFirst) {
			dewarpview.recordState();
		} else {
			isLiveFirst = false;
		}

		dewarpview.setSkwiGLViewListener(null);//no callback

		// At 1080 lines or more, the dewarp view gets the larger scale limit. Below that, for
		// example at 720, it gets the smaller one.
		if (mVideoHeight >= 1080) {
			if (dewarpview != null) {
				dewarpview.setScaleMax(true);
			}
		} else {
			if (dewarpview != null) {
				dewarpview.setScaleMax(false);
			}
		}

		// The button image and panoOrFlat follow the view's current mode. A mode other than Pano
		// or Sphere leaves panoOrFlat unchanged.
		if (dewarpview.getmMode() == KIDewarp.KIDewarpMode.KIDewarp_Pano) {
			btn_DewarpMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_dewarp_fisheye_pano));
			panoOrFlat = false;
		} else if (dewarpview.getmMode() == KIDewarp.KIDewarpMode.KIDewarp_Sphere) {
			btn_DewarpMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_dewarp_fisheye_flat));
			panoOrFlat = true;
		}

		Log.e("Toco", "---Dewarp---setSkwiGLViewListener");

		// This is set last because deinittipbar() reads it to pick the QVGA drawable.
		mFrameMode = FrameMode.PORTRAIT;
	}


	/**
	 * Only MEDIA_MOUNTED counts. A read-only mount returns false.
	 */
	private static boolean isSDCardValid()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * Saves the audio state for the next live view and stops any recording before finishing.
	 * Listening takes priority over speaking: 1 is listening, 2 is speaking, 0 is neither.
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
	 * Builds "yyyyMMdd_HHmmss.png" with zero-padded fields, so March 5 gives "0305". Two calls in
	 * the same second return the same name.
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
	 * Same format as getFileNameWithTime() but ending in ".mp4". It also stores the name in the
	 * static filename field.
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
	 * Toggles the dewarp mode. panoOrFlat true means the view is in Sphere, so it switches to Pano
	 * and clears the flag, and the other way round.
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
	 * Does nothing until a video size has arrived, meaning width or height is nonzero. The level
	 * is sent as a byte, so only its low 8 bits reach the device.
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
			// Display restarts 500 ms after the quality command. This gives the device time to
			// switch before YUV output is requested again. The handler must already exist.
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
	 * Both branches hide the same views and clear mIsClickQVGA. Only the QVGA button drawable
	 * depends on the orientation.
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
	 * Returns free external storage in whole MB, truncated. Below API 18 it returns -1. Example:
	 * 4096-byte blocks × 262144 free blocks = 1024 MB.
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
	 * Orientation is read from the current resources, not from newConfig. Any orientation other
	 * than landscape or portrait keeps the existing layout.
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

}
