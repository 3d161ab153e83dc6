package com.melvirex.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

/**
 * Logs the results JPush hands back to PushMessageReceiver. The sequence tells the operations
 * apart: JpushUtil adds a camera UID as a tag under 2020 and deletes it under 2021.
 */
public class TagAliasOperatorHelper {
	private static final String TAG = "TagAliasOperatorHelper";

	private static TagAliasOperatorHelper mInstance;

	public static synchronized TagAliasOperatorHelper getInstance() {
		if (mInstance == null) {
			mInstance = new TagAliasOperatorHelper();
		}
		return mInstance;
	}

	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		String action;
		if (jPushMessage.getSequence() == 2020) {
			action = "add tags";
		} else if (jPushMessage.getSequence() == 2021) {
			action = "delete tags";
		} else {
			action = "tags sequence " + jPushMessage.getSequence();
		}
		log(action + " " + jPushMessage.getTags(), jPushMessage);
	}

	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		log("check tag sequence " + jPushMessage.getSequence(), jPushMessage);
	}

	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		log("alias sequence " + jPushMessage.getSequence(), jPushMessage);
	}

	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		log("mobile number sequence " + jPushMessage.getSequence(), jPushMessage);
	}

	private void log(String operation, JPushMessage jPushMessage) {
		// Error code 0 is success. Any other code is reported as a failure of that operation.
		if (jPushMessage.getErrorCode() == 0) {
			Logger.i(TAG, operation + " success");
		} else {
			Logger.e(TAG, operation + " failed, errorCode:" + jPushMessage.getErrorCode());
		}
	}
}
