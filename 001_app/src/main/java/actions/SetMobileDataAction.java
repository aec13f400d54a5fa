/*
 * Declares the built-in action that switches mobile data, with fixed strings, icons and the Data
 * category. Availability is decided first by canToggleMobileData, which looks for a
 * setMobileDataEnabled(boolean) method on ConnectivityManager by reflection and checks the
 * CHANGE_NETWORK_STATE permission. If that fails, the action is available only with root access.
 * On that fallback path, isAvailable also runs a one-time check, tracked by a preference, that
 * notifies the user when saved rules already use this action. createInstance returns the same
 * built-in task in every case and may trigger a root-access check.
 */
package actions;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import tasks.BuiltInAction;
import app.database.DorneRioDbHelper;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.NotificationHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import ixriNor.mainPackage.MainActivity;

import builders.ActionFeature;

import java.lang.reflect.Method;


public final class SetMobileDataAction extends ActionFeature {

    @Override
    public final int getDescriptionResId() {
        return R.string.action_desc_set_mobile_data_action_default;
    }

    @Override
    public final int getDisplayNameResId() {
        return R.string.action_display_name_set_mobile_data_action;
    }

    @Override
    public final DorneRioBuilder.ActionTriggerCategory getCategory() {
        return DorneRioBuilder.ActionTriggerCategory.Data;
    }

    @Override
    public final Integer getIconResId() {
        return R.drawable.ic_action_data;
    }

    @Override
    public final Integer getSmallIconResId() {
        return R.drawable.ic_action_data_small;
    }

    @Override
    public final boolean isAvailable() {
        // When the reflective path works, no root check, rule query or notification happens.
        if (SetMobileDataAction.canToggleMobileData()) {
            return true;
        }

        // If mobile data can't be toggled directly and existing rules already use this action,
        // show a notification (only once) telling the user about it.
        if ((((TelephonyManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)) != null)) {
            // The preference defaults to false, so the check runs on the first fallback call. It
            // is set to true once the check completes, even with no matching rule. An exception
            // before that point leaves it false, so the check repeats on a later call.
            boolean performedCheck = (Boolean) AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection", "SetMobileDataActionCompatCheckPerformed", Boolean.FALSE);
            if (!performedCheck) {
                try {
                    int dbVersion = DorneRioDbHelper.defaultValue;
                    // Matches rules whose stored action text contains the tag <Name>Set Mobile
                    // Data Action</Name>, the same text getInternalName returns. Only the row
                    // count is used.
                    Cursor c = AppContextHolder.appContext.getContentResolver().query(DorneRioDbHelper.tableUri(AppContextHolder.appContext, "t_rule"), null, "action like '%<Name>Set Mobile Data Action</Name>%'", null, null);
                    // A null cursor gives -1, which skips the notification just as a count of 0
                    // does.
                    int count = (c != null) ? c.getCount() : -1;
                    if (c != null) c.close();

                    if (count > 0) {
                        Intent intent;
                        int msgId;

                        // Without root, the notification opens the FAQ URL with the not-supported
                        // message. With root, it opens MainActivity with the requires-root
                        // message.
                        if (!AppUtils3.hasRootAccess()) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelpers.getStringResource(R.string.faq_url)));
                            msgId = R.string.set_mobile_data_action_notification_not_supported_message;
                        } else {
                            intent = new Intent(AppContextHolder.appContext, MainActivity.class);
                            msgId = R.string.set_mobile_data_action_notification_requires_root_message;
                        }

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(AppContextHolder.appContext, "Set Mobile Data Action", NotificationManager.IMPORTANCE_HIGH);

                        // Both the collapsed view and the expanded BigTextStyle show the same
                        // title and the same message.
                        builder.setContentTitle(AppHelpers.getStringResource(R.string.set_mobile_data_action_notification_title))
                                .setSmallIcon(R.drawable.ic_stat_notification)
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setOnlyAlertOnce(true)
                                .setContentText(AppHelpers.getStringResource(msgId))
                                .setLargeIcon(BitmapFactory.decodeResource(AppContextHolder.appContext.getResources(), R.drawable.ic_action_data))
                                .setContentIntent(PendingIntent.getActivity(AppContextHolder.appContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .setBigContentTitle(AppHelpers.getStringResource(R.string.set_mobile_data_action_notification_title))
                                        .bigText(AppHelpers.getStringResource(msgId)));

                        Notification notification = builder.build();
                        // Adds default lights, sound and vibration on top of the high channel
                        // importance and maximum priority.
                        notification.defaults |= (Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                        NotificationManager notificationManager = (NotificationManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // A fixed id means a repeated notify replaces the earlier notification
                        // instead of adding a second one.
                        notificationManager.notify((Integer.MAX_VALUE - 2), notification);
                    }

                    AppUtils.setPref(AppContextHolder.appContext, "SettingsCollection", "SetMobileDataActionCompatCheckPerformed", Boolean.TRUE);
                } catch (Exception e) {
                    AppLog.logException(LogServices.LogSeverity.Error, "Failed checking if set mobile action message was shown", e);
                }
            }
        }

        // On the fallback path the answer depends only on root access, whether or not the
        // notification logic ran.
        return AppUtils3.hasRootAccess();
    }

    @Override
    public final String getInternalName() {
        return "Set Mobile Data Action";
    }

    @Override
    public final Object createInstance() {
        // The same task is returned whether or not the device supports toggling. The branch below
        // only runs the root check, and its result is not used here.
        BuiltInAction action = new BuiltInAction(18);
        if ((AppContextHolder.appContext != null) && !canToggleMobileData()) {
            // No simple interactions to support mobile data modification. Check for mobile data service.
            TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Check for root access.
                AppUtils3.hasRootAccess();
            }
        }

        return action;
    }

    public static boolean canToggleMobileData() {
        try {
            ConnectivityManager conman = (ConnectivityManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Class conmanClass = conman.getClass();
            // An absent method throws NoSuchMethodException, and a null ConnectivityManager throws
            // on getClass. Both land in the catch and return false.
            Method setMobileDataEnabledMethod = conmanClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            if (setMobileDataEnabledMethod != null) {
                // The permission is checked only after the method is found. A denial is logged and
                // also yields false.
                int result = AppContextHolder.appContext.checkCallingOrSelfPermission("android.permission.CHANGE_NETWORK_STATE");
                if (result == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    AppLog.log(LogServices.LogSeverity.Info, ": Can't get permission CHANGE_NETWORK_STATE");
                }
            }
        } catch (Exception ex) {
            AppLog.debug("SetMobileDataAction not supported with ConnectivityManager");
        }

        return false;
    }
}
