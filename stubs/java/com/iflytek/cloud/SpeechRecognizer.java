// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechRecognizer (not served): a listening session
// starts, then reports to the listener that the speech service is not reachable (see SpeechSession).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer extends SpeechSession {
    private Runnable outcome;

    private SpeechRecognizer(InitListener listener) {
        super(listener);
    }

    /** Null until SpeechUtility.createUtility has run. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return SpeechUtility.get() == null ? null : new SpeechRecognizer(listener);
    }

    public int startListening(final RecognizerListener listener) {
        cancel();
        final SpeechError error = noService();
        outcome = () -> listener.onError(error);
        handler.post(outcome);
        return ErrorCode.SUCCESS;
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
