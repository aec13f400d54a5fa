/*
 * Explains the location permission request and offers two views handled by
 * PermissionRequestClickListener, tag 0 for the request button and 1 for the decline text. If a
 * permission result arrives while backgroundPermissionRequested is set on Android 11 or later, it
 * clears the flag and requests background location with code 22. The next result, with the flag
 * cleared, finishes the activity.
 */
package ixriNor.mainPackage;

import DorneRio.mainPackage.R;

import android.os.Build;
import android.os.Bundle;

import app.listeners.PermissionRequestClickListener;

public final class LocationPermissionDisclosureActivity extends BaseActivity {
    public boolean backgroundPermissionRequested;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permission_disclosure);

        // Configure the click handlers of the buttons.
        findViewById(R.id.btnRequestLocationPermissions).setOnClickListener(
                new PermissionRequestClickListener(this, 0));
        findViewById(R.id.txtDontRequestLocationPermissions).setOnClickListener(
                new PermissionRequestClickListener(this, 1));
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                 final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ask for the background location permission once the first request has returned.
        if (backgroundPermissionRequested) {
            // Below Android 11 with the flag set, no request is made and the activity stays open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.backgroundPermissionRequested = false;
                requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"},
                        22);
            }
        } else {
            finish();
        }
    }
}
