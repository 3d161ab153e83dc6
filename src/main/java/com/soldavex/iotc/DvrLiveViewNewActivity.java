package com.soldavex.iotc;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import java.util.ArrayList;

public class DvrLiveViewNewActivity extends SherlockActivity implements
        Custom_OkPW_Dialog.DialogListener, Custom_popupWindow.OnPopupWindowClickListener {

    /**
     * Derived from the class itself, so the log tag follows a rename automatically.
     */
    private static final String TAG = DvrLiveViewNewActivity.class
            .getSimpleName();

    // 系统版本号
    private final static int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;

    // 画质等级
    private static final int LEVEL_HIGHEST = 1;
    /**
     * With LEVEL_HIGHEST = 1, quality levels run 1 to 5, where a smaller number means higher
     * quality. Keep them contiguous and in this order if code compares levels numerically.
     */
    private static final int LEVEL_HIGH = 2;
    private static final int LEVEL_MEDIUM = 3;
    private static final int LEVEL_LOW = 4;
    private static final int LEVEL_LOWEST = 5;

    private static final int MSG_GET_VIDEO_MODE = 10;

    // 预置位
    private static final int PRESET_FIRST = 1;
    /**
     * With PRESET_FIRST = 1, preset numbers start at 1, not 0, so they cannot be used directly as
     * zero-based array indexes.
     */
    private static final int PRESET_SECOND = 2;
    private static final int PRESET_THIRD = 3;
    private static final int PRESET_FOURTH = 4;

    /**
     * Any other request code used by this activity must differ from this one, so results can be
     * matched to the request that produced them.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 100;

    // 状态消息编号
    private static final int STS_CHANGE_DEBUGINFO = 95;
    /**
     * Status message codes 95 to 99 must stay distinct from each other and from
     * MSG_GET_VIDEO_MODE, otherwise a handler switching on the message code cannot tell them
     * apart.
     */
    private static final int START_LISTEN_RET = 96;
    private static final int START_CHANNEL_RET = 97;
    private static final int STS_SNAPSHOT_SCANED = 98;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

    /**
     * Static, so one value is shared by every instance of this activity in the process and
     * outlives a recreated instance; one instance can overwrite another's value.
     */
    private static String filename;

    /**
     * These strings start empty rather than null, so they can be concatenated or compared before a
     * real value is assigned.
     */
    private String uidPwd = "";
    private String nickName = "";
    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null; // 设备对象
    private ChannelInfo mChInfo = null; // 要连接的设备通道对象
    /**
     * Starts as an empty list rather than null, so code can iterate it before any channels are
     * added.
     */
    private ArrayList<ChannelInfo> mDeviceChannelList = new ArrayList<ChannelInfo>();
    private VideoMonitor mVideoMonitor = null;

    private boolean mIsSetting = false;

    /**
     * Starts at -1 rather than 0, so "not set yet" is distinguishable from a real first entry.
     * OriginallyChannelIndex follows the same convention, while mSelectedChannel starts at the
     * valid value 0.
     */
    private int mMonitorIndex = -1;
    private int OriginallyChannelIndex = -1;
    private int mSelectedChannel = 0; // 当前通道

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

    private boolean mIsWaitSpeaking = false;
    private boolean mIsWaitListening = false;
    private boolean isShowData = false;

    private Handler handler = null;
    private Handler hWaitForRecording = null;
    private String mConnStatus = "";

    private String mImgFilePath = null;

    private boolean mIsInit = false;
    private boolean isFulllScreen = false;
    private boolean isWaitForFirstI = false;
    private boolean isNeedRecon = false;
    private boolean isChecking = false;
    private boolean isCheckHW = false;
    private boolean isShowToolBar = false;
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

    /**
     * THUMBNAIL_LIMIT_HEIGHT, THUMBNAIL_LIMIT_WIDTH and ALET_TIME are blank finals, so every
     * constructor must assign each exactly once, and they cannot change after construction.
     */
    private final int THUMBNAIL_LIMIT_HEIGHT;
    private final int THUMBNAIL_LIMIT_WIDTH;
    private final int ALET_TIME;

    private int checkForHw;

    private Button btnMAX = null;
    private Button btnMID = null;
    private Button btnMIN = null;
    private ImageButton btnSpeaker = null;
    private ImageButton btnSound = null;
    private ImageButton btnFullScreen = null;
    private boolean isModifyPassword;
    private EditText txt_title_port;
    private ImageButton btn_live_channel;
    private RelativeLayout layoutTitleBar;
    private RelativeLayout toolbarLayout;
    private TextureView textureView;
    private int videoMode;

    private boolean isSupportVideoMode;
    private boolean isChangeChannle;

    private boolean isHasStoragePermission;

    private RelativeLayout rl_online;

    private ImageButton button_recording;
    private ImageButton button_snapshot;
    /**
     * Kept so the scheduled tasks can be cancelled later. Both stay null until something is
     * scheduled.
     */
    private java.util.concurrent.ScheduledFuture delayRunDlgFuture;
    private java.util.concurrent.ScheduledFuture delayRunConnectFuture;
    private PopupWindow popupWindow;
    private long recordingTime;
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

    private int quality_send_level;
    private String mDevUID;
    private String mDevUUID;
    private String tmp_oldpw;
    private String tmp_newpw;
    private String tmp_UID;

    /**
     * channel number string
     */
    private String newChannelName;
    private String thisChannelName;

    private SharedPreferences mCodecSettings;

    // 解码横竖屏
    enum FrameMode {
        PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR,
    }

    private FrameMode mFrameMode;

    private boolean mIsInLandscape;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mMiniVideoWidth;
    private int mMiniVideoHeight;
    private int mMonitorHeight;
    private int mMiniMonitorHeight;

    // 调试信息显示
    private TextView txtIncompleteFrameCount;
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

    private BaseHandler.BaseHandlerCallBack mHandlerhWaitForRecordingCallBack;
    private Runnable delayRunIframe;

    // 线程池
    private com.soldavex.iotc.utils.ThreadPoolProxy mThreadPoolProxy;
    private Runnable delayRun30Min;
    private Runnable delayRun;
    private Runnable delayRunStartListen;
    private Runnable delayRunQVGA;
    private Runnable delayRunConnect;
    private Runnable delayRunDlg;
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener;
    private View.OnClickListener clickCH;
    private InterfaceCtrl.SimpleMonitorListener mMonitorListener;

    private View.OnClickListener mBtnClick;
    private InterfaceCtrl.SimpleCameraListener mSimpleCameraListener;

    private BaseHandler.BaseHandlerCallBack mHandlerCallBack;

}
