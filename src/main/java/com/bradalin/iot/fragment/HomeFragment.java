/*
 * Shows the user's cameras as a vertical list of snapshot cards and keeps each card's status badge
 * and thumbnail in step with the camera sessions. It routes taps, long presses, broadcasts and the
 * results of other screens to the live-view, call, QR-sharing, password-change and removal flows.
 * CameraList and DeviceList, inherited from the base fragment, are paired by index: setupView
 * builds one card per pair, stores it in maps under the device UUID and attaches a MyIstate that
 * reloads the saved snapshot file. Connection-state callbacks from the base class all end in
 * setDeviceStatus, which finds the card by UUID. Removal runs from a long press to a confirm
 * dialog, then unBindDevice (server request plus debind command), then either
 * getIotypeUserDebindDeviceResp or a 15-second fallback, and finally deleteOneMonitor. The
 * broadcast receiver is registered on the first onResume and released in onDestroy, which also
 * disconnects every camera.
 */
package com.bradalin.iot.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldavex.iotc.CameraAllChannel;
import com.soldavex.iotc.ChannelViewActivity;
import com.soldavex.iotc.Custom_Dialog_Edit;
import com.soldavex.iotc.Custom_OkPW_Dialog;
import com.soldavex.iotc.Custom_Ok_Dialog;
import com.soldavex.iotc.DatabaseManager;
import com.soldavex.iotc.Debug_Log;
import com.soldavex.iotc.DeviceInfo;
import com.soldavex.iotc.DialogCorner;
import com.soldavex.iotc.FisheyeLiveViewActivity;
import com.soldavex.iotc.LiveViewNewActivity;
import com.soldavex.iotc.PhoneCallActivity;
import com.soldavex.iotc.R;
import com.soldavex.iotc.SelectDeviceTypeDialog;
import com.soldavex.iotc.Util;
import com.soldavex.iotc.camera.IState;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.AesUtil;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.SPUtil;
import com.soldavex.iotc.utils.ThreadPoolProxy;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.iot.activity.login.LoginActivity;
import com.bradalin.iot.model.DeviceVo;
import com.melvirex.jpush.JpushUtil;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Besides being a click and refresh listener, the fragment receives clickyes from the password
 * dialog and OnSnapshotComplete from the camera layer, and overrides the base fragment's
 * connection and IO-control callbacks.
 */
public class HomeFragment extends InitCamFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Custom_OkPW_Dialog.DialogListener, CameraListener{

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance; a
     * later call reuses the same view tree.
     */
    private View rootView = null;

    private static final String TAG = "HomeFragment";
    private LinearLayout cam_list_ll;
    private LayoutInflater mInflater;
    public static int nShowMessageCount = 0;

    /**
     * Card view of each device keyed by its UUID, filled by setupView and by the camera-add
     * result, emptied entry by entry in deleteOneMonitor and read by setDeviceStatus to update a
     * card's badge.
     */
    private HashMap<String, View> maps;
    private SharedPreferences mCodecSettings;
    /**
     * Set in setupView from the "unavailable" flag of the "CodecSettings" preferences; it is
     * static, so every instance and other classes see the last value read.
     */
    public static boolean isRunSoft = false;
    public static boolean isFirstLaunch = true;
    /**
     * Reset to -1 in onCreateView; onActivityResult only reconnects after live view returns while
     * it is still -1.
     */
    private int mCustomURL_CmdID;
    public static final int CAMERA_MAX_LIMITS = 16;
    public static final int MONITOR_MAX_LIMITS = 64;
    public static final int MODE_EVENT = 0;
    public static final int MODE_GALLERY = 1;
    public static final int SHOW_WAKEUP_BTN = 1001;
    public static final int HIDE_WAKEUP_BTN = 1000;
    public static final int CLEAR_ALL = -1;
    public static final int REQUEST_CODE_CAMERA_ADD = 0;
    public static final int REQUEST_CODE_CAMERA_VIEW = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT = 2;
    public static final int REQUEST_CODE_CAMERA_EVENT_LIST = 3;
    public static final int REQUEST_CODE_CAMERA_SELECT_MONITOR = 4;
    public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;
    public static final int REQUEST_CODE_LOGIN = 7;
    public static final int REQUEST_CODE_LOGIN_QUIT = 8;
    public static final int REQUEST_CODE_PUSH_SETTINGS = 9;
    public static final int RESULT_QR_DUPLICATED = 21;
    public static final boolean SUPPORT_EASY_WIFI_SETING = true;
    public final int REQUEST_CODE_XMCALL = 262;
    /**
     * Sized by CAMERA_MAX_LIMITS (16).
     */
    private int[] mnSelChannelID = new int[CAMERA_MAX_LIMITS];
    /**
     * Only index 0 is read here, as the channel passed to TK_stopShow when a camera is removed; it
     * stays 0 unless other code writes it.
     */
    public int[] arrSelectedChannel = new int[4]; // to save the selected four channel for quad mode
    private boolean mRemoving = false;
    /**
     * Wake-up related flags; isSupportWakeup is loaded from the "wakeup" key of the "Swich
     * Setting" preferences in setupView.
     */
    private boolean mIsSleep = false;
    private boolean mIsWakeUp = false;
    public static boolean mStartShowWithoutIOCtrl = false;
    private RelativeLayout layout_no_device = null;
    private boolean con_isWakeup = false;
    private boolean isSupportWakeup = false;
    public static boolean isAutoRunLive = false;
    /**
     * True while a password change or removal is in progress; getIotypeUserIpcamSetPasswordResp
     * only acts on a reply while this is true, and both timeout runnables reset it.
     */
    private boolean mIsSetting = false;
    /**
     * Set by the long-press runnable once it fires, so a second firing is ignored and the
     * ACTION_UP that ends the press does not cancel anything.
     */
    private boolean mIsClick = false;
    /**
     * Set on every ACTION_DOWN and cleared when the long-press dialog opens; OnBtnClickListener
     * only opens live view while it is true, so the click after a long press is swallowed.
     */
    private boolean mToNext = false;

    /**
     * UID and UUID of the camera whose card was last pressed; the long-press runnable and its
     * dialog look devices up by this pair and reset both to "" when the dialog is answered.
     */
    private String lastClickUID = "";
    private String lastClickUUID = "";

    /**
     * tmp_oldpw is what the "old password" field must match, tmp_newpw holds the requested
     * password until the camera replies, and tmp_UID picks the camera to send the change to.
     */
    private String tmp_oldpw = "";
    private String tmp_newpw = "";
    private String tmp_UID = "";
    /**
     * Cleared each time the dialog opens and set only once the change command has been sent, so a
     * reply with nothing pending is ignored.
     */
    private boolean isModifyPassword = false;

    /**
     * Screen size in pixels, taken in onCreateView and used by getViewFone to give each preview
     * full width and a 16:9 height.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private SelectDeviceTypeDialog devicetype_dialog = null;

    /**
     * Only the most recent share QR bitmap is kept; the previous one is recycled before a new one
     * is drawn.
     */
    private Bitmap bitmapQRCODE;

    /**
     * Camera and device waiting for removal; set after the server accepts the unbind and consumed,
     * then cleared, by the debind reply or by the fallback runnable.
     */
    private MyCamera delCam = null;
    private DeviceInfo delDevInfo = null;

    /**
     * Callback does nothing; the handler is used only to post and cancel the delayed runnables of
     * this fragment.
     */
    private Handler handler = new BaseHandler<>(new BaseHandler.BaseHandlerCallBack() {
        @Override
        public void callBack(Message message) {

        }
    });


    public HomeFragment() {

    }

    /**
     * Static factory; the fragment takes no arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView=======");
        // Only the first call inflates; later calls skip inflation, but everything below still
        // runs again, including setupView.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_home_test, container, false);
        }
        // A fresh filter each time; onResume adds the two actions to it and registers the receiver
        // only on the first resume.
        filter = new IntentFilter();

        // Screen size of the default display, read before any card is built because getViewFone
        // sizes each preview from it.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        maps = new HashMap<String, View>();
        mCustomURL_CmdID = -1;

        // When the host activity was started with extras, eventToActivity may open the matching
        // device's viewer straight away, before the card list is built.
        final Bundle bundle = getActivity().getIntent().getExtras();
        boolean isNull = (bundle == null)? true: false;
        Debug_Log.i(TAG, " onCreate extras = null is " + isNull);
        if(bundle != null){
            eventToActivity(getActivity().getIntent());
        }
        initView();
        return rootView;
    }


    @Override
    public void initData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG,"onActivityCreated=======");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate=======");
    }

    @Override
    public void initView() {
        setupView();
    }

    @Override
    public void onClick(View view) {
        // A camera's name opens MainActivity's quick menu for that camera.
        DeviceInfo device = (DeviceInfo) view.getTag();
        // The role falls back to "admin" when none is stored for the UID.
        EventBus.getDefault().post(new DeviceVo(device.UID, device.NickName, (String) SPUtil.get(getActivity(), device.UID + "_role", "admin"), device.Type));
    }

    /**
     * True while a removal is in progress; setDeviceStatus ignores connection updates meanwhile,
     * because the card may be about to vanish.
     */
    private boolean delSettings = false;
    /**
     * Cancels a pending password-change timeout, if any.
     */
    private void reMoveDelayRunOK(){
        if (delayRun != null)
            handler.removeCallbacks(delayRun);
    }
    /**
     * Cancels a pending removal fallback, if any.
     */
    private void reMoveDelayRunUndebind(){
        if (delayRunUndebind != null) {
            handler.removeCallbacks(delayRunUndebind);
        }
    }
    /**
     * Runs when the camera answers the debind command: the fallback is cancelled and the local
     * removal completes at once instead of after 15 seconds.
     */
    @Override
    protected void getIotypeUserDebindDeviceResp() {
        Log.d(TAG,"getIotypeUserDebindDeviceResp----");
        reMoveDelayRunUndebind();
        delSettings = false;
        layout_loading.setVisibility(View.GONE);
        // Both are only set after the server accepted the removal, so a reply without that
        // acceptance removes nothing.
        if (delCam != null && delDevInfo != null)
            deleteOneMonitor(delCam, delDevInfo);
        delCam = null;
        delDevInfo = null;
    }

    /**
     * Fallback armed by unBindDevice: 15 seconds later it ends the removal state and, if the
     * server accepted the request, removes the device locally even when the camera never replied.
     */
    private Runnable delayRunUndebind = new Runnable() {
        @Override
        public void run() {
            mIsSetting = false;
            delSettings = false;
            layout_loading.setVisibility(View.GONE);
            if (delCam != null && delDevInfo != null)
                deleteOneMonitor(delCam, delDevInfo);
            delCam = null;
            delDevInfo = null;
        }
    };


    /**
     * Asks the server to remove the camera for this user (user id, camera UID and session token),
     * with a loading overlay and the 15-second fallback armed first. On code 2000 an owner also
     * sends a debind command over a fresh session, and the pair is stored for local removal; a
     * client skips the command and is removed when the fallback fires. Any other code shows the
     * server message, stores nothing, and lets the fallback hide the overlay later. A network
     * error cancels the fallback, so nothing is removed.
     */
    private void unBindDevice(final MyCamera camera, final DeviceInfo dev, final boolean roleClient) {
        Log.d(TAG,"unBindDevice--------------");
        delSettings = true;
        layout_loading.setVisibility(View.VISIBLE);
        // Cancels an earlier fallback so only one is pending.
        reMoveDelayRunUndebind();
        postDelayed(delayRunUndebind,15000);
        String mUID = camera.mUID;
        RequestDataBase request = new RequestDataBase(getActivity());
        request.put("id", AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId());
        request.put("uid", mUID);
        request.put("token", AccountUtil.getInstance().getToken(getActivity()));
        HttpUtil.getInstance().post("http://camera.example:443/camera/app/v1/removeCamera", request, new TypeToken<BaseVo>(){}.getType(), new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                BaseVo baseVo = (BaseVo)result;
                Log.d(TAG,"unBindDevice--.code="+baseVo.getCode());
                if (2000 == baseVo.getCode()){
                    Log.d(TAG,"unBindDevice--.roleClient="+roleClient+",dev.ChannelIndex="+dev.ChannelIndex);
                    // Only an owner sends the debind command; a client relies on the fallback.
                    if (!roleClient)
                        ThreadPoolProxy.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (camera != null && dev != null) {
                                    // The session is restarted before the command: stop channel 0,
                                    // disconnect, reconnect with the stored view credentials,
                                    // start channel 0, pause 500 ms, then send the debind, all on
                                    // a pool thread 300 ms after the server reply.
                                    camera.TK_stop(0);
                                    camera.TK_disconnect();
                                    camera.TK_connect(dev.UID, dev.View_Account, dev.View_Password);
                                    camera.TK_start(0);
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    camera.TK_commandSetDebindDevice();
                                }
                            }
                        }, 300);
                    // Recorded right after scheduling; the debind reply or the fallback, whichever
                    // comes first, performs the removal and clears them.
                    delCam = camera;
                    delDevInfo = dev;
                }else{
                    ToastUtil.showToast(getActivity(), baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // Cancelling the fallback here means the device stays in the list after a failed
                // request.
                layout_loading.setVisibility(View.GONE);
                reMoveDelayRunUndebind();
                delSettings = false;
                ToastUtil.showToast(getActivity(), R.string.str_del_failure);
                return;
            }
        });
    }

    /**
     * 20-second timeout for a password change: if no reply cancels it first, it ends the setting
     * state, hides the overlay and shows a timeout dialog. The OK button arms it; every validation
     * failure, the reply handler and onDestroy cancel it.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);
            Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
            dlg.setCanceledOnTouchOutside(false);
            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dlg.show();
        }
    };

    // 长按设备画面时弹出删除确认框
    private Runnable longClickdelayRun = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted once per ACTION_DOWN; the flag keeps it from acting twice for
            // the same press.
            if (mIsClick)
                return;
            mIsClick = true;
            // Removing a device needs a login: without one the login screen opens and the host
            // activity closes.
            if (!AccountUtil.getInstance().isLogin(getActivity())) {
                LoginActivity.start(getActivity());
                getActivity().finish();
                return;
            }
            // Finds the pressed device by both UUID and UID, compared case-insensitively.
            DeviceInfo clickDev = null;
            for (DeviceInfo device : DeviceList) {
                if (lastClickUUID.equalsIgnoreCase(device.UUID) && lastClickUID.equalsIgnoreCase(device.UID)) {
                    clickDev = device;
                    break;
                }
            }
            if (clickDev != null) {
                String online = getActivity().getString(R.string.str_online);
                String offline = getActivity().getString(R.string.str_offline);
                Log.d(TAG, "status==" + clickDev.Status);
                // While the status is neither the online nor the offline string (for example still
                // connecting) removal is refused, and mIsClick is reset so a later long press can
                // try again; a device that is not found is not checked.
                if (!online.equals(clickDev.Status) && !offline.equals(clickDev.Status)) {
                    Toast.makeText(getActivity().getApplicationContext(), getText(R.string.str_connecting_and_wait), Toast.LENGTH_SHORT).show();
                    mIsClick = false;
                    return;
                }
            }
            // A device whose stored role is "client" is only unbound from this user, so it gets a
            // different confirm text and no debind command; an empty or missing UID counts as
            // owner.
            final boolean roleClient = lastClickUID != null && !lastClickUID.trim().equals("")
                    && "client".equals((String)SPUtil.get(getActivity(), lastClickUID + "_role", ""));
            int tipsId = roleClient ? R.string.tips_remove_camera_confirm : R.string.str_del_reboot;
            final Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(getActivity(), getText(tipsId).toString(), getText(R.string.btnNo).toString(), getText(R.string.btnYes).toString(), false);
            dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
                @Override
                public void right_click() {
                    dlg.dismiss();
                    // Device and camera are looked up again when Yes is pressed, by the same
                    // UID/UUID pair; unBindDevice only runs if both are still found.
                    DeviceInfo deletDev = null;
                    for (DeviceInfo device : DeviceList) {
                        if (lastClickUUID.equalsIgnoreCase(device.UUID) && lastClickUID.equalsIgnoreCase(device.UID)) {
                            deletDev = device;
                            break;
                        }
                    }
                    MyCamera deletCam = null;
                    for (MyCamera camera : CameraList) {
                        if (lastClickUUID.equalsIgnoreCase(camera.getUUID()) && lastClickUID.equalsIgnoreCase(camera.getUID())) {
                            deletCam = camera;
                            break;
                        }
                    }
                    if (deletCam != null && deletDev != null) {
                        unBindDevice(deletCam, deletDev, roleClient);
                    }
                    lastClickUID = "";
                    lastClickUUID = "";
                }

                @Override
                public void left_click() {
                    lastClickUID = "";
                    lastClickUUID = "";
                    dlg.dismiss();
                }
            });
            // Clearing this before the dialog shows keeps the click that ends the long press from
            // opening live view.
            mToNext = false;
            dlg.show();
        }
    };

    private void reMoveLongClickdelayRun(){
        if (longClickdelayRun != null)
            handler.removeCallbacks(longClickdelayRun);
    }

    /**
     * Opens the change-password dialog and registers itself again as the OK dialog's listener. OK
     * shows the overlay and arms the timeout, then checks in order: any field empty, old password
     * not equal to tmp_oldpw, new and confirm differ, old equals new ignoring case, and new
     * shorter than 6, longer than 20 or failing Util.isMuxCharNum. Each failure closes the dialog
     * and shows its own message. Example: old "abc123", new and confirm "ABC123" passes the match
     * check but fails the case-insensitive one.
     */
    @Override
    public void clickyes(int index) {
        Debug_Log.i(TAG, "==== clickyes ====");
        Custom_OkPW_Dialog.registDialogListener(this);
        isModifyPassword = false;
        final AlertDialog.Builder popDlg = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog));
        final AlertDialog dlg = popDlg.create();
        dlg.setIcon(android.R.drawable.ic_menu_more);
        final View modify_passwordlayout = dlg.getLayoutInflater().inflate(R.layout.modify_security_code, null);
        dlg.setView(modify_passwordlayout);
        final EditText edtOldPassword = (EditText) modify_passwordlayout.findViewById(R.id.edtOldPassword);
        final EditText edtNewPassword = (EditText) modify_passwordlayout.findViewById(R.id.edtNewPassword);
        final EditText edtConfirmPassword = (EditText) modify_passwordlayout.findViewById(R.id.edtConfirmPassword);
        final Button btnOk = (Button) modify_passwordlayout.findViewById(R.id.btnOK);
        final Button btnCancel = (Button) modify_passwordlayout.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The overlay and timeout are set up before validation, so every failure branch
                // below has to undo them.
                progress_txt.setText(getText(R.string.txt_processing));
                layout_loading.setVisibility(View.VISIBLE);
                mIsSetting = true;
                reMoveDelayRunOK();
                handler.postDelayed(delayRun,20000);
                String oldPassword = edtOldPassword.getText().toString();
                String newPassword = edtNewPassword.getText().toString();
                String confirmPassword = edtConfirmPassword.getText().toString();
                Debug_Log.i(TAG, "==== CheckPw easy password ====");

                if (oldPassword.length() == 0 || newPassword.length() == 0|| confirmPassword.length() == 0) {
                    reMoveDelayRunOK();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog mDialog = new Custom_OkPW_Dialog(getActivity(),
                            getText(R.string.tips_all_field_can_not_empty).toString(),
                            getText(R.string.ok).toString());
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    mDialog.show();
                    return;
                } else if (!oldPassword.equals(tmp_oldpw)) {
                    reMoveDelayRunOK();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog mDialog = new Custom_OkPW_Dialog(getActivity(),
                            getText(R.string.tips_old_password_is_wrong).toString(),
                            getText(R.string.ok).toString());
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    mDialog.show();
                    return;
                } else if (!newPassword.equals(confirmPassword)) {
                    reMoveDelayRunOK();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog mDialog = new Custom_OkPW_Dialog(getActivity(),
                            getText(R.string.tips_new_passwords_do_not_match).toString(),
                            getText(R.string.ok).toString());
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    mDialog.show();
                    return;
                } else if(oldPassword.equalsIgnoreCase(confirmPassword)){
                    reMoveDelayRunOK();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog mDialog = new Custom_OkPW_Dialog(getActivity(),
                            getText(R.string.tips_old_password_is_sametonewpwd).toString(),
                            getText(R.string.ok).toString());
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    mDialog.show();
                    return;
                } else if (newPassword.length() < 6 || newPassword.length() > 20 || !Util.isMuxCharNum(newPassword)) {
                    reMoveDelayRunOK();
                    mIsSetting = false;
                    layout_loading.setVisibility(View.GONE);
                    dlg.dismiss();
                    Custom_OkPW_Dialog mDialog = new Custom_OkPW_Dialog(getActivity(),
                            getText(R.string.txt_Change_Password).toString(),
                            getText(R.string.ok).toString());
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    mDialog.show();
                    return;
                } else {
                    // The command goes to the first camera whose UID matches tmp_UID; with none
                    // found nothing is sent, and the overlay stays until delayRun shows the
                    // timeout.
                    MyCamera temp = null;
                    for (MyCamera camera : CameraList) {
                        if (tmp_UID.equalsIgnoreCase(camera.getUID())) {
                            temp = camera;
                            break;
                        }
                    }
                    if (temp != null) {
                        temp.TK_commandSetPasswordWithOld(oldPassword,newPassword);
                        // Kept for the reply handler, which writes it to the device and the
                        // database on success.
                        tmp_newpw = newPassword;
                        isModifyPassword = true;
                        Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
                    }
                    dlg.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * After a snapshot is saved, every camera gets this fragment as its listener again and every
     * card reloads its thumbnail file.
     */
    @Override
    public void OnSnapshotComplete() {
        Debug_Log.i(TAG, "==== OnSnapshotComplete ======= ");
        for (MyCamera camera : CameraList){
            camera.SetCameraListener(this);
            camera.iState.getState(0, null);
        }
    }

    /**
     * Registration flag; it is never reset here, so the receiver is registered at most once per
     * instance.
     */
    private boolean mainReceiverFlag = false;//广播是否注册标志

    // 接收推送和删除设备的广播
    private BroadcastReceiver mainReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG,"mainReceiver action = " + action);

            // A push for a known UID with event type "2000" opens the call screen; other events
            // are only logged. Every device with that UID is visited, so duplicates would open it
            // again.
            if (action.equals("pushReceiver")) {
                String dev_uid = intent.getExtras().getString("push_dev_uid");
                String dev_alert = intent.getExtras().getString("push_dev_alert");
                String event_type = intent.getExtras().getString("push_event_type");
                String dev_sound = intent.getExtras().getString("push_sound");
                for (DeviceInfo device : DeviceList) {
                    if (device.UID.equalsIgnoreCase(dev_uid)){
                        Debug_Log.d("jdoeTPNS", "dev_uid = " + dev_uid + " dev_alert = " + dev_alert + " event_type = " + event_type + " dev_sound = " + dev_sound);
                        if(event_type.equalsIgnoreCase("2000")){
                            eventToCallActivity(intent);
                        }
                        Debug_Log.d("jdoe","pushReceiver");
                    }
                }
            } else if (action.equals("deleteReceiver")){
                // A removal request names the device by UUID and UID; it starts the same unbind
                // flow as the long-press dialog, with the role read from the camera's stored
                // "_role" value.
                String dev_uuid = intent.getExtras().getString("dev_uuid");
                String dev_uid = intent.getExtras().getString("dev_uid");
                MyCamera deletCam = null;
                DeviceInfo deletDev = null;
                for (DeviceInfo device : DeviceList) {
                    if (dev_uuid.equalsIgnoreCase(device.UUID) && dev_uid.equalsIgnoreCase(device.UID)){
                        deletDev = device;
                        break;
                    }
                }
                for (MyCamera camera : CameraList) {

                    if (dev_uuid.equalsIgnoreCase(camera.getUUID()) && dev_uid.equalsIgnoreCase(camera.getUID())) {
                        deletCam = camera;
                        break;
                    }
                }
                if (deletDev != null && deletCam != null) {
                    if ("client".equals((String)SPUtil.get(getActivity(),deletCam.mUID+"_role",""))){
                        if (deletCam != null && deletDev != null){
                            unBindDevice(deletCam,deletDev,true);
                        }
                    }else{
                        if (deletCam != null && deletDev != null){
                            unBindDevice(deletCam,deletDev,false);
                        }
                    }
                }else {
                    Log.e(TAG, "Device = " + deletDev + ", mCamera = " + deletCam);
                }
            }
        }
    };

    /**
     * Opens the viewer for the device named in an intent's extras: the first device whose UID
     * matches gets its fields added to the incoming bundle, and Type 2 opens the channel view,
     * Type 3 the fisheye view, any other type the live view. SINGLE_TOP keeps a viewer already on
     * top from being stacked again. With no extras, an empty event type or no matching device,
     * nothing happens.
     */
    private void eventToActivity(Intent intent){
        Bundle bundle = intent.getExtras();
        if(bundle == null){
            return ;
        }

        String dev_uid = bundle.getString("dev_uid");
        String event_type = bundle.getString("event_type");
        Debug_Log.i(TAG," event_type = " + event_type);
        // Only an empty string stops here; a null event type passes this check.
        if("".equalsIgnoreCase(event_type)){
            return;
        }

        for (DeviceInfo device : DeviceList) {
            if (!device.UID.equalsIgnoreCase(dev_uid))
                continue;

            // Static flag set before the viewer starts; intentLiveView and
            // intentFisheyeLiveViewActivity clear it when the user opens a viewer by hand.
            isAutoRunLive = true;

            Intent in = new Intent();
            bundle.putString("dev_uid", device.UID);
            bundle.putString("dev_uuid", device.UUID);
            bundle.putString("dev_nickname", device.NickName);
            bundle.putString("conn_status", device.Status);
            bundle.putString("view_acc", device.View_Account);
            bundle.putString("view_pwd", device.View_Password);
            bundle.putInt("camera_channel", device.ChannelIndex);
            in.putExtras(bundle);
            Log.e("Dewarp","onCreate---Dewarp---Type:"+device.Type);

            in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (device.Type == 2) {
                in.setClass(getActivity(), ChannelViewActivity.class);
            }else if (device.Type == 3) {
                in.setClass(getActivity(), FisheyeLiveViewActivity.class);
            } else {
                in.setClass(getActivity(), LiveViewNewActivity.class);
                Log.i(TAG,"--前往Live View--");
            }
            startActivity(in);
            break;
        }
    }

    /**
     * Opens the call screen for a push, unless the first camera with the pushed UID already has a
     * call open. The device's fields, the event type and the push sound are copied into the
     * incoming bundle for the first matching device.
     */
    private void eventToCallActivity(Intent intent){
        Bundle bundle = intent.getExtras();
        if(bundle == null){
            return ;
        }

        String dev_uid = bundle.getString("dev_uid");
        String event_type = bundle.getString("event_type");
        String push_sound = bundle.getString("push_sound");
        Debug_Log.i(TAG," event_type = " + event_type);

        // Only the first camera with the UID is checked; the loop ends either way once it is
        // found.
        for (MyCamera camera : CameraList) {
            if (camera.mUID.equalsIgnoreCase(dev_uid)){
                if(camera.bIsOnCall){
                    return;
                }else {
                    break;
                }
            }
        }

        for (DeviceInfo device : DeviceList) {
            if (!device.UID.equalsIgnoreCase(dev_uid))
                continue;
            Intent in = new Intent();
            bundle.putString("dev_uid", device.UID);
            bundle.putString("dev_uuid", device.UUID);
            bundle.putString("dev_nickname", device.NickName);
            bundle.putString("conn_status", device.Status);
            bundle.putString("view_acc", device.View_Account);
            bundle.putString("view_pwd", device.View_Password);
            bundle.putInt("camera_channel", device.ChannelIndex);
            bundle.putString("event_type", event_type);
            bundle.putString("push_sound",push_sound);
            Log.i(TAG,"startActivity dev_uid = " + device.UID + " event_type = " + event_type + " dev_sound = " + push_sound);
            in.putExtras(bundle);
            in.setClass(getActivity(), PhoneCallActivity.class);
            startActivity(in);
            break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the flag keeps the
        // receiver from being registered twice, and onDestroy unregisters it only when set.
        if (!mainReceiverFlag) {
            mainReceiverFlag = true;
            filter.addAction("pushReceiver");
            filter.addAction("deleteReceiver");
            getActivity().registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);//注册广播
        }

        // Each resume re-attaches this fragment as every camera's listener and reloads every
        // thumbnail, so snapshots saved while another screen was open appear.
        for (MyCamera camera : CameraList) {
            camera.SetCameraListener(this);
            camera.iState.getState(0, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug_Log.i(TAG, "onDestroy----");
        // Cancels a pending password timeout so it cannot post a dialog after the fragment is
        // gone.
        reMoveDelayRunOK();
        if (mainReceiverFlag)
            getActivity().unregisterReceiver(mainReceiver);//取消注册广播
        // Disconnects all cameras, cancels call notifications and shuts the camera library down.
        quit();
    }

    /**
     * Every connection-state callback below only refreshes the device's card; none of them change
     * the lists.
     */
    @Override
    protected void connectionStateCnnecting(boolean success, DeviceInfo deviceInfo) {
        setDeviceStatus(deviceInfo);
    }

    @Override
    protected void connectionStateCnnected(boolean success, DeviceInfo deviceInfo) {
        setDeviceStatus(deviceInfo);
    }

    @Override
    protected void connectionStateDisconnected(boolean success, DeviceInfo deviceInfo) {
        setDeviceStatus(deviceInfo);
    }

    @Override
    protected void connectionStateUnknownDevice(boolean success, DeviceInfo deviceInfo) {
        setDeviceStatus(deviceInfo);
    }

    @Override
    protected void connectionStateTimeOut(boolean success, DeviceInfo deviceInfo) {
        setDeviceStatus(deviceInfo);
    }

    @Override
    protected void connectionStateWrongPassword(boolean success, DeviceInfo deviceInfo) {
        setDeviceStatus(deviceInfo);
    }

    @Override
    protected void connectionStateConnectFailed(boolean success, DeviceInfo deviceInfo) {
        setDeviceStatus(deviceInfo);
    }

    /**
     * Writes the device's Status text onto its card's badge; the online string gets the online
     * background and any other text the plain name style. Updates are dropped while a removal is
     * pending or when the device or its UID is null, and when no card is stored for the UUID.
     */
    private void setDeviceStatus(DeviceInfo deviceInfo) {
        if (delSettings) return;
        if (null == deviceInfo || null == deviceInfo.UID)
            return;
        final View cam_fnoe_uid = maps.get(deviceInfo.UUID);
        if (cam_fnoe_uid != null && cam_fnoe_uid.findViewById(R.id.btn_tv_online) != null) {
            Button btnStatus = (Button) cam_fnoe_uid.findViewById(R.id.btn_tv_online);
            btnStatus.setText(deviceInfo.Status);
            if (getString(R.string.str_online).equals(deviceInfo.Status)) {
                btnStatus.setBackgroundResource(R.drawable.btn_corners_online);
            } else {
                btnStatus.setBackgroundResource(R.drawable.btn_corners_dev_name);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Observes scroll touches without handling them; returning false lets the ScrollView scroll as
     * usual.
     */
    private class TouchListenerImpl implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    }

    private RelativeLayout layout_loading;
    private TextView progress_txt;
    private TextView mTVTitle, mTVLeft;
    private ScrollView scrollView;
    /**
     * Builds the screen: finds the list and empty-state views, reads the wake-up and codec
     * preferences, clears the list and adds one card per camera. The camera at index i is paired
     * with DeviceList.get(i), so DeviceList must be at least as long as CameraList. Finally every
     * camera reconnects 500 ms later.
     */
    private void setupView() {
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new TouchListenerImpl());

        cam_list_ll = (LinearLayout) rootView.findViewById(R.id.cam_list_ll);
        layout_no_device = (RelativeLayout) rootView.findViewById(R.id.layout_no_device);

        // Shows the empty-state layout when there are no cameras.
        refreshLayout();

        swSettings = getActivity().getSharedPreferences("Swich Setting", 0);
        isSupportWakeup = swSettings.getBoolean("wakeup", false);

        mCodecSettings= getActivity().getSharedPreferences("CodecSettings", 0);
        if (mCodecSettings != null) {
            isRunSoft = mCodecSettings.getBoolean("unavailable", false);
        }
        // Cleared first because setupView runs again on every onCreateView; maps entries are
        // overwritten by UUID.
        cam_list_ll.removeAllViews();
        Log.d(TAG,"cameraList.size=="+CameraList.size());
        if(CameraList.size() > 0){
            for (int i =0; i<CameraList.size();i++){
                final MyCamera myCamera = CameraList.get(i);
                final DeviceInfo mDeviceInfo = DeviceList.get(i);
                final String uid = mDeviceInfo.UID;
                final String acc = mDeviceInfo.View_Account;
                Debug_Log.i(TAG,"----dev uid = " + uid+",acc=="+acc);
                View cam_fnoe_uid = getViewFone(i, myCamera, mDeviceInfo);
                maps.put(mDeviceInfo.UUID,cam_fnoe_uid);
                // The state object must be in place before getState is called on the next lines
                // and before any snapshot callback arrives.
                myCamera.iState = new MyIstate(i , cam_fnoe_uid, mDeviceInfo, myCamera);
                cam_list_ll.addView(cam_fnoe_uid);
                myCamera.iState.getState(0,null);
            }
        }

        mTVTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mTVTitle.setText(R.string.txtKalay);
        mTVLeft = (TextView) rootView.findViewById(R.id.tv_left);
        mTVLeft.setVisibility(View.GONE);
        setConnectCamera(500);
    }

    /**
     * Schedules one pool task per camera that registers the shared IOTC listener, drops queued
     * commands, disconnects and reconnects with the stored view credentials. Sessions already
     * connected are restarted too. Example: 3 cameras with mTime 500 give three tasks, all
     * starting 500 ms from now and not staggered.
     */
    private void setConnectCamera(int mTime){
        if(CameraList.size() > 0) {
            for (int i = 0; i < CameraList.size(); i++) {
                final MyCamera myCamera = CameraList.get(i);
                final DeviceInfo mDeviceInfo = DeviceList.get(i);
                final String uid = mDeviceInfo.UID;
                final String acc = mDeviceInfo.View_Account;
                final String passwd = mDeviceInfo.View_Password;
                Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====" + uid);
                ThreadPoolProxy.schedule(new Runnable() {
                    @Override
                    public void run() {
                        myCamera.TK_registerIOTCListener(getSimpleIRegisterIOTCListener());
                        myCamera.TK_removeAllCmd();
                        myCamera.TK_disconnect();
                        myCamera.TK_connect(uid, acc, passwd);
                    }
                }, mTime);
            }
        }
    }

    /**
     * Single-camera version of the reconnect; does nothing if either argument is null.
     */
    private void setConnectCamera(final MyCamera myCamera,final DeviceInfo mDeviceInfo,int mTime){
        if (myCamera != null && mDeviceInfo != null) {
            final String uid = mDeviceInfo.UID;
            final String acc = mDeviceInfo.View_Account;
            final String passwd = mDeviceInfo.View_Password;
            Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====" + uid);
            ThreadPoolProxy.schedule(new Runnable() {
                @Override
                public void run() {
                    myCamera.TK_registerIOTCListener(getSimpleIRegisterIOTCListener());
                    myCamera.TK_removeAllCmd();
                    myCamera.TK_disconnect();
                    myCamera.TK_connect(uid, acc, passwd);
                }
            }, mTime);
        }
    }

    /**
     * Writes the bytes to bitmapPath + location, joined without a separator, so location must
     * begin with one. Only the last directory level is created (mkdir, not mkdirs); any failure is
     * printed and the method returns normally, and the stream is flushed and closed in finally.
     */
    @Override
    public void saveMyBitmap(String bitmapPath, String location, byte[] bitmapByte) {
        File mFile;
        FileOutputStream fOut = null;
        try {
            File path = new File(bitmapPath);
            if (!path.exists())
                path.mkdir();

            mFile = new File(bitmapPath + location);
            if (!mFile.exists())
                mFile.createNewFile();

            fOut = new FileOutputStream(mFile);
            fOut.write(bitmapByte);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SharedPreferences swSettings;
    private IntentFilter filter;
    /**
     * Inflates one camera card: starts its loading animation, sizes the preview to the full screen
     * width and a 16:9 height, hides sharing for clients and wires the click, touch and
     * name-button listeners. Example: width 1080 gives height 1080*9/16 = 607 in integer division.
     */
    private View getViewFone(final int position, final MyCamera myCamera,final DeviceInfo deviceInfo) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.item_cam_list, null);

        ImageView animationIV = (ImageView) view.findViewById(R.id.animationIV);
        AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getBackground();
        animationDrawable.start();

        Log.d(TAG,"getViewFone.screenWidth="+screenWidth+",screenHehigt=="+screenHeight);

        LinearLayout rl_inline = (LinearLayout) view.findViewById(R.id.rl_notline);
        LinearLayout ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        // These are fragment-wide views; each card built re-finds them and hides the overlay, so
        // adding a card also hides a loading overlay that was showing.
        layout_loading = (RelativeLayout) rootView.findViewById(R.id.layout_loading);
        layout_loading.setVisibility(View.GONE);
        progress_txt = (TextView) rootView.findViewById(R.id.progress_txt);
        Button btnView = (Button) view.findViewById(R.id.btn_tv_online);
        ImageView btnShare = (ImageView) view.findViewById(R.id.img_dev_share);

        rl_inline.getLayoutParams().width = screenWidth ;
        rl_inline.getLayoutParams().height = (screenWidth *9/16);
        rl_inline.setLayoutParams(rl_inline.getLayoutParams());

        // The loading view and the preview image share the same layout params object, so all three
        // get the same size.
        ll_loading.setLayoutParams(rl_inline.getLayoutParams());

        ImageView bg_image = (ImageView) view.findViewById(R.id.bg_image);
        ImageView item_image = (ImageView) view.findViewById(R.id.item_image);
        item_image.setLayoutParams(rl_inline.getLayoutParams());

        // Devices whose stored role is "client" cannot be shared onward.
        if ("client".equals((String)SPUtil.get(getActivity(),deviceInfo.UID+"_role",""))){
            btnShare.setVisibility(View.GONE);
        }

        btnView.setText(R.string.connstus_connecting);
        // The preview has both listeners: the touch listener arms the long press and returns
        // false, so the click listener still runs and opens a viewer only when no long press
        // fired.
        item_image.setOnClickListener(new OnBtnClickListener(myCamera, deviceInfo));
        item_image.setOnTouchListener(new OnBtnTouch_Listener(myCamera, deviceInfo));

        btnShare.setOnClickListener(new OnBtnClickListener(myCamera, deviceInfo));
        // The DeviceInfo tag is what the fragment's onClick reads to post the device to the event
        // bus.
        view.findViewById(R.id.btn_left).setTag(deviceInfo);
        view.findViewById(R.id.btn_left).setOnClickListener(this);
        return view;
    }

    /**
     * Dismisses the dialog passed in.
     */
    public void deletView(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Removes a device everywhere on this side: stops the stream on arrSelectedChannel[0] and
     * channel 0, disconnects and unregisters the listener, and drops the camera and device from
     * the lists, the database and the card list. A Type 2 device also loses its first channel
     * entry and its database channels and gets "viewmode" 1. Its snapshot, push tag and stored
     * "_passwd" and "_role" values are removed and the UID key is set to false.
     */
    private void deleteOneMonitor(MyCamera camera, DeviceInfo device) {
        camera.TK_stopShow(arrSelectedChannel[0]);
        camera.TK_stop(0);
        camera.TK_disconnect();
        camera.TK_unregisterIOTCListener(getSimpleIRegisterIOTCListener());
        if (device.Type == 2) {
            for (int i = 0; i < AllChannelArrayList.size(); i++) {
                if (camera.getUID().equals(AllChannelArrayList.get(i).devUid)) {
                    AllChannelArrayList.remove(i);
                    break;
                }
            }
        }
        CameraList.remove(camera);
        AllChannelArrayList.remove(camera);
        DatabaseManager dbMgr = new DatabaseManager(getActivity());
        if (device.Type == 2) {
            dbMgr.removeAllChannelByUID(device.UID);
            getActivity().getSharedPreferences("viewmode", 0).edit().putInt(device.UID, 1).commit();
        }
        dbMgr.removeDeviceByUID(device.UID);
        DeviceList.remove(device);
        // The card is found through maps before its entry is removed, and refreshLayout then shows
        // the empty state if this was the last camera.
        cam_list_ll.removeView(maps.get(device.UUID));
        maps.remove(device.UUID);
        refreshLayout();
        reMoveSnapshot(device.UID);
        Debug_Log.d(TAG, "jpush_devuid=" + device.UID + ",uuid=" + device.UUID);
        JpushUtil.deleteTags(getActivity().getApplicationContext(), device.UID);
        String uid = device.UID;
        SPUtil.put(getActivity().getApplicationContext(), uid, false);
        SPUtil.remove(getActivity().getApplicationContext(), uid + "_passwd");
        SPUtil.remove(getActivity().getApplicationContext(), uid + "_role");
        Toast.makeText(getActivity().getApplicationContext(), getText(R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the empty-state layout exactly when CameraList is empty.
     */
    private void refreshLayout() {
        Debug_Log.i(TAG, "CameraList.size() = " + CameraList.size());
        if (CameraList.size() == 0) {
            layout_no_device.setVisibility(View.VISIBLE);
        } else {
            layout_no_device.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the device's saved snapshot under external storage and asks the media scanner to
     * rescan the path; exceptions are swallowed, and the scan request is sent only when delete
     * succeeds.
     */
    private void reMoveSnapshot(String uid) {
        Debug_Log.i(TAG, "========= reMoveSnapshot =============");
        String snapshotPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + uid + "/Snapshot/Snapshot.png";
        File file = new File(snapshotPath);
        if (file.exists()) {
            try {
                if (file.delete()) {
                    getActivity().getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://" + snapshotPath)));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Per-card snapshot loader that each MyCamera holds as iState; it keeps the card view, device
     * and camera it was built for.
     */
    class MyIstate implements IState {
        private View view;
        private DeviceInfo device;
        private int position;
        private MyCamera camera;

        public MyIstate(int p, View v, DeviceInfo d, MyCamera c){
            view = v;
            device = d;
            position = p;
            camera = c;
        }
        /**
         * Both arguments are ignored: the card always reloads the snapshot file saved for the
         * device's UID. Type 3 (fisheye) devices wait 1500 ms first, others are posted with no
         * delay. A decoded file hides the placeholder and is shown; otherwise the placeholder is
         * shown only if it is not already hidden, so once a snapshot has appeared a missing file
         * leaves the old image in place.
         */
        @Override
        public void getState(int channel, Bitmap pixsnapshot) {
            int mTime = 0;
            if(device != null && device.Type == 3){
                mTime = 1500;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
                        Button btnView = (Button) view.findViewById(R.id.btn_left);
                        // The name button is refreshed from NickName on every reload.
                        btnView.setText(device.NickName);
                        ImageView bg_image = (ImageView) view.findViewById(R.id.bg_image);
                        String sdcardState = Environment.getExternalStorageState();
                        String sdcardPathDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + device.UID + "/Snapshot/Snapshot.png";
                        Bitmap bm = BitmapFactory.decodeFile(sdcardPathDir);
                        if (bm != null) {

                            device.isGetSnapshot = true;
                            bg_image.setVisibility(View.GONE);
                            imageView.setImageBitmap(bm);

                        } else {

                            if (bg_image.getVisibility() != View.GONE) {
                                device.isGetSnapshot = false;
                                bg_image.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                }
            }, mTime);

        }
    }

    /**
     * Starts the long-press timer on the preview and cancels it when the press ends early.
     */
    public class OnBtnTouch_Listener implements View.OnTouchListener {

        private MyCamera cam;
        private DeviceInfo dev;

        public OnBtnTouch_Listener(MyCamera camera, DeviceInfo device) {
            cam = camera;
            dev = device;

        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                // A press records which camera is pressed, allows the following click to open a
                // viewer, and fires the removal dialog after 660 ms unless cancelled.
                case MotionEvent.ACTION_DOWN:
                    mIsClick = false;
                    mToNext = true;
                    lastClickUID = cam.getUID();
                    lastClickUUID = cam.getUUID();
                    handler.postDelayed(longClickdelayRun,660);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // A cancelled gesture, for example one taken over by scrolling, also drops the
                // pending long press.
                case MotionEvent.ACTION_CANCEL:
                    reMoveLongClickdelayRun();
                    break;
                case MotionEvent.ACTION_UP:
                    // If the long press already fired, only its flag is reset; otherwise the press
                    // was short and the pending runnable is removed.
                    if(mIsClick){
                        mIsClick = false;
                    }else {
                        reMoveLongClickdelayRun();
                    }
                    break;
            }
            // Returning false lets the click listener on the same view still see the tap.
            return false;
        }
    }

    /**
     * Handles taps on a card's preview, which open a viewer, and on its share icon, which shows a
     * QR code.
     */
    public class OnBtnClickListener implements View.OnClickListener {

        private MyCamera cam;
        private DeviceInfo dev;
        private Monitor lMonitor;

        public OnBtnClickListener(MyCamera camera, DeviceInfo device) {
            cam = camera;
            dev = device;
        }

        public OnBtnClickListener(MyCamera myCamera, DeviceInfo device, Monitor monitor) {
            cam = myCamera;
            dev = device;
            lMonitor = monitor;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.item_image) {
                // Type 2 devices open the channel view, Type 3 the fisheye view and others the
                // live view; nothing opens after a long press.
                if(mToNext){
                    if (dev.Type == 2) {
                        intentDvrView(cam, dev);
                    }else if (dev.Type == 3) {
                        intentFisheyeLiveViewActivity(cam, dev);
                    } else {
                        intentLiveView(cam, dev);
                    }
                }
            } else if (id == R.id.img_dev_share) {
                // The QR text is UID, password and "client" joined by "/", encrypted with AesUtil
                // using two fixed string arguments, then encoded as a 230 by 230 QR matrix and
                // copied pixel by pixel into a bitmap shown in a corner dialog that closes on an
                // outside touch.
                QRCodeWriter writer = new QRCodeWriter();
                try {
                    String uid = cam.getUID();
                    String pwd = cam.getPassword();
                    AesUtil aesUtil = new AesUtil();
                    String qrcodeStr = uid + "/" + pwd + "/client";
                    String desQrcodeStr = aesUtil.encrypt("PLACEHOLDER_KEY1", "PLACEHOLDER_KEY2", qrcodeStr);
                    BitMatrix bitMatrix = writer.encode(desQrcodeStr, BarcodeFormat.QR_CODE, 230, 230);

                    // The previous QR bitmap is recycled before a new one replaces it, so only one
                    // is held.
                    if (bitmapQRCODE != null && !bitmapQRCODE.isRecycled())
                    {
                        bitmapQRCODE.recycle();
                        bitmapQRCODE = null;
                    }
                    // RGB_565 is enough because every pixel is either BLACK or white.
                    bitmapQRCODE = Bitmap.createBitmap(230, 230, Bitmap.Config.RGB_565);
                    for (int y = 0; y < 230; y++) {
                        for (int x = 0; x < 230; x++) {
                            if (bitMatrix.get(x, y)) {
                                bitmapQRCODE.setPixel(x, y, BLACK);
                            } else
                                bitmapQRCODE.setPixel(x, y, Color.WHITE);
                        }
                    }

                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_corner,null);
                    ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
                    imgView.setImageBitmap(bitmapQRCODE);
                    DialogCorner dlg = new DialogCorner(getActivity(),view, R.style.dialog_corner);
                    dlg.setCanceledOnTouchOutside(true);
                    dlg.show();
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens live view only when the camera session is connected; otherwise it offers to reconnect,
     * and Yes reconnects just this camera after 300 ms. The viewer starts with request code 1
     * (REQUEST_CODE_CAMERA_VIEW), so on return onActivityResult reconnects every camera.
     */
    private void intentLiveView(MyCamera cam, DeviceInfo dev) {
        if (dev == null) {
            return;
        }

        if(!cam.TK_isSessionConnected()) {
            final Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(getActivity(), getText(R.string.str_fail_and_refresh_device).toString(),  getText(R.string.btnNo).toString(), getText(R.string.btnYes).toString(), false);
            dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
                @Override
                public void left_click() {
                    dlg.dismiss();
                }
                @Override
                public void right_click() {
                    setConnectCamera(cam,dev,300);
                    dlg.dismiss();
                }
            });
            dlg.show();

        } else {
            Bundle bundle = new Bundle();

            bundle.putString("dev_uid", dev.UID);
            bundle.putString("dev_uuid", dev.UUID);
            bundle.putString("dev_nickname", dev.NickName);
            bundle.putString("conn_status", dev.Status);
            bundle.putString("view_acc", dev.View_Account);
            bundle.putString("view_pwd", dev.View_Password);
            bundle.putInt("camera_channel", dev.ChannelIndex);
            bundle.putString("OriginallyUID", dev.UID);
            bundle.putInt("OriginallyChannelIndex", dev.ChannelIndex);
            // Manual opens send event type "2000" along with the device fields and the original
            // UID and channel.
            bundle.putString("event_type", "2000");
            Log.d(TAG,"intentLiveView.isconnect="+cam.TK_isSessionConnected());
            isAutoRunLive = false;
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getActivity(), LiveViewNewActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Unlike intentLiveView, the fisheye viewer is opened without checking the session; it carries
     * the same extras and request code 1.
     */
    private void intentFisheyeLiveViewActivity(MyCamera cam, DeviceInfo dev) {
        if (dev == null) {
            return;
        }

        Bundle bundle = new Bundle();

        bundle.putString("dev_uid", dev.UID);
        bundle.putString("dev_uuid", dev.UUID);
        bundle.putString("dev_nickname", dev.NickName);
        bundle.putString("conn_status", dev.Status);
        bundle.putString("view_acc", dev.View_Account);
        bundle.putString("view_pwd", dev.View_Password);
        bundle.putInt("camera_channel", dev.ChannelIndex);
        bundle.putString("OriginallyUID", dev.UID);
        bundle.putInt("OriginallyChannelIndex", dev.ChannelIndex);
        bundle.putString("event_type", "2000");

        Log.e("Dewarp","IntentFisheyeLiveViewActivity---Dewarp---Type:"+dev.Type);
        isAutoRunLive = false;
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), FisheyeLiveViewActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The channel view gets fewer extras than the other viewers: no connection status, original
     * UID or channel, and no event type.
     */
    private void intentDvrView(MyCamera cam, DeviceInfo dev) {
        if (dev == null) {
            return;
        }

        Bundle bundle = new Bundle();

        bundle.putString("dev_uid", dev.UID);
        bundle.putString("dev_uuid", dev.UUID);
        bundle.putString("dev_nickname", dev.NickName);
        bundle.putString("view_acc", dev.View_Account);
        bundle.putString("view_pwd", dev.View_Password);
        bundle.putInt("camera_channel", dev.ChannelIndex);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), ChannelViewActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Cancels notifications 0 and 1 of this app.
     */
    private void stopOnGoingNotification() {
        NotificationManager callNM = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        callNM.cancel(0);
        callNM.cancel(1);
    }

    /**
     * Disconnects and unregisters every camera before TK_unInitIOTC, so no session is left open
     * when the library is shut down.
     */
    private void quit() {
        stopOnGoingNotification();

        for (MyCamera camera : CameraList) {
            camera.TK_disconnect();
            camera.TK_unregisterIOTCListener(getSimpleIRegisterIOTCListener());
        }

        MyCamera.TK_unInitIOTC();
    }

    /**
     * Simple alert with one button whose handler does nothing, so the button only closes the
     * dialog.
     */
    public static void showAlert(Context activity, CharSequence titie, CharSequence message, CharSequence positive) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(titie);
        dialog.setMessage(message);

        dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {

            }
        }).show();
    }

    /**
     * Opaque black in ARGB, used for set QR pixels.
     */
    private static final int BLACK = 0xFF000000;

    /**
     * Dispatches on the request code: adding a camera builds its card and reconnects, returning
     * from a viewer reconnects all cameras, editing with a password change looks the camera up,
     * and a login result with the quit code shuts down the cameras. Event-list and call results
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"onActivityResult==="+requestCode+",resultCode="+resultCode+",mCustomURL_CmdID="+mCustomURL_CmdID);

        if (requestCode==REQUEST_CODE_XMCALL||requestCode == REQUEST_CODE_CAMERA_EVENT_LIST)
        {
            // 无需处理
        }
        else if (requestCode==REQUEST_CODE_CAMERA_ADD)
        {
            // Any result other than RESULT_OK adds nothing.
            if(resultCode == Activity.RESULT_OK)
            {
                Bundle bundle = data.getExtras();
                if(bundle == null){
                    return;
                }
                long db_id = bundle.getLong("db_id");
                String dev_nickname = bundle.getString("dev_nickname");
                String dev_uid = bundle.getString("dev_uid");
                String acc = bundle.getString("view_acc");
                String passwd = bundle.getString("view_pwd");
                int channelIndex = bundle.getInt("camera_channel");
                int dev_type = bundle.getInt("dev_type");
                Debug_Log.i(TAG, "==== dev_nickname ==== " + dev_nickname);
                final MyCamera camera = new MyCamera(dev_nickname, dev_uid, acc, passwd);
                camera.LastAudioMode = 1;
                // The new device starts with an empty status and the camera's generated UUID,
                // which is also its maps key.
                DeviceInfo device = new DeviceInfo(db_id, camera.getUUID(), dev_nickname, dev_uid, acc, passwd, "", 3, channelIndex, null, 0,dev_type,0,1,2,1);
                DeviceList.add(device);
                // WiFi credentials are saved only when both SSID and password are present; each
                // value is committed on its own.
                if(bundle.getString("wifi_ssid") != null && bundle.getString("wifi_password") != null){
                    SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("WiFi Setting", 0);
                    settings.edit().putString("wifi_uid", dev_uid).commit();
                    settings.edit().putString("wifi_ssid", bundle.getString("wifi_ssid")).commit();
                    settings.edit().putString("wifi_password", bundle.getString("wifi_password")).commit();
                    settings.edit().putInt("wifi_enc", bundle.getInt("wifi_enc")).commit();
                }
                // The camera is appended right after its device so the two lists keep the same
                // index for it.
                CameraList.add(camera);
                // For a Type 2 device any channel entry already held for the UID is replaced by a
                // fresh CameraAllChannel.
                if (dev_type == 2) {
                    for (int i = 0; i < AllChannelArrayList.size(); i++) {
                        if (dev_uid.equals(AllChannelArrayList.get(i).devUid)) {
                            AllChannelArrayList.remove(i);
                            break;
                        }
                    }
                    CameraAllChannel tmp = new CameraAllChannel(dev_uid);
                    AllChannelArrayList.add(tmp);
                }

                // The new card's index is the last position, CameraList.size() - 1.
                View view = getViewFone(CameraList.size()-1, camera, device);
                camera.iState = new MyIstate(CameraList.size()-1, view, device, camera);
                cam_list_ll.addView(view);
                maps.put(device.UUID,view);
                camera.iState.getState(0, null);
                refreshLayout();

                camera.TK_registerIOTCListener(getSimpleIRegisterIOTCListener());
                // The delayed reconnect covers every camera in the list, not only the new one.
                setConnectCamera(300);
            }
        }
        else if (requestCode==REQUEST_CODE_CAMERA_VIEW)
        {
            // A pending custom-URL command skips the reconnect after a viewer returns.
            if (mCustomURL_CmdID!=-1)
                return;
            setConnectCamera(500);
        }
        else if (requestCode==REQUEST_CODE_CAMERA_EDIT)
        {
            if(resultCode == REQUEST_CODE_CAMERA_EDIT_DATA_OK)
            {
                Bundle bundle = data.getExtras();
                // Only an edit result carrying PWDChange true goes on to match the device and
                // camera by UUID and UID.
                boolean PWDChange = Boolean.valueOf(bundle.getBoolean("PWDChange"));
                if (PWDChange) {
                    final String uuid = bundle.getString("dev_uuid");
                    final String uiud = bundle.getString("dev_uid");
                    DeviceInfo  deletetemp = null;

                    for (DeviceInfo deletetemp_device : DeviceList) {

                        if (uuid.equalsIgnoreCase(deletetemp_device.UUID) && uiud.equalsIgnoreCase(deletetemp_device.UID)){
                            deletetemp = deletetemp_device;
                            break;
                        }
                    }
                    MyCamera temp = null;
                    for (MyCamera camera : CameraList) {

                        if (uuid.equalsIgnoreCase(camera.getUUID()) && uiud.equalsIgnoreCase(camera.getUID())) {
                            temp = camera;
                            break;
                        }
                    }
                }
            }
        }
        else if(requestCode == REQUEST_CODE_LOGIN ) {
            // The quit result code disconnects all cameras and shuts the camera library down.
            if(resultCode == REQUEST_CODE_LOGIN_QUIT){
                quit();
            }
        }
    }

    /**
     * Handles the camera's reply to a password change, only while mIsSetting is true: the timeout
     * is cancelled and the overlay hidden. When a change was sent, the first 4 bytes are read as a
     * little-endian int; 0 means success, so the new password is saved in memory and in the
     * database, and the dialog's OK opens live view. Example: bytes 01 00 00 00 give 1, which puts
     * tmp_newpw back to the old password and shows the mismatch message.
     */
    @Override
    protected void getIotypeUserIpcamSetPasswordResp(MyCamera camera, DeviceInfo mDeviceInfo, byte[] data) {
        if(mIsSetting){
            reMoveDelayRunOK();
            mIsSetting = false;
            layout_loading.setVisibility(View.GONE);
            if (isModifyPassword) {
                byte[] result = new byte[4];
                System.arraycopy(data, 0, result, 0, 4);
                final int nResult = Packet.byteArrayToInt_Little(result);
                Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + nResult);
                if (nResult == 0) {
                    mDeviceInfo.View_Password = tmp_newpw;
                    DatabaseManager dbMgr = new DatabaseManager(getActivity());
                    dbMgr.updateDeviceLocalPW(mDeviceInfo.UID, tmp_newpw);
                    final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(),
                            getText(R.string.txt_Change_Password_Success).toString(), getText(R.string.ok).toString());
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dlg.show();
                    Button btnSingle = (Button) dlg.findViewById(R.id.btnSingle);
                    btnSingle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            intentLiveView(camera, mDeviceInfo);
                        }
                    });
                }else{
                    tmp_newpw = tmp_oldpw;
                    Custom_Ok_Dialog mDialog = new Custom_Ok_Dialog(getActivity(),
                            getText(R.string.tips_new_passwords_do_not_match).toString(),
                            getText(R.string.ok).toString());
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    mDialog.show();
                }
            }
        }
    }

}
