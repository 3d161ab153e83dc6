package com.soldavex.iotc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.PreferencesUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.iot.fragment.InitCamFragment;
import com.bradalin.iot.model.LoginInfoVo;
import com.bradalin.iot.util.DataUtil;
import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.server.CloudServer;
import com.tutk.IOTC.SimCameras;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    /**
     * An account on the cloud replacement, signed in on the phone: token and user kept as
     * LoginActivity keeps them after a successful login.
     */
    protected void signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        call("camera/app/v1/register", new JSONObject().put("email", email).put("password", password));
        BaseVo<LoginInfoVo> login = call("camera/app/v1/userLogin",
                new JSONObject().put("email", email).put("password", password));
        PreferencesUtil.putString(context, "token", login.getResult().getUser().getToken());
        DataUtil.getInstance().saveUserData(context, login.getResult().getUser());
        AccountUtil.getInstance().login(context);
    }

    /** A camera bound to the signed-in account and kept in the local database, as adding one does. */
    protected void addCamera(String uid, String name, String password, int type) throws Exception {
        call("camera/app/v1/bindCamera", new JSONObject().put("camera", new JSONObject()
                .put("uid", uid).put("name", name).put("password", password).put("devType", type)));
        new DatabaseManager(RuntimeEnvironment.getApplication())
                .addDevice(name, uid, "", "", "admin", password, 3, 0, type);
    }

    /** One request to the cloud replacement through the app's HttpUtil. */
    protected static BaseVo<LoginInfoVo> call(String path, JSONObject body) {
        Object[] reply = new Object[1];
        HttpUtil.getInstance().post("http://cloud.example/" + path, body,
                new TypeToken<BaseVo<LoginInfoVo>>() {}.getType(), new HttpCallback() {
                    public void onSuccess(String url, Object result) {
                        reply[0] = result;
                    }

                    public void onError(String url, Exception e) {
                        reply[0] = e;
                    }
                });
        waitFor(() -> reply[0] != null);
        return (BaseVo<LoginInfoVo>) reply[0];
    }

    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds. Replies come from other threads in real
     * time, so the looper's clock follows the real one: the app's own timeouts stay as long as
     * they are on a phone.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            assertTrue("timed out", now < start + 30000);
            idle(Math.max(1, now - last));
            last = now;
            try {
                Thread.sleep(10);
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

    /** Clicks the button with the given text on the dialog shown last. */
    protected static void clickDialog(String text) {
        View view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("the dialog shows no " + text, view != null && view.performClick());
        idle(100);
    }

    protected static View findText(View view, String text) {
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
