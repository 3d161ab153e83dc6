package com.bradalin.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app notifications by name (see NotifyConstants, e.g. "appExit", "wechatLogin"): sendNotify
 * hands the sender and the name to every registered listener.
 */
public class EventManager {

    private static final EventManager instance = new EventManager();

    private final List<OnNotifyListener> listeners = new ArrayList<>();

    public static EventManager getInstance() {
        return instance;
    }

    public void registerListener(OnNotifyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(OnNotifyListener listener) {
        listeners.remove(listener);
    }

    public void sendNotify(Object sender, String action) {
        // A copy, so a listener may unregister itself while it is notified.
        for (OnNotifyListener listener : new ArrayList<>(listeners)) {
            listener.onNotify(sender, action);
        }
    }

    public interface OnNotifyListener {
        void onNotify(Object sender, String action);
    }
}
