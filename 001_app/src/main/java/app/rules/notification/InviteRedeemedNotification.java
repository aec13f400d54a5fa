/*
 * Posts one notification summarizing how many invites were redeemed, using the list size as the
 * count; the entries themselves are not read. Tapping it launches the main activity by component
 * name in a new task. The notification uses a fixed id, so each call replaces the previous one
 * rather than stacking.
 */
package app.rules.notification;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.core.NotificationHelper;
import app.core.Plugin;

/**
 * Shows the invite redeemed notification.
 */
public final class InviteRedeemedNotification extends Plugin {

    @Override
    public final int getOrder() {
        return 1;
    }

    @Override
    public final void populateItems(Context context, ArrayList activityPairList) {

        int invitesRedeemed = activityPairList.size();
        // A count of exactly 1 picks the singular string; 0 and anything above 1 use the plural
        // one, and an empty list still posts a notification.
        int messageResId = invitesRedeemed == 1 ? R.string.invite_redeemed_by_single_invitee : R.string.invites_redeemed_by_invitees;

        NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(context, "Invite", NotificationManager.IMPORTANCE_DEFAULT);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setContentTitle(AppHelpers.getFormattedString(messageResId, invitesRedeemed));
       // Points shown are ten per invite, e.g. 3 redemptions give 30.
       builder.setContentText(AppHelpers.getFormattedString(R.string.invite_points_add_to_your_account, invitesRedeemed * 10));
        Intent openInviteFriendsIntent = new Intent();
        openInviteFriendsIntent.setAction(Intent.ACTION_MAIN);
        openInviteFriendsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        openInviteFriendsIntent.setComponent(new ComponentName(AppContextHolder.appContext, "ixriNor.mainPackage.MainActivity"));
        openInviteFriendsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is a string resource id reused as a constant; with FLAG_CANCEL_CURRENT
        // each post replaces the earlier pending intent.
        PendingIntent movePendingIntent = PendingIntent.getActivity(
                AppContextHolder.appContext,
                R.string.invites_redeemed_by_invitees,
                openInviteFriendsIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(movePendingIntent);

        Notification notification = builder.build();

        Context appContext = AppContextHolder.appContext;
        // Posting is skipped when no app context or notification manager is available.
        if (appContext != null && notification != null) {
            NotificationManager notificationManager = (NotificationManager) appContext.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(2147483642, notification);
            }
        }
    }
}
