/*
 * Collects a phone number or email address and asks the server to send a verification code, for
 * one of three flows chosen by the START_ACTIVITY_TYPE extra that start() puts on the intent.
 * initView binds the widgets and then calls initData, which reads that extra and the user locale
 * to decide whether the field expects an email (isEmail) or a phone number with a country prefix.
 * The text watcher and the country dialog share countryCode and isEmail, and each enables the
 * action button only for an acceptable input length. The button click checks the agreement tick
 * box before sendCode posts the request. On a 2000 or 500 reply the screen closes and passes the
 * account, country code, mode and type on to EnterConfirmationCodeActivity, while the cutover link
 * swaps to NewRegisterOrBindingEmailActivity instead.
 */
package com.bradalin.iot.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.bradalin.iot.model.SmsVierifactionVo;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;
import java.util.Locale;

public class NewRegisterOrBindingActivity extends BaseActivity {

    private TextView wTvTitle;
    private TextView wTvCountry;
    private TextView wTvButtonOperation;
    private TextView wTvCutover;
    /**
     * Holds "0", "1" or "2" from the intent extra; sendCode also sends it to the server as the
     * integer codeType.
     */
    private String mActivityType;
    /**
     * Set only when the server answers with code 2000; until then it keeps its previous value,
     * which is null on a fresh screen.
     */
    private String mConfirmationCode;

    /**
     * Shown with a "+" prefix, replaced by the country dialog, and deciding which length rule the
     * text watcher applies in phone mode.
     */
    private String countryCode = "86";

    private LinearLayout wLyUserAgreement;
    private TextView wTvServiceAgreement;
    private TextView wTvPrivacyPolicy;
    /**
     * Set to true only in initData (types "0" and "1" outside a "zh" locale); nothing on this
     * screen sets it back.
     */
    private boolean isEmail = false;
    private ClearableEditText wEtAccount;
    private View wViewCountry;

    /**
     * An ImageView used as a check box: its selected state is the "agreed" flag read by the action
     * button.
     */
    private ImageView wCbUserAgreement;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register_or_binding);
        // initView looks views up by id, so it must run after setContentView has inflated the
        // layout.
        initView();
    }

    @Override
    public void initView() {
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wTvCountry = (TextView) findViewById(R.id.tv_country);
        // The field starts at its default, so the prefix reads "+86" until a country is picked.
        wTvCountry.setText(String.format("+%s", countryCode));
        wTvCountry.setOnClickListener(onClickListener);
        wTvButtonOperation = (TextView) findViewById(R.id.tv_button_operation);
        wTvButtonOperation.setOnClickListener(onClickListener);
        wLyUserAgreement = (LinearLayout) findViewById(R.id.ly_user_agreement);
        wTvServiceAgreement = (TextView) findViewById(R.id.tv_service_agreement);
        wTvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        wTvServiceAgreement.setOnClickListener(onClickListener);
        wTvPrivacyPolicy.setOnClickListener(onClickListener);
        wTvCutover = (TextView) findViewById(R.id.tv_cutover);
        wTvCutover.setOnClickListener(onClickListener);
        ImageView finish = (ImageView) findViewById(R.id.im_finish);
        finish.setOnClickListener(onClickListener);
        wEtAccount = (ClearableEditText) findViewById(R.id.et_account);
        wViewCountry = findViewById(R.id.view_country);

        wCbUserAgreement = (ImageView) findViewById(R.id.cb_user_agreement);
        wCbUserAgreement.setOnClickListener(onClickListener);
        // initData is called last so that every view it reconfigures has already been bound.
        initData();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        mActivityType = intent.getStringExtra("START_ACTIVITY_TYPE");
        Locale locale = LocaleUtils.getUserLocale(this);
        // In the register flow a non-"zh" locale swaps the phone input for an email input and
        // hides the country prefix. A "zh" locale keeps the phone layout. Any extra other than the
        // three handled values also leaves the default phone layout.
        if ("0".equals(mActivityType)) {
            if (!locale.getLanguage().equals("zh")) {
                wTvCountry.setVisibility(View.GONE);
                wViewCountry.setVisibility(View.GONE);
                wTvCutover.setText(getString(R.string.str_register_by_phone));
                isEmail = true;
                wEtAccount.setHint(getString(R.string.str_email));
                wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            wTvButtonOperation.setEnabled(false);

        } else if ("2".equals(mActivityType)) {//邮箱账号绑定手机号。
            wTvTitle.setText(getString(R.string.bindding_phone));
            // The agreement row is pinned bottom-centre with a 35 px bottom margin; -1 is the
            // value RelativeLayout uses for a true rule.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            params.setMargins(0, 0, 0, 35);
            wLyUserAgreement.setLayoutParams(params);
            wTvCutover.setVisibility(View.GONE);
            wTvButtonOperation.setEnabled(false);
            wTvButtonOperation.setText(getString(R.string.str_next_step));
        } else if ("1".equals(mActivityType)) {
            wTvTitle.setText(getString(R.string.str_forgot_pwd));
            wLyUserAgreement.setVisibility(View.GONE);
            wTvButtonOperation.setEnabled(false);
            // For a forgotten password, a "zh" locale keeps phone entry and offers a link to reset
            // by mail. Other locales switch to email entry and offer a link to reset by phone.
            if (locale.getLanguage().equals("zh")) {
                wTvCutover.setText(getString(R.string.str_reset_by_mail));
            } else {
                wTvCountry.setVisibility(View.GONE);
                wViewCountry.setVisibility(View.GONE);
                isEmail = true;
                wTvCutover.setText(getString(R.string.str_reset_by_phone));
                wEtAccount.setHint(getString(R.string.str_email));
                wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        // The 50-character cap is set before the watcher is attached, so every later edit is both
        // capped and re-validated.
        wEtAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        wEtAccount.addTextChangedListener(textWatcher);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_country://国家列表
                    country();
                    break;
                case R.id.tv_button_operation:
                    // Email mode only checks that the text contains "@". In phone mode this check
                    // is skipped.
                    if (!wEtAccount.getEditableText().toString().contains("@")) {
                        if (isEmail) {
                            ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.txt_email_foramt_error));
                            return;
                        }
                    }
                    // Register and binding require the agreement box to be ticked. The
                    // forgot-password flow hides that row and sends the code straight away.
                    if (mActivityType.equals("0") || mActivityType.equals("2")) {
                        if (wCbUserAgreement.isSelected()) {
                            sendCode();
                        } else {
                            CustomToast.showToast(NewRegisterOrBindingActivity.this, R.string.txt_user_agreement_toast);
                        }
                    } else {
                        sendCode();
                    }
                    break;
                case R.id.tv_cutover://手机和邮箱切换
                    Log.d("app_register", "mActivityType==" + mActivityType);
                    // Forgot-password opens the email screen in mode "1" and every other type in
                    // mode "0". This screen finishes in either case, so Back does not return here.
                    if ("1".equals(mActivityType)) {
                        NewRegisterOrBindingEmailActivity.start(NewRegisterOrBindingActivity.this, "1");
                        finish();
                    } else {
                        NewRegisterOrBindingEmailActivity.start(NewRegisterOrBindingActivity.this, "0");
                        finish();
                    }
                    break;
                case R.id.im_finish:
                    finish();
                    break;
                case R.id.tv_service_agreement:
                    UserAgreementActivity.start(NewRegisterOrBindingActivity.this, 0);
                    break;
                case R.id.tv_privacy_policy:
                    UserAgreementActivity.start(NewRegisterOrBindingActivity.this, 1);
                    break;
                case R.id.cb_user_agreement:
                    // This click is the only place that changes the agreement box's selected
                    // state; each tap flips it.
                    if (wCbUserAgreement.isSelected()) {
                        wCbUserAgreement.setSelected(false);
                    } else {
                        wCbUserAgreement.setSelected(true);
                    }
                    break;
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            // For example, in phone mode with countryCode "86", a 10-character entry keeps the
            // button disabled and an 11-character one enables it. For any other country code, or
            // in email mode, any non-empty text enables it.
            int length = wEtAccount.getText().toString().length();
            boolean isEnable = false;
            if (isEmail) {
                isEnable = !(length == 0);
            } else if ("86".equals(countryCode)) {
                isEnable = (length == 11);
            } else {
                isEnable = (length != 0);
            }
            wTvButtonOperation.setEnabled(isEnable);
        }
    };

    public static void start(Context context, String operationType) {
        Intent intent = new Intent(context, NewRegisterOrBindingActivity.class);
        // If an instance of this activity is already in the task, the activities above it are
        // cleared and that instance is brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("START_ACTIVITY_TYPE", operationType);
        context.startActivity(intent);
    }

    /**
     * 国家对话框
     */
    private void country() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_country_tips)
                .setItems(getResources().getStringArray(R.array.country_names),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // country_values is read in parallel with country_names, so the
                                // tapped index "which" selects the matching code.
                                String[] countryValues = getResources().getStringArray(R.array.country_values);
                                wTvCountry.setText(String.format("+%s", countryValues[which]));
                                countryCode = countryValues[which];
                                // Switching to "86" disables the button unless the entry is
                                // exactly 11 characters; it does not enable it at 11. Other codes
                                // enable it for any non-empty entry but never disable it.
                                if ("86".equals(countryCode)) {
                                    if (wEtAccount.getText().toString().length() != 11) {
                                        wTvButtonOperation.setEnabled(false);
                                    }
                                } else {
                                    if (wEtAccount.getText().toString().length() > 0) {
                                        wTvButtonOperation.setEnabled(true);
                                    }
                                }
                            }
                        }).show();
    }


    public void sendCode() {
        // The server receives the lower-cased and trimmed text. The next screen receives the
        // trimmed text without lower-casing.
        final String strAccount = wEtAccount.getEditableText().toString().toLowerCase().trim();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        // countryCode and the empty-input check apply only in phone mode. Email mode relies on the
        // earlier "@" check.
        if (!isEmail) {
            requestDataBase.put("countryCode", countryCode);
            if (StringUtil.isEmpty(strAccount)) {
                ToastUtil.showToast(this, getString(R.string.str_phone_error));
                return;
            }
        }
        // The same account string goes under both "phone" and "loginName", and loginType is
        // "phone" even in email mode.
        requestDataBase.put("phone", strAccount);
        requestDataBase.put("loginName", strAccount);
        requestDataBase.put("loginType", "phone");
        // Integer.valueOf turns the type string into a number here, for example "2" becomes 2.
        requestDataBase.put("codeType", Integer.valueOf(mActivityType));
        // The progress dialog is dismissed in both callbacks, so each outcome closes it.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The anonymous TypeToken subclass keeps the generic BaseVo<SmsVierifactionVo> type, so
        // the callback body can be cast to it.
        final Type type = new TypeToken<BaseVo<SmsVierifactionVo>>() {
        }.getType();
        // loginmode is only logged and does not change the request.
        boolean loginmode = DataUtil.getLoginMode(this);
        Log.d("HTTP_POST","loginmode=="+loginmode);
        Log.d("HTTP_POST","sendCode==");
        HttpUtil.getInstance().post("http://www.app-server.example:443/camera/app/v1/sendSMSVerificationCode", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String s, Object body) {
                DialogMaker.dismissProgressDialog();
                BaseVo<SmsVierifactionVo> voCode = (BaseVo<SmsVierifactionVo>) body;
                Log.d("HTTP_POST","onSuccess.voCode=="+voCode.getCode()+",msg="+voCode.getMessage());

                // Code 2000 stores the returned verification code, closes this screen, opens the
                // code entry screen and confirms that the code was sent.
                if (2000 == voCode.getCode()) {
                    SmsVierifactionVo result = voCode.getResult();
                    mConfirmationCode = result.getSmsVerificationCode();
                    Log.d("HTTP_POST","onSuccess.voCode=="+voCode.getCode()+",msg="+voCode.getMessage());
                    finish();
                    EnterConfirmationCodeActivity.start(NewRegisterOrBindingActivity.this,mConfirmationCode, wEtAccount.getText().toString().trim(), countryCode, isEmail, mActivityType);
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.str_code_send_success));
                } else if (voCode.getCode() == 500) {
                    finish();
                    EnterConfirmationCodeActivity.start(NewRegisterOrBindingActivity.this,mConfirmationCode, wEtAccount.getText().toString().trim(), countryCode, isEmail, mActivityType);
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, voCode.getMessage());
                } else
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, voCode.getMessage());
            }

            @Override
            public void onError(String s, Exception e) {
                Log.d("HTTP_POST","onError=="+getString(R.string.str_code_send_failure));
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.str_code_send_failure));
            }
        });
    }
}
