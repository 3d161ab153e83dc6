/*
 * Shows an order-confirmation screen for a purchase described by Intent extras and sends the
 * payment request for it through one of three channels. start packs the extras. onCreate creates
 * the WeChat API handle, then initView binds the views and listeners, and initData reads the
 * extras, fills the labels and computes mDirtyPrice, the amount to charge, according to the jump
 * type "0", "1" or "2". Tapping a channel row sets payType, and the pay button calls
 * requestCloudSavePay. That method posts the order and passes the server's reply to the WeChat
 * SDK, to an Alipay PayTask on a worker thread, or to a PayPal web page. The Alipay outcome comes
 * back to the main thread through mHandler, which closes this screen and opens the result screen.
 */
package com.bradalin.iot.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.bean.CloudSavePayBean;
import com.bradalin.iot.bean.PayResult;
import com.bradalin.iot.model.DeviceDetailVo;
import com.bradalin.iot.util.DataUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Map;

public class ValueAddedServicesIndentActivity extends BaseActivity {
    private ImageView wImPackge;
    private TextView wTvType;
    private TextView wTvPackageTime;
    private TextView wTvSellprice;
    private View wViewLine;
    private RelativeLayout wRlWeixin;
    private RelativeLayout wRlZhifubao;
    private RelativeLayout wRlPaypal;
    private TextView wTvResidueMoneyHint;
    private TextView wTvResidueMoney;
    private TextView wTvPricePaid;
    private Button wBtnPay;
    private ImageView wIvWeixinSelector;
    private ImageView wIvZhifubaoSelector;
    private ImageView wIvPaypalSelector;
    private TextView wTvFlowHelp;

    /**
     * Day count that is shown inside the package label for jump type "0". It defaults to 0 when
     * the extra is missing.
     */
    private int mRecodeTime;
    private String mRecodeType;
    private String mMsisdn;
    private String mSetMealTime;
    private String mSetMealType;
    private String mOldSetMealTime;
    private String mResidueMoney;
    private String mProductName;
    private String mProductTruePrice;
    private String mPricePaid;
    /**
     * Amount sent as "price" in the payment request. initData sets it for jump types "0", "1" and
     * "2". It stays 0 for any other jump type, and also when the type "0" balance exceeds the
     * price.
     */
    private double mDirtyPrice;
    private String mDuration;
    private long mProductId;
    private String mJumpType;
    /**
     * Label prefix built in initData only for jump type "0" and read by wTvTypeText. It stays null
     * when no recode type was passed.
     */
    String mTvPackage1;
    /**
     * Created in onCreate and used only to send the WeChat payment request. isWxAppInstalled
     * builds its own separate instance.
     */
    IWXAPI api;
    private DeviceDetailVo deviceDetailVo;
    /**
     * Message code that links the Alipay worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in requestCloudSavePay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.d("支付宝------》", "支付成功");

                        // Either outcome closes this screen and opens the result screen. It passes
                        // "0" for status "9000" and "-1" for every other status.
                        finish();
                        CloudCameraSaveBuySuccessActivity.start(ValueAddedServicesIndentActivity.this, "0");
                    } else {
                        Log.d("支付宝------》", "支付失败");

                        finish();
                        CloudCameraSaveBuySuccessActivity.start(ValueAddedServicesIndentActivity.this, "-1");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valuea_added_services_indent);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", false);
        // initView must run before initData, because initData writes into the views that initView
        // binds.
        initView();
        initData();
    }

    @Override
    public void initView() {
        TextView title = (TextView) findViewById(R.id.tv_left);
        // The left title text acts as the back control; the shared listener finishes the activity
        // when it is tapped.
        title.setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.order_confirmation);
        wRlWeixin = (RelativeLayout) findViewById(R.id.rl_weixin);
        wRlZhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
        wRlPaypal = (RelativeLayout) findViewById(R.id.rl_paypal);
        wIvWeixinSelector = (ImageView) findViewById(R.id.iv_weixin_selector);
        wIvZhifubaoSelector = (ImageView) findViewById(R.id.iv_zhifubao_selector);
        wIvPaypalSelector = (ImageView) findViewById(R.id.iv_paypal_selector);
        wTvResidueMoneyHint = (TextView) findViewById(R.id.tv_residue_money_hint);
        wTvResidueMoney = (TextView) findViewById(R.id.tv_residue_money);
        wTvPricePaid = (TextView) findViewById(R.id.tv_price_paid);
        wBtnPay = (Button) findViewById(R.id.btn_pay);
        wViewLine = findViewById(R.id.view_line);
        wTvType = (TextView) findViewById(R.id.tv_type);
        wTvPackageTime = (TextView) findViewById(R.id.tv_package_time);
        wTvSellprice = (TextView) findViewById(R.id.tv_sellprice);
        wImPackge = (ImageView) findViewById(R.id.im_packge);
        wTvFlowHelp = (TextView) findViewById(R.id.tv_flow_help);

        // All five clickable views share one listener, which dispatches on the view id.
        wRlWeixin.setOnClickListener(onClickListener);
        wRlZhifubao.setOnClickListener(onClickListener);
        wRlPaypal.setOnClickListener(onClickListener);
        wBtnPay.setOnClickListener(onClickListener);
        wTvFlowHelp.setOnClickListener(onClickListener);

    }

    @Override
    public void initData() {

        // Each key must match the one written by start exactly, including the mixed-case
        // "OLD_SET_MEAl_TIME" and "mProductTruePrice".
        mRecodeTime = getIntent().getIntExtra("RECODE_TIME", 0);
        mRecodeType = getIntent().getStringExtra("RECODE_TYPE");
        mMsisdn = getIntent().getStringExtra("MSISDN");
        mSetMealTime = getIntent().getStringExtra("SET_MEAL_TIME");
        mSetMealType = getIntent().getStringExtra("SET_MEAL_TYPE");
        mOldSetMealTime = getIntent().getStringExtra("OLD_SET_MEAl_TIME");
        mResidueMoney = getIntent().getStringExtra("RESIDUE_MONEY");
        mProductName = getIntent().getStringExtra("PRODUCT_NAME");
        mProductTruePrice = getIntent().getStringExtra("mProductTruePrice");
        mPricePaid = getIntent().getStringExtra("PRICE_PAID");
        mDuration = getIntent().getStringExtra("DURATION");
        mJumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        mProductId = getIntent().getLongExtra("PRODUCT_ID", 0);
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");

        // mJumpType is compared without a null check, so callers must always pass a jump type. A
        // null value throws here.
        if (mJumpType.equals("0")) {
            if (mRecodeType != null) {
                // Recode type "0" selects the all-time label, and any other non-null value selects
                // the alarm label. For example, 7 days gives all_time_video + "7" + day_cycle.
                if (mRecodeType.equals("0")) {
                    mTvPackage1 = getString(R.string.all_time_video) + this.mRecodeTime + getString(R.string.day_cycle);
                } else {
                    mTvPackage1 = getString(R.string.alarm_time_video) + this.mRecodeTime + getString(R.string.day_cycle);
                }
            }
            wImPackge.setImageDrawable(this.getResources().getDrawable(R.mipmap.im_packge_2));
        } else if (mJumpType.equals("1")) {
            wImPackge.setImageDrawable(this.getResources().getDrawable(R.mipmap.im_packge_1));
        } else if (mJumpType.equals("2")) {
            wImPackge.setImageDrawable(this.getResources().getDrawable(R.mipmap.im_packge_3));
            // Both the product name and the msisdn must be present, or the validity text keeps
            // whatever the layout sets.
            if (mProductName != null && mMsisdn != null)
                wTvPackageTime.setText(getString(R.string.buy_flow_package) + this.mProductName + "  " + mMsisdn);
            wTvFlowHelp.setVisibility(View.VISIBLE);
        }

        // Jump type "2" skips the package type and validity period, because its own text was set
        // above. Jump types outside "0" to "2" still take this branch.
        if (!mJumpType.equals("2")) {
            // A switch on a String throws NullPointerException when mSetMealType is null. Values
            // outside "1" to "4" leave the type label unchanged.
            switch (this.mSetMealType) {
                case "1"://月

                    wTvTypeText(getString(R.string.monthly_package));
                    break;
                case "2":
                    wTvTypeText(getString(R.string.quarterly_package));
                    break;
                case "3":
                    wTvTypeText(getString(R.string.half_year_package));

                    break;
                case "4":
                    wTvTypeText(getString(R.string.annual_package));
                    break;
            }

            // The duration is inserted as text between the validity prefix and the day unit, e.g.
            // "30" gives prefix + "30" + day.
            wTvPackageTime.setText(getString(R.string.str_package_validity_period) + this.mDuration + getString(R.string.day));
        }

        // Both price labels start at the list price. The jump type "0" branch below may overwrite
        // them with the reduced amount.
        wTvSellprice.setText(this.mPricePaid);
        wTvPricePaid.setText(this.mPricePaid);

        if (mJumpType.equals("0")) {
            // Only the exact text "0.0" counts as a zero balance here. Matching old and new
            // set-meal times also ignores the balance, and the full price is charged.
            if (this.mResidueMoney.equals("0.0") || mOldSetMealTime.equals(mSetMealTime)) { //剩余余额为0  或者 购买套餐与当前套餐相同
                wTvResidueMoneyHint.setVisibility(View.GONE);
                wTvResidueMoney.setText("");
                mDirtyPrice = Double.valueOf(mPricePaid);
                wTvPricePaid.setText(String.valueOf(mDirtyPrice));
                wTvSellprice.setText(String.valueOf(mDirtyPrice));
                wBtnPay.setEnabled(true);
                wBtnPay.setBackgroundColor(getResources().getColor(R.color.color_theme));
                wViewLine.setVisibility(View.GONE);
            } else {
                // The balance is deducted only when it does not exceed the price. For example,
                // price "30" and balance "12.5" give a charge of 17.5.
                if (Double.valueOf(mPricePaid) >= Double.valueOf(mResidueMoney)) {
                    wTvResidueMoney.setText(getString(R.string.deducted) + this.mResidueMoney);

                    wTvResidueMoneyHint.setText(getString(R.string.previous_package_balance) + this.mResidueMoney + getString(R.string.purchase_success));
                    wViewLine.setVisibility(View.VISIBLE);
                    // BigDecimal built from the strings subtracts exactly. For example, "0.3"
                    // minus "0.1" gives 0.2, where double arithmetic would give
                    // 0.19999999999999998.
                    mDirtyPrice = new BigDecimal(mPricePaid).subtract(new BigDecimal(mResidueMoney)).doubleValue();
                    wTvPricePaid.setText(String.valueOf(mDirtyPrice));
                    wTvSellprice.setText(String.valueOf(mDirtyPrice));
                    wBtnPay.setEnabled(true);
                    wBtnPay.setBackgroundColor(getResources().getColor(R.color.color_theme));
                } else {
                    // When the balance exceeds the price, the pay button is disabled and
                    // mDirtyPrice keeps its default 0.
                    wTvResidueMoneyHint.setText(getString(R.string.previous_package_balance) + this.mResidueMoney + getString(R.string.larger_amount));
                    wBtnPay.setEnabled(false);
                    wViewLine.setVisibility(View.GONE);
                }
            }
        } else if (mJumpType.equals("1")) {
            // Jump type "1" treats null, "0" or "0.0" as no balance. Any other balance is deducted
            // without comparing it to the price, e.g. "30" minus "12.5" gives 17.5.
            if (mResidueMoney == null || "0".equals(mResidueMoney) || "0.0".equals(mResidueMoney)) {
                wTvResidueMoney.setText("");
                wViewLine.setVisibility(View.GONE);
                // Double.valueOf throws NumberFormatException for a non-numeric price string.
                mDirtyPrice = Double.valueOf(mPricePaid);
            } else {
                wTvResidueMoney.setText(getString(R.string.deducted) + this.mResidueMoney);
                wViewLine.setVisibility(View.VISIBLE);
                mDirtyPrice = new BigDecimal(mPricePaid).subtract(new BigDecimal(mResidueMoney)).doubleValue();
            }
        } else if (mJumpType.equals("2")) {
            // Jump type "2" never deducts a balance, so the list price is charged as is.
            mDirtyPrice = Double.valueOf(mPricePaid);
        }

    }

    /**
     * Builds "prefix【label】". For jump type "0" the prefix is mTvPackage1, so initData must build
     * it before the switch calls this method. Otherwise the prefix is a fixed string resource.
     */
    private void wTvTypeText(String s) {
        if (mJumpType.equals("0")) {
            wTvType.setText(mTvPackage1 + "【" + s + "】");
        } else {
            wTvType.setText(getString(R.string.hunman_detection_contetext1) + "【" + s + "】");
        }
    }

    /**
     * Packs the arguments into the extras read by initData. saleName becomes the set-meal type,
     * oldTimes the old set-meal time, and price the list price.
     */
    public static void start(Context context, String price, String setMealTime, String saleName, String mResidueMoney, Long mProductId,
                             String oldTimes, String mDuration, String mProductName, String mProductTruePrice, String recodeType,
                             int mRecodeTime, String msisdn, String jumpType, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, ValueAddedServicesIndentActivity.class);
        // CLEAR_TOP closes any activities above an instance of this screen that is already in the
        // task. SINGLE_TOP lets that instance receive the intent instead of a new one being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PRICE_PAID", price);
        intent.putExtra("SET_MEAL_TIME", setMealTime);
        intent.putExtra("SET_MEAL_TYPE", saleName);
        intent.putExtra("RESIDUE_MONEY", mResidueMoney);
        intent.putExtra("PRODUCT_ID", mProductId);
        intent.putExtra("DURATION", mDuration);
        intent.putExtra("PRODUCT_NAME", mProductName);
        intent.putExtra("mProductTruePrice", mProductTruePrice);
        intent.putExtra("OLD_SET_MEAl_TIME", oldTimes);
        intent.putExtra("RECODE_TIME", mRecodeTime);
        intent.putExtra("RECODE_TYPE", recodeType);
        intent.putExtra("MSISDN", msisdn);
        intent.putExtra("JUMP_ACTIVITY_TYPE", jumpType);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    /**
     * Starts as "wxPay" until a channel row is tapped. requestCloudSavePay sends it as "type" and
     * branches on it.
     */
    private String payType = "wxPay";
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both drawables are loaded on each click. The selected one marks the chosen channel
            // and the other marks the two unchosen ones.
            Drawable drawbleChecekd = getResources().getDrawable(R.drawable.btn_pay_normal_circle);
            Drawable drawableSelected = getResources().getDrawable(R.mipmap.ic_check2_pressed);


            switch (id) {
                case R.id.tv_flow_help: //流量说明
                    CloudCameraHelpActivity.start(ValueAddedServicesIndentActivity.this, "1");

                    break;
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.rl_weixin:
                    // Each row sets payType and marks only its own selector, so exactly one
                    // channel appears chosen after any row tap.
                    payType = "wxPay";
                    wIvWeixinSelector.setBackground(drawableSelected);
                    wIvZhifubaoSelector.setBackground(drawbleChecekd);
                    wIvPaypalSelector.setBackground(drawbleChecekd);
                    break;
                case R.id.rl_zhifubao:
                    payType = "aliPay";
                    wIvWeixinSelector.setBackground(drawbleChecekd);
                    wIvZhifubaoSelector.setBackground(drawableSelected);
                    wIvPaypalSelector.setBackground(drawbleChecekd);
                    break;
                case R.id.rl_paypal:
                    payType = "payPal";
                    wIvWeixinSelector.setBackground(drawbleChecekd);
                    wIvZhifubaoSelector.setBackground(drawbleChecekd);
                    wIvPaypalSelector.setBackground(drawableSelected);
                    break;
                case R.id.btn_pay:
                    // Only WeChat Pay checks that its app is installed. If it is missing, a toast
                    // is shown and the click returns without any request.
                    if (payType.equals("wxPay")) {
                        if (!isWxAppInstalled()) {
                            ToastUtil.showToast(ValueAddedServicesIndentActivity.this, getString(R.string.weixin_not_Installed));
                            return;
                        }
                    }
                    requestCloudSavePay();

                    break;
            }
        }
    };
    /**
     * Posts the order fields and mDirtyPrice to the pay service. The reply is parsed with a type
     * token chosen per channel: CloudSavePayBean for WeChat, and a plain String for Alipay and
     * PayPal. When DataUtil.getLoginMode returns true, no progress dialog is shown and no branch
     * posts anything.
     */
    public void requestCloudSavePay() {
        String url = "http://pay-service.example:443/api/cloud/pay";
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("type", payType); //wxPay - 微信支付
        // aliPay - 支付宝支付
        // payPal - paypal支付，
        requestDataBase.put("product_name", mProductName);
        requestDataBase.put("product_id", mProductId);
        // deviceNo is left out when no device detail extra was passed. Jump type "2" sends the
        // ICCID; the other jump types send the device number.
        if (deviceDetailVo != null) {
            if (mJumpType.equals("2")) {
                requestDataBase.put("deviceNo", deviceDetailVo.getIccid());
            } else {
                requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
            }
        }
        requestDataBase.put("product_type", mJumpType);
        // The price sent is the computed charge after any deduction, not the list price shown in
        // the incoming extra.
        requestDataBase.put("price", mDirtyPrice);

        // Every onSuccess and onError callback dismisses this dialog first, so it never outlives
        // the request.
        if (!DataUtil.getLoginMode(this)) { //在线模式
            DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        }
        Type type;
        if (payType.equals("wxPay")) {
            type = new TypeToken<BaseVo<CloudSavePayBean>>() {
            }.getType();

            if (!DataUtil.getLoginMode(this)) { //在线模式
                HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String tag, Object obj) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo<CloudSavePayBean> baseVo = (BaseVo<CloudSavePayBean>) obj;
                        // Reply code 2000 is treated as success. Any other code shows the server's
                        // message, and the screen stays open so the user can retry.
                        if (2000 == baseVo.getCode()) {

                            // Each prepay field from the server reply is copied one to one into
                            // PayReq before it is handed to the WeChat SDK.
                            PayReq req = new PayReq();
                            req.appId = baseVo.getResult().getAppid();
                            req.partnerId = baseVo.getResult().getPartnerid();
                            req.prepayId = baseVo.getResult().getPrepayid();
                            req.packageValue = baseVo.getResult().getPackageValue();
                            req.nonceStr = baseVo.getResult().getNoncestr();
                            req.timeStamp = baseVo.getResult().getTimestamp();
                            req.sign = baseVo.getResult().getSign();
                            api.sendReq(req);
                            // The screen closes right after sendReq, so this activity never
                            // receives the WeChat payment outcome.
                            finish();
                        } else {
                            ToastUtil.showToast(ValueAddedServicesIndentActivity.this, baseVo.getMessage());
                        }

                    }

                    @Override
                    public void onError(String s, Exception e) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(ValueAddedServicesIndentActivity.this,
                                getResources().getString(R.string.str_phone_connection_failed));
                    }
                });
            }
        } else if (payType.equals("aliPay")) {
            type = new TypeToken<BaseVo<String>>() {
            }.getType();

            if (!DataUtil.getLoginMode(this)) { //在线模式
                HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String tag, Object obj) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo<String> baseVo = (BaseVo<String>) obj;
                        if (2000 == baseVo.getCode()) {

                            // strPay is the order string handed to payV2. payV2 blocks until the
                            // user finishes, so it runs on a new thread, and its result comes back
                            // through mHandler.
                            final String strPay = baseVo.getResult();
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(ValueAddedServicesIndentActivity.this);
                                    Map<String, String> result = alipay.payV2(strPay, true);

                                    // The message carries the result map to mHandler under
                                    // SDK_PAY_FLAG, so the UI work runs on the main thread.
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            ToastUtil.showToast(ValueAddedServicesIndentActivity.this, baseVo.getMessage());
                        }

                    }

                    @Override
                    public void onError(String s, Exception e) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(ValueAddedServicesIndentActivity.this,
                                getResources().getString(R.string.str_phone_connection_failed));
                    }
                });
            }
        } else if (payType.equals("payPal")) {
            type = new TypeToken<BaseVo<String>>() {
            }.getType();

            if (!DataUtil.getLoginMode(this)) { //在线模式
                HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String tag, Object obj) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo<String> baseVo = (BaseVo<String>) obj;
                        String result = baseVo.getResult();
                        // end is one before the last "</" in the reply, or -1 for a null result.
                        // For example, a last "</" at index 100 gives end 99, and substring(46,
                        // 99) yields 53 characters.
                        int end = result == null ? -1 : result.lastIndexOf("</") - 1;
                        // A non-success code, a null result, or an end below 46 all show the
                        // server message. This also keeps substring from throwing.
                        if (2000 != baseVo.getCode() || end < 46) {
                            ToastUtil.showToast(ValueAddedServicesIndentActivity.this, baseVo.getMessage());
                            return;
                        }
                        // 从返回的跳转页面中截取 PayPal 地址
                        PaypalWebviewActvity.start(ValueAddedServicesIndentActivity.this, result.substring(46, end), "PayPal");

                        // The screen closes once the web page is opened, so the PayPal outcome is
                        // handled outside this activity.
                        finish();

                    }

                    @Override
                    public void onError(String s, Exception e) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(ValueAddedServicesIndentActivity.this,
                                getResources().getString(R.string.str_phone_connection_failed));
                    }
                });
            }
        }

    }

    /***
     * 判断手机是否安装微信
     */
    private boolean isWxAppInstalled() {
        // Built without an app id and used only to query whether the WeChat app is installed.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
        Log.d("是否安装微信------》", wxapi.isWXAppInstalled() + "");
        return wxapi.isWXAppInstalled();
    }
}
