/*
 * Runs the alarm-records tab end to end against the cloud replacement. Each test registers an
 * account with two cameras and a doorbell, signs it in on the phone, and opens the tab from
 * MainActivity. The tests then check paging, the device, type and date filters, read marking,
 * deletion, and opening a picture. The static helpers are also used by CloudServicesTest: they
 * find a view by the text it shows and tap its nearest clickable ancestor, confirm the latest
 * dialog, and send a touch to a calendar day cell. Each action idles the main looper so the app's
 * posted work runs before the next assertion.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.SnapshotLocalActivity;
import com.haibin.calendarview.CalendarView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.soldavex.iotc.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm-records tab of MainActivity (SceneFragment) over the seeded messages of three
 * cameras: today 12 on camera 001 (4 people, 8 motion), 2 on camera 002, 2 doorbell calls, and
 * one motion of camera 001 yesterday.
 */
public class AlarmRecordsTest extends AppHost {
    /**
     * Set by openAlarmRecords so a test can later query the server with the same token.
     */
    private CloudAccount account;

    private Activity openAlarmRecords() throws Exception {
        // register names each device "Cam " plus the last three characters of its uid; for example
        // "CAMERA00000000000002".substring(17) gives "Cam 002", the name the device filter is
        // tapped by below.
        account = CloudAccount.register("alarm@example.com", "CAMERA00000000000001", "CAMERA00000000000002", "DOORBELL000000000003").signInHere();
        Activity main = launch(MainActivity.class, null);
        // The scene tab must be on screen before it is clicked, or the click does not count as a
        // user's.
        assertTrue(main.findViewById(R.id.lly_scene).isShown());
        click(main, R.id.lly_scene);
        return main;
    }

    /**
     * Counts adapter items rather than laid-out children, so rows scrolled out of view still
     * count.
     */
    private static int count(Activity main) {
        return ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void listsFiltersAndPagesTheAlarmMessages() throws Exception {
        Activity main = openAlarmRecords();
        // The first page holds 10 rows; loading more brings all 16 of today's messages (12 + 2 +
        // 2).
        waitFor(() -> count(main) == 10);
        ((RefreshLayout) main.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> count(main) == 16);

        click(main, R.id.ly_device_filter);
        tap(main.findViewById(R.id.list_search_device), "Cam 002");
        waitFor(() -> count(main) == 2);
        click(main, R.id.ly_type_title);
        tap(main.findViewById(R.id.list_search_alarm), "Motion detection");
        // Camera 002 plus the motion type leaves one message.
        waitFor(() -> count(main) == 1);
        click(main, R.id.ly_device_filter);
        tap(main.findViewById(R.id.list_search_device), "All");
        // With All devices and the motion filter still set: 8 motions of camera 001 plus 1 of
        // camera 002 gives 9.
        waitFor(() -> count(main) == 9);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        click(main, R.id.ly_calendar_title);
        // tapDay only works on the month the calendar shows, so when yesterday lies in the
        // previous month the calendar is paged back first.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            click(main, R.id.im_calender_previous);
        }
        tapDay(main.findViewById(R.id.calendar), yesterday);
        // Yesterday has a single message, the motion of camera 001.
        waitFor(() -> count(main) == 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), ((TextView) main.findViewById(R.id.tv_tiem_filter)).getText().toString());
    }

    @Test
    public void marksReadCountsUnreadAndDeletesOneOrMany() throws Exception {
        Activity main = openAlarmRecords();
        // Opening the tab marks the alarm messages read; the camera's online notice stays unread.
        waitFor(() -> SPUtil.get(main, "unreadMsg", "").toString().contains("\"sum\":1"));
        // The detection counter is already zero once the sum has reached one.
        assertTrue(SPUtil.get(main, "unreadMsg", "").toString().contains("\"detection\":0"));
        waitFor(() -> count(main) == 10);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The assertions rely on the missed doorbell call being the top row.
        assertEquals("Doorbell-missed", title(list, 0));

        // A long press on the row asks for confirmation, and confirming deletes that one message,
        // so the next doorbell row moves to the top.
        list.getChildAt(0).findViewById(R.id.rl_item_device).performLongClick();
        confirm();
        waitFor(() -> "Doorbell-answered".equals(title(list, 0)));

        click(main, R.id.iv_right);
        // The right button puts the list in edit mode, and the bottom tab bar is hidden while it
        // lasts.
        assertEquals(View.GONE, main.findViewById(R.id.ly_bottom_tab).getVisibility());
        click(main, R.id.im_left);
        click(main, R.id.ly_delete);
        confirm();
        waitFor(() -> count(main) == 5);
        // After the bulk delete the bottom tab bar is visible again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_bottom_tab).getVisibility());
    }

    @Test
    public void opensAPictureAndDeletesItThere() throws Exception {
        Activity main = openAlarmRecords();
        waitFor(() -> count(main) == 10);
        // The tap goes to the row holding this text, which opens the local snapshot viewer.
        tap(main.findViewById(R.id.recyclerView), "Two people passed by");
        Activity snapshot = next(main);
        assertEquals(SnapshotLocalActivity.class, snapshot.getClass());
        ViewPager pager = snapshot.findViewById(R.id.picViewPager);
        // The test expects the pager to hold the 10 loaded messages and to open at index 3.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((TextView) snapshot.findViewById(R.id.tv_context)).getText().toString().contains("2"));

        // Deleting inside the viewer finishes it with RESULT_OK. The server's camera 002 list of
        // type 3 drops from the 2 seeded messages to 1.
        click(snapshot, R.id.im_del);
        confirm();
        waitFor(snapshot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(snapshot).getResultCode());
        assertEquals(1, account.call("/api/message/list", "{\"deviceNo\":\"CAMERA00000000000002\",\"type\":3}")
                .getAsJsonObject("result").getAsJsonArray("result").size());
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Handles both the AndroidX and the framework AlertDialog, clicks the positive button of the
     * newest dialog, then idles 100 ms so the result is applied.
     */
    static void confirm() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle(100);
    }

    /** Taps the text as a user would: the row or tile that holds it takes the tap. */
    static void tap(View root, String text) {
        // Climbs from the matching text view to the first ancestor that has a click listener. A
        // label inside a list row or tile therefore clicks the row, as a finger would.
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(100);
    }

    /**
     * A depth-first search that skips any subtree that is not VISIBLE and returns the first
     * TextView, in child order, whose text equals the given string exactly.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger tap on the day's cell: a 40 dp week bar, then rows of 90 px (SceneFragment's). */
    private static void tapDay(CalendarView calendar, Calendar day) {
        // Computes the cell index from the weekday of the 1st (Sunday is 0) plus the day minus
        // one. For example, a month starting on Wednesday (DAY_OF_WEEK 4) and day 10 give 3 + 9 =
        // 12, so column 5 and row 1. That yields x = 5.5 widths of one seventh, and y = the week
        // bar's pixels + 1.5 × 90.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7f;
        float y = Math.round(40 * calendar.getResources().getDisplayMetrics().density) + (cell / 7 + 0.5f) * 90;
        // DOWN and UP share one time and position, so the calendar sees a tap rather than a drag
        // or a long press.
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }
}
