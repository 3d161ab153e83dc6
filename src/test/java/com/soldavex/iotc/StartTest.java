/*
 * Covers first launch: splash, privacy consent, the login choice, the guide and guest mode. The
 * tests use AppHost's launch, idle, click and next, where next gives the activity the given one
 * started. started lists the class names an activity started.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bradalin.iot.activity.GuideActivity;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.WelcomeActivity;
import com.bradalin.iot.activity.login.LoginActivityFirst;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Splash, consent, the login choice, a signed-in start, the guide and guest mode. */
public class StartTest extends AppHost {

    private Activity splash() {
        Activity welcome = launch(WelcomeActivity.class, null);
        // Three seconds lets the splash timer expire before its next activity is read.
        idle(3000);
        return welcome;
    }

    /**
     * Expects the privacy screen after the splash, accepts it and returns the screen that follows.
     */
    private Activity consent() throws Exception {
        Activity privacy = next(splash());
        assertEquals(PrivacyPolicyActivity.class, privacy.getClass());
        click(privacy, R.id.btn_enter);
        return next(privacy);
    }

    @Test
    public void consentLeadsToTheLoginChoiceAndASignedInStartGoesStraightToMain() throws Exception {
        assertEquals(LoginActivityFirst.class, consent().getClass());
        signIn("ann@example.com", "secret1");
        // The second splash skips consent, so acceptance is remembered, and skips login, since the
        // user is signed in.
        assertEquals(MainActivity.class, next(splash()).getClass());
    }

    @Test
    public void decliningConsentLeavesAndAsksAgainNextTime() throws Exception {
        Activity privacy = next(splash());
        click(privacy, R.id.btn_exit);
        assertTrue(privacy.isFinishing());
        // Declining starts nothing, and the next splash asks again, so a refusal is not stored.
        assertTrue(started(privacy).isEmpty());
        assertEquals(PrivacyPolicyActivity.class, next(splash()).getClass());
    }

    @Test
    public void theGuideTurnsItsPagesAndThenOpensTheLoginChoice() throws Exception {
        Activity guide = launch(GuideActivity.class, null);
        ViewPager pages = guide.findViewById(R.id.in_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // Index 2 is the last of the three pages; the idle lets the page change settle before
        // bt_next's visibility is checked.
        pages.setCurrentItem(2);
        idle(500);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.bt_next).getVisibility());
        click(guide, R.id.bt_next);
        assertEquals(LoginActivityFirst.class, next(guide).getClass());
    }

    @Test
    public void aGuestStaysInMainAndIsSentToLogInForTheAccount() throws Exception {
        Activity first = consent();
        clickText(first, "Try as guest");
        Activity main = next(first);
        assertEquals(MainActivity.class, main.getClass());
        // A second of idling shows main neither closes nor redirects a guest on its own.
        idle(1000);
        assertFalse(main.isFinishing());
        assertTrue(started(main).isEmpty());

        click(main, R.id.rly_my);
        click(main, R.id.re_my_info);
        // Opening the account info as a guest must start exactly one activity, the login choice.
        assertEquals(java.util.Arrays.asList(LoginActivityFirst.class.getName()), started(main));
    }
}
