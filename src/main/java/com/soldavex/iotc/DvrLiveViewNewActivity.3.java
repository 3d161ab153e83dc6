package com.soldavex.iotc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

/**
 * Full-screen live view of one channel of a device. The camera, device and channel list are looked
 * up in NewMultiViewActivity's shared lists by the UID and UUID passed in the intent.
 */
public class DvrLiveViewNewActivity extends SherlockActivity implements Custom_OkPW_Dialog.DialogListener, Custom_popupWindow.OnPopupWindowClickListener {
    private static final String TAG;
    private String uidPwd = "";

    private String mDevUID;
    private String mDevUUID;
    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null;
    private ChannelInfo mChInfo = null;
    private ArrayList<ChannelInfo> mDeviceChannelList = new ArrayList<ChannelInfo>();
    private VideoMonitor mVideoMonitor = null;
    private int mMonitorIndex = -1;
    private int OriginallyChannelIndex = -1;
    private int mSelectedChannel = 0;

    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;

    private Handler handler = null;

    private Handler hWaitForRecording = null;// Delay for the recording initialization.

    private String mConnStatus = "";

    private boolean mIsInit = false;
    private boolean isNeedRecon = false;

    private String eventType = "";
    private ImageView item_bg_image;
    private ImageView item_first_image;
    private ImageView play_img;
    private Context mContext;

    private RelativeLayout layout_loading;
    private RelativeLayout rl_online;
    private String tmp_oldpw, tmp_newpw;
    private boolean isModifyPassword;
    private boolean isChangeChannle;

    private boolean isHasStoragePermission;
    private TextView txt_title;
    private String thisChannelName;

    private com.soldavex.iotc.utils.ThreadPoolProxy mThreadPoolProxy;

    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener;
    private BaseHandler.BaseHandlerCallBack mHandlerhWaitForRecordingCallBack;
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack;
    private Runnable delayRunConnect;
    private Runnable delayRunDlg;


    @Override
    public void clickyes(final int index) {
        Debug_Log.i(TAG, "==== clickyes ====");
        isModifyPassword = false;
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

                layout_loading.setVisibility(View.VISIBLE);
                // Cancel any earlier pending delayRunDlg first, so that only one 20-second timeout
                // is armed at a time.
                reMoveDelayRunDlg();
                delayRunDlgFuture = com.soldavex.iotc.utils.ThreadPoolProxy.schedule(delayRunDlg, 20000);

                String oldPwd = edtOldPassword.getText().toString();
                String newPwd = edtNewPassword.getText().toString();
                String confirmPwd = edtConfirmPassword.getText().toString();

                Debug_Log.i(TAG, "==== CheckPw easy password ====");

                // The checks run in this order. All comparisons ignore case, so "Abc123" and
                // "abc123" count as the same password.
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
                } else if (!newPwd.equalsIgnoreCase(confirmPwd)) {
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
                    // tmp_newpw and isModifyPassword are set only when the command is actually
                    // sent. With no camera, the dialog just closes and the scheduled delayRunDlg
                    // is left pending.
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
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the whole live view, not just the dialog.
                finish();
                dlg.dismiss();
            }

        });
        dlg.show();

    }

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
        try {
            // This blocks the calling thread for 500 ms before the new channel is started.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("OnSpinStreamItemSelected: " + position);
        mSelectedChannel = position;
        // The channel is matched by ChannelIndex, not by list position. If nothing matches,
        // mChInfo and the title keep the previous channel.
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
        // Listening is carried over to the new channel only if it was on.
        if (mIsListening) {
            startListeningWithUI(myCamera, mSelectedChannel, mIsListening);
        }

        // Posting with a zero delay runs this after btnChangeCh returns, so setLiveBgUI below runs
        // first. isAutoRunLive is set before the show starts.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                NewMultiViewActivity.isAutoRunLive = true;
                Log.i(TAG, "[btnChangeCh]-isAutoRunLive = " + NewMultiViewActivity.isAutoRunLive);
                myCamera.TK_startShow(mSelectedChannel, true, NewMultiViewActivity.isRunSoft, false);
                mVideoMonitor.TK_attachCamera(myCamera, mSelectedChannel);
                Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向
                // Any orientation other than landscape or portrait leaves the layout unchanged.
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

    private ScheduledFuture delayRunDlgFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug_Log.i(TAG, "==== onCreate run ====");

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        initOnCreate(bundle);

        // The pool is created only after initOnCreate, so it does not exist yet while that runs.
        mThreadPoolProxy = new com.soldavex.iotc.utils.ThreadPoolProxy(2, 3, 10 * 1000);
    }

    /**
     * This runs again from eventToLive on each new intent that carries an event, with the new
     * bundle. The bundle must contain dev_uid and dev_uuid.
     */
    private void initOnCreate(Bundle bundle) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mContext = this;
        mIsInit = true;
        handler = new BaseHandler<>(mHandlerCallBack);
        hWaitForRecording = new BaseHandler<>(mHandlerhWaitForRecordingCallBack);

        mDevUID = bundle.getString("dev_uid");
        mDevUUID = bundle.getString("dev_uuid");
        uidPwd = bundle.getString("view_pwd");
        mConnStatus = bundle.getString("conn_status");
        // Both fields default to 0 when camera_channel is absent. OriginallyChannelIndex keeps the
        // starting channel after later switches.
        mSelectedChannel = bundle.getInt("camera_channel");
        OriginallyChannelIndex = bundle.getInt("camera_channel", 0);
        mMonitorIndex = bundle.getInt("MonitorIndex", 0);

        eventType = bundle.getString("event_type", "");
        Debug_Log.i(TAG, "eventType = " + eventType);

        // A camera must match on both UID and UUID, ignoring case. If none matches, myCamera keeps
        // its current value.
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
            isNeedRecon = false;
        } else {
            reMoveDelayRunIframe();
            isNeedRecon = true;
        }

        Debug_Log.i(TAG, "mDevice.Type == DEVICE_TYEP_DVR-----> mDevice.Type " + mDevice.Type);
        // Type 2 devices always switch the shared isAutoRunLive flag on.
        if (mDevice.Type == 2) {
            NewMultiViewActivity.isAutoRunLive = true;
            Debug_Log.i(TAG, "mDevice.Type == DEVICE_TYEP_DVR-----> isAutoRunLive = " + NewMultiViewActivity.isAutoRunLive);
        }

        if (myCamera != null) {
            Debug_Log.i(TAG, "==== myCamera != null ====");
            myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);

            // Disconnect first, then let delayRunConnect reconnect 500 ms later. This happens when
            // the session is down, when an event requires a reconnect, or when no connection
            // status was passed.
            if (!myCamera.TK_isSessionConnected() || isNeedRecon || "".equals(mConnStatus)) {
                Debug_Log.i(TAG, "==== ! myCamera.TK_isSessionConnected() ====");
                myCamera.TK_disconnect();
                handler.postDelayed(delayRunConnect, 500);
            }

            initAudioFormat();
            /* Request the image quality status. */
            Log.i(TAG, "---onCreate getVideoMode---");
            // Asks the device for its current image quality on the selected channel.
            myCamera.TK_commandGetVideoModeReq(mSelectedChannel);
        }

        thisChannelName = mChInfo.getChannelName();
        initViewLayout();

        isHasStoragePermission = getStoragePermissions(this);
    }

    /**
     * Below Android 6.0 the permission is granted at install, so this returns true. From 6.0 on,
     * it returns false while a request is pending; the answer arrives in
     * onRequestPermissionsResult with code 100.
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
     * The context must be an Activity, because of the cast. This returns true only if the
     * permission is already granted; otherwise it starts an asynchronous request and returns
     * false.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so only the first result is read. An empty result
        // array, as with a cancelled request, leaves the flag unchanged.
        if (grantResults.length > 0 && requestCode == 100) {
            isHasStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void initAudioFormat() {
        // A negative codec id from the camera is never written back.
        if (mDevice.AudioFormat != myCamera.TK_getAudioInputCodecId(mSelectedChannel)) {
            Debug_Log.i(TAG, "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + myCamera.TK_getAudioInputCodecId(mSelectedChannel) + " AudioFormat = " + mDevice.AudioFormat);
            int selectedFormat = myCamera.TK_getAudioInputCodecId(mSelectedChannel);
            if (selectedFormat >= 0) {
                myCamera.TK_setAudioInputCodecId(mSelectedChannel, selectedFormat);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Intents without extras or with an empty event_type do not reinitialise the view.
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
     * dirPath is joined directly to bitName, so it must end with a separator. mkdir creates only
     * the last directory level. An existing file is overwritten. Errors are printed and swallowed,
     * and the stream is always flushed and closed.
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

}
