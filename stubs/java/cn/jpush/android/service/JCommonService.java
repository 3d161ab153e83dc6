// Stand-in for JPush's cn.jpush.android.service.JCommonService (JPush SDK, not served here): the
// service a JPush message reaches the phone through. A start intent carrying
// cn.jpush.android.ALERT (with cn.jpush.android.NOTIFICATION_CONTENT_TITLE and the JSON extras in
// cn.jpush.android.EXTRA) is shown as a notification; opening or dismissing it goes to the app's
// JPushMessageReceiver. One carrying cn.jpush.android.MESSAGE goes to onMessage.
package cn.jpush.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public class JCommonService extends Service {
    private static final String CHANNEL = "jpush";
    private static int nextId = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("cn.jpush.android.ALERT")) {
            NotificationMessage message = new NotificationMessage(nextId++,
                    intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"),
                    intent.getStringExtra("cn.jpush.android.ALERT"),
                    intent.getStringExtra("cn.jpush.android.EXTRA"));
            show(message);
            JPushMessageReceiver.deliver(this, JPushMessageReceiver.EVENT_ARRIVED, message);
        } else if (intent != null && intent.hasExtra("cn.jpush.android.MESSAGE")) {
            JPushMessageReceiver.deliver(this, JPushMessageReceiver.EVENT_MESSAGE, new CustomMessage(
                    intent.getStringExtra("cn.jpush.android.MESSAGE"), intent.getStringExtra("cn.jpush.android.EXTRA")));
        }
        return START_NOT_STICKY;
    }

    private void show(NotificationMessage message) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setAutoCancel(true)
                .setContentIntent(broadcast(JPushMessageReceiver.EVENT_OPENED, message, 2 * message.notificationId))
                .setDeleteIntent(broadcast(JPushMessageReceiver.EVENT_DISMISSED, message, 2 * message.notificationId + 1));
        manager.notify(message.notificationId, builder.build());
    }

    private PendingIntent broadcast(String event, NotificationMessage message, int requestCode) {
        return PendingIntent.getBroadcast(this, requestCode, JPushMessageReceiver.eventIntent(this, event, message),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
