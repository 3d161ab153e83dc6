/*
 * Shows a settings screen with a notification switch, a language entry and a sign-out action, and
 * sends notification and logout changes to the server. The switch starts from the stored account's
 * notice flag, and the listener is attached after that, so only user changes trigger an update
 * request. Each action first checks DataUtil.getLoginMode; when it is true, the action is refused
 * with a toast, or in the sign-out case it ends locally. Otherwise a progress dialog is shown,
 * HttpUtil posts the request, and the callback dismisses the dialog before it reports the result.
 */
package com.bradalin.iot.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.activity.login.LoginActivityFirst;
import com.bradalin.iot.model.UserVo;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;

public class OtherSettingActivity extends BaseActivity {

    /**
     * Switch state mirrors the account's notice value: checked means 1 and unchecked means 0, both
     * when read and when sent.
     */
    private Switch swRemoveAlarmAllWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_setting);
        initView();
    }

    /**
     * The checked state is set before initData attaches the listener, so this initial setChecked
     * does not send an update request.
     */
    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_setting);
        ((TextView)findView(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        swRemoveAlarmAllWeight = (Switch) findViewById(R.id.sw_remove_alarm_all_weight);
        // Only a notice value of exactly 1 checks the switch; 0 or any other value leaves it
        // unchecked.
        if (AccountUtil.getInstance().getAccountInfo(OtherSettingActivity.this).getNotice() == 1) {
            swRemoveAlarmAllWeight.setChecked(true);
        } else {
            swRemoveAlarmAllWeight.setChecked(false);
        }
        initData();
    }

    @Override
    public void initData() {
        swRemoveAlarmAllWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When getLoginMode is true, no request is sent and the switch is flipped back to
                // the state it had before the tap.
                if (DataUtil.getLoginMode(OtherSettingActivity.this)) {//游客模式不允许操作
                    CustomToast.showToast(OtherSettingActivity.this, OtherSettingActivity.this.getString(R.string.str_youke_toast));
                    swRemoveAlarmAllWeight.setChecked(!isChecked);
                }else {
                    // The new switch state becomes the notice field, 1 when checked and 0 when
                    // unchecked, and is posted through messageSwitchSubmit.
                    if (isChecked) {
                        RequestDataBase dataBase = new RequestDataBase(OtherSettingActivity.this);
                        dataBase.put("notice", 1);
                        messageSwitchSubmit(dataBase);
                    } else {
                        RequestDataBase dataBase = new RequestDataBase(OtherSettingActivity.this);
                        dataBase.put("notice", 0);
                        messageSwitchSubmit(dataBase);
                    }
                }
            }
        });
    }

    /**
     * isAp is stored as the IS_AP extra, which langueSetting reads to decide whether the language
     * screen may open. CLEAR_TOP with SINGLE_TOP reuses an instance already in the task instead of
     * stacking a new one.
     */
    public static void start(Context context, boolean isAp) {
        Intent intent = new Intent(context, OtherSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("IS_AP",isAp);
        context.startActivity(intent);
    }

    //语言设置
    public void langueSetting(View view) {
        // The public (View) signature is the form Android needs for android:onClick handlers. The
        // guest check comes first; after it, an IS_AP value of true shows a device tip instead of
        // opening LanguageActivity.
        if (DataUtil.getLoginMode(OtherSettingActivity.this)) {//游客模式不允许操作
            CustomToast.showToast(OtherSettingActivity.this, OtherSettingActivity.this.getString(R.string.str_youke_toast));
        }else {
            if (getIntent().getBooleanExtra("IS_AP",false)) {
                ToastUtil.showToast(this,getString(R.string.str_device_ap_tips));
            }else {
                LanguageActivity.start(OtherSettingActivity.this);
            }
        }
    }


    //退出登录
    public void exitLogin(View view) {
            // Only the confirm button leads to exitLoginSubmit. The cancel listener is empty, so
            // it just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_tip)
                    .setMessage(R.string.str_confirm_exit_tips)
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitLoginSubmit();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
    }

    /**
     * There are two paths. When getLoginMode is true, the flag is cleared and the login screen
     * opens with no network call. Otherwise the server logout must succeed before local account
     * data is cleared.
     */
    private void exitLoginSubmit() {
        if (DataUtil.getLoginMode(OtherSettingActivity.this)) {
            this.finish();
            DataUtil.setLoginMode(OtherSettingActivity.this, false);
            LoginActivityFirst.start(OtherSettingActivity.this);
        } else {
            DialogMaker.showProgressDialog(OtherSettingActivity.this, getString(R.string.str_submitting));
            Type type = new TypeToken<BaseVo>() {
            }.getType();
            RequestDataBase dataBase = new RequestDataBase(this);
            if (!DataUtil.getLoginMode(OtherSettingActivity.this)) {
                // The order on success is: clear the stored account, open the login screen, then
                // close MainActivity and this screen, so neither stays in the back stack behind
                // login.
                HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/user/logout", dataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object response) {
                        DialogMaker.dismissProgressDialog();
                        AccountUtil.getInstance().logout(OtherSettingActivity.this);
                        LoginActivityFirst.start(OtherSettingActivity.this);
                        AppManager.finishActivity(MainActivity.class);
                        OtherSettingActivity.this.finish();
                    }

                    @Override
                    public void onError(String url, Exception e) {
                        // On failure the local account is left untouched and the user stays signed
                        // in on this screen.
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(OtherSettingActivity.this, R.string.str_logout_failure);
                    }
                });
            }
        }
    }

    /**
     * The response is parsed as BaseVo<UserVo>. Only a code of 2000 counts as success, and then
     * the returned user replaces the saved user data. Any other code shows the server's message
     * text.
     */
    private void messageSwitchSubmit(RequestDataBase dataBase) {
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        if (!DataUtil.getLoginMode(OtherSettingActivity.this)) {
            DialogMaker.showProgressDialog(OtherSettingActivity.this, getString(R.string.str_submitting));
            HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/user/update", dataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object response) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo<UserVo> user = (BaseVo<UserVo>) response;
                    if (2000 == user.getCode()) {
                        DataUtil.getInstance().saveUserData(OtherSettingActivity.this, user.getResult());
                        ToastUtil.showToast(OtherSettingActivity.this, R.string.str_modify_success);
                    } else {
                        ToastUtil.showToast(OtherSettingActivity.this, user.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(OtherSettingActivity.this, R.string.str_submit_failure);
                }
            });
        }
    }
}
