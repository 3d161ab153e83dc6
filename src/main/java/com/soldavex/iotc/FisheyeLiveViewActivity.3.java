package com.soldavex.iotc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.actionbarsherlock.app.SherlockActivity;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FisheyeLiveViewActivity extends SherlockActivity implements MediaCodecListener, MonitorClickListener,
        CameraListener, Custom_OkCancle_Dialog.OkCancelDialogListener, IFisheyeSnapshot {
    private String SP_CHECK_PWD_KEY;

    private Context mContext;
    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null;

    private int mMonitorIndex = -1;
    private int OriginallyChannelIndex = -1;
    private int mSelectedChannel = 0;

    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;

    private com.soldavex.iotc.utils.ThreadPoolProxy mThreadPoolProxy;

    private String mDevUID;
    private String mDevUUID;
    private String uidPwd = "";
    private String mConnStatus = "";

    private boolean mIsInit = false;

    private boolean isWaitForFirstI = false;

    private boolean isNeedRecon = false;

    private String eventType = "";

    private String tmp_oldpw;
    private String tmp_newpw;

    private boolean isModifyPassword;
    private boolean isSupportVideoMode;
    private boolean notCheckPassword;

    private Handler handler;
    private Handler hWaitForRecording;

    private InterfaceCtrl.SimpleIRegisterVideoDataListener mSimpleIRegisterVideoDataListener;
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener;
    private BaseHandler.BaseHandlerCallBack mHandlerhWaitForRecordingCallBack;
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack;
    private Runnable delayRun30Min;
    private Runnable delayRunDlg;

    @Override
    public void OnSnapshotComplete() {
        // The scan makes the saved snapshot visible in the media store; handler gets message 98
        // only after the scan completes.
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

    @Override
    public void ok() {
        // Both ok() and cancel() persist the flag, so the check prompt is not shown again for this
        // UID whichever button is chosen.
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
                // The 20000 ms (20 s) runnable is removed before being posted, so only one is
                // pending; every rejection below removes it again and hides the loading view.
                layout_loading.setVisibility(View.VISIBLE);
                reMoveDelayRunDlg();
                handler.postDelayed(delayRunDlg, 20000);

                String oldPwd = edtOldPassword.getText().toString();
                String newPwd = edtNewPassword.getText().toString();
                String confirmPwd = edtConfirmPassword.getText().toString();
                Debug_Log.i("FisheyeLiveViewActivity", "==== CheckPw easy password ====");

                // Checks run in this order: empty fields, old matches tmp_oldpw, new matches
                // confirm, old differs from new, then length and Util.isMuxCharNum. Comparisons
                // ignore case, so "Abc123" equals "abc123".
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

                if (!newPwd.equalsIgnoreCase(confirmPwd)) {
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(FisheyeLiveViewActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    return;
                }

                // Confirm already equals new ignoring case at this point, so this rejects a new
                // password equal to the old one.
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

                // Length must be 6 to 20 inclusive.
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

                // With no camera no command is sent, yet the dialog still closes and the loading
                // view and the 20 s runnable stay active.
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
                // Cancel closes the whole live view, not only the dialog.
                finish();
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    @Override
    public void cancel() {
        notCheckPassword = true;
        SPUtil.put(this, SP_CHECK_PWD_KEY, true);
        reMoveDelayRun30Min();
        // 1800000 ms is 30 min; removing first keeps a single pending delayRun30Min.
        handler.postDelayed(delayRun30Min, 1800000);
        s_progressBar.setVisibility(View.VISIBLE);
        rl_online.setVisibility(View.VISIBLE);
        play_img.setVisibility(View.GONE);
        // The no-monitor flag is set before the YUV show starts; myCamera must be non-null here.
        myCamera.setNoMonitorFlag(true);
        myCamera.TK_startShowWithYUV(mSelectedChannel, true, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug_Log.i("FisheyeLiveViewActivity", "==== onCreate run ====");
        // isRunSoft is set before initOnCreate, which passes it to setupViewInPortraitLayout.
        HomeFragment.isRunSoft = true;

        initOnCreate(getIntent().getExtras());

        // The thread pool is created after initOnCreate, so it is not available while initOnCreate
        // runs.
        mThreadPoolProxy = new com.soldavex.iotc.utils.ThreadPoolProxy(2, 3, 10000);

    }

    private void initOnCreate(Bundle extras) {
        // Keeps the screen on and shows the live view fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        mContext = this;

        mIsInit = true;

        // Extras must hold dev_uid and dev_uuid; both are used as equalsIgnoreCase receivers
        // below, so a missing key throws.
        mDevUID = extras.getString("dev_uid");
        mDevUUID = extras.getString("dev_uuid");
        uidPwd = extras.getString("view_pwd");
        mConnStatus = extras.getString("conn_status");

        mSelectedChannel = extras.getInt("camera_channel");
        OriginallyChannelIndex = extras.getInt("camera_channel");
        mMonitorIndex = extras.getInt("MonitorIndex");
        eventType = extras.getString("event_type", "");
        Debug_Log.i("FisheyeLiveViewActivity", "eventType = " + eventType);

        // The skip-password-check flag is stored per device UID, so all channels and UUIDs sharing
        // one UID share it.
        SP_CHECK_PWD_KEY = mDevUID;

        notCheckPassword = (Boolean) SPUtil.get(this, SP_CHECK_PWD_KEY, false);
        LogUtils.I("FisheyeLiveViewActivity", "检测密码key：" + SP_CHECK_PWD_KEY + ", notCheckPassword = " + notCheckPassword);

        // BaseHandler takes the callback field's value at construction, so mHandlerCallBack and
        // mHandlerhWaitForRecordingCallBack must be assigned before initOnCreate runs, including
        // when onNewIntent calls it again.
        handler = new BaseHandler(mHandlerCallBack);

        hWaitForRecording = new BaseHandler(mHandlerhWaitForRecordingCallBack);

        // The first camera matching both UID and UUID, ignoring case, is used; if none matches,
        // myCamera stays null and the camera block below is skipped.
        for (MyCamera mCam : HomeFragment.CameraList) {
            if (mDevUID.equalsIgnoreCase(mCam.getUID()) && mDevUUID.equalsIgnoreCase(mCam.getUUID())) {
                myCamera = mCam;
                myCamera.bIsInLive = true;
                myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
                myCamera.TK_registerVideoDataListeners(mSimpleIRegisterVideoDataListener);
                break;
            }
        }
        // mDevice must match here; it is dereferenced below with no null check, so a UID/UUID
        // missing from DeviceList throws.
        for (DeviceInfo device : HomeFragment.DeviceList) {
            if (mDevUID.equalsIgnoreCase(device.UID) && mDevUUID.equalsIgnoreCase(device.UUID)) {
                mDevice = device;
                break;
            }
        }

        // Debug_Log.isDebug is static, so this device's DebugMode switches logging for the whole
        // app.
        if (mDevice.DebugMode == 1) {
            Debug_Log.isDebug = true;
        } else {
            Debug_Log.isDebug = false;
        }

        // "2000" on a Type 1 device turns on listening and speaking without forcing a reconnect;
        // any other non-empty event forces one; an empty event never does.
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

            // Pending commands are cleared before any reconnect, so queued requests from an
            // earlier screen are not sent.
            myCamera.TK_removeAllCmd();

            // Reconnects when the session is down, the entry came from an event, or conn_status
            // was empty.
            if (!myCamera.isSessionConnected() || isNeedRecon || "".equals(mConnStatus)) {
                Debug_Log.i("FisheyeLiveViewActivity", "==== ! myCamera.isSessionConnected() ====");
                myCamera.TK_connect(mDevUID, mDevice.View_Account, mDevice.View_Password);
            }
            initAudioFormat();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupViewInPortraitLayout(HomeFragment.isRunSoft);
            }
        });
        // A false result can later become true in onRequestPermissionsResult.
        isHasStoragePermission = getStoragePermissions(this);
    }

    private boolean isHasStoragePermission;

    /**
     * 检测是否授予了存储权限
     */
    private boolean getStoragePermissions(Activity activity) {
        // Below API 23 the permission is granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean result = getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
            Log.e("FisheyeLiveViewActivity", "[getStoragePermissions]-申请存储权限：" + result);
            return result;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when already granted; otherwise it starts an asynchronous request and
     * returns false. The context must be an Activity because of the cast.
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
        // Request code 100 matches getStoragePermissions, and only one permission is requested, so
        // only the first result is read.
        if (grantResults.length > 0 && requestCode == 100) {
            isHasStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void initAudioFormat() {

        if (mDevice.AudioFormat != myCamera.TK_getAudioInputCodecId(mSelectedChannel)) {
            Debug_Log.i("FisheyeLiveViewActivity", "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + myCamera.TK_getAudioInputCodecId(mSelectedChannel) + " AudioFormat = " + mDevice.AudioFormat);
            int nCodecID = myCamera.TK_getAudioInputCodecId(mSelectedChannel);

            // A negative codec id is not written to the camera.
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
        // An empty or missing event_type leaves the current view as it is; a non-empty one reruns
        // initOnCreate, which re-registers listeners and may reconnect.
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

    private void eventToLive(Intent intent) {
        Bundle bundle = intent.getExtras();
        Debug_Log.i("robinTPNS", "eventToLive");
        if (bundle == null) {
            return;
        }
        initOnCreate(bundle);
    }

    /**
     * dir and filePacketName are joined directly, so dir must end with a separator; mkdir creates
     * only the last level. An existing file is overwritten, and failures are only printed.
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

    public void initLiveUI() {
        // The flag makes this run once; initOnCreate does not clear it, so a reload through
        // onNewIntent does not run it again.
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
                    // Orientation buttons are enabled only when the device supports video mode.
                    if (isSupportVideoMode) {
                        button_vertical.setEnabled(true);
                        button_horizontal.setEnabled(true);
                    } else {
                        button_vertical.setEnabled(false);
                        button_horizontal.setEnabled(false);
                    }
                }
            });
            // These commands go out on the calling thread, not inside the UI runnable; audio
            // format uses channel 0, QVGA uses the device's ChannelIndex.
            myCamera.TK_commandGetAudioOutFormatWithChannel(0);

            myCamera.TK_commandGetQVGAWithChannel(mDevice.ChannelIndex);
        }
    }

    private ImageButton button_QVGA;
    private String mImgFilePath = null;
    private ImageView play_img;
    private ImageButton btn_eventlist, btn_more_set;
    private ImageButton btn_sound;
    private ImageButton btn_speaker;
    private ImageButton button_recording;
    private ImageButton button_snapshot;
    private ImageButton button_vertical;
    private ImageButton button_horizontal;
    private RelativeLayout layout_loading;
    private RelativeLayout rl_online;
    private ProgressBar s_progressBar;

}
