/*
 * Shows the first screen a user meets before signing in, offering password login, account creation
 * or guest entry, and can build a privacy-agreement dialog. onCreate registers the activity with
 * AppManager, which lets LoginActivity close it after a successful login. Guest entry sets guest
 * mode through DataUtil before opening MainActivity. The dialog records the user's agree or refuse
 * choice through DataUtil and closes the screen on refusal.
 */
package com.bradalin.iot.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.util.AppManager;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.util.DataUtil;

public class LoginActivityFirst extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_first);
        // Registration lets LoginActivity.toMainActivity finish this screen through
        // AppManager.finishActivity.
        AppManager.addActivity(this);
    }

    /**
     * These View-taking methods match the signature Android requires for click handlers declared
     * in a layout.
     */
    public void login(View view) {
        LoginActivity.start(this);
    }

    public void createAccount(View view) {
        // "0" opens NewRegisterOrBindingActivity in registration mode, as LoginActivity.register
        // does.
        NewRegisterOrBindingActivity.start(this, "0");
    }

    public void guestLogin(View view) {
        finish();
        // Guest mode is set to true before MainActivity starts; a real login sets it back to
        // false.
        DataUtil.setLoginMode(this, true);
        MainActivity.start(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance forward and clears the activities
     * above it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivityFirst.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void privacyAgreementDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(LoginActivityFirst.this);
        View contentView = LayoutInflater.from(LoginActivityFirst.this).inflate(R.layout.dialog_style1_layout, null);
        TextView tvTitle = contentView.findViewById(R.id.tv_dialog_title);
        TextView tvContent = contentView.findViewById(R.id.tv_context);
        TextView tvCancel = contentView.findViewById(R.id.tv_left_btn);
        TextView tvComfirm = contentView.findViewById(R.id.tv_right_btn);

        tvTitle.setTextColor(getResources().getColor(R.color.color_373737));
        tvTitle.setTextSize(16);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.str_welcome_dialog);
        tvContent.setTextSize(14);
        tvCancel.setText(getString(R.string.privacy_agreement_not_agreent));
        tvComfirm.setText(getString(R.string.privacy_agreement_agreent));
        tvComfirm.setTextColor(getResources().getColor(R.color.color_373737));
        AlertDialog dialog = normalDialog.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();    //獲取螢幕尺寸
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        // For a 1080-pixel-wide screen: width = 810 and height = 810 × 0.8 = 648 pixels.
        lp.width = (int) (dm.widthPixels * 0.75);    //設定視窗寬為螢幕的3/4
        lp.height = (int) (lp.width * 0.8);
        window.setAttributes(lp);
        dialog.show();
        // The custom view is installed after show(), since AlertDialog sets up its own content
        // during show and would replace an earlier one.
        window.setContentView(contentView);
        // A transparent background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The dialog cannot be dismissed with Back, so the user must press one of the two buttons.
        dialog.setCancelable(false);
        //自定义效果
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.privacy_agreement_dialog_context));
        ClickableSpan clickableSpanFirst = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserAgreementActivity.start(LoginActivityFirst.this, 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_theme));//设置字体颜色
                ds.setUnderlineText(false);//设置无下划线
            }
        };
        ClickableSpan clickableSpanSecond = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserAgreementActivity.start(LoginActivityFirst.this, 1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_theme));//设置字体颜色
                ds.setUnderlineText(false);//设置无下划线
            }
        };
        // The spans cover characters 31 to 36 and 38 to 43 (the end index is exclusive). They are
        // tied to the resource string's exact wording, so changing its text moves the links.
        builder.setSpan(clickableSpanFirst, 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpanSecond, 38, 44, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //使没有点击事件区域透明
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvContent.setText(builder);
        //不同意
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing records false and closes this screen; agreeing records true and only
                // dismisses the dialog.
                dialog.dismiss();
                DataUtil.agreePrivacyAgreement(LoginActivityFirst.this, false);
                finish();
            }
        });
        //同意
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DataUtil.agreePrivacyAgreement(LoginActivityFirst.this, true);
            }
        });
    }
}
