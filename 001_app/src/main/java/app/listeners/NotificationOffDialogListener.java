/*
 * Click handler for a dialog in the settings screen about turning the notification off; mode
 * selects the button's action.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.content.DialogInterface;
import android.view.View;

import ixriNor.mainPackage.MessagesFromAppToService;
import ixriNor.mainPackage.SettingsActivity;

public final class NotificationOffDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public NotificationOffDialogListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Mode 0 sets the show-notification toggle back to checked.
                this.activity.showNotification.setChecked(true);
                break;
            default:
                SettingsActivity settings = activity;
                // Any other mode stores the notification as off, records that the warning was
                // shown, sends message 201 to the service and hides the rich-notification options.
                settings.saveBooleanSetting(R.string.setting_show_notification, false);
                settings.saveBooleanSetting(R.string.setting_kitkat_notification_warning_shown, true);
                MessagesFromAppToService.sendMessage(201, null);
                settings.richNotificationLayout.setVisibility(View.GONE);
                break;
        }
    }
}
