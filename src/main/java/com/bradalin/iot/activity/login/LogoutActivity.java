/*
 * Walks the user through the first half of account cancellation, driven by the AccountInfo that
 * initData() loads once and that sendCode() and sendCodeDialog() both read. A tap on the agreement
 * image flips its selected state and the cancel button's enabled state together. The cancel button
 * reveals the send-code panel, and the panel's button posts the code request. Only a 2000 reply
 * closes this screen and opens LogoutConfirmActivity with the formatted account label, while the
 * panel's close image just hides the panel again.
 */
package com.bradalin.iot.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;

/**
 * Account-cancellation screen. The agreement checkbox gates the first button, that button reveals
 * the send-code panel, and the panel's button requests the cancellation code and opens
 * LogoutConfirmActivity.
 */
public class LogoutActivity extends BaseActivity {

    private ImageView wCbUserAgreement;
    /**
     * Set on each sendCode() call to the raw phone, or to the user name when no phone is stored.
     */
    String userAccount;
    /**
     * Label handed to LogoutConfirmActivity as USER_ACCOUNT once the code request succeeds.
     */
    String userAccountNext;
    /**
     * Agreement-gated button; it starts disabled and its enabled state follows the agreement
     * image's selected state.
     */
    private TextView wTvButtonLogout;
    /**
     * Send-code panel, made visible by the agreement-gated button and hidden again by wImFinish.
     */
    private RelativeLayout wRlLogoutSendCode;
    private TextView wTvBtnLogout;
    /**
     * sendCode() and sendCodeDialog() read this without a null check, so they rely on initData()
     * having run first.
     */
    private AccountInfo accountInfo;
    private ImageView wImFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen with AppManager, so it is among the activities closed when
        // LogoutConfirmActivity finishes all of them.
        AppManager.addActivity(this);
        setContentView(R.layout.activity_logout);
        // initView() ends by calling initData(), so every view is bound before the listeners that
        // use them are attached.
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.logout_title));
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        wCbUserAgreement = (ImageView) findViewById(R.id.cb_user_agreement);
        wCbUserAgreement.setOnClickListener(onClickListener);

        wTvButtonLogout = (TextView) findViewById(R.id.tv_button_logout);
        wTvButtonLogout.setOnClickListener(onClickListener);
        // Starts disabled because the agreement image starts unselected, keeping the two in step
        // from the first frame.
        wTvButtonLogout.setEnabled(false);

        wRlLogoutSendCode = (RelativeLayout) findViewById(R.id.rl_logout_sendcode);
        wTvBtnLogout = (TextView) findViewById(R.id.tv_btn_logout);
        wImFinish = (ImageView) findViewById(R.id.im_finish);
        // Runs last because its listeners touch wImFinish, wRlLogoutSendCode and wTvBtnLogout,
        // which are bound just above.
        initData();
    }

    @Override
    public void initData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(LogoutActivity.this);
        wImFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wRlLogoutSendCode.setVisibility(View.GONE);
            }
        });
        wTvBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    /**
     * Requests the cancellation code (codeType 3, as LogoutConfirmActivity's resend) for the
     * account in accountInfo, which initData() loads. The account label prefers the phone: country
     * code 1 and phone 5550100 give "+1 5550100"; with no phone both fields hold the user name.
     */
    private void sendCode() {
        RequestDataBase dataBase = new RequestDataBase(LogoutActivity.this);
        if (TextUtils.isEmpty(accountInfo.getPhone())) {
            userAccount = accountInfo.getUserName();
            userAccountNext = accountInfo.getUserName();
        }else {
            userAccount = accountInfo.getPhone();
            userAccountNext = "+" + accountInfo.getCountryCode() + " " + accountInfo.getPhone();
        }
        dataBase.put("countryCode", accountInfo.getCountryCode());
        dataBase.put("loginName", accountInfo.getUserName());
        dataBase.put("loginType", accountInfo.getLoginType());
        dataBase.put("codeType", 3);

        // The dialog is shown before the login-mode check, so the else branch below must dismiss
        // it when no request is made.
        DialogMaker.showProgressDialog(LogoutActivity.this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When getLoginMode returns true, no request is sent and the user stays on this screen.
        if (!DataUtil.getLoginMode(LogoutActivity.this)) {
            HttpUtil.getInstance().post("https://api.example:443/camera/app/v1/sendSMSVerificationCode", dataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo baseVo = (BaseVo) obj;
                    // Only code 2000 leaves this screen for the code entry; any other code keeps
                    // the user here with the server's message.
                    if (2000 == baseVo.getCode()) {
                        // Finishing before starting the confirm screen drops this screen from the
                        // back stack, so going back from the confirmation does not return here.
                        finish();
                        LogoutConfirmActivity.start(LogoutActivity.this, userAccountNext);
                    } else {
                        ToastUtil.showToast(LogoutActivity.this, baseVo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(LogoutActivity.this, getString(R.string.logout_fail));
                }
            });
        } else {
            DialogMaker.dismissProgressDialog();
        }
    }

    /**
     * Shared handler for the agreement image, the title's back text and the agreement-gated
     * button, dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cb_user_agreement:
                    // The image acts as a checkbox through its selected state; each tap flips it
                    // and sets the button's enabled state to match, so the two never differ.
                    if (wCbUserAgreement.isSelected()) {
                        wCbUserAgreement.setSelected(false);
                        wTvButtonLogout.setEnabled(false);
                    } else {
                        wCbUserAgreement.setSelected(true);
                        wTvButtonLogout.setEnabled(true);
                    }
                    break;
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_button_logout:
                    // Re-checks the agreement before opening the panel; when the image is
                    // unselected, a toast is shown and the panel stays hidden.
                    if (wCbUserAgreement.isSelected()) {
                        wRlLogoutSendCode.setVisibility(View.VISIBLE);
                    } else {
                        CustomToast.showToast(LogoutActivity.this, getString(R.string.logout_toast));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Confirmation dialog for sending the code. It shows the same account label as sendCode(),
     * with two spaces after the country code here. Cancel only dismisses it, while Confirm
     * dismisses it and then calls sendCode().
     */
    public void sendCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LogoutActivity.this);
        View content = LayoutInflater.from(LogoutActivity.this).inflate(R.layout.dialog_style1_layout, null);

        TextView tv_context = (TextView) content.findViewById(R.id.tv_context);
        tv_context.setTextSize(16);
        tv_context.setTextColor(getResources().getColor(R.color.color_373737));

        if(TextUtils.isEmpty(accountInfo.getPhone())){
            tv_context.setText(getString(R.string.wiil_send_code) + "\n\n" + accountInfo.getUserName());
        }else {
            tv_context.setText(getString(R.string.wiil_send_code) + "\n\n" + "+" + accountInfo.getCountryCode() + "  " + accountInfo.getPhone());
        }


        TextView Left_btn = (TextView) content.findViewById(R.id.tv_left_btn);
        Left_btn.setText(getString(R.string.str_cancel));
        TextView Right_btn = (TextView) content.findViewById(R.id.tv_right_btn);
        Right_btn.setText(getString(R.string.str_confirm));

        Right_btn.setTextColor(getResources().getColor(R.color.color_373737));
        final AlertDialog dlg = builder.create();
        Window window = dlg.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(metrics);
        // The dialog is 75% of the screen width and 80% of that width tall; a 1080-pixel-wide
        // screen gives 810 by 648 pixels, with each int cast truncating.
        double widthM = 0.75;
        layoutParams.width = (int) (metrics.widthPixels * widthM);
        layoutParams.height = (int) (layoutParams.width * 0.8);

        window.setAttributes(layoutParams);
        dlg.show();

        // Setting the content after show() replaces the content the dialog builds when first shown
        // with the inflated layout, and the transparent window background leaves only that
        // layout's own background visible.
        window.setContentView(content);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                sendCode();
            }
        });

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen in the task,
        // clearing screens above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
