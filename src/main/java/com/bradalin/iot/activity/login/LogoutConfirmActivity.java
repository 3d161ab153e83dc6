/*
 * Finishes account cancellation by showing the account label passed in the USER_ACCOUNT extra and
 * making the user wait out a 60-second countdown before a resend. It then posts the entered code
 * to the destroy endpoint. The confirm button is enabled only while the code view holds more than
 * five characters. A 2000 reply logs the account out, finishes every activity AppManager tracks
 * and opens LoginActivityFirst. A 1000 or 1001 reply shows the server message, and any other code
 * swaps the confirm panel for the failure panel, whose button closes this screen.
 */
package com.bradalin.iot.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.model.AccountInfo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.util.DataUtil;
import com.bradalin.iot.view.VerifyCodeView;

import java.lang.reflect.Type;

public class LogoutConfirmActivity extends BaseActivity {

    private TextView wTvLogoutConfirmAccount;
    /**
     * Created and started in initData(); a tap on the resend text restarts it, and onDestroy()
     * cancels it.
     */
    private CountDownTimer wCountDownTimer;
    private TextView wTvCountTimerSendcode;
    private VerifyCodeView verifyCodeView;
    private TextView wTvButtonLogoutConfirm;
    private RelativeLayout wRlLogoutFail;
    private RelativeLayout wRlLogoutConfirm;
    private TextView wTvBtnAgainLogout;
    /**
     * Read only by sendCode() for the resend request; the destroy request does not use it.
     */
    private AccountInfo accountInfo;
    /**
     * Display label from LogoutActivity, such as "+1 5550100"; it is null when the screen is
     * started without the extra.
     */
    private String mUserAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_confirm);
        // Registers the screen with AppManager, which accountDestory() asks to finish all
        // activities after a successful destroy.
        AppManager.addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(this.getString(R.string.logout_title));
        ((TextView) findView(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        wTvCountTimerSendcode = (TextView) findViewById(R.id.tv_countTimer_sendcode);
        verifyCodeView = (VerifyCodeView) findViewById(R.id.verify_code_view);
        wTvButtonLogoutConfirm = (TextView) findViewById(R.id.tv_button_logout_confirm);
        wTvLogoutConfirmAccount = (TextView) findViewById(R.id.tv_logout_confirm_account);
        wRlLogoutFail = (RelativeLayout) findViewById(R.id.rl_logout_fail);
        wRlLogoutConfirm = (RelativeLayout) findViewById(R.id.rl_logout_confirm);
        wTvBtnAgainLogout = (TextView) findViewById(R.id.tv_btn_again_logout);
        initData();
    }

    @Override
    public void initData() {
        mUserAccount = getIntent().getStringExtra("USER_ACCOUNT");
        wTvLogoutConfirmAccount.setText(mUserAccount);
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);

        // Counts 60 seconds in 1-second ticks. Each tick shows the whole seconds left by integer
        // division, so 58400 ms left shows 58 followed by the resend-wait text.
        wCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                wTvCountTimerSendcode.setText(String.format("%s%s", String.valueOf(millisUntilFinished / 1000), getString(R.string.get_confirmation_code_again)));
            }

            @Override
            public void onFinish() {
                // When the wait ends, the resend text is recoloured with the theme colour,
                // relabelled and enabled, so it can be tapped again.
                wTvCountTimerSendcode.setTextColor(getResources().getColor(R.color.color_theme));
                wTvCountTimerSendcode.setText(getString(R.string.str_resend));
                wTvCountTimerSendcode.setEnabled(true);
            }
        }.start();
        wTvCountTimerSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() restarts the countdown from the full 60 seconds. It runs before the
                // request, so the wait applies whether or not the send succeeds.
                wCountDownTimer.start();
                wTvCountTimerSendcode.setTextColor(getResources().getColor(R.color.color_dddddd));
                wTvCountTimerSendcode.setEnabled(false);
                sendCode();
            }
        });
        wTvButtonLogoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDestory();
            }
        });

        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // More than five characters enables confirm: "12345" leaves it disabled, while
                // "123456" enables it.
                if(verifyCodeView.getEditContent().length()>5){
                    wTvButtonLogoutConfirm.setEnabled(true);
                }else {
                    wTvButtonLogoutConfirm.setEnabled(false);
                }
            }

            @Override
            public void invalidContent() {

            }
        });
        wTvBtnAgainLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Resends the cancellation code with the same four fields LogoutActivity sends. When
     * getLoginMode returns true, nothing is sent and no progress dialog appears. On success it
     * only shows a toast.
     */
    private void sendCode() {
        RequestDataBase dataBase = new RequestDataBase(LogoutConfirmActivity.this);
        dataBase.put("countryCode", accountInfo.getCountryCode());
        dataBase.put("loginName", accountInfo.getUserName());
        dataBase.put("loginType", accountInfo.getLoginType());
        dataBase.put("codeType", 3);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (!DataUtil.getLoginMode(LogoutConfirmActivity.this)) {
            DialogMaker.showProgressDialog(LogoutConfirmActivity.this, getString(R.string.str_submitting));
            HttpUtil.getInstance().post("https://api.example:443/camera/app/v1/sendSMSVerificationCode", dataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo baseVo = (BaseVo) obj;
                    if (2000 == baseVo.getCode()) {
                        ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_success));

                    } else {
                        ToastUtil.showToast(LogoutConfirmActivity.this, baseVo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_failure));
                }
            });
        }


    }

    /**
     * Posts only the entered code; the progress dialog is shown only when a request is actually
     * made.
     */
    private void accountDestory() {
        RequestDataBase dataBase = new RequestDataBase(LogoutConfirmActivity.this);
        dataBase.put("code", verifyCodeView.getEditContent());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (!DataUtil.getLoginMode(LogoutConfirmActivity.this)) {
            DialogMaker.showProgressDialog(LogoutConfirmActivity.this, getString(R.string.str_submitting));
            HttpUtil.getInstance().post("https://api.example:443/api/user/destroy", dataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo baseVo = (BaseVo) obj;
                    if (2000 == baseVo.getCode()) {
                        // Clears the stored login before finishing every tracked activity, then
                        // opens the login screen from this context.
                        AccountUtil.getInstance().logout(LogoutConfirmActivity.this);
                        AppManager.finishAllActivity();
                        LoginActivityFirst.start(LogoutConfirmActivity.this);
                    }else if((1000 == baseVo.getCode())||(1001 == baseVo.getCode())) {
                        ToastUtil.showToast(LogoutConfirmActivity.this, baseVo.getMessage());
                    }
                    else {
                        // Any code other than 2000, 1000 or 1001 hides the confirm panel and shows
                        // the failure panel, whose again button finishes this screen.
                        wRlLogoutConfirm.setVisibility(View.GONE);
                        wRlLogoutFail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_failure));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views after the screen is destroyed.
        if (wCountDownTimer != null) {
            wCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    public static void start(Context context, String userAccount) {
        Intent intent = new Intent(context, LogoutConfirmActivity.class);
        intent.putExtra("USER_ACCOUNT", userAccount);
        // Reuses an existing instance in the task instead of adding another, clearing screens
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
