package com.bradalin.iot.util;

import android.content.Context;

import com.bradalin.common.model.AccountInfo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.iot.model.UserVo;
import com.google.gson.Gson;
import com.soldavex.iotc.utils.SPUtil;

/**
 * App state kept in the preferences file: guest mode, the privacy agreement, the one-time guide
 * and Xiaomi hints, and the signed-in user's record.
 */
public class DataUtil {

    private static final String LOGIN_MODE = "loginMode";
    private static final String PRIVACY_AGREEMENT = "privacyAgreement";
    private static final String ONCE_GUIDE = "onceGuide";
    private static final String XIAOMI_ONCE = "xiaomiOnce";

    private static final DataUtil instance = new DataUtil();

    public static DataUtil getInstance() {
        return instance;
    }

    /**
     * True in guest mode, where the app sends no server requests.
     */
    public static boolean getLoginMode(Context context) {
        return (boolean) SPUtil.get(context, LOGIN_MODE, false);
    }

    public static void setLoginMode(Context context, boolean guest) {
        SPUtil.put(context, LOGIN_MODE, guest);
    }

    public static boolean isAgreePrivacyAgreement(Context context) {
        return (boolean) SPUtil.get(context, PRIVACY_AGREEMENT, false);
    }

    public static void agreePrivacyAgreement(Context context, boolean agree) {
        SPUtil.put(context, PRIVACY_AGREEMENT, agree);
    }

    /**
     * false once the guide pages have been shown.
     */
    public static void saveOnceGudie(Context context, boolean once) {
        SPUtil.put(context, ONCE_GUIDE, once);
    }

    /**
     * Stores the user record as the AccountInfo that AccountUtil.getAccountInfo returns. Both
     * carry the server's field names, so the record maps across through its JSON.
     */
    public void saveUserData(Context context, UserVo userVo) {
        Gson gson = new Gson();
        AccountUtil.getInstance().saveAccountInfo(context, gson.fromJson(gson.toJson(userVo), AccountInfo.class));
    }

    /**
     * True until the Xiaomi permission hint has been acted on.
     */
    public boolean getXiaomiOnce(Context context) {
        return (boolean) SPUtil.get(context, XIAOMI_ONCE, true);
    }

    public void saveXiaomiOnce(Context context, boolean once) {
        SPUtil.put(context, XIAOMI_ONCE, once);
    }
}
