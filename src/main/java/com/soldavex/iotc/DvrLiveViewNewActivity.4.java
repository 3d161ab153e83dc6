package com.soldavex.iotc;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.File;

public class DvrLiveViewNewActivity extends SherlockActivity implements Custom_OkPW_Dialog.DialogListener,
        Custom_popupWindow.OnPopupWindowClickListener {

    private static final String TAG;
    private TextView txt_title;
    private ImageButton btn_live_channel;
    private ProgressBar s_progressBar;
    private Button btn_ConnectionStatus, btnMAX, btnMID, btnMIN;
    private TextView recording_tip;
    private ProgressBar recodingprogressBar;
    private RelativeLayout relayoutContainler, toolbarLayout;
    private RelativeLayout layoutCameraInfo, layoutTitleBar;
    private RelativeLayout layout_loading, rl_online;
    private ImageView item_first_image, item_bg_image, play_img;
    /**
     * Each control exists twice. Snake_case names take btn_land_* drawables in deinitLiveUI, so
     * they are the landscape set and camelCase names the portrait set. Enable, disable and
     * background changes must touch both.
     */
    private ImageButton btn_sound, btnSound, btn_speaker, btnSpeaker, button_recording, buttonRecording, button_snapshot, buttonSnapshot,
            button_QVGA, buttonQVGA, btnFullScreen, btn_eventlist, button_vertical, buttonVertical, button_horizontal, buttonHorizontal;
    private TextView tvRecording;
    private LinearLayout null_layout, videoQualityLayout, layoutRecording, linPnlCameraInfo;
    private TextView txtShowFPS, txtShowBPS, txtShowOnlineNumber, txtShowSID, txtShowCMD, txtShowFrameRatio, txtFrameCountSlash, txtResolution, txtResolution1;
    private TextView txtConnectionMode, txtCodec, txtFrameRate, txtBitRate, txtOnlineNumber, txtSID, txtCMD, txtFrameCount, txtIncompleteFrameCount;

    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null;
    private VideoMonitor mVideoMonitor = null;
    /**
     * Zero-based channel index. Folder names and labels add 1.
     */
    private int mSelectedChannel = 0;
    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;
    private boolean mIsRecording = false;
    private boolean mIsClickQVGA = false;
    private boolean mIsWaitSpeaking = false;
    /**
     * True between initLiveUI and deinitLiveUI. It guards against enabling the controls twice.
     */
    private boolean isWaitForFirstI = false;
    private boolean isShowToolBar = false;
    private int checkForHw = 0;
    private boolean isSupportVideoMode = false;
    private String thisChannelName;
    private View.OnClickListener clickCH;
    private boolean mIsInLandscape;
    private InterfaceCtrl.SimpleMonitorListener mMonitorListener;
    private View.OnClickListener mBtnClick;

    public void initLiveUI() {
        Log.i(TAG, "[initLiveUI]-isWaitForFirstI:" + isWaitForFirstI);
        // The flag makes this run once per connection. Later calls do nothing until deinitLiveUI
        // clears it.
        if (!isWaitForFirstI) {
            isWaitForFirstI = true;
            // checkForHw is reset only when soft decoding is off.
            if (!NewMultiViewActivity.isRunSoft)
                checkForHw = 0;
            NewMultiViewActivity.isAutoRunLive = false;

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
                    // The orientation buttons are enabled only when the device reports video mode
                    // support. Otherwise they stay disabled even while live.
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
            // These queries go out on the calling thread right away. The button enabling above is
            // only posted to the UI thread and may run later.
            myCamera.TK_commandGetAudioOutFormatWithChannel(mSelectedChannel);
            myCamera.TK_commandGetQVGAWithChannel(mSelectedChannel);
        }

    }

    /**
     * Restores the idle state: off-state drawables, every control disabled, recording stopped, all
     * mode flags cleared and the overlay shown again. All of it runs on the UI thread.
     */
    public void deinitLiveUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared inside the posted runnable, so initLiveUI can run again only
                // after this runnable has executed on the UI thread.
                if (isWaitForFirstI) {
                    NewMultiViewActivity.isAutoRunLive = false;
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

                // Recording is torn down before mIsRecording is cleared below.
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
     * Views are changed directly with no runOnUiThread, so callers must be on the UI thread. A
     * null status changes nothing.
     */
    public void setLiveBgUI(String mConnStatus_msg) {
        Log.i(TAG, "--- setLiveBgUI --- mConnStatus = " + mConnStatus_msg);

        if (mConnStatus_msg != null) {
            // Statuses are matched against the localized resource strings, so callers must pass
            // text from the same resources.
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
                // The snapshot cached for this channel is shown as the preview. Channel numbers in
                // the path are one-based, so mSelectedChannel 0 reads
                // "/Thumbnail/<UID>/CH1/Snapshot/Snapshot.png" under external storage.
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
                    // decodeFile returns null for a file it cannot decode, so an existing but
                    // unreadable snapshot falls back to the plain background while play_img stays
                    // visible.
                    if (bitmap != null) {
                        // isGetSnapshot records on the device whether a preview image is on screen
                        // for this channel.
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
                    // With no cached snapshot the play icon is hidden too, unlike the
                    // undecodable-file case above.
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
     * mBtnClick, clickCH, mMonitorListener, myCamera and thisChannelName must be assigned before
     * this runs. Each is read once here, and a null listener leaves its view without a handler.
     */
    private void initViewLayout() {

        Debug_Log.i(TAG, "==== setupViewInPortraitLayout run ==== type = " + NewMultiViewActivity.isRunSoft);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        // The custom title view is set and then hidden, so the layout's own layoutTitleBar acts as
        // the title bar.
        actionBar.hide();
        // setContentView must come before any findViewById below, or the lookups return null.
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

        // When live view starts automatically, the tap-to-play overlay is hidden from the start.
        if (NewMultiViewActivity.isAutoRunLive)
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
        // Keeps the connection status button drawn above its overlapping siblings.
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
        // Tapping the offline overlay goes through the same handler as the toolbar buttons.
        rl_online.setOnClickListener(mBtnClick);
        checkForHw = 0;

        // The monitor is bound to the channel selected at this moment. Changing mSelectedChannel
        // later does not rebind it.
        mVideoMonitor = (VideoMonitor) findViewById(R.id.mVideoMonitor);
        mVideoMonitor.TK_setMonitorListener(mMonitorListener);
        mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
        //UI布局加载完毕之后，方法执行
        setupViewInPortraitLayout();
    }

    /**
     * Switches to full-screen landscape: the video container fills the parent and the toolbar is
     * marked shown.
     */
    private void setupViewInLandscapeLayout() {
        Log.d(TAG, "---setupViewInLandscapeLayout---");
        mIsInLandscape = true;
        RelativeLayout.LayoutParams relayoutParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relayoutContainler.setLayoutParams(relayoutParames);

        isShowToolBar = true;

        // A 36dp bar centred vertically over the video.
        RelativeLayout.LayoutParams nullParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(this, 36));
        nullParames.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        null_layout.setLayoutParams(nullParames);

        // The quality buttons become a vertical column pinned to the right edge.
        RelativeLayout.LayoutParams videoQualityParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoQualityParames.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        videoQualityLayout.setOrientation(LinearLayout.VERTICAL);
        videoQualityLayout.setLayoutParams(videoQualityParames);

        // The monitor is rescaled after the container's layout params change, then the controls'
        // state is reapplied for the new layout.
        reScaleMonitor();
        //给控件初始化
        initViewState();
    }
}
