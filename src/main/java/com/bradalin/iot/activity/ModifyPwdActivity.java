/*
 * Changes the login password through three fields that are each capped at 16 characters. The
 * submit button is enabled only once every field holds at least 6. On submit, the new password
 * must equal its repeat and must differ from the old one. The old and new passwords are then
 * posted together with the phone or email, chosen by the stored login type. On server code 2000
 * the user is logged out and the screen closes; any failure shows a toast and keeps the fields for
 * another try.
 */
package com.bradalin.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.model.AccountInfo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.ClearableEditText;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;

public class ModifyPwdActivity extends BaseActivity {
    private static final String TAG = "ModifyPwdActivity";

    private ClearableEditText etOldPwd;
    private ClearableEditText etNewPwd;
    private ClearableEditText etNewPwdAgain;
    private TextView tvSubmit;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    ModifyPwdActivity.this.finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by all three fields, so an edit to any of them rechecks all three; lengths 6, 8 and 5
     * keep submit disabled until the third field reaches 6.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) { }

        @Override
        public void afterTextChanged(Editable s) {

            // Together with the 16-character filter, every field holds 6 to 16 characters whenever
            // submit is enabled.
            boolean isEnabled = etOldPwd.getText().length() >= 6 && etNewPwd.getText().length() >= 6 && etNewPwdAgain.getText().length() >= 6;
            tvSubmit.setEnabled(isEnabled);
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initData();
        initView();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_modify_login_pwd);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        etOldPwd = (ClearableEditText) findView(R.id.et_old_pwd);
        // LengthFilter cuts off typed or pasted input beyond 16 characters.
        etOldPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        etOldPwd.addTextChangedListener(textWatcher);

        etNewPwd = (ClearableEditText) findView(R.id.et_new_pwd);
        etNewPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        etNewPwd.addTextChangedListener(textWatcher);

        etNewPwdAgain = (ClearableEditText) findView(R.id.et_new_pwd_again);
        etNewPwdAgain.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        etNewPwdAgain.addTextChangedListener(textWatcher);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        // Starts disabled; only textWatcher turns it on.
        tvSubmit.setEnabled(false);
        tvSubmit.setOnClickListener(onClickListener);
    }

    private void submit() {
        showKeyboard(false);
        String oldPwd = etOldPwd.getEditableText().toString();
        String newPwd = etNewPwd.getEditableText().toString();
        String newPwdAgain = etNewPwdAgain.getEditableText().toString();
        // The mismatch check runs first, so when the two new fields differ the old-versus-new
        // check is never reached; both comparisons are exact and case-sensitive.
        if (!newPwd.equals(newPwdAgain)) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_again_new_pwd_not_same);
            return;
        }
        if (newPwd.equals(oldPwd)) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_old_pwd_same);
            return;
        }

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("password", oldPwd);
        requestDataBase.put("newPassword", newPwd);
            // Only "phone" or "email" adds an account identifier; any other login type posts the
            // two passwords alone.
            String loginType = AccountUtil.getInstance().getLoginType(this);
            AccountInfo accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        Log.d("HTTP_POST", "loginType===" + loginType +",phone="+accountInfo.getPhone()+",email="+accountInfo.getEmail());
            if ("phone".equals(loginType)) {
                requestDataBase.put("phone", accountInfo.getPhone());
            } else if ("email".equals(loginType)) {
                requestDataBase.put("email", accountInfo.getEmail());
            }

        submit(requestDataBase);
    }

    private void submit(RequestDataBase param) {
        // The dialog is shown before the mode check, which closes it again and returns without
        // sending anything.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {}.getType();
        if(DataUtil.getLoginMode(this))//游客模式
        {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://www.camera-cloud.example:443/camera/app/v1/changePassword", param, type, new HttpCallback() {

            @Override
            public void onSuccess(String xml, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) obj;
                if (2000 == baseVo.getCode()) {
                    // Logs the user out through MainActivity.logout before this screen finishes,
                    // so a successful change ends the current session.
                    MainActivity.logout(ModifyPwdActivity.this, true);
                    ModifyPwdActivity.this.finish();
                    ToastUtil.showToast(ModifyPwdActivity.this, R.string.str_modify_success);

                } else {
                    ToastUtil.showToast(ModifyPwdActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String xml, Exception e) {
                // Network or parsing failures leave all three fields filled so the user can submit
                // again.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ModifyPwdActivity.this, R.string.str_submit_failure);

            }
        });
    }

}
