/*
 * Button handler for the location-permission disclosure screen. In mode 0 it asks for the
 * permissions listed in the launching intent's "permissions" extra; any other mode closes the
 * screen.
 */
package app.listeners;

import ixriNor.mainPackage.LocationPermissionDisclosureActivity;

public final class PermissionRequestClickListener implements android.view.View.OnClickListener {
    // Selects the action: 0 requests the permissions passed in the intent, anything else closes the activity
    public final int mode;
    public final LocationPermissionDisclosureActivity activity;

    public PermissionRequestClickListener(LocationPermissionDisclosureActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View v) {
        LocationPermissionDisclosureActivity disclosureActivity = this.activity;
        switch (this.mode) {
            case 0:
                java.util.ArrayList requestedPermissions = null;
                android.os.Bundle intentExtras = disclosureActivity.getIntent().getExtras();
                // Missing extras, or an absent or empty list, mean nothing is requested and the
                // screen stays open.
                if (intentExtras != null) {
                    requestedPermissions = intentExtras.getStringArrayList("permissions");
                }

                if (requestedPermissions != null && requestedPermissions.size() > 0) {
                    // Background location has to be requested separately on API 30+
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && requestedPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION") && requestedPermissions.size() > 1) {
                        requestedPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                        disclosureActivity.backgroundPermissionRequested = true;
                    }

                    if (requestedPermissions.size() > 0) {
                        // Request code 22 tags the result that the activity receives in its
                        // permission callback.
                        disclosureActivity.requestPermissions((java.lang.String[]) requestedPermissions.toArray(new java.lang.String[0]), 22);
                    }
                }

                return;
            default:
                disclosureActivity.finish();
        }
    }
}
