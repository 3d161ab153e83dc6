/*
 * Robolectric tests that drive the app's device settings screens against a simulated camera and
 * check each change in three places: the screen, the simulated camera's state read through
 * SimState, and the app's device database row. Most tests store one DVR with camera(), open the
 * home list, and tap it with openLive(), which records the live view in the live field.
 * reopenSettings() then opens settings from that field, so openLive() must run before it. Each
 * test usually backs out and reopens the screen, so the value shown after the change has to be
 * read back from the camera.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.login.LoginActivity;
import com.bradalin.iot.fragment.InitCamFragment;
import com.bradalin.iot.util.DataUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldavex.iotc.utils.SPUtil;
import com.tutk.IOTC.SimCameras;
import com.tutk.IOTC.SimState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device settings that a DVR's live view opens, or a single camera's (EditDeviceActivity
 * and the screens it leads to), each read from, changed on and read back from the simulated camera.
 */
public class DeviceSettingsTest extends AppHost {

    /**
     * The same UID keys the simulated camera, the stored database row and the lookups in sim() and
     * db(), so all three must agree.
     */
    private static final String UID = "SIMSET0000000000001";
    /**
     * Used as the simulated camera's password and the stored one; the password tests type it as
     * the old password.
     */
    private static final String PWD = "Pass1234";

    /**
     * Stays null until openLive() or the single-camera test assigns it; reopenSettings() and
     * several back() calls read it.
     */
    private Activity live;

    /** A stored DVR that the camera stand-in answers for. */
    private static Context camera() {
        Context context = RuntimeEnvironment.getApplication();
        SimCameras.initialise();
        SimCameras.add(UID, PWD, 2, 4);
        // The row carries the same UID and password as the simulated camera added just above.
        new DatabaseManager(context).addDevice("Garage", UID, "", "", "admin", PWD, 3, 0, 2);
        return context;
    }

    /** A guest's home list with the DVR, its live view, and the settings that view opens. */
    private Activity openSettings() throws Exception {
        DataUtil.setLoginMode(camera(), true);
        return openSettings(launch(MainActivity.class, null));
    }

    /**
     * Unlike the no-argument overload, this one calls neither camera() nor setLoginMode(), so
     * tests that log in or change SimState first can still use it.
     */
    private Activity openSettings(Activity main) throws Exception {
        openLive(main);
        return reopenSettings();
    }

    /** A tap on the camera in the home list opens its live view once it is online. */
    private void openLive(Activity main) throws Exception {
        // Only the first list entry is checked and tapped, which holds because every test stores a
        // single device.
        waitFor(() -> !InitCamFragment.DeviceList.isEmpty() && InitCamFragment.DeviceList.get(0).Online);
        View item = main.findViewById(R.id.item_image);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, both with down time t, make a tap on the
        // item.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the tap's click run so that next() finds the activity it started.
        idle(100);
        live = next(main);
        // The user waits for the live view to show the camera before going to its settings.
        waitFor(() -> InitCamFragment.CameraList.get(0).TK_isChannelConnected(0));
    }

    /** The live view's settings button; the settings show once the camera's system parameters came. */
    private Activity reopenSettings() throws Exception {
        Activity edit = open(live, R.id.bar_right_imgBtn);
        // Tests read settings text and switches straight after this returns, so they depend on
        // this wait.
        waitFor(() -> edit.findViewById(R.id.layout_setting_content).getVisibility() == View.VISIBLE);
        return edit;
    }

    /**
     * Clicks the view with the given id and returns the activity that click started.
     */
    private static Activity open(Activity from, int row) throws Exception {
        click(from, row);
        return next(from);
    }

    /** Back on a screen (unless it closed itself), its result handed to the screen below. */
    private static void back(Activity child, Activity parent) {
        // A screen that finished itself after a list pick is not sent a second back key.
        if (!child.isFinishing()) {
            child.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // Robolectric does not pass results between activities on its own, so the child's result
        // code and intent are delivered to the parent here, with the child's intent as the
        // request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(100);
    }

    private static void pick(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The row view comes from the list's own adapter, and position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    private static void type(Object window, int id, String text) {
        // Looks the field up under the window's decor view, so a dialog's fields can be filled the
        // same way as an activity's; any other type fails the cast.
        View root = window instanceof Dialog ? ((Dialog) window).getWindow().getDecorView() : ((Activity) window).getWindow().getDecorView();
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String clickDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the click because the click may dismiss the dialog.
        String message = ((TextView) dialog.findViewById(R.id.txt_dialog_message)).getText().toString();
        // performClick() returns true only when a click listener ran, so a button that does
        // nothing fails the test.
        assertTrue(dialog.findViewById(buttonId).performClick());
        idle(100);
        return message;
    }

    private static String toast() {
        // Gives null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Object sim(String field) {
        return SimState.get(UID, field);
    }

    private static String db(String column) {
        try (DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication());
                Cursor c = manager.getReadableDatabase().rawQuery("SELECT " + column + " FROM device WHERE dev_uid = ?", new String[] { UID })) {
            // Gives null when the row is gone, which the removal test relies on.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private JsonObject cloud(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Turning output on makes HttpURLConnection send a POST with the JSON body written below.
        c.setDoOutput(true);
        // Registration is called without a token, so the header is only set when one is given.
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The response is parsed as a JSON object; for an error status, getInputStream() throws
        // instead.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void aSingleCamerasLiveViewOpensItsSettings() throws Exception {
        LiveViewTest.setUpPhone();
        // This camera is added next to setUpPhone()'s setup instead of through camera(), so no DVR
        // row is stored.
        SimCameras.add(LiveViewTest.CAM, PWD, 0, 1);
        LiveViewTest.saved(LiveViewTest.CAM, "Porch", PWD, 0);
        live = LiveViewTest.openFromList("Online");
        waitFor(() -> InitCamFragment.CameraList.get(0).TK_isChannelConnected(0));
        // Settings opened from a single camera's live view must carry that camera's uid in the
        // dev_uid extra.
        assertEquals(LiveViewTest.CAM, reopenSettings().getIntent().getStringExtra("dev_uid"));
    }

    @Test
    public void recordingModeIsReadChangedAndReadBack() throws Exception {
        Activity edit = openSettings();
        assertEquals("Alarm recording", text(edit, R.id.tvRecording));

        Activity mode = open(edit, R.id.layoutRecording);
        // The list id lvTimeZone is reused by the recording-mode screen; the first row is expected
        // to give recordType 4 on the camera.
        pick(mode, R.id.lvTimeZone, 0);
        // Choosing a row closes the screen by itself, so back() sends no key here and only passes
        // the result on.
        waitFor(mode::isFinishing);
        back(mode, edit);
        assertEquals("All-day recording", text(edit, R.id.tvRecording));
        assertEquals(4, sim("recordType"));

        back(edit, live);
        // The reopened settings read the mode back from the camera, not from the earlier screen.
        assertEquals("All-day recording", text(reopenSettings(), R.id.tvRecording));
    }

    @Test
    public void rebootIsAnsweredByTheCamera() throws Exception {
        Activity edit = openSettings();
        click(edit, R.id.layoutReboot);
        clickDialog(R.id.btn_dialog_left);
        // The dialog showing after the confirm is kept so that any later dialog can be told apart
        // by identity.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // 11 seconds of idle time pass; by then the loading view must be hidden and no newer
        // dialog shown.
        idle(11000);
        assertEquals(View.GONE, edit.findViewById(R.id.layout_loading).getVisibility());
        assertSame("no timeout dialog", confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void removeTakesTheCameraOffTheListAndTheAccount() throws Exception {
        // The account is registered and the camera bound on the test server before login, so the
        // app's removal has something to remove.
        camera();
        String token = cloud("/camera/app/v1/register", "{\"email\":\"owner@example.com\",\"password\":\"secret99\"}", null)
                .getAsJsonObject("result").get("token").getAsString();
        cloud("/camera/app/v1/bindCamera", "{\"camera\":{\"uid\":\"" + UID + "\",\"name\":\"Garage\",\"devType\":2}}", token);
        Activity login = launch(LoginActivity.class, null);
        type(login, R.id.et_account, "owner@example.com");
        type(login, R.id.et_pwd, "secret99");
        click(login, R.id.tv_login);
        // Login finishes its own screen; next(login) then gives the home list passed to
        // openSettings().
        waitFor(login::isFinishing);
        Activity edit = openSettings(next(login));

        click(edit, R.id.layoutRemove);
        clickDialog(R.id.btn_dialog_left);
        back(edit, live);
        // Removing the device also closes the live view it was opened from.
        assertTrue(live.isFinishing());
        waitFor(InitCamFragment.CameraList::isEmpty);
        assertEquals(null, db("dev_uid"));
        // A direct removeCamera request for the same uid must answer with code 2005.
        assertEquals(2005, cloud("/camera/app/v1/removeCamera", "{\"uid\":\"" + UID + "\"}", token).get("code").getAsInt());
    }

    @Test
    public void notificationSwitchSetsPushTagAndDatabase() throws Exception {
        Activity edit = openSettings();
        // On the settings screen the id swInfrared belongs to the notification switch.
        assertTrue(checked(edit, R.id.swInfrared));
        click(edit, R.id.swInfrared);
        // 2.1 seconds of idle time pass before the switch, database column and push tags are
        // checked.
        idle(2100);
        assertFalse(checked(edit, R.id.swInfrared));
        assertEquals("0", db("notification_mode"));
        // The push library's stored tag set must no longer contain the camera's UID.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("cn.jpush.android", 0)
                .getStringSet("tags", null).contains(UID));

        back(edit, live);
        assertFalse(checked(reopenSettings(), R.id.swInfrared));
    }

    @Test
    public void alarmAndMotionDetectionAreSwitchedAndReadBack() throws Exception {
        Activity edit = openSettings();
        Activity events = open(edit, R.id.layoutEvent);
        assertTrue(checked(events, R.id.swIntelligentDetectEnable));
        assertTrue(checked(events, R.id.swMain));
        Dialog before = ShadowDialog.getLatestDialog();

        click(events, R.id.swMain);
        // The main switch is turned off by bringing motion sensitivity to 0 on the camera; the
        // test waits for that before the next click.
        waitFor(() -> (Integer) sim("motionSensitivity") == 0);
        click(events, R.id.swIntelligentDetectEnable);
        waitFor(() -> !(Boolean) sim("alarmEnabled"));
        idle(500);
        // With alarms off, the main switch's row is hidden.
        assertEquals(View.GONE, events.findViewById(R.id.layout_swMain).getVisibility());
        // A further 21 seconds pass with no newer dialog, so neither request ends in a timeout
        // dialog.
        idle(21000);
        assertSame("no timeout dialog", before, ShadowDialog.getLatestDialog());

        back(events, edit);
        back(edit, live);
        events = open(reopenSettings(), R.id.layoutEvent);
        assertFalse(checked(events, R.id.swIntelligentDetectEnable));
        assertFalse(checked(events, R.id.swMain));
    }

    @Test
    public void alarmRecordingLengthIsSetOnTheCamera() throws Exception {
        Activity events = open(openSettings(), R.id.layoutEvent);
        assertEquals("15 seconds", text(events, R.id.tvRecAlarmDurntion));
        Activity length = open(events, R.id.layoutAlarmRecDurntion);
        // Row 1 of the list is expected to give 10 seconds, down from the 15 read first.
        pick(length, R.id.lstAlarmRecDuration, 1);
        waitFor(length::isFinishing);
        back(length, events);
        assertEquals("10 seconds", text(events, R.id.tvRecAlarmDurntion));
        assertEquals(10, sim("alarmDuration"));

        // The events screen's result is handed straight to the live view, so the settings screen
        // is skipped on the way back.
        back(events, live);
        assertEquals("10 seconds", text(open(reopenSettings(), R.id.layoutEvent), R.id.tvRecAlarmDurntion));
    }

    @Test
    public void motionSensitivityIsSetOnTheCamera() throws Exception {
        Activity edit = openSettings();
        Activity events = open(edit, R.id.layoutEvent);
        // Sensitivity arrives from the camera after the screen opens, so the test waits for Medium
        // before changing it.
        waitFor(() -> text(events, R.id.tvSens).equals("Medium"));
        Activity sens = open(events, R.id.layoutSens);
        // Row 2 is expected to show High and to store 75 as the camera's motion sensitivity.
        pick(sens, R.id.lvTimeZone, 2);
        waitFor(sens::isFinishing);
        back(sens, events);
        assertEquals("High", text(events, R.id.tvSens));
        assertEquals(75, sim("motionSensitivity"));

        back(events, edit);
        // This reopens events from the settings screen still open, without going back to the live
        // view.
        Activity again = open(edit, R.id.layoutEvent);
        waitFor(() -> text(again, R.id.tvSens).equals("High"));
    }

    @Test
    public void nightVisionIsSwitchedAndKept() throws Exception {
        Activity edit = openSettings();
        Activity device = open(edit, R.id.layoutDeviceSetting);
        // On the device screen the id swInfrared is the night-vision switch, unlike on the
        // settings screen.
        assertTrue(checked(device, R.id.swInfrared));
        click(device, R.id.swInfrared);
        // The database column is awaited because the camera's answer arrives asynchronously.
        waitFor(() -> "0".equals(db("infrared_mode")));
        assertEquals(0, sim("nightVision"));
        assertEquals(View.GONE, device.findViewById(R.id.layout_loading).getVisibility());

        back(device, edit);
        assertFalse(checked(open(edit, R.id.layoutDeviceSetting), R.id.swInfrared));
    }

    @Test
    public void irCutIsSwitchedThroughItsHiddenRow() throws Exception {
        Activity device = open(openSettings(), R.id.layoutDeviceSetting);
        // The IR-cut row is hidden, yet its switch is still clicked by id and must take effect.
        assertEquals(View.GONE, device.findViewById(R.id.layoutIrcut).getVisibility());
        click(device, R.id.swIrCut);
        waitFor(() -> "0".equals(db("ircut_mode")));
        assertEquals(0, sim("irCut"));
        assertFalse(checked(device, R.id.swIrCut));
    }

    @Test
    public void cameraClockIsSetToThePhoneTime() throws Exception {
        Activity device = open(openSettings(), R.id.layoutDeviceSetting);
        // The camera clock is set one hour ahead, 3600000 ms, so the sync has a gap to close.
        SimState.set(UID, "clockOffsetMs", 3600000L);
        click(device, R.id.layout_sync);
        clickDialog(R.id.btn_dialog_right);
        waitFor(() -> "Setting saved".equals(toast()));
        // After the sync the camera clock must be within 2 seconds of the phone's.
        assertTrue(Math.abs((Long) sim("clockOffsetMs")) < 2000);
        // The time zone is sent in seconds: a phone at UTC+2 has an offset of 7200000 ms, so 7200
        // is expected.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, sim("timeZoneSec"));
    }

    @Test
    public void deviceInfoShowsModelVendorAndFirmware() throws Exception {
        Activity device = open(openSettings(), R.id.layoutDeviceSetting);
        // The same id layoutDeviceSetting opens device info from the device screen.
        Activity info = open(device, R.id.layoutDeviceSetting);
        waitFor(() -> text(info, R.id.txtDeviceModel).equals("SIM-DVR4"));
        assertEquals("SimCam", text(info, R.id.txtVenderName));
        assertEquals("1.2.0.3", text(info, R.id.txtDeviceVersion));
    }

    @Test
    public void firmwareIsCheckedAndUpdated() throws Exception {
        // camera() runs here, followed by the Activity overload, so it is called only once, before
        // the firmware value is set.
        DataUtil.setLoginMode(camera(), true);
        SimState.set(UID, "firmwareAvailable", 0x01030000);
        Activity edit = openSettings(launch(MainActivity.class, null));
        Activity fw = open(open(edit, R.id.layoutDeviceSetting), R.id.layout_fw);
        assertEquals("1.2.0.3", text(fw, R.id.txtFwCurrentVersion));
        assertEquals("1.3.0.0", text(fw, R.id.txtFwNewVersion));

        click(fw, R.id.panelUpdate);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The right button of the update prompt starts the update; the prompt's text is checked on
        // the way.
        assertEquals("A new firmware version is available. Update now?", clickDialog(R.id.btn_dialog_right));
        // Waiting for the firmware loading view to hide marks the end of the update before the
        // result dialog is read.
        waitFor(() -> fw.findViewById(R.id.layout_loading_fw).getVisibility() == View.GONE);
        idle(100);
        assertEquals("The firmware is up to date", clickDialog(R.id.btnSingle));
        // After the update the camera's firmware value equals the one offered as available.
        assertEquals(0x01030000, sim("firmware"));

        back(edit, live);
        Activity again = open(open(reopenSettings(), R.id.layoutDeviceSetting), R.id.layout_fw);
        assertEquals("1.3.0.0", text(again, R.id.txtFwCurrentVersion));
    }

    @Test
    public void hotspotIsSwitchedAndReadBack() throws Exception {
        Activity edit = openSettings();
        Activity network = open(edit, R.id.layout_set_network);
        assertFalse(checked(network, R.id.swHotspot));
        click(network, R.id.swHotspot);
        // Both the switch and the camera's hotspot value are awaited, as either may change first.
        waitFor(() -> checked(network, R.id.swHotspot) && (Integer) sim("hotspot") == 1);
        // With the hotspot on, the Wi-Fi row is hidden.
        assertEquals(View.GONE, network.findViewById(R.id.layout_set_wifi).getVisibility());

        back(network, edit);
        back(edit, live);
        Activity again = open(reopenSettings(), R.id.layout_set_network);
        assertTrue(checked(again, R.id.swHotspot));
    }

    @Test
    public void wifiNetworkIsListedAndSet() throws Exception {
        Activity network = open(openSettings(), R.id.layout_set_network);
        Activity wifi = open(network, R.id.layout_set_wifi);
        waitFor(() -> text(wifi, R.id.tv_selected).equals("HomeNet"));
        ListView list = wifi.findViewById(R.id.lv_wifi);
        // Two networks are expected; row 1 asks for a password in a dialog.
        assertEquals(2, list.getAdapter().getCount());
        pick(wifi, R.id.lv_wifi, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        type(ask, R.id.edtText, "neighbour-key");
        ask.findViewById(R.id.btnOK).performClick();
        waitFor(wifi::isFinishing);
        assertEquals("Wi-Fi settings sent to the device", toast());
        assertEquals("Neighbour", sim("ssid"));
        assertEquals("neighbour-key", sim("wifiPassword"));

        // The network screen is still open beneath, so the Wi-Fi screen is opened from it again
        // without going back.
        Activity again = open(network, R.id.layout_set_wifi);
        waitFor(() -> text(again, R.id.tv_selected).equals("Neighbour"));
    }

    @Test
    public void openWifiNetworkIsSetAtOnceAndShownWithoutLock() throws Exception {
        Activity network = open(openSettings(), R.id.layout_set_network);
        Activity wifi = open(network, R.id.layout_set_wifi);
        waitFor(() -> text(wifi, R.id.tv_selected).equals("HomeNet"));
        // A lock icon is shown beside the selected network when it has a password.
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.iv_selected_pwd).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        pick(wifi, R.id.lv_wifi, 0);
        waitFor(wifi::isFinishing);
        // Picking row 0 sets the network at once, with no new password dialog.
        assertSame("no password asked", before, ShadowDialog.getLatestDialog());
        assertEquals("HomeNet-Guest", sim("ssid"));

        Activity again = open(network, R.id.layout_set_wifi);
        waitFor(() -> text(again, R.id.tv_selected).equals("HomeNet-Guest"));
        // After that network is chosen the lock icon is made invisible rather than hidden.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_selected_pwd).getVisibility());
    }

    @Test
    public void sdCardIsShownAndFormatted() throws Exception {
        Activity sd = open(openSettings(), R.id.layout_format);
        waitFor(() -> text(sd, R.id.txtTotalCapacity).equals("29800 MB"));
        assertEquals("21450 MB", text(sd, R.id.txtFree));
        click(sd, R.id.layout_format_sdcard);
        // The format button lives in the dialog the row opens, not on the screen itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_format).performClick();
        // After formatting, free space must equal the full capacity, 29800 MB.
        waitFor(() -> text(sd, R.id.txtFree).equals("29800 MB"));
        assertEquals(29800, sim("sdFreeMB"));
    }

    @Test
    public void devicePasswordIsChangedAndTheCameraReconnects() throws Exception {
        Activity edit = openSettings();
        // The password row is hidden, yet it is still clicked by id and opens its screen.
        assertEquals(View.GONE, edit.findViewById(R.id.layoutPwd).getVisibility());
        Activity pwd = open(edit, R.id.layoutPwd);
        type(pwd, R.id.edtOldPwd, PWD);
        type(pwd, R.id.edtNewPwd, "NewPass99");
        type(pwd, R.id.edtConfirmPwd, "NewPass99");
        click(pwd, R.id.bar_right_imgBtn);
        waitFor(() -> "NewPass99".equals(sim("password")));
        idle(100);
        assertEquals("Device password changed", clickDialog(R.id.btnSingle));
        assertEquals("NewPass99", db("view_pwd"));
        // The new password is also stored in shared preferences under the UID followed by _passwd.
        assertEquals("NewPass99", SPUtil.get(pwd, UID + "_passwd", ""));

        back(pwd, edit);
        com.soldavex.iotc.camera.MyCamera camera = InitCamFragment.CameraList.get(0);
        // After back, the camera object in the list must hold the new password and have its
        // channel connected again.
        waitFor(() -> "NewPass99".equals(camera.getPassword()) && camera.TK_isChannelConnected(0));
    }

    @Test
    public void devicePasswordRulesRefuseBeforeSending() throws Exception {
        Activity pwd = open(openSettings(), R.id.layoutPwd);
        // Each row gives old, new and confirm passwords and the dialog message expected; pass1234
        // counts as equal to Pass1234, Short9 is under 8 characters and lettersonly has no digit.
        String[][] cases = {
                { "", "NewPass99", "NewPass99", "All fields are required" },
                { "Wrong123", "NewPass99", "NewPass99", "The old password is wrong" },
                { PWD, "NewPass99", "NewPass98", "The new passwords do not match" },
                { PWD, "NewPass99", "newpass99", "The new passwords do not match" },
                { PWD, "pass1234", "pass1234", "The new password must differ from the old one" },
                { PWD, "Short9", "Short9", "Change the device password: 8 to 20 characters, letters and digits mixed" },
                { PWD, "lettersonly", "lettersonly", "Change the device password: 8 to 20 characters, letters and digits mixed" },
        };
        for (String[] c : cases) {
            type(pwd, R.id.edtOldPwd, c[0]);
            type(pwd, R.id.edtNewPwd, c[1]);
            type(pwd, R.id.edtConfirmPwd, c[2]);
            click(pwd, R.id.bar_right_imgBtn);
            assertEquals(c[3], clickDialog(R.id.btnSingle));
            // Each refusal leaves the loading view hidden, so no request is started.
            assertEquals(View.GONE, pwd.findViewById(R.id.layout_loading).getVisibility());
        }
        idle(1000);
        // After a second of idle time the camera password is still the old one.
        assertEquals(PWD, sim("password"));
    }

    @Test
    public void silentCameraEndsInTimeoutWithSettingsHidden() throws Exception {
        DataUtil.setLoginMode(camera(), true);
        // The camera goes offline only after the live view connects, so the settings request gets
        // no answer.
        openLive(launch(MainActivity.class, null));
        SimState.set(UID, "online", false);
        // open() is used instead of reopenSettings(), which would wait for content that never
        // shows.
        Activity edit = open(live, R.id.bar_right_imgBtn);
        idle(21000);
        assertEquals("Request timed out", clickDialog(R.id.btnSingle));
        // After the timeout dialog the settings content stays hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_setting_content).getVisibility());
    }

    @Test
    public void sdCardMissingCannotBeFormatted() throws Exception {
        Activity edit = openSettings();
        // Capacity is set to zero after settings open but before the SD screen reads it.
        SimState.set(UID, "sdTotalMB", 0);
        Activity sd = open(edit, R.id.layout_format);
        waitFor(() -> text(sd, R.id.txtTotalCapacity).equals("0 MB"));
        click(sd, R.id.layout_format_sdcard);
        assertEquals("No SD card", toast());
    }
}
