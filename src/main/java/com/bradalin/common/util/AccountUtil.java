package com.bradalin.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.bradalin.common.config.PreferenceKeys;
import com.bradalin.common.model.AccountInfo;
import com.google.gson.Gson;
import com.soldavex.iotc.utils.SPUtil;

/**
 * The signed-in account: login state, token, user record, login type, last account name, push id
 * and unread counters. Everything is kept in the preferences file, so it survives a restart.
 */
public class AccountUtil {

    private static final AccountUtil instance = new AccountUtil();

    private AccountUtil() {
    }

    public static AccountUtil getInstance() {
        return instance;
    }

    public boolean isLogin(Context context) {
        return (boolean) SPUtil.get(context, PreferenceKeys.isLogin, false);
    }

    /**
     * Marks the account as signed in. The token and user record are saved before this by
     * PreferencesUtil.putString(ctx, "token", ...) and DataUtil.saveUserData.
     */
    public void login(Context context) {
        SPUtil.put(context, PreferenceKeys.isLogin, true);
    }

    /**
     * Forgets the session and the user record. The last account name, the login type and the push
     * id stay for the next login.
     */
    public void logout(Context context) {
        SPUtil.put(context, PreferenceKeys.isLogin, false);
        SPUtil.remove(context, PreferenceKeys.token);
        SPUtil.remove(context, PreferenceKeys.accountInfo);
        SPUtil.remove(context, PreferenceKeys.unreadMsg);
    }

    public String getToken(Context context) {
        return PreferencesUtil.getString(context, PreferenceKeys.token);
    }

    public void saveAccountInfo(Context context, AccountInfo accountInfo) {
        SPUtil.put(context, PreferenceKeys.accountInfo, new Gson().toJson(accountInfo));
    }

    /**
     * The stored user record; an empty one (all fields unset) while none is stored.
     */
    public AccountInfo getAccountInfo(Context context) {
        String json = (String) SPUtil.get(context, PreferenceKeys.accountInfo, "");
        if (TextUtils.isEmpty(json)) {
            return new AccountInfo();
        }
        return new Gson().fromJson(json, AccountInfo.class);
    }

    public String getLoginType(Context context) {
        return (String) SPUtil.get(context, PreferenceKeys.loginType, "");
    }

    public void saveLoginType(Context context, String loginType) {
        SPUtil.put(context, PreferenceKeys.loginType, loginType);
    }

    public String getHistoryAccount(Context context) {
        return (String) SPUtil.get(context, PreferenceKeys.historyAccount, "");
    }

    public void saveHistoryAccount(Context context, String account) {
        SPUtil.put(context, PreferenceKeys.historyAccount, account);
    }

    public String getPushID(Context context) {
        return (String) SPUtil.get(context, PreferenceKeys.pushId, "");
    }

    public void savePushID(Context context, String pushId) {
        SPUtil.put(context, PreferenceKeys.pushId, pushId);
    }

    /**
     * json is MsgUnreadVo.toString(), the unread counters as JSON.
     */
    public void saveUnreadMsg(Context context, String json) {
        SPUtil.put(context, PreferenceKeys.unreadMsg, json);
    }
}
