package com.bradalin.iot.receiver;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;

/**
 * Huawei push service. HMS hands a new push token to onNewToken; it is kept in mHuaWeiToken, which
 * MainActivity and LoginActivity send as the push id when HmsInstanceId.getToken comes back empty.
 */
public class BradalinHmsMessageServices extends HmsMessageService {
    private static final String TAG = "BradalinHmsMessageServices";

    public static String mHuaWeiToken;

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken: " + token);
        mHuaWeiToken = token;
    }
}
