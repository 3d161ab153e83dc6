// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechUtility (not served): keeps the parameters
// ("appid=...", comma separated) the app starts the speech SDK with. SpeechRecognizer and
// SpeechSynthesizer are not created before this, as in MSC.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {
    private static SpeechUtility utility;
    final Map<String, String> params = new HashMap<>();

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        for (String pair : params.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                utility.params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return utility;
    }

    static synchronized SpeechUtility get() {
        return utility;
    }
}
