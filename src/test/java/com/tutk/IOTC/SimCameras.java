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

    public static void setOnline(String uid, boolean online) {
        SimCamera.find(uid).online = online;
    }

    public static void clear() {
        SimCamera.clear();
    }
}
