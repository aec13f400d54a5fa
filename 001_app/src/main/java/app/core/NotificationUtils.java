/*
 * Checks whether this package holds notification listener access, and posts a one-time
 * high-priority notification that opens the notification listener settings screen when tapped. The
 * shown-once state lives in the SettingsCollection preferences under
 * NotificationAccessRequestShown.
 */
package app.core;

import DorneRio.mainPackage.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public abstract class NotificationUtils {

	public static boolean isNotificationListenerEnabled(Context context) {
		String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");

		// The setting holds the enabled listener components as one flattened string, so a
		// substring match on the package name is used; a null setting counts as disabled.
		return flat != null && flat.contains(context.getPackageName());
	}

	public static void showNotificationAccessRequest(Context context, int textResId, int iconResId, boolean ignoreShowPrefs) {
		// Posts only the first time, unless ignoreShowPrefs forces it regardless of the saved
		// flag.
		if (!(((boolean) AppUtils.getPref(context, "SettingsCollection", "NotificationAccessRequestShown", Boolean.FALSE))) || ignoreShowPrefs) {
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(context, "Notification Trigger", NotificationManager.IMPORTANCE_HIGH);
			builder.setContentTitle(AppHelpers.getStringResource(R.string.notification_access_required_title))
					.setSmallIcon(R.drawable.ic_stat_notification).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)
					.setOnlyAlertOnce(true).setContentText(AppHelpers.getStringResource(textResId))
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId)).setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(AppHelpers.getStringResource(R.string.notification_access_required_title)).bigText(AppHelpers.getStringResource(textResId)));
			Notification notification = builder.build();
			// Sound, vibration and lights are added after build, and the fixed id used below means
			// a repeat post replaces the earlier notification.
			notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			((NotificationManager)context.getApplicationContext().getSystemService("notification")).notify(2147483643, notification);
			// Marked as shown only after notify returns, so an exception earlier leaves the
			// request eligible again.
			AppUtils.setPref(context, "SettingsCollection", "NotificationAccessRequestShown", Boolean.TRUE);
		}
	}
}
