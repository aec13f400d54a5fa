/*
 * Runs a runtime permission request for a rule part and reports the outcome to an ItemsListener.
 * onPermissionsResult stores the listener and the requested list in fields, then starts the
 * request with code 15. The system's answer arrives later in onRequestPermissionsResult, which
 * hands the received code, the expected code 15, the stored list and the stored listener to
 * PermissionsHelper.
 */
package app.automation.ui;

import DorneRio.Services.PermissionsServices;

import java.util.ArrayList;

import app.core.ItemsListener;
import app.core.PermissionListCallback;
import app.core.PermissionsHelper;

public abstract class PermissionRequestFragment extends EditRulePartFragment implements PermissionListCallback {

    public ItemsListener callback;
    public ArrayList pendingPermissions;

    @Override
    public final void onPermissionsResult(ArrayList permissions, ItemsListener callback) {
        // Both fields must be set before the request starts, because onRequestPermissionsResult
        // reads them when the answer comes back.
        this.callback = callback;
        this.pendingPermissions = permissions;
        try {
            // 15 is the permission request code used by this fragment
            PermissionsHelper.requestPermissionsFromFragment(this, permissions, 15);
        } catch (PermissionsServices.NoPermissionsException ignored) {
            // When the helper throws NoPermissionsException, the listener gets the whole list at
            // once instead of waiting for a system result; with no listener stored nothing is
            // reported.
            if (this.callback != null) {
                this.callback.onItemsAdded(permissions);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsHelper.notifyPermissionResult(getContext(), requestCode, 15, this.pendingPermissions, this.callback);
    }

}
