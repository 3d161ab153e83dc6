/*
 * Final step of phone or e-mail registration, password reset and phone binding. The confirmation
 * code, account, country code, e-mail flag and mode arrive as intent extras written by start().
 * The user enters a password of at least six characters, and the register button calls the builder
 * method for the mode. Each builder fills a RequestDataBase and passes it to a same-named overload
 * that posts it. On success, registration and binding save the returned user and restart into
 * MainActivity, while reset opens the login screen.
 */
package com.bradalin.iot.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.model.UserVo;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;

public class NewSettingPasswordActivity extends BaseActivity {
    /**
     * The code from the previous step. It is sent as "smsVerificationCode" for registration and
     * reset, and as "code" for binding.
     */
    private String mConfirmationCode;
    /**
     * A phone number or an e-mail address, depending on isEmail.
     */
    private String mAccount;
    private String mCountryCode;
    private EditText wEtPwd;
    private TextView wTvRegister;
    /**
     * Defaults to false when the extra is absent. It chooses phone or e-mail fields in register(),
     * but in resPassword() it only decides whether countryCode is added.
     */
    private boolean isEmail;
    /**
     * "0" means register, "1" reset password and "2" bind phone. Any other value makes the
     * register button do nothing.
     */
    private String mActivityType;
    private ImageView ivSee;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting_password);
        initView();
    }

    @Override
    public void initView() {
        ((ImageView)findViewById(R.id.im_finish)).setOnClickListener(onClickListener);
        ivSee = (ImageView)findView(R.id.iv_see);
        ivSee.setOnClickListener(onClickListener);
        wEtPwd = (EditText)findView(R.id.et_pwd);
        wEtPwd.addTextChangedListener(textWatcher);
        wTvRegister = (TextView)findViewById(R.id.tv_register);
        wTvRegister.setOnClickListener(onClickListener);

        initData();
    }

    @Override
    public void initData() {
        // These keys must match the ones start() writes; a missing string extra yields null.
        mConfirmationCode = getIntent().getStringExtra("CONFIRMATION_CODE");
        mAccount = getIntent().getStringExtra("ACCOUNT");
        mCountryCode = getIntent().getStringExtra("COUNTRY_CODE");
        isEmail = getIntent().getBooleanExtra("IS_EMAIL",false);
        mActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.im_finish) {
                finish();
            }else if(id == R.id.iv_see){
                ivSee.setSelected(!ivSee.isSelected());
                if(ivSee.isSelected()){
                    //设置为可见
                    wEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    wEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation method changes.
                wEtPwd.setSelection(wEtPwd.getText().length());
            }else if (id == R.id.tv_register) {
                if("0".equals(mActivityType)){
                    register();
                }else if("1".equals(mActivityType)){
                    resPassword();
                }else if("2".equals(mActivityType)){
                    bindPhone();
                }
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit is six characters or more: "abc12" (5) keeps the button disabled and
            // "abc123" enables it. This class sets no upper limit.
            if (s.length() > 5) {
                wTvRegister.setEnabled(true);
            } else {
                wTvRegister.setEnabled(false);
            }
        }
    };

    /**
     * 注册
     */
    private void register() {
        RequestDataBase json = new RequestDataBase(this);
        // Phone credentials and the SMS code are added when isEmail is false, the e-mail address
        // and password when it is true.
        if(!isEmail){
            json.put("countryCode", mCountryCode);
            json.put("phone", mAccount);
            json.put("password", wEtPwd.getText().toString());
            json.put("smsVerificationCode", mConfirmationCode);
        } else {
            json.put("email", mAccount);
            json.put("password", wEtPwd.getText().toString());
        }
        // Attaches this device's JPush registration ID and the "android" remark so the server can
        // link the new account to the device.
        String registrationID = JPushInterface.getRegistrationID(this);
        json.put("pushId",registrationID);
        json.put("remark","android");
        register(json);
    }

    /**
     * http 注册
     */
    private void register(RequestDataBase json) {
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        // Each request here is sent only while DataUtil.getLoginMode returns false. The progress
        // dialog shown with a request is dismissed only from its callbacks.
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            HttpUtil.getInstance().post("https://api.camera-service.example:443/camera/app/v1/register", json, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object data) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) data;
                    // On 2000 the result is cast to UserVo. If it is null, only the dialog has
                    // been dismissed: no navigation and no message follow.
                    if (2000 == vo.getCode()) {
                        UserVo userVo = (UserVo) vo.getResult();
                        Log.d("HTTP_POST", "userVo==" + userVo);
                        if (userVo != null) {
                            // Saves the user data, the login name in the account history, the
                            // login type and the logged-in state. It stores the token under
                            // "token" in preferences before leaving for the main screen.
                            DataUtil.getInstance().saveUserData(NewSettingPasswordActivity.this, userVo);
                            AccountUtil.getInstance().saveHistoryAccount(NewSettingPasswordActivity.this, userVo.getLoginName());
                            AccountUtil.getInstance().saveLoginType(NewSettingPasswordActivity.this,userVo.getLoginType());
                            AccountUtil.getInstance().login(NewSettingPasswordActivity.this);
                            PreferencesUtil.putString(ComApplication.getContext(), "token", userVo.getToken());
                            toMainActivity();
                        }
                    } else {
                        ToastUtil.showToast(NewSettingPasswordActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_register_failure);
                }
            });
        }
    }

    /**
     * 重置密码
     */
    private void resPassword(){
        RequestDataBase json = new RequestDataBase(this);
        // The same trimmed account goes out as both loginName and phone whatever isEmail is.
        // countryCode is added only for phone accounts.
        json.put("loginName",mAccount.trim());
        json.put("phone",mAccount.trim());
        json.put("password", wEtPwd.getText().toString());
        json.put("smsVerificationCode", mConfirmationCode);
        if(!isEmail){
            json.put("countryCode",mCountryCode);
        }
        resPassword(json);
    }

    /**
     * http 重置密码
     */
    private void resPassword(RequestDataBase json) {
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            HttpUtil.getInstance().post("https://api.camera-service.example:443/camera/app/v1/resetPasswordByPhone", json, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object data) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) data;
                    if (2000 == vo.getCode()) {
                        // On success the login screen is opened first, then the success toast is
                        // shown.
                        LoginActivity.start(NewSettingPasswordActivity.this);
                        ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_pwd_reset_success);
                    } else {
                        ToastUtil.showToast(NewSettingPasswordActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    // Transport failures show a fixed reset-failure text rather than a server
                    // message.
                    ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_pwd_reset_failure);
                }
            });
        }
    }


    /**
     * 绑定手机号
     */
    private void bindPhone(){
        RequestDataBase json = new RequestDataBase(this);
        // Binding sends the confirmation code under "code" together with the country code, phone
        // and new password. isEmail is not consulted.
        json.put("countryCode",mCountryCode);
        json.put("phone",mAccount);
        json.put("code",mConfirmationCode);
        json.put("password",wEtPwd.getText().toString());
        bindPhone(json);
    }

    /**
     * http 绑定手机号
     */
    private void bindPhone(RequestDataBase json) {
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            HttpUtil.getInstance().post("https://api.camera-service.example:443/api/user/bind/phone", json, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object data) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) data;
                    if (2000 == vo.getCode()) {
                        // The result is handed to saveUserData as returned. Unlike register, no
                        // history account, login type or token is written here.
                        UserVo user = (UserVo) vo.getResult();
                        DataUtil.getInstance().saveUserData(NewSettingPasswordActivity.this, user);
                        toMainActivity();
                        ToastUtil.showToast(NewSettingPasswordActivity.this, getString(R.string.str_bind_phone_success));
                    } else {
                        ToastUtil.showToast(NewSettingPasswordActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_submit_failure);
                }
            });
        }
    }

    /**
     * Finishes every activity AppManager tracks before starting MainActivity, so the new main
     * screen is not closed by that sweep. The final finish() also closes this one.
     */
    private void toMainActivity() {
        AppManager.finishAllActivity();
        MainActivity.start(this);
        finish();
    }

    /**
     * Every extra must be supplied for the chosen mode: for example, binding needs countryCode and
     * the phone account. Reset reads account.trim(), so the account is required there.
     */
    public static void start(Context context, String confirmationCode, String account, String countryCode,boolean isEmail,String type){
        Intent intent = new Intent(context, NewSettingPasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CONFIRMATION_CODE",confirmationCode);
        intent.putExtra("ACCOUNT",account);
        intent.putExtra("COUNTRY_CODE",countryCode);
        intent.putExtra("IS_EMAIL",isEmail);
        intent.putExtra("START_ACTIVITY_TYPE",type);
        context.startActivity(intent);
    }
}
