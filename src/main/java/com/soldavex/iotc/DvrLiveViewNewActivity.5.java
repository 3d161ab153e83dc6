package com.soldavex.iotc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.ThreadPoolProxy;
import com.tutk.IOTC.VideoMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class DvrLiveViewNewActivity extends SherlockActivity implements
		Custom_OkPW_Dialog.DialogListener,
		Custom_popupWindow.OnPopupWindowClickListener {

	private static final String TAG;
	private MyCamera myCamera = null;
	private VideoMonitor mVideoMonitor = null;
	private RelativeLayout relayoutContainler;
	private LinearLayout videoQualityLayout;
	private RelativeLayout toolbarLayout;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mSelectedChannel = 0;

	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;
	private boolean mIsRecording = false;
	private boolean mIsClickQVGA = false;
	private boolean mIsWaitSpeaking = false;
	private boolean mIsWaitListening = false;
	private Handler handler = null;
	private String mConnStatus = "";
	private boolean isWaitForFirstI = false;
	private int quality_send_level;
	private boolean isSupportVideoMode;

	private static String filename;

	private boolean mIsInLandscape;

	private RelativeLayout layoutCameraInfo;
	private RelativeLayout layoutTitleBar;
	private LinearLayout layoutRecording;
	private LinearLayout null_layout;
	private TextView recording_tip;
	private ProgressBar recodingprogressBar;

	private ImageButton btnFullScreen;
	private ImageButton btnSound;
	private ImageButton btnSpeaker;
	private ImageButton btn_eventlist;

	private Button btnMAX;
	private Button btnMID;
	private Button btnMIN;

	private ImageButton buttonVertical;
	private ImageButton buttonHorizontal;
	private ImageButton buttonRecording;
	private ImageButton buttonSnapshot;
	private ImageButton buttonQVGA;
	private ImageButton button_vertical;
	private ImageButton button_horizontal;
	private ImageButton button_recording;
	private ImageButton button_snapshot;
	private ImageButton button_QVGA;
	private ImageButton btn_speaker;
	private ImageButton btn_sound;
	private Button btn_ConnectionStatus;

	private ThreadTimer mThreadShowRecodTime;
	private ThreadPoolProxy mThreadPoolProxy;


	/**
	 * Set by reScaleMonitor from the screen shape and the current monitor width.
	 */
	enum FrameMode {

		PORTRAIT,
		LANDSCAPE_ROW_MAJOR,
		LANDSCAPE_COL_MAJOR
	};



	private int mMiniVideoHeight;
	private int mMiniVideoWidth;
	private FrameMode mFrameMode;

	private void setupViewInPortraitLayout() {

		Log.d(TAG, "---setupViewInPortraitLayout---");

		// initViewState reads this flag to choose between the landscape buttons (underscore names)
		// and the portrait ones.
		mIsInLandscape = false;

		/* 将容器的高度动态设为屏幕的一半,如此将可以让TextureView实际的高度撑开 */
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		defaultDisplay.getSize(outSize);
		int screenWidth = outSize.x;
		int screenHeigh = outSize.y;

		// Half of the height left after the camera info bar and the title bar. For example, (1920
		// - 200 - 120) / 2 = 800. Before those bars are laid out, getHeight() returns 0 and the
		// full screen height is halved.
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
		RelativeLayout.LayoutParams videoQualityLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dp2px(this, 36f));
		videoQualityLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		videoQualityLayout.setOrientation(LinearLayout.HORIZONTAL);
		videoQualityLayout.setLayoutParams(videoQualityLayoutParams);
		reScaleMonitor();
		initViewState();
	}

	private int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 10 dp at density 1.33 gives 13.3 + 0.5, so 13
		// px.
		return (int) (dpValue * scale + 0.5f);
	}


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
		// Talking to the device resumes only when a talk request is not still pending.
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

		// While isWaitForFirstI is false these controls are disabled. This method never enables
		// them again.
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
			// Status is matched by comparing localized text. Any other text, including the empty
			// initial value, gets the connecting style.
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

		if (mIsListening && myCamera != null)
			startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
		// -1 means no level has been chosen, so the quality buttons keep their colors.
		if (quality_send_level != -1) {
			setQualityBtn(quality_send_level);
		}
		setViewModeBg();
	}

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

	private void reScaleMonitor() {
		// Nothing is rescaled until the stream has reported both dimensions.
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

		// A square screen counts as portrait.
		if (screenHeigh >= screenWidth) {
			mFrameMode = FrameMode.PORTRAIT;
			// Scales the height to keep the stream's aspect ratio at full screen width. For
			// example, a 1280x720 stream on a 1080-wide screen gives 720 * 1080 / 1280 = 607. The
			// early return above keeps mVideoWidth from being zero here.
			int newVideoHeight = (int) ((float) (mVideoHeight * screenWidth) / mVideoWidth);
			mVideoMonitor.getLayoutParams().width = screenWidth;
			mVideoMonitor.getLayoutParams().height = newVideoHeight;
			Log.i("tutk_toco", "reScaleMonitor    mTextureView.getLayoutParams().height:" + mVideoMonitor.getLayoutParams().height);
			// The container only grows to fit the video. A shorter video never shrinks it here.
			if (newVideoHeight > relayoutContainler.getLayoutParams().height) {
				relayoutContainler.getLayoutParams().height = newVideoHeight;
			}
		} else {
			// Both branches fill the screen. The branches differ only in mFrameMode, which depends
			// on the monitor width left by the previous call.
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

		// The params were changed in place, so setting them again is what makes the view lay out
		// at the new size.
		runOnUiThread(new Runnable() {
			public void run() {
				mVideoMonitor.setLayoutParams(mVideoMonitor.getLayoutParams());

			}
		});
	}

	/**
	 * True only for a writable mount. A read-only mount reports a different state.
	 */
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().
				equals(Environment.MEDIA_MOUNTED);
	}

	private void quit(int code) {
		Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera);
		reMoveprogress();
		if (myCamera != null) {
			// Records the audio state for the next live view: 1 listening, 2 speaking, 0 neither.
			// Listening wins if both flags are set.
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
		Calendar calendar = Calendar.getInstance();
		int iYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added.
		int iMonth = calendar.get(Calendar.MONTH) + 1;
		int iDay = calendar.get(Calendar.DAY_OF_MONTH);
		int iHour = calendar.get(Calendar.HOUR_OF_DAY);
		int iMinute = calendar.get(Calendar.MINUTE);
		int iSecond = calendar.get(Calendar.SECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(iYear);
		// Values below 10 get a leading zero, so names have a fixed width and sort in time order.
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
	 * Same pattern as the PNG name but with .mp4, and it also stores the name in the static
	 * filename. Milliseconds are not part of the name, so two calls in the same second give the
	 * same name.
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
	 * Sends the new level, stops the show, and detaches the monitor. The show restarts and the
	 * monitor reattaches only after 500 ms. This delay gives the device time to apply the level
	 * before the new stream.
	 */
	public void btnChangeQuality(final int level) {
		if (mVideoWidth != 0 || mVideoWidth != 0) {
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

			// Runs on handler, so handler must be set before a quality change.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (NewMultiViewActivity.isRunSoft) {
						myCamera.TK_startShow(mSelectedChannel, true,
								NewMultiViewActivity.isRunSoft, false);
					} else {
						myCamera.TK_startShow(mSelectedChannel, true,
								NewMultiViewActivity.isRunSoft, false);
					}
					mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
				}

			}, 500);

		}

	}

	private void inittipbar() {
		videoQualityLayout.setVisibility(View.VISIBLE);
	}

	private void deinittipbar() {
		recodingprogressBar.setVisibility(View.GONE);
		recording_tip.setVisibility(View.GONE);
		buttonQVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
		button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);

		mIsClickQVGA = false;

		videoQualityLayout.setVisibility(View.GONE);

	}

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

	private PopupWindow popupWindow;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Debug_Log.i(TAG, "==== onConfigurationChanged run ====");
		// Any open popup is closed before the layout is rebuilt for the new orientation.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		// Orientations other than landscape and portrait leave the current layout unchanged.
		Configuration cf = getResources().getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupViewInLandscapeLayout();
		} else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupViewInPortraitLayout();
		}
		Log.i(TAG, "[onConfigurationChanged]");
	}

	private void setQualityBtn(int sendLevel) {
		// Levels 1, 3 and 5 highlight MAX, MID and MIN. Any other level highlights MIN, the same
		// as 5.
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

	/**
	 * 0 is P2P, 1 is relay, 2 is LAN, and any other value shows the "none" text.
	 */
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

	private Runnable delayRun;
	private Runnable delayRunStartListen;

	/**
	 * Does nothing unless a recording is active.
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

			// Stopping the recording runs on the pool thread, off the UI thread. Failures are only
			// printed, and the UI is already reset.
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

			// The flag is cleared before delayRun is queued. reMoveDelayRun is called first so the
			// end tip's delayRun is posted again from a fresh 2 s.
			mIsRecording = false;
			recording_tip.setText(getText(R.string.live_record_end));
			recording_tip.setVisibility(View.VISIBLE);
			reMoveDelayRun();
			handler.postDelayed(delayRun, 2000);
		}
	}

	void copyFile(String srcPath, String desPath) {
		File src = new File(srcPath);
		File des = new File(desPath);
		InputStream in;
		try {
			in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(des);
			// Copies in 1 KB chunks until read returns -1 at end of file.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks listening as pending, shows progress and disables the sound button.
	 * delayRunStartListen runs 5 s later.
	 */
	public void startListeningWithUI(MyCamera camera, int selectedChannel,
			boolean isListening) {
		mIsWaitListening = true;
		camera.TK_startSoundToPhone(selectedChannel, isListening);
		recodingprogressBar.setVisibility(View.VISIBLE);
		btn_sound.setEnabled(false);
		handler.postDelayed(delayRunStartListen, 5000);
	}
}
