// Stand-in for Tencent XG's com.tencent.android.tpush.XGPushManager (not served). XG's servers are
// not rebuilt: registerPush gives the phone a device token made once and kept with the XG
// settings, and hands it to the callback on the main thread. With other push channels enabled and
// a Xiaomi app id set, on a Xiaomi phone XG's Xiaomi channel registers too: its registration id
// (made once) goes to the app's receiver declared with com.xiaomi.mipush.RECEIVE_MESSAGE, in the
// extra "reg_id".
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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
        if (prefs.getBoolean("other_push", false) && prefs.getString("mi_app_id", null) != null
                && "Xiaomi".equalsIgnoreCase(Build.BRAND)) {
            String regId = prefs.getString("mi_reg_id", null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("mi_reg_id", regId).commit();
            }
            context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                    .putExtra("reg_id", regId));
        }
        final String result = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result, 0));
    }
}
