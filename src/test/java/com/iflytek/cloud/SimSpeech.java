package com.iflytek.cloud;

/** Test access to the iFlytek stand-in: what its simulated microphone hears next. */
public final class SimSpeech {

    /** The next listening session recognizes this phrase. */
    public static void say(String phrase) {
        synchronized (SpeechRecognizer.heard) {
            SpeechRecognizer.heard.add(phrase);
        }
    }

    public static void clear() {
        synchronized (SpeechRecognizer.heard) {
            SpeechRecognizer.heard.clear();
        }
    }
}
