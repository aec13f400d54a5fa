/*
 * Supplies the factory and metadata for the notification action. createInstance returns a new
 * NotificationAction on every call, while the category, names and icons are constants and
 * availability is unconditional. The only device-dependent answer is the permission list.
 */
package actions;

import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.mainPackage.R;

import builders.ActionFeature;
import app.tasks.NotificationAction;

import android.os.Build;

import java.util.ArrayList;

public final class NotificationActionBuilder extends ActionFeature {
    @Override
    public final Object createInstance() {
        return new NotificationAction();
    }

    @Override
    public final String getInternalName() {
        return "Notification Action";
    }

    @Override
    public final int getDescriptionResId() {
        return R.string.action_desc_notification_action_default;
    }

    @Override
    public final int getDisplayNameResId() {
        return R.string.action_display_name_notification_action;
    }

    @Override
    public final DorneRioBuilder.ActionTriggerCategory getCategory() {
        return DorneRioBuilder.ActionTriggerCategory.Apps;
    }

    @Override
    public final Integer getIconResId() {
        return R.drawable.ic_action_notification;
    }

    @Override
    public final ArrayList getRequiredPermissions() {
        ArrayList permissions = new ArrayList();
        // POST_NOTIFICATIONS is requested only on API level 33 (TIRAMISU) and above. Older devices
        // get an empty list, never null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add("android.permission.POST_NOTIFICATIONS");
        }

        return permissions;
    }

    @Override
    public final Integer getSmallIconResId() {
        return R.drawable.ic_action_notification_small;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }
}
