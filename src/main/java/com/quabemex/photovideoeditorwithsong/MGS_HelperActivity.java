/*
 * Base activity for screens that need both storage read and write access. A subclass calls
 * checkPermission, which requests both permissions when either is missing. When both are held, it
 * detaches the retry tap and calls the permissionGranted hook. On a denial it calls hideViews,
 * shows a toast and turns the view given to setView into a retry button that runs the same check.
 * Both hooks are empty here so that subclasses can override them.
 */
package com.quabemex.photovideoeditorwithsong;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class MGS_HelperActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1000;
    private final String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected View view;

    protected void setView(View view) {
        this.view = view;
    }

    protected void checkPermission() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission is enough to ask for the whole array again; the answer
                // comes back through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSION_REQUEST_CODE);
                return;
            }
        }
        if (view != null) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        permissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty result counts as denied; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Running the check again, instead of calling permissionGranted directly, also clears
            // the retry listener and makes the view unclickable.
            checkPermission();
        } else {
            hideViews();
            Toast.makeText(this, "Storage permission is needed to show your photos. Tap to ask again.", Toast.LENGTH_LONG).show();
            // A tap on the screen's main view asks again
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPermission();
                    }
                });
            }
        }
    }

    protected void permissionGranted() {
    }

    protected void hideViews() {
    }
}
