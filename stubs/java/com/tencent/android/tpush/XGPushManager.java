// Stand-in for Tencent XG's com.tencent.android.tpush.XGPushManager (not served). XG's servers are
// not rebuilt: registerPush gives the phone a device token made once and kept with the XG
// settings, and hands it to the callback on the main thread.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        if (XGPushConfig.debug) {
            Log.d("XGPushManager", "registerPush token " + token + (XGPushConfig.huaweiDebug ? " (huawei debug)" : ""));
        }
        final String result = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result, 0));
    }
}
