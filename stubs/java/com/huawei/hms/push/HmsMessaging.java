// Stand-in for Huawei HMS's com.huawei.hms.push.HmsMessaging (not served): turnOnPush records that
// the app takes push messages and reports completion through an hmf Task.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public Task<Void> turnOnPush() {
        boolean saved = context.getSharedPreferences("com.huawei.hms.push", Context.MODE_PRIVATE)
                .edit().putBoolean("push_on", true).commit();
        return new Task<>(saved ? null : new Exception("push switch not saved"));
    }
}
