package com.soldavex.iotc;

import android.app.Activity;

import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.WelcomeActivity;
import com.bradalin.iot.activity.login.LoginActivityFirst;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 and J5: splash, consent, the login choice, and guest mode. */
public class StartTest extends AppHost {

    private Activity splash() {
        Activity welcome = launch(WelcomeActivity.class, null);
        idle(3000);
        return welcome;
    }

    @Test
    public void consentLeadsToLoginChoiceThenGuestStaysInMain() throws Exception {
        Activity privacy = next(splash());
        assertEquals(PrivacyPolicyActivity.class, privacy.getClass());
        click(privacy, R.id.btn_enter);
        Activity first = next(privacy);
        assertEquals(LoginActivityFirst.class, first.getClass());

        clickText(first, "Try as guest");
        Activity main = next(first);
        assertEquals(MainActivity.class, main.getClass());
        idle(1000);
        assertFalse(main.isFinishing());
        assertFalse(started(main).contains(LoginActivityFirst.class.getName()));
    }

    @Test
    public void decliningConsentLeaves() throws Exception {
        Activity privacy = next(splash());
        click(privacy, R.id.btn_exit);
        assertTrue(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertEquals(PrivacyPolicyActivity.class, next(splash()).getClass());
    }
}
