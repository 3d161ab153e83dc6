// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechRecognizer (not served): a listening session
// starts, then reports to the listener that the speech service is not reachable (see SpeechSession),
// unless test code has given the simulated microphone a phrase: that session reports it as an iat
// dictation result (JSON, one word per character).
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;

public class SpeechRecognizer extends SpeechSession {
    private Runnable outcome;
    /** Phrases the microphone will hear, one per listening session; filled only from src/test. */
    static final Deque<String> heard = new ArrayDeque<>();

    private SpeechRecognizer(InitListener listener) {
        super(listener);
    }

    /** Null until SpeechUtility.createUtility has run. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return SpeechUtility.get() == null ? null : new SpeechRecognizer(listener);
    }

    public int startListening(final RecognizerListener listener) {
        cancel();
        final String phrase;
        synchronized (heard) {
            phrase = heard.poll();
        }
        if (phrase == null) {
            final SpeechError error = noService();
            outcome = () -> listener.onError(error);
        } else {
            final RecognizerResult result = new RecognizerResult(iat(phrase));
            outcome = () -> {
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                listener.onResult(result, true);
            };
        }
        handler.post(outcome);
        return ErrorCode.SUCCESS;
    }

    private static String iat(String phrase) {
        try {
            JSONArray words = new JSONArray();
            for (int i = 0; i < phrase.length(); i++) {
                JSONObject candidate = new JSONObject().put("sc", 0).put("w", phrase.substring(i, i + 1));
                words.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(candidate)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", words).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends recording; the session's outcome still reaches the listener. */
    public void stopListening() {
    }

    /** Ends the session without telling the listener. */
    public void cancel() {
        if (outcome != null) {
            handler.removeCallbacks(outcome);
        }
    }

    public void destroy() {
        cancel();
        params.clear();
    }
}
