/*
 * Shows one of two web documents in a WebView. Type 0 gives the service-protocol page and type 1
 * the privacy page, each in a Chinese or English version chosen from the device locale. Callers
 * launch the screen through start, which puts the type in an intent extra. onCreate then runs
 * initView and initData in that order. initData reads the extra, sets the title, has url fill the
 * url field and loads the page, so it depends on the views initView has already found.
 */
package com.bradalin.iot.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;

import java.util.Locale;

public class UserAgreementActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private TextView tvTitle;

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance at the top of the stack forward
     * instead of stacking a second copy. The type travels under the same key that initData reads
     * back.
     */
    public static void start(Context context,int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("JUMP_ACTIVITY_TYPE", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        setLanguage();

        initView();
        initData();
    }

    @Override
    public void initView() {
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findView(R.id.main_webview);

        // Returning false keeps every link the page follows inside this WebView rather than
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    @Override
    public void initData(){
        // A missing extra defaults to 0, the service-protocol page. A type other than 0 or 1
        // leaves the title as the layout set it, while url still falls back to the Chinese
        // agreement page.
        int jumpType = getIntent().getIntExtra("JUMP_ACTIVITY_TYPE",0);
        if (jumpType==0){
            tvTitle.setText(getString(R.string.server_protocol));
        }else if (jumpType==1){
            tvTitle.setText(getString(R.string.privacy_policy));
        }
        // url stores its result in the field instead of returning it, so it must run before the
        // log and loadUrl below.
        url(jumpType);
        Log.d("UserAgreement---","initData.url="+url);
        webView.loadUrl(url);
    }


    private View.OnClickListener onClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_left) {
                finish();
            }
        }
    };

    // Picks the agreement or privacy page matching the current language
    private void url(int jumpType){
        // From Android N the primary locale is the first entry of the locale list. Older versions
        // only expose the single locale field. Only the language code is compared, so any Chinese
        // region matches "zh" and every other language gets the English page. For example,
        // jumpType 1 on a French device gives the English privacy page.
        Locale current ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = getResources().getConfiguration().getLocales().get(0);
        } else {
            current = getResources().getConfiguration().locale;
        }
        if (jumpType==0){
            if ("zh".equals(current.getLanguage())){
                url = "http://www.agreement-host.example:443/camera/app/v1/user_agreement/zh.html";
            }else{
                url = "http://www.agreement-host.example:443/camera/app/v1/user_agreement/en.html";
            }
        }else if (jumpType==1){
            if ("zh".equals(current.getLanguage())){
                url = "http://www.agreement-host.example:443/camera/app/v1/privacy/zh.html";
            }else{
                url = "http://www.agreement-host.example:443/camera/app/v1/privacy/en.html";
            }
        }else{
            url = "http://www.agreement-host.example:443/camera/app/v1/user_agreement/zh.html";
        }

    }

}
