/*
 * Shows and manages one device's value-added service: cloud storage when the JUMP_ACTIVITY_TYPE
 * extra is "0", motion detection otherwise. onCreate calls initView, which calls initData to pick
 * the matching views, wire the bind list and fetch the device's server details. onResume then asks
 * for the service status. An active service fills a header with remaining time, deadline and
 * package. No active service leads to a request for the user's purchased packages, which can be
 * bound through a bottom popup. Bind and unbind replies re-query the status; for cloud storage the
 * device's camera is rebooted first, and RestartDeviceTask re-queries the status when it finishes.
 */
package com.bradalin.iot.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.soldavex.iotc.camera.MyCamera;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.DateUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.adapter.ValueAddedServicesBingListAdapter;
import com.bradalin.iot.bean.CloudSaveStatusBean;
import com.bradalin.iot.bean.DeviceDetectionStatusBean;
import com.bradalin.iot.fragment.InitCamFragment;
import com.bradalin.iot.model.DeviceDetailVo;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ValueAddedServicesBuyActivity extends BaseActivity {
    private TextView tvTitle;
    private RelativeLayout wRlTitleEndTime;//头部有时间显示
    private RelativeLayout wRlSaveTitleEndTime;//头部有时间显示
    private LinearLayout wLyBuyOrBing;//购买 绑定   移动侦测标题
    private LinearLayout wLySaveBuyOrBing;//购买 绑定   云存储标题
    private TextView wTvTimeLeft;//剩余时间
    private TextView wTvDeadline;//到期时间（）

    private TextView wTvSaveTimeLeft;//剩余时间
    private TextView wTvSaveDeadline;//到期时间（）

    private ScrollView wSlCloudSaveServices;
    private ScrollView wSlMotionDetectionServices;

    private TextView wTvPackageType;//套餐类型  年卡
    private TextView wTvSavePackageType;//套餐类型  年卡
    private TextView wTvDeviceUntie;
    private TextView wTvSaveDeviceUntie;

    private TextView wTvBtServiceRenewal;//按钮  续费
    private TextView wTvBindPurchased;
    private TextView wTvSaveBindPurchased;
    private TextView wTvNoBuyContext1;
    private TextView wTvSaveNoBuyContext1;

    private TextView wTvBuyNow;
    private TextView wTvSaveBuyNow;
    private RecyclerView wRlBing;//绑定列表（recycleView）
    private TextView wTvBindSure;
    private TextView wTvBindCancel;
    private RelativeLayout wRlBingBc;
    private RelativeLayout wRlLowerPopup;//底部选择绑定套餐
    /**
     * Set from the JUMP_ACTIVITY_TYPE extra in initData. "0" selects the cloud storage URLs, views
     * and texts; any other value selects motion detection. onCreate sets it through initView
     * before onResume reads it.
     */
    private String mJumpType = null;
    /**
     * Id of the package chosen in the bind list, sent as "id" by the bind request. An empty value
     * means nothing is chosen. Cancel and a successful unbind both reset it to "".
     */
    private String mBingTid;
    private AlertDialog alertDialog;
    /**
     * Id of the active service from the last successful status reply of either kind, sent as "id"
     * by the unbind request.
     */
    private String mStatusTid;
    private ValueAddedServicesBingListAdapter adapter;
    /**
     * Starts as the EXTRA_DATA copy and is replaced by the server's copy when loadData succeeds.
     * Later admin checks, requests and screen launches read whichever copy is current.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged. Each entry carries the checked flag the adapter shows.
     */
    private List<DeviceDetectionStatusBean> bingListdata = new ArrayList<>();
    /**
     * Record time of the active cloud plan, turned into a string. It stays null until a cloud
     * status reply has a result and is passed on to the purchase screen.
     */
    private String mOldSetMealTime;
    /**
     * Residue money of the active cloud plan, turned into a string and passed to the purchase
     * screen. It is "0.0" by default and when no plan exists, and "0" after a successful unbind.
     */
    private String mResidueMoney = "0.0";

    /**
     * Static, so every instance shares one cached pool. AsyncTasks started with executeOnExecutor
     * on it can run side by side instead of waiting in the default serial queue.
     */
    private static ExecutorService FULL_TASK_EXECUTOR =
            Executors.newCachedThreadPool();
    /**
     * Created while the activity is constructed, so it is tied to the main thread's Looper.
     * handleMessage therefore shows the dialog on the UI thread even though loadData's reply only
     * sends a message.
     */
    MyHandle myHandle = new MyHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_added_services_buy);

        // initView ends by calling initData, so views, intent extras, adapter and dialog are all
        // ready before onResume first runs.
        initView();
    }

    @Override
    public void initView() {
        tvTitle = findView(R.id.tv_title);
        TextView tvLeft = findView(R.id.tv_left);
        ImageView ivRight = findViewById(R.id.iv_right);
        // The right title slot shows a help icon; its click reaches the iv_right case, which opens
        // the presentation screen for the current jump type.
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.im_buy_help));
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(onClickListener);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wTvBtServiceRenewal = findViewById(R.id.tv_bt_service_renewal);
        wTvBuyNow = findViewById(R.id.tv_buy_now);
        wTvSaveBuyNow = findViewById(R.id.tv_save_buy_now);
        wTvNoBuyContext1 = findViewById(R.id.tv_no_buy_context1);
        wTvSaveNoBuyContext1 = findViewById(R.id.tv_save_no_buy_context1);
        wTvBindPurchased = findViewById(R.id.tv_bind_purchased);
        wTvSaveBindPurchased = findViewById(R.id.tv_save_bind_purchased);
        wRlTitleEndTime = findViewById(R.id.rl_title_end_time);
        wRlSaveTitleEndTime = findViewById(R.id.rl_save_title_end_time);

        wLyBuyOrBing = findViewById(R.id.ly_buy_or_bing);
        wLySaveBuyOrBing = findViewById(R.id.ly_save_buy_or_bing);
        wTvDeviceUntie = findViewById(R.id.tv_device_untie);
        wTvSaveDeviceUntie = findViewById(R.id.tv_save_device_untie);

        wRlBing = findViewById(R.id.rl_bing);
        wTvBindSure = findViewById(R.id.tv_bind_sure);
        wTvBindCancel = findViewById(R.id.tv_bind_cancel);
        wRlBingBc = findViewById(R.id.rl_bing_bc);
        wRlLowerPopup = findViewById(R.id.rl_lower_popup);
        wTvPackageType = findViewById(R.id.tv_package_type);
        wTvSavePackageType = findViewById(R.id.tv_save_package_type);

        wTvTimeLeft = findViewById(R.id.tv_time_left);
        wTvSaveTimeLeft = findViewById(R.id.tv_save_time_left);
        wTvDeadline = findViewById(R.id.tv_deadline);
        wTvSaveDeadline = findViewById(R.id.tv_save_deadline);

        wSlCloudSaveServices = findViewById(R.id.sl_cloud_save_services);
        wSlMotionDetectionServices = findViewById(R.id.sl_motion_detection_services);
        wTvBuyNow.setOnClickListener(onClickListener);
        wTvSaveBuyNow.setOnClickListener(onClickListener);
        wTvBindPurchased.setOnClickListener(onClickListener);
        wTvSaveBindPurchased.setOnClickListener(onClickListener);
        wTvDeviceUntie.setOnClickListener(onClickListener);
        wTvSaveDeviceUntie.setOnClickListener(onClickListener);

        wTvBindSure.setOnClickListener(onClickListener);
        wTvBindCancel.setOnClickListener(onClickListener);

        initData();
    }

    @Override
    protected void onResume() {
        // The status is queried on every resume, not once in onCreate, so a purchase made on the
        // next screen shows up when the user comes back.
        if (mJumpType.equals("0"))
            requestCloudSaveStatus();
        else
            requestDeviceDetectionStatus();
        super.onResume();
    }

    @Override
    public void initData() {
        mJumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        if (mJumpType.equals("0")) {
            tvTitle.setText(getString(R.string.im_cloud_title));
            wSlCloudSaveServices.setVisibility(View.VISIBLE);
            wSlMotionDetectionServices.setVisibility(View.GONE);
            wTvBtServiceRenewal.setText(getString(R.string.str_buy_cloud_save));
            wTvBtServiceRenewal.setBackground(getResources().getDrawable(R.drawable.btn_white_normal15));
        } else {
            tvTitle.setText(getString(R.string.hunman_detection_contetext1));
            wSlMotionDetectionServices.setVisibility(View.VISIBLE);
            wSlCloudSaveServices.setVisibility(View.GONE);
            wTvBtServiceRenewal.setText(getString(R.string.btn_value_added_service_buy));
            wTvBtServiceRenewal.setBackground(getResources().getDrawable(R.drawable.btn_white_normal6));
        }

        // The adapter receives the same list instance and the jump type, so later in-place edits
        // to bingListdata are what it draws.
        adapter = new ValueAddedServicesBingListAdapter(this, bingListdata, mJumpType);
        wRlBing.setLayoutManager(new LinearLayoutManager(this));
        wRlBing.setAdapter(adapter);

        // Keeps a single selection: every flag is cleared and only the tapped row is checked. For
        // example, tapping position 2 of four rows leaves rows 0, 1 and 3 unchecked, row 2
        // checked, and mBingTid holding row 2's id.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBingTid = String.valueOf(bingListdata.get(position).getId());
                for (int i = 0; i < bingListdata.size(); i++)
                    bingListdata.get(i).setChecked(false);
                bingListdata.get(position).setChecked(true);
                adapter.notifyDataSetChanged();
            }
        });

        deviceDetailVo = (DeviceDetailVo) getIntent()
                .getSerializableExtra("EXTRA_DATA");
        // The server's copy of the device brings its admin id and motion sensitivity.
        loadData();
        // Opens the second purchase screen with the current device, jump type, residue money,
        // request code 10 and the old plan time.
        wTvBtServiceRenewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValueAddedServicesBuyActivity2.start(ValueAddedServicesBuyActivity.this, deviceDetailVo, mJumpType, mResidueMoney, 10, mOldSetMealTime);
            }
        });

        // The motion detection prompt is only built here; MyHandle shows it once loadData reports
        // the sensitivity.
        initDialog();
    }

    /**
     * Fetches the user's packages of the current kind, sending type 0 and the device's type, but
     * only when DataUtil.getLoginMode returns false. It opens no progress dialog of its own. Its
     * success reply closes the one left open by the status request that called it.
     */
    public void requestUserDetectionList() {
        String mUrl;
        if (mJumpType.equals("0"))
            mUrl = "https://api.vendor.example:443/api/user/storage/list";
        else
            mUrl = "https://api.vendor.example:443/api/user/detection/list";
        RequestDataBase baseData = new RequestDataBase(this);
        baseData.put("type", 0);
        baseData.put("deviceType",deviceDetailVo.getType());
        Type type = new TypeToken<BaseVo<List<DeviceDetectionStatusBean>>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            HttpUtil.getInstance().post(mUrl, baseData, type,
                    new HttpCallback() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess(String url, Object response) {
                            DialogMaker.dismissProgressDialog();
                            BaseVo baseVo = (BaseVo) response;
                            // Any code other than 2000 counts as a failure and shows the server's
                            // message.
                            if (2000 != baseVo.getCode()) {
                                DialogMaker.dismissProgressDialog();
                                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, baseVo.getMessage());
                            } else if (null != baseVo.getResult()) {
                                // A null or empty list leaves the previous entries and the
                                // buy/bind views as they were.
                                if (null != baseVo.getResult() && ((List<DeviceDetectionStatusBean>) baseVo.getResult()).size() > 0) {
                                    bingListdata.clear();
                                    // For cloud storage, entries whose deviceType is 3 are
                                    // dropped. For example, replies with types 1, 3 and 2 keep
                                    // only the first and last. Motion detection keeps every entry.
                                    if (mJumpType.equals("0")) {
                                        for (int i = 0; i < ((List<DeviceDetectionStatusBean>) baseVo.getResult()).size(); i++)
                                            if(((List<DeviceDetectionStatusBean>) baseVo.getResult()).get(i).getDeviceType()!=3)
                                                bingListdata.add(((List<DeviceDetectionStatusBean>) baseVo.getResult()).get(i));
                                    } else
                                        bingListdata.addAll((List<DeviceDetectionStatusBean>) baseVo.getResult());
                                    // The adapter is refreshed before the visibility check, so the
                                    // rows are current when the bind button appears.
                                    adapter.notifyDataSetChanged();
                                    // If filtering removed every entry, the buy-now views stay
                                    // visible and the bind buttons stay hidden.
                                    if (bingListdata.size() > 0) {
                                        wTvBuyNow.setVisibility(View.GONE);
                                        wTvSaveBuyNow.setVisibility(View.GONE);
                                        wTvNoBuyContext1.setVisibility(View.GONE);
                                        wTvSaveNoBuyContext1.setVisibility(View.GONE);
                                        wTvBindPurchased.setVisibility(View.VISIBLE);
                                        wTvSaveBindPurchased.setVisibility(View.VISIBLE);
                                    }
                                }


                            }
                        }

                        @Override
                        public void onError(String url, Exception e) {
                            // On a network failure the progress dialog is closed and a
                            // connection-failed toast is shown, while the list and views keep
                            // their previous state.
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                        }
                    });
        }
    }

    /**
     * Queries the motion detection status. Nothing is sent when deviceDetailVo is null or
     * DataUtil.getLoginMode returns true. A result fills the header. A null result switches to the
     * buy/bind block and asks for purchased packages, and that request closes the progress dialog.
     */
    public void requestDeviceDetectionStatus() {
        RequestDataBase baseData = new RequestDataBase(this);
        if (deviceDetailVo != null) {
            baseData.put("deviceNo", deviceDetailVo.getDeviceNo());
            Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
            }.getType();
            if (!DataUtil.getLoginMode(this)) {
                DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
                HttpUtil.getInstance().post("https://api.vendor.example:443/api/device/detection/status", baseData, type,
                        new HttpCallback() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onSuccess(String url, Object response) {
                                BaseVo baseVo = (BaseVo) response;
                                if (2000 != baseVo.getCode()) {
                                    DialogMaker.dismissProgressDialog();
                                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, baseVo.getMessage());
                                } else {
                                    if (null != baseVo.getResult()) {
                                        DialogMaker.dismissProgressDialog();
                                        wTvBtServiceRenewal.setText(getString(R.string.str_service_renewal));
                                        wLyBuyOrBing.setVisibility(View.GONE);
                                        wRlTitleEndTime.setVisibility(View.VISIBLE);
                                        // Stored so that a later unbind tells the server which
                                        // service to drop.
                                        mStatusTid = String.valueOf(((DeviceDetectionStatusBean) baseVo.getResult()).getId());
                                        wTvTimeLeft.setText("" + ((DeviceDetectionStatusBean) baseVo.getResult()).getResidueTime());
                                        // getEndTime() is divided by 1000 and made a string before
                                        // formatting as yyyy-MM-dd; for example 86400000 becomes
                                        // "86400".
                                        wTvDeadline.setText(getString(R.string.deadline) + DateUtil.timeStamp2Date(((DeviceDetectionStatusBean) baseVo.getResult()).getEndTime() / 1000 + "", "yyyy-MM-dd"));
                                        // Types 1 to 4 choose the monthly, quarterly, half-year or
                                        // annual package name, shown in brackets after the service
                                        // title. Any other type leaves the previous package text
                                        // in place.
                                        switch (((DeviceDetectionStatusBean) baseVo.getResult()).getType()) {
                                            case 1:
                                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1) + "【" + getString(R.string.monthly_package) + "】");
                                                break;
                                            case 2:
                                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1) + "【" + getString(R.string.quarterly_package) + "】");
                                                break;
                                            case 3:
                                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1) + "【" + getString(R.string.half_year_package) + "】");
                                                break;
                                            case 4:
                                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1) + "【" + getString(R.string.annual_package) + "】");
                                                break;
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                GetEventTask getEventTask = new GetEventTask();
                                                getEventTask.executeOnExecutor(FULL_TASK_EXECUTOR);
                                            }

                                            ;
                                        }, 1000);
                                    } else {
                                        // No active service: the purchase block is shown, the
                                        // renewal button turns back into a buy button and the
                                        // end-time header is hidden.
                                        wLyBuyOrBing.setVisibility(View.VISIBLE);
                                        wTvBtServiceRenewal.setText(getString(R.string.btn_value_added_service_buy));
                                        wRlTitleEndTime.setVisibility(View.GONE);
                                        requestUserDetectionList();
                                    }
                                }
                            }

                            @Override
                            public void onError(String url, Exception e) {
                                DialogMaker.dismissProgressDialog();
                                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                            }
                        });
            }
        }
    }

    /**
     * Queries the cloud storage status under the same guards as the detection query. A reply code
     * other than 2000 only closes the dialog and changes nothing. A result fills the save header
     * and stores the plan's id, record time and residue money. A null result resets the residue
     * money and asks for purchased packages.
     */
    public void requestCloudSaveStatus() {
        RequestDataBase baseData = new RequestDataBase(this);
        if (deviceDetailVo != null) {
            baseData.put("deviceNo", deviceDetailVo.getDeviceNo());
            Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
            }.getType();
            if (!DataUtil.getLoginMode(this)) {
                DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
                HttpUtil.getInstance().post("https://api.vendor.example:443/api/device/storage/status", baseData, type,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String url, Object response) {
                                DialogMaker.dismissProgressDialog();
                                BaseVo baseVo = (BaseVo) response;
                                if (2000 != baseVo.getCode()) {
                                    return;
                                }
                                if (null != baseVo.getResult()) {
                                    wTvBtServiceRenewal.setText(getString(R.string.str_service_renewal));
                                    wLySaveBuyOrBing.setVisibility(View.GONE);
                                    wRlSaveTitleEndTime.setVisibility(View.VISIBLE);
                                    // Kept for the purchase screen, which receives it through both
                                    // the renewal and buy-now launches.
                                    mOldSetMealTime = String.valueOf(((CloudSaveStatusBean) baseVo.getResult()).getRecordTime());
                                    mStatusTid = String.valueOf(((CloudSaveStatusBean) baseVo.getResult()).getId());
                                    wTvSaveDeadline.setText(getString(R.string.deadline) + DateUtil.timeStamp2Date(((CloudSaveStatusBean) baseVo.getResult()).getEndTime() / 1000 + "", "yyyy-MM-dd"));
                                    wTvSaveTimeLeft.setText("" + ((CloudSaveStatusBean) baseVo.getResult()).getResidueTime());
                                    String mRecordType = "";
                                    // Record type "0" selects the all-time video prefix; any other
                                    // value selects the alarm video prefix. Record time and the
                                    // day-cycle text follow. For example, type "0" with record
                                    // time 7 gives the all-time text, then "7", then the day-cycle
                                    // text.
                                    if (((CloudSaveStatusBean) baseVo.getResult()).getRecordType().equals("0"))
                                        mRecordType = getString(R.string.all_time_video) + ((CloudSaveStatusBean) baseVo.getResult()).getRecordTime() + getString(R.string.day_cycle);
                                    else
                                        mRecordType = getString(R.string.alarm_time_video) + ((CloudSaveStatusBean) baseVo.getResult()).getRecordTime() + getString(R.string.day_cycle);
                                    // The same 1-to-4 mapping as the detection header, appended
                                    // after the record text instead of the service title.
                                    switch (((CloudSaveStatusBean) baseVo.getResult()).getType()) {
                                        case 1:
                                            String monthly_package = getString(R.string.monthly_package);
                                            wTvSavePackageType.setText(mRecordType + "【" + monthly_package + "】");
                                            break;
                                        case 2:
                                            String quarterly_package = getString(R.string.quarterly_package);
                                            wTvSavePackageType.setText(mRecordType + "【" + quarterly_package + "】");
                                            break;
                                        case 3:
                                            String half_year_package = getString(R.string.half_year_package);
                                            wTvSavePackageType.setText(mRecordType + "【" + half_year_package + "】");
                                            break;
                                        case 4:
                                            String annual_package = getString(R.string.annual_package);
                                            wTvSavePackageType.setText(mRecordType + "【" + annual_package + "】");
                                            break;
                                    }
                                    // Passed to the purchase screen, which receives it with the
                                    // renewal or buy-now launch.
                                    mResidueMoney = String.valueOf(((CloudSaveStatusBean) baseVo.getResult()).getResidueMoney());
                                } else {
                                    wLySaveBuyOrBing.setVisibility(View.VISIBLE);
                                    wTvBtServiceRenewal.setText(getString(R.string.str_buy_cloud_save));
                                    wRlSaveTitleEndTime.setVisibility(View.GONE);
                                    // With no plan there is nothing left to credit, so the default
                                    // "0.0" is restored before the package list is requested.
                                    mResidueMoney = "0.0";
                                    requestUserDetectionList();
                                }
                            }

                            @Override
                            public void onError(String url, Exception e) {
                                DialogMaker.dismissProgressDialog();
                                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                            }
                        });
            }
        }
    }

    /**
     * Removes the active service, identified by mStatusTid, from the device using the storage or
     * detection unbind URL. A reply with code 2000 and a result clears the selection and residue
     * money and then refreshes. A reply with no result only closes the dialog.
     */
    public void requestDeviceMotionDetectionUnbing() {
        String REQUEST_DEVICE_DETECTION_UNBIND_MOBILE_URL;

        if (mJumpType.equals("0"))
            REQUEST_DEVICE_DETECTION_UNBIND_MOBILE_URL = "https://api.vendor.example:443/api/device/storage/unbind";
        else
            REQUEST_DEVICE_DETECTION_UNBIND_MOBILE_URL = "https://api.vendor.example:443/api/device/detection/unbind";
        RequestDataBase baseData = new RequestDataBase(this);
        baseData.put("deviceNo", deviceDetailVo.getDeviceNo());
        baseData.put("id", mStatusTid);
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
            HttpUtil.getInstance().post(REQUEST_DEVICE_DETECTION_UNBIND_MOBILE_URL, baseData, type,
                    new HttpCallback() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess(String url, Object response) {
                            BaseVo baseVo = (BaseVo) response;
                            if (2000 != baseVo.getCode()) {
                                DialogMaker.dismissProgressDialog();
                                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, baseVo.getMessage());
                            } else if (null != baseVo.getResult()) {
                                // Resetting these means a later bind or purchase does not reuse
                                // the removed plan's selection or credit.
                                mBingTid = "";
                                mResidueMoney = "0";
                                if (mJumpType.equals("0")) {
                                    // Cloud storage swaps in a non-cancellable rebooting dialog
                                    // and reboots the camera off the main thread.
                                    // RestartDeviceTask's onPostExecute then starts the status
                                    // refresh.
                                    DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_rebootting), false);
                                    new RestartDeviceTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                                } else
                                    requestDeviceDetectionStatus();
                            } else {
                                DialogMaker.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String url, Exception e) {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                        }
                    });
        }
    }

    /**
     * Binds the package chosen in the popup, identified by mBingTid, using the storage or
     * detection bind URL. Success then follows the same refresh path as unbinding.
     */
    public void requestDeviceMotionDetectionBing() {
        String REQUEST_DEVICE_DETECTION_UNBIND_MOBILE_URL;

        if (mJumpType.equals("0"))
            REQUEST_DEVICE_DETECTION_UNBIND_MOBILE_URL = "https://api.vendor.example:443/api/device/storage/bind";
        else
            REQUEST_DEVICE_DETECTION_UNBIND_MOBILE_URL = "https://api.vendor.example:443/api/device/detection/bind";
        RequestDataBase baseData = new RequestDataBase(this);
        baseData.put("deviceNo", deviceDetailVo.getDeviceNo());
        // Only the cloud storage bind also sends the device's type.
        if(mJumpType.equals("0"))
            baseData.put("deviceType", deviceDetailVo.getType());
        baseData.put("id", mBingTid);
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
            HttpUtil.getInstance().post(REQUEST_DEVICE_DETECTION_UNBIND_MOBILE_URL, baseData, type,
                    new HttpCallback() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess(String url, Object response) {
                            BaseVo baseVo = (BaseVo) response;

                            if (2000 != baseVo.getCode()) {
                                DialogMaker.dismissProgressDialog();
                                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, baseVo.getMessage());
                            } else if (null != baseVo.getResult()) {
                                // The popup is closed before any refresh, so the status views are
                                // visible while they update.
                                lowerPopupGone();
                                if (mJumpType.equals("0")) {
                                    DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_rebootting), false);
                                    new RestartDeviceTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                                } else
                                    requestDeviceDetectionStatus();
                            } else {
                                DialogMaker.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String url, Exception e) {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                        }
                    });
        }
    }

    /**
     * Opens this screen with CLEAR_TOP and SINGLE_TOP, so an existing instance in the task has the
     * activities above it removed and is reused.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ValueAddedServicesBuyActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    /**
     * Passes the device and jump type as extras. The context is cast to Activity because
     * startActivityForResult needs one, and resultCode is used as the request code.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, String JumpType, int resultCode) {
        Intent starter = new Intent(context, ValueAddedServicesBuyActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", deviceDetailVo);
        starter.putExtra("JUMP_ACTIVITY_TYPE", JumpType);
        ((Activity) context).startActivityForResult(starter, resultCode);
    }

    private class GetEventTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * One listener serves the buy, bind, untie, popup and help views, telling them apart by view
     * id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_buy_now:
                case R.id.tv_save_buy_now:
                    ValueAddedServicesBuyActivity2.start(ValueAddedServicesBuyActivity.this, deviceDetailVo, mJumpType, mResidueMoney, 10, mOldSetMealTime);
                    break;
                case R.id.tv_bind_purchased:
                case R.id.tv_save_bind_purchased:
                    RelativeLayout.LayoutParams layoutParams = null;
                    // With more than three packages the list's existing layout params get a fixed
                    // 1000-pixel height; otherwise new params wrap the content and align it to the
                    // parent's bottom. For example, 5 packages give a 1000-pixel list and 2
                    // packages give a wrapped one.
                    if (bingListdata.size() > 3) {
                        layoutParams = (RelativeLayout.LayoutParams) wRlBing.getLayoutParams();
                        layoutParams.height = 1000;
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    }

                    wRlBing.setLayoutParams(layoutParams);
                    // The dim background fades in over 500 ms.
                    Animation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(500);
                    wRlBingBc.startAnimation(alphaAnimation);
                    wRlBingBc.setVisibility(View.VISIBLE);

                    // The popup slides up from two of its own heights below its place to its final
                    // position, also over 500 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 2,
                            Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(500);
                    wRlLowerPopup.setAnimation(translateAnimation);
                    wRlLowerPopup.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_bind_sure:
                    // An empty or null selection only shows a prompt to pick a package; otherwise
                    // a confirm dialog stands between the user and the bind request.
                    if (TextUtils.isEmpty(mBingTid))
                        CustomToast.showToast(ValueAddedServicesBuyActivity.this, getString(R.string.str_selector_package));
                    else
                        bindDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_bind_cloud_dialog));
                    break;
                case R.id.tv_device_untie:
                case R.id.tv_save_device_untie:
                    // Only the device's admin may unbind: the admin id from deviceDetailVo,
                    // possibly refreshed by loadData, is compared with the signed-in account's
                    // user id.
                    if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        CustomToast.showToast(ValueAddedServicesBuyActivity.this, getString(R.string.str_share_user_unbinding));
                        return;
                    }

                    // The confirm text depends on the service, but both paths lead to the same
                    // unbind request.
                    if (mJumpType.equals("0"))
                        unBindDialog(ValueAddedServicesBuyActivity.this, getString(R.string.unbing_cloud_save_device));
                    else
                        unBindDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_unBind_dialog_context));
                    break;
                case R.id.tv_bind_cancel:
                    // The selection and all checked flags are cleared before the popup closes, so
                    // the data holds no choice when it is reopened.
                    mBingTid = "";
                    for (int i = 0; i < bingListdata.size(); i++)
                        bingListdata.get(i).setChecked(false);
                    lowerPopupGone();
                    break;
                case R.id.iv_right:
                    CloudCameraSavePresentationActivity.start(ValueAddedServicesBuyActivity.this, mJumpType);
                    break;

            }
        }
    };

    @Override
    public void onBackPressed() {
        if (wRlLowerPopup.getVisibility() == View.VISIBLE)
            lowerPopupGone();
        else
            finish();
    }

    /**
     * Reverses the open animation: the background fades out, and the popup slides down two of its
     * own heights over 500 ms before both are hidden.
     */
    private void lowerPopupGone() {
        {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            wRlBingBc.startAnimation(alphaAnimation);
            wRlBingBc.setVisibility(View.GONE);

            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 2);
            translateAnimation.setDuration(500);
            wRlLowerPopup.setAnimation(translateAnimation);
            wRlLowerPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Non-cancellable confirmation for unbinding. Confirm sends the unbind request, and cancel
     * only dismisses the dialog.
     */
    private void unBindDialog(Context context, String content) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_tip)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeviceMotionDetectionUnbing();
                    }
                })
                .setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Non-cancellable confirmation for binding the chosen package. Confirm sends the bind request,
     * and cancel only dismisses the dialog.
     */
    private void bindDialog(Context context, String content) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_tip)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeviceMotionDetectionBing();
                    }
                })
                .setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Built once and reused, so repeated sensitivity reports show the same dialog instead of
     * creating new ones.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_prompt)
                .setMessage(R.string.str_detection_open_tips)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_right_switch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Opens the motion detection settings with the current deviceDetailVo and
                        // request code 10.
                        ModifyMotionDetectionActivity.startActivityForResult(ValueAddedServicesBuyActivity.this, deviceDetailVo, 10);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_left_switch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Only messages with what equal to 1 are acted on; any other value falls through the switch
     * without effect.
     */
    private class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Prompt to turn on motion detection when sensitivity is off
                    if (msg.arg1 <= 0) {
                        try {
                            if (!alertDialog.isShowing())
                                alertDialog.show();
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reboots the camera whose UID matches the device number and then refreshes the cloud storage
     * status. doInBackground returns true whether or not a match was found.
     */
    private class RestartDeviceTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            for (MyCamera camera : InitCamFragment.CameraList) {
                // Every camera in InitCamFragment.CameraList with a matching UID gets TK_start(0)
                // followed by the reboot command, in that order.
                if (camera.getUID().equals(deviceDetailVo.getDeviceNo())) {
                    camera.TK_start(0);
                    camera.TK_commandRebootDeviceWithChannel();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean restarted) {
            // The status request replaces the "rebooting" dialog and closes it on its reply.
            requestCloudSaveStatus();
        }
    }

    /**
     * Asks the server for the device's details, only when deviceDetailVo is present and
     * DataUtil.getLoginMode returns false. Errors and non-2000 replies are ignored, leaving the
     * intent copy in use.
     */
    private void loadData() {
        if (deviceDetailVo != null) {
            Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
            }.getType();
            RequestDataBase baseData = new RequestDataBase(this);
            baseData.put("deviceNo", deviceDetailVo.getDeviceNo());
            if (!DataUtil.getLoginMode(this)) {
                HttpUtil.getInstance().post("https://api.vendor.example:443/api/device/info", baseData, type,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String url, Object response) {

                                if (null != response) {
                                    BaseVo baseVo = (BaseVo) response;
                                    if (2000 == baseVo.getCode() && null != baseVo.getResult()) {
                                        deviceDetailVo = (DeviceDetailVo) baseVo.getResult();
                                        // The sensitivity goes to myHandle as message 1, so the
                                        // prompt check runs on the handler's thread.
                                        Message msg = myHandle.obtainMessage();
                                        msg.what = 1;
                                        msg.arg1 = deviceDetailVo.getSensitivity();
                                        msg.sendToTarget();
                                    }
                                }

                            }

                            @Override
                            public void onError(String url, Exception e) {

                            }

                        });
            }
        }
    }
}
