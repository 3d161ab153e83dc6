/*
 * Tests for listing recorded events and playing them back, reached from a DVR channel's live view,
 * from an opened alarm notification, and by starting PlaybackActivity directly. Simulated events
 * are added with SimCameras.addEvent at times from minutesAgo. The event list is read back as row
 * texts of the form "CH1  <type>" and compared in order. The play helper drives either player
 * through pause, play, a seek and a back press, then checks the frame file named in the result.
 * LiveViewTest's static helpers supply the phone setup, the saved cameras and the view lookups.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Surface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradalin.iot.fragment.HomeFragment;
import com.melvirex.jpush.PushMessageReceiver;
import com.tutk.IOTC.NewMediaCodecMonitor;
import com.tutk.IOTC.SimCameras;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import cn.jpush.android.api.NotificationMessage;

import static com.soldavex.iotc.LiveViewTest.DVR;
import static com.soldavex.iotc.LiveViewTest.CAM;
import static com.soldavex.iotc.LiveViewTest.background;
import static com.soldavex.iotc.LiveViewTest.press;
import static com.soldavex.iotc.LiveViewTest.saved;
import static com.soldavex.iotc.LiveViewTest.text;
import static com.soldavex.iotc.LiveViewTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera's recorded events listed by time and played back, from the live view and from an alarm. */
public class PlaybackTest extends AppHost {

    @Before
    public void phone() {
        LiveViewTest.setUpPhone();
    }

    /** Whole seconds, as the camera keeps its event times. */
    static long minutesAgo(int minutes) {
        // Uses the default time zone. Milliseconds are zeroed before subtracting, e.g.
        // 10:15:42.318 minus 10 minutes gives 10:05:42.000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, -minutes);
        return c.getTimeInMillis();
    }

    static List<String> rows(Activity list) {
        List<View> found = new ArrayList<>();
        // Collects only the visible type texts inside the event list, in layout order.
        views(list.findViewById(R.id.lstEventList), R.id.txtEventListType, found);
        List<String> texts = new ArrayList<>();
        for (View v : found) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** The started activity's result handed back to the one that started it, as the system does. */
    static void returnResult(Activity from, Activity to) {
        // The started screen is finished first; the request is then peeked, not consumed, from
        // `from`, and `to`'s result code and intent are delivered to it.
        to.finish();
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle(100);
    }

    /** A DVR channel's events from its live view, all channels through the channel choice, one played in both players. */
    @Test
    public void eventListPlaysRecording() throws Exception {
        SimCameras.add(DVR, "admin123", 2, 2);
        // The expected rows below show that the last argument picks the channel (0 is CH1, 1 is
        // CH2) and that rows run newest first: 10, 30, then 60 minutes ago.
        SimCameras.addEvent(DVR, minutesAgo(60), 1, 20, 0);
        SimCameras.addEvent(DVR, minutesAgo(30), 1, 20, 1);
        SimCameras.addEvent(DVR, minutesAgo(10), 3, 20, 0);
        saved(DVR, "Shop", "admin123", 2);
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Names the two channels CH1 and CH2 so the grid and the event rows can show them.
        db.addChannel(DVR, "CH1", 0, 0);
        db.addChannel(DVR, "CH2", 1, 1);
        Activity grid = LiveViewTest.openFromList("Online");
        List<View> tiles = new ArrayList<>();
        waitFor(() -> {
            tiles.clear();
            views(grid.getWindow().getDecorView(), R.id.mVideoMonitor, tiles);
            return tiles.size() == 2;
        });
        tiles.get(0).performClick();
        Activity live = next(grid);
        waitFor(() -> live.findViewById(R.id.btn_eventlist).isEnabled());
        press(live, R.id.btn_eventlist);

        Activity list = next(live);
        assertEquals(EventListActivity.class, list.getClass());
        // Opened from CH1's live view, the list first holds only CH1's two events.
        waitFor(() -> rows(list).size() == 2);
        // The expected labels come from the app's own HomeFragment.getEventType for types 1 and 3.
        String motion = eventType(list, 1), io = eventType(list, 3);
        assertEquals(List.of("CH1  " + io, "CH1  " + motion), rows(list));
        assertEquals("CH1", text(list, R.id.bar_right_btn));
        press(list, R.id.bar_right_btn);
        Activity channels = next(list);
        assertEquals(EventSelectChannelActivity.class, channels.getClass());
        ((View) findText(channels, channels.getString(R.string.txtAll)).getParent()).performClick();
        press(channels, R.id.bar_right_btn);
        returnResult(list, channels);
        waitFor(() -> rows(list).size() == 3);
        assertEquals(List.of("CH1  " + io, "CH2  " + motion, "CH1  " + motion), rows(list));

        ListView events = list.findViewById(R.id.lstEventList);
        // Row 0 is the newest event, the type-3 one on CH1.
        events.performItemClick(events.getChildAt(0), 0, 0);
        Intent event = shadowOf(list).getNextStartedActivity();
        assertEquals(PlaybackNewActivity.class.getName(), event.getComponent().getClassName());
        // Both players get the same event intent; only their button and time-text ids differ.
        play(Robolectric.buildActivity(PlaybackNewActivity.class, event).setup(), R.id.btnPlayPause, R.id.textSeek);
        // PlaybackActivity has no caller in the app; it gets the same extras the list gives.
        play(Robolectric.buildActivity(PlaybackActivity.class, event).setup(), R.id.btn_playpause, R.id.text_seek);
    }

    static String eventType(Activity activity, int type) {
        return HomeFragment.getEventType(activity, type, false);
    }

    static View findText(Activity activity, String text) {
        List<View> all = new ArrayList<>();
        views(activity.getWindow().getDecorView(), View.NO_ID, all);
        views(activity.getWindow().getDecorView(), R.id.channel_name, all);
        for (View v : all) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Pause and play again, seek to three quarters, leave: the frame the player saved comes back with the result. */
    static void play(ActivityController<? extends Activity> screen, int playPause, int time) {
        Activity player = screen.get();
        // The time text is expected to end in "/00:00:20", a 20-second recording.
        waitFor(() -> text(player, time).endsWith("/00:00:20"));
        press(player, playPause);
        // While paused the button shows the play icon; pressing again brings back the pause icon.
        waitFor(() -> background(player, playPause) == R.drawable.btn_video_play);
        press(player, playPause);
        waitFor(() -> background(player, playPause) == R.drawable.btn_pause);

        SeekBar bar = player.findViewById(R.id.seek_progress);
        // x sits three quarters along the track inside the padding, e.g. width 1000 with 20
        // padding each side gives 20 + 960 × 0.75 = 740. On 20 seconds that is 15 s, hence the
        // wait for "00:00:1".
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        waitFor(() -> text(player, time).startsWith("00:00:1"));

        // Back is sent through onKeyDown. The lifecycle is then run to destroy before the saved
        // frame named in the file_path extra is expected to be non-empty.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        File frame = new File(shadowOf(player).getResultIntent().getStringExtra("file_path"));
        waitFor(() -> frame.length() > 0);
    }

    /** Tapping an alarm notification plays that event from the alarm's extras. */
    @Test
    public void alarmOpensPlayback() throws Exception {
        SimCameras.add(CAM, "admin123", 0, 1);
        long when = minutesAgo(5);
        SimCameras.addEvent(CAM, when, 1, 20, 0);
        saved(CAM, "Porch", "admin123", 0);
        Activity main = LiveViewTest.cameraList("Online");

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        // Reports a single running task with the camera list on top while the notification is
        // opened.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        // Builds a 15-character string: a 4-digit year, then the month (Calendar counts from 0,
        // hence +1) and day as 2 digits each, one weekday digit with Sunday as 0 (DAY_OF_WEEK is 1
        // for Sunday), then 2 digits each for hour, minute and second.
        String time = String.format("%04d%02d%02d%d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        // The notification extras carry the uid and that time string under mbExtraData.
        new PushMessageReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), new NotificationMessage(1,
                "Alarm", "Motion", "{\"uid\":\"" + CAM + "\",\"mbExtraData\":\"" + time + "\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaybackNewActivity.class.getName(), opened.getComponent().getClassName());

        Activity player = launch(PlaybackNewActivity.class, opened);
        waitFor(() -> text(player, R.id.textSeek).endsWith("/00:00:20"));
        // The frame is expected in the app's files directory, named uid_0_ plus the event time as
        // yyyyMMdd_HHmmss in the default time zone.
        File frame = new File(player.getFilesDir(), CAM + "_0_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(when) + ".png");
        waitFor(() -> frame.length() > 0);
    }

    /** PlaybackActivity opened in landscape, for a camera no longer listed, and on a start the camera leaves unanswered. */
    @Test
    public void playbackActivityInLandscapeWithoutCameraOrReply() throws Exception {
        SimCameras.add(CAM, "admin123", 0, 1);
        long when = minutesAgo(5);
        SimCameras.addEvent(CAM, when, 1, 20, 0);
        saved(CAM, "Porch", "admin123", 0);
        LiveViewTest.openFromList("Online");
        // A UTC calendar, because the event_time2 bytes are built from UTC fields.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(when);
        // event_time2 is eight bytes: the year split low byte first, then month 1 to 12, day, a
        // zero byte, hour, minute and second.
        Intent event = new Intent().putExtra("dev_uuid", HomeFragment.CameraList.get(0).getUUID())
                .putExtra("camera_channel", 0).putExtra("view_acc", "admin").putExtra("view_pwd", "admin123")
                .putExtra("event_time2", new byte[] { (byte) c.get(Calendar.YEAR), (byte) (c.get(Calendar.YEAR) >> 8),
                        (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH), 0,
                        (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) });

        // in landscape the replies and frames arrive with no button or seek bar on the screen
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The player is built while the display is rotated.
        ActivityController<PlaybackActivity> wide = Robolectric.buildActivity(PlaybackActivity.class, event).setup();
        waitFor(() -> ((NewMediaCodecMonitor) wide.get().findViewById(R.id.hardMonitor)).getVideoWidth() > 0);
        // Keeps the player running at least one more wall-clock second after its first frame
        // before it is torn down.
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        wide.pause().stop().destroy();
        // Rotation is reset so the later players start in portrait.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);

        // "removed" matches no listed camera; the test only needs setup to finish without
        // throwing.
        Robolectric.buildActivity(PlaybackActivity.class, new Intent(event).putExtra("dev_uuid", "removed")).setup();

        // the camera goes silent: after the 5 s timeout the play button can be pressed again
        SimCameras.setOnline(CAM, false);
        Activity player = Robolectric.buildActivity(PlaybackActivity.class, event).setup().get();
        // The first wait covers the 5 s timeout of the start request. The press then disables the
        // button until a second 5 s wait restores the play icon and re-enables it.
        idle(5000);
        press(player, R.id.btn_playpause);
        assertFalse(player.findViewById(R.id.btn_playpause).isEnabled());
        idle(5000);
        assertEquals(R.drawable.btn_video_play, background(player, R.id.btn_playpause));
        assertTrue(player.findViewById(R.id.btn_playpause).isEnabled());
    }
}
