package app.core;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;


public abstract class NotificationHelper {

	/**
	 * Returns a notification builder for the given channel, creating the channel on Android O and later.
	 */
	public static NotificationCompat.Builder createChannelBuilder(Context context, String channelId, int importance) {
		// Channels exist only from API 26; older versions ignore the channel id given to the
		// builder.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// channelId serves as both channel id and channel name.
			NotificationChannel channel = new NotificationChannel(channelId, channelId, importance);
			NotificationManagerCompat.from(context).createNotificationChannel(channel);
		}

		return new NotificationCompat.Builder(context, channelId);
	}
}
