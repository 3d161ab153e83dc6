/*
 * Account security screen: it shows the bound phone number unless the account logged in by email,
 * and offers change password, account cancellation and sign out. The handlers modifyPwd, logOut
 * and exitLogin each take a View, the form Android uses for layout onClick handlers. exitLogin
 * asks for confirmation, and exitLoginSubmit then either ends a guest session locally or posts the
 * user id and stored token to the sign-out endpoint. On success it clears the local account, opens
 * the first login screen, and finishes MainActivity and this screen.
 */
package com.bradalin.iot.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.model.AccountInfo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.PreferencesUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.util.string.StringUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.activity.login.LoginActivityFirst;
import com.bradalin.iot.activity.login.LogoutActivity;
import com.bradalin.iot.util.DataUtil;

import java.lang.reflect.Type;

/**
 * 账号安全界面
 */
public class AccountSafeActivity extends BaseActivity {

    private RelativeLayout wRlCount;
    private TextView wTvPhoneNumber;
    private TextView mTvExit;
    private View mViewLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        AppManager.addActivity(this);
        initView();

    }

    @Override
    public void initView() {
        TextView title = (TextView) findView(R.id.tv_title);
        title.setText(R.string.str_account_safe);

        TextView back = (TextView) findViewById(R.id.tv_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSafeActivity.this.finish();
            }
        });

        wRlCount = (RelativeLayout) findViewById(R.id.rl_count);
        wTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        mTvExit = (TextView) findViewById(R.id.tv_exit);
        mViewLine = findViewById(R.id.view_ling);
        //显示绑定的手机号
        initData();
    }

    @Override
    public void initData() {
        AccountInfo accountSafe = AccountUtil.getInstance().getAccountInfo(this);
        Log.d("HTTP_POST","accountSafe.phone="+accountSafe.getPhone()+",loginType="+accountSafe.getLoginType());
        //当登录类型为邮箱时，不显示手机号
        if("email".equals(accountSafe.getLoginType())){
            wRlCount.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        }else{
            if (!StringUtil.isEmpty(accountSafe.getPhone())) {
                wTvPhoneNumber.setText(accountSafe.getPhone());
            }
        }
    }

    /**
     * 修改密码
     */
    public void modifyPwd(View view) {
        ModifyPwdActivity.start(this);
    }

    /**
     * 注销账号
     */
    public void logOut(View view) {
        LogoutActivity.start(this);

    }

    /**
     * 退出登陆
     */
    public void exitLogin(View view) {
        // Only the positive button acts; the negative button just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(R.string.str_confirm_exit_tips).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exitLoginSubmit();
            }
        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * 确定退出登陆
     */
    private void exitLoginSubmit() {
        // A true login mode means a guest session: no request is sent, the flag is reset and the
        // first login screen opens.
        if(DataUtil.getLoginMode(this)){
            //  游客登陆
            finish();
            DataUtil.setLoginMode(this,false);
            LoginActivityFirst.start(this);
        }else{
            // This progress dialog is dismissed on every path below: success, error, or the guest
            // check in the else branch.
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            // TypeToken captures BaseVo as the response type handed to HttpUtil.post.
            Type type = new TypeToken<BaseVo>() {
            }.getType();
            RequestDataBase requestDataBase = new RequestDataBase(this);
            AccountInfo accountSafe = AccountUtil.getInstance().getAccountInfo(this);
            long id = accountSafe.getUserId();
            String token = PreferencesUtil.getString(this, "token");
            Log.d("HTTP_POST","userid="+accountSafe.getUserId());
            // The request carries the stored user id and the token saved in preferences under
            // "token".
            requestDataBase.put("id", id);
            requestDataBase.put("token", token);
            //非游客登陆
            if(!DataUtil.getLoginMode(this)){
                HttpUtil.getInstance().post("https://api.example:443/camera/app/v1/signOut", requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String responseInfo, Object data) {
                        // The local logout happens only after the server accepts; then the login
                        // screen opens and both MainActivity and this screen finish.
                        DialogMaker.dismissProgressDialog();
                        AccountUtil.getInstance().logout(AccountSafeActivity.this);
                        LoginActivityFirst.start(AccountSafeActivity.this);
                        AppManager.finishActivity(MainActivity.class);
                        AccountSafeActivity.this.finish();
                    }

                    @Override
                    public void onError(String errorMsg, Exception e) {
                        // On error the user stays signed in locally and sees a failure toast.
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(AccountSafeActivity.this, R.string.str_logout_failure);
                    }
                });

            }else{
                DialogMaker.dismissProgressDialog();
            }
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, AccountSafeActivity.class);
        starter.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }
}
