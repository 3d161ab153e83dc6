/*
 * Hosts the main screen: a bottom tab bar swaps fragments, tagged by index, into one container,
 * while overlays on the same screen show a device quick-action panel and a download panel.
 * onCreate sends users who are neither logged in nor in guest mode to the login screen, then asks
 * for notification, overlay and Wi‑Fi permissions and builds the views. Each onResume looks up the
 * push ID and sends it to the server when it differs from the saved one. EventBus string and
 * DeviceVo events from fragments toggle the bottom bar and open the quick-action panel for the
 * tapped device, whose buttons call the cloud-storage and unshare endpoints. Adding a camera goes
 * through a dialog to the setup, LAN search or QR scan screens, capped by a shared camera count.
 */
package com.bradalin.iot.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.Add_Device_Dialog;
import com.soldavex.iotc.Custom_Ok_Dialog;
import com.soldavex.iotc.LanSerchActivity;
import com.soldavex.iotc.R;
import com.soldavex.iotc.SetUpDeviceActivity;
import com.soldavex.iotc.Util;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.fragment.base.BaseFragment;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.AppUtil;
import com.bradalin.common.util.EventManager;
import com.bradalin.common.util.LocaleUtils;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.activity.login.LoginActivityFirst;
import com.bradalin.iot.bean.CloudSaveStatusBean;
import com.bradalin.iot.bean.Device;
import com.bradalin.iot.fragment.HomeFragment;
import com.bradalin.iot.fragment.InitCamFragment;
import com.bradalin.iot.fragment.LinkageFragment;
import com.bradalin.iot.fragment.MyFragment;
import com.bradalin.iot.fragment.SceneFragment;
import com.bradalin.iot.model.DeviceDetailVo;
import com.bradalin.iot.model.DeviceVo;
import com.bradalin.iot.receiver.BradalinHmsMessageServices;
import com.bradalin.iot.receiver.XiaoMiPushMessageReceiver;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;
import com.bradalin.iot.util.PermissionsUtils;
import com.bradalin.iot.zxing.android.CaptureActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    //摄像头门铃类型
    public final static int DEVICE_TYEP_IPCAM = 0;
    //可视对讲门铃类型
    public final static int DEVICE_TYEP_DOORPHONE = 1;

    public final static int DEVICE_TYEP_DVR = 2; //录像机

    public final static int DEVICE_TYEP_FISHEYE = 3; //鱼眼

    /*总共最大允许添加多少部摄像头*/
    public final static int CAMERA_MAX_LIMITS = 16;
    /*总共最大允许添加多少部监控设备*/
    public final static int MONITOR_MAX_LIMITS = 64;

    /**
     * Locale chosen in setLanguage, narrowed to English, Chinese or Japanese.
     */
    private Locale _UserLocale;

    /**
     * Bundle key under which currentIndex survives recreation; onCreate reads it back before
     * initView selects the tab.
     */
    private final String TAB_INDEX = "currentIndex";
    /**
     * Index of the fragment on screen, which is also its fragment tag: 0 home, 1 scene, 3 linkage,
     * 4 my.
     */
    private int currentIndex;
    /**
     * Static, so one list is shared by every instance and outlives the activity.
     */
    public static ArrayList<Device> devicesPidRule = new ArrayList<>();

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always toast.
     */
    private long exitTime = 0;

    /**
     * The null argument resolves to the Intent overload, since an int cannot be null, so this
     * opens the screen with no extras.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Packs a tab index as EXTRA_DATA; onNewIntent reads it and switches to that tab, and only the
     * indexes createFragment knows (0, 1, 3, 4) give a fragment.
     */
    public static void start(Context context, int data) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", data);
        start(context, intent);
    }

    /**
     * Copies only the extras of data onto an explicit intent for this activity; data's own action
     * or component is not used.
     */
    public static void start(Context context, Intent data) {
        Intent intent = new Intent(context, MainActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        context.startActivity(intent);
    }

    /**
     * Clears the account first, then starts this activity with EXTRA_APP_QUIT; onNewIntent checks
     * only that the key exists, not the isQuit value, and goes to the login screen.
     */
    public static void logout(Context context, boolean isQuit) {
        AccountUtil.getInstance().logout(context);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_APP_QUIT", isQuit);
        start(context, intent);
    }

    private EventManager.OnNotifyListener onNotifyListener;
    private ImageView wLlyAdd;
    private LinearLayout wLyBottomTab;

    /**
     * Reacts to the "appExit" command from EventManager, logging out only while logged in, and
     * also registers this activity with EventBus for the subscriber methods below; onDestroy
     * undoes both.
     */
    private void initOnNotifyListener() {
        onNotifyListener = new EventManager.OnNotifyListener() {
            @Override
            public void onNotify(Object sender, String command) {
                if (command.equals("appExit") && AccountUtil.getInstance().isLogin(MainActivity.this)) {
                    logout(MainActivity.this, true);
                }
            }
        };
        EventManager.getInstance().registerListener(onNotifyListener);
        EventBus.getDefault().register(this);
    }

    private int widthPixels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a user who is neither in guest mode nor logged in gets no
        // layout; the return keeps the rest of onCreate from touching views that do not exist.
        if (!DataUtil.getLoginMode(this) && !AccountUtil.getInstance().isLogin(this)) {
            LoginActivityFirst.start(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        AppManager.addActivity(this);
        // No "asked once" flag is kept, so the dialog shows again on each creation while
        // notifications are off.
        if (!isNotificationEnabled(this)) {
            setNotification(this);
        }
        setOverPlayPermission(this);

        // The brand check ignores case; the dialog shows while the saved flag is true, and only
        // its positive button clears the flag.
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            boolean Once = DataUtil.getInstance().getXiaomiOnce(this);
            if (Once) {
                xiaomiSystemPermissionActivity();
            }
        }


        // Restores the tab index saved in onSaveInstanceState; on a fresh start it stays 0, the
        // home tab.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(TAB_INDEX);
        }
        // initData registers the listeners before initView finds the views and selects the tab.
        initData();
        initView();
        /*通知栏渠道*/
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE
        );
        /*Android O以上打印第一个通知渠道的ID*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Only logs the ID of the first channel; an empty list logs nothing.
            List<NotificationChannel> list = notificationManager.getNotificationChannels();
            if (list.size()>0) {
                NotificationChannel notificationChannel = list.get(0);
                String id = notificationChannel.getId();
                Log.d("AppchannelId---->",id);
            }
        }


                /*第一次默认屏幕宽度*/
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Results for request code 10010 come back through onRequestPermissionsResult, which hands
        // every code except the camera code to PermissionsUtils.
        PermissionsUtils.getInstance().chekPermissions(this, Util.PERMISSIONS_WIFI, permissionsResult, 10010);
        Util.updateLocalLang(this,Util.getSystemLang(this));

//动态获取准确连接Wi-Fi时的SSID和BSSID所需要的权限，安卓9.0及以上
        if (Build.VERSION.SDK_INT > 27) {
            // The condition SDK_INT > 27 means this runs from API 28 up.
            Util.verifyWiFiPermissions(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // tabTrue records the last tapped tab: 1 home, 2 message (scene), 3 services (linkage), 4
        // me. On return, the drawable ending in 2 is put back on that tab's icon in place of the
        // frame its animation stopped on.
        switch (tabTrue) {
            case 1:
                wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home2));
                break;
            case 2:
                wImTabMessage.setBackground(getResources().getDrawable(R.drawable.tab_message2));
                break;
            case 3:
                wImTabServices.setBackground(getResources().getDrawable(R.drawable.tab_services2));

                break;
            case 4:
                wImTabMe.setBackground(getResources().getDrawable(R.drawable.tab_me2));
                break;
        }
        // Runs on every resume, so the push ID is compared with the saved one each time the screen
        // comes back.
        getPushId();
    }

    /**
     * Asks the geocoder for at most one Address; returns null when location is null or the
     * geocoder throws.
     */
    private List<Address> getAddress(final Location location) {
        List<Address> result = null;
        try {
            if (location != null) {
                Geocoder gc = new Geocoder(this, Locale.getDefault());
                result = gc.getFromLocation(location.getLatitude(), location
                        .getLongitude(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms close the screen. Example: a press at 10000 ms toasts
        // and stores 10000; one at 11500 ms (1500 ≤ 2000) finishes; one at 12500 ms instead toasts
        // again and restarts the window. Returning true consumes the key so default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_sys_exit_notice
                ), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate reopen the same tab after the activity is recreated.
        outState.putInt(TAB_INDEX, currentIndex);
    }


    private RelativeLayout wRlDownload, wRlGuide, wRlDeviceOtherSetting;
    private LinearLayout wLyDownlaodBtn;
    private TextView wTvDownloadContext;
    private ImageView wImDownloadCancelBtn, wImTabMe, wImTabServices, wImTabMessage, wImTabHome;//im_tab_me im_tab_services im_tab_message im_tab_home
    private LinearLayout wLyGuide;//引导页
    private ImageView wImPlayGuide, wImCloudGuide, wImSnophtGuide, wImShare;
    private TextView wTvShare;
    private LinearLayout wLyIpcDeviceShare, wLyIpcSetting, wLyIpcAlarm, wLyIpcPhoto, wLyIpcCloud;
    /**
     * Holds the last cloud-storage status whose end time was still in the future;
     * requestCloudSaveStatus leaves it unchanged otherwise.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;

    private RelativeLayout wRlDownloaProgress;
    private ProgressBar wDownloadProgress;
    private TextView wImDownliadFire;
    private TextView wTvProgress;
    private TextView wTvDownlaodVersion;
    private int mDownliadFireMeasuredWidth;
    private int mDownloadProgressWidth;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        // wLlyAdd and wLyBottomTab are hidden and shown together by onMessageEvent.
        wLlyAdd = findViewById(R.id.lly_add);
        //新增 ，新版本更新弹窗
        wLyBottomTab = findViewById(R.id.ly_bottom_tab);
        wRlDownload = findView(R.id.rl_download);
        wTvDownloadContext = findView(R.id.tv_download_context);
        wImDownloadCancelBtn = findView(R.id.im_download_cancel_btn);
        wImDownloadCancelBtn.setOnClickListener(onClickListener);

        wRlDownloaProgress = findView(R.id.rl_download_progress);
        wDownloadProgress = findView(R.id.download_progress);
        wImDownliadFire = findView(R.id.im_downliad_fire);
        wTvProgress = findView(R.id.tv_progress);
        wTvDownlaodVersion = findView(R.id.tv_downlaod_version);


        wLyDownlaodBtn = findView(R.id.ly_downlaod_btn);
        wLyDownlaodBtn.setOnClickListener(onClickListener);


        wImTabMe = findView(R.id.im_tab_me);
        wImTabServices = findView(R.id.im_tab_services);
        wImTabMessage = findView(R.id.im_tab_message);
        wImTabHome = findView(R.id.im_tab_home);

        wRlDeviceOtherSetting = findView(R.id.rl_device_other_setting);
        wRlDeviceOtherSetting.setOnClickListener(onClickListener);

        // Matches tabTrue's default of 1, so the home icon starts in its selected state.
        wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home2));
        // Only the ids in tabs get the shared listener in this loop; the scene entry gets it
        // separately below.
        for (int id : tabs) {
            findViewById(id).setOnClickListener(onClickListener);
        }


        // Must run after the tab views are found, since setCurrentItem marks them selected.
        setCurrentItem(currentIndex);

        wLyGuide = findView(R.id.ly_guide);
        // The cast holds only while ly_guide sits inside a RelativeLayout. Height is screen width
        // / 1.8: a 1080 px wide screen gives 600 px, and the play image below gets half of that,
        // 300 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wLyGuide.getLayoutParams();
        params.height = (int) (AppUtil.getScreenWidth(this) / 1.8);
        wLyGuide.setLayoutParams(params);

        wImPlayGuide = findView(R.id.im_play_guide);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) wImPlayGuide.getLayoutParams();
        params2.height = (int) (AppUtil.getScreenWidth(this) / 1.8 / 2);
        wImPlayGuide.setLayoutParams(params2);


        wImCloudGuide = findView(R.id.im_cloud_guide);
        wImSnophtGuide = findView(R.id.im_snopht_guide);
        wImShare = findView(R.id.im_share);
        wTvShare = findView(R.id.tv_share);
        wLyIpcDeviceShare = findView(R.id.ly_ipc_device_share);
        wLyIpcSetting = findView(R.id.ly_ipc_setting);
        wLyIpcAlarm = findView(R.id.ly_ipc_alarm);
        wLyIpcPhoto = findView(R.id.ly_ipc_photo);
        wLyIpcCloud = findView(R.id.ly_ipc_cloud);

        wLyIpcDeviceShare.setOnClickListener(onClickListener);
        wLyIpcSetting.setOnClickListener(onClickListener);
        wLyIpcAlarm.setOnClickListener(onClickListener);
        wLyIpcPhoto.setOnClickListener(onClickListener);
        wLyIpcCloud.setOnClickListener(onClickListener);


        LinearLayout wRlScene = findViewById(R.id.lly_scene);
        LinearLayout wRlLinkage = findViewById(R.id.lly_linkage);

        wRlScene.setOnClickListener(onClickListener);
        // The linkage entry is hidden and gets no click listener here.
        wRlLinkage.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        initOnNotifyListener();
    }

    /**
     * One listener serves the bottom tabs, the download panel and the quick-action panel; the
     * panel cases read clickDeviceVo, set by onDeviceQuickEvent when the panel opens.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ly_ipc_device_share:
                    // Hides the panel first; for a device whose role is not admin the button reads
                    // delete, so it removes the share for the current user.
                    wRlDeviceOtherSetting.setVisibility(View.GONE);
                    if ("admin".equals(clickDeviceVo.getRole())) {

                    } else {
                        cancelSendShare(clickDeviceVo.getDeviceNo(), AccountUtil.getInstance().getAccountInfo(MainActivity.this).getUserId());
                    }
                    break;

                case R.id.ly_ipc_setting:
                    DeviceDetailVo vo = new DeviceDetailVo();
                    vo.setDeviceName(clickDeviceVo.getDeviceName());
                    vo.setDeviceNo(clickDeviceVo.getDeviceNo());
                    vo.setType(clickDeviceVo.getType());
                    if (clickDeviceVo.isAp()) {
                        vo.setAp(true);
                    } else {
                        vo.setAp(false);
                    }
                    // Type 4 leaves the handler here without reaching break.
                    if (clickDeviceVo.getType() == 4) {
                        return;
                    }
                    if (clickDeviceVo.getType() == DEVICE_TYEP_FISHEYE) {
                    }
                    break;

                case R.id.ly_ipc_alarm:
                    // An AP device only gets a toast.
                    if (clickDeviceVo.isAp()) {
                        CustomToast.showToast(MainActivity.this, getString(R.string.str_device_ap_tips));
                    } else {
                        DeviceDetailVo detailVo = new DeviceDetailVo();
                        detailVo.setDeviceName(clickDeviceVo.getDeviceName());
                        detailVo.setDeviceNo(clickDeviceVo.getDeviceNo());
                        detailVo.setType(clickDeviceVo.getType());
                    }
                    break;

                case R.id.ly_ipc_photo:
                    break;

                case R.id.ly_ipc_cloud:
                    if (clickDeviceVo.isAp()) {
                        CustomToast.showToast(MainActivity.this, getString(R.string.str_device_ap_tips));
                    } else {
                        DeviceDetailVo deviceDetailVo = new DeviceDetailVo();
                        deviceDetailVo.setDeviceName(clickDeviceVo.getDeviceName());
                        deviceDetailVo.setDeviceNo(clickDeviceVo.getDeviceNo());
                        deviceDetailVo.setType(clickDeviceVo.getType());
                        // Type 4 has no cloud storage view, so a toast is shown and the handler
                        // returns.
                        if (4 == clickDeviceVo.getType()) {
                            CustomToast.showToast(MainActivity.this, getString(R.string.str_ipc_cloud_toast));
                            return;
                        }

                        //有云存储才去查看云存储记录
                        if (clickDeviceVo.getCloudStorage() == 1) {
                            // A cloud storage flag of 1 queries the status, 0 opens the purchase
                            // screen with "0" and 10, and any other value does nothing.
                            requestCloudSaveStatus(deviceDetailVo);
                        } else if (clickDeviceVo.getCloudStorage() == 0) {
                            ValueAddedServicesBuyActivity.start(MainActivity.this, deviceDetailVo, "0", 10);
                        }
                    }
                    break;


                case R.id.im_download_cancel_btn:
                    // Only hides the panel; if a download has started it keeps going, and a toast
                    // says so.
                    wRlDownload.setVisibility(View.GONE);
                    if (isStartDownload) {
                        CustomToast.showToast(MainActivity.this, getString(R.string.backstage_download));
                    }
                    break;


                case R.id.rl_device_other_setting:
                    // Tapping the panel's background dismisses it.
                    wRlDeviceOtherSetting.setVisibility(View.GONE);

                    break;

                case R.id.lly_scene:
                    // Each tab case follows one order: switch the fragment, put the animated
                    // drawable on its own icon and play it once, reset the other animations to
                    // frame 0, give the other icons their static drawables ending in 1, then store
                    // the tab number in tabTrue for onResume.
                    setCurrentItem(1);
                    wImTabMessage.setBackgroundResource(R.drawable.tab_message);

                    // The cast requires tab_message to be an animation-list drawable; the same
                    // holds for the other tab drawables.
                    tabMessageAnimaition = (AnimationDrawable) wImTabMessage.getBackground();

                    tabMessageAnimaition.start();

                    MyFrameAnimation(tabMessageAnimaition);
                    restTab(tabHomeAnimaition);
                    restTab(tabServicesAnimaition);
                    restTab(tabMeAnimaition);
                    wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home1));
                    wImTabServices.setBackground(getResources().getDrawable(R.drawable.tab_services1));
                    wImTabMe.setBackground(getResources().getDrawable(R.drawable.tab_me1));
                    tabTrue = 2;
                    break;

                case R.id.lly_linkage:
                    // Index 3 is the linkage fragment, stored as tabTrue 3.
                    setCurrentItem(3);
                    wImTabServices.setBackgroundResource(R.drawable.tab_services);

                    tabServicesAnimaition = (AnimationDrawable) wImTabServices.getBackground();
                    tabServicesAnimaition.start();
                    MyFrameAnimation(tabServicesAnimaition);

                    restTab(tabHomeAnimaition);
                    restTab(tabMessageAnimaition);
                    restTab(tabMeAnimaition);
                    wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home1));
                    wImTabMessage.setBackground(getResources().getDrawable(R.drawable.tab_message1));
                    wImTabMe.setBackground(getResources().getDrawable(R.drawable.tab_me1));
                    tabTrue = 3;
                    break;

                case R.id.lly_home:
                    // Index 0 is the home fragment, stored as tabTrue 1.
                    setCurrentItem(0);
                    wImTabHome.setBackgroundResource(R.drawable.tab_home);
                    tabHomeAnimaition = (AnimationDrawable) wImTabHome.getBackground();
                    tabHomeAnimaition.start();
                    MyFrameAnimation(tabHomeAnimaition);
                    restTab(tabMessageAnimaition);
                    restTab(tabServicesAnimaition);
                    restTab(tabMeAnimaition);
                    wImTabMessage.setBackground(getResources().getDrawable(R.drawable.tab_message1));
                    wImTabServices.setBackground(getResources().getDrawable(R.drawable.tab_services1));
                    wImTabMe.setBackground(getResources().getDrawable(R.drawable.tab_me1));
                    tabTrue = 1;
                    break;

                // Always adds an IPCAM-type device, which opens the add dialog.
                case R.id.lly_add:
                    /*添加子设备*/
                    toDeviceAddActivity();
                    break;

                case R.id.rly_my:
                    // Index 4 is MyFragment, which receives the update fields as arguments when it
                    // is created.
                    setCurrentItem(4);
                    wImTabMe.setBackgroundResource(R.drawable.tab_me);

                    tabMeAnimaition = (AnimationDrawable) wImTabMe.getBackground();
                    tabMeAnimaition.start();

                    MyFrameAnimation(tabMeAnimaition);
                    restTab(tabHomeAnimaition);
                    restTab(tabMessageAnimaition);
                    restTab(tabServicesAnimaition);
                    wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home1));
                    wImTabMessage.setBackground(getResources().getDrawable(R.drawable.tab_message1));
                    wImTabServices.setBackground(getResources().getDrawable(R.drawable.tab_services1));
                    tabTrue = 4;
                    break;
            }
        }
    };
    /**
     * Each stays null until its tab is tapped; restTab skips nulls.
     */
    private AnimationDrawable tabHomeAnimaition, tabServicesAnimaition, tabMessageAnimaition, tabMeAnimaition;

    /**
     * Starts at 1, the home tab, which initView also shows as selected.
     */
    private int tabTrue = 1;


    /**
     * Checks the drawable after each delay and stops it once it shows its last frame, so a looping
     * animation plays once. Each call replaces the handler and runnable fields, which the runnable
     * itself reads when it stops or reposts.
     */
    public void MyFrameAnimation(AnimationDrawable animationDrawable) {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Compares drawable objects: the current frame being the last frame means playback
                // reached the end.
                if (animationDrawable.getCurrent() == animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1)) {
                    animationDrawable.stop();
                    handler.removeCallbacks(runnable);
                } else {
                    initHandler(animationDrawable);
                }
            }
        };
        initHandler(animationDrawable);
    }

    private void initHandler(AnimationDrawable animationDrawable) {
        // Uses the stored maxDuration once it is nonzero, otherwise computes it from the frames.
        handler.postDelayed(runnable, maxDuration == 0 ? getMaxDuration(animationDrawable) : maxDuration);
    }

    private Handler handler;
    private Runnable runnable;

    /**
     * 0 until getMaxDuration runs; afterwards it keeps the largest frame duration seen, uncapped,
     * shared by all four tab animations.
     */
    private int maxDuration;

    /**
     * Scans every frame for the longest duration, stores it in maxDuration and returns it capped
     * at 1000 ms. Example: frames of 80, 120 and 100 ms give 120; a 1500 ms frame gives 1000 this
     * time, while later calls use the stored 1500 through initHandler.
     */
    private int getMaxDuration(AnimationDrawable drawable) {
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            if (maxDuration < drawable.getDuration(i)) {
                maxDuration = drawable.getDuration(i);
            }
        }
        return Math.min(maxDuration, 1000);
    }

    /**
     * start, select frame 0, then stop leaves the drawable still on its first frame.
     */
    private void restTab(AnimationDrawable draw) {
        if (draw != null) {
            draw.start();
            draw.selectDrawable(0);
            draw.stop();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checked before EXTRA_DATA, so a logout intent wins even if it also carries a tab index.
        if (intent.hasExtra("EXTRA_APP_QUIT")) {
            logout();
        } else if (intent.hasExtra("EXTRA_DATA")) {
            int index = intent.getIntExtra("EXTRA_DATA", 0);
            setCurrentItem(index);
        }
    }

    /**
     * Must line up entry for entry with tabIndexes.
     */
    private int[] tabs = new int[]{R.id.lly_home, R.id.lly_add, R.id.rly_my};
    // Fragment index shown by each entry of tabs. The add button opens a dialog and has none.
    private int[] tabIndexes = new int[]{0, -1, 4};

    /**
     * Marks a tab selected only when its tabIndexes entry equals index. Example: index 1 (scene)
     * matches no entry, so all three show unselected; index 4 selects rly_my.
     */
    private void setCurrentItem(int index) {
        for (int i = 0; i < tabs.length; i++) {
            findView(tabs[i]).setSelected((index == tabIndexes[i]));
        }

        switchFragment(index);
    }

    /**
     * Copied into MyFragment's arguments as strings only when that fragment is first created;
     * later changes do not reach an existing fragment.
     */
    private int mIsUpdate;
    private int mVersionCode;
    private String downloadUrl;
    private String dialogContext;

    /**
     * Returns null for any index other than 0, 1, 3 and 4.
     */
    private BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        Bundle bundle;
        switch (index) {
            case 0:
                fragment = HomeFragment.newInstance();
                break;

            case 1:
                fragment = SceneFragment.newInstance();
                break;

            case 4:
                fragment = MyFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("IS_UPDATE", String.valueOf(mIsUpdate));
                bundle.putString("VERSION_CODE", String.valueOf(mVersionCode));
                bundle.putString("DOWNLOAD_URL", downloadUrl);
                bundle.putString("DOWNLOAD_CONTEXT", dialogContext);
                fragment.setArguments(bundle);
                break;

            case 3:
                fragment = LinkageFragment.newInstance();
                break;

            default:
                break;
        }

        return fragment;
    }

    private void switchFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Tags are the index as a string, so a fragment the FragmentManager restored after
        // recreation is reused, not added twice.
        Fragment fragment = fm.findFragmentByTag(String.valueOf(index));
        if (fragment == null) {
            fragment = createFragment(index);
        }

        // Both branches first hide every tagged fragment, so only the chosen one stays visible.
        if (fragment.isAdded()) {
            hideFragment(fm, ft);
            // commitAllowingStateLoss lets this run after onSaveInstanceState, where commit would
            // throw; the change can then be lost if the activity is recreated.
            ft.show(fragment).commitAllowingStateLoss();
        } else {
            hideFragment(fm, ft);
            ft.add(R.id.viewPager, fragment, String.valueOf(index)).commitAllowingStateLoss();
        }
        // Updated here so onSaveInstanceState stores the new tab.
        currentIndex = index;
    }

    private void hideFragment(FragmentManager manager, FragmentTransaction ft) {
        // Tags 0 to 4 cover every index createFragment can build.
        for (int index = 0; index < 5; index++) {
            Fragment fragment = manager.findFragmentByTag(String.valueOf(index));
            if (fragment != null && fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
    }

    /**
     * Reached from onNewIntent with EXTRA_APP_QUIT, after the static logout has already cleared
     * the account.
     */
    private void logout() {
        CustomToast.showToast(this, getString(R.string.str_logout_log));
        LoginActivityFirst.start(this);
        finish();
    }

    /*跳转到添加子设备*/
    private void toDeviceAddActivity() {
        btn_AddDevice(DEVICE_TYEP_IPCAM);
    }


    private Button btn_Nbcttr, btn_Bcttr, btn_BctScan, btn_cancel;

    @Override
    protected void onDestroy() {
        // Pairs with the registrations made in initOnNotifyListener.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventManager.getInstance().unRegisterListener(onNotifyListener);
    }


    //region 权限相关
    private final static int REQUEST_CODE_PERMISSION_CAMERA = 100;
    /**
     * Callback passed with request code 10010; neither outcome does anything here.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {

        }

        @Override
        public void forbitPermissons(int requestCode) {

        }
    };


    /**
     * Holds the device type for a QR scan while the camera permission request is pending, so
     * onRequestPermissionsResult can start the scan with it.
     */
    private int devType = 0;//设备类型

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as on a cancelled request, goes to PermissionsUtils like other
        // codes; only a camera grant opens the scanner, and devType is reset after every result.
        if (grantResults.length > 0) {
            if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限申请
                    toQRCodeActivity(devType);
                } else {//拒绝权限申请
                    Toast.makeText(this, getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
                }
            } else {
                PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            }
        } else {
            PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

    /*将设备类型重置为0*/
        devType = 0;

    }




    /**
     * 提供(相对)精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        // Zero is allowed and gives a whole-number result.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Double.toString gives the short decimal form, so 0.1 becomes exactly 0.1 rather than its
        // binary expansion. Rounding is half up: div(10, 3, 2) is 3.33 and div(2, 3, 2) is 0.67; a
        // divisor of 0 makes divide throw ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /*获取当前版本号*/
    public static int getVersion(Context context) {
        // Returns versionCode, or 0 if the package lookup throws.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void setLanguage() {
        // conf is changed in place and pushed to the resources with updateConfiguration below.
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        _UserLocale = LocaleUtils.getUserLocale(this);
        // Without a saved user locale, the system's first locale is used.
        if (_UserLocale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _UserLocale = getResources().getConfiguration().getLocales().get(0);
            } else {
                _UserLocale = getResources().getConfiguration().locale;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 17) {
                conf.setLocale(_UserLocale);
            } else {
                conf.locale = Locale.ENGLISH;
            }
        }
        // Any language other than en, zh or ja falls back to English; for example, a saved French
        // locale becomes LOCALE_ENGLISH.
        if (!_UserLocale.getLanguage().equals("en") && !_UserLocale.getLanguage().equals("zh") && !_UserLocale.getLanguage().equals("ja")) {
            _UserLocale = LocaleUtils.LOCALE_ENGLISH;
        }
        conf.setLocale(_UserLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        LocaleUtils.updateLocale(this, _UserLocale);
    }


    /**
     * 打开安装未知应用权限的设置界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        // Opens the system page where the user lets this package install unknown apps; needs API
        // 26 or later.
        String packageName = getPackageName();
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);
    }

    /**
     * Written by getPushId on the main thread and by the token thread in getHuaWeiToken, then read
     * by updatePushId when it builds the request.
     */
    private String pushId, remark;
    /**
     * Set the first time the HMS branch is taken and never reset, so afterwards getPushId leaves
     * sending to the token thread.
     */
    private boolean ishuawei;

    private void getHuaWeiToken() {
        // HmsInstanceId.getToken blocks, so it runs off the main thread. When it returns empty,
        // the token kept by BradalinHmsMessageServices is used.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString
                            ("client/app_id");
                    // The app id read from the AGConnect config above is passed to getToken along
                    // with the "HCM" scope.
                    String token = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");
                    pushId = token;
                    if (TextUtils.isEmpty(pushId)) {
                        pushId = BradalinHmsMessageServices.mHuaWeiToken;
                    }
                    remark = Build.BRAND.toLowerCase();
                    // Sends only when the token differs from the saved push ID, so an ID the
                    // server already has is not posted again.
                    if (pushId != null && !pushId.equals(AccountUtil.getInstance().getPushID(MainActivity.this))) {
                        if (ishuawei) {
                            updatePushId();
                        }
                    }

                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
        // 打开推送消息到达事件开关
        HmsMessaging.getInstance(this).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "turnOnPush Complete");
                } else {
                    Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Only logs the token.
     */
    private void sendRegTokenToServer(String token) {
        Log.i(TAG, "sending token to server. token:" + token);
    }

    /**
     * Posts pushId and remark as they stand when called; in guest mode nothing is sent.
     */
    public void updatePushId() {
        // beanType,需要JSON的Vo类
        Type beanType = new TypeToken<BaseVo<String>>() {
        }.getType();
        RequestDataBase params = new RequestDataBase(this);
        params.put("pushId", pushId);
        params.put("remark", remark);

        Log.d("pushurl-----》", "https://www.iot-cloud.example:443/api/user/update/push");
        // Nothing is sent while getLoginMode is true (guest mode).
        if (!DataUtil.getLoginMode(this)) {
            HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/user/update/push", params, beanType, new HttpCallback() {
                @Override
                public void onSuccess(String tag, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo<String> vo = (BaseVo<String>) obj;
                    // 2000 is the success code; saving the ID makes the next getPushId comparison
                    // skip the request.
                    if (2000 == vo.getCode()) {
                        AccountUtil.getInstance().savePushID(MainActivity.this, pushId);
                    } else {
                        ToastUtil.showToast(MainActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String tag, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MainActivity.this, getString(R.string.str_update_pushid_error));
                }
            });
        }

    }

    /**
     * Picks the push source by brand: the receiver's stored ID for the first brand, an HMS token
     * fetched on a thread for the second group, the JPush registration ID otherwise. remark is the
     * lowercase brand, or "android" when JPush is used.
     */
    private void getPushId() {
        remark = Build.BRAND.toLowerCase();
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            pushId = XiaoMiPushMessageReceiver.mXiaoMiRegId;
        } else {
            // The comparison ignores case, so the second and third checks are the same test.
            if (Build.BRAND.equalsIgnoreCase("HONOR") || Build.BRAND.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("Huawei")) {
                ishuawei = true;
                getHuaWeiToken();
            } else {
                pushId = JPushInterface.getRegistrationID(this);
                remark = "android";
                Log.d("其他手机厂商RegisterID-----》", pushId);
            }
        }

        // An empty ID from the brand source falls back to JPush; in the HMS branch pushId may
        // still hold an earlier value here, since the token arrives later on the thread.
        if (TextUtils.isEmpty(pushId)) {
            remark = "android";
            pushId = JPushInterface.getRegistrationID(this);
        }
        // Sends from here only outside the HMS branch; the token thread makes its own comparison
        // and send.
        if (pushId != null && !pushId.equals(AccountUtil.getInstance().getPushID(this))) {
            if (!ishuawei) {
                updatePushId();
            }
        }
    }


    /**
     * The positive button opens the system notification settings; cancel just closes the dialog.
     */
    private void setNotification(Activity activity) {
        new AlertDialog.Builder(activity, R.style.MyDialogTheme).setTitle(getString(R.string.str_remind))
                .setMessage(R.string.str_alarm_context)
                .setPositiveButton(getString(R.string.str_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.gotoSetNotification(activity);
                    }
                }).setNegativeButton(getString(R.string.str_cancel), null).show();
    }

    /*悬浮窗权限检测*/
    private void setOverPlayPermission(Activity activity) {
        /* 判断 Android 版本是否是 8.0 以上*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 如果当前应用没有被授予桌面悬窗权限，就弹出一个对话框
            if (!Settings.canDrawOverlays(activity)) {
                // Shown on each creation on API 26+ while the overlay permission is missing; the
                // settings screen returns with request code 1 to onActivityResult.
                new AlertDialog.Builder(activity,
                        R.style.MyDialogTheme)
                        .setTitle(getString(R.string.str_remind))
                        .setMessage(R.string.str_dialog_floating_window)
                        .setPositiveButton(getString(R.string.str_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String packageName = activity.getPackageName();
                                //设置才可以跳转到取权限，每个版本有所区别。
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + packageName));
                                startActivityForResult(intent, 1);
                            }
                        }).setNegativeButton(getString(R.string.str_cancel), null).show();
            }
        }
    }

    /*小米权限开启，自启动,通知栏...*/

    private void xiaomiSystemPermissionActivity() {
        // Positive clears the saved flag so onCreate stops showing this, then opens this app's
        // details page in system settings; cancel keeps the flag, so it shows on the next
        // creation.
        new AlertDialog.Builder(this,
                R.style.MyDialogTheme)
                .setTitle(getString(R.string.str_remind))
                .setMessage(R.string.str_xiaomi)
                .setPositiveButton(getString(R.string.str_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataUtil.getInstance().saveXiaomiOnce(MainActivity.this, false);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.str_cancel), null).show();
    }


    /**
     * 判断 用户是否开启了通知权限
     *
     * @param context
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // API 19 and up use the compat check; the branch below reads AppOpsManager through
        // reflection and treats any failure as disabled.
        if (Build.VERSION.SDK_INT >= 19) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            /* Context.APP_OPS_MANAGER */
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // Reads the static OP_POST_NOTIFICATION field; the object argument is ignored for
                // static fields.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; every other mode counts as disabled.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 跳到通知权限设置界面
     */
    private static void gotoSetNotification(Context context) {
        // Picks the settings screen by API level; NEW_TASK is set because context need not be an
        // Activity.
        Intent intent = new Intent();

        // android 8.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //跳转到 设置》应用》该app》通知
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

            //5.0以上到8.0以下
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // From API 21 to 25 the package and uid go in these extras.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            //5.0以下跳转到应用详情页面
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String id) {
        // Fragments post these strings to hide or show the add button and tab bar together; other
        // strings are ignored.
        if ("bottom_tab_visible".equals(id)) {
            wLlyAdd.setVisibility(View.VISIBLE);
            wLyBottomTab.setVisibility(View.VISIBLE);
        } else if ("bottom_tab_gone".equals(id)) {
            wLlyAdd.setVisibility(View.GONE);
            wLyBottomTab.setVisibility(View.GONE);
        }
    }

    /**
     * The device last tapped; null until the first onDeviceQuickEvent.
     */
    private DeviceVo clickDeviceVo;

    /**
     * Delivered on the main thread; opens the quick-action panel for the device and relabels the
     * share button, showing share for admins and delete for others, which the click handler turns
     * into unshare.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceQuickEvent(DeviceVo deviceVo) {
        this.clickDeviceVo = deviceVo;
        wRlDeviceOtherSetting.setVisibility(View.VISIBLE);
        if ("admin".equals(clickDeviceVo.getRole())) {
            wTvShare.setText(R.string.str_share);
            wImShare.setImageResource(R.mipmap.im_fenxiang);
        } else {
            wTvShare.setText(R.string.str_del);
            wImShare.setImageResource(R.mipmap.im_device_del);
        }
    }

    /**
     * 请求云储存状态
     */
    public void requestCloudSaveStatus(DeviceDetailVo deviceDetailVo) {

        // The progress dialog shown below is dismissed in both callbacks.
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());

        Type beanType = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        DialogMaker.showProgressDialog(MainActivity.this, getString(R.string.str_lodding));

        HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/device/storage/status", params, beanType, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<CloudSaveStatusBean> vo = (BaseVo<CloudSaveStatusBean>) obj;
                if (2000 == vo.getCode()) {
                    if (vo.getResult() != null) {
                        // endTime is compared with the current time in epoch milliseconds; an
                        // expired plan, a non-2000 code or a null result leaves
                        // mCloudSaveStatusData as it was.
                        CloudSaveStatusBean cloudSaveStatusBean = vo.getResult();
                        /*在有效期内，才有效*/
                        if (cloudSaveStatusBean.getEndTime() > Calendar.getInstance().getTime().getTime()) {
                            mCloudSaveStatusData = vo.getResult();
                        }
                    }
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MainActivity.this, getResources().getString(R.string.str_phone_connection_failed));

            }
        });
    }

    private boolean isStartDownload;
    private String mStatusStr = "";


    /**
     * Removes the share of device id for userId; in guest mode nothing is sent and no dialog
     * shows.
     */
    private void cancelSendShare(String id, long userId) {
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", id);
        params.put("userId", userId);

        // beanType,需要JSON的Vo类
        Type beanType = new TypeToken<BaseVo>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(MainActivity.this, getString(R.string.str_submitting));

            HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/device/unshare", params, beanType, new HttpCallback() {
                @Override
                public void onSuccess(String tag, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) obj;
                    if (2000 == vo.getCode()) {
                        ToastUtil.showToast(MainActivity.this, getString(R.string.str_del_success));
                        // Posted sticky, so a subscriber that registers later still receives
                        // "device_refresh" and can reload its list.
                        EventBus.getDefault().postSticky("device_refresh");

                    } else {
                        ToastUtil.showToast(MainActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String tag, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MainActivity.this, R.string.str_submit_failure);
                }
            });
        }
    }


    /*加载Fragment 返回值*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the first HomeFragment in the manager's list and stops; no other
        // fragment receives it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                Log.d(TAG, "onActivityResult.requestCode=" + requestCode + ",resultCode=" + resultCode);
                if (fragment instanceof HomeFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
        }
    }

    /*添加子设备 Dialog*/
    private void btn_AddDevice(final int mDevType) {
        // Counts entries in the shared CameraList; at 16 or more a confirm dialog shows and
        // nothing else happens.
        if (InitCamFragment.CameraList.size() >= CAMERA_MAX_LIMITS) {
            Custom_Ok_Dialog confirmDialog = new Custom_Ok_Dialog(this, getText(R.string.txt_ExceedMaxDevice).toString(), getText(R.string.ok).toString());
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            confirmDialog.show();
            return;
        }
        // Type 2 skips the dialog and goes straight to LAN search; every add screen starts with
        // request code 0 and the type in dev_tmptype.
        if (mDevType == 2) {
            Intent addDevIntent = new Intent();
            addDevIntent.putExtra("dev_tmptype", mDevType);
            addDevIntent.setClass(this, LanSerchActivity.class);
            startActivityForResult(addDevIntent, 0);
        } else {
            Add_Device_Dialog adddev_dialog;
            adddev_dialog = new Add_Device_Dialog(this);
            adddev_dialog.show();

            // Each button handler below closes the dialog before starting its screen.
            btn_Nbcttr = (Button) adddev_dialog.findViewById(R.id.btn_Nbcttr);
            btn_Bcttr = (Button) adddev_dialog.findViewById(R.id.btn_Bcttr);
            btn_BctScan = (Button) adddev_dialog.findViewById(R.id.btn_BctScan);
            btn_cancel = (Button) adddev_dialog.findViewById(R.id.btn_cancel);
            btn_Nbcttr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deletView(adddev_dialog);
                    Intent addDevIntent = new Intent();
                    addDevIntent.putExtra("dev_tmptype", mDevType);
                    addDevIntent.setClass(MainActivity.this, SetUpDeviceActivity.class);
                    startActivityForResult(addDevIntent, 0);
                }

            });
            btn_Bcttr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deletView(adddev_dialog);
                    Intent addDevIntent = new Intent();
                    addDevIntent.putExtra("dev_tmptype", mDevType);
                    addDevIntent.setClass(MainActivity.this, LanSerchActivity.class);
                    startActivityForResult(addDevIntent, 0);
                }
            });
            btn_BctScan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    deletView(adddev_dialog);
                    // Stored before the permission check so a later camera grant can still open
                    // the scanner with this type.
                    devType = mDevType;
                    // True only when the permission is already held; otherwise the scan starts
                    // from onRequestPermissionsResult after a grant.
                    if (getCamreaPermissions(MainActivity.this)) {
                        toQRCodeActivity(mDevType);
                    }


                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deletView(adddev_dialog);

                }
            });
        }
    }

    /*跳转到二维码*/
    private void toQRCodeActivity(int devType) {
        // The scanner gets the same dev_tmptype extra and request code 0 as the other add screens.
        Intent addDevIntent = new Intent();
        addDevIntent.putExtra("dev_tmptype", devType);
        addDevIntent.setClass(this, CaptureActivity.class);
        startActivityForResult(addDevIntent, 0);
    }

    /*获取相机权限*/
    private boolean getCamreaPermissions(Activity activity) {
        boolean hasMediaRecord = true;
        // Below API 23 permissions are granted at install, so true is returned without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断有没有权限
            hasMediaRecord = getPermission(activity, Manifest.permission.CAMERA, REQUEST_CODE_PERMISSION_CAMERA);
        }
        return hasMediaRecord;
    }


    /**
     * 动态获取权限，适用6.0以上系统
     */
    public static boolean getPermission(Context context, String Permissions, int permissionCode) {
        // context must be an Activity, since the request casts it. Returns false right after
        // starting the request; the answer arrives later in onRequestPermissionsResult with
        // permissionCode.
        if ((ContextCompat.checkSelfPermission(context,
                Permissions)
                != PackageManager.PERMISSION_GRANTED)) {
            //先判断有没有权限
            ActivityCompat.requestPermissions(((Activity) context), new String[]{Permissions}, permissionCode);
            return false;
        }
        return true;
    }


    /**
     * Only dismisses the dialog passed in; the button handlers call it before starting their
     * screens.
     */
    public void deletView(Dialog adddev_dialog) {
        adddev_dialog.dismiss();
    }
}
