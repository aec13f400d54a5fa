/*
 * Posts a notification built from NotificationData on a default-importance channel keyed by the
 * action's internal name. The title and text come from the data, as do the tap target and the
 * sound, vibration and light defaults. Tapping opens the app's launcher activity unless the data
 * builds its own activity or broadcast intent. The notification cancels itself when tapped, and
 * reposting from the same instance replaces the earlier one.
 */
package app.tasks;

import ixriNor.mainPackage.AppContextHolder;
import app.ui.LaunchIntentField;
import DorneRio.mainPackage.R;

import actiondata.NotificationData;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import app.core.AppHelpers;
import app.core.NotificationHelper;
import app.data.Action;
import app.data.SerializableData;

import java.util.ArrayList;

public final class NotificationAction extends Action {

    /**
     * Used both as the notification id and as the PendingIntent request code. Distinct instances
     * therefore neither replace each other's notifications nor share pending intents.
     */
    public final int notificationId;

    public NotificationAction() {
        // Each instance posts its notification under its own id
        notificationId = ++AppHelpers.maxFileSize ;
    }

    @Override
    public final SerializableData createData() {
        return new NotificationData();
    }

    @Override
    public final String getDisplayName() {
        String title = ((NotificationData) data).notificationTitle ;
        // A null or empty title falls back to the generic description.
        if ((title != null) && (!title.equals(""))) {
            return AppHelpers.getFormattedString(R.string.action_desc_notification_action, ((NotificationData) data).notificationTitle);
        } else {
            return AppHelpers.getStringResource(R.string.action_desc_notification_action_default) ;
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.action_display_name_notification_action ;
    }

    @Override
    public final ArrayList<String> getRequiredPermissions() {
        return null ;
    }

    @Override
    public final String getInternalName() {
        return "Notification Action";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void run(Context context) {
        // Does nothing when data is null or is not a NotificationData.
        if ((data != null) && NotificationData.class.isInstance(data)) {

            final long currentTime = System.currentTimeMillis() ;

            String title = ((NotificationData) data).notificationTitle ;
            String description = ((NotificationData) data).notificationText ;

            NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(context, getInternalName(), NotificationManager.IMPORTANCE_DEFAULT);

            builder.setWhen(currentTime) ;
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(description);
            builder.setSmallIcon(R.drawable.ic_stat_notification);
            builder.setLargeIcon(BitmapFactory.decodeResource(AppContextHolder.appContext.getResources(), R.drawable.ic_action_notification));

            // Default tap target: the app's own launcher activity in a new task, with request code
            // 0.
            Intent openAppIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE) ;

            Intent launchIntent = ((NotificationData) data).intentInfo.buildIntent() ;
            // Only the Activity and Broadcast intent types replace the default target; any other
            // type keeps the launcher intent. FLAG_ONE_SHOT lets the pending intent fire once.
            if (launchIntent != null) {
                if (LaunchIntentField.IntentType.Activity == ((NotificationData) data).intentInfo.intentType) {
                    contentIntent = PendingIntent.getActivity(context,
                            notificationId,
                            launchIntent, 
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE) ;
                } else if (LaunchIntentField.IntentType.Broadcast == ((NotificationData) data).intentInfo.intentType) {
                    contentIntent = PendingIntent.getBroadcast(context,
                            notificationId,
                            launchIntent, 
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE) ;
                }
            } 

            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();  

            // The defaults are OR-ed into the notification after build, so each flag adds to
            // whatever the builder already set.
            if (((NotificationData) data).useSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (((NotificationData) data).vibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (((NotificationData) data).flashLights) {
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }
            
            notification.flags |= Notification.FLAG_AUTO_CANCEL ;
            
            NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            nm.notify(notificationId, notification);
        }
    }
}
