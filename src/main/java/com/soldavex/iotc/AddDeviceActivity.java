/*
 * Adds a camera by its UID. The screen checks the typed name and UID, connects to the device
 * through the camera SDK, binds the device to the logged-in account on a web service, and then
 * stores it locally and returns it to the caller as the activity result. Control runs from the
 * confirm button through checkInfoFomat and checkCon to the camera connection; listener callbacks
 * become Messages on handler, and mHandlerCallBack takes the next step from each connection state
 * or IO reply. Depending on the server's answer, bindDevice leads to a password change on the
 * device (reply 819), goes straight to toHome, or adds the device as it is, and type 2 devices
 * first fetch their channel list (reply 809). addDevice ends the flow, either by writing the
 * database row and the result or by opening SetWiFiActivity, whose result onActivityResult passes
 * on. mIsSetting, the delayRun timeout, uidPwd and newPwd are shared by all of these steps.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.AesUtil;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.DataUtil;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.iot.fragment.HomeFragment;
import com.bradalin.iot.fragment.InitCamFragment;
import com.melvirex.google.GooglePush;
import com.melvirex.jpush.JpushUtil;
import com.melvirex.xinge.XGPush;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The dialog listeners are this activity: clickyes answers the duplicate-UID notice registered in
 * checkInfoFomat, and ok and cancel answer the connect-to-router question asked from onClick.
 */
public class AddDeviceActivity extends Activity implements View.OnClickListener, Custom_OkPW_Dialog.DialogListener,
        Custom_OkCancle_Dialog.OkCancelDialogListener {

    private static final String TAG = "AddDeviceActivity";

    /**
     * onActivityResult handles every request code except REQUEST_CODE_DEV_TYPE, so results for
     * this code are among those it turns into the final device bundle.
     */
    private static final int REQUEST_CODE_WIFI = 0;
    private static final int REQUEST_CODE_DEV_TYPE = 2;

    /**
     * Key and IV that bindDevice passes to AesUtil to encrypt the password and, in the share flow,
     * the whole camera parameter string.
     */
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static final String AES_VI = "AES_IV_PLACEHOLDER";

    private EditText mNameEdtTxt;
    private EditText mUIDEdtTxt;
    private EditText mSecurityEdtTxt;

    /**
     * Target UID. It is first set from the start extras in onCreate, then re-read from the UID
     * field by checkInfoFomat before each attempt.
     */
    private String mUID = "";
    /**
     * Password used to connect in checkCon and reported as view_pwd. It is replaced by newPwd only
     * after the device accepts the change or the share binding succeeds.
     */
    private String uidPwd = "";
    /**
     * Password sent with the bind request; for non-client roles it is also the password set on the
     * device.
     */
    private String newPwd = "";
    private String mNickName = "";

    private LinearLayout layoutPasswd;

    private String mWifiSSID;
    private String mWifiPassword;

    /**
     * Comes from the dev_tmptype extra and is 0 when that extra is absent. The value 2 routes the
     * add through the channel-list reply (809) first.
     */
    private int mDevType = 0;

    private MyCamera mCamera = null;
    /**
     * Sent as wifi_enc in both device bundles this screen returns.
     */
    byte typeEnc = 0;

    /**
     * Only state events for this channel reach the handler, and case 2 compares the reported
     * channel against it.
     */
    private int mSelectedChannel = 0;

    /**
     * Set only by an apuid extra. When true, the confirm button asks the router question before
     * connecting.
     */
    public boolean isConRouter = false;
    //添加後是否進入 WiFi 設定
    public boolean isAPWiFi = false;

    /**
     * Whether the security code is shown in clear text; each tap on btn_addSetSeePW flips it.
     */
    public boolean isSeePW = false;

    /**
     * True from checkCon until the attempt ends. While it is set, the confirm button is ignored,
     * the wrong-password and timeout dialogs may appear, and the 819 reply may go on to add the
     * device.
     */
    private boolean mIsSetting = false;

    private RelativeLayout layout_loading;

    private ImageButton btnSetSeePW;

    /**
     * Carries listener events as Messages to mHandlerCallBack and runs the delayRun timeout, so UI
     * work happens in one place and in arrival order.
     */
    private Handler handler = null;

    /**
     * Account name used for every camera connection and stored with the device row.
     */
    private final String ACCOUNT = "admin";

    /**
     * Role from the SCAN_ROLE extra. The value "client" selects the shared binding, where the
     * device password is not changed.
     */
    private String mScanRole;

    /**
     * Password from the SCAN_PASSWD extra. It is null when no scan supplied it, and checkCon and
     * case 2 treat a blank value like a missing one.
     */
    private String mScanPasswd;

    /**
     * Timeout for one attempt, posted for 20 seconds by checkCon and again by bindDevice. It only
     * clears mIsSetting, hides the loading view and shows the timeout dialog; the camera
     * connection stays as it is.
     */
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {

            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);

            final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(AddDeviceActivity.this,
                    getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();
        }
    };

    /**
     * Events from any camera other than the current mCamera are dropped, so callbacks from a
     * camera that checkCon replaced do not disturb the new attempt.
     */
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

        @Override
        public void receiveChannelInfo(Camera camera, int i, int i1) {
            Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + i + ", resultCode = " + i1);
            if (camera == mCamera) {
                if (i == mSelectedChannel) {
                    // The channel is put in the bundle so that case 2 can match it against
                    // mSelectedChannel again on the handler side.
                    Bundle bundle = new Bundle();
                    bundle.putInt("avChannel", i);
                    Message message = handler.obtainMessage();
                    // The connection state code goes into what, the same field that
                    // receiveIOCtrlData fills with the IO control types this screen handles.
                    message.what = i1;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

        }

        @Override
        public void receiveIOCtrlData(Camera camera, int channel, int i, byte[] bytes) {

            Debug_Log.i(TAG, "==== receiveIOCtrlData ==== type = " + i);

            // Only the replies this screen asks for go on: any other IO type (an event report the
            // device sends by itself) is no connection state for the switch below.
            if (mCamera == camera && (i == 809 || i == 819)) {

                Bundle bundle = new Bundle();
                bundle.putInt("avChannel", channel);
                // Reply payload: case 819 reads its first four bytes, while case 809 does not use
                // it.
                bundle.putByteArray("data", bytes);
                Message message = handler.obtainMessage();
                message.what = i;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Moves the add along through the connection states and IO replies. Case 1 only logs, case 2
     * acts only when the channel is fully up, and every other value ends or advances the attempt.
     */
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {

        @Override
        public void callBack(Message msg) {
            // State messages carry no data entry, so data is null for them; only case 819 reads
            // it.
            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");
            // Any connection state not listed below lands in default and ends the setup like a
            // failure.
            switch (msg.what) {
                // Connecting is only logged, and the timeout keeps running.
                case 1: // CONNECTION_STATE_CONNECTING
                    Debug_Log.i(TAG, " ==== CONNECTION_STATE_CONNECTING ====");
                    break;
                case 2: // CONNECTION_STATE_CONNECTED
                    // Binding starts only when both the session and the selected channel are
                    // connected; a state 2 that arrives earlier or for another channel is ignored.
                    if (mCamera.TK_isSessionConnected()) {
                        if (avChannel == mSelectedChannel) {
                            if (mCamera.TK_isChannelConnected(mSelectedChannel)) {

                                // Example: with no scanned password and none stored, uidPwd is
                                // "88888888", so an owner (a role other than "client") gets a
                                // fresh random newPwd to set on the device. Otherwise newPwd is
                                // the scanned password, or "88888888" when none was scanned, even
                                // if uidPwd came from a stored password.
                                if ("88888888".equals(uidPwd) && !"client".equals(mScanRole)) {
                                    newPwd = DataUtil.getRandomPassword();

                                    bindDevice(mCamera.mUID, newPwd, mNickName);

                                    Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ  ==== send");
                                } else {
                                    if (mScanPasswd == null || mScanPasswd.trim().equals("")) {
                                        newPwd = "88888888";
                                    } else {
                                        newPwd = mScanPasswd;
                                    }

                                    bindDevice(mCamera.mUID, newPwd, mNickName);
                                }
                                Debug_Log.i(TAG, " ==== CONNECTION_STATE_CONNECTED ====");
                            }
                        }
                    }
                    break;
                case 5: // CONNECTION_STATE_WRONG_PASSWORD
                    // A wrong password always drops the connection and ends the attempt. The
                    // dialog appears only while mIsSetting, so a late event after the timeout
                    // closes quietly.
                    Debug_Log.i(TAG, " ==== CONNECTION_STATE_WRONG_PASSWORD ==== mIsSetting = " + mIsSetting);
                    if (mIsSetting) {
                        final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(AddDeviceActivity.this,
                                getText(R.string.tips_passd_error_and_reset_device).toString(),
                                getText(R.string.ok).toString());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }

                    if (mCamera != null) {
                        mCamera.TK_disconnect();
                        mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
                    }

                    reMoveDelayRun();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    break;
                case 819: // IOTYPE_USER_IPCAM_SETPASSWORD_RESP，修改密碼回應

                    // The reply's first four bytes are a little-endian result, so data must hold
                    // at least four bytes or arraycopy throws. A result of 0 means the device took
                    // newPwd, and it is saved where checkCon looks first next time; a non-zero
                    // result skips the saving, but the add below still goes on with uidPwd
                    // unchanged.
                    byte[] result = new byte[4];
                    System.arraycopy(data, 0, result, 0, 4);
                    int res = Packet.byteArrayToInt_Little(result);
                    if (res == 0) {
                        uidPwd = newPwd;
                        DatabaseManager databaseManager = new DatabaseManager(AddDeviceActivity.this);
                        databaseManager.updateDeviceLocalPW(mUID, newPwd);

                        SPUtil.put(AddDeviceActivity.this, mUID + "_passwd", newPwd);
                        SPUtil.put(AddDeviceActivity.this, mUID + "_role", mScanRole);
                    }

                    Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_RESP ==== result =" + res);
                    if (mDevType == 2) {

                        // Type 2: any old channel entry for this UID is replaced by a fresh one,
                        // which MyCamera fills from the 809 reply, and the loading view stays
                        // shown until case 809.
                        for (Iterator iterator = HomeFragment.AllChannelArrayList.iterator(); iterator.hasNext(); ) {
                            CameraAllChannel demo = (CameraAllChannel) iterator.next();
                            if (mCamera.getUID().equals(demo.devUid)) {
                                iterator.remove();
                            }
                        }
                        HomeFragment.AllChannelArrayList.add(new CameraAllChannel(mUID));

                        mCamera.TK_getSupportedStreams();

                        // Case 809 does not check mIsSetting, so clearing the flag and the timeout
                        // here does not stop the add that follows.
                        reMoveDelayRun();
                        mIsSetting = false;
                    } else {

                        // Once the timeout has cleared mIsSetting, this reply only hides the
                        // loading view, and the connection stays open.
                        if (mIsSetting) {
                            if (mCamera != null) {
                                mCamera.TK_disconnect();
                                mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
                            }

                            // addDevice(true) opens the WiFi screen. That happens only after an
                            // apuid start where the user answered yes; every other case adds the
                            // device directly.
                            if (!isConRouter) {
                                addDevice(isConRouter);
                            } else {

                                addDevice(isAPWiFi);
                            }
                        }

                        reMoveDelayRun();
                        mIsSetting = false;
                        layout_loading.setVisibility(View.GONE);
                    }
                    break;
                case 809: // IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP，頻道清單

                    Debug_Log.i(TAG, "0x5b======IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP============ ");

                    DatabaseManager databaseManager = new DatabaseManager(AddDeviceActivity.this);

                    // Finds the list MyCamera filled for this UID after case 819 put a fresh entry
                    // for it.
                    ArrayList<ChannelInfo> mDeviceChannelList = null;
                    for (int i2 = 0; i2 < HomeFragment.AllChannelArrayList.size(); i2++) {
                        if (HomeFragment.AllChannelArrayList.get(i2).devUid.equals(mCamera.getUID())) {
                            mDeviceChannelList = HomeFragment.AllChannelArrayList.get(i2).mChannelInfoList;
                            break;
                        }
                    }

                    Log.e("MyCamera", "Add 0x5b mDeviceChannelList size = " + mDeviceChannelList.size());

                    // 新增子頻道
                    for (ChannelInfo channel : mDeviceChannelList) {
                        // Each reported channel becomes its own database row before the device
                        // itself is added.
                        databaseManager.addChannel(channel.getUID(), channel.getChannelName(), channel.getChannelIndex(),
                                -1);
                    }

                    if (mCamera != null) {
                        mCamera.TK_disconnect();
                        mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
                    }

                    if (!isConRouter) {
                        addDevice(isConRouter);
                    } else {

                        addDevice(isAPWiFi);
                    }

                    layout_loading.setVisibility(View.GONE);

                    break;
                // Any unlisted state also clears the timeout; the timeout dialog appears only if
                // the attempt was still running.
                default:
                    Debug_Log.i(TAG, " ==== CONNECTION_STATE ==== " + msg.what);
                    if (mIsSetting) {
                        final Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(AddDeviceActivity.this,
                                getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                    }

                    reMoveDelayRun();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Sets up the custom title bar with its confirm button, reads the start extras, and shows the
     * UID for editing, while the password row stays hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);

        TextView txtCaption = (TextView) findViewById(R.id.bar_text);
        txtCaption.setText(getText(R.string.dialog_AddCamera));
        ImageButton btnOK = (ImageButton) findViewById(R.id.bar_right_imgBtn);
        btnOK.setBackgroundResource(R.drawable.btn_check);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setOnClickListener(this);

        setContentView(R.layout.add_device);

        // Default for both passwords; a SCAN_PASSWD extra overrides them below.
        uidPwd = "88888888";
        newPwd = "88888888";

        // --------------------------------------------------------------------------

        handler = new BaseHandler<AddDeviceActivity>(mHandlerCallBack);

        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        layout_loading.setVisibility(View.GONE);

        Debug_Log.i(TAG, "isConRouter111 = " + isConRouter);

        // Reset here and set again only by an apuid extra.
        isConRouter = false;

        // Get data
        Bundle bundle = this.getIntent().getExtras();

        // Later keys win: apuid over SCAN_RESULT over uid. Example: extras uid=A and apuid=B give
        // mUID B and the router flow.
        if (bundle != null) {

            if (bundle.containsKey("uid")) {
                mUID = bundle.getString("uid");
            }
            if (bundle.containsKey("SCAN_RESULT")) {
                mUID = bundle.getString("SCAN_RESULT");
            }
            if (bundle.containsKey("SCAN_PASSWD")) {
                newPwd = bundle.getString("SCAN_PASSWD");
                uidPwd = newPwd;
                mScanPasswd = newPwd;
            }
            if (bundle.containsKey("SCAN_ROLE")) {
                mScanRole = bundle.getString("SCAN_ROLE");
            }
            if (bundle.containsKey("apuid")) {
                mUID = bundle.getString("apuid");

                isConRouter = true;
            }
            // getInt gives 0 when dev_tmptype is absent, which selects the plain add path.
            mDevType = bundle.getInt("dev_tmptype");
            Debug_Log.i(TAG, "DevType = " + mDevType);
        }

        mUIDEdtTxt = (EditText) findViewById(R.id.edtUID);
        mSecurityEdtTxt = (EditText) findViewById(R.id.edtSecurityCode);
        mNameEdtTxt = (EditText) findViewById(R.id.edtNickName);

        btnSetSeePW = (ImageButton) findViewById(R.id.btn_addSetSeePW);
        btnSetSeePW.setOnClickListener(this);

        Util.setEditTextInhibitInputSpace(mNameEdtTxt);

        // 將參數顯示出來，待後編輯
        mUIDEdtTxt.setText(mUID);

        layoutPasswd = (LinearLayout) findViewById(R.id.layoutPasswd);

        // checkCon picks the password from stored, scanned or default values rather than from this
        // row.
        layoutPasswd.setVisibility(View.GONE);
        // --------------------------------------------------------------------------
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_addSetSeePW:

                // Changing the transformation method resets the cursor, so its position is saved
                // here and restored after the switch.
                int cursorPosition = mSecurityEdtTxt.getSelectionStart();
                isSeePW = !isSeePW;
                if (isSeePW) {
                    mSecurityEdtTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btnSetSeePW.setBackgroundResource(R.drawable.bt_see_n);
                } else {
                    mSecurityEdtTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btnSetSeePW.setBackgroundResource(R.drawable.bt_see_h);
                }

                mSecurityEdtTxt.setSelection(cursorPosition);
                break;

            case R.id.bar_right_imgBtn:
                // Ignored while an attempt runs, so a second tap cannot start a second connection.
                if (!mIsSetting) {

                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(mNameEdtTxt.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(mUIDEdtTxt.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(mSecurityEdtTxt.getWindowToken(), 0);

                    Log.d(TAG, "isConRouter==" + isConRouter);
                    // Router flow: the answer to the question arrives in ok or cancel, which set
                    // isAPWiFi and then call checkCon.
                    if (isConRouter) {
                        if (checkInfoFomat()) {

                            Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(AddDeviceActivity.this,
                                    getText(R.string.txt_connect_router).toString(), getText(R.string.btnYes).toString(),
                                    getText(R.string.btnNo).toString());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dialog.show();
                            Custom_OkCancle_Dialog.SetDialogListener(this);
                        }
                    } else {
                        if (checkInfoFomat()) {

                            checkCon();

                        }
                    }
                }

                break;
        }

    }

    /**
     * Removing a runnable that is not posted has no effect, so this is called freely before each
     * repost and at every ending.
     */
    private void reMoveDelayRun() {
        // 移除逾時定時
        if (delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
    }

    /**
     * Password order: the one stored under the "<uid>_passwd" key after an earlier success, else
     * the scanned one, else "88888888". Example: a scan gave "abc" and nothing is stored, so
     * uidPwd is "abc".
     */
    private void checkCon() {

        String passwd = "88888888";

        if (mScanPasswd != null && !mScanPasswd.trim().equals("")) {
            passwd = mScanPasswd;
        }

        uidPwd = (String) SPUtil.get(AddDeviceActivity.this, mUID + "_passwd", passwd);

        Log.d(TAG, "uidPwd loaded, mScanPasswd set=" + (mScanPasswd != null));

        layout_loading.setVisibility(View.VISIBLE);

        mIsSetting = true;

        reMoveDelayRun();
        // A new attempt replaces any pending timeout with a fresh 20-second one.
        handler.postDelayed(delayRun, 20000);

        // Drops the previous camera and its listener before a new one is built, so a retry starts
        // from a clean connection.
        if (mCamera != null) {
            mCamera.TK_disconnect();
            mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
        }

        mCamera = new MyCamera(mNickName, mUID, ACCOUNT, uidPwd);

        if (mCamera != null) {
            // Connects and starts channel 0, which equals mSelectedChannel, so that channel's
            // state events pass the filter in receiveChannelInfo. TK_connect registers MyCamera's
            // own listener, which fills the channel list (809) this screen reads: this one comes
            // after it, and before TK_start so that the channel states reach it.
            mCamera.TK_connect(mUID, ACCOUNT, uidPwd);
            Debug_Log.i(TAG, "==== mCamera.TK_registerIOTCListener(this) =====");
            mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
            mCamera.TK_start(0);
        }
    }

    /**
     * Copies the name and UID fields into mNickName and mUID and rejects, each with its own
     * dialog, an empty field, a UID that is not 20 characters after trimming, or a UID already in
     * HomeFragment.CameraList compared ignoring case. Example: 20 characters plus a trailing space
     * pass the length check.
     */
    private boolean checkInfoFomat() {

        mNickName = mNameEdtTxt.getText().toString();
        mUID = mUIDEdtTxt.getText().toString().trim();

        if (mUID.length() == 0 || mNickName.length() == 0) {
            final Custom_Ok_Dialog ok_dialog = new Custom_Ok_Dialog(AddDeviceActivity.this,
                    getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
            ok_dialog.setCanceledOnTouchOutside(false);
            ok_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            ok_dialog.show();
            return false;
        } else {

            if (mUID.length() != 20) {
                // UID 長度必須為 20 碼

                final Custom_Ok_Dialog ok_dialog = new Custom_Ok_Dialog(AddDeviceActivity.this,
                        getText(R.string.tips_dev_uid_character).toString(), getText(R.string.ok).toString());
                ok_dialog.setCanceledOnTouchOutside(false);
                ok_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                ok_dialog.show();

                return false;
            }

            boolean isUIDDuplicated = false;

            // 判斷 UID 是否重複
            for (MyCamera camera : HomeFragment.CameraList) {

                if (mUID.equalsIgnoreCase(camera.getUID())) {

                    isUIDDuplicated = true;

                    break;
                }
            }

            if (isUIDDuplicated) {

                Custom_OkPW_Dialog dialog = new Custom_OkPW_Dialog(AddDeviceActivity.this,
                        getText(R.string.txt_add_camera_duplicated).toString(), getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                // The confirm on this dialog comes back as clickyes, which ends the screen with
                // result 21.
                Custom_OkPW_Dialog.registDialogListener(this);
                dialog.show();

                return false;

            } else {

                return true;
            }
        }
    }

    /**
     * The parameter hides the field of the same name. true opens SetWiFiActivity with the device
     * bundle and waits for its result; false registers the UID with the push service chosen by
     * InitCamFragment.PUSH_TYPE, inserts the device row and returns the bundle with its db_id. It
     * returns true on both paths.
     */
    private boolean addDevice(boolean isConRouter) {

        Bundle bundle = new Bundle();
        bundle.putString("dev_nickname", mNickName);
        bundle.putString("dev_uid", mUID);
        bundle.putString("dev_name", "");
        bundle.putString("dev_pwd", "");
        bundle.putString("wifi_ssid", mWifiSSID);
        bundle.putString("wifi_password", mWifiPassword);
        bundle.putInt("wifi_enc", typeEnc);
        bundle.putString("view_acc", "admin");
        // The password travels as view_pwd, while dev_pwd stays empty.
        bundle.putString("view_pwd", uidPwd);
        bundle.putInt("video_quality", 0);
        bundle.putInt("camera_channel", 0);

        bundle.putInt("dev_type", mDevType);

        if (isConRouter) {

            Intent intent = new Intent(this, SetWiFiActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_WIFI);

        } else {

            // A PUSH_TYPE other than 0, 1, 3 or 4 skips push registration and still adds the
            // device.
            if (InitCamFragment.PUSH_TYPE == 3) {
                // JPush
                Debug_Log.d(TAG, "mUID==" + mUID);
                JpushUtil.addTags(getApplicationContext(), mUID);
            } else if (InitCamFragment.PUSH_TYPE == 0
                    || InitCamFragment.PUSH_TYPE == 4) {
                // 信鸽推送
                XGPush.mapping(this, mUID);
            } else if (InitCamFragment.PUSH_TYPE == 1) {
                // Google 推送
                GooglePush.mapping(this, mUID);
            }

            // 新增裝置
            DatabaseManager databaseManager = new DatabaseManager(this);
            // uidPwd is stored here, and it equals newPwd only when the change or the share
            // binding succeeded.
            long id = databaseManager.addDevice(mNickName, mUID, "", "", ACCOUNT, uidPwd,
                    3, 0,
                    mDevType);

            bundle.putLong("db_id", id);

            Toast.makeText(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();

            // 回傳
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

        return true;
    }

    /**
     * Passes on the WiFi screen's result. For any request code other than REQUEST_CODE_DEV_TYPE
     * with RESULT_OK, the device bundle is rebuilt with the SSID, WiFi password and db_id from the
     * returned extras and this screen finishes; other result codes leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CODE_DEV_TYPE) {

            if (resultCode == RESULT_OK) {
                Bundle bundle2 = data.getExtras();

                Bundle bundle = new Bundle();
                bundle.putString("dev_nickname", mNickName);
                bundle.putString("dev_uid", mUID);
                bundle.putString("dev_name", "");
                bundle.putString("dev_pwd", "");
                bundle.putString("wifi_ssid", bundle2.getString("ssid"));
                bundle.putString("wifi_password", bundle2.getString("ssidpw"));
                bundle.putInt("wifi_enc", typeEnc);
                bundle.putString("view_acc", "admin");
                bundle.putString("view_pwd", uidPwd);
                bundle.putInt("video_quality", 0);
                bundle.putInt("camera_channel", 0);

                bundle.putInt("dev_type", mDevType);

                bundle.putLong("db_id", bundle2.getLong("db_id"));

                Debug_Log.i(TAG, "==== dev_nickname ==== " + mNickName);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Success path of the share binding. It does the same as case 819 with a result of 0 but sends
     * no password change to the device: it saves newPwd as the device's password, then either
     * refreshes the channel list for type 2 or adds the device.
     */
    private void toHome() {
        uidPwd = newPwd;

        DatabaseManager databaseManager2 = new DatabaseManager(AddDeviceActivity.this);
        databaseManager2.updateDeviceLocalPW(mUID, newPwd);
        SPUtil.put(AddDeviceActivity.this, mUID + "_passwd", newPwd);
        SPUtil.put(AddDeviceActivity.this, mUID + "_role", mScanRole);

        if (mDevType == 2) {

            for (Iterator iterator = HomeFragment.AllChannelArrayList.iterator(); iterator.hasNext(); ) {
                CameraAllChannel demo = (CameraAllChannel) iterator.next();
                if (mCamera.getUID().equals(demo.devUid)) {
                    iterator.remove();
                }
            }
            HomeFragment.AllChannelArrayList.add(new CameraAllChannel(mUID));

            mCamera.TK_getSupportedStreams();

            reMoveDelayRun();
            mIsSetting = false;
        } else {

            if (mIsSetting) {
                if (mCamera != null) {
                    mCamera.TK_disconnect();
                    mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
                }

                if (!isConRouter) {
                    addDevice(isConRouter);
                } else {

                    addDevice(isAPWiFi);
                }
            }

            reMoveDelayRun();
            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);
        }
    }


    /**
     * Binds uid to the logged-in account on the server. The "client" role sends uid, encrypted
     * password and role as one encrypted string and continues in toHome; any other role sends uid,
     * name, encrypted password and devType 0 as an object, and on code 2000 asks the device to
     * change its password, whose reply reaches case 819. With no login nothing is sent, and the
     * timeout posted by checkCon ends the attempt.
     */
    private void bindDevice(final String uid, final String newPwd, final String nickname) {

        Log.d(TAG, "role==" + mScanRole);
        if (AccountUtil.getInstance().isLogin(AddDeviceActivity.this)) {
            layout_loading.setVisibility(View.VISIBLE);
            reMoveDelayRun();
            // Gives the server round trip its own 20 seconds.
            handler.postDelayed(delayRun, 20000);

            if ("client".equals(mScanRole)) {
                RequestDataBase requestDataBase = new RequestDataBase(AddDeviceActivity.this);
                String token = AccountUtil.getInstance().getToken(AddDeviceActivity.this);
                long id = AccountUtil.getInstance().getAccountInfo(AddDeviceActivity.this).getUserId();
                AesUtil aesUtil = new AesUtil();
                String encode = aesUtil.encrypt(AES_KEY, AES_VI, newPwd);
                RequestDataBase params2 = new RequestDataBase(AddDeviceActivity.this);
                params2.put("uid", uid);
                params2.put("password", encode);
                params2.put("role", mScanRole);
                // The password is encrypted twice: once alone, then again inside the whole
                // parameter string.
                String encode2 = aesUtil.encrypt(AES_KEY, AES_VI, params2.toString());
                requestDataBase.put("id", id);
                requestDataBase.put("token", token);
                requestDataBase.put("camera", encode2);
                HttpUtil.getInstance().post("https://camera-api.example:443/camera/app/v1/bindCameraByShare", requestDataBase, new TypeToken<BaseVo>() {
                }.getType(), new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        BaseVo baseVo = (BaseVo) o;
                        // Any code other than 2000 only shows the server's message, and the
                        // running timeout later ends the attempt.
                        if (2000 == baseVo.getCode()) {
                            toHome();
                        } else {
                            ToastUtil.showToast(AddDeviceActivity.this, baseVo.getMessage());
                        }

                    }

                    @Override
                    public void onError(String url, Exception e) {

                        // A failed request clears the loading view, the timeout and mIsSetting.
                        layout_loading.setVisibility(View.GONE);
                        mIsSetting = false;
                        reMoveDelayRun();
                        ToastUtil.showToast(AddDeviceActivity.this, R.string.str_login_failure);
                    }
                });

            } else {
                RequestDataBase requestDataBase = new RequestDataBase(AddDeviceActivity.this);
                String token = AccountUtil.getInstance().getToken(AddDeviceActivity.this);
                long id = AccountUtil.getInstance().getAccountInfo(AddDeviceActivity.this).getUserId();
                AesUtil aesUtil = new AesUtil();
                String encode = aesUtil.encrypt(AES_KEY, AES_VI, newPwd);
                RequestDataBase params2 = new RequestDataBase(AddDeviceActivity.this);
                params2.put("uid", uid);
                params2.put("name", nickname);
                params2.put("password", encode);
                params2.put("devType", 0);
                requestDataBase.put("id", id);
                requestDataBase.put("token", token);
                requestDataBase.put("camera", params2);
                HttpUtil.getInstance().post("https://camera-api.example:443/camera/app/v1/bindCamera", requestDataBase, new TypeToken<BaseVo>() {
                }.getType(), new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        BaseVo baseVo = (BaseVo) o;
                        if (2000 == baseVo.getCode()) {
                            // The device gets mCamera's current password as the old one; case 819
                            // saves newPwd once the device accepts it.
                            mCamera.commandSetPasswordWithOld(mCamera.getPassword(), AddDeviceActivity.this.newPwd);
                        } else if (2003 == baseVo.getCode()) {
                            boolean isContain = true;
                            if (HomeFragment.CameraList != null && HomeFragment.CameraList.size() > 0) {
                                for (Iterator<MyCamera> iterator = HomeFragment.CameraList.iterator(); iterator.hasNext(); ) {

                                    MyCamera camera = iterator.next();
                                    if (camera.getUID().equals(mCamera.mUID)) {
                                        isContain = false;
                                        break;
                                    }
                                }

                            }

                            if (isContain) {

                                if (mDevType == 2) {

                                    for (Iterator iterator = HomeFragment.AllChannelArrayList.iterator(); iterator.hasNext(); ) {
                                        CameraAllChannel demo = (CameraAllChannel) iterator.next();
                                        if (mCamera.getUID().equals(demo.devUid)) {
                                            iterator.remove();
                                        }
                                    }
                                    HomeFragment.AllChannelArrayList.add(new CameraAllChannel(mUID));

                                    mCamera.TK_getSupportedStreams();

                                    reMoveDelayRun();
                                    mIsSetting = false;
                                } else {

                                    if (mIsSetting) {
                                        if (mCamera != null) {
                                            mCamera.TK_disconnect();
                                            mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
                                        }

                                        if (!isConRouter) {
                                            addDevice(isConRouter);
                                        } else {

                                            addDevice(isAPWiFi);
                                        }
                                    }

                                    reMoveDelayRun();
                                    mIsSetting = false;
                                    layout_loading.setVisibility(View.GONE);
                                }
                            }
                        }
                        // The server's message is shown for every code, 2000 included.
                        ToastUtil.showToast(AddDeviceActivity.this, baseVo.getMessage());
                    }

                    @Override
                    public void onError(String url, Exception e) {

                        if (mCamera != null) {
                            mCamera.TK_disconnect();
                            mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
                        }
                        mIsSetting = false;
                        layout_loading.setVisibility(View.GONE);
                        reMoveDelayRun();
                        ToastUtil.showToast(AddDeviceActivity.this, R.string.str_login_failure);
                    }
                });
            }
        }

    }

    /**
     * After the duplicate-UID notice, the caller gets result code 21 with an empty intent.
     */
    @Override
    public void clickyes(int index) {
        setResult(21, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {

        mIsSetting = false;

        reMoveDelayRun();

        if (mCamera != null) {
            Debug_Log.d(TAG, " ==== onDestroy ====");
            mCamera.TK_disconnect();
            mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
        }

        super.onDestroy();
    }

    /**
     * User chose WiFi setup: with isAPWiFi true, the final addDevice opens SetWiFiActivity.
     */
    @Override
    public void ok() {

        isAPWiFi = true;

        checkCon();
    }

    /**
     * User declined: the device is added directly after binding, without the WiFi screen.
     */
    @Override
    public void cancel() {

        isAPWiFi = false;

        checkCon();
    }

}
