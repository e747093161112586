/*
 * Checks a set of runtime permissions and either calls onSuccess at once or asks the system for
 * only the ones not yet granted.
 */
package com.pritafen.handler;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class MGS_RequestPermissionHandler {

    // Calls onSuccess at once when every permission is held; otherwise asks the system for the missing ones
    public void requestPermission(Activity activity, String[] permissions, int requestCode,
                                  RequestPermissionListener listener) {
        // An empty permissions array leaves missing empty, so onSuccess runs.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onSuccess();
        } else {
            // The answer reaches the activity's onRequestPermissionsResult under requestCode, not
            // this listener.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
