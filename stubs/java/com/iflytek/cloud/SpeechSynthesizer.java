// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechSynthesizer (not served): speaking ends at
// once, reporting to the listener that the speech service is not reachable (see SpeechSession).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer extends SpeechSession {
    private SpeechSynthesizer(InitListener listener) {
        super(listener);
    }

    /** Null until SpeechUtility.createUtility has run. */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return SpeechUtility.get() == null ? null : new SpeechSynthesizer(listener);
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        final SpeechError error = noService();
        handler.post(() -> listener.onCompleted(error));
        return ErrorCode.SUCCESS;
    }
}
