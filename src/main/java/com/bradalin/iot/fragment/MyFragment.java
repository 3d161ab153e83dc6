/*
 * Shows the signed-in account's nickname, user name and avatar, and opens the account, QR code,
 * services, help, settings and about pages from rows in its layout. Update details arrive as
 * arguments in onAttach and are only passed on to AboutActivity. onActivityCreated runs
 * setLanguage, then initView, then initData; initView must come first because initData attaches
 * the shared onClickListener to the views it looked up. onResume refreshes the texts and avatar
 * from AccountUtil, but only while DataUtil.getLoginMode returns false. The same flag decides
 * whether the my-info row opens LoginActivityFirst or AccountSafeActivity.
 */
package com.bradalin.iot.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soldavex.iotc.R;
import com.bradalin.common.fragment.base.BaseFragment;
import com.bradalin.common.model.AccountInfo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.LocaleUtils;
import com.bradalin.common.util.StrUtil;
import com.bradalin.common.view.CircleImageView;
import com.bradalin.iot.activity.AboutActivity;
import com.bradalin.iot.activity.AccountSafeActivity;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.MyQrActivity;
import com.bradalin.iot.activity.MyServicesActivity;
import com.bradalin.iot.activity.OtherSettingActivity;
import com.bradalin.iot.activity.PaypalWebviewActvity;
import com.bradalin.iot.activity.login.LoginActivityFirst;
import com.bradalin.iot.util.DataUtil;

import java.util.Locale;

/**
 * Tab showing the account's nickname, user name and avatar, with entries for account, my QR code,
 * my services, help, settings and about pages.
 */
public class MyFragment extends BaseFragment{
    /**
     * Reloaded in each onResume only while the login mode flag is false; the avatar load reads it
     * under the same condition.
     */
    private AccountInfo accountInfo;// 账号信息
    private CircleImageView headImageView;
    private TextView tvNickName;
    private TextView wTvCount;
    private RelativeLayout wRlAbout;
    private RelativeLayout wRlMyInfo;
    private RelativeLayout wRlHelp;

    /**
     * Cached so that a second onCreateView call returns the view already built instead of
     * inflating a new one.
     */
    private View rootView;

    /**
     * These four stay null when the fragment has no arguments, and are handed unchanged to
     * AboutActivity.
     */
    private String mIsUpdate;        // 服务器是否有更新
    private String mVersionCode;     // 当前版本号
    private String downloadUrl;     //安装包地址
    private String downloadContext;  //更新的内容

    /**
     * Set by setLanguage to one of English, Chinese or Japanese, or to the saved user locale when
     * it is one of those.
     */
    private Locale _UserLocale;

    public static MyFragment newInstance(){
        return new MyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once; initView and initData later look up their views in this same
        // instance.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_ipc_my, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The language is applied before views are looked up or wired, so the order of these three
        // calls matters.
        setLanguage();
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!DataUtil.getLoginMode(getActivity())) {
            accountInfo = AccountUtil.getInstance().getAccountInfo(getActivity());
            // The tag holds the raw nickname last shown, so the text is rewritten only when it
            // changed; an empty nickname shows str_not_set while the tag keeps the empty value.
            if (!StrUtil.nullToStr(tvNickName.getTag()).equals(accountInfo.getNickName())) {
                tvNickName.setText(TextUtils.isEmpty(accountInfo.getNickName()) ? getString(R.string.str_not_set) : accountInfo.getNickName());
                tvNickName.setTag(accountInfo.getNickName());
            }
            // Same tag check for the user name, which falls back to str_not_set when empty.
            if (!StrUtil.nullToStr(wTvCount.getTag()).equals(accountInfo.getUserName())) {
                wTvCount.setText(TextUtils.isEmpty(accountInfo.getUserName()) ? getString(R.string.str_not_set) : accountInfo.getUserName());
                wTvCount.setTag(accountInfo.getUserName());
            }
        }
        // Both Glide caches are turned off so the portrait is fetched again on every resume; the
        // default avatar shows while loading and on failure.
        if(!DataUtil.getLoginMode(getActivity())) {
            Glide.with(getActivity())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)//关闭glide的硬盘缓存
                                    .error(R.mipmap.im_defult_avatar)
                                    .placeholder(R.mipmap.im_defult_avatar)
                                    .skipMemoryCache(true))//关闭glide的内存缓存

                    .load(accountInfo.getPortrait()).into(headImageView);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are optional; without them the update fields keep their null values.
        if(getArguments() != null ){
            mIsUpdate = getArguments().getString("IS_UPDATE");
            mVersionCode = getArguments().getString("VERSION_CODE");
            downloadUrl = getArguments().getString("DOWNLOAD_URL");
            downloadContext = getArguments().getString("DOWNLOAD_CONTEXT");
        }
    }

    @Override
    public void initData() {
        wRlAbout.setOnClickListener(onClickListener);
        wRlMyInfo.setOnClickListener(onClickListener);
        wRlHelp.setOnClickListener(onClickListener);
        // These three rows are not kept in fields; they are found once here and given the same
        // listener.
        rootView.findViewById(R.id.rl_my_qr).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.rl_my_services).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.rl_setting).setOnClickListener(onClickListener);
    }

    @Override
    public void initView() {

        headImageView = (CircleImageView)rootView.findViewById(R.id.iv_icon);
        tvNickName = (TextView)rootView.findViewById(R.id.tv_title);
        wTvCount = (TextView)rootView.findViewById(R.id.tv_count);
        wRlAbout = (RelativeLayout)rootView.findViewById(R.id.rl_about);
        wRlMyInfo = (RelativeLayout)rootView.findViewById(R.id.re_my_info);
        wRlHelp = (RelativeLayout)rootView.findViewById(R.id.rl_help);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all six rows and picks the page by the clicked view's id; other
            // ids do nothing.
            switch (v.getId()) {
                case R.id.re_my_info:
                    Log.d("HTTP_POST", "XXX="+DataUtil.getLoginMode(getActivity()));
                    // When the flag is set, the host activity is finished, the flag is cleared and
                    // the login screen is started; otherwise the account safety page opens.
                    if(DataUtil.getLoginMode(getActivity())){
                        getActivity().finish();
                        AppManager.finishActivity(getActivity());
                        DataUtil.setLoginMode(getActivity(), false);
                        LoginActivityFirst.start(getActivity());
                    }else {
                        AccountSafeActivity.start(getActivity());
                    }
                    break;
                case R.id.rl_about:
                    AboutActivity.start(getActivity(), mIsUpdate, mVersionCode, downloadUrl, downloadContext);
                    break;
                case R.id.rl_my_qr:
                    MyQrActivity.start(getActivity());
                    break;
                case R.id.rl_my_services:
                    MyServicesActivity.start(getActivity());
                    break;
                case R.id.rl_setting:
                    OtherSettingActivity.start(getActivity(), false);
                    break;
                case R.id.rl_help:
                    //判断语言
                    Locale locales;
                    String str;
                    // From API 24 the first entry of the configuration's locale list is used;
                    // older versions read the single locale field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        locales = getResources().getConfiguration().getLocales().get(0);
                    } else {
                        locales = getResources().getConfiguration().locale;
                    }
                    str = locales.getLanguage();
                    // Only "zh" gets the Chinese FAQ page; "ja", as in a Japanese locale, and
                    // every other language open the English page.
                    if ("zh".equals(str))
                    {
                        PaypalWebviewActvity.start(getActivity(),"http://www.faq-host.example:443/camera/app/v1/faq/zh.html", getActivity().getString(R.string.str_faq_title));
                    } else
                    if ("ja".equals(str))
                    {
                        PaypalWebviewActvity.start(getActivity(),"http://www.faq-host.example:443/camera/app/v1/faq/en.html", getActivity().getString(R.string.str_faq_title));
                    }else
                    {
                        PaypalWebviewActvity.start(getActivity(),"http://www.faq-host.example:443/camera/app/v1/faq/en.html", getActivity().getString(R.string.str_faq_title));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Delegates to MainActivity.logout with true for this fragment's activity.
     */
    private void logout() {
        MainActivity.logout(getActivity(), true);
    }

    /**
     * 获取版本号
     */
    public static int getVersion(Context context) {
        // Returns the installed package's versionCode, or 0 when the package lookup throws.
        int versionCode = 0;
        String versionName;
        try {   //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;

    }
    /**
     * Picks the locale saved through LocaleUtils, or the system's first locale when none is saved.
     * Any language other than en, zh or ja is replaced by English; for example a saved French
     * locale ends up as LOCALE_ENGLISH. The result is set on this fragment's resources and stored
     * back through LocaleUtils.updateLocale.
     */
    public void setLanguage() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        _UserLocale = LocaleUtils.getUserLocale(getActivity());
        if (_UserLocale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _UserLocale = getResources().getConfiguration().getLocales().get(0);
            }else _UserLocale= getResources().getConfiguration().locale;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(_UserLocale);
            } else {
                // Below API 17 the configuration is set to English here, before the language check
                // that follows.
                configuration.locale = Locale.ENGLISH;
            }
        }
        if (!(_UserLocale.getLanguage().equals("en")||_UserLocale.getLanguage().equals("zh")||_UserLocale.getLanguage().equals("ja"))) {
            _UserLocale = LocaleUtils.LOCALE_ENGLISH;
        }
            configuration.setLocale(_UserLocale);
        // Applies the chosen locale to this fragment's Resources so strings loaded later use it.
        resources.updateConfiguration(configuration, displayMetrics);
        LocaleUtils.updateLocale(getActivity(), _UserLocale);
    }
}
