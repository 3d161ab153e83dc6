package com.soldavex.iotc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalin.iot.fragment.InitCamFragment;
import com.soldavex.iotc.server.CloudServer;
import com.tutk.IOTC.SimCameras;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the cloud replacement on a loopback port (reached through iotc.server),
 * the host's part of starting what the app starts, and waiting for replies that arrive on other
 * threads. The app's static device lists outlive a test, so they are emptied after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start();
        System.setProperty("iotc.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("iotc.server");
        SimCameras.clear();
        InitCamFragment.CameraList.clear();
        InitCamFragment.DeviceList.clear();
        InitCamFragment.AllChannelArrayList.clear();
    }

    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts, as the system would, the activity that the given one started last. */
    protected static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The activities the given one has started, oldest first (permission requests left out). */
    protected static java.util.List<String> started(Activity from) {
        java.util.LinkedList<String> names = new java.util.LinkedList<>();
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                names.addFirst(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    /** Clicks the visible view that shows the given text, as a user would. */
    protected static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null && view.performClick());
        idle(100);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        idle(100);
    }
}
