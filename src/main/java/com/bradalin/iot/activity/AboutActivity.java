/*
 * Shows the About screen: a title, the app version name formatted into a string resource, and a
 * list whose rows open the service agreement and the privacy policy. onCreate runs initData before
 * initView, so the items list is filled before the SelectionAdapter is built over it. Row clicks
 * are matched on each SelectionTemplate's id against SERVER_PROTOCOL and PRIVACY_POLICY. These
 * open UserAgreementActivity with 0 or 1. setLanguage takes the user's saved locale or else the
 * system one, and narrows it to English, Chinese or Japanese.
 */
package com.bradalin.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.util.AppUtil;
import com.bradalin.common.util.LocaleUtils;
import com.bradalin.common.view.selection.adapter.SelectionAdapter;
import com.bradalin.common.view.selection.model.SelectionTemplate;
import com.bradalin.iot.activity.login.UserAgreementActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";
    /**
     * Row ids; the click listener switches on these, so they must differ from each other and from
     * the 0 that line rows carry.
     */
    private final int PRIVACY_POLICY = 3;
    private final int SERVER_PROTOCOL = 2;
    private final int TAG_VERSION = 1;
    private SelectionAdapter selectionAdapter;
    private RecyclerView recyclerView;
    private List<SelectionTemplate> items = new ArrayList<>();
    private Locale _UserLocale;


    /**
     * Puts four update-related strings in the intent; CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance in the task instead of stacking a second one.
     */
    public static void start(Context context, String isVersionUpdate, String versionCode, String downloadUrl, String downloadContext) {
        Intent starter = new Intent(context, AboutActivity.class);
        starter.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("IS_UPDATE", isVersionUpdate);
        starter.putExtra("VERSION_CODE", versionCode);
        starter.putExtra("DOWNLOAD_URL", downloadUrl);
        starter.putExtra("DOWNLOAD_CONTEXT", downloadContext);
        context.startActivity(starter);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        starter.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initData must run first, because initView hands this same items list to the adapter.
        initData();
        initView();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_left) {
                finish();
            }
        }
    };

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_about);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        //添加版号
        TextView tvVersion = (TextView) findViewById(R.id.tv_name);
        // The version name from AppUtil fills the placeholder in str_version_info.
        tvVersion.setText(String.format(getString(R.string.str_version_info), AppUtil.getVerName()));
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    /**
     * 条目点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes items directly, so it must match the order built in initData; line
            // rows have id 0 and match no case, so clicking them does nothing.
            int typeId = items.get(position).getId();
            switch (typeId) {
                case SERVER_PROTOCOL:
                    // Argument 0 opens the service agreement and 1 the privacy policy.
                    UserAgreementActivity.start(AboutActivity.this, 0);
                    break;
                case PRIVACY_POLICY:
                    UserAgreementActivity.start(AboutActivity.this, 1);
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // Cleared first so that a repeated call does not duplicate rows.
        items.clear();
        // Uses the id/title/detail/indicator constructor: empty detail, indicator shown.
        SelectionTemplate serviceAgreement = new SelectionTemplate(SERVER_PROTOCOL, getString(R.string.server_protocol), "", true);
        SelectionTemplate sep1 = SelectionTemplate.addLine();

        SelectionTemplate privacyPolicy = new SelectionTemplate(PRIVACY_POLICY, getString(R.string.privacy_policy), "", true);
        SelectionTemplate sep2 = SelectionTemplate.addLine();
        items.add(serviceAgreement);
        items.add(sep1);

        items.add(privacyPolicy);
        items.add(sep2);
    }

    /**
     * 获得软件的版本号
     */
    public static int getVersion(Context context) {
        // Stays 0 if the package lookup throws.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 设定语言
     */
    @Override
    public void setLanguage() {
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        _UserLocale = LocaleUtils.getUserLocale(this);
        // With no saved locale, the first system locale is used: getLocales on API 24 and up, the
        // older locale field below that.
        if (_UserLocale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _UserLocale = getResources().getConfiguration().getLocales().get(0);
            } else {
                _UserLocale = getResources().getConfiguration().locale;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(_UserLocale);
            } else {
                configuration.locale = Locale.ENGLISH;
            }
        }
        // Any language other than en, zh or ja is replaced by LocaleUtils.LOCALE_ENGLISH; for
        // example, a French locale ends up as English.
        if (!_UserLocale.getLanguage().equals("en") && !_UserLocale.getLanguage().equals("zh") && !_UserLocale.getLanguage().equals("ja")) {
            _UserLocale = LocaleUtils.LOCALE_ENGLISH;
        }

        // Set again so the narrowed locale replaces whatever was set above; updateConfiguration
        // then refreshes this activity's resources, and LocaleUtils.updateLocale receives the same
        // value.
        configuration.setLocale(_UserLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        LocaleUtils.updateLocale(this, _UserLocale);
    }
}
