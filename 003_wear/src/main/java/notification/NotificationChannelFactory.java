package notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Notification channels of the watch app (Android O and later). */
public class NotificationChannelFactory {

	/** The channel of the "rule launched" cards; its id is the one the cards are built with. */
	@TargetApi(26)
	public static NotificationChannel createRuleLaunchedChannel() {
		return new NotificationChannel("Rule Launched Notification", "Rule launched",
				NotificationManager.IMPORTANCE_DEFAULT);
	}
}
