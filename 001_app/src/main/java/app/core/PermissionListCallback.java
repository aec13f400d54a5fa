/*
 * Callback that receives the still-missing permissions together with a listener for unresolved
 * ones.
 */
package app.core;

import java.util.ArrayList;

public interface PermissionListCallback {
    void onPermissionsResult(ArrayList<String> missingPermissions, ItemsListener unResolvedPermissionsListener);
}
