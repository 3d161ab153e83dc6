/*
 * Shows the user's purchased cloud services and lets them bind an unbound service to a device
 * picked from a bottom popup, or unbind a bound one, through POST requests. Creation runs
 * initView, which wires the views and then calls initData to fetch the service list and install
 * the list listeners. A successful service fetch chains one or two device-list fetches into cached
 * lists, which are copied into the popup's list when an unbound service is tapped. The tap and
 * selection listeners store the target service id, type and device in fields that
 * requestDeviceBing later reads. Every request is skipped when DataUtil.getLoginMode returns true.
 */
package com.bradalin.iot.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.adapter.DeviceUnbingAdapter;
import com.bradalin.iot.adapter.MyServicesAdapter;
import com.bradalin.iot.bean.DeviceDetectionStatusBean;
import com.bradalin.iot.bean.UserUnbingDeviceBean;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Description：我的服务
 */
public class MyServicesActivity extends BaseActivity {


    /**
     * List inside the bottom popup showing candidate devices; its layout params are replaced each
     * time the popup opens.
     */
    private RecyclerView wRlDeviceUnbing;

    /**
     * Cached devices for service type 0, filled by requestUnBingCLoudSaveDeviceList and copied
     * into mDeviceList when an unbound type-0 service is tapped.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceCloudSaveList = new ArrayList<>();

    /**
     * Backing list of the popup adapter; it is cleared and refilled in place, never replaced, so
     * the adapter built in initView keeps showing it. It holds the same bean objects as the two
     * caches.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceList = new ArrayList<>();

    /**
     * Cached devices for every service type other than 0, filled by requestUnBingDeviceList.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceMotionList = new ArrayList<>();

    /**
     * Backing list of the main services adapter, refilled in place on each successful service
     * fetch so positions in the click listeners index into it.
     */
    private ArrayList<DeviceDetectionStatusBean> mServiceList = new ArrayList<>();

    private MyServicesAdapter adapter;

    private DeviceUnbingAdapter UnBingAdapter;

    private RelativeLayout wRlMyServiceNull;

    private RelativeLayout wRlLowerPopup;

    private TextView wTvBindSure;

    private TextView wTvBindCancel;

    private RelativeLayout wRlBingBc;

    /**
     * Type of the last tapped service, -1 until any tap. It picks the bind endpoint and which
     * caches are reloaded after the service list refreshes; -1 reloads both.
     */
    private int mServiceType = -1;

    /**
     * Device picked in the popup; reset to null when the popup opens, so confirming without a pick
     * shows a toast instead of binding.
     */
    private String mDeviceNo;

    /**
     * Id of the service being bound, kept as a string and sent as "id".
     */
    private String mBingTid;

    /**
     * Type of the picked device, sent only for type-0 binds.
     */
    private int deviceType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        // initView ends by calling initData, so every view field is assigned before listeners and
        // requests use it.
        initView();
    }

    @Override
    public void initView() {

        TextView title = (TextView) findView(R.id.tv_title);
        title.setText(getString(R.string.str_buyed_servcies));

        TextView mBack = (TextView) findView(R.id.tv_left);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Main list of services; the adapter keeps a reference to mServiceList.
        RecyclerView mRlMyServices = (RecyclerView) findViewById(R.id.rl_my_services);
        adapter = new MyServicesAdapter(this, mServiceList);
        mRlMyServices.setLayoutManager(new LinearLayoutManager(this));
        mRlMyServices.setAdapter(adapter);

        wRlDeviceUnbing = (RecyclerView) findViewById(R.id.rl_device_Unbing);
        UnBingAdapter = new DeviceUnbingAdapter(this, mDeviceList);
        wRlDeviceUnbing.setLayoutManager(new LinearLayoutManager(this));
        wRlDeviceUnbing.setAdapter(UnBingAdapter);

        wRlBingBc = (RelativeLayout) findViewById(R.id.rl_bing_bc);
        wRlLowerPopup = (RelativeLayout) findViewById(R.id.rl_lower_popup);
        wTvBindSure = (TextView) findViewById(R.id.tv_bind_sure);
        wTvBindCancel = (TextView) findViewById(R.id.tv_bind_cancel);
        // Both popup buttons share one listener that dispatches on view id.
        wTvBindSure.setOnClickListener(onClickListener);
        wTvBindCancel.setOnClickListener(onClickListener);


        // Empty-state layout, made visible when the service fetch returns a non-2000 code or an
        // empty result.
        wRlMyServiceNull = (RelativeLayout) findViewById(R.id.rl_my_service_null);

        initData();
    }

    @Override
    public void initData() {

        requestUserAllServciesList();

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                //判断服务是否绑定，1为绑定，应该解绑，否则弹出设备选择框
                if (mServiceList.get(position).getBind() == 1) {
                    // Storing the type here means the service-list refresh after a successful
                    // unbind reloads only the device cache matching that type.
                    mServiceType = mServiceList.get(position).getServiceType();
                    unBindDialog(MyServicesActivity.this, position);
                } else {

                    // Reused list: clear then addAll keeps the adapter's reference valid; addAll
                    // copies references, so selection flags set later stay on the cached beans.
                    mDeviceList.clear();

                    // Type 0 uses the cloud-save cache; any other type uses the motion cache.
                    if (mServiceList.get(position).getServiceType() == 0) {
                        mDeviceList.addAll(mDeviceCloudSaveList);
                    } else {
                        mDeviceList.addAll(mDeviceMotionList);
                    }
                    UnBingAdapter.notifyDataSetChanged();

                    // With no candidate devices only a toast is shown and the popup stays hidden.
                    if (mDeviceList.size() == 0) {
                        CustomToast.showToast(MyServicesActivity.this, getString(R.string.str_no_device_binding));
                    } else {
                        RelativeLayout.LayoutParams lp;
                        // More than three devices get a fixed 1000-pixel height on the existing
                        // params so the list scrolls; three or fewer get fresh wrap-content params
                        // pinned to the parent bottom (-1 is RelativeLayout.TRUE). Example: 5
                        // devices gives height 1000.
                        if (mDeviceList.size() > 3) {
                            lp = (RelativeLayout.LayoutParams) wRlDeviceUnbing.getLayoutParams();
                            lp.height = 1000;

                        } else {
                            lp = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

                        }
                        wRlDeviceUnbing.setLayoutParams(lp);

                        // The target service is recorded only when the popup actually opens, and
                        // the previous device pick is cleared.
                        mBingTid = String.valueOf(mServiceList.get(position).getId());
                        mDeviceNo = null;
                        mServiceType = mServiceList.get(position).getServiceType();

                        //设备选择页面弹出动画
                        AlphaAnimation aa = new AlphaAnimation((float) 0, (float) 1);

                        // Background fades from transparent to opaque over 500 ms.
                        aa.setDuration(500);
                        wRlBingBc.startAnimation(aa);
                        wRlBingBc.setVisibility(View.VISIBLE);
                        // Popup slides on the y axis from two of its own heights below its place
                        // (fromY 2, toY 0) over 500 ms.
                        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
                                , Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0);
                        ta.setDuration(500);
                        wRlLowerPopup.setAnimation(ta);
                        wRlLowerPopup.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        UnBingAdapter.setOnItemSelectorClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Single selection: every flag is cleared before the tapped row is marked, so at
                // most one row is highlighted.
                for (int i = 0; i < mDeviceList.size(); i++) {
                    mDeviceList.get(i).setSelector(false);
                }
                mDeviceNo = mDeviceList.get(position).getDeviceNo();
                deviceType = mDeviceList.get(position).getType();
                mDeviceList.get(position).setSelector(true);
                UnBingAdapter.notifyDataSetChanged();

            }
        });


    }

    /**
     * Shows a progress dialog and posts for the services. When results arrive, the dialog is left
     * open for the chained device-list requests, whose callbacks dismiss it on success and on
     * error.
     */
    public void requestUserAllServciesList() {
        RequestDataBase requestBase = new RequestDataBase(this);
        // The anonymous TypeToken subclass keeps the full generic type, handed to HttpUtil with
        // the request; the cast in onSuccess depends on it matching.
        Type type = new TypeToken<BaseVo<List<DeviceDetectionStatusBean>>>() {
        }.getType();

        // In the mode where getLoginMode returns true nothing is sent and no dialog or message
        // appears.
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
            HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/user/cloud/service", requestBase, type, new HttpCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(String url, Object o) {
                    BaseVo<List<DeviceDetectionStatusBean>> mList = (BaseVo<List<DeviceDetectionStatusBean>>) o;
                    // Any code other than 2000 is handled as failure: empty state shown, dialog
                    // dismissed, server message toasted.
                    if (2000 != mList.getCode()) {

                        wRlMyServiceNull.setVisibility(View.VISIBLE);
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(MyServicesActivity.this, mList.getMessage());
                        return;
                    }
                    if (mList.getResult() != null && mList.getResult().size() > 0) {
                        mServiceList.clear();

                        mServiceList.addAll(mList.getResult());

                        adapter.notifyDataSetChanged();

                        // mServiceType 0 reloads only the storage devices, 1 only the detection
                        // devices, and any other value, including the initial -1, reloads both.
                        if (mServiceType == 0) {
                            requestUnBingCLoudSaveDeviceList();
                        } else if (mServiceType == 1) {
                            requestUnBingDeviceList();
                        } else {
                            requestUnBingCLoudSaveDeviceList();
                            requestUnBingDeviceList();
                        }

                    } else {
                        wRlMyServiceNull.setVisibility(View.VISIBLE);
                        DialogMaker.dismissProgressDialog();
                    }

                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        }

    }

    /**
     * Fetches detection devices into mDeviceMotionList; no adapter is notified because the cache
     * is only shown after being copied into mDeviceList when the popup opens.
     */
    public void requestUnBingDeviceList() {

        RequestDataBase requestBase = new RequestDataBase(this);

        Type type = new TypeToken<BaseVo<List<UserUnbingDeviceBean>>>() {
        }.getType();

        if (!DataUtil.getLoginMode(this)) {
            HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/user/detection/device", requestBase, type, new HttpCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(String url, Object o) {
                    // Closes the progress dialog opened by requestUserAllServciesList or by a bind
                    // or unbind call.
                    DialogMaker.dismissProgressDialog();
                    BaseVo<List<UserUnbingDeviceBean>> mList = (BaseVo<List<UserUnbingDeviceBean>>) o;
                    if (2000 == mList.getCode()) {
                        // The cache is cleared only on code 2000, so a failed fetch keeps the
                        // previous devices; a null result leaves it empty.
                        mDeviceMotionList.clear();
                        if (mList.getResult() != null) {
                            mDeviceMotionList.addAll(mList.getResult());
                        }
                    } else {
                        ToastUtil.showToast(MyServicesActivity.this, mList.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        }
    }


    /**
     * Same flow as requestUnBingDeviceList but for storage devices, filling mDeviceCloudSaveList.
     */
    public void requestUnBingCLoudSaveDeviceList() {
        RequestDataBase requestBase = new RequestDataBase(this);
        Type type = new TypeToken<BaseVo<List<UserUnbingDeviceBean>>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/user/storage/device", requestBase, type, new HttpCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(String url, Object o) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo<List<UserUnbingDeviceBean>> mList = (BaseVo<List<UserUnbingDeviceBean>>) o;
                    if (2000 == mList.getCode()) {
                        mDeviceCloudSaveList.clear();
                        if (mList.getResult() != null) {
                            mDeviceCloudSaveList.addAll(mList.getResult());
                        }
                    } else {
                        ToastUtil.showToast(MyServicesActivity.this, mList.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        }
    }

    /**
     * Service type 0 posts to the storage unbind endpoint, any other type to the detection one,
     * with the device number and service id in the body.
     */
    public void requestDeviceUnbing(final int serviceType, final String deviceNo, final String id) {
        String mPathUrl = "";
        if (serviceType == 0) {
            mPathUrl = "https://www.iot-cloud.example:443/api/device/storage/unbind";
        } else {
            mPathUrl = "https://www.iot-cloud.example:443/api/device/detection/unbind";
        }

        RequestDataBase requestBase = new RequestDataBase(this);
        requestBase.put("deviceNo", deviceNo);
        requestBase.put("id", id);
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
            HttpUtil.getInstance().post(mPathUrl, requestBase, type, new HttpCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(String url, Object o) {
                    BaseVo<DeviceDetectionStatusBean> bean = (BaseVo<DeviceDetectionStatusBean>) o;
                    // A non-2000 code and a null result each end the flow after closing the
                    // dialog; only a non-null result triggers the refresh.
                    if (2000 != bean.getCode()) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(MyServicesActivity.this, bean.getMessage());
                        return;
                    }
                    //优先判断后面如果是null不执行
                    if (bean.getResult() == null) {
                        DialogMaker.dismissProgressDialog();
                        return;
                    }
                    //解绑成功后重新请求列表
                    requestUserAllServciesList();

                    // Type-0 unbinds also show a notice whose confirm button only closes it.
                    if (serviceType == 0) {
                        new AlertDialog.Builder(MyServicesActivity.this)
                                .setTitle(R.string.str_tip)
                                .setMessage("解绑成功，请重启设备以生效")
                                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }

                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        }
    }

    /**
     * Takes no parameters: it reads mServiceType, mBingTid, mDeviceNo and deviceType as set by the
     * tap and selection listeners, so it must follow opening the popup and picking a device.
     */
    public void requestDeviceBing() {
        String mPathUrl = "";
        if (mServiceType == 0) {
            mPathUrl = "https://www.iot-cloud.example:443/api/device/storage/bind";
        } else {
            mPathUrl = "https://www.iot-cloud.example:443/api/device/detection/bind";
        }
        RequestDataBase requestBase = new RequestDataBase(this);
        requestBase.put("deviceNo", mDeviceNo);
        // Device type is sent only for type-0 binds.
        if (mServiceType == 0) {
            requestBase.put("deviceType", deviceType);
        }
        requestBase.put("id", mBingTid);
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
            HttpUtil.getInstance().post(mPathUrl, requestBase, type, new HttpCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(String url, Object o) {
                    BaseVo<DeviceDetectionStatusBean> bean = (BaseVo<DeviceDetectionStatusBean>) o;
                    if (2000 != bean.getCode()) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(MyServicesActivity.this, bean.getMessage());
                        return;
                    }
                    //优先判断后面如果是null不执行
                    if (bean.getResult() == null) {
                        DialogMaker.dismissProgressDialog();
                        return;
                    }
                    // The popup closes only on a successful bind; on a failure code it stays open
                    // for another try.
                    lowerPopupGone();
                    //绑定成功后重新请求列表
                    requestUserAllServciesList();

                    // mServiceType is read when the response arrives, not when the request was
                    // sent.
                    if (mServiceType == 0) {
                        new AlertDialog.Builder(MyServicesActivity.this)
                                .setTitle(R.string.str_tip)
                                .setMessage(R.string.str_tip_rest_2)
                                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }

                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_bind_cancel:
                    // Flags live on the cached beans shared with mDeviceList, so clearing them
                    // stops a cancelled pick from showing as selected the next time the popup
                    // opens.
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        mDeviceList.get(i).setSelector(false);
                    }

                    lowerPopupGone();
                    break;
                case R.id.tv_bind_sure:
                    // An empty or null device number shows a prompt to pick a device instead of
                    // sending a request.
                    if (TextUtils.isEmpty(mDeviceNo)) {
                        CustomToast.showToast(MyServicesActivity.this, R.string.selector_bing_device);
                    } else
                        requestDeviceBing();
                    break;
            }
        }
    };

    /**
     * Reverse of the opening animation: background fades out and the popup slides down two of its
     * heights over 500 ms.
     */
    private void lowerPopupGone() {

        AlphaAnimation aa = new AlphaAnimation((float) 1, 0);
        aa.setDuration(500);
        wRlBingBc.startAnimation(aa);
        wRlBingBc.setVisibility(View.GONE);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2);
        ta.setDuration(500);
        wRlLowerPopup.setAnimation(ta);
        wRlLowerPopup.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; a second press finishes the activity.
        if (wRlLowerPopup.getVisibility() == View.VISIBLE) {
            lowerPopupGone();
        } else {
            finish();
        }
    }

    public static void start(final Context context) {
        Intent intent = new Intent(context, MyServicesActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance to the front instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Non-cancelable confirmation; position is captured when the dialog opens and mServiceList is
     * read at click time.
     */
    private void unBindDialog(Context context, final int position) {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(R.string.str_tip)
                .setMessage(getString(R.string.str_unBind_dialog_context))
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A service without a device number only logs; no request is sent and the
                        // user sees nothing.
                        if(TextUtils.isEmpty(mServiceList.get(position).getDeviceNo())){
                            Log.d("数据有误------------>","检查是否含有设备号");
                        }else {
                            requestDeviceUnbing(mServiceList.get(position).getServiceType(),
                                    mServiceList.get(position).getDeviceNo(),
                                    String.valueOf(mServiceList.get(position).getId()));
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
