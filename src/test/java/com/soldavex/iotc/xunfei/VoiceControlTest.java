package com.soldavex.iotc.xunfei;

import android.app.Activity;

import com.iflytek.cloud.SimSpeech;
import com.soldavex.iotc.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A spoken command is recognized, parsed and handed on; the spoken reply resumes listening. */
public class VoiceControlTest extends AppHost {

    @Test
    public void spokenCommandsAreHandedOn() {
        // Drops utterances queued by earlier tests.
        SimSpeech.clear();
        final List<String> heard = new ArrayList<>();
        SpeechRecognitionIat iat = new SpeechRecognitionIat(Robolectric.buildActivity(Activity.class).setup().get());
        iat.setIPCamPTZ(new SpeechRecognitionIat.IPCamPTZ() {
            public void start(boolean b) { heard.add("start " + b); }
            public void up() { heard.add("up"); }
            public void down() { heard.add("down"); }
            public void left() { heard.add("left"); }
            public void right() { heard.add("right"); }
            public void over() { heard.add("over"); }
            public void onResult(String result) { heard.add(result); }
            public void onVolumeChanged(int volume, byte[] data) { }
        });
        // The utterance is queued before recognition starts, so the first recognition picks it up.
        SimSpeech.say("向左转");
        iat.startRecognize();
        idle(100);
        assertEquals(Arrays.asList("向左转", "left", "start false"), heard);
        SimSpeech.say("结束");
        // The longer idle lets the second command run fully; the list shows listening restarted
        // (start true) before it and again after over.
        idle(600);
        assertEquals(Arrays.asList("向左转", "left", "start false", "start true", "结束", "over", "start false",
                "start true"), heard);
    }
}
