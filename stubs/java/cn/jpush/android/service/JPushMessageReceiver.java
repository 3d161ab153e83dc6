// Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (JPush SDK, not served here).
// The app's subclass is declared in the manifest with the action
// cn.jpush.android.intent.RECEIVE_MESSAGE; the stand-in's JPushInterface and JCommonService send it
// one broadcast per event and onReceive hands each to its callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.io.Serializable;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_TAGS = "tags";
    public static final String EVENT_MESSAGE = "message";
    public static final String EVENT_ARRIVED = "arrived";
    public static final String EVENT_OPENED = "opened";
    public static final String EVENT_DISMISSED = "dismissed";
    private static final String EXTRA_EVENT = "cn.jpush.android.stand_in.EVENT";
    private static final String EXTRA_PAYLOAD = "cn.jpush.android.stand_in.PAYLOAD";

    /** The broadcast that carries one event to the app's receiver. */
    public static Intent eventIntent(Context context, String event, Serializable payload) {
        return new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra(EXTRA_EVENT, event).putExtra(EXTRA_PAYLOAD, payload);
    }

    public static void deliver(Context context, String event, Serializable payload) {
        context.sendBroadcast(eventIntent(context, event, payload));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (String.valueOf(intent.getStringExtra(EXTRA_EVENT))) {
            case EVENT_REGISTER:
                onRegister(context, (String) payload);
                break;
            case EVENT_TAGS:
                onTagOperatorResult(context, (JPushMessage) payload);
                break;
            case EVENT_MESSAGE:
                onMessage(context, (CustomMessage) payload);
                break;
            case EVENT_ARRIVED:
                onNotifyMessageArrived(context, (NotificationMessage) payload);
                break;
            case EVENT_OPENED:
                onNotifyMessageOpened(context, (NotificationMessage) payload);
                break;
            case EVENT_DISMISSED:
                onNotifyMessageDismiss(context, (NotificationMessage) payload);
                break;
        }
    }

    // The callbacks below do nothing until the app overrides them, as in the SDK.

    public void onRegister(Context context, String registrationId) {
    }

    /**
     * This stub never calls onConnected, because onReceive has no event for it. The SDK calls it
     * when its connection to the JPush server opens or drops.
     */
    public void onConnected(Context context, boolean isConnected) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /**
     * onReceive has no case for this callback either, so it is never called here. In the SDK,
     * setting or deleting an alias reports its result through this method.
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
