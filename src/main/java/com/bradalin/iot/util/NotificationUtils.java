/*
 * Gates a step on the app being allowed to post notifications. When it is allowed, the callback
 * runs straight away. Otherwise a dialog about alarms either opens the system notification
 * settings or, on cancel, runs the callback anyway. The confirm button leaves the callback
 * uncalled, so only the enabled check and the cancel button reach onNext.
 */
package com.bradalin.iot.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.soldavex.iotc.R;

/**
 * Checks that the app may post notifications before a step that relies on them.
 */
public class NotificationUtils {

    /**
     * With notifications allowed, onNext runs at once. Otherwise a dialog offers the app's
     * notification settings; declining goes on with onNext.
     */
    public static void OpenNotificationSetting(final Activity activity, final OnNextLitener onNextLitener) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            onNextLitener.onNext();
            // Returning here keeps the dialog from showing once onNext has already run.
            return;
        }
        new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                .setTitle(activity.getString(R.string.str_remind))
                .setMessage(R.string.str_alarm_context)
                .setPositiveButton(activity.getString(R.string.str_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is opened by its action string. Android 8.0 (O) and
                        // later read the package from EXTRA_APP_PACKAGE; older releases read the
                        // app_package and app_uid extras.
                        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        } else {
                            intent.putExtra("app_package", activity.getPackageName());
                            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                        }
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling still goes on with the step, so refusing notifications does
                        // not block it.
                        onNextLitener.onNext();
                    }
                }).show();
    }

    public interface OnNextLitener {
        void onNext();
    }
}
