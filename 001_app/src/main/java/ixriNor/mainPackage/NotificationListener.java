/*
 * Mirrors the notifications in the status bar and relays new ones. A static map keyed by
 * notification key is rebuilt from getActiveNotifications when the listener connects, and updated
 * on each post and removal. It is rebuilt lazily if null, and cleared and dropped on destroy.
 * Posted notifications from packages other than the listed ones are also sent through
 * LocalBroadcastManager, with the notification as an extra. On Android O and later the service
 * also registers a MultiActionReceiver for the set-volume-mode action.
 */
package ixriNor.mainPackage;

import app.tasks.MultiActionReceiver;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.ConcurrentHashMap;

import app.core.AppLog;

import app.core.AppUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationListener extends NotificationListenerService {
    //region Data members
    public MultiActionReceiver notificationReceiver;

    /**
     * Static, so every instance shares it and it can be read without one; keys are notification
     * keys and values the StatusBarNotification objects.
     */
    public static ConcurrentHashMap activeNotifications;
    //endregion

    //region Public helpers
    public final void initActiveNotifications() {
        AppLog.debug("Init Notification listener");
        try
        {
            // An existing map is cleared and reused, so readers holding the reference see the
            // rebuild.
            if (activeNotifications == null) {
                activeNotifications = new ConcurrentHashMap();
            } else {
                activeNotifications.clear();
            }
            StatusBarNotification[] sbnArray = getActiveNotifications();
            if (sbnArray != null) {
                for (StatusBarNotification notification : sbnArray) {
                    if (notification != null) {
                        activeNotifications.put(notification.getKey(), notification);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // A failure is only logged and leaves the map empty or partly filled.
            AppLog.debug("Init Notification listener failed (" + ex.getMessage() + ")");
        }
    }
    //endregion

    //region NotificationListenerService implementation
    //region Events
    @Override
    public final void onCreate() {
        notificationReceiver = new MultiActionReceiver(this, 2);
        // Below O the receiver is created but never registered; the empty catch in onDestroy
        // covers unregistering it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        AppUtils.registerReceiverCompat(this, notificationReceiver, new IntentFilter("com.lorlara.dornerio.SET_VOLUME_MODE"));
    }

    @Override
    public final void onDestroy() {
        try {
            unregisterReceiver(notificationReceiver);
        } catch (Exception ignored) {
        }
        notificationReceiver = null;

        if (activeNotifications != null) {
            activeNotifications.clear();
        }
        activeNotifications = null;
        super.onDestroy();
    }

    @Override
    public final void onListenerConnected() {
        super.onListenerConnected();
        AppLog.debug("Notification listener connected");
        initActiveNotifications();
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Notifications from the listed packages are not broadcast, but they still enter the map
        // below.
        if (!packageName.equals("DorneRio.mainPackage")
                && !packageName.equals("DorneRioPro.mainPackage")
                && !packageName.equals("com.lorrivia.n.lorlara.automateitpro")) {

            AppLog.verbose("Notification posted (" + sbn + ")");

            Intent intent = new Intent("com.lorlara.dornerio.NOTIFICATION_POSTED");
            intent.putExtra("status_bar_notification", sbn);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        if (activeNotifications == null) {
            initActiveNotifications();
        } else {
            // put replaces any entry with the same key, so an updated notification overwrites the
            // old one.
            activeNotifications.put(sbn.getKey(), sbn);
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn) {
        AppLog.verbose("Notification removed (" + sbn + ")");

        // A null map is rebuilt from the current list instead of being edited.
        if (activeNotifications == null) {
            initActiveNotifications();
        } else if (sbn != null) {
            activeNotifications.remove(sbn.getKey());
        }
    }

    //endregion

    //endregion
}
