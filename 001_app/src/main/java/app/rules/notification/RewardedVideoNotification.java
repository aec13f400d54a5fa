/*
 * Picks one rewarded-video result from a batch of coded JSON labels, posts a notification showing
 * its score, and, when the app process is running, broadcasts the score to the app's own package.
 * Each label's text is parsed as JSON with an integer score and a long timestamp; the entry with
 * the highest code wins.
 */
package app.rules.notification;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.MessagesFromServiceToApp;

import java.util.ArrayList;

import app.core.AppLog;
import app.core.CodeLabel;
import app.core.NotificationHelper;
import app.core.Plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a notification with the score from the latest completed rewarded video message.
 */
public final class RewardedVideoNotification extends Plugin {

    @Override
    public final int getOrder() {
        return 6;
    }

    @Override
    public final void populateItems(Context aContext, ArrayList labels) {

        if (labels == null || labels.size() == 0) {
            return;
        }

        // The -1 values mean nothing chosen yet; any non-negative code beats the initial
        // lastEventType.
        int maxScore = -1;
        long mostRecentTimestamp = -1;
        int lastEventType = -1;
        for (CodeLabel label : (ArrayList<CodeLabel>) labels) {
            try {
                JSONObject params = new JSONObject(label.label);
                // Only a strictly higher code replaces the current choice, so among equal codes
                // the first parsed entry is kept; e.g. codes 2, 5, 5 select the first 5.
                if(label.code > lastEventType) {
                    maxScore = params.getInt("score");
                    mostRecentTimestamp = params.getLong("timestamp");
                    lastEventType = label.code;
                }
            } catch (JSONException e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error handling RewardedVideoCompleted message", e);
            }
        }
        // Nothing is posted when no label was chosen or the chosen score is negative.
        if (maxScore <=-1) return;

        Intent mainActivityIntent = new Intent(aContext, MainActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(aContext, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The timestamp is read as seconds and scaled to milliseconds for setWhen, e.g. 1000
        // becomes 1000000.
        NotificationCompat.Builder notificationBuilder =
                NotificationHelper.createChannelBuilder(aContext, "Video Ads", NotificationManager.IMPORTANCE_DEFAULT)
                        .setContentTitle(aContext.getString(R.string.rewarded_videos_notification_title))
                        .setContentText(aContext.getString(R.string.rewarded_videos_notification_text, maxScore))
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentIntent(activityPendingIntent)
                        .setAutoCancel(true)
                        .setWhen(mostRecentTimestamp*1000);

        // The fixed id makes each new result replace the previous notification.
        NotificationManagerCompat.from(aContext).notify(
                2147483638, notificationBuilder.build());

        if(MessagesFromServiceToApp.isAppProcessRunning(aContext)) {
            AppLog.debug("App process is running. sending refresh score message");
            Intent ntfIntent = new Intent("com.lorlara.dornerio.SERVICE_TO_APP_MESSAGE");
            // Message type 5 carries the score as extra_data; setPackage keeps the broadcast
            // inside this app's package.
            ntfIntent.putExtra("extra_msg_type", 5);
            ntfIntent.putExtra("extra_data", maxScore);
            ntfIntent.setPackage(aContext.getPackageName());
            aContext.sendBroadcast(ntfIntent);
        }
    }
}
