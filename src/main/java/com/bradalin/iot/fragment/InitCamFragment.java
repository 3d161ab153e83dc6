/*
 * Base fragment that loads saved cameras, starts the IOTC P2P library and push services, and turns
 * camera callbacks into status updates and hooks for subclasses. onCreate sets the IOTC options,
 * creates the handler, loads up to 16 devices from the "device" table into the static CameraList
 * and DeviceList, starts crash reporting and registers one push channel. onResume starts IOTC with
 * the license key on every resume. SDK callbacks reach mSimpleIRegisterIOTCListener, which packs
 * them into Messages for the handler. mHandlerCallBack then finds the device by UUID, updates its
 * DeviceInfo and calls the matching protected hook. onDestroy disconnects every camera and stops
 * IOTC, but the static lists keep their entries.
 */
package com.bradalin.iot.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soldavex.iotc.CameraAllChannel;
import com.soldavex.iotc.Custom_Dialog_Edit;
import com.soldavex.iotc.DatabaseManager;
import com.soldavex.iotc.Debug_Log;
import com.soldavex.iotc.DeviceInfo;
import com.soldavex.iotc.R;
import com.soldavex.iotc.Util;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.push.TPNSManager;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.IPUtils;
import com.soldavex.iotc.view.WaitDialog;
import com.bradalin.common.fragment.base.BaseFragment;
import com.melvirex.google.GooglePush;
import com.melvirex.googlefcm.GoogleFcmPush;
import com.melvirex.xinge.XGPush;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;
import com.tutk.utils.TK_Listener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 初始化摄像头
 */
public class InitCamFragment extends BaseFragment {
    private static final String TAG = "InitCamFragment";

    public static final String TONE_FILE_NAME = "tone_shpreference";

    /**
     * Filled in pairs with DeviceList by initCameraList, so each MyCamera has a DeviceInfo with
     * the same UUID; mHandlerCallBack uses that UUID to look up both. quit does not clear it, so
     * it outlives the fragment.
     */
    public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
    /**
     * The synchronizedList wrapper locks each single add or get call; the lookup loop in
     * mHandlerCallBack reads size once and then calls get for each index.
     */
    public static List<DeviceInfo> DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    /**
     * Holds one CameraAllChannel per DVR UID added by initCameraList, which removes any entry with
     * the same UID before adding a new one.
     */
    public static ArrayList<CameraAllChannel> AllChannelArrayList = new ArrayList<CameraAllChannel>();

    public static long startTime = 0;

    public static boolean noResetWiFi = true;
    public static boolean s_cmd700_in_liveview = false;//if it is in live-view


    /**
     * Compared against the dev_type column in initCameraList; only DEVICE_TYEP_DVR gets extra
     * handling there.
     */
    public static final int DEVICE_TYEP_IPCAM = 0;
    public static final int DEVICE_TYEP_DOORPHONE = 1;
    public static final int DEVICE_TYEP_DVR = 2;
    public static final int DEVICE_TYEP_FISHEYE = 3;

    public static final int BAIDU_PUSH = 0;
    public static final int GOOGLE_GCM_PUSH = 1;
    public static final int GOOGLE_FCM_PUSH = 2;
    public static final int J_PUSH = 3;
    public static final int XG_PUSH = 4;
    /**
     * Set by the start*Push methods. On the Play-services path startGoogleFcmPush runs first and
     * startGooglePush runs second, so the value ends as GOOGLE_GCM_PUSH; otherwise startXGPush
     * leaves XG_PUSH. Either way BAIDU_PUSH does not survive onCreate.
     */
    public static int PUSH_TYPE = BAIDU_PUSH;

    /**
     * Created in onCreate. The listener callbacks and checkLicenseKey post to it, so they must not
     * run before onCreate.
     */
    private Handler handler = null;

    /**
     * Passed to MyCamera.TK_initIOTC on every onResume.
     */
    public static String licensekey = "YOUR_TUTK_LICENSE_KEY";

    /**
     * Set false in onCreate and true at the end of quit; because it is static, it reflects the
     * last instance to change it.
     */
    public static boolean mDestory = true;
    private IntentFilter filter;
    /**
     * Shares msg.what with connection codes and IO-control types in mHandlerCallBack, so it must
     * not equal any other case value there (1–8, 817, 819, 897, 2086, 8191).
     */
    private final int HANDLER_SHOW_WAIT_DIALOG = 100;
    /**
     * Created lazily on the first HANDLER_SHOW_WAIT_DIALOG message and reused afterwards.
     */
    private WaitDialog mWaitDialog;
    /**
     * Posted 2000 ms after IOTC init starts, so the wait dialog is dismissed even if init never
     * reports back; reMoveDelayRun cancels it when init finishes first.
     */
    private Runnable waiteDelayRun = new Runnable() {
        @Override
        public void run() {
            if(mWaitDialog != null){
                mWaitDialog.dismiss();
            }
        }
    };

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }
    /**
     * 初始化P2P监听的相关数据
     */
    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        // Reports session-level state. The camera's UUID goes under "requestDevice", the key
        // mHandlerCallBack matches on. msg.what is the raw result code, so its value chooses the
        // connection-state case. The cast assumes every camera this listener is registered with is
        // a MyCamera.
        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
            Bundle bundle = new Bundle();
            bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
            Log.d("InitCameraFragment", "receiveSessionInfo--" + ((MyCamera) camera).getUUID());
            // Posting through the handler moves the work off the SDK callback thread, so the
            // string lookups and dialog work in mHandlerCallBack run on the handler's thread.
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        // Adds the channel as "sessionChannel", but mHandlerCallBack never reads it. A channel
        // result code is therefore handled exactly like the same session code.
        @Override
        public void receiveChannelInfo(Camera camera, int channel, int resultCode) {
            Bundle bundle = new Bundle();
            bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
            bundle.putInt("sessionChannel", channel);
            Log.d("InitCamFragment", "receiveChannelInfo.channel="+channel);
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);

        }

        // msg.what is the IO-control message type, not a result code. "dev_uid" is used by the
        // event-notification case, and "data" carries the raw payload that the response hooks
        // receive.
        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
            Bundle bundle = new Bundle();
            bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
            bundle.putString("dev_uid", ((MyCamera)camera).getUID());
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };

    /**
     * 通过handler接收其他线程发送的数据，并进行相应处理
     */
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
        // Resolves the DeviceInfo and MyCamera by case-insensitive UUID before switching, and
        // either may stay null. For example, a HANDLER_SHOW_WAIT_DIALOG message has no bundle
        // data, so getData returns an empty Bundle. requestDevice is then null,
        // equalsIgnoreCase(null) is false, and both lookups find nothing.
        @Override
        public void callBack(Message msg) {
            MyCamera camera = null;
            String requestDevice = null;
            DeviceInfo devInfo = null;
            Bundle bundle = msg.getData();
            requestDevice = bundle.getString("requestDevice");
            byte[] data = bundle.getByteArray("data");
            // The size is read once before the loop, so the loop assumes no entries are removed
            // while it runs.
            for (int i = 0, size = InitCamFragment.DeviceList.size(); i < size; i++) {
                if (InitCamFragment.DeviceList.get(i).UUID.equalsIgnoreCase(requestDevice)) {
                    devInfo = InitCamFragment.DeviceList.get(i);
                    break;
                }
            }
            for (int i = 0; i < CameraList.size(); i++) {
                if (CameraList.get(i).getUUID().equalsIgnoreCase(requestDevice)) {
                    camera = CameraList.get(i);
                    break;
                }
            }
            if (devInfo != null) {
                Log.d("InitCameraFragment", "uid==" + devInfo.UID);
            }
            // Every state case calls its hook with true. All hooks except the connected one are
            // called even when devInfo is null, so overrides must handle a null device.
            switch (msg.what) {
                // 未知设备
                case 4:
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_disconnect).toString();
                        devInfo.Online = false;
                    }
                    connectionStateUnknownDevice(true, devInfo);
                    break;
                // 连接中
                case 1:
                    // Status is changed only while the session or channel 0 is down, so a late
                    // "connecting" message does not overwrite a connection that is already up; the
                    // hook still fires.
                    if (camera != null && (!camera.TK_isSessionConnected() || !camera.TK_isChannelConnected(0))) {
                        if (devInfo != null) {
                            devInfo.Status = getText(R.string.connstus_connecting).toString();
                            devInfo.Online = false;
                        }
                    }
                    connectionStateCnnecting(true, devInfo);
                    break;
                // 已连接
                case 2:
                    // Marks the device online and resets connect_count to 0 only when the session
                    // is really connected.
                    if (camera != null && camera.TK_isSessionConnected()) {
                        if (devInfo != null) {
                            devInfo.Status = getText(R.string.connstus_connected).toString();
                            devInfo.Online = true;
                            devInfo.connect_count = 0;
                            // A pending ChangePassword flag is consumed once after a successful
                            // connect: the UID is mapped again with XGPush and its entry is
                            // deleted from the remove list.
                            if(devInfo.ChangePassword){
                                devInfo.ChangePassword = false;
                                XGPush.mapping(getActivity(), devInfo.UID);
                                Log.i(TAG, "Mapping-1");
                                DatabaseManager db = new DatabaseManager(getActivity());
                                db.deleteRemoveList(devInfo.UID);
                            }

                        }
                    }
                    // Unlike the other state cases, this hook is skipped when no DeviceInfo
                    // matched.
                    if (devInfo != null) {
                        connectionStateCnnected(true, devInfo);
                    }
                    break;
                // 断开连接
                case 3:
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_disconnect).toString();
                        devInfo.Online = false;
                    }
                    // The camera is disconnected here even when no DeviceInfo matched.
                    if (camera != null) {
                        camera.TK_disconnect();
                    }
                    connectionStateDisconnected(true, devInfo);
                    break;
                // 连接超时
                case 6:
                    // Here the camera is disconnected only when a DeviceInfo was also found.
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_disconnect).toString();
                        devInfo.Online = false;
                        if (camera != null) {
                            camera.TK_disconnect();
                        }
                        Debug_Log.d(TAG, " ==== CONNECTION_STATE_TIMEOUT ==== ");
                    }
                    connectionStateTimeOut(true, devInfo);
                    break;
                // 连接失败
                case 8:
                    // A failed connection only updates the status; the camera is not disconnected.
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_disconnect).toString();
                        devInfo.Online = false;
                    }

                    connectionStateConnectFailed(true, devInfo);
                    break;
                // 密码错误
                case 5:
                    if (devInfo != null) {
                        devInfo.Status = getText(R.string.connstus_wrong_password).toString();
                        devInfo.Online = false;
                    }
                    // The local copy is final so the Runnable can capture it. The disconnect is
                    // delayed 1000 ms on a Handler bound to the current thread's looper, while the
                    // hook is called at once.
                    final MyCamera finalCam = camera;
                    if (finalCam != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finalCam.TK_disconnect();
                            }
                        }, 1000);
                    }
                    connectionStateWrongPassword(true, devInfo);
                    break;

                case HANDLER_SHOW_WAIT_DIALOG:
                    if (mWaitDialog == null) {
                        mWaitDialog = new WaitDialog(getActivity());
                    }
                    // Shown from the handler's thread; checkLicenseKey's doInBackground only sends
                    // the message.
                    mWaitDialog.show();
                    break;

                // 修改密码回应
                case 819:
                    // The response cases pass the matched camera, device and raw payload unchanged
                    // to subclass hooks; this class does not parse those payloads.
                    getIotypeUserIpcamSetPasswordResp(camera, devInfo, data);
                    break;
                // 解绑设备回应
                case 2086:
                    getIotypeUserDebindDeviceResp();
                    break;

                // 格式化存储卡回应
                case 897:
                    getIotypeUserIpcamFormatextstorageResp(data);
                    break;

                // 设备信息回应
                case 817:
                    getIotypeUserIpcamDevinfoResp(camera, devInfo, data);
                    break;

                // 设备事件通知
                case 8191:
                    // Reads the event code as a little-endian int at byte offset 16 of the
                    // payload, so the payload must be at least 20 bytes long.
                    int event = Packet.byteArrayToInt_Little(data, 16);
                    String dev_uid = bundle.getString("dev_uid", "");
                    // The device type from TPNSManager picks the notification style: type 1 uses
                    // showNotification with a fixed text and "2000", and any other type uses
                    // showNotificationCam with the motion-detection string.
                    int type = TPNSManager.getDevType(getActivity(), dev_uid);
                    Log.i(TAG, "接收到设备事件推送：" + event + "，设备UID：" + dev_uid + "，类型：" + type);
                    // Only event code 1 produces a notification; other events are read and then
                    // ignored.
                    if(event == 1) {
                        if (type == 1) {
                            TPNSManager.showNotification(getActivity(), dev_uid, "客人来访，请接听", "2000", 0);
                        } else {
                            TPNSManager.showNotificationCam(getActivity(), dev_uid, getResources().getString(R.string.txt_command_motiondect), type + "", 0);
                        }
                        Log.i(TAG, "--收到推送--");
                    }
                    break;
            }

            // Runs after every message, including unmatched cases, so Mode tracks the camera's
            // current session mode whenever both lookups succeeded.
            if (devInfo != null && camera != null) {
                devInfo.Mode = camera.getSessionMode();
            }
        }
    };

    /**
     * The IOTC settings are applied here, before onResume calls TK_initIOTC. The handler is
     * created before anything that can post to it. Push setup tries Google services first and
     * falls back to XG.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate------------------");
        IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(20);
        IOTCAPIs.IOTC_WakeUp_Setup_Auto_WakeUp(1);
        int result = MyCamera.TK_setMasterRegion(0);
        Log.i(TAG, "设置P2P分区分流, result = "+result);

        mDestory = false;
        this.handler = new BaseHandler<>(mHandlerCallBack);
        setupView();
        (new IPUtils(getActivity())).startGetIP();

        initVsaasCloud();

        startBugly();

        // checkPlayServices runs here and again inside each Google start method. A user-resolvable
        // error shows its dialog from this first call and then takes the XG branch.
        if (checkPlayServices()) {
            startGoogleFcmPush();
            startGooglePush();
        } else {
            startXGPush();
        }

        LogUtils.setDebugMode(false);
    }

    /**
     * Only logs; the view comes from BaseFragment.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView------------------");
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    /**
     * 初始化IOT及P2P
     */
    private void checkLicenseKey(){
        // Runs on every onResume. doInBackground schedules the 2000 ms dismissal and sends the
        // show message. success and failure both call reMoveDelayRun. If init finishes before the
        // show message is handled, the pending message is removed and the dialog never appears.
        MyCamera.TK_initIOTC(getActivity(), licensekey, new TK_Listener(){

            @Override
            public void success() {
                reMoveDelayRun();
                Log.i(TAG, "IOTCamera初始化成功");
            }

            @Override
            public void failure(int errorCode) {
                reMoveDelayRun();
                Log.e(TAG, "IOTCamera初始化失败，error = " + errorCode);
            }

            @Override
            public void doInBackground() {
                handler.postDelayed(waiteDelayRun, 2000);
                handler.sendEmptyMessage(HANDLER_SHOW_WAIT_DIALOG);

            }
        });
    }

    /**
     * Dismisses any visible wait dialog and drops both the pending show message and the delayed
     * dismissal, so a later message cannot reopen the dialog after init has ended.
     */
    private void reMoveDelayRun(){
        if(waiteDelayRun != null){
            if(mWaitDialog != null){
                mWaitDialog.dismiss();
            }
            handler.removeMessages(HANDLER_SHOW_WAIT_DIALOG);
            handler.removeCallbacks(waiteDelayRun);
        }
    }

    private void startBugly(){
        Context context = getActivity().getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = Util.getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads crash reports only from the main process. In the main process the name equals
        // the package name, so this gives true; a process named "<package>:remote" gives false. A
        // null name also counts as main.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
        Log.e(TAG, "---CrashReportInfo----CrashReport.initCrashReport");
    }

    private void initVsaasCloud(){
    }


    /**
     * The vendor channels are set up before registerPush so they are already in place when XG
     * registers. A non-empty token is stored in XGPush first, because register and syncMapping run
     * right after.
     */
    private void startXGPush(){
        PUSH_TYPE = XG_PUSH;
        initMiPush();
        initMZPush();
        initHuaWeiPush();
        XGPushConfig.enableDebug(getActivity(), true);
        XGPushManager.registerPush(getActivity(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                String token = data.toString();
                if(!TextUtils.isEmpty(token)) {
                    XGPush.XGPush_TOKEN = token;
                    XGPush.register(getActivity());
                    XGPush.syncMapping(getActivity());
                }

                Log.i("XGPushMessageReceiver", "信鸽注册成功，设备token为：" + token);
            }

            @Override
            public void onFail(Object data, int errCode, String msg)
            {
                Log.i("XGPushMessageReceiver", "信鸽注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    /**
     * Sets the MiPush id and key on the application context and turns on third-party channels.
     * initMZPush and initHuaWeiPush also enable them, so the same true flag is set three times.
     */
    private void initMiPush(){
        XGPushConfig.setMiPushAppId(getActivity().getApplicationContext(), XGPush.MI_PUSH_APPID);
        XGPushConfig.setMiPushAppKey(getActivity().getApplicationContext(), XGPush.MI_PUSH_APPKEY);
        XGPushConfig.enableOtherPush(getActivity().getApplicationContext(), true);
    }

    private void initMZPush(){
        XGPushConfig.enableOtherPush(getActivity().getApplicationContext(), true);
        XGPushConfig.setMzPushAppId(getActivity(), XGPush.MZ_PUSH_APPID);
        XGPushConfig.setMzPushAppKey(getActivity(), XGPush.MZ_PUSH_APPKEY);
    }

    private void initHuaWeiPush(){
        XGPushConfig.setHuaweiDebug(true);
        XGPushConfig.enableOtherPush(getActivity().getApplicationContext(), true);
    }

    /**
     * InstanceID.getToken blocks, so it runs on a new thread. The token is stored and mStartGoogle
     * is set before register and syncMapping, in that order. An IOException is only logged, and
     * nothing is registered.
     */
    private void startGooglePush(){
        PUSH_TYPE = GOOGLE_GCM_PUSH;
        boolean check = checkPlayServices();
        if(check) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    InstanceID instanceID = InstanceID.getInstance(getActivity());
                    String token = null;
                    try {
                        token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");
                        if (token != null) {
                            GooglePush.GOOGLE_TOKEN = token;
                            GooglePush.mStartGoogle = true;
                            GooglePush.register(getActivity());
                            GooglePush.syncMapping(getActivity());
                        }
                        Log.i(TAG, "token:" + token);
                    } catch (IOException e) {
                        Log.e(TAG, "Unable to register with GCM. " + e.getMessage());
                    }
                }
            }.start();
        }
    }

    /**
     * FirebaseInstanceId.getToken can return null before a token exists. TextUtils.isEmpty skips
     * registration for both null and empty tokens, and nothing here retries.
     */
    private void startGoogleFcmPush(){
        PUSH_TYPE = GOOGLE_FCM_PUSH;
        boolean check = checkPlayServices();
        if(check){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    FirebaseInstanceId fireInsId = FirebaseInstanceId.getInstance();
                    String token = fireInsId.getToken();
                    Log.i(TAG, "Google Fcm Token = "+token);
                    if(!TextUtils.isEmpty(token)){
                        GoogleFcmPush.GOOGLE_TOKEN = token;
                        GoogleFcmPush.mStartGoogle = true;
                        GoogleFcmPush.register(getActivity());
                        GoogleFcmPush.syncMapping(getActivity());
                    }
                }
            }.start();
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For any other result, a user-resolvable
     * error shows the Play services error dialog and any other error is just logged; both return
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability availiability = GoogleApiAvailability.getInstance();
        int result = availiability.isGooglePlayServicesAvailable(getActivity());
        Log.i(TAG, "resultCode:"+ result);
        boolean res = true;
        if(result != ConnectionResult.SUCCESS){
            if(availiability.isUserResolvableError(result)){
                availiability.getErrorDialog(getActivity(), result, 9000).show();
            }else{
                Log.i(TAG, "This device is not supported.");
            }
            res = false;
        }
        return res;
    }

    /**
     * IOTC is started again on every resume, not only once after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkLicenseKey();
    }

    /**
     * Resets the status flag before quit so DatabaseManager sees the screen as inactive during
     * teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DatabaseManager.n_mainActivity_Status = 0;

        quit();

    }

    /**
     * n_mainActivity_Status is 1 only between onStart and onStop; onStop and onDestroy both reset
     * it to 0.
     */
    @Override
    public void onStart() {
        super.onStart();
        DatabaseManager.n_mainActivity_Status = 1;
    }

    @Override
    public void onStop() {
        super.onStop();
        DatabaseManager.n_mainActivity_Status = 0;
    }

    /**
     * Each camera is disconnected and its listener unregistered before TK_unInitIOTC. The cameras
     * stay in CameraList afterwards, and mDestory becomes true only at the end.
     */
    private void quit() {
        for (MyCamera c : CameraList) {
            c.TK_disconnect();
            c.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
        }

        System.out.println("kill process");
        MyCamera.TK_unInitIOTC();
        mDestory = true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Set up view with camera list(s).
    //
    private void setupView() {
        // Retrieve a list of cameras from the database and store in
        // the camera list.
        initCameraList(true);
    }

    /**
     * With frombackgroud false nothing happens, not even initCameraListOk. The query passes "_id
     * LIMIT 16" as the orderBy argument, so rows are sorted by _id and capped at 16.
     */
    private void initCameraList(boolean frombackgroud) {
        if (frombackgroud) {
            DatabaseManager dm = new DatabaseManager(getActivity());
            SQLiteDatabase db = dm.getReadableDatabase();
            Cursor cursor = db.query("device", new String[]{
                            "_id",
                            "dev_nickname",
                            "dev_uid",
                            "dev_name",
                            "dev_pwd",
                            "view_acc",
                            "view_pwd",
                            "event_notification",
                            "camera_channel",
                            "snapshot",
                            "ask_format_sdcard",
                            "audioformat",
                            "dev_type",
                            "debug_mode",
                            "notification_mode",
                            "infrared_mode",
                            "ircut_mode",
                    }, null, null, null, null,
                    "_id LIMIT 16");
            int camera_channel = 0;
            // If CameraList already has at least as many entries as there are rows, nothing is
            // loaded; otherwise every row is appended. Cursor and database are closed on both
            // paths.
            int nCursor_Size = cursor.getCount();
            int nCamera_List_Size = CameraList.size();
            Log.d(TAG, "initCameraList.cursor.size=" + nCursor_Size + ",camlist=" + CameraList.size());
            if (nCursor_Size <= 0) {
                cursor.close();
                cursor = null;
                db.close();
                db = null;
            } else {
                if (nCamera_List_Size < nCursor_Size) {
                    while (cursor.moveToNext()) {
                        // The getters use positions in the projection above, so reordering the
                        // column list changes what each index reads. Columns 3 and 4 are queried
                        // but not read.
                        long dbid = cursor.getLong(0);
                        String nick_name = cursor.getString(1);
                        String dev_uid = cursor.getString(2);
                        String viewAcc = cursor.getString(5);
                        String viewPwd = cursor.getString(6);
                        int notification_flag = cursor.getInt(7);
                        camera_channel = cursor.getInt(8);
                        byte[] bmpData = cursor.getBlob(9);
                        int sdcardStatus = cursor.getInt(10);
                        int audioformat = cursor.getInt(11);
                        int devicetype = cursor.getInt(12);
                        int n_debug_mode = cursor.getInt(13);
                        int n_notification_mode = cursor.getInt(14);
                        int nInfrared_mode = cursor.getInt(15);
                        int nIRCut_mode = cursor.getInt(16);

                        Debug_Log.i(TAG, " audioformat = " + audioformat + " devicetype = " + devicetype);

                        Bitmap bmpDefault = null;

                        // The snapshot blob is decoded only when it is non-empty; otherwise the
                        // DeviceInfo gets a null bitmap.
                        if (bmpData != null && bmpData.length > 0) {
                            bmpDefault = DatabaseManager.getBitmapFromByteArray(bmpData);
                        }

                        MyCamera c = new MyCamera(nick_name, dev_uid, viewAcc, viewPwd);

                        // The DeviceInfo takes the camera's own UUID, so the two lists share the
                        // key that mHandlerCallBack searches by.
                        DeviceInfo devinfo = new DeviceInfo(dbid, c.getUUID(), nick_name, dev_uid, viewAcc, viewPwd,
                                "", notification_flag, camera_channel, bmpDefault, audioformat, devicetype,
                                n_debug_mode,
                                n_notification_mode, nInfrared_mode, nIRCut_mode);

                        // An ask_format_sdcard value of exactly 1 enables the tip; any other value
                        // disables it.
                        if (sdcardStatus == 1) {
                            devinfo.ShowTipsForFormatSDCard = true;
                        } else {
                            devinfo.ShowTipsForFormatSDCard = false;
                        }

                        DeviceList.add(devinfo);

                        Log.i("--InitCam 初始化--", nick_name + "--" + dev_uid);

                        c.LastAudioMode = 1;
                        CameraList.add(c);

                        // 如果是DVR，加入到组集组中，进行多通道可控性管理
                        if (devicetype == DEVICE_TYEP_DVR) {
                            for (int i = 0; i < AllChannelArrayList.size(); i++) {
                                if (dev_uid.equals(AllChannelArrayList.get(i).devUid)) {
                                    AllChannelArrayList.remove(i);
                                    break;
                                }
                            }
                            AllChannelArrayList.add(new CameraAllChannel(dev_uid));
                        }
                    }
                }
                cursor.close();
                cursor = null;
                db.close();
                db = null;
            }
            // Called whenever frombackgroud is true, even when the table is empty or nothing was
            // appended.
            initCameraListOk();
        }
    }

    /**
     * The target path is built by plain concatenation, so path must end with a separator. mkdir
     * creates only the last directory level. Any exception is printed and swallowed, and the
     * stream is flushed and closed in finally.
     */
    public void saveMyBitmap(String path, String file, byte[] bitmap) {
        FileOutputStream fos = null;
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }
            f = new File(path + file);
            if (!f.exists()) {
                f.createNewFile();
            }
            fos = new FileOutputStream(f);
            fos.write(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps event codes 0, 1, 2, 3, 5, 16 and 17 to localized strings; any other code returns "".
     * lowbattery is not read.
     */
    public static final String getEventType(Context context, int event, boolean lowbattery) {
        String str = "";
        switch (event) {
            case 1:
                str = context.getText(R.string.evttype_motion_detection).toString();
                break;
            case 2:
                str = context.getText(R.string.evttype_video_lost).toString();
                break;
            case 5:
                str = context.getText(R.string.evttype_video_resume).toString();
                break;
            case 3:
                str = context.getText(R.string.evttype_io_alarm).toString();
                break;
            case 16:
                str = context.getText(R.string.evttype_expt_reboot).toString();
                break;
            case 17:
                str = context.getText(R.string.evttype_sd_fault).toString();
                break;
            case 0:
                str = context.getText(R.string.txtFullTimeRecording).toString();
                break;
        }
        return str;

    }

    /**
     * Opens its own database and calls XGPush.mapping once for each dev_uid row, stepping the
     * cursor by count from the first row. With no rows the loop does not run.
     */
    public static void checkMappingList(Context context) {
        DatabaseManager dm = new DatabaseManager(context);
        SQLiteDatabase db = dm.getReadableDatabase();
        Cursor cursor = db.query("device", new String[]{"dev_uid"}, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                XGPush.mapping(context, cursor.getString(0));
                cursor.moveToNext();
                Log.i(TAG, "Mapping-2");
            }
            cursor.close();
            cursor = null;
        }
        db.close();
    }

    //供子类重写的回调方法
    protected void initCameraListOk(){

    }

    /**
     * Receives the raw device-info payload with the matched camera and device; either may be null.
     */
    protected void getIotypeUserIpcamDevinfoResp(MyCamera camera, DeviceInfo devInfo, byte[] data){

    }
    protected void getIotypeUserDebindDeviceResp(){

    }
    /**
     * Every connection-state hook receives true as b, and devInfo may be null unless noted.
     */
    protected void connectionStateUnknownDevice(boolean b, DeviceInfo devInfo){

    }

    protected void connectionStateCnnecting(boolean b, DeviceInfo devInfo){

    }

    /**
     * The only state hook that mHandlerCallBack calls solely with a non-null devInfo.
     */
    protected void connectionStateCnnected(boolean b, DeviceInfo devInfo){

    }

    protected void connectionStateDisconnected(boolean b, DeviceInfo devInfo){

    }

    protected void connectionStateTimeOut(boolean b, DeviceInfo devInfo){

    }

    protected void connectionStateConnectFailed(boolean b, DeviceInfo devInfo){

    }

    protected void connectionStateWrongPassword(boolean b, DeviceInfo devInfo){

    }

    /**
     * Receives the raw password-change response; camera and devInfo may be null if the UUID
     * matched nothing.
     */
    protected void getIotypeUserIpcamSetPasswordResp(MyCamera camera, DeviceInfo devInfo, byte[] data){

    }

    protected void getIotypeUserIpcamFormatextstorageResp(byte[] data){

    }

    /**
     * Callers register this listener with a camera so its callbacks reach mHandlerCallBack; quit
     * unregisters it from each camera in CameraList.
     */
    public InterfaceCtrl.SimpleIRegisterIOTCListener getSimpleIRegisterIOTCListener(){
        return mSimpleIRegisterIOTCListener;
    }

    /**
     * Shows a dialog whose left button only closes it; the right button closes it and opens system
     * settings through the "android.settings.SETTINGS" action.
     */
    private void licenseKeyFailed(){
        final Custom_Dialog_Edit dialog = new Custom_Dialog_Edit(getActivity(),
                getString(R.string.tips_failed_connect_network),
                getString(R.string.tips_cancel), getString(R.string.tips_set_network),
                false);
        dialog.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
            @Override
            public void left_click() {
                dialog.dismiss();

            }

            @Override
            public void right_click() {
                dialog.dismiss();
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
            }
        });
        dialog.show();
    }

    class ThreadReconnect extends Thread {
        boolean stopCheck = true;
        Activity mActivity = null;
        Camera mReconnectCamera = null;
        DeviceInfo mReconnectDevice = null;

        public ThreadReconnect(Camera cam, DeviceInfo dev) {
            stopCheck = false;
            mReconnectCamera = cam;
            mReconnectDevice = dev;
        }

        public void run() {
        }
    }

}
