package com.soldavex.iotc;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.common.util.AccountUtil;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.login.LoginActivity;
import com.bradalin.iot.fragment.InitCamFragment;
import com.bradalin.iot.receiver.BradalinHmsMessageServices;
import com.bradalin.iot.receiver.XiaoMiPushMessageReceiver;
import com.bradalin.push.jpush.PushService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.provider.FirebaseInitProvider;
import com.huawei.hms.push.HmsMessageService;
import com.melvirex.google.GooglePush;
import com.melvirex.google.PushListenerService;
import com.melvirex.xinge.XGPush;
import com.soldavex.iotc.push.TPNSManager;
import com.tutk.IOTC.SimCameras;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes delivered to the app as the phone's push services deliver them. */
public class PushTest extends AppHost {
    /**
     * CAM stays on the phone throughout; GONE is added and later deleted from the phone's database
     * only, so the push server still maps it when its alarm arrives.
     */
    private static final String CAM = "CAMERA00000000000001", GONE = "CAMERA00000000000009";

    /** A phone with Google Play services (the host has none unless a test says so). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private Application app;
    private NotificationManager notifications;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SimCameras.initialise();
    }

    /** The camera list of a logged-in user with these cameras, once each is connected. */
    private MainActivity home(int type, String... uids) {
        // The login comes first so the devices added below belong to a signed-in account.
        AccountUtil.getInstance().login(app);
        for (String uid : uids) {
            // The phone's row and the simulated camera share the uid and the password, so the
            // connection succeeds; type is 0 for the alarm tests and 1 for the doorbell test.
            new DatabaseManager(app).addDevice(uid, uid, "", "", "admin", "pwd123", 3, 0, type);
            SimCameras.add(uid, "pwd123", type, 1);
        }
        MainActivity main = launch(MainActivity.class, null);
        // Only the first camera's session is waited for; the others are only required to be in the
        // list.
        waitFor(() -> InitCamFragment.CameraList.size() == uids.length && InitCamFragment.CameraList.get(0).TK_isSessionConnected());
        return main;
    }

    /** What Google Play services does with an FCM message: the broadcast, then the service it starts. */
    private void fcm(String uid, String eventType, String receivedAt) throws Exception {
        // The alert text is "Alarm " plus receivedAt, for example "Alarm 1700000000", which is
        // what shown() is later searched for; the package restriction keeps the broadcast to this
        // app's receivers.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("uid", uid).putExtra("alert", "Alarm " + receivedAt)
                .putExtra("event_type", eventType).putExtra("received_at", receivedAt));
        // Robolectric only records the service the receiver starts, so the test waits for that
        // record and then runs it itself.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        startService(shadowOf(app).getNextStartedService());
    }

    /** Starts the service the intent names, or the one declared for it, as the system does. */
    private void startService(Intent intent) throws Exception {
        // An explicit component wins; otherwise the manifest is searched for a service matching
        // the intent's action, so an implicit intent needs a declared match.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // create then startCommand run onCreate and onStartCommand synchronously on the test
        // thread, with flags 0 and start id 1.
        Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
    }

    /**
     * Reads the text of every posted notification; String.valueOf turns a notification without
     * text into "null" rather than failing.
     */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** Waits until the app has asked the system to start an activity of this type; its intent. */
    private Intent startedActivity(Class<?> type) {
        // Each poll drains the started-activity queue and discards intents of other types, so a
        // later call cannot see them; the first match is returned.
        List<Intent> found = new ArrayList<>();
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found.add(i);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private void jpush(String title, String extras) throws Exception {
        // Starts JPush's PushService directly with the SDK's extra keys, using the same string as
        // both alert and title.
        startService(new Intent(app, PushService.class).putExtra("cn.jpush.android.ALERT", title)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title).putExtra("cn.jpush.android.EXTRA", extras));
        idle(100);
        // Sends the content intent of every notification whose title matches, as a tap would; the
        // idle after it lets the resulting activity start get recorded.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                n.contentIntent.send();
            }
        }
        idle(100);
    }

    @Test
    public void jpushAlarmTapOpensPlaybackOfThatEvent() throws Exception {
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        home(0, CAM);
        // Clears the activities home started, so startedActivity only sees those caused by the
        // push.
        shadowOf(app).clearNextStartedActivities();

        // The event time carried in mbExtraData is expected on screen as 15 January 2024 12:03:04
        // UTC, formatted in the JVM's default time zone.
        jpush("Motion", "{\"uid\":\"" + CAM + "\",\"mbExtraData\":\"202401151120304\"}");
        Intent playback = startedActivity(PlaybackNewActivity.class);
        assertEquals(InitCamFragment.CameraList.get(0).getUUID(), playback.getStringExtra("dev_uuid"));
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        at.set(2024, Calendar.JANUARY, 15, 12, 3, 4);
        PlaybackNewActivity screen = launch(PlaybackNewActivity.class, playback);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(at.getTime()),
                ((TextView) screen.findViewById(R.id.txtEventTime)).getText().toString());

        // A push without a uid is expected to open MainActivity when tapped.
        jpush("News", "{\"id\":\"7\"}");
        startedActivity(MainActivity.class);
    }

    @Test
    public void fcmAlarmNotifiesForKnownCameraAndUnmapsAnUnknownOne() throws Exception {
        home(0, CAM, GONE);
        String udid = TPNSManager.getUDID(app);
        // The app must first have mapped GONE to this phone's UDID, so that the local delete below
        // leaves a stale mapping on the server.
        waitFor(() -> server.pushMappings(udid).contains(GONE));
        // Removed from the phone while the push server could not be told.
        new DatabaseManager(app).removeDeviceByUID(GONE);

        fcm(CAM, "0", "1700000000");
        waitFor(() -> shown().contains("Alarm 1700000000"));
        idle(10);
        // A minute later than the first alarm, so it is a new alarm and is shown as well.
        fcm(CAM, "0", "1700000060");
        waitFor(() -> shown().contains("Alarm 1700000060"));
        fcm(CAM, "0", "1700000060"); // the same alarm once more (another channel): not shown again

        // An alarm for a camera the phone no longer has: the app is expected to ask the server to
        // drop the mapping and post nothing.
        fcm(GONE, "0", "1700000120");
        waitFor(() -> !server.pushMappings(udid).contains(GONE));
        // Two notifications means neither the repeated alarm nor GONE's alarm was posted; the
        // count is only checked once the unmapping is done.
        assertEquals(2, shown().size());
        assertTrue(server.pushMappings(udid).contains(CAM));
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void gcmRegistersThePhoneAndMapsItsCamerasOnThePushServer() throws Exception {
        // Robolectric does not create the manifest's content providers by itself, so Firebase's
        // init provider is set up here before the app starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        home(0, CAM, GONE);
        String udid = TPNSManager.getUDID(app);
        // With Play services reported as available, the app must choose GCM as its push type.
        assertEquals(InitCamFragment.GOOGLE_GCM_PUSH, InitCamFragment.PUSH_TYPE);
        waitFor(() -> GooglePush.GOOGLE_TOKEN != null && GooglePush.GOOGLE_TOKEN.equals(server.pushToken(udid)));
        waitFor(() -> server.pushMappings(udid).equals(new java.util.HashSet<>(java.util.Arrays.asList(CAM, GONE))));

        new DatabaseManager(app).removeDeviceByUID(GONE);
        Bundle data = new Bundle();
        data.putString("uid", GONE);
        data.putString("alert", "Alarm");
        // The listener service is started directly, skipping the broadcast; GONE's alarm must
        // unmap it and post nothing.
        startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, PushListenerService.class).putExtras(data));
        waitFor(() -> server.pushMappings(udid).equals(Collections.singleton(CAM)));
        assertTrue(shown().isEmpty());

        // two alarms of the known camera, a minute apart: both are shown
        for (String at : new String[] { "1700000000", "1700000060" }) {
            // The same Bundle is reused, so each put overwrites the previous alarm's values.
            data.putString("uid", CAM);
            data.putString("alert", "Alarm " + at);
            data.putString("event_type", "0");
            data.putString("received_at", at);
            startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, PushListenerService.class).putExtras(data));
            waitFor(() -> shown().contains("Alarm " + at));
            idle(10);
        }
    }

    /** An account made elsewhere (another phone or the web). */
    private void account(String email, String password) throws Exception {
        // Creates the account straight on the push server, outside the app; setting doOutput makes
        // the request a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/camera/app/v1/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The JSON is built by concatenation, so email and password must not contain quotes or
            // backslashes.
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the status.
        assertEquals(200, c.getResponseCode());
    }

    private ActivityController<MainActivity> logIn(String email, String password) throws Exception {
        account(email, password);
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_account)).setText(email);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        click(login, R.id.tv_login);
        // Builds MainActivity from the intent the login screen started; setup runs create, start
        // and resume, and the controller is returned so tests can pause and resume it.
        return Robolectric.buildActivity(MainActivity.class, startedActivity(MainActivity.class)).setup();
    }

    @Test
    public void xiaomiPhoneGivesTheCloudItsXiaomiIdAndThePushServerItsXgToken() throws Exception {
        // The Xiaomi brand is expected to make the app choose XG push and register with Xiaomi's
        // push as well.
        ShadowBuild.setBrand("Xiaomi");
        ActivityController<MainActivity> main = logIn("mi@example.com", "secret1");
        String udid = TPNSManager.getUDID(app);
        assertEquals(InitCamFragment.XG_PUSH, InitCamFragment.PUSH_TYPE);
        waitFor(() -> XGPush.XGPush_TOKEN != null && XGPush.XGPush_TOKEN.equals(server.pushToken(udid)));
        waitFor(() -> XiaoMiPushMessageReceiver.mXiaoMiRegId != null);

        // The Xiaomi id is only awaited on the cloud after a pause and resume.
        main.pause().resume();
        waitFor(() -> XiaoMiPushMessageReceiver.mXiaoMiRegId.equals(server.pushId("mi@example.com")));
    }

    @Test
    public void huaweiPhoneGivesTheCloudItsHmsToken() throws Exception {
        ShadowBuild.setBrand("HUAWEI");
        ActivityController<MainActivity> main = logIn("hw@example.com", "secret1");
        Intent[] token = new Intent[1];
        waitFor(() -> {
            // Drains the started-service queue, keeping the last intent with the HMS action.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (HmsMessageService.ACTION.equals(i.getAction())) {
                    token[0] = i;
                }
            }
            return token[0] != null;
        });
        startService(token[0]);
        // MainActivity's token thread and onResume share its pushId field, so an upload can go
        // out with the JPush id; each resume tries again, as the app does on a phone.
        long[] nextResume = {0};
        waitFor(() -> {
            // Pauses and resumes at most once per second of wall time, so the upload is retried
            // without flooding.
            if (System.currentTimeMillis() > nextResume[0]) {
                main.pause().resume();
                nextResume[0] = System.currentTimeMillis() + 1000;
            }
            return BradalinHmsMessageServices.mHuaWeiToken != null
                    && BradalinHmsMessageServices.mHuaWeiToken.equals(server.pushId("hw@example.com"));
        });
    }

    @Test
    public void doorbellCallRingsIsAnsweredIntoLiveViewOrHungUp() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Each media source reports a 3000 ms duration and no preparation delay; every player
        // created is recorded, so the last one is the ring.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        home(1, CAM);
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, MainActivity.class);
        // The running task list shows MainActivity on top, so the app sees itself in the
        // foreground when the call arrives.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        shadowOf(app).clearNextStartedActivities();

        // Event type "2000" on a type 1 camera is expected to open the call screen instead of
        // posting a notification.
        fcm(CAM, "2000", "1700001000");
        ActivityController<PhoneCallActivity> call = Robolectric.buildActivity(PhoneCallActivity.class, startedActivity(PhoneCallActivity.class)).setup();
        MediaPlayer ring = players.get(players.size() - 1);
        assertTrue(ring.isPlaying() && ring.isLooping());
        // The ring must be the app's raw audio1 resource, looping.
        assertEquals(DataSource.toDataSource(app, android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.audio1)),
                shadowOf(ring).getDataSource());
        // Answering must release the player (END), finish the call screen and open live view.
        click(call.get(), R.id.ibt_ringon);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        waitFor(() -> call.get().isFinishing());
        startedActivity(LiveViewNewActivity.class);
        // The first call screen is torn down before the second call arrives.
        call.pause().stop().destroy();

        fcm(CAM, "2000", "1700001060");
        ActivityController<PhoneCallActivity> second = Robolectric.buildActivity(PhoneCallActivity.class, startedActivity(PhoneCallActivity.class)).setup();
        MediaPlayer ring2 = players.get(players.size() - 1);
        assertTrue(ring2.isPlaying());
        // Hanging up releases the ring and finishes the screen; no notification is left from
        // either call.
        click(second.get(), R.id.ibt_ringoff);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring2).getState());
        assertTrue(second.get().isFinishing());
        assertTrue(shown().isEmpty());
    }
}
