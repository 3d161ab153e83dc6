/*
 * Walks each way of adding a camera against simulated cameras from SimCameras, reset before every
 * test, and against the test server. Each test logs in through LoginActivity with a freshly
 * registered account and opens the add flow. It then moves between screens by hand: screen()
 * launches the activity a screen started last, and back() returns a finished screen's result to
 * its parent. Outcomes are read from views and dialogs, the device and channel tables, the cloud's
 * login answer and its push mappings. The QR test builds a preview frame containing the code, and
 * the Wi-Fi tests set Robolectric's connectivity and Wi-Fi shadows.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalin.iot.activity.login.LoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.push.TPNSManager;
import com.tutk.IOTC.SimCameras;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera by LAN search, by UID, by QR code, router mode and access-point Wi-Fi. */
public class AddCameraTest extends AppHost {

    /**
     * Both UIDs are 20 characters long, the length the add form accepts.
     */
    private static final String UID = "SIMCAMUID00000000001";
    private static final String DVR = "SIMDVRUID00000000002";
    /**
     * The password every simulated camera starts with. Tests check that adding a camera replaces
     * it.
     */
    private static final String DEFAULT_PWD = "88888888";

    @Before
    public void cameras() {
        SimCameras.initialise();
    }

    @Test
    public void addsCameraFoundOnLan() throws Exception {
        // Adds the camera, then follows it through LAN search and the add form. The camera ends up
        // online in the main list under its nickname, with a stored password that differs from the
        // default and matches the camera's own. It is also bound on the cloud and mapped for push
        // to this phone.
        SimCameras.add(UID, DEFAULT_PWD, 0, 1);
        Activity main = loggedInMain();
        click(main, R.id.lly_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Bcttr).performClick();
        Activity lan = screen(main);
        shadowOf((ListView) lan.findViewById(R.id.lstLanSearch)).performItemClick(0);
        Activity add = screen(lan);
        assertEquals(UID, text(add, R.id.edtUID));
        save(add, "Porch");
        back(add, lan);
        back(lan, main);

        waitFor(() -> "Online".equals(text(main, R.id.btn_tv_online)));
        assertEquals("Porch", text(main, R.id.btn_left));
        String pwd = stored(UID, "view_pwd");
        assertNotEquals(DEFAULT_PWD, pwd);
        assertEquals(SimCameras.password(UID), pwd);
        assertTrue(boundCameras().contains(UID));
        assertTrue(server.pushMappings(TPNSManager.getUDID(main)).contains(UID));
    }

    @Test
    public void addsDvrByUidWithItsChannels() throws Exception {
        // Added with the arguments 2 and 4. The assertions below expect dev_type 2 and four named
        // channels in the channel table.
        SimCameras.add(DVR, DEFAULT_PWD, 2, 4);
        Activity main = loggedInMain();
        // the add form as LAN search opens it for a DVR (MainActivity's type 2); the user types the UID
        Activity add = launch(AddDeviceActivity.class, new Intent(main, AddDeviceActivity.class).putExtra("dev_tmptype", 2));
        ((EditText) add.findViewById(R.id.edtUID)).setText(DVR);
        save(add, "Shop");

        assertEquals(RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("2", stored(DVR, "dev_type"));
        assertEquals(Arrays.asList("channel 1", "channel 2", "channel 3", "channel 4"), channels(DVR));
        assertTrue(boundCameras().contains(DVR));
    }

    @Test
    public void addsCameraFromScannedQrCode() throws Exception {
        SimCameras.add(UID, DEFAULT_PWD, 0, 1);
        Activity main = loggedInMain();
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(main, R.id.lly_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_BctScan).performClick();
        Activity scan = screen(main);
        // The host's part: the preview surface comes up, then the camera delivers a frame showing the code.
        SurfaceView preview = scan.findViewById(R.id.sv_capture_preview);
        // Each callback the screen registered on the fake holder is told the surface exists,
        // standing in for the system, which opens the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The screen's private camera field is read so the frame can match its preview size and be
        // delivered through the shadow's preview callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(UID, size.width, size.height));
        Activity add = screen(scan);
        assertEquals(UID, text(add, R.id.edtUID));
        save(add, "Gate");
        back(add, scan);
        back(scan, main);

        waitFor(() -> "Gate".equals(text(main, R.id.btn_left)));
        assertEquals(SimCameras.password(UID), stored(UID, "view_pwd"));
    }

    @Test
    public void routerModeSetsTheCamerasWifi() throws Exception {
        SimCameras.add(UID, DEFAULT_PWD, 0, 1);
        Activity main = loggedInMain();
        // as SetUpDeviceActivity opens it for the camera found on its access point
        Activity add = launch(AddDeviceActivity.class, new Intent(main, AddDeviceActivity.class).putExtra("apuid", UID));
        ((EditText) add.findViewById(R.id.edtNickName)).setText("Yard");
        add.findViewById(R.id.bar_right_imgBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
        Activity wifi = screen(add);
        ListView networks = wifi.findViewById(R.id.lvWiFi);
        // Waits until the screen's list holds three networks, then picks the second. The test
        // expects that name, HomeNet-Guest, both on the camera and in the add screen's result
        // intent.
        waitFor(() -> networks.getCount() == 3);
        shadowOf(networks).performItemClick(1);
        ((EditText) wifi.findViewById(R.id.edtPW)).setText("guestpass");
        click(wifi, R.id.btn_WifiCon);
        waitFor(() -> shadowOf(wifi).getResultIntent() != null);
        // Ten idle seconds let the Wi-Fi screen finish after it has set its result.
        idle(10000);
        assertTrue(wifi.isFinishing());
        back(wifi, add);

        assertEquals("HomeNet-Guest", SimCameras.wifi(UID));
        assertEquals("HomeNet-Guest", shadowOf(add).getResultIntent().getStringExtra("wifi_ssid"));
        assertEquals(SimCameras.password(UID), stored(UID, "view_pwd"));
    }

    @Test
    public void accessPointSetupSendsHomeWifiThenFindsTheCamera() throws Exception {
        SimCameras.add(UID, DEFAULT_PWD, 0, 1);
        Activity main = loggedInMain();
        // The phone is on the camera's access point and sees the home network.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The phone reports a connected Wi-Fi network on the camera's access point. Scanning shows
        // one WPA2 home network, which becomes item 0 of the Wi-Fi list.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiManager wm = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifiInfo("IPCAM-AP"));
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wm).setScanResults(Arrays.asList(home));

        click(main, R.id.lly_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Nbcttr).performClick();
        Activity setUp = screen(main);
        click(setUp, R.id.btn_SetUpNext);
        Activity addWifi = screen(setUp);
        shadowOf((ListView) addWifi.findViewById(R.id.lvWiFi)).performItemClick(0);
        ((EditText) addWifi.findViewById(R.id.edtPW)).setText("homepass");
        click(addWifi, R.id.btn_WifiCon);
        // the camera answered setwifisuccess: the phone is switched to the home network
        waitFor(() -> shadowOf(wm).getLastEnabledNetwork() != null);
        shadowOf(wm).setConnectionInfo(wifiInfo("HomeNet"));
        // Twelve idle seconds give the Wi-Fi screen time to move on to LAN search once it sees the
        // home network.
        idle(12000);
        Activity lan = screen(addWifi);
        shadowOf((ListView) lan.findViewById(R.id.lstLanSearch)).performItemClick(0);
        Activity add = screen(lan);
        save(add, "Hall");
        back(add, lan);
        back(lan, addWifi);
        back(addWifi, setUp);

        assertTrue(setUp.isFinishing());
        assertEquals(UID, shadowOf(setUp).getResultIntent().getStringExtra("dev_uid"));
        assertEquals("Hall", stored(UID, "dev_nickname"));
        assertTrue(boundCameras().contains(UID));
    }

    @Test
    public void eventReportDuringSetupDoesNotAbortIt() throws Exception {
        SimCameras.add(UID, DEFAULT_PWD, 0, 1);
        Activity main = loggedInMain();
        Activity add = launch(AddDeviceActivity.class, new Intent(main, AddDeviceActivity.class).putExtra("uid", UID));
        ((EditText) add.findViewById(R.id.edtNickName)).setText("Porch");
        add.findViewById(R.id.bar_right_imgBtn).performClick();
        MyCamera camera = ReflectionHelpers.getField(add, "mCamera");
        // Real-time polling every 10 ms for up to 5 s until channel 0 connects. The camera runs on
        // its own threads, so idling the looper would not be enough.
        long end = System.currentTimeMillis() + 5000;
        while (!camera.TK_isChannelConnected(0) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // a motion alarm reaches the screen right after the connected state
        SimCameras.addEvent(UID, System.currentTimeMillis(), 1, 10, 0);
        waitFor(add::isFinishing);

        assertEquals(RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(SimCameras.password(UID), stored(UID, "view_pwd"));
    }

    @Test
    public void refusesSeventeenthCameraDuplicateWrongLengthAndWrongPassword() throws Exception {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        // i runs from 10 to 25, which stores 16 devices, each with an 18-character prefix plus two
        // digits, making 20-character UIDs. The next add is then refused at the add button.
        for (int i = 10; i < 26; i++) {
            db.addDevice("cam" + i, "SIMCAMUID000000000" + i, "", "", "admin", DEFAULT_PWD, 3, 0, 0);
        }
        Activity main = loggedInMain();
        click(main, R.id.lly_add);
        assertEquals("The maximum number of devices has been reached", dialogText());

        // the duplicate check ignores case
        Activity add = launch(AddDeviceActivity.class, new Intent(main, AddDeviceActivity.class).putExtra("uid", "simcamuid00000000010"));
        save(add, "Again");
        assertEquals("This camera has already been added", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle).performClick();
        assertTrue(add.isFinishing());
        // Dismissing the duplicate dialog finishes the form with result code 21.
        assertEquals(21, shadowOf(add).getResultCode());

        // This UID is 19 characters long, one short, so it is refused with a dialog and the form
        // stays open.
        Activity shortUid = launch(AddDeviceActivity.class, new Intent(main, AddDeviceActivity.class).putExtra("uid", "SIMCAMUID0000000001"));
        save(shortUid, "Short");
        assertEquals("The UID must be 20 characters long", dialogText());
        assertFalse(shortUid.isFinishing());

        // a camera whose password is no longer the default
        SimCameras.add(UID, "changed1", 0, 1);
        Activity wrong = launch(AddDeviceActivity.class, new Intent(main, AddDeviceActivity.class).putExtra("uid", UID));
        save(wrong, "Porch");
        waitFor(() -> dialogText().equals(main.getString(R.string.tips_passd_error_and_reset_device)));
        assertFalse(wrong.isFinishing());
    }

    /** Registers an account on the cloud and logs in with it from LoginActivity, as a user does. */
    private Activity loggedInMain() throws Exception {
        // The reply is not checked; only the login through the screens below has to succeed.
        post("/camera/app/v1/register", "{\"email\":\"amy@example.com\",\"password\":\"secret1\"}");
        Activity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_account)).setText("amy@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        click(login, R.id.tv_login);
        return screen(login);
    }

    /** Fills in the nickname, presses the title bar's check button and lets the setup run. */
    private static void save(Activity add, String name) {
        ((EditText) add.findViewById(R.id.edtNickName)).setText(name);
        click(add, R.id.bar_right_imgBtn);
        // Up to 20 rounds of 100 ms of looper time plus 20 ms of real sleep, about two seconds of
        // looper time in all. The real sleep lets the camera threads answer. Returning does not
        // mean the screen finished; callers check that.
        for (int i = 0; i < 20 && !add.isFinishing(); i++) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts, as the system does, the last screen started (permission requests left out). */
    private static Activity screen(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Drains recorded intents until one has a component. Intents without one, such as
            // permission requests, are skipped. The enclosing waitFor retries while nothing usable
            // has been started yet.
            while (started[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                started[0] = intent.getComponent() != null ? intent : null;
            }
            return started[0] != null;
        });
        // Launches the recorded class with that same intent, so its extras reach the new screen.
        return launch(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // The child's own intent serves as the request, matching what the parent passed when it
        // started the child. That lets the parent's onActivityResult run with the child's code and
        // data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txt_dialog_message)).getText().toString();
    }

    /**
     * The column name is put directly into the SQL, while the UID is bound as a parameter. The
     * test fails if the device has no row.
     */
    private static String stored(String uid, String column) {
        try (Cursor c = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM device WHERE dev_uid = ?", new String[]{uid})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /**
     * Channel names in channel_index order. The list is empty if the device has no channels.
     */
    private static List<String> channels(String uid) {
        List<String> names = new ArrayList<>();
        try (Cursor c = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT channel_name FROM channel WHERE dev_uid = ? ORDER BY channel_index", new String[]{uid})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** The UIDs the cloud lists for the account (its login answer). */
    private List<String> boundCameras() throws Exception {
        // Logging in again over HTTP returns the account's bound cameras in result.cameras. The
        // reply's code is not checked here.
        String reply = post("/camera/app/v1/userLogin", "{\"email\":\"amy@example.com\",\"password\":\"secret1\"}");
        List<String> uids = new ArrayList<>();
        for (JsonElement camera : JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("result").getAsJsonArray("cameras")) {
            uids.add(camera.getAsJsonObject().get("uid").getAsString());
        }
        return uids;
    }

    /**
     * Posts the JSON without a token and returns the raw body as one string, using the
     * whole-stream "\\A" delimiter.
     */
    private String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static WifiInfo wifiInfo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        return info;
    }

    /** A grey NV21 preview frame with the QR code of text in its middle. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code's requested side is half the frame height, so it fits inside the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 stores a full-size luma plane followed by chroma at a quarter of the size, so the
        // buffer needs width×height×3/2 bytes. Filling it with 128 leaves the chroma neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Centres the matrix. For example, a 240-wide matrix in a 640×480 frame gives left 200 and
        // top 120.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && y >= top && x - left < code.getWidth() && y - top < code.getHeight()
                        && code.get(x - left, y - top);
                // Only the luma plane is written: dark modules get 16 and every other pixel gets
                // 235, so the code stands out strongly.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
