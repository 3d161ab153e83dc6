package com.tutk.IOTC;

/** Test access to the camera SDK stand-in: its licence switch and its simulated cameras. */
public final class SimCameras {

    /** Puts the stand-in in the state a valid licence would give; the app itself never can. */
    public static void initialise() {
        SimCamera.setInitialised(true);
    }

    public static void add(String uid, String password, int type, int channels) {
        SimCamera.add(uid, password, type, channels);
    }

    /** Takes a simulated camera off the network, or puts it back. */
    public static void setOnline(String uid, boolean online) {
        SimCamera.find(uid).online = online;
    }

    /** The password a simulated camera holds now. */
    public static String password(String uid) {
        return SimCamera.find(uid).password;
    }

    /** The Wi-Fi network a simulated camera is set to. */
    public static String wifi(String uid) {
        return SimCamera.find(uid).ssid;
    }

    public static void clear() {
        SimCamera.clear();
    }

    /** Records an event on a simulated camera's SD card (and reports it to the phones connected). */
    public static void addEvent(String uid, long timeMillis, int event, int durationSec, int channel) {
        SimCamera.find(uid).addEvent(timeMillis, event, durationSec, channel);
    }

    /** The flip/mirror mode a simulated camera's channel is set to (0 normal, 1 flip, 2 mirror, 3 both). */
    public static int videoMode(String uid, int channel) {
        return SimCamera.find(uid).videoMode[channel];
    }
}
