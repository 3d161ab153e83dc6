/*
 * Shows a web page in a WebView, taking the URL and title from the launching intent, with a
 * progress bar and a back button. When the title equals the feedback string, a button that opens
 * FeedbackActivity is shown as well. Caching, database and DOM storage, geolocation and form
 * saving are turned off before the page loads, and JavaScript is on.
 */
package com.bradalin.iot.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;

public class PaypalWebviewActvity extends BaseActivity {

    private TextView wTvBack, wTvTitle;
    private WebView mWebView;
    private ProgressBar progressBar;
    private String mWebUrl, mTitle;
    private Button wBtnFeedback;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_webview);
        initView();
    }

    @Override
    public void initView() {
        wTvBack = (TextView) findViewById(R.id.tv_left);
        wTvTitle = (TextView) findViewById(R.id.tv_title);

        mWebView = findViewById(R.id.webview_forshow);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        wBtnFeedback = (Button)findViewById(R.id.btn_feedback);
        wBtnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(PaypalWebviewActvity.this);
            }
        });

        initData();
    }

    @Override
    public void initData() {
        mWebUrl = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("TITLE");
        wTvTitle.setText(mTitle);
        // The feedback button only appears when the title text matches str_feedback exactly; any
        // other title, or a null title, leaves it hidden.
        if (getString(R.string.str_feedback).equals(mTitle)) {
            wBtnFeedback.setVisibility(View.VISIBLE);
        }

        // These settings are applied before loadUrl so the first load already runs with no cache
        // and no stored web data.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(false);
        mWebView.getSettings().setGeolocationEnabled(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(mWebUrl);
        // The chrome client is set right after loadUrl. Loading is asynchronous, so progress
        // callbacks for this first page still reach it.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress below 100 moves the bar, and 100 hides it. Nothing makes it visible
                // again, so later page loads show no bar.
                if (progress < 100) {
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                view.requestFocus();
                super.onProgressChanged(view, progress);
            }
        });

        wTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes through onBackPressed, so it behaves like the system back
                // key.
                onBackPressed();
            }
        });
    }

    /**
     * Both values travel as the URL and TITLE extras that initData reads. A null url is passed
     * straight to loadUrl.
     */
    public static void start(Context context, String url,String title) {
        Intent intent = new Intent(context, PaypalWebviewActvity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }
}
