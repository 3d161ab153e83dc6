package com.bradalin.iot.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests with a pass/forbid callback. The activity hands its
 * onRequestPermissionsResult on to this class.
 */
public class PermissionsUtils {

    private static final PermissionsUtils instance = new PermissionsUtils();

    private IPermissionsResult permissionsResult;
    private int requestCode;

    public static PermissionsUtils getInstance() {
        return instance;
    }

    /**
     * Calls passPermissons at once when every permission is already granted; otherwise asks for
     * the missing ones and answers from onRequestPermissionsResult.
     */
    public void chekPermissions(Activity activity, String[] permissions, IPermissionsResult permissionsResult, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons(requestCode);
            return;
        }
        this.permissionsResult = permissionsResult;
        this.requestCode = requestCode;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Answers the pending request with that code: pass when all were granted, forbid otherwise
     * (also when the request was cancelled and grantResults is empty).
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsResult == null || requestCode != this.requestCode) {
            return;
        }
        IPermissionsResult result = permissionsResult;
        permissionsResult = null;
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            result.passPermissons(requestCode);
        } else {
            result.forbitPermissons(requestCode);
        }
    }

    public interface IPermissionsResult {
        void passPermissons(int requestCode);

        void forbitPermissons(int requestCode);
    }
}
