/*
 * Checks the home tab's camera list. Before each test an account is signed in and three cameras of
 * types 0, 2 and 3 are bound, stored locally and simulated by SimCameras. The first camera's uid
 * is also set as a push tag. Tests wait for each row's status label and check that tapping a row
 * starts the live view for its type. They also check that an offline camera reconnects on request,
 * that a long press removes a camera everywhere, and that the share button opens its dialog. Rows
 * are located by the name they show.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.fragment.InitCamFragment;
import com.melvirex.jpush.JpushUtil;
import com.tutk.IOTC.SimCameras;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camera list of the home tab. */
public class CameraListTest extends AppHost {

    /**
     * Set by each test when it launches MainActivity, and read by the row helpers.
     */
    private Activity main;

    @Before
    public void signedInWithCameras() throws Exception {
        signIn("ann@example.com", "secret1");
        addCamera("CAMERA00000000000001", "Garden", "pass1234", 0);
        addCamera("DVR00000000000000001", "Shop", "pass1234", 2);
        addCamera("FISHEYE0000000000001", "Hall", "pass1234", 3);
        SimCameras.initialise();
        SimCameras.add("CAMERA00000000000001", "pass1234", 0, 1);
        SimCameras.add("DVR00000000000000001", "pass1234", 2, 4);
        SimCameras.add("FISHEYE0000000000001", "pass1234", 3, 1);
        // The tag is added so the removal test can check that deleting the camera drops it.
        JpushUtil.addTags(RuntimeEnvironment.getApplication(), "CAMERA00000000000001");
    }

    /**
     * Reads the push library's preference file and returns an empty set when no tags are stored.
     */
    private static java.util.Set<String> pushTags() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cn.jpush.android", 0)
                .getStringSet("tags", java.util.Collections.emptySet());
    }

    /**
     * Returns the direct child of cam_list_ll that shows the name anywhere inside it. It returns
     * null when no row does, which the removal test waits for.
     */
    private View row(String name) {
        ViewGroup list = main.findViewById(R.id.cam_list_ll);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String status(String name) {
        View row = row(name);
        return row == null ? null : ((TextView) row.findViewById(R.id.btn_tv_online)).getText().toString();
    }

    /**
     * Each event goes to the row's image at (1, 1), inside its bounds.
     */
    private void touch(String name, int action) {
        long now = SystemClock.uptimeMillis();
        row(name).findViewById(R.id.item_image).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * Delivers DOWN and UP to the image, then performs its click, then idles 100 ms so the started
     * activity is recorded.
     */
    private void tap(String name) {
        touch(name, MotionEvent.ACTION_DOWN);
        touch(name, MotionEvent.ACTION_UP);
        row(name).findViewById(R.id.item_image).performClick();
        idle(100);
    }

    @Test
    public void eachCameraConnectsAndOpensTheLiveViewOfItsType() throws Exception {
        main = launch(MainActivity.class, null);
        waitFor(() -> "Online".equals(status("Garden")) && "Online".equals(status("Shop"))
                && "Online".equals(status("Hall")));
        // Drains the activities started so far, so the call after the taps lists only the three
        // live views.
        started(main);
        tap("Garden");
        tap("Shop");
        tap("Hall");
        // Oldest first: type 0 (Garden) opens LiveViewNewActivity, type 2 (Shop) opens
        // ChannelViewActivity, and type 3 (Hall) opens FisheyeLiveViewActivity.
        assertEquals(java.util.Arrays.asList(LiveViewNewActivity.class.getName(),
                ChannelViewActivity.class.getName(), FisheyeLiveViewActivity.class.getName()), started(main));
    }

    @Test
    public void anOfflineCameraIsReconnectedOnRequest() throws Exception {
        // The camera is offline at launch and back online before the tap, so confirming the
        // reconnect can succeed.
        SimCameras.setOnline("CAMERA00000000000001", false);
        main = launch(MainActivity.class, null);
        waitFor(() -> "Offline".equals(status("Garden")));
        SimCameras.setOnline("CAMERA00000000000001", true);
        tap("Garden");
        clickDialog("Yes");
        waitFor(() -> "Online".equals(status("Garden")));
    }

    @Test
    public void longPressRemovesTheCameraHereAndOnTheServer() throws Exception {
        main = launch(MainActivity.class, null);
        waitFor(() -> "Online".equals(status("Garden")));
        // DOWN without UP, then 700 ms of idling, exceeds the platform's long-press timeout, so
        // the delete confirmation appears.
        touch("Garden", MotionEvent.ACTION_DOWN);
        idle(700);
        clickDialog("Yes");
        waitFor(() -> row("Garden") == null);
        // Three cameras minus the removed one leave 2, both in memory and in the local device
        // table.
        assertEquals(2, InitCamFragment.CameraList.size());
        assertEquals(2, new DatabaseManager(main).getReadableDatabase()
                .rawQuery("SELECT * FROM device", null).getCount());
        assertFalse(pushTags().contains("CAMERA00000000000001"));
        // Removing the camera on the server again must not return code 2000, so the earlier
        // removal already reached the server.
        assertFalse(call("camera/app/v1/removeCamera", new org.json.JSONObject()
                .put("uid", "CAMERA00000000000001")).getCode() == 2000);
    }

    @Test
    public void shareShowsTheCamerasQrCode() throws Exception {
        main = launch(MainActivity.class, null);
        waitFor(() -> "Online".equals(status("Garden")));
        // The share button of the row opens a DialogCorner that is showing.
        row("Garden").findViewById(R.id.img_dev_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCorner);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
