package com.bradalin.iot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Xiaomi push receiver. The registration result carries the registration id in the extra "reg_id";
 * it is kept in mXiaoMiRegId, which MainActivity and LoginActivity send as the push id on Xiaomi
 * phones. Other broadcasts leave it as it is.
 */
public class XiaoMiPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "XiaoMiPushMessageReceiver";

    public static String mXiaoMiRegId;

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra("reg_id");
        if (regId != null) {
            Log.i(TAG, "regId: " + regId);
            mXiaoMiRegId = regId;
        }
    }
}
