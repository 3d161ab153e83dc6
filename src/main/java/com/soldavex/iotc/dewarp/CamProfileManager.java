/*
 * Stores and loads fisheye dewarp parameters for one device at one video size. Each pair gets its
 * own private SharedPreferences file named from the device id and size, such as "cam1_1920x1080".
 * getProfile returns null until saveProfile has written that file once.
 */
package com.soldavex.iotc.dewarp;

import android.content.Context;
import android.content.SharedPreferences;

import com.tutk.module.kidewarp.CamProfile;

public class CamProfileManager {
    private static final String KEY_VISUAL_ANGLE = "VisualAngle";
    private static final String KEY_CUT_OFF = "CutOff";
    private static final String KEY_X0 = "X0";
    private static final String KEY_Y0 = "Y0";
    private static final String KEY_RSPH = "RSPH";
    private static final String KEY_RADIUS = "Radius";
    private static final String KEY_AVAILABLE = "available";

    public static CamProfile getProfile(Context ctx, String deviceId, int width, int height) {
        SharedPreferences pref = ctx.getSharedPreferences(deviceId + "_" + width + "x" + height, Context.MODE_PRIVATE);
        // Only saveProfile sets this flag, so it separates a saved profile from an empty file,
        // where every field would read back as zero.
        boolean available = pref.getBoolean(KEY_AVAILABLE, false);
        if (available) {
            CamProfile profile = new CamProfile();
            profile.VisualAngle = pref.getFloat(KEY_VISUAL_ANGLE, 0);
            profile.CutOff = pref.getFloat(KEY_CUT_OFF, 0);
            profile.RSPH = pref.getFloat(KEY_RSPH, 0);
            profile.Radius = pref.getInt(KEY_RADIUS, 0);
            profile.X0 = pref.getFloat(KEY_X0, 0.0f);
            profile.Y0 = pref.getFloat(KEY_Y0, 0.0f);
            return profile;
        } else {
            return null;
        }
    }

    public static void saveProfile(Context ctx, String deviceId, int width, int height, CamProfile params) {
        SharedPreferences pref = ctx.getSharedPreferences(deviceId + "_" + width + "x" + height, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getProfile in the same process right after sees the new values; Radius is the one int
        // field.
        edit.putBoolean(KEY_AVAILABLE, true)
                .putFloat(KEY_VISUAL_ANGLE, params.VisualAngle)
                .putFloat(KEY_CUT_OFF, params.CutOff)
                .putFloat(KEY_RSPH, params.RSPH)
                .putInt(KEY_RADIUS, params.Radius)
                .putFloat(KEY_X0, params.X0)
                .putFloat(KEY_Y0, params.Y0)
                .apply();
    }
}
