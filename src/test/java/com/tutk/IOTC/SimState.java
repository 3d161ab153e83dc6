package com.tutk.IOTC;

/** Test access to what a simulated camera keeps (a field of SimCamera by name): to check what a setting reached, or to start from another state. */
public final class SimState {

    public static Object get(String uid, String field) {
        try {
            return SimCamera.class.getDeclaredField(field).get(SimCamera.find(uid));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }

    public static void set(String uid, String field, Object value) {
        SimCamera camera = SimCamera.find(uid);
        try {
            synchronized (camera) {
                SimCamera.class.getDeclaredField(field).set(camera, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }
}
