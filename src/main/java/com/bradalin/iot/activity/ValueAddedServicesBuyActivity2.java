/*
 * Lets the user pick a paid cloud-storage or detection package for a device, then hands the chosen
 * package to the order screen. start() packs the device, jump type, remaining money and old
 * package time into the intent; onCreate inflates the layout and initView binds views and then
 * calls initData, which reads those extras. A jump type of "0" fetches the alarm-recording storage
 * list, and any other value fetches the detection list. Both responses fill mCloudBuyListData,
 * which a two-column grid renders. Item clicks record the selection and update the price texts,
 * and confirming in the in-layout dialog reads the selected entry, finishes this screen and starts
 * ValueAddedServicesIndentActivity.
 */
package com.bradalin.iot.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.bradalin.iot.adapter.ValueServicerBuyAdapter;
import com.bradalin.iot.bean.CloudListDataBean;
import com.bradalin.iot.model.DeviceDetailVo;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The click listener, the adapter callback and the two HTTP callbacks all share the fields below,
 * so each handler sees the selection and the cached lists that the others left behind.
 */
public class ValueAddedServicesBuyActivity2 extends BaseActivity {

    /**
     * Per-package price views for month, quarter, half year and year; setMealListClassifyData
     * fills them by package type 1 to 4.
     */
    private TextView wTvYearPreferentialPrice;
    private TextView wTvYearSellingPrice;
    private TextView wTvYearDiscount;
    private TextView wTvHalfYearPreferentialPrice;
    private TextView wTvHalfYearSellingPrice;
    private TextView wTvHalfYearDiscount;
    private TextView wTvQuarterPreferentialPrice;
    private TextView wTvQuarterSellingPrice;
    private TextView wTvQuarterDiscount;
    private TextView wTvMonthPreferentialPrice;
    private TextView wTvMonthSellingPrice;
    private TextView wTvMonthDiscount;
    private RelativeLayout wLyYearSetMeal;
    private RelativeLayout wLyHalfYearSetMeal;
    private RelativeLayout wLyQuarterSetMeal;
    private RelativeLayout wLyMonthSetMeal;
    private TextView wTvPayPrice;
    private TextView wTvDiscountedPrices;
    private View wViewPricesLine;
    private RelativeLayout wRlBuyDialog;
    private TextView wTvBuyDialogContext1;
    private TextView wTvBuyDialogContext2;
    private TextView wTvBuyDialogContext3;
    private TextView wTvBuyDialogContext4;
    private TextView wTvCancel;
    private TextView wTvSure;

    /**
     * Prices are kept as the Double.toString form of the bean values, so the click handlers can
     * compare them with equals and parse them back with Double.valueOf.
     */
    private String mTvMonthPreferentialPrice;
    private String mTvMonthSellingPrice;
    /**
     * Cache of the alarm-recording list (recordType "1"), including its title and footer marker
     * rows, reused when the alarm tab is tapped again.
     */
    private final List<CloudListDataBean> mCloudAlarmBuyListData = new ArrayList<>();
    /**
     * Cache of the all-time-recording list (recordType "0"), filled and reused the same way as the
     * alarm cache.
     */
    private final List<CloudListDataBean> mCloudAllTimeBuyListData = new ArrayList<>();
    private String mTvQuarterPreferentialPrice;
    private String mTvQuarterSellingPrice;
    private String mTvHalfYearPreferentialPrice;
    private String mTvHalfYearSellingPrice;
    private String mTvYearPreferentialPrice;
    private String mTvYearSellingPrice;
    /**
     * Taken from the intent extras and passed unchanged to the order screen.
     */
    private String mOldSetMealTime;
    private String mResidueMoney;
    private DeviceDetailVo deviceDetailVo;
    /**
     * Starts at "1", which the month card also sets; the cards set "2" to "4", and confirming
     * overwrites it with the selected entry's type.
     */
    private String mSetMealType = "1";
    private long mProductId;
    private String mPricePaid;
    private int mDuration;
    private ScrollView wSlMotionDetectionServices;
    private RecyclerView wRlServicesBuyView;
    private ValueServicerBuyAdapter valueServicerBuyAdapter;
    /**
     * The list the grid adapter renders; the same instance is handed to the adapter, so it is
     * changed in place and followed by notifyDataSetChanged rather than replaced.
     */
    private final List<CloudListDataBean> mCloudBuyListData = new ArrayList<>();
    private final List<CloudListDataBean> mCloudListData = new ArrayList<>();
    /**
     * Index into mCloudBuyListData of the last clicked grid item, read by the confirm handler; it
     * stays 0 until an item is clicked.
     */
    private int mPosition;
    private String mSetMealTime;
    private String recordType;
    private int recordTime;
    private String mProductName;
    private String mProductTruePrice;
    private TextView tvTitle;
    /**
     * Intent extra that picks the mode; "0" means cloud storage and any other value means
     * detection.
     */
    private String mJumpType;
    private TextView wTvBtSetIntent;
    private TextView wTvAllTimeVideo;
    private TextView wTvAlarmVideo;
    private LinearLayout wLyTypeTitle;
    /**
     * One listener serves every clickable view in the screen and dispatches on the view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The drawable held in drawableNormal is the checked background and goes on the chosen
            // card; drawableDefault goes on the other three.
            Drawable drawableNormal = getResources().getDrawable(R.drawable.btn_cloud_camera_price_check_bg);
            Drawable drawableDefault = getResources().getDrawable(R.drawable.btn_cloud_camera_price_normal_bg);
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                // Selecting the year card marks it, shows its discount and puts its selling price
                // into the pay field.
                case R.id.ly_year_set_meal:
                    mSetMealType = "4";
                    wLyYearSetMeal.setBackground(drawableNormal);
                    wLyHalfYearSetMeal.setBackground(drawableDefault);
                    wLyQuarterSetMeal.setBackground(drawableDefault);
                    wLyMonthSetMeal.setBackground(drawableDefault);
                    // Needs setMealListClassifyData to have stored the year prices first. Both
                    // strings come from Double.toString, so equal values give equal strings.
                    if (mTvYearSellingPrice.equals(mTvYearPreferentialPrice)) {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    } else {
                        String str_discounted1 = getString(R.string.str_discounted);
                        // For example, an original price of "30.0" and a selling price of "24.0"
                        // give 6.0, shown after the discounted label.
                        double discounted1 = Double.valueOf(mTvYearPreferentialPrice) - Double.valueOf(mTvYearSellingPrice);
                        wTvDiscountedPrices.setText(str_discounted1 + discounted1);
                    }

                    // The pay field always shows the selling price, never the original one.
                    wTvPayPrice.setText(mTvYearSellingPrice);
                    break;
                // Same steps as the year card, for the half-year package (type "3").
                case R.id.ly_half_year_set_meal:
                    mSetMealType = "3";
                    wLyYearSetMeal.setBackground(drawableDefault);
                    wLyHalfYearSetMeal.setBackground(drawableNormal);
                    wLyQuarterSetMeal.setBackground(drawableDefault);
                    wLyMonthSetMeal.setBackground(drawableDefault);
                    if (mTvHalfYearSellingPrice.equals(mTvHalfYearPreferentialPrice)) {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    } else {
                        String str_discounted = getString(R.string.str_discounted);
                        double discounted = Double.valueOf(mTvHalfYearPreferentialPrice) - Double.valueOf(mTvHalfYearSellingPrice);
                        wTvDiscountedPrices.setText(str_discounted + discounted);
                    }
                    wTvPayPrice.setText(mTvHalfYearSellingPrice);
                    break;
                // Same steps as the year card, for the quarter package (type "2").
                case R.id.ly_quarter_set_meal:
                    mSetMealType = "2";
                    wLyYearSetMeal.setBackground(drawableDefault);
                    wLyHalfYearSetMeal.setBackground(drawableDefault);
                    wLyQuarterSetMeal.setBackground(drawableNormal);
                    wLyMonthSetMeal.setBackground(drawableDefault);

                    if (mTvQuarterSellingPrice.equals(mTvQuarterPreferentialPrice)) {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    } else {
                        String str_discounted = getString(R.string.str_discounted);
                        double discounted = Double.valueOf(mTvQuarterPreferentialPrice) - Double.valueOf(mTvQuarterSellingPrice);
                        wTvDiscountedPrices.setText(str_discounted + discounted);
                    }
                    wTvPayPrice.setText(mTvQuarterSellingPrice);
                    break;
                // Same steps as the year card, for the month package (type "1").
                case R.id.ly_month_set_meal:
                    mSetMealType = "1";
                    wLyYearSetMeal.setBackground(drawableDefault);
                    wLyHalfYearSetMeal.setBackground(drawableDefault);
                    wLyQuarterSetMeal.setBackground(drawableDefault);
                    wLyMonthSetMeal.setBackground(drawableNormal);
                    if (mTvMonthSellingPrice.equals(mTvMonthPreferentialPrice)) {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    } else {
                        String str_discounted = getString(R.string.str_discounted);
                        double discounted = Double.valueOf(mTvMonthPreferentialPrice) - Double.valueOf(mTvMonthSellingPrice);
                        wTvDiscountedPrices.setText(str_discounted + discounted);
                    }

                    wTvPayPrice.setText(mTvMonthSellingPrice);
                    break;
                // The tab handlers reset the pay field to "0", so a "0" here means nothing has
                // been picked since; the user gets a toast instead of the confirm dialog.
                case R.id.tv_bt_set_intent:
                    if (wTvPayPrice.getText().toString().equals("0")) {
                        CustomToast.showToast(ValueAddedServicesBuyActivity2.this, R.string.selector_package);
                    } else {
                        wRlBuyDialog.setVisibility(View.VISIBLE);
                    }

                    break;
                case R.id.tv_cancel:
                    wRlBuyDialog.setVisibility(View.GONE);
                    break;
                // Confirming hides the dialog and copies every order field from the entry at
                // mPosition, so mPosition must point at a real package row rather than a title or
                // footer row.
                case R.id.tv_sure:
                    wRlBuyDialog.setVisibility(View.GONE);

                    // The selling and original prices are boxed Doubles, so String.valueOf gives
                    // text such as "24.0".
                    mPricePaid = String.valueOf(mCloudBuyListData.get(mPosition).getSellingPrice());
                    mProductId = mCloudBuyListData.get(mPosition).getTid();
                    mDuration = mCloudBuyListData.get(mPosition).getDuration();
                    recordType = mCloudBuyListData.get(mPosition).getRecordType();
                    recordTime = mCloudBuyListData.get(mPosition).getTime();
                    mProductName = mCloudBuyListData.get(mPosition).getName();
                    mProductTruePrice = String.valueOf(mCloudBuyListData.get(mPosition).getOriginalPrice());
                    // Replaces any type set by the package cards with the selected entry's own
                    // type; both mSetMealTime and recordTime come from the same getTime value.
                    mSetMealType = String.valueOf(mCloudBuyListData.get(mPosition).getType());
                    mSetMealTime = String.valueOf(mCloudBuyListData.get(mPosition).getTime());
                    // finish() runs before the next screen starts, so this screen is gone from the
                    // back stack and Back from the order screen skips it.
                    finish();

                    // The arguments are positional and must keep this order to match the start
                    // method's parameters.
                    ValueAddedServicesIndentActivity.start(ValueAddedServicesBuyActivity2.this, mPricePaid, mSetMealTime, mSetMealType, mResidueMoney, mProductId, mOldSetMealTime, String.valueOf(mDuration), mProductName, mProductTruePrice, recordType, recordTime, null, mJumpType, deviceDetailVo);
                    break;
                // The all-time tab highlights itself and resets the pay field to "0", which forces
                // a new pick before confirming.
                case R.id.tv_all_time_video:
                    wTvAlarmVideo.setTextColor(getResources().getColor(R.color.color_666666));
                    wTvAllTimeVideo.setTextColor(getResources().getColor(R.color.color_theme));
                    wTvPayPrice.setText("0");

                    // The tab is fetched only while its cache is empty; after a failed or empty
                    // response the cache stays empty, and the next tap asks again.
                    if (mCloudAllTimeBuyListData.size() > 0) {
                        mCloudBuyListData.clear();
                        mCloudBuyListData.addAll(mCloudAllTimeBuyListData);
                        valueServicerBuyAdapter.notifyDataSetChanged();
                    } else {
                        requestCloudSaveListData("0");
                    }
                    break;
                // Mirror of the all-time tab, using the alarm cache and recordType "1".
                case R.id.tv_alarm_video:
                    wTvAlarmVideo.setTextColor(getResources().getColor(R.color.color_theme));
                    wTvAllTimeVideo.setTextColor(getResources().getColor(R.color.color_666666));
                    wTvPayPrice.setText("0");
                    if (mCloudAlarmBuyListData.size() > 0) {
                        mCloudBuyListData.clear();
                        mCloudBuyListData.addAll(mCloudAlarmBuyListData);
                        valueServicerBuyAdapter.notifyDataSetChanged();
                    } else {
                        requestCloudSaveListData("1");
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, because every findViewById there needs the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_added_services_buy2);
        initView();
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        TextView tvLeft = (TextView) findView(R.id.tv_left);

        // The back arrow goes through onBackPressed, so when the buy dialog is open it closes the
        // dialog first.
        tvLeft.setOnClickListener(onClickListener);

        wTvBtSetIntent = findViewById(R.id.tv_bt_set_intent);
        wRlServicesBuyView = findViewById(R.id.rl_services_buy_view);

        wTvYearPreferentialPrice = findViewById(R.id.tv_year_preferential_price);
        wTvYearSellingPrice = findViewById(R.id.tv_year_selling_price);
        wTvYearDiscount = findViewById(R.id.tv_year_discount);
        wTvHalfYearPreferentialPrice = findViewById(R.id.tv_half_year_preferential_price);
        wTvHalfYearSellingPrice = findViewById(R.id.tv_halfYear_selling_price);
        wTvHalfYearDiscount = findViewById(R.id.tv_halfYear_discount);
        wTvQuarterPreferentialPrice = findViewById(R.id.tv_quarter_preferential_price);
        wTvQuarterSellingPrice = findViewById(R.id.tv_quarter_selling_price);
        wTvQuarterDiscount = findViewById(R.id.tv_quarter_discount);
        wTvMonthPreferentialPrice = findViewById(R.id.tv_month_preferential_price);
        wTvMonthSellingPrice = findViewById(R.id.tv_month_selling_price);
        wTvMonthDiscount = findViewById(R.id.tv_month_discount);
        wLyYearSetMeal = findViewById(R.id.ly_year_set_meal);
        wLyHalfYearSetMeal = findViewById(R.id.ly_half_year_set_meal);
        wLyQuarterSetMeal = findViewById(R.id.ly_quarter_set_meal);
        wLyMonthSetMeal = findViewById(R.id.ly_month_set_meal);
        wTvPayPrice = findViewById(R.id.tv_pay_price);
        wTvDiscountedPrices = findViewById(R.id.tv_discounted_prices);
        wViewPricesLine = findViewById(R.id.view_prices_line);

        wRlBuyDialog = findViewById(R.id.rl_buy_dialog);
        wTvCancel = findViewById(R.id.tv_cancel);
        wTvSure = findViewById(R.id.tv_sure);

        // The dialog's cancel and confirm buttons share the main listener; the dialog is a layout
        // overlay, not a separate window.
        wTvCancel.setOnClickListener(onClickListener);
        wTvSure.setOnClickListener(onClickListener);

        wSlMotionDetectionServices = findViewById(R.id.sl_motion_detection_services);
        wTvBuyDialogContext1 = findViewById(R.id.tv_buy_dialog_context1);
        wTvBuyDialogContext2 = findViewById(R.id.tv_buy_dialog_context2);
        wTvBuyDialogContext3 = findViewById(R.id.tv_buy_dialog_context3);
        wTvBuyDialogContext4 = findViewById(R.id.tv_buy_dialog_context4);

        wLyTypeTitle = findViewById(R.id.ly_type_title);
        wTvAllTimeVideo = findViewById(R.id.tv_all_time_video);
        wTvAlarmVideo = findViewById(R.id.tv_alarm_video);

        // The two recording-type tabs switch the grid between the all-time and alarm lists.
        wTvAllTimeVideo.setOnClickListener(onClickListener);
        wTvAlarmVideo.setOnClickListener(onClickListener);

        initData();
    }

    @Override
    public void initData() {
        mOldSetMealTime = getIntent().getStringExtra("OLD_SET_MEAl_TIME");
        mResidueMoney = getIntent().getStringExtra("RESIDUE_MONEY");
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        mJumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        // Needs a non-null JUMP_ACTIVITY_TYPE extra; start() stores whatever jumpType its caller
        // passes.
        if (mJumpType.equals("0")) {
            tvTitle.setText(getString(R.string.buy_cloud_save));
            wTvBuyDialogContext1.setText(getString(R.string.cloud_save_buy_remid_context1));
            wTvBuyDialogContext2.setText(getString(R.string.cloud_save_buy_remid_context2));
            wTvBuyDialogContext3.setText(getString(R.string.cloud_save_buy_remid_context3));
            wTvBuyDialogContext4.setText(getString(R.string.cloud_save_buy_remid_context4));

            wSlMotionDetectionServices.setVisibility(View.GONE);
            wRlServicesBuyView.setVisibility(View.VISIBLE);
            // Storage mode opens on the alarm list (recordType "1"). The request starts here,
            // before the adapter is created below, and its success handler notifies that adapter.
            requestCloudSaveListData("1");
        } else {
            // Detection mode fetches one flat list instead of the grouped storage list.
            tvTitle.setText(getString(R.string.btn_value_added_service_buy));
            wSlMotionDetectionServices.setVisibility(View.GONE);
            requestCloudDetectionList();
            wRlServicesBuyView.setVisibility(View.VISIBLE);
        }
        wTvBtSetIntent.setOnClickListener(onClickListener);

        wLyYearSetMeal.setOnClickListener(onClickListener);
        wLyHalfYearSetMeal.setOnClickListener(onClickListener);
        wLyQuarterSetMeal.setOnClickListener(onClickListener);
        wLyMonthSetMeal.setOnClickListener(onClickListener);

        // The adapter gets the shared list itself, which is why the callbacks change
        // mCloudBuyListData in place.
        valueServicerBuyAdapter = new ValueServicerBuyAdapter(this, mCloudBuyListData);
        // Packages are laid out in a grid of two columns.
        wRlServicesBuyView.setLayoutManager(new GridLayoutManager(this, 2));
        wRlServicesBuyView.setAdapter(valueServicerBuyAdapter);
        valueServicerBuyAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the clicked one keeps at most one entry
                // marked as selected.
                for (int i = 0; i < mCloudBuyListData.size(); i++) {
                    mCloudBuyListData.get(i).setSelector(false);
                }
                mCloudBuyListData.get(position).setSelector(true);
                valueServicerBuyAdapter.notifyDataSetChanged();
                mPosition = position;
                // Double.equals compares the boxed values; when they differ, the discount is the
                // original minus the selling price, for example 30.0 − 24.0 = 6.0.
                if (mCloudBuyListData.get(position).getSellingPrice().equals(mCloudBuyListData.get(position).getOriginalPrice())) {
                    wTvDiscountedPrices.setVisibility(View.GONE);
                    wViewPricesLine.setVisibility(View.GONE);
                } else {
                    String str_discounted = getString(R.string.str_discounted);
                    double discounted = mCloudBuyListData.get(position).getOriginalPrice() - mCloudBuyListData.get(position).getSellingPrice();
                    wTvDiscountedPrices.setText(str_discounted + discounted);
                    // This branch makes the discount text and line visible again after an entry
                    // without a discount hid them.
                    wTvDiscountedPrices.setVisibility(View.VISIBLE);
                    wViewPricesLine.setVisibility(View.VISIBLE);
                }
                // The pay field now holds the selling price, which is the check that lets the
                // confirm button open the dialog.
                wTvPayPrice.setText(String.valueOf(mCloudBuyListData.get(position).getSellingPrice()));
            }
        });

    }

    /**
     * Fetches the detection package list; when DataUtil.getLoginMode returns true, no request is
     * made and the grid stays empty.
     */
    public void requestCloudDetectionList() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The TypeToken gives HttpUtil the full generic type, a BaseVo wrapping a list of beans,
        // so the response can be parsed into it.
        Type type = new TypeToken<BaseVo<List<CloudListDataBean>>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
            HttpUtil.getInstance().post("https://cloud.example:443/api/cloud/detection/list", requestDataBase, type, new HttpCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(String s, Object o) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo<List<CloudListDataBean>> baseVo = (BaseVo) o;
                    // 2000 is the only code treated as success; any other code shows the server's
                    // message and leaves the list untouched.
                    if (2000 != baseVo.getCode()) {
                        ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, baseVo.getMessage());
                        return;
                    }
                    if (baseVo.getResult() != null) {
                        // The results are framed by a title marker row before them and a footer
                        // marker row (setDown true) after them, and the adapter renders these
                        // marker rows in place of packages.
                        CloudListDataBean cloudListDataBean = new CloudListDataBean();
                        cloudListDataBean.setTitle(true);
                        mCloudBuyListData.add(cloudListDataBean);
                        mCloudBuyListData.addAll(baseVo.getResult());

                        valueServicerBuyAdapter.notifyDataSetChanged();
                        CloudListDataBean cloudListDataBean2 = new CloudListDataBean();
                        cloudListDataBean2.setTitle(true);
                        cloudListDataBean2.setDown(true);
                        mCloudBuyListData.add(cloudListDataBean2);
                    }
                }

                @Override
                public void onError(String s, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        }
    }

    /**
     * Fetches the storage packages for one recording type, "0" for all-time or "1" for alarm, sent
     * as recordType; the response maps a duration key to that duration's packages.
     */
    public void requestCloudSaveListData(String type1) {
        RequestDataBase dh = new RequestDataBase(this);
        dh.put("recordType", type1);
        Type type = new TypeToken<BaseVo<Map<String, List<CloudListDataBean>>>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_processing));

            HttpUtil.getInstance().post("https://cloud.example:443/api/cloud/storage/list", dh, type, new HttpCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(String s, Object o) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo<Map<String, List<CloudListDataBean>>> baseVo = (BaseVo) o;
                    // Only the success code is handled here; any other code dismisses the dialog
                    // without a toast.
                    if (2000 == baseVo.getCode()) {
                        Map<String, List<CloudListDataBean>> map = baseVo.getResult();
                        // f numbers the title rows 0, 1, 2, 0, 1, …; for example, four duration
                        // groups get title positions 0, 1, 2 and 0.
                        int f = 0;
                        // Each storage duration group gets a title row before it and a footer row after it
                        for (String key : map.keySet()) {
                            CloudListDataBean cloudListDataBean = new CloudListDataBean();
                            cloudListDataBean.setTitle(true);
                            cloudListDataBean.setTitlePosition(f);
                            // Each map key is parsed as the group's duration, so a key that is not
                            // an integer throws NumberFormatException.
                            cloudListDataBean.setTime(Integer.parseInt(key));
                            cloudListDataBean.setRecordType(type1);
                            if (f < 2) {
                                f++;
                            } else {
                                f = 0;
                            }
                            CloudListDataBean cloudListDataBean2 = new CloudListDataBean();
                            cloudListDataBean2.setTitle(true);
                            cloudListDataBean2.setDown(true);
                            // The display list is cleared on each pass and refilled from the whole
                            // cache built so far; with two keys it shows group one after the first
                            // pass and both groups after the second.
                            mCloudBuyListData.clear();
                            if (type1.equals("1")) {
                                mCloudAlarmBuyListData.add(cloudListDataBean);
                                // requireNonNull makes a key that maps to null throw rather than
                                // add nothing.
                                mCloudAlarmBuyListData.addAll(Objects.requireNonNull(map.get(key)));
                                mCloudAlarmBuyListData.add(cloudListDataBean2);
                                mCloudBuyListData.addAll(mCloudAlarmBuyListData);
                            } else {
                                mCloudAllTimeBuyListData.add(cloudListDataBean);
                                mCloudAllTimeBuyListData.addAll(Objects.requireNonNull(map.get(key)));
                                mCloudAllTimeBuyListData.add(cloudListDataBean2);
                                mCloudBuyListData.addAll(mCloudAllTimeBuyListData);
                            }
                        }
                        // The adapter is notified once, after all groups are in place.
                        valueServicerBuyAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String s, Exception e) {
                    // On a network error the caches are left unchanged, so a later tab tap can
                    // retry the request.
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        }
    }

    /**
     * Opens this screen for a result under requestCode. The context is cast to Activity, so
     * passing any other Context throws ClassCastException.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, String jumpType, String residueMoney, int requestCode, String oldSetMealTime) {
        Intent intent = new Intent(context, ValueAddedServicesBuyActivity2.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already on the stack is brought forward and
        // the activities above it are removed, instead of a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("JUMP_ACTIVITY_TYPE", jumpType);
        intent.putExtra("RESIDUE_MONEY", residueMoney);
        intent.putExtra("OLD_SET_MEAl_TIME", oldSetMealTime);
        intent.putExtra("RESIDUE_MONEY", residueMoney);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @SuppressLint("SetTextI18n")
    private void setMealListClassifyData(List<CloudListDataBean> cloudListDataBean) {
        for (int y = 0; y < cloudListDataBean.size(); y++) {
            switch (cloudListDataBean.get(y).getType()) {
                case 1:
                    mTvMonthPreferentialPrice = cloudListDataBean.get(y).getOriginalPrice().toString();
                    mTvMonthSellingPrice = cloudListDataBean.get(y).getSellingPrice().toString();
                    wTvMonthSellingPrice.setText(mTvMonthSellingPrice);
                    wTvMonthPreferentialPrice.setVisibility(View.VISIBLE);
                    if (mTvMonthSellingPrice.equals(mTvMonthPreferentialPrice)) {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    } else {
                        wTvDiscountedPrices.setText(getString(R.string.str_discounted) + (Double.valueOf(mTvMonthPreferentialPrice) - Double.valueOf(mTvMonthSellingPrice)));
                    }
                    // The badge is hidden when the prices are equal or when ten times the
                    // selling/original ratio rounds to "0.0"; for example, 0.0 against 30.0 hides
                    // it, while 24.0 against 30.0 gives 8.0 and keeps it.
                    if (String.format("%.1f", (cloudListDataBean.get(y).getSellingPrice() / cloudListDataBean.get(y).getOriginalPrice()) * 10).equals("0.0") || cloudListDataBean.get(y).getSellingPrice().equals(cloudListDataBean.get(y).getOriginalPrice())) {
                        wTvMonthDiscount.setVisibility(View.GONE);
                    }
                    // The badge text is still set after hiding, so only its visibility shows
                    // whether a discount applies.
                    wTvMonthDiscount.setText(arithmeticalDiscount(cloudListDataBean.get(y).getSellingPrice(), cloudListDataBean.get(y).getOriginalPrice()));
                    // The original price is prefixed with the currency unit, while the selling
                    // price is shown bare.
                    wTvMonthPreferentialPrice.setText(getString(R.string.coin_unit) + mTvMonthPreferentialPrice);
                    // Only the month package writes the pay field here, so its selling price is
                    // the amount shown first.
                    wTvPayPrice.setText(mTvMonthSellingPrice);
                    break;
                case 2:
                    mTvQuarterPreferentialPrice = cloudListDataBean.get(y).getOriginalPrice().toString();
                    mTvQuarterSellingPrice = cloudListDataBean.get(y).getSellingPrice().toString();
                    wTvQuarterSellingPrice.setText(mTvQuarterSellingPrice);
                    wTvQuarterPreferentialPrice.setVisibility(View.VISIBLE);
                    if (String.format("%.1f", (cloudListDataBean.get(y).getSellingPrice() / cloudListDataBean.get(y).getOriginalPrice()) * 10).equals("0.0") || cloudListDataBean.get(y).getSellingPrice().equals(cloudListDataBean.get(y).getOriginalPrice())) {
                        wTvQuarterDiscount.setVisibility(View.GONE);
                    }
                    wTvQuarterDiscount.setText(arithmeticalDiscount(cloudListDataBean.get(y).getSellingPrice(), cloudListDataBean.get(y).getOriginalPrice()));
                    wTvQuarterPreferentialPrice.setText(getString(R.string.coin_unit) + mTvQuarterPreferentialPrice);
                    break;
                case 3:
                    mTvHalfYearPreferentialPrice = cloudListDataBean.get(y).getOriginalPrice().toString();
                    mTvHalfYearSellingPrice = cloudListDataBean.get(y).getSellingPrice().toString();
                    wTvHalfYearSellingPrice.setText(mTvHalfYearSellingPrice);
                    wTvHalfYearPreferentialPrice.setVisibility(View.VISIBLE);
                    if (String.format("%.1f", (cloudListDataBean.get(y).getSellingPrice() / cloudListDataBean.get(y).getOriginalPrice()) * 10).equals("0.0") || cloudListDataBean.get(y).getSellingPrice().equals(cloudListDataBean.get(y).getOriginalPrice())) {
                        wTvHalfYearDiscount.setVisibility(View.GONE);
                    }
                    wTvHalfYearDiscount.setText(arithmeticalDiscount(cloudListDataBean.get(y).getSellingPrice(), cloudListDataBean.get(y).getOriginalPrice()));
                    wTvHalfYearPreferentialPrice.setText(getString(R.string.coin_unit) + mTvHalfYearPreferentialPrice);
                    break;
                case 4:
                    mTvYearPreferentialPrice = cloudListDataBean.get(y).getOriginalPrice().toString();
                    mTvYearSellingPrice = cloudListDataBean.get(y).getSellingPrice().toString();
                    wTvYearSellingPrice.setText(mTvYearSellingPrice);
                    wTvYearPreferentialPrice.setVisibility(View.VISIBLE);
                    if (String.format("%.1f", (cloudListDataBean.get(y).getSellingPrice() / cloudListDataBean.get(y).getOriginalPrice()) * 10).equals("0.0") || cloudListDataBean.get(y).getSellingPrice().equals(cloudListDataBean.get(y).getOriginalPrice())) {
                        wTvYearDiscount.setVisibility(View.GONE);
                    }
                    wTvYearDiscount.setText(arithmeticalDiscount(cloudListDataBean.get(y).getSellingPrice(), cloudListDataBean.get(y).getOriginalPrice()));
                    wTvYearPreferentialPrice.setText(getString(R.string.coin_unit) + mTvYearPreferentialPrice);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Formats the discount badge from selling price v1 and original price v2. Chinese locales get
     * the ratio × 10 with the discount suffix. Other locales get a minus sign before (1 − ratio) ×
     * 100 and a percent sign.
     */
    private String arithmeticalDiscount(Double v1, Double v2) {
        Locale locale;
        // From Android N the first entry of the locale list is used; older versions read the
        // single configured locale.
        int i = Build.VERSION.SDK_INT;
        if (i >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        String s = locale.getLanguage();

        // Only the language code is compared, so every Chinese region takes this branch; for
        // example, 24.0 and 30.0 give "8.0" followed by the discount string.
        if ("zh".equals(s)) {
            return String.format("%.1f", (v1 / v2) * 10) + getString(R.string.discount);
        } else {
            // For example, 24.0 and 30.0 give "-20.0%".
            return "-" + String.format("%.1f", (1 - v1 / v2) * 100) + "%";
        }
    }

    @Override
    public void onBackPressed() {
        if (wRlBuyDialog.getVisibility() == View.VISIBLE) {
            wRlBuyDialog.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
