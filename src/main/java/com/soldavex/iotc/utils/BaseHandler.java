package com.soldavex.iotc.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that hands every message to a callback, so screens keep their message
 * handling in a field instead of a Handler subclass.
 */
public class BaseHandler<T> extends Handler {

	private final BaseHandlerCallBack callBack;

	public BaseHandler(BaseHandlerCallBack callBack) {
		super(Looper.getMainLooper());
		this.callBack = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		if (callBack != null) {
			callBack.callBack(msg);
		}
	}

	public interface BaseHandlerCallBack {
		void callBack(Message msg);
	}
}
