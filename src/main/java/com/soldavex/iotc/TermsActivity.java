/*
 * Sets a custom title bar, then loads one terms page into a WebView, chosen by the language of the
 * app's current configuration.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the terms of use: the same service agreement page UserAgreementActivity opens, Chinese
 * for a Chinese locale and English otherwise.
 */
public class TermsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.titlebar);
		// The title text sits in the action bar's custom view, part of the window decor, so it can
		// be found before setContentView.
		TextView bar_text = (TextView) findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.lbl_terms));
		setContentView(R.layout.terms_activity);

		WebView web_view = (WebView) findViewById(R.id.webTerms);
		// With a WebViewClient set, links open inside this WebView instead of a browser app.
		web_view.setWebViewClient(new WebViewClient());
		Locale current = getResources().getConfiguration().locale;
		// Only the language is compared, so both zh_CN and zh_TW load the Chinese page.
		if ("zh".equals(current.getLanguage())) {
			web_view.loadUrl("http://www.agreement-host.example:443/camera/app/v1/user_agreement/zh.html");
		} else {
			web_view.loadUrl("http://www.agreement-host.example:443/camera/app/v1/user_agreement/en.html");
		}
	}
}
