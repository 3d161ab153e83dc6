/*
 * Shows and edits the settings of one camera. The camera is picked from HomeFragment's shared
 * DeviceList and CameraList by the UUID and UID carried in the launching Intent. onCreate matches
 * the DeviceInfo and MyCamera, registers an IOTC listener on the camera and builds the views. When
 * the session and channel 0 are up, it also asks the device for its system parameters. The
 * listener repackages camera callbacks as Messages on a BaseHandler, whose callback fills in the
 * recording mode, Wi-Fi list, alarm and device settings and hides the loading overlay. Rows open
 * sub-activities keyed by the same UUID/UID pair, and reboot or removal go through a confirm
 * dialog whose ok/cancel callbacks read actionRemoveReboot.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.push.TPNSTask;
import com.soldavex.iotc.setting.Setting_State;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.iot.fragment.HomeFragment;
import com.melvirex.jpush.JpushUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the ok/cancel callbacks of Custom_OkCancle_Dialog, registered on each resume, and
 * TPNSTask's httpResponse, which settles a pending notification toggle while mIsSetting is still
 * true.
 */
public class EditDeviceActivity extends Activity implements Custom_OkCancle_Dialog.OkCancelDialogListener, TPNSTask.ResponseListener {

    private static final String TAG = "EditDeviceActivity";
    /**
     * These four values come from the launching Intent's extras; devUUID and devUID are also
     * returned unchanged to the caller by quit2.
     */
    private String devUUID;
    private String devUID;
    private String pwd;
    private String devStatus;
    /**
     * Both stay null until onCreate finds an entry whose UUID and UID match; most handlers later
     * dereference mDevice directly.
     */
    private DeviceInfo mDevice = null;
    private MyCamera mCamera = null;
    private EditDeviceActivity mActivity;
    /**
     * Created in initiView as a BaseHandler around mHandlerCallBack; it runs the timeout runnables
     * and receives every Message built by the IOTC listener.
     */
    private Handler handler = null;
    //设备图片
    private ImageView imgUID;
    //设备修改布局
    private LinearLayout mTouchLayout;
    private LinearLayout layoutPwd;
    private LinearLayout layoutRecording;
    private LinearLayout layoutDebug;
    private LinearLayout layoutEvent;
    //PWD
    private TextView tvChangePw;
    private LinearLayout layoutReconnect;
    private LinearLayout layoutReboot;
    private LinearLayout layoutRemove;
    //录像布局
    private TextView tvRecordingMode;
    private TextView tvRecording;

    //Event
    private TextView tvEvent;

    //Change Device Information
    private RelativeLayout layoutCombo;
    private TextView tvInfoTitle;
    private LinearLayout layoutDeviceSetting;
    //Change RingtoneList
    private TextView tvRingtoneTitle;
    private LinearLayout layoutRingtone;
    //Network setting
    private LinearLayout layoutNetworkSetting;
    //format sdcard
    private LinearLayout layoutFormat;

    private Switch swDebugMode;
    private Switch swNotificationMode;
    private LinearLayout layoutSettingsContent;
    private LinearLayout layoutNotification;
    private RelativeLayout layout_loading;
    private TextView progress_txt;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which sub-screen returned.
     */
    private static final int REQUEST_CODE_ADVANCED = 0;
    private static final int REQUEST_CODE_PWD = 1;
    private static final int REQUEST_CODE_REC_MODE = 2;
    private static final int REQUEST_CODE_EVENT = 3;
    private static final int REQUEST_CODE_INFO = 4;
    private static final int MODIFY_CALL_RINGTONE = 5;
    private static final int MODIFY_DEVICE_INFORMATION = 6;

    /**
     * Selectors for modifySwich; of these, only MODIFY_DEVICE_PWD triggers any work there.
     */
    private static final int MODIFY_DEVICE_NAME = 0;
    private static final int MODIFY_LOCAL_PWD = 1;
    private static final int MODIFY_DEVICE_PWD = 2;
    private static final int MODIFY_RECORDING_MODE = 3;
    private static final int MODIFY_EVENT_SETTING = 4;
    /**
     * ok() and cancel() both reset it to 0, so each answer of the dialog applies only to the row
     * that opened it.
     */
    private int actionRemoveReboot;//1 reboot device 2 remove device

    /**
     * Set from the advanced, password and event results; modifySwich reconnects the camera with
     * the new password only while it is true.
     */
    private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;

    /**
     * 录像模式
     */
    private String[] mRecModeLst;
    /**
     * Stays -1 until the device reports a record type; it is passed as the "mode" extra to
     * SetRecModeActivity either way.
     */
    private int mRecordType = -1;
    /**
     * 存储卡信息
     */
    private int mTotalSize = -1;
    /**
     * 设备的当前模式信息
     */
    private byte alarmMotionArmed = -1;
    private byte alarmMotionSensitivity = -1;
    private byte alarmPreset = -1;
    private byte alarmMail = -1;
    public static final int INTERVAL_OFF = 6;
    private int alarmUploadInterval = -1;

    /***
     * 灵敏度
     */
    private int mSensitivity = -1;

    /**
     * Becomes true once a password change has scheduled a reconnect; quit2 then reports it with
     * result code 5 and the "PWDChange" extra.
     */
    Boolean isChanged = false;

    private boolean mIsSettingRecon = false;
    /**
     * True while a notification toggle is in flight; whichever of delayNotificationJPUSHRun,
     * httpResponse or delayRun runs first clears it, so only that one commits a result.
     */
    private boolean mIsSetting = false;
    /**
     * Milliseconds; the initial settings load waits twice this (20 s) and a reboot waits once (10
     * s) before delayRun shows the timeout dialog.
     */
    private final int TIME_OUT = 10000;

    /**
     * Static list shared across instances; it is cleared and rebuilt every time a Wi-Fi list
     * response (type 833) arrives.
     */
    public static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<>();

    private SharedPreferences swSettings;

    /**
     *  确定 | 取消 ：dialog
     */
    private Custom_OkCancle_Dialog mCustom_OkCancle_Dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);

        TextView barTitle = (TextView)findViewById(R.id.bar_text);
        barTitle.setText(getText(R.string.txtDeviceSetting));

        setContentView(R.layout.edit_device);

        // The launching Intent must carry these extras, because devUUID and devUID are
        // dereferenced in the matching loops below.
        Bundle bundle = this.getIntent().getExtras();
        devUUID = bundle.getString("dev_uuid");
        devUID = bundle.getString("dev_uid");
        pwd = bundle.getString("view_pwd");
        devStatus = bundle.getString("conn_status");

        // Both UUID and UID must match, ignoring case; the first matching entry wins and the loop
        // stops there.
        for (DeviceInfo deviceInfo : HomeFragment.DeviceList) {
            if (devUUID.equalsIgnoreCase(deviceInfo.UUID) && devUID.equalsIgnoreCase(deviceInfo.UID)) {
                mDevice = deviceInfo;
                break;
            }
        }
        for(MyCamera camera : HomeFragment.CameraList) {
            if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                // The listener is registered only on the matched camera and is removed in onDestroy.
                mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
                break;
            }
        }

        // initiView looks up every view that the click listeners below are attached to, and
        // creates the handler, so it has to run before them.
        initiView();

        if(mDevice != null){
            // Worked example: for UID "ABC" the thumbnail is read from <external
            // storage>/Thumbnail/ABC.png; if that file exists but cannot be decoded, imgUID keeps
            // its layout image.
            File file = new File(Environment.getExternalStorageDirectory() .getAbsolutePath()
                    + "/Thumbnail/" + mDevice.UID + ".png");
            if (file.exists()) {
                Bitmap iconBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (iconBitmap != null) {
                    Debug_Log.i(TAG, "mCamera3.iState.getState(ATTACH_IMAGE, bitmap);");
                    imgUID.setBackground(new BitmapDrawable(iconBitmap));
                }
            } else {
                imgUID.setImageResource(R.drawable.ic_logo_gray);
            }
        }

        // Only with a live session and channel 0 are the rows enabled and the system parameters
        // requested; otherwise the overlay shown by initiView stays until delayRun fires.
        if (mCamera != null && mCamera.TK_isSessionConnected() && mCamera.TK_isChannelConnected(0)) {
            setEnabledSettingView(true);
            initSysPara();
        }

        layoutPwd.setOnClickListener(clickPwd);
        layoutRecording.setOnClickListener(clickRecMode);
        layoutEvent.setOnClickListener(clickEvent);
        layoutDeviceSetting.setOnClickListener(clickInfo);
        //call Ringtone
        layoutRingtone.setOnClickListener(clickRingtone);

        // Delete Camera
        layoutRemove.setOnClickListener(btnRomoveOnClickListener);
        layoutNetworkSetting.setOnClickListener(clickWifiSettingListener);
        layoutFormat.setOnClickListener(clickFormatListener);
        layoutReboot.setOnClickListener(btnRebootOnClickListener);

        // Tapping the background area dismisses the soft keyboard.
        mTouchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTouchLayout.getWindowToken(),0);
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The role is stored in SPUtil under the key "<UID>_role"; when it equals "client", the
        // screen closes right after setting up.
        if ("client".equals((String) SPUtil.get(this, mDevice.UID + "_role", ""))) {
            finish();
        }
    }

    private void initiView() {
        // Every Message sent by mSimpleIRegisterIOTCListener is dispatched to mHandlerCallBack
        // through this handler.
        handler = new BaseHandler<>(mHandlerCallBack);
        imgUID = (ImageView) findViewById(R.id.imgDev);
        mTouchLayout = (LinearLayout) findViewById(R.id.touch_layout);

        layoutPwd = (LinearLayout)findViewById(R.id.layoutPwd);

        layoutRecording = (LinearLayout)findViewById(R.id.layoutRecording);

        layoutEvent = (LinearLayout)findViewById(R.id.layoutEvent);

        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        progress_txt = (TextView) findViewById(R.id.progress_txt);
        layoutReconnect = (LinearLayout)findViewById(R.id.layoutReconnect);

        layoutRemove = (LinearLayout)findViewById(R.id.layoutRemove);
        layoutCombo = (RelativeLayout)findViewById(R.id.layoutCombo);
        layoutRingtone = (LinearLayout)findViewById(R.id.layoutRingtone);
        layoutNetworkSetting = (LinearLayout) findViewById(R.id.layout_set_network);
        layoutFormat = (LinearLayout)findViewById(R.id.layout_format);
        layoutSettingsContent = (LinearLayout)findViewById(R.id.layout_setting_content);
        layoutReboot = (LinearLayout)findViewById(R.id.layoutReboot);

        //默认不显示设备铃声
        if(mDevice.Type == 1) {
            layoutRingtone.setVisibility(View.GONE);
        } else {
            layoutRingtone.setVisibility(View.GONE);
        }

        // The notification row is shown only for device Type 0 or 2.
        layoutNotification = (LinearLayout)findViewById(R.id.layoutInfrared);
        if(mDevice.Type == 2 || mDevice.Type == 0) {
            layoutNotification.setVisibility(View.VISIBLE);
        } else {
            layoutNotification.setVisibility(View.GONE);
        }

        layoutDeviceSetting = (LinearLayout)findViewById(R.id.layoutDeviceSetting);
        layoutDebug = (LinearLayout)findViewById(R.id.layoutDebug);

        tvRecording = (TextView)findViewById(R.id.tvRecording);

        tvEvent = (TextView)findViewById(R.id.tvEvent);
        tvChangePw = (TextView)findViewById(R.id.tvChangePw);

        tvRecordingMode = (TextView)findViewById(R.id.tvRecordingMode);

        tvInfoTitle = (TextView) findViewById(R.id.tvInfoTitle);
        tvRingtoneTitle = (TextView) findViewById(R.id.tvRingtoneTitle);
        swDebugMode = (Switch) findViewById(R.id.swDebugMode);
        swNotificationMode = (Switch) findViewById(R.id.swInfrared);

        layoutDebug.setVisibility(View.GONE);
        layoutPwd.setVisibility(View.GONE);

        // The switch starts from the global Debug_Log.isDebug flag, not from mDevice.DebugMode; a
        // toggle writes both and persists DebugMode together with NotificationMode through
        // DatabaseManager.
        swDebugMode.setChecked(Debug_Log.isDebug);
        swDebugMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Debug_Log.i(TAG, " onCheckedChanged ====" + b);
                if(b) {
                    mDevice.DebugMode = 1;
                } else {
                    mDevice.DebugMode = 0;
                }
                Debug_Log.isDebug = b;
                new DatabaseManager(EditDeviceActivity.this).updateDeviceModeByDBID(mDevice.DBID, mDevice.UID, mDevice.DebugMode, mDevice.NotificationMode);
            }
        });

        if(mDevice.NotificationMode == 1) {
            swNotificationMode.setChecked(true);
        } else {
            swNotificationMode.setChecked(false);
        }

        // A click listener, not a checked-change one, so programmatic setChecked calls in the
        // commit paths do not re-enter it; by the time onClick runs, the Switch has already
        // flipped its checked state.
        swNotificationMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSetting = true;
                layout_loading.setVisibility(View.VISIBLE);
                progress_txt.setText(getText(R.string.txt_processing));
                // The 2 s commit is scheduled before the push tag is changed; if httpResponse
                // arrives first it clears mIsSetting, and this runnable then does nothing.
                handler.postDelayed(delayNotificationJPUSHRun, 2000);

                // Flips the stored mode and adds or deletes the UID push tag to match; the
                // database is written only later, by whichever commit path runs.
                if(mDevice.NotificationMode==1){
                    mDevice.NotificationMode = 0;
                    JpushUtil.deleteTags(getApplicationContext(),mDevice.UID);
                }else{
                    mDevice.NotificationMode = 1;
                    JpushUtil.addTags(getApplicationContext(),mDevice.UID);
                }
            }
        });

        layoutReconnect.setEnabled(true);

        // mRecModeLst is indexed through getRecModeListIndex, which returns 0 or 1, so the array
        // needs at least two entries.
        if(mDevice.Type == 1) {
            mRecModeLst = getResources().getStringArray(R.array.recording_mode_cam);
        } else {
            mRecModeLst = getResources().getStringArray(R.array.recording_mode_cam);
        }

        // The content stays hidden until a device-settings response (type 2114) reaches
        // setDeviceSettings and reveals it.
        layoutSettingsContent.setVisibility(View.GONE);

        // The overlay shown here is dismissed by a type 1928 or 2114 message, both of which also
        // cancel this timeout.
        layout_loading.setVisibility(View.VISIBLE);
        //设备无响应的超时时间为20秒
        handler.postDelayed(delayRun, TIME_OUT*2);
    }

    /**
     * Sets the enabled state of the password, recording, event and info rows and their labels
     * together.
     */
    private void setEnabledSettingView(Boolean enabled) {
        Debug_Log.i(TAG, "setEnabledSettingView = " + enabled);
        if (enabled) {
            layoutPwd.setEnabled(true);
            layoutRecording.setEnabled(true);
            layoutEvent.setEnabled(true);
            layoutDeviceSetting.setEnabled(true);
            tvChangePw.setEnabled(true);
            tvRecordingMode.setEnabled(true);
            tvRecording.setEnabled(true);
            tvEvent.setEnabled(true);
            tvInfoTitle.setEnabled(true);
        } else {
            layoutPwd.setEnabled(false);
            layoutRecording.setEnabled(false);
            layoutEvent.setEnabled(false);
            layoutDeviceSetting.setEnabled(false);
            tvChangePw.setEnabled(false);
            tvRecordingMode.setEnabled(false);
            tvRecording.setEnabled(false);
            tvEvent.setEnabled(false);
            tvInfoTitle.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册一个监听器
        Custom_OkCancle_Dialog.SetDialogListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout so its dialog is not shown against a destroyed activity, then
        // detaches the camera listener.
        reMoveDelayRun();
        if (mCamera != null) {
            mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs quit2, which sets the result and finishes; the key is still passed on to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            quit2();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADVANCED) {
            Bundle bundle = data.getExtras();
            // -1 is Activity.RESULT_OK; other result codes leave the reconnect flag untouched.
            if (resultCode == -1) {
                mIsModifyAdvancedSettingAndNeedReconnect = bundle.getBoolean("need_reconnect");
            }
        } else if (requestCode == REQUEST_CODE_PWD) {
            // The new password is stored on mDevice first, because the reconnect queued by
            // modifySwich reads mDevice.View_Password when it runs.
            if (resultCode == -1) {
                String newPass = data.getStringExtra("new");
                mIsModifyAdvancedSettingAndNeedReconnect = true;
                mDevice.View_Password = newPass;
                modifySwich(MODIFY_DEVICE_PWD);
            }
        } else if(requestCode == REQUEST_CODE_REC_MODE) {
            if (resultCode == -1) {
                // Worked example: mode 4 maps to index 0 and shows mRecModeLst[0]; any other value
                // shows mRecModeLst[1]. Without a "mode" extra the value defaults to 0.
                mRecordType = data.getIntExtra("mode", 0);
                int position = getRecModeListIndex(mRecordType);
                tvRecording.setText(mRecModeLst[position]);
            }
        } else if (requestCode == REQUEST_CODE_EVENT) {
            if (resultCode == -1) {
                mIsModifyAdvancedSettingAndNeedReconnect = true;
            }
        }
    }

    /**
     * Cancels the timeout scheduled by initiView or by ok() for a reboot; it is called once the
     * device has answered.
     */
    private void reMoveDelayRun() {
        if(delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
    }

    /**
     * Cancels a pending notification commit scheduled by the switch click.
     */
    private void reMoveDelayNotificationJPUSHRun() {
        if(delayNotificationJPUSHRun != null) {
            handler.removeCallbacks(delayNotificationJPUSHRun);
        }
    }

    /**
     * 退出
     */
    private void quit2() {
        // Detaches the listener before finishing so no more camera messages are posted to this
        // screen's handler.
        if (mCamera != null){
            mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
        }
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", devUUID);
        bundle.putString("dev_uid", devUID);
        bundle.putBoolean("PWDChange", isChanged);
        it.putExtras(bundle);
        // Result code 5 signals a password change; otherwise RESULT_CANCELED. The UUID, UID and
        // PWDChange extras are sent in both cases.
        if (isChanged) {
            setResult(5, it);
        } else {
            setResult(RESULT_CANCELED, it);
        }
        finish();
    }

    private void modifySwich(int modifyType) {
        switch (modifyType) {
            case MODIFY_LOCAL_PWD:
                break;

            case MODIFY_DEVICE_PWD:
                if (mIsModifyAdvancedSettingAndNeedReconnect) {
                    // A zero-delay post queues the reconnect on the handler, so it runs after
                    // onActivityResult returns. It stops channel 0, disconnects, reconnects with
                    // the stored UID, account and new password, and then starts channel 0 again.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mCamera != null) {
                                mCamera.setPassword(mDevice.View_Password);
                                mCamera.TK_stop(0);
                                mCamera.TK_disconnect();
                                mCamera.TK_connect(mDevice.UID, mDevice.View_Account, mDevice.View_Password);
                                mCamera.TK_start(0);
                            }
                        }
                    }, 0);

                    // isChanged is set at once, not after the queued reconnect runs, so quit2
                    // reports the change even if the reconnect has not happened yet.
                    isChanged = true;
                }
                break;
        }
    }

    /**
     * 读取回来的设备配置
     */
    private void setDeviceSettings(byte[] data) {
        // Runs for a type 2114 response: it cancels the timeout, swaps the overlay for the
        // settings content, decodes the payload into Setting_State and shows its record type
        // through getRecModeListIndex.
        reMoveDelayRun();
        layout_loading.setVisibility(View.GONE);
        layoutSettingsContent.setVisibility(View.VISIBLE);
        Setting_State setting_state = Setting_State.bytes_to_class(data);
        layoutEvent.setEnabled(true);
        int resMode = setting_state.record_type;
        int position = getRecModeListIndex(resMode);
        tvRecording.setText(mRecModeLst[position]);
        mRecordType = resMode;

        Debug_Log.i(TAG, "isAlarm==" + setting_state.alarm_enable + ",montion==" + setting_state.motion_detect_enabled+",setting_state.duration="+setting_state.duration);
    }

    /**
     * Returns the bytes before the first zero byte. For example {0x41,0x42,0,...} yields two
     * bytes. If there is no zero byte, or the zero is at position 0, index stays 0 and an empty
     * array is returned.
     */
    public byte[] getTimeZoneString(byte[] data) {
        int index = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                index = i;
                break;
            }
        }
        byte[] buf = new byte[index];
        System.arraycopy(data, 0, buf, 0, buf.length);
        return buf;
    }

    private View.OnClickListener clickPwd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result comes back under REQUEST_CODE_PWD with the new password in the "new"
            // extra.
            Intent intent = new Intent(EditDeviceActivity.this, SecurityPasswordActivity.class);
            intent.putExtra("dev_uuid", mDevice.UUID);
            intent.putExtra("dev_uid", mDevice.UID);
            startActivityForResult(intent, REQUEST_CODE_PWD);
        }
    };

    private View.OnClickListener clickRecMode = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Log.d(TAG, "mRecordType=" + mRecordType);
            Intent it = new Intent(EditDeviceActivity.this, SetRecModeActivity.class);
            it.putExtra("dev_uuid", mDevice.UUID);
            it.putExtra("dev_uid", mDevice.UID);
            // Passes the current mRecordType, which is -1 if the device has not reported one yet;
            // the chosen mode returns in the "mode" extra.
            it.putExtra("mode", mRecordType);
            startActivityForResult(it, REQUEST_CODE_REC_MODE);
        }
    };

    private View.OnClickListener clickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A RESULT_OK from this screen only sets the reconnect flag; the event values
            // themselves are not read back here.
            Intent it = new Intent(EditDeviceActivity.this, EventSettingsActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", mDevice.UUID);
            bundle.putString("dev_uid", mDevice.UID);
            it.putExtras(bundle);
            startActivityForResult(it, REQUEST_CODE_EVENT);
        }
    };

    private View.OnClickListener clickInfo = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // This and the next three rows open their screens without waiting for a result, and
            // pass only the UUID/UID pair.
            Intent it = new Intent(EditDeviceActivity.this, DeviceSettingsActivity.class);
            it.putExtra("dev_uuid", mDevice.UUID);
            it.putExtra("dev_uid", mDevice.UID);
            startActivity(it);
        }
    };

    private View.OnClickListener clickRingtone = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent it = new Intent(EditDeviceActivity.this, ToneListActity.class);
            it.putExtra("dev_uuid", mDevice.UUID);
            it.putExtra("dev_uid", mDevice.UID);
            startActivity(it);
        }
    };

    private View.OnClickListener clickWifiSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EditDeviceActivity.this, NetWorkSettingsActivity.class);
            intent.putExtra("dev_uuid", mDevice.UUID);
            intent.putExtra("dev_uid", mDevice.UID);
            startActivity(intent);
        }
    };

    private View.OnClickListener clickFormatListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent=new Intent(EditDeviceActivity.this, SDCardInfoActivity.class);
            intent.putExtra("dev_uuid", mDevice.UUID);
            intent.putExtra("dev_uid", mDevice.UID);
            startActivity(intent);
        }
    };

    private View.OnClickListener btnRomoveOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The action is recorded before the dialog is shown, so ok() knows which operation was
            // confirmed.
            mActivity.actionRemoveReboot = 2;
            Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(mActivity, mActivity.getText(R.string.tips_remove_camera_confirm).toString());
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();
        }
    };
    private View.OnClickListener btnRebootOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mActivity.actionRemoveReboot = 1;
            Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(mActivity, mActivity.getText(R.string.tips_reboot_camera_confirm).toString());
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();
        }
    };

    /**
     * Sends one request; the responses reach mHandlerCallBack through the registered listener.
     */
    private void initSysPara() {
        if (mCamera != null) {
            mCamera.TK_commandGetSysParaWithChannel();
        }
    }

    @Override
    public void ok() {
        // For reboot, the overlay and a 10 s timeout go up before the command is sent; a type 1928
        // message or delayRun takes the overlay down again.
        if (mActivity.actionRemoveReboot == 1) {
            //发送指令之前显示动画效果
            layout_loading.setVisibility(View.VISIBLE);
            handler.postDelayed(delayRun, TIME_OUT);

            mCamera.TK_commandRebootDeviceWithChannel();
        } else if (mActivity.actionRemoveReboot == 2) {
            // For removal, a "deleteReceiver" broadcast carries the UUID/UID pair, the same Intent
            // is returned with result code 1, and the screen closes.
            Log.i("testlog","发送删除广播，UID = " + mDevice.UID);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uuid", mDevice.UUID);
            bundle.putString("dev_uid", mDevice.UID);
            Intent intent = new Intent("deleteReceiver");
            intent.putExtras(bundle);
            sendBroadcast(intent);
            setResult(1, intent);
            finish();
        }
        mActivity.actionRemoveReboot = 0;

    }

    @Override
    public void cancel() {
        mActivity.actionRemoveReboot = 0;
    }

    /**
     * 超时操作
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Clearing mIsSetting here means a late httpResponse or delayNotificationJPUSHRun will
            // no longer commit anything.
            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);

            Custom_Ok_Dialog customDialog = new Custom_Ok_Dialog(EditDeviceActivity.this, EditDeviceActivity.this.getText(R.string.txtTimeout).toString(), EditDeviceActivity.this.getText(R.string.ok).toString());
            // The timeout dialog cannot be dismissed by touching outside it; the user has to press
            // its OK button.
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            customDialog.show();
        }
    };

    /**
     * 通知开关切换后，延时显示修改结果并保存
     */
    private Runnable delayNotificationJPUSHRun = new Runnable() {
        @Override
        public void run() {
            // If no HTTP answer has settled the toggle within 2 s, the switch's current checked
            // state is reported as a success and saved to the database.
            if(mIsSetting) {
                mIsSetting = false;
                progress_txt.setText(getText(R.string.tips_edit_camera_success));

                if(swNotificationMode.isChecked()){
                    mDevice.NotificationMode=1;
                }else{
                    mDevice.NotificationMode=0;
                }
                if (mDevice.NotificationMode == 1) {
                    swNotificationMode.setChecked(true);
                } else {
                    swNotificationMode.setChecked(false);
                }

                new DatabaseManager(EditDeviceActivity.this).updateDeviceModeByDBID(mDevice.DBID, mDevice.UID, mDevice.DebugMode, mDevice.NotificationMode);
                //修改成功后停1.5秒
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_loading.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        }
    };


    @Override
    public void httpResponse(String responce, int requestCode) {
        if(mIsSetting){
            mIsSetting=false;
            // Success requires a non-empty response that contains both "Success" and "200".
            if (!TextUtils.isEmpty(responce) && responce.contains("Success") && responce.contains("200")) {
                progress_txt.setText(getText(R.string.tips_edit_camera_success));
                if(swNotificationMode.isChecked()){
                    mDevice.NotificationMode=1;
                }else{
                    mDevice.NotificationMode=0;
                }
            } else {
                progress_txt.setText(getText(R.string.tips_edit_camera_fail));
                // On failure the stored mode is set opposite to the switch. For example, off
                // turned on gives checked true, so the mode becomes 0 and the switch is reset to
                // unchecked, undoing the toggle.
                if(swNotificationMode.isChecked()){
                    mDevice.NotificationMode=0;
                }else{
                    mDevice.NotificationMode=1;
                }
            }

            if (mDevice.NotificationMode == 1) {
                swNotificationMode.setChecked(true);
            } else {
                swNotificationMode.setChecked(false);
            }

            new DatabaseManager(EditDeviceActivity.this).updateDeviceModeByDBID(mDevice.DBID, mDevice.UID, mDevice.DebugMode, mDevice.NotificationMode);

            //1.5秒后隐藏提示
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_loading.setVisibility(View.GONE);
                }
            }, 1500);


        }
    }

    /**
     * 回调
     */
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
            Bundle bundle = new Bundle();
            bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
            Message message = handler.obtainMessage();
            message.what = resultCode;
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public void receiveChannelInfo(Camera camera,int avChannel,  int resultCode) {
            // Only events from the camera this screen opened are forwarded, keyed by their result
            // code plus the channel.
            if(mCamera == camera){
                Bundle bundle = new Bundle();
                bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
                bundle.putInt("sessionChannel", avChannel);
                Message message = handler.obtainMessage();
                message.what = resultCode;
                message.setData(bundle);
                handler.sendMessage(message);
            }

        }

        @Override
        public void receiveIOCtrlData(Camera camera,int avChannel, int avIOCtrlMsgType, byte[] data) {
            // IOCtrl replies become Messages whose type is the IOCtrl type, carrying the channel
            // and the raw payload.
            if (mCamera == camera) {
                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", avChannel);
                bundle.putByteArray("data", data);
                Message message = handler.obtainMessage();
                message.what = avIOCtrlMsgType;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    };

    /**
     * HandlerCallBack
     */
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
        @Override
        public void callBack(Message msg) {
            int sessionChannel;
            byte[] data;
            Bundle bundle = msg.getData();
            // Session and channel messages carry no "data" key, so data is null for them, and
            // sessionChannel defaults to 0 when absent.
            data = bundle.getByteArray("data");
            sessionChannel = bundle.getInt("sessionChannel");
            switch (msg.what) {

                case 787://IOTYPE_USER_IPCAM_GETRECORD_RESP
                    // The record type is read as a little-endian int at byte offset 4.
                    int recModeResult = Packet.byteArrayToInt_Little(data, 4);
                    Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_GETRECORD_RESP ==== " + recModeResult);
                    int position = getRecModeListIndex(recModeResult);
                    tvRecording.setText(mRecModeLst[position]);
                    mRecordType = recModeResult;
                    break;
                case 807://灵敏度
                    // Sensitivity is a little-endian int at offset 4; its arrival also enables the
                    // event row.
                    mSensitivity = Packet.byteArrayToInt_Little(data, 4);
                    layoutEvent.setEnabled(true);
                    break;
                case 817://存储卡信息
                    // The total size is a little-endian int at offset 40; when it is zero or more,
                    // the camera is asked whether formatting is supported on channel 0.
                    mTotalSize = Packet.byteArrayToInt_Little(data, 40);
                    if (mTotalSize >= 0 && mCamera != null) {
                        mCamera.getSDCardFormatSupported(0);
                    }
                    break;
                case 833://wifi列表
                    // Layout: a 4-byte little-endian AP count, then one record of stTotalSize
                    // bytes per AP. Each record holds a 32-byte name, then mode, enctype, signal
                    // and status at offsets 32..35, as SetWiFiActivity and WifiSettingActivity read it.
                    int apCount = Packet.byteArrayToInt_Little(data, 0);
                    int stTotalSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    m_wifiList.clear();
                    // At least 40 bytes are needed, which is the count plus one 36-byte record
                    // prefix. The loop stops early once the next record's 36 bytes would run past
                    // the payload, even if apCount claims more.
                    if (apCount > 0 && data.length >= 40) {
                        byte[] tmpArr;
                        for (int i = 0; i < apCount; i++) {
                            if (4 + i * stTotalSize + 36 > data.length) break;
                            tmpArr = new byte[32];
                            // Record i starts at 4 + i * stTotalSize. For example, i = 2 starts at
                            // 4 + 2 * stTotalSize and its status byte sits 35 bytes further on.
                            System.arraycopy(data, 4 + i * stTotalSize, tmpArr, 0, 32);
                            byte mode = data[4 + i * stTotalSize + 32];
                            byte enctype = data[4 + i * stTotalSize + 33];
                            byte signal = data[4 + i * stTotalSize + 34];
                            byte status = data[4 + i * stTotalSize + 35];
                            m_wifiList.add(new AVIOCTRLDEFs.SWifiAp(tmpArr, mode, enctype, signal, status));

                        }
                    }
                    break;
                case 1928:
                    // This message carries no payload that is read here; it only cancels the
                    // pending timeout and hides the overlay.
                    reMoveDelayRun();
                    layout_loading.setVisibility(View.GONE);
                    break;
                case 929://IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP
                    Debug_Log.i(TAG, "回来命令IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP");
                    byte[] TimeZoneData = new byte[256];
                    byte[] cbSize = new byte[4];
                    byte[] isSupprotNTP = new byte[4];
                    byte[] timeZone = new byte[4];

                    // Layout: size at offset 0, the NTP flag at 4 and the zone int at 8, each
                    // little-endian, followed by a 256-byte zero-terminated name at 12. A payload
                    // shorter than 268 bytes makes arraycopy throw.
                    System.arraycopy(data, 0, cbSize, 0, 4);
                    int SIZE = Packet.byteArrayToInt_Little(cbSize);
                    System.arraycopy(data, 0 + 4, isSupprotNTP, 0, 4);
                    int supportNTP = Packet.byteArrayToInt_Little(isSupprotNTP);
                    System.arraycopy(data, 0 + 8, timeZone, 0, 4);
                    int timezone_int = Packet.byteArrayToInt_Little(timeZone);
                    System.arraycopy(data, 0 + 12, TimeZoneData, 0, 256);
                    try {
                        Debug_Log.i(TAG, "回来命令IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP第一个：" + SIZE + "第二个：" + supportNTP + "第三个：" + timezone_int + "第四个：" + new String(getTimeZoneString(TimeZoneData), 0, getTimeZoneString(TimeZoneData).length, "utf-8") + "第五个：" + mCamera.getTimeZone(0));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The decoded zone name is only logged; nothing on this screen is updated from
                    // it.
                    if (supportNTP == 1) {
                        String str = null;
                        try {
                            str = new String(getTimeZoneString(TimeZoneData), 0, getTimeZoneString(TimeZoneData).length, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Debug_Log.i(TAG, "-------------------------str = " + str);
                    }
                    break;
                case 2114://设备配置
                    setDeviceSettings(data);
                    break;
                case 1057://报警配置
                    byte[] INTER = new byte[4];
                    // Bytes 4 to 7 hold the armed flag, sensitivity, preset and mail settings; the
                    // upload interval is a little-endian int in bytes 8 to 11.
                    alarmMotionArmed = data[4];
                    alarmMotionSensitivity = data[5];
                    alarmPreset = data[6];
                    alarmMail = data[7];
                    System.arraycopy(data, 8, INTER, 0, 4);
                    alarmUploadInterval = Packet.byteArrayToInt_Little(INTER, 0);
                    layoutEvent.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Maps a device record type to a label index: 4 gives 0, and any other value, including the
     * initial -1, gives 1.
     */
    private int getRecModeListIndex(int recordType){
        int index=1;
        if (recordType == 4) {
            index =  0;
        }
        return index;
    }
}
