/*
 * Robolectric tests that drive the app from the camera list into the live view of a single camera,
 * a DVR channel grid and a fisheye camera, all backed by simulated devices from SimCameras. Each
 * test adds a simulated device and a matching saved record through saved, opens the list, and taps
 * the camera. It then presses controls and waits for visible results: button backgrounds, text
 * colours, files under external storage, or the video mode the simulator reports. The @Before
 * method runs setUpPhone, which initialises SimCameras, before any device is added. The static
 * helpers are also used by PlaybackTest and MultiViewTest.
 */
package com.soldavex.iotc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.util.DataUtil;
import com.soldavex.iotc.utils.SPUtil;
import com.tutk.IOTC.SimCameras;
import com.tutk.IOTC.VideoMonitor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live view of a single camera, a DVR's channels and a fisheye camera, opened from the camera list. */
public class LiveViewTest extends AppHost {

    /**
     * Fixed UIDs for the three simulated devices; they also form storage paths such as
     * Snapshot/<uid>/CH1, and PlaybackTest imports CAM and DVR.
     */
    static final String CAM = "SIMCAM0000000001", DVR = "SIMDVR0000000001", FISH = "SIMFSH0000000001";

    /** A guest user whose phone has storage and a microphone, and allows the app both. */
    @Before
    public void phone() {
        // Kept in a static helper so the other test classes prepare the phone the same way without
        // extending this class.
        setUpPhone();
    }

    static void setUpPhone() {
        SimCameras.initialise();
        DataUtil.setLoginMode(RuntimeEnvironment.getApplication(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the storage root with 1 << 20 = 1048576 blocks in all and 1 << 19 = 524288
        // free and available, so any free-space check on that path sees half of it free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Granting storage and microphone up front keeps the tests from depending on a runtime
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** A camera added earlier, as the add flow leaves it in the local database. */
    static void saved(String uid, String name, String password, int type) {
        // The arguments are name, uid, two empty strings, "admin" as the view account, the
        // password, 0, 0 and the type. The tests pass type 0 for the single camera, 2 for the DVR
        // and 3 for the fisheye.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice(name, uid, "", "", "admin", password, 0, 0, type);
        // The password is also stored under uid + "_passwd", e.g. "SIMCAM0000000001_passwd". The
        // wrong-password test puts "guess1" in both places while the simulator expects "admin".
        SPUtil.put(RuntimeEnvironment.getApplication(), uid + "_passwd", password);
    }

    /** Opens the camera list and waits for the camera's status. */
    static Activity cameraList(String status) {
        Activity main = launch(MainActivity.class, null);
        // contentEquals compares the CharSequence itself, so styled text with the same characters
        // still matches.
        waitFor(() -> status.contentEquals(((TextView) main.findViewById(R.id.btn_tv_online)).getText()));
        return main;
    }

    /** Taps the camera's picture in the list (a touch, then the click) and starts what it opens. */
    static Activity tapCamera(Activity main) throws Exception {
        View item = main.findViewById(R.id.item_image);
        // Both events share downTime t and the up event comes 50 ms later, so this reads as a
        // short tap; MultiViewTest gets a long press by sending only the down event and idling 700
        // ms.
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the click handler run and queue its activity start before next() picks it up.
        idle(100);
        return next(main);
    }

    static Activity openFromList(String status) throws Exception {
        return tapCamera(cameraList(status));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a button the user can press (an enabled one). */
    static void press(Activity activity, int id) {
        // The message is the resource entry name, e.g. "btnSound enabled", so a failure names the
        // disabled button. This way a test presses only what a user could.
        assertTrue(activity.getResources().getResourceEntryName(id) + " enabled", activity.findViewById(id).isEnabled());
        click(activity, id);
    }

    static int background(Activity activity, int id) {
        // Gives the drawable resource the background was created from; tests compare it with ids
        // such as R.drawable.btn_tb_sound_h to read a toggle's state.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static boolean hasFile(String dir, String suffix) {
        // dir is relative to the external storage root, e.g. "Record/SIMCAM0000000001/CH1".
        // listFiles returns null while the directory doesn't exist, which counts as no file yet.
        File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
        if (files != null) {
            for (File f : files) {
                // A zero-length file doesn't count, so a file that has only just been created
                // doesn't pass.
                if (f.getName().endsWith(suffix) && f.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types into the password or name field of the dialog shown last and presses its OK. */
    static void answer(String... fields) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One value fills the single edtText field of a name or password prompt. Any other count
        // uses the old, new and confirm fields of the password-change dialog.
        int[] ids = fields.length == 1 ? new int[] { R.id.edtText }
                : new int[] { R.id.edtOldPassword, R.id.edtNewPassword, R.id.edtConfirmPassword };
        for (int i = 0; i < fields.length; i++) {
            ((TextView) dialog.findViewById(ids[i])).setText(fields[i]);
        }
        // performClick returns true only when a click listener ran, so this fails if OK has no
        // listener attached.
        assertTrue(dialog.findViewById(R.id.btnOK).performClick());
        idle(100);
    }

    /**
     * Depth-first walk, including the root, that appends every visible view with the given id.
     * Passing View.NO_ID collects views without an id, which the popup-menu search and findText
     * depend on.
     */
    static void views(View view, int id, List<View> found) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static boolean showsVideo(Activity live) {
        // A monitor counts as showing video once it reports a video width above zero.
        return ((VideoMonitor) live.findViewById(R.id.mVideoMonitor)).getVideoWidth() > 0;
    }

    /** Listen, talk, snapshot, record, quality, flip and rename on a single camera's live view. */
    @Test
    public void singleCameraLiveViewControls() throws Exception {
        SimCameras.add(CAM, "admin123", 0, 1);
        saved(CAM, "Porch", "admin123", 0);
        Activity live = openFromList("Online");
        assertEquals(LiveViewNewActivity.class, live.getClass());
        waitFor(() -> "Online".equals(text(live, R.id.btn_ConnectionStatus)));
        // After Online, a click on the status row starts the stream; the wait then needs both a
        // frame and an enabled sound button.
        click(live, R.id.rl_online);
        waitFor(() -> showsVideo(live) && live.findViewById(R.id.btnSound).isEnabled());

        press(live, R.id.btnSound);
        waitFor(() -> background(live, R.id.btnSound) == R.drawable.btn_tb_sound_h);
        press(live, R.id.btnSpeaker);
        waitFor(() -> background(live, R.id.btnSpeaker) == R.drawable.btn_lv_talking_h);

        press(live, R.id.buttonSnapshot);
        waitFor(() -> hasFile("Snapshot/" + CAM + "/CH1", ".png"));
        press(live, R.id.buttonRecording);
        waitFor(() -> live.findViewById(R.id.layoutRecording).getVisibility() == View.VISIBLE);
        // 600 ms of real time passes between starting and stopping, so the recording has time to
        // run before the second press.
        Thread.sleep(600);
        press(live, R.id.buttonRecording);
        waitFor(() -> hasFile("Record/" + CAM + "/CH1", ".mp4"));

        // The quality menu opens from buttonQVGA. Picking btnMIN is confirmed by its text taking
        // the highlight colour.
        press(live, R.id.buttonQVGA);
        press(live, R.id.btnMIN);
        int highlight = live.getResources().getColor(R.color.bg_hightlight);
        waitFor(() -> ((TextView) live.findViewById(R.id.btnMIN)).getCurrentTextColor() == highlight);
        press(live, R.id.buttonVertical);
        // videoMode(CAM, 0) == 1 confirms the flip reached the simulated camera.
        waitFor(() -> SimCameras.videoMode(CAM, 0) == 1);

        click(live, R.id.tvTitle);
        answer("Front door");
        waitFor(() -> "Front door".equals(text(live, R.id.tvTitle)));

        // leaving it leaves its last picture where the camera list reads the camera's thumbnail
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(live);
        assertTrue(hasFile("Thumbnail/" + CAM + "/Snapshot", "Snapshot.png"));
    }

    /** The DVR grid: pick the channels shown, tap one, switch to another in its live view. */
    @Test
    public void dvrGridOpensChosenChannel() throws Exception {
        SimCameras.add(DVR, "admin123", 2, 4);
        saved(DVR, "Shop", "admin123", 2);
        Activity grid = openFromList("Online");
        // A type-2 device opens the channel grid rather than a live view.
        assertEquals(ChannelViewActivity.class, grid.getClass());
        waitFor(() -> grid.findViewById(R.id.btn_monitor_place) != null);
        grid.findViewById(R.id.btn_monitor_place).performClick();
        Activity select = next(grid);
        assertEquals(SelectChannelActivity.class, select.getClass());
        waitFor(() -> select.findViewById(R.id.channel_name) != null);
        // btn_select and then the right bar button confirm the channel choice; the grid is then
        // expected to show four visible monitors.
        press(select, R.id.btn_select);
        press(select, R.id.bar_right_btn);

        List<View> tiles = new ArrayList<>();
        waitFor(() -> {
            // views only appends, so the list is cleared on each poll; otherwise counts from
            // earlier polls would pile up.
            tiles.clear();
            views(grid.getWindow().getDecorView(), R.id.mVideoMonitor, tiles);
            return tiles.size() == 4;
        });
        // Index 2 is the third monitor in traversal order, which opens titled "CH3".
        tiles.get(2).performClick();
        Activity live = next(grid);
        assertEquals(DvrLiveViewNewActivity.class, live.getClass());
        assertEquals("CH3", text(live, R.id.tvTitle));
        waitFor(() -> showsVideo(live));

        click(live, R.id.bar_right_imgBtn);
        // The channel menu is the latest popup window. Its rows have no id, so they are collected
        // with View.NO_ID and matched by their text.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<View> rows = new ArrayList<>();
        views(menu, View.NO_ID, rows);
        for (View row : rows) {
            if (row instanceof TextView && "CH2".contentEquals(((TextView) row).getText())) {
                row.performClick();
            }
        }
        waitFor(() -> "CH2".equals(text(live, R.id.tvTitle)) && showsVideo(live));
    }

    /** A fisheye camera's live view starts and its controls work (the GL dewarp itself is not drawn here). */
    @Test
    public void fisheyeLiveViewControls() throws Exception {
        SimCameras.add(FISH, "admin123", 3, 1);
        saved(FISH, "Hall", "admin123", 3);
        Activity live = openFromList("Online");
        assertEquals(FisheyeLiveViewActivity.class, live.getClass());
        waitFor(() -> "Online".equals(text(live, R.id.btn_ConnectionStatus)));
        click(live, R.id.rl_online);
        // Unlike the single-camera test, this waits only for the sound button and not for a
        // decoded frame.
        waitFor(() -> live.findViewById(R.id.btn_sound).isEnabled());

        press(live, R.id.btn_sound);
        waitFor(() -> background(live, R.id.btn_sound) == R.drawable.btn_tb_sound_h);
        press(live, R.id.btn_speaker);
        waitFor(() -> background(live, R.id.btn_speaker) == R.drawable.btn_lv_talking_h);
        press(live, R.id.button_recording);
        waitFor(() -> live.findViewById(R.id.layoutRecording).getVisibility() == View.VISIBLE);
        Thread.sleep(600);
        press(live, R.id.button_recording);
        waitFor(() -> hasFile("Record/" + FISH + "/CH1", ".mp4"));
        press(live, R.id.button_QVGA);
        press(live, R.id.btnMIN);
        int highlight = live.getResources().getColor(R.color.bg_hightlight);
        waitFor(() -> ((TextView) live.findViewById(R.id.btnMIN)).getCurrentTextColor() == highlight);

        press(live, R.id.button_vertical);
        waitFor(() -> SimCameras.videoMode(FISH, 0) == 1);

        int before = dewarpIcon(live);
        press(live, R.id.btn_DewarpMode);
        // The dewarp button switches between the flat and panorama icons; whichever it starts on,
        // one press must show the other.
        assertEquals(before == R.drawable.btn_dewarp_fisheye_flat ? R.drawable.btn_dewarp_fisheye_pano
                : R.drawable.btn_dewarp_fisheye_flat, dewarpIcon(live));
        click(live, R.id.tvTitle);
        answer("Hallway");
        // No wait here, so the rename has to show at once, both in the title and in the shared
        // DeviceList entry.
        assertEquals("Hallway", text(live, R.id.tvTitle));
        assertEquals("Hallway", InitCamActivity.DeviceList.get(0).NickName);
    }

    static int dewarpIcon(Activity live) {
        return shadowOf(((ImageButton) live.findViewById(R.id.btn_DewarpMode)).getDrawable()).getCreatedFromResId();
    }

    /** A wrong stored password is asked for again; a weak one is offered a change, which the camera takes. */
    @Test
    public void wrongPasswordPromptAndPasswordChange() throws Exception {
        // The simulator expects "admin" while the saved record holds "guess1", so the first
        // connection is refused.
        SimCameras.add(FISH, "admin", 3, 1);
        saved(FISH, "Hall", "guess1", 3);
        Activity live = openFromList("Online");
        waitFor(() -> "Wrong password".equals(text(live, R.id.btn_ConnectionStatus)));
        idle(1500); // the user reads the prompt; the camera list drops the refused session meanwhile
        click(live, R.id.rl_online);
        // A single value fills the password prompt that the status row opens after a refusal.
        answer("admin");
        waitFor(() -> "Online".equals(text(live, R.id.btn_ConnectionStatus)));
        // The corrected password is written back into shared DeviceList entry 0.
        assertEquals("admin", InitCamActivity.DeviceList.get(0).View_Password);

        // Once online with the weak password, the same row offers a password change, identified by
        // its message text.
        click(live, R.id.rl_online);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(live.getString(R.string.txt_modify_camera_password), text(offer, R.id.txt_dialog_message));
        // The left button accepts the offer and opens the three-field change dialog.
        offer.findViewById(R.id.btn_dialog_left).performClick();
        idle(100);
        answer("admin", "door2024", "door2024");
        waitFor(() -> live.getString(R.string.txt_Change_Password_Success)
                .equals(text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message)));
        assertEquals("door2024", InitCamActivity.DeviceList.get(0).View_Password);
        // Closing the success message's single button is followed by the status returning to
        // Online.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle).performClick();
        waitFor(() -> "Online".equals(text(live, R.id.btn_ConnectionStatus)));
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null instead of throwing when the latest dialog lacks the view, so the poll
        // above can run while an earlier dialog is still the latest.
        return view == null ? null : view.getText().toString();
    }

    /** A camera that drops off shows offline; once it is back, a tap reconnects and the video plays. */
    @Test
    public void reconnectAfterCameraComesBack() throws Exception {
        SimCameras.add(CAM, "admin123", 0, 1);
        saved(CAM, "Porch", "admin123", 0);
        // The list reaches Online first, so the camera goes offline only after it has been seen
        // connected.
        Activity main = cameraList("Online");
        SimCameras.setOnline(CAM, false);
        Activity live = tapCamera(main);
        waitFor(() -> "Offline".equals(text(live, R.id.btn_ConnectionStatus)));

        SimCameras.setOnline(CAM, true);
        // The first click reconnects; like the other live-view tests, a second click is needed to
        // start the video.
        click(live, R.id.rl_online);
        waitFor(() -> "Online".equals(text(live, R.id.btn_ConnectionStatus)));
        click(live, R.id.rl_online);
        waitFor(() -> showsVideo(live));
    }
}
