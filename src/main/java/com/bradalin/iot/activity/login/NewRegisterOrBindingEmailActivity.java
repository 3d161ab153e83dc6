/*
 * Collects an e-mail address and, when registering, a password, then posts them to the server to
 * register an account or to ask for a forgotten password. The mode comes from the
 * "START_ACTIVITY_TYPE" extra: "0" is e-mail registration, "1" is password reset and "2" is a
 * next-step screen with the password row hidden. onCreate inflates the layout and calls initView,
 * which finds the views and attaches listeners, then calls initData to set texts and visibility
 * for the mode. The shared TextWatcher enables the action button while the account field has text.
 * The click handler checks the "@" rule and the agreement toggle before sendCode posts the
 * request.
 */
package com.bradalin.iot.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.LocaleUtils;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.util.string.StringUtil;
import com.bradalin.common.view.ClearableEditText;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.model.UserVo;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;
import java.util.Locale;

public class NewRegisterOrBindingEmailActivity extends BaseActivity {
    private TextView wTvButtonOperation, wTvCutover, wTvTitle;
    private ClearableEditText wEtAccount;
    private LinearLayout wLyUserAgreement, layoutPwd;
	private EditText etPwd;
    private ImageView wCbUserAgreement, ivSee;
    private TextView wTvServiceAgreement, wTvPrivacyPolicy;
    /**
     * Set to true only in modes "0" and "1"; it decides whether the click handler requires an "@".
     * In mode "2" or any other value it stays false.
     */
    private boolean isEmail = false;
    /**
     * Read from the intent in initData. "0", "1" and "2" each select a setup branch; any other
     * value leaves the layout's defaults in place.
     */
    private String mActivityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register_email);
        initView();
    }

    @Override
    public void initView() {
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wTvButtonOperation = (TextView) findViewById(R.id.tv_button_operation);
        wTvButtonOperation.setOnClickListener(onClickListener);
        wLyUserAgreement = (LinearLayout) findViewById(R.id.ly_user_agreement);
        wTvServiceAgreement = (TextView) findViewById(R.id.tv_service_agreement);
        wTvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        wTvServiceAgreement.setOnClickListener(onClickListener);
        wTvPrivacyPolicy.setOnClickListener(onClickListener);
        wTvCutover = (TextView) findViewById(R.id.tv_cutover);
        wTvCutover.setOnClickListener(onClickListener);
        findViewById(R.id.im_finish).setOnClickListener(onClickListener);
        wEtAccount = (ClearableEditText) findViewById(R.id.et_account);
        wCbUserAgreement = (ImageView) findViewById(R.id.cb_user_agreement);
        wCbUserAgreement.setOnClickListener(onClickListener);
		
		ivSee = (ImageView) findView(R.id.iv_see);
        ivSee.setOnClickListener(onClickListener);
		
		etPwd = (EditText) findView(R.id.et_pwd);
        // Caps the password at 60 characters. The watcher is shared, so typing here also re-runs
        // the enable check, but that check reads only the account field.
        etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        etPwd.addTextChangedListener(textWatcher);
		
		layoutPwd = (LinearLayout) findView(R.id.lly_pwd);
		
        // Runs last because initData writes text, hints and visibility into the views found above.
        initData();
    }

    @Override
    public void initData() {
        mActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");
        Locale userLocale = LocaleUtils.getUserLocale(this);
        Log.d("app_register", "Email.mActivityType==" + mActivityType+",userLocale="+userLocale.getLanguage());
        // In e-mail registration the button starts disabled and the watcher enables it once the
        // account field has text.
        if ("0".equals(mActivityType)) {
            wTvCutover.setText(getString(R.string.str_register_by_phone));
            isEmail = true;
            wEtAccount.setHint(getString(R.string.str_email));
            wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
            wTvButtonOperation.setText(getString(R.string.str_register));
            wTvButtonOperation.setEnabled(false);
			layoutPwd.setVisibility(View.VISIBLE);
			layoutPwd.setEnabled(true);
            } else if ("2".equals(mActivityType)) {
            wTvTitle.setText(getString(R.string.bindding_phone));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(0, 0, 0, 35);
            wLyUserAgreement.setLayoutParams(params);
            wTvCutover.setVisibility(View.GONE);
            wTvButtonOperation.setEnabled(false);
            wTvButtonOperation.setText(getString(R.string.str_next_step));
			
			layoutPwd.setVisibility(View.GONE);
			layoutPwd.setEnabled(false);
			
        } else if ("1".equals(mActivityType)) {
            wTvTitle.setText(getString(R.string.str_forgot_pwd));
            wLyUserAgreement.setVisibility(View.GONE);
            wTvButtonOperation.setEnabled(false);
            wTvButtonOperation.setText(getString(R.string.str_confirm));
			
			layoutPwd.setVisibility(View.GONE);
			layoutPwd.setEnabled(false);
            isEmail = true;
            wTvCutover.setText(getString(R.string.str_reset_by_phone));
            wEtAccount.setHint(getString(R.string.str_email));
            wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Limits the account to 50 characters. This runs for every mode, including unknown values,
        // and setFilters replaces any filters set before.
        wEtAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        wEtAccount.addTextChangedListener(textWatcher);
    }
    
    /**
     * Opens this screen with the given mode string. Because of CLEAR_TOP together with SINGLE_TOP,
     * an existing instance in the task has the activities above it cleared and is reused, not
     * stacked again.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, NewRegisterOrBindingEmailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("START_ACTIVITY_TYPE", type);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_service_agreement:
                    UserAgreementActivity.start(NewRegisterOrBindingEmailActivity.this, 0);
                    break;
                case R.id.tv_privacy_policy:
                    UserAgreementActivity.start(NewRegisterOrBindingEmailActivity.this, 1);
                    break;
                // Mode "1" switches to the phone-based reset screen and any other mode to phone
                // registration. finish() ensures the e-mail screen is not left underneath.
                case R.id.tv_cutover:
                    if ("1".equals(mActivityType)) {
                        NewRegisterOrBindingActivity.start(NewRegisterOrBindingEmailActivity.this, "1");
                        finish();
                    } else{
						NewRegisterOrBindingActivity.start(NewRegisterOrBindingEmailActivity.this, "0");
                        finish();
					}
                    break;
                case R.id.im_finish:
                    finish();
                    break;
                case R.id.cb_user_agreement:
                    // The ImageView's selected state stands for acceptance of the agreement and is
                    // read again when the action button is pressed.
                    if (wCbUserAgreement.isSelected()) {
						wCbUserAgreement.setSelected(false);
                    } else {
						wCbUserAgreement.setSelected(true);
                    }
                    break;
                case R.id.tv_button_operation:
                    // The "@" check applies only in e-mail modes and is a plain contains test. For
                    // example, "user.mail" in mode "0" shows the format error and sends nothing,
                    // while "a@" passes.
                    if (!wEtAccount.getEditableText().toString().contains("@")&&isEmail) {
                        ToastUtil.showToast(NewRegisterOrBindingEmailActivity.this, getString(R.string.txt_email_foramt_error));
                        return;
                    }
                    // Registration and mode "2" need the agreement toggle selected before any
                    // request is sent. Password reset goes straight to sendCode.
                    if (mActivityType.equals("0")||mActivityType.equals("2")) {
                        if (wCbUserAgreement.isSelected()) {
							sendCode();
                        } else {
                            CustomToast.showToast(NewRegisterOrBindingEmailActivity.this, R.string.txt_user_agreement_toast);
                        }
                    } else {
						sendCode();
                    }
                    break;
				case R.id.iv_see:
                    // Flips between showing and masking the password. Resetting the selection
                    // afterwards keeps the cursor at the end of the text after the transformation
                    // changes.
                    ivSee.setSelected(!ivSee.isSelected());
                    if (ivSee.isSelected()) {
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    etPwd.setSelection(etPwd.getText().length());
                    break;
                default:
                    break;
            }
        }
    };

    public void sendCode() {
        String account = wEtAccount.getEditableText().toString().toLowerCase().trim();
		String password = etPwd.getEditableText().toString();
        RequestDataBase json = new RequestDataBase(this);
        String url;
        // The button is enabled by raw length, so input of only spaces reaches this point. It
        // becomes empty after trim and shows the format error.
        if (StringUtil.isEmpty(account)) {
            ToastUtil.showToast(this, getString(R.string.txt_email_foramt_error));
            return;
        }
        json.put("email", account);
        // Password reset sends only the e-mail. Every other mode, "2" included, also sends the
        // password to the register endpoint.
        if ("1".equals(mActivityType)) {
            url = "https://api.camera-service.example:443/camera/app/v1/forgotPassword";
        } else {
			json.put("password", password);
            url = "https://api.camera-service.example:443/camera/app/v1/register";
        }
		// The dialog is dismissed in both onSuccess and onError, so each finished request closes
		// it.
		DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        boolean mode = DataUtil.getLoginMode(this);
        Log.d("HTTP_POST", "loginmodeEmail==" + mode);
        HttpUtil.getInstance().post(url, json, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) data;
                Log.d("HTTP_POST", "voCode==" + vo.getCode() + ",msg=" + vo.getMessage());
                // 2000 is the server's success code: this screen closes and the login screen
                // opens. Any other code, 500 included, shows the server's own message.
                if (2000 == vo.getCode()) {
					finish();
                    LoginActivity.start(NewRegisterOrBindingEmailActivity.this);
                } else {
                    if (vo.getCode() == 500) {
                        ToastUtil.showToast(NewRegisterOrBindingEmailActivity.this, vo.getMessage());
                    } else {
                        ToastUtil.showToast(NewRegisterOrBindingEmailActivity.this, vo.getMessage());
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // The registration-failure text is used for every mode, including the
                // forgot-password request.
                Log.d("registerOrBindingT", getString(R.string.str_register_failure));
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewRegisterOrBindingEmailActivity.this, getString(R.string.str_register_failure));
            }
        });
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the account field's length counts. Whitespace-only text enables the button, and
            // the password's length is ignored.
            boolean enable = wEtAccount.getText().toString().length() != 0;
            wTvButtonOperation.setEnabled(enable);
        }
    };
}
