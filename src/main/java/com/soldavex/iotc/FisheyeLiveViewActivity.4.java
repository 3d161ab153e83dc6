package com.soldavex.iotc;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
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
import com.soldavex.iotc.dewarp.SkwiGLViewListener;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.module.kidewarp.KIDewarp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Live view for a fisheye camera that draws through a DewarpView. Receives connection, monitor and
 * snapshot callbacks, and rebuilds its layout per orientation. mFrameMode records which layout is
 * current, and the click and teardown code picks drawables and behaviour from it.
 */
public class FisheyeLiveViewActivity extends SherlockActivity implements 
	CameraListener, MonitorClickListener, MediaCodecListener, IFisheyeSnapshot,

	Custom_OkCancle_Dialog.OkCancelDialogListener
{
	// Flag that tells us what frame cordination we are in
	enum FrameMode {
		// Portrait mode
		PORTRAIT,
		// Landscape row major mode
		LANDSCAPE_ROW_MAJOR,
		// Landscape column major mode
		LANDSCAPE_COL_MAJOR,
	}

	private MyCamera myCamera = null;
	private DeviceInfo mDevice = null;
	
	private String mDevUID;					///< The UID of the selected device
	
	private int mSelectedChannel = 0;
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;
	private boolean mIsRecording = false;
	private boolean mIsClickQVGA = false;
	private boolean mIsWaitSpeaking = false;
	
	private int mVideoWidth;
	private int mVideoHeight;

	private String mImgFilePath = null;						
	private FrameMode mFrameMode;
	
	
	private RelativeLayout mSoftMonitorLayout;
	private RelativeLayout mHardMonitorLayout;
		
	
	
	// buttons in landscape
	private TextView txt_title;
	private TextView tvRecording;
	private ProgressBar s_progressBar;
	private RelativeLayout rl_online;
	private RelativeLayout toolbar_layout;
	private RelativeLayout layoutTitleBar;
	private LinearLayout layoutRecording;
	private ImageView play_img;
	private ImageView item_first_image;
	private ImageView item_bg_image;
	private ImageButton btn_sound,btn_FullScreen_Hard;
	private ImageButton btn_speaker;
	private ImageButton button_recording;
	private ImageButton button_snapshot;
	private ImageButton button_QVGA;
	
	private ImageButton btn_DewarpMode;
	private ImageButton button_vertical;
	private ImageButton button_horizontal;
	private ProgressBar recodingprogressBar;
	private LinearLayout video_quality_Layout;
	private boolean isShowToolBar = false;
	private ImageButton btn_eventlist;
	private ImageButton btn_more_set;
	
	private TextView recording_tip;
	private Button btnMAX;
	private Button btnMID;
	private Button btnMIN;
	private int quality_send_level;
	
	private boolean isWaitForFirstI = false;
	private Handler handler;
	private boolean isSupportVideoMode = false;
	private boolean isLiveFirst = false;
	
	private DewarpView dewarpview;
	private SkwiGLViewListener mGLViewClick;
	private View.OnClickListener mBtnLandClick;
	private boolean panoOrFlat;
	private Runnable delayRun30Min;
	
	public void deInitLiveUI() {
		Debug_Log.i("FisheyeLiveViewActivity", "==== deinitLiveUI ====");
		// Views may only be changed on the UI thread, and this can be called from camera
		// callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// HomeFragment.isAutoRunLive is cleared only while still waiting for the first
				// I-frame.
				if (isWaitForFirstI) {
					HomeFragment.isAutoRunLive = false;
					isWaitForFirstI = false;
				}
				reMoveprogress();
				recodingprogressBar.setVisibility(View.GONE);
				// Every non-portrait mode uses the landscape drawable set.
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
				// Listening, talking, recording and QVGA states are reset so a reconnect starts
				// with them all off.
				mIsListening = false;
				mIsSpeaking = false;
				mIsRecording = false;
				mIsClickQVGA = false;
				mIsWaitSpeaking = false;
				rl_online.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void setLiveBgUI(String status) {
		Debug_Log.i("FisheyeLiveViewActivity", "==== setLiveBgUI ====");
		if (status != null) {
			// status must be the exact localized text of the connstus strings. Unknown text falls
			// to the refresh branch, and null changes nothing.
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
					if (bitmap != null) {
						// isGetSnapshot is true only when the saved snapshot decoded to a bitmap.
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
	
	@Override
	public void getSnapshot(Bitmap bitmap, boolean isOnKeyBack) {
		Log.e("FisheyeLiveViewActivity", "--test 1--isOnKeyBack = " + isOnKeyBack + " ,   bitmap==null:"
				+ (bitmap == null));
		if (bitmap != null) {
			// On back-key snapshots the bitmap goes to snapshotEnd and nothing is written to
			// mImgFilePath. Message 98 is sent only after a successful save. A null bitmap is
			// silently ignored.
			if (isOnKeyBack) {
				snapshotEnd(bitmap);
			} else if (saveImage(mImgFilePath, bitmap)) {
				handler.sendEmptyMessage(98);
			}
		}
	}
	
	private boolean saveImage(String path, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Resizes the snapshot to the current video resolution. For example, a 1280x720 capture
		// with a 1920x1080 stream scales by 1.5 on each axis.
		float scaleWidth = (float) mVideoWidth / width;
		float scaleHeight = (float) mVideoHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		File file = new File(path);
		// Any earlier file at the same path is replaced, not appended.
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream stream = new FileOutputStream(file);
			// lower the JPEG quality in steps of 5 until the estimated size is below the limit
			float quality;
			// Estimates output size as raw byte count times quality/100 and steps down by 5 until
			// under 1.2 MB, never below 10. Example: a 1280x720 bitmap at 4 bytes per pixel is
			// 3,686,400 bytes; 35 gives 1,290,240, still too big, so it stops at 30 (1,105,920).
			// At 1920x1080 even 15 is 1,244,160, so it ends at 10. The exact float steps of 5 let
			// the != 10 test end the loop.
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
	
	@Override
	public void Unavailable() {
		Debug_Log.i("FisheyeLiveViewActivity", "==== Unavailable() return ==== type = " + HomeFragment.isRunSoft);
		// In software mode this callback does nothing, including not arming the 30-minute timer.
		if (HomeFragment.isRunSoft) {
			return;
		}
		HomeFragment.isAutoRunLive = true;
		// Cancelling first keeps only one pending delayRun30Min. 1,800,000 ms is 30 minutes.
		reMoveDelayRun30Min();
		handler.postDelayed(delayRun30Min, 1800000L);
		// restart the live view with YUV output and rebuild the layout for the current orientation
		Configuration configuration = getResources().getConfiguration();
		// Orientations other than portrait or landscape arm the timer but do not restart the
		// stream.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (myCamera != null) {
						myCamera.TK_stopShow(mSelectedChannel);
						// The YUV restart and layout rebuild run one second after stopping, on the
						// handler.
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

	@Override
	public void OnClick() {
		// Taps toggle the bars only in landscape modes. Each tap also closes the quality picker
		// and resets the QVGA button.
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
	
	private void setupViewInLandscapeLayout(boolean type) {
		Debug_Log.i("FisheyeLiveViewActivity",
				"==== setupViewInLandscapeLayout run ==== type = "
						+ HomeFragment.isRunSoft);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		actionBar.hide();
		
		// setContentView replaces the whole view tree, so every view field below must be looked up
		// again and its listener reattached. References kept from the previous layout point at
		// detached views.
		setContentView(R.layout.live_view_dewarp_landscape);
		
		mSoftMonitorLayout = (RelativeLayout) this.findViewById(R.id.softMonitorLayout);
		mHardMonitorLayout = (RelativeLayout) this.findViewById(R.id.hardMonitorLayout);
		
		toolbar_layout = (RelativeLayout) findViewById(R.id.toolbar_layout);
		
	    // Bars start hidden to match isShowToolBar = false, so the first tap on the video shows
	    // them.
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

		// Vertical and horizontal modes are only usable when isSupportVideoMode is set. While
		// recording they are disabled again, together with snapshot and QVGA.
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

		// Talking to the device is restarted after the rebuild only when speaking is on and not
		// still waiting to start.
		if (mIsSpeaking == true && (!mIsWaitSpeaking)) {
			if (myCamera != null) {
				myCamera.TK_startSoundToDevice(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
			}

		} else {

			recodingprogressBar.setVisibility(View.GONE);
			btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
		}

		if (mIsListening) {
			if (myCamera != null) {
				startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
			}

		}


		// A level of -1 means no quality has been chosen, so the quality buttons keep their layout
		// defaults.
		if (quality_send_level != -1) {
			setQualityBtn(quality_send_level);
		}

		dewarpview = (DewarpView) findViewById(R.id.dewarpview);
		dewarpview.setDevice(mDevUID);
		// recordState runs on every landscape rebuild except the first one after isLiveFirst was
		// set, which only clears the flag.
		if(!isLiveFirst)
		{
			dewarpview.recordState();
		}
		else
		{
			isLiveFirst = false;
		}
		dewarpview.setSkwiGLViewListener(mGLViewClick);
		// Streams of 1080 rows or more enable the larger maximum zoom.
		if (mVideoHeight >= 1080) {
			if (dewarpview != null) {
				dewarpview.setScaleMax(true);
			}
		} else {
			if (dewarpview != null) {
				dewarpview.setScaleMax(false);
			}
		}
		
		// panoOrFlat becomes false in Pano mode and true in Sphere mode. Any other mode leaves it
		// and the button image unchanged.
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

		// Set last; OnClick and deInitLiveUI read it to choose landscape or portrait behaviour.
		mFrameMode = FrameMode.LANDSCAPE_COL_MAJOR;
	}

}
