/*
 * Lets the user enter a confirmation code that was sent to their phone or email, then continue to
 * password setting or bind the phone to the account. start() passes the expected code, the
 * account, the country code, the email flag and a type string as extras, and initData reads them
 * back. START_ACTIVITY_TYPE picks the layout: "2" shows the rl_new block, and any other value
 * shows rl_old. Two paths end the screen. A code completed in VerifyCodeView is compared with
 * mConfirmationCode and, on a match, opens NewSettingPasswordActivity. The bind button checks the
 * typed code and password and then posts a bind request, whose success logs the user in and opens
 * MainActivity. A 60-second countdown guards the two resend labels, and each resend asks the
 * server for a new code and replaces mConfirmationCode. Network requests are sent only when
 * DataUtil.getLoginMode returns false.
 */
package com.bradalin.iot.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.ComApplication;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.PreferencesUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.util.string.StringUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.model.SmsVierifactionVo;
import com.bradalin.iot.model.UserVo;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;
import com.bradalin.iot.view.VerifyCodeView;

import java.lang.reflect.Type;

public class EnterConfirmationCodeActivity extends BaseActivity {
    private TextView wTvEnterConfirmationCodeContext;
    private TextView wTvConfirmationCodeCountdown;
    private TextView wTvConfirmationCode;
    private TextView wTvEnterCode;
    private CountDownTimer wCountDownTimer;
    private EditText wEtCode;
    private EditText wEtPwd;
    private TextView wTvButtonBind;
    private RelativeLayout wRlNew;
    private RelativeLayout wRlOld;
    private ImageView wImFinish;
    private String mAccount;
    /**
     * The expected code. It starts from the intent extra and is replaced after a successful
     * resend; both input paths compare against it, and bindPhone sends it.
     */
    private String mConfirmationCode;
    private String mCountryCode;
    /**
     * Must be present and numeric: initData calls equals on it, and sendCode parses it with
     * Integer.valueOf, which throws on a non-numeric string.
     */
    private String mActivityType;
    VerifyCodeView verifyCodeView;
    private boolean isEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_confirmation_code);
        initView();
    }

    @Override
    public void initView() {
        wTvEnterConfirmationCodeContext = findViewById(R.id.tv_enter_confirmation_code_context);
        wTvConfirmationCodeCountdown = findViewById(R.id.tv_confirmation_code_countdown);
        wTvConfirmationCode = findViewById(R.id.tv_confirmation_code);
        verifyCodeView = findViewById(R.id.verify_code_view);
        wImFinish = findViewById(R.id.im_finish);
        wTvEnterCode = findViewById(R.id.tv_enter_code);
        wEtCode = findViewById(R.id.et_code);
        wEtPwd = findViewById(R.id.et_pwd);
        wTvButtonBind = findViewById(R.id.tv_button_bind);
        wRlNew = findViewById(R.id.rl_new);
        wRlOld = findViewById(R.id.rl_old);
        CheckBox checkBox = findViewById(R.id.im_pwd_see);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean visible) {
                if (visible) {
                    // Changing the input type can move the cursor, so the selection below puts it
                    // back at the end of the text.
                    wEtPwd.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                } else {
                    wEtPwd.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                }
                wEtPwd.setSelection(wEtPwd.getText().toString().length());
            }
        });
        wTvButtonBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases, for example with expected code "1234": typing "1235" gives the code
                // error toast; typing "1234" with an empty password gives the empty-input toast;
                // an empty code field also gives the empty-input toast. Only a matching code plus
                // a non-empty password reaches bindPhone.
                if (wEtCode.getText().length() > 0 && !mConfirmationCode.equals(wEtCode.getText().toString())) {
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.confirmation_code_error));
                } else if (wEtCode.getText().length() > 0 && wEtPwd.getText().length() > 0) {
                    bindPhone();
                } else {
                    CustomToast.showToast(EnterConfirmationCodeActivity.this, getString(R.string.str_enter_null));
                }
            }
        });

        initData();
    }

    @Override
    public void initData() {
        mConfirmationCode = getIntent().getStringExtra("CONFIRMATION_CODE");
        // trim() needs the ACCOUNT extra to be present.
        mAccount = getIntent().getStringExtra("ACCOUNT").trim();
        mCountryCode = getIntent().getStringExtra("COUNTRY_CODE");
        isEmail = getIntent().getBooleanExtra("IS_EMAIL", false);
        mActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");
        // The value "2" also swaps the heading to the login-password text.
        if (mActivityType.equals("2")) {
            wTvEnterCode.setText(getString(R.string.setting_login_pwd));
            wRlNew.setVisibility(View.VISIBLE);
        } else {
            wRlOld.setVisibility(View.VISIBLE);
        }
        wTvEnterConfirmationCodeContext.setText(String.format("%s%s", getString(R.string.send_confirmation_code), mAccount));
        wImFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                Log.d("HTTP_POST", "verifyCode input complete");
                // The whole entered content must equal mConfirmationCode. On a match this screen
                // finishes and passes the same code, account, country code, email flag and type on
                // to NewSettingPasswordActivity.
                if (verifyCodeView.getEditContent().equals(mConfirmationCode)) {
                    finish();
                    NewSettingPasswordActivity.start(EnterConfirmationCodeActivity.this,
                            mConfirmationCode,
                            mAccount,
                            mCountryCode,
                            isEmail,
                            mActivityType);
                } else {
                    // On a mismatch all digits are cleared so the user can retype from the start.
                    verifyCodeView.clearnAll();
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.confirmation_code_error));
                }
            }

            @Override
            public void invalidContent() {

            }
        });

        // A 60-second countdown that ticks every second and starts as soon as the screen opens.
        wCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division drops the remainder, so l = 59400 ms shows "59" followed by the
                // resend hint.
                wTvConfirmationCodeCountdown.setText(String.format("%s%s", String.valueOf(l / 1000), getString(R.string.get_confirmation_code_again)));
                wTvConfirmationCode.setText(String.format("%s%s", String.valueOf(l / 1000), getString(R.string.get_confirmation_code_again)));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, both labels switch to the theme colour, read "resend"
                // and become clickable.
                wTvConfirmationCodeCountdown.setTextColor(getResources().getColor(R.color.color_theme));
                wTvConfirmationCode.setTextColor(getResources().getColor(R.color.color_theme));
                wTvConfirmationCodeCountdown.setText(getString(R.string.str_resend));
                wTvConfirmationCode.setText(getString(R.string.str_resend));
                wTvConfirmationCodeCountdown.setEnabled(true);
                wTvConfirmationCode.setEnabled(true);
            }
        }.start();
        // Restarts the 60-second countdown and disables this label until onFinish re-enables it,
        // then requests a new code.
        wTvConfirmationCodeCountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wCountDownTimer.start();
                wTvConfirmationCodeCountdown.setTextColor(getResources().getColor(R.color.color_dddddd));
                wTvConfirmationCodeCountdown.setEnabled(false);
                sendCode();
            }
        });

        wTvConfirmationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wCountDownTimer.start();
                wTvConfirmationCode.setTextColor(getResources().getColor(R.color.color_dddddd));
                wTvConfirmationCode.setEnabled(false);
                sendCode();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of this screen
     * instead of stacking a second copy.
     */
    public static void start(Context context, String code, String account, String countryCode, boolean isEmail, String type) {
        Intent intent = new Intent(context, EnterConfirmationCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CONFIRMATION_CODE", code);
        intent.putExtra("ACCOUNT", account);
        intent.putExtra("COUNTRY_CODE", countryCode);
        intent.putExtra("IS_EMAIL", isEmail);
        intent.putExtra("START_ACTIVITY_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops ticks from updating views after the screen is destroyed.
        wCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Builds and posts the resend request. For a phone account it adds the country code and
     * returns with a toast if the account is empty; the email path skips both. The account is sent
     * as both "phone" and "loginName" in either case, and codeType is the numeric form of
     * mActivityType.
     */
    private void sendCode() {
        RequestDataBase requestDataBase = new RequestDataBase(EnterConfirmationCodeActivity.this);
        if (!isEmail) {
            requestDataBase.put("countryCode", mCountryCode);
            if (StringUtil.isEmpty(mAccount)) {
                ToastUtil.showToast(this, getString(R.string.str_phone_error));
                return;
            }
        }
        requestDataBase.put("phone", mAccount);
        requestDataBase.put("loginName", mAccount);
        requestDataBase.put("loginType", "phone");
        requestDataBase.put("codeType", Integer.valueOf(mActivityType));
        Type type = new TypeToken<BaseVo<SmsVierifactionVo>>() {
        }.getType();
        // Only remote mode sends anything; otherwise the caller's countdown restarts but no
        // request is made.
        if (!DataUtil.getLoginMode(EnterConfirmationCodeActivity.this)) {//远程
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            HttpUtil.getInstance().post("http://www.iotcam.example:443/camera/app/v1/sendSMSVerificationCode", requestDataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo baseVo = (BaseVo) obj;
                    // 2000 is the success code: the typed digits are cleared and the expected code
                    // becomes the one in the response, so older codes stop matching.
                    if (2000 == baseVo.getCode()) {
                        verifyCodeView.clearnAll();
                        mConfirmationCode = ((SmsVierifactionVo) baseVo.getResult()).getSmsVerificationCode();
                        ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.str_code_send_success));
                    } else {
                        ToastUtil.showToast(EnterConfirmationCodeActivity.this, baseVo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.str_code_send_failure));
                }
            });
        }
    }

    private void bindPhone() {
        RequestDataBase requestDataBase = new RequestDataBase(EnterConfirmationCodeActivity.this);
        requestDataBase.put("countryCode", mCountryCode);
        requestDataBase.put("phone", mAccount);
        // Sends the expected code; the button handler has already checked that the typed code
        // equals it.
        requestDataBase.put("code", mConfirmationCode);
        requestDataBase.put("password", wEtPwd.getText().toString());
        bindPhone(requestDataBase);
    }

    private void bindPhone(RequestDataBase requestDataBase) {
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        // As in sendCode, nothing is posted outside remote mode.
        if (!DataUtil.getLoginMode(EnterConfirmationCodeActivity.this)) {//远程
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            HttpUtil.getInstance().post("https://www.iotcam.example:443/api/user/bind/phone", requestDataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo baseVo = (BaseVo) obj;
                    // On success the token is stored under "token", followed by the user data,
                    // history account and login type. The account is then marked logged in before
                    // MainActivity opens.
                    if (2000 == baseVo.getCode()) {
                        UserVo result = (UserVo) baseVo.getResult();
                        PreferencesUtil.putString(ComApplication.getContext(), "token", result.getToken());
                        DataUtil.getInstance().saveUserData(EnterConfirmationCodeActivity.this, result);
                        AccountUtil.getInstance().saveHistoryAccount(EnterConfirmationCodeActivity.this, result.getLoginName());
                        AccountUtil.getInstance().saveLoginType(EnterConfirmationCodeActivity.this, String.valueOf(result.getLoginType()));
                        AccountUtil.getInstance().login(EnterConfirmationCodeActivity.this);
                        toMainActivity();
                        ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.str_bind_phone_success));
                    } else {
                        ToastUtil.showToast(EnterConfirmationCodeActivity.this, baseVo.getMessage());
                    }

                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    // Failures only show a toast, and the typed values stay so the user can press
                    // the button again.
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this, R.string.str_submit_failure);
                }
            });
        }
    }

    /**
     * 跳转到主页
     */
    public void toMainActivity(){
        // Finishes every activity AppManager tracks, so back from MainActivity does not return to
        // the login screens.
        AppManager.finishAllActivity();
        MainActivity.start(this);
        finish();
    }
}
