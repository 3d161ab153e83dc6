// Stand-in for Huawei HMS's com.huawei.hms.aaid.HmsInstanceId (not served). HMS Core and Huawei's
// push servers are not rebuilt: a push token is made on the phone once per app id and scope and kept
// in SharedPreferences. A new token also goes to the app's HmsMessageService (the service declared
// with the action com.huawei.push.action.MESSAGING_EVENT), as HMS does.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;
    private final SharedPreferences prefs;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("com.huawei.hms.aaid", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Blocks in HMS, so callers run it off the main thread. */
    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("no app id (client/app_id of agconnect-services.json)");
        }
        String key = appId + "/" + scope;
        synchronized (HmsInstanceId.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).commit();
                context.startService(new Intent(HmsMessageService.ACTION).setPackage(context.getPackageName())
                        .putExtra(HmsMessageService.EXTRA_TOKEN, token));
            }
            return token;
        }
    }
}
