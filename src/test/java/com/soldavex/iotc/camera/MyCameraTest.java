/*
 * Drives MyCamera against the simulated cameras. connect registers a listener that writes session
 * states, channel states and IO-control replies into events as strings such as "session 8",
 * "channel 2" or "819 0". The tests then wait for those strings. events is a copy-on-write list so
 * the listener's callbacks and the test's waits can use it together.
 */
package com.soldavex.iotc.camera;

import com.bradalin.iot.fragment.InitCamFragment;
import com.soldavex.iotc.AppHost;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.SimCameras;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.TK_Listener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camera core: MyCamera over the SDK stand-in, behind its licence check. */
public class MyCameraTest extends AppHost {

    private static final String UID = "CAMERA00000000000001";

    private final List<String> events = new CopyOnWriteArrayList<>();

    private MyCamera connect(String password) {
        MyCamera camera = new MyCamera("Door", UID, "admin", password);
        camera.TK_registerIOTCListener(new InterfaceCtrl.SimpleIRegisterIOTCListener() {
            @Override
            public void receiveSessionInfo(Camera c, int state) {
                events.add("session " + state);
            }

            @Override
            public void receiveChannelInfo(Camera c, int channel, int state) {
                events.add("channel " + state);
            }

            @Override
            public void receiveIOCtrlData(Camera c, int channel, int type, byte[] data) {
                // Records the reply type and the first four payload bytes read as a little-endian
                // int, so a type 819 reply starting with zero becomes "819 0".
                events.add(type + " " + Packet.byteArrayToInt_Little(data, 0));
            }
        });
        camera.TK_connect(UID, "admin", password);
        camera.TK_start(0);
        return camera;
    }

    @Test
    public void theLicenceKeyIsRefusedAndNothingConnects() {
        SimCameras.add(UID, "pass1234", 0, 1);
        MyCamera.TK_initIOTC(RuntimeEnvironment.getApplication(), InitCamFragment.licensekey, new TK_Listener() {
            public void success() {
                events.add("licence accepted");
            }

            public void failure(int errorCode) {
                events.add("licence refused");
            }

            public void doInBackground() {
            }
        });
        waitFor(() -> events.contains("licence refused"));
        MyCamera camera = connect("pass1234");
        // After the refusal, the session is expected to report state 8 and never connect.
        waitFor(() -> events.contains("session 8"));
        assertFalse(camera.TK_isSessionConnected());
        assertFalse(events.contains("licence accepted"));
    }

    @Test
    public void theCameraChecksThePasswordAndKeepsANewOne() {
        SimCameras.initialise();
        SimCameras.add(UID, "pass1234", 0, 1);
        MyCamera camera = connect("wrong");
        // A wrong password is expected to end in channel state 5; the camera is disconnected
        // before the next attempt.
        waitFor(() -> events.contains("channel 5"));
        camera.TK_disconnect();

        camera = connect("pass1234");
        waitFor(() -> events.contains("channel 2"));
        assertTrue(camera.TK_isSessionConnected());
        camera.TK_commandSetPasswordWithOld("pass1234", "newpass99");
        // Waits for the type 819 reply whose first int is 0 before disconnecting.
        waitFor(() -> events.contains("819 0"));
        camera.TK_disconnect();

        // Clears events so entries from earlier connections cannot satisfy the waits below.
        events.clear();
        connect("pass1234");
        waitFor(() -> events.contains("channel 5"));
        events.clear();
        connect("newpass99");
        waitFor(() -> events.contains("channel 2"));
        // After the last clear, no channel state 5 was recorded, so the new password was not
        // refused.
        assertEquals(-1, events.indexOf("channel 5"));
    }
}
