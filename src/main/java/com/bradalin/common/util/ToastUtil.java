/*
 * Shows messages through one shared Toast that is created on first use and later reused by setting
 * new text, so quick calls replace the visible message instead of stacking. oldMsg and the two
 * timestamps decide whether a repeated text is shown again, and the result helpers map a numeric
 * code string to a success or failure message.
 */
package com.bradalin.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;  //解决toast重复重复弹出问题
    private static String oldMsg;
    private static long oneTime;
    private static long twoTime;

    public static void showToast(Context context, String msg) {

        if (!TextUtils.isEmpty(msg) && context != null) {


            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
                oneTime = System.currentTimeMillis();
            } else {
                twoTime = System.currentTimeMillis();
                // oldMsg is not set when the Toast is first created, so a second call with that
                // same text still counts as new and goes through setText.
                if (!msg.equals(oldMsg)) {
                    oldMsg = msg;
                    toast.setText(msg);
                    toast.show();
                } else {
                    if (twoTime - oneTime > 0) {
                        toast.show();
                    }
                }
            }
        }
        // Runs on every call, including ignored ones, and copies the time last taken in an else
        // branch, which is 0 before any.
        oneTime = twoTime;


    }

    public static void showToast(Context context, String msg, int duration) {

        if (!TextUtils.isEmpty(msg)) {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                oneTime = System.currentTimeMillis();
            } else {
                twoTime = System.currentTimeMillis();
                if (!msg.equals(oldMsg)) {
                    oldMsg = msg;
                    toast.setText(msg);
                    toast.show();
                } else {
                    // duration also acts as a millisecond gap here: the same text is shown again
                    // only if more than duration ms have passed since oneTime.
                    if (twoTime - oneTime > duration) {
                        toast.show();
                    }
                }
            }
        }
        oneTime = twoTime;
    }

    public static void showToast(Context context, int msgRes) {
        showToast(context, context.getString(msgRes));
    }

    public static void showToastByResult(Context context, String code, String successMsg, String failedMsg) {
        // parseInt throws NumberFormatException on a null or non-numeric code, and it is not
        // caught here. For example, "150" shows successMsg, "500" shows failedMsg, and "100" shows
        // nothing.
        int errorCode = Integer.parseInt(code);

        if (errorCode > 100 && errorCode < 200) {
            ToastUtil.showToast(context, successMsg);
        } else if (errorCode >= 200 && errorCode <= 500) {
            ToastUtil.showToast(context, failedMsg);
        }
    }

    public static void showFailToast(Context context, String errorCode, String successMsg, String failedMsg) {
        try {
            int code = Integer.parseInt(errorCode);
            // The bounds differ from showToastByResult: "199" and "500" show nothing here, and a
            // parse failure is caught and printed.
            if (code >= 101 && code < 199) {
                showToast(context, successMsg);
            } else if (code > 199 && code < 500) {
                showToast(context, failedMsg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
