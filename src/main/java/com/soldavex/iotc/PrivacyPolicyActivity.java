/*
 * Shows the bundled privacy policy in a WebView, using the Chinese asset when the app language is
 * exactly "zh-CN" and the English asset otherwise. When the launching intent allows buttons (the
 * default), both exit and enter store the current version code and the accept decision through
 * SPUtil, using keys defined in WelcomeActivity. Enter then opens MainActivity for a logged-in
 * account or LoginActivityFirst otherwise. With buttons disabled, the button row and divider are
 * hidden and the page is only for reading.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soldavex.iotc.utils.AppUtils;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.WelcomeActivity;
import com.bradalin.iot.activity.login.LoginActivityFirst;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PrivacyPolicyActivity";
    public static final String INTENT_SHOW_BUTTON = "intent_show_button";

    private Button btn_exit;
    private Button btn_enter;
    private WebView web_view;
    private LinearLayout layout_to_do;
    private View line;

    private boolean showButtonFlag;
    private long currentVersionCode;

    private final String PRIVACY_EN_URL = "https://www.throughtek.com/app_privacy.html";

    private final String LANGUAGE_CN = "zh-CN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initView();
    }

    private void initView() {
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        web_view = (WebView) findViewById(R.id.web_view);
        layout_to_do = (LinearLayout) findViewById(R.id.layout_to_do);
        line = findViewById(R.id.line);

        // A missing extra counts as true, so callers must pass false explicitly to get the
        // read-only view.
        showButtonFlag = getIntent().getBooleanExtra(INTENT_SHOW_BUTTON, true);
        if (showButtonFlag) {
            btn_exit.setOnClickListener(this);
            btn_enter.setOnClickListener(this);
        } else {
            layout_to_do.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web_view.setWebViewClient(new WebViewClient());
        String language = AppUtils.getLanguage(this);
        Log.i(TAG, "当前语言：" + language);
        if (LANGUAGE_CN.equals(language)) {
            web_view.loadUrl("file:///android_asset/privacy_bradalin_cn.html");
        } else {
            web_view.loadUrl("file:///android_asset/privacy_bradalin_en.html");
        }

        //获取当前版本号
        currentVersionCode = AppUtils.getAppVersionCode(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                // Exit still records the version code, so the refusal is stored against this
                // version as well as the false flag.
                SPUtil.put(this, WelcomeActivity.SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(this, WelcomeActivity.SP_PRIVACY, false);
                finish();
                break;
            case R.id.btn_enter:
                SPUtil.put(this, WelcomeActivity.SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(this, WelcomeActivity.SP_PRIVACY, true);
                if (AccountUtil.getInstance().isLogin(this)) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivityFirst.class));
                }
                finish();
                break;
        }
    }

}
