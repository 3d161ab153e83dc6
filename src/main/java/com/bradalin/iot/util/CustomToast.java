/*
 * Shows text through one shared Toast that is reused and given new text, while a main-thread
 * Handler cancels it five seconds after the latest call. Each call first removes the pending
 * cancel, so calls made in quick succession keep the toast showing and only the last call's timer
 * counts.
 */
package com.bradalin.iot.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class CustomToast {

    private static Toast mToast;
    //创建Handler
    private static Handler mhandler = new Handler(Looper.getMainLooper());
    //创建运行
    private static Runnable r = new Runnable(){
        public void run() {
            if (mToast != null) {
                mToast.cancel();
            }
        }

    };

    public static void showToast(Context ctx, String msg) {
        //移除Hander
        mhandler.removeCallbacks(r);
        // Null, blank or literal "null" text shows nothing, but the five-second cancel is still
        // posted again.
        if (msg == null || TextUtils.isEmpty(msg.trim())||"null".equals(msg)) {
        } else {
            // The Toast is built once with the first caller's context and kept in a static field
            // for all later calls.
            if (mToast == null) {
                mToast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);

            } else {
                mToast.setText(msg);
            }
            mToast.show();

        }
        //5秒后执行runnable的toast.cancel()
        mhandler.postDelayed(r, 5000);
    }


    public static void showToast(Context ctx, int  resStringId) {
        // A null context is ignored and nothing is shown.
        if(ctx!=null){
            showToast(ctx, ctx.getString(resStringId));
        }
    }

}
