/*
 * One shared instance holds the listener list. registerListener adds a listener once,
 * unRegisterListener takes it out again, and each listener's onNotify gets a sender and an action
 * name.
 */
package com.bradalin.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of in-app notifications by name (see NotifyConstants, e.g. "appExit",
 * "wechatLogin").
 */
public class EventManager {

    private static final EventManager instance = new EventManager();

    private final List<OnNotifyListener> listeners = new ArrayList<>();

    public static EventManager getInstance() {
        return instance;
    }

    public void registerListener(OnNotifyListener listener) {
        // contains compares with equals, so registering the same listener twice leaves a single
        // entry, and one unRegisterListener call removes it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(OnNotifyListener listener) {
        listeners.remove(listener);
    }

    public interface OnNotifyListener {
        void onNotify(Object sender, String action);
    }
}
