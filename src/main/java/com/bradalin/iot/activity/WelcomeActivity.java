/*
 * Shows a splash screen with the app version, then after a delay sends the user to the privacy
 * policy screen, the login screen or the main screen. onCreate checks storage, fills the version
 * label and posts runnable to handler. When runnable fires it calls isShowPrivacy, which reads the
 * stored version code and privacy flag through SPUtil and picks the next screen. The static
 * isFirstLaunch keeps the longer delay for the first creation in a process only. onDestroy removes
 * any pending runnable so no screen is started after the splash is gone.
 */
package com.bradalin.iot.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.soldavex.iotc.PrivacyPolicyActivity;
import com.soldavex.iotc.R;
import com.soldavex.iotc.Util;
import com.soldavex.iotc.utils.AppUtils;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.iot.activity.login.LoginActivityFirst;

public class WelcomeActivity extends BaseActivity {
    // 首次启动时欢迎界面停留更久
    private static boolean isFirstLaunch = true;
    private static final int SPLASH_DISPLAY_TIME = 2000;

    /**
     * SPUtil keys: the version code last stored, and a boolean that, with a matching version code,
     * lets isShowPrivacy skip the privacy policy screen.
     */
    public static String SP_VERSION_CODE = "sp_version_code";
    public static String SP_PRIVACY = "sp_privacy";

    private static long versionCode;
    private static long currentVersionCode;
    private static boolean isCheckPrivacy;

    private boolean isAp;

    private boolean isHasPermisson = true;
    private boolean showPrivacyFlag = true;

    /**
     * Package names for which the version label is hidden instead of filled.
     */
    private String[] HIDE_VERSION_PKG_NAME = new String[]{"com.tutk.shamolang"};

    /**
     * The callback consumes every message; the handler is used only to post and remove runnable.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If external storage was not writable in onCreate, the process is killed here
                    // rather than leaving the splash.
                    if (!isHasPermisson) {
                        // 杀掉进程
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    if (!showPrivacyFlag) {
                        AccountUtil.getInstance().login(WelcomeActivity.this);
                        goHome();
                        overridePendingTransition(R.anim.mainfadein,
                                R.anim.splashfadeout);
                    } else {
                        isShowPrivacy();
                    }
                }
            });
        }
    };

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);


        // The flag set here is only acted on later, when runnable fires.
        if (!Util.isExternalStorageWritable()) {
            Toast.makeText(this, getText(R.string.txt_permission),
                    Toast.LENGTH_SHORT).show();
            isHasPermisson = false;
        }
        TextView tvVersion = findViewById(R.id.tvVersion);
        // Each entry either hides the label or sets it to versionName; with the single entry
        // shown, this runs once.
        for (int i = 0; i < HIDE_VERSION_PKG_NAME.length; i++) {
            if (getPackageName().equals(HIDE_VERSION_PKG_NAME[i])) {
                tvVersion.setVisibility(View.GONE);
            } else {
                String versionName = "";
                // If the package info lookup fails, versionName stays an empty string, so the
                // label is set but shows nothing.
                try {
                    versionName = getPackageManager().getPackageInfo(
                            getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
                tvVersion.setText(versionName);
            }
        }
        // Clears any runnable still queued from an earlier post before scheduling a new one.
        removeRunnable();
        handler.postDelayed(runnable, isFirstLaunch ? SPLASH_DISPLAY_TIME : 500);
        isFirstLaunch = false;
    }


    private void isShowPrivacy() {
        currentVersionCode = AppUtils.getAppVersionCode(this);
        // The casts need the stored values to be a Long and a Boolean; the defaults are passed
        // with those same types.
        versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, (long) 0);
        isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);
        // Both checks must pass to skip the privacy screen. The stored version defaults to 0, so
        // on a fresh install (flag false, version 0) the privacy screen is shown; if the flag is
        // true but the stored version is 4 and the current one is 5, it is shown again.
        if (isCheckPrivacy && (versionCode == currentVersionCode)) {
            // Not logged in goes to login with the "intent_show_button" extra; logged in goes
            // straight to MainActivity.
            if (!AccountUtil.getInstance().isLogin(this)) {
                Intent intentLogin = new Intent(WelcomeActivity.this, LoginActivityFirst.class);
                intentLogin.putExtra("intent_show_button", true);
                startActivity(intentLogin);
                finish();
            } else {
                goHome();
            }
        } else {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            intent.putExtra("intent_show_button", true);
            startActivity(intent);
            finish();
        }
        // Applies the fade transition to whichever screen was started above.
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
    }

    private void removeRunnable() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents a queued runnable from starting screens after this activity is destroyed.
        removeRunnable();
    }

    // 进入主界面
    private void goHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
