// Part of the iFlytek MSC stand-in (not served): what SpeechRecognizer and SpeechSynthesizer share.
// The iFlytek speech service is not reachable from here, so every session ends by reporting
// ErrorCode.ERROR_NO_NETWORK to its listener (but a recognizer session that hears a test's phrase).
// Callbacks run on the main thread, as in MSC.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechSession {
    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<String, String> params = new HashMap<>();

    SpeechSession(final InitListener listener) {
        handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
    }

    /** Setting "params" to null clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    SpeechError noService() {
        return new SpeechError(ErrorCode.ERROR_NO_NETWORK, "speech service (" + params.get("engine_type") + ") not reachable, appid "
                + SpeechUtility.get().params.get("appid"));
    }
}
