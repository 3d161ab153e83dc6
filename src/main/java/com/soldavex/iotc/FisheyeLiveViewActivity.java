package com.soldavex.iotc;

import android.content.Context;
import android.os.Handler;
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
import com.soldavex.iotc.dewarp.DewarpView;
import com.soldavex.iotc.dewarp.SkwiGLViewListener;
import com.soldavex.iotc.utils.BaseHandler;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Live view screen for fisheye cameras.
 */
public class FisheyeLiveViewActivity extends SherlockActivity implements MediaCodecListener, MonitorClickListener,
        CameraListener, Custom_OkCancle_Dialog.OkCancelDialogListener, IFisheyeSnapshot {

    /**
     * Preset slots are numbered from 1, not 0.
     */
    private static final int PRESET_FIRST = 1;
    private static final int PRESET_SECOND = 2;
    private static final int PRESET_THIRD = 3;
    private static final int PRESET_FOURTH = 4;

    /**
     * Levels run backwards: LEVEL_HIGHEST is 1 and LEVEL_LOWEST is 5, so a smaller number means a
     * higher level. Any comparison between levels has to use that reversed order.
     */
    private static final int LEVEL_LOWEST = 5;
    private static final int LEVEL_LOW = 4;
    private static final int LEVEL_MEDIUM = 3;
    private static final int LEVEL_HIGH = 2;
    private static final int LEVEL_HIGHEST = 1;

    /**
     * Codes 95 to 99 are not listed in numeric order. Each must stay distinct from the others so
     * that whatever receives them can tell them apart.
     */
    private static final int START_LISTEN_RET = 96;
    private static final int STS_CHANGE_DEBUGINFO = 95;
    private static final int START_CHANNEL_RET = 97;
    private static final int STS_SNAPSHOT_SCANED = 98;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    /**
     * Sits just above the 95 to 99 range used by the codes above, so it does not reuse any of
     * them.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 100;

    /**
     * Same value as Build.VERSION_CODES.ICE_CREAM_SANDWICH, the API level of Android 4.0.
     */
    private static final int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;

    /**
     * Static, so every instance of this activity shares one value, and that value outlives any
     * single instance.
     */
    private static String filename;
    private static final String TAG = "FisheyeLiveViewActivity";

    enum FrameMode {
        PORTRAIT,
        LANDSCAPE_ROW_MAJOR,
        LANDSCAPE_COL_MAJOR
    }

    private String SP_CHECK_PWD_KEY;
    private int mVideoWidth;
    private int mVideoHeight;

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
    private TextView txt_title;

    private ImageButton btn_more_set;

    private Context mContext;
    private String mDevUID;
    private String mDevUUID;
    private String uidPwd = "";
    private com.soldavex.iotc.utils.ThreadPoolProxy mThreadPoolProxy;
    private ThreadTimer mThreadShowRecodTime;

    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null;

    private boolean mIsSetting = false;
    /**
     * Both start at -1, which no zero-based index can equal. mSelectedChannel, by contrast, starts
     * at channel 0, which is a valid index.
     */
    private int mMonitorIndex = -1;
    private int OriginallyChannelIndex = -1;
    private int mSelectedChannel = 0;
    private int mVideoFPS = 0;
    private long mVideoBPS = 0;
    private int mOnlineNm = 0;
    private int mFrameCount = 0;
    private int mIncompleteFrameCount = 0;
    private int mRecvFPS = 0;

    private boolean mIsListening = false;

    private boolean mIsSpeaking = false;

    private boolean mIsRecording = false;
    private boolean mIsClickQVGA = false;

    private boolean isShowData = false;
    private boolean mIsWaitSpeaking = false;
    private boolean mIsWaitListening = false;

    private String mConnStatus = "";
    /**
     * Null until a path is assigned, so readers must handle the null case.
     */
    private String mImgFilePath = null;
    private boolean mSnapShot = false;

    private boolean mIsInit = false;


    private boolean isWaitForFirstI = false;
    private boolean isNeedRecon = false;


    private long recordingTime;
    private boolean isShowToolBar = false;
    private String eventType = "";

    /**
     * These finals have no initializer, so every constructor must assign each of them exactly
     * once, or the class will not compile.
     */
    private final int THUMBNAIL_LIMIT_HEIGHT;
    private final int THUMBNAIL_LIMIT_WIDTH;

    private final int ALET_TIME;


    private int quality_send_level;

    private String tmp_oldpw;
    private String tmp_newpw;
    private String tmp_UID;


    private boolean isModifyPassword;

    private Handler handler;
    private Handler hWaitForRecording;

    private boolean isSupportVideoMode;
    private int videoMode;
    private boolean endSnapshot;
    private boolean isHasStoragePermission;
    private boolean notCheckPassword;
    private FrameMode mFrameMode;

    private InterfaceCtrl.SimpleIRegisterVideoDataListener mSimpleIRegisterVideoDataListener;
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener;
    private boolean isLiveFirst;

    private DewarpView dewarpview;
    private SkwiGLViewListener mGLViewClick;
    private BaseHandler.BaseHandlerCallBack mHandlerhWaitForRecordingCallBack;
    private View.OnClickListener mBtnLandClick;
    private View.OnClickListener mBtnClick;
    private boolean panoOrFlat;
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack;

    private Runnable delayRunIframe;
    private Runnable delayRun30Min;
    private Runnable delayRun;
    private Runnable delayRunStartListen;
    private Runnable delayRunQVGA;
    private Runnable delayRunDlg;

}
