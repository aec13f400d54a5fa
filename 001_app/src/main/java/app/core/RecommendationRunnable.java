/*
 * Builds and posts a notification proposing a recommended rule, then reports to a background
 * service that it was shown. run creates one-shot, immutable service intents for the two buttons
 * and the dismiss action, each carrying the serialized trigger and action, plus an activity intent
 * that opens EditRuleActivity with the rule as JSON. The notification takes the action's icon as
 * its large icon. It tries the action image and then the trigger image as a big picture, and falls
 * back to big text. Since applyBigPicture downloads over the network, run does blocking I/O.
 */
package app.core;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.rule.RuleDefinition;

import ixriNor.mainPackage.DorneRioTaskServiceIntentService;
import ixriNor.mainPackage.EditRuleActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;

public final class RecommendationRunnable implements Runnable {
    /**
     * Supplies the rule id, trigger, action, image URLs and the Rule conversion used throughout
     * run.
     */
    public final RuleDefinition recommendation;
    public final Context context;


    public RecommendationRunnable(Context context, RuleDefinition ruleDefinition) {
        this.context = context;
        this.recommendation = ruleDefinition;
    }

    /**
     * Try to download the image and use it as the notification bitmap
     */
    public static boolean applyBigPicture(NotificationCompat.Builder notificationBuilder, String pictureUrl, String defaultText) {
        Bitmap bitmap;
        try {
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream pictureStream = (InputStream) FirebasePerfUrlConnection.getContent(new URL(pictureUrl))) {
                // decodeStream returns null for data it cannot decode, which leads to the false
                // return below.
                bitmap = BitmapFactory.decodeStream(pictureStream);
            } catch (Exception e) {
                AppLog.warning("Failed loading bitmap from url [" + pictureUrl + "]", e);
                // A download or decode failure is logged here and ends as null, so the method
                // returns false without reaching the outer catch.
                bitmap = null;
            }
            if (bitmap != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(defaultText));
                // True tells the caller a picture style is set, so it skips the remaining
                // fallbacks.
                return true;
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error setting rule recommendation notification bitmap", e);
        }

        return false;
    }

    @Override
    public void run() {
        Context context = RecommendationRunnable.this.context;
        RuleDefinition recommendation = RecommendationRunnable.this.recommendation;

        // Notification action buttons intent services

        int ACTION_ID_JUST_ONCE = 1;
        // Each action id is also the PendingIntent request code, so the service intents stay
        // distinct instead of one replacing another.
        int ACTION_ID_CREATE_RULE = 2;
        int ACTION_ID_TODO_LIST = 3;
        int ACTION_ID_DISABLE_RECOMMENDATION = 4;

        Intent justOnceRecommendationIntent = AppHelpers.buildRecommendationIntent(context, recommendation.ruleId, ACTION_ID_JUST_ONCE, true);
        justOnceRecommendationIntent.putExtra("trigger_config", recommendation.trigger.serialize());
        justOnceRecommendationIntent.putExtra("action_config", recommendation.action.serialize());
        // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE stops the
        // sender from filling in or changing its extras.
        PendingIntent justOncePendingIntent = PendingIntent.getService(context, ACTION_ID_JUST_ONCE, justOnceRecommendationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        Intent createRuleIntent = AppHelpers.buildRecommendationIntent(context, recommendation.ruleId, ACTION_ID_CREATE_RULE, false);
        createRuleIntent.putExtra("trigger_config", recommendation.trigger.serialize());
        createRuleIntent.putExtra("action_config", recommendation.action.serialize());
        PendingIntent createRulePendingIntent = PendingIntent.getService(context, ACTION_ID_CREATE_RULE, createRuleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        Intent todoListIntent = AppHelpers.buildRecommendationIntent(context, recommendation.ruleId, ACTION_ID_TODO_LIST, true);
        todoListIntent.putExtra("trigger_config", recommendation.trigger.serialize());
        todoListIntent.putExtra("action_config", recommendation.action.serialize());
        PendingIntent.getService(context, ACTION_ID_TODO_LIST, todoListIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        Intent disableRecommendationIntent = AppHelpers.buildRecommendationIntent(context, recommendation.ruleId, ACTION_ID_DISABLE_RECOMMENDATION, true);
        disableRecommendationIntent.putExtra("trigger_config", recommendation.trigger.serialize());
        disableRecommendationIntent.putExtra("action_config", recommendation.action.serialize());
        // Used as the delete intent, so swiping the notification away sends action id 4 to the
        // service.
        PendingIntent disableRecommendationPendingIntent = PendingIntent.getService(context, ACTION_ID_DISABLE_RECOMMENDATION, disableRecommendationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        // Build the notification
        Rule recommendedRule = recommendation.toRule();
        Intent actionIntent = new Intent(context, EditRuleActivity.class);
        actionIntent.putExtra("rule_index", -1);
        actionIntent.putExtra("rule_data", recommendedRule.toJson());
        actionIntent.putExtra("is_from_recommendation", recommendation.ruleId);
        // The rule id is both this activity intent's request code and the notification id below.
        PendingIntent recommendationIntent = PendingIntent.getActivity(context, recommendation.ruleId, actionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        String triggerDescription = recommendedRule.trigger.getDescription();
        String actionDescription = recommendedRule.action.getDescription();
        // Example: trigger text "A" and action text "B" give "A", the arrow symbol, then "B",
        // separated by single spaces.
        String description = triggerDescription + " " + Rule.getArrowSymbol(context) + " " + actionDescription;
        // The channel is named "Rule Recommendation" and is created at default importance.
        NotificationCompat.Builder notificationBuilder = NotificationHelper.createChannelBuilder(context, "Rule Recommendation", NotificationManagerCompat.IMPORTANCE_DEFAULT);

        // PRIORITY_MAX applies only where priority is set per notification; on versions with
        // channels, the channel's default importance governs instead.
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(recommendation.action.getDescription())
                .setContentText(description)
                .addAction(R.drawable.ic_recommendation_just_now, context.getString(R.string.recommendation_notification_task_execute_action), justOncePendingIntent)
                .addAction(R.drawable.ic_recommendation_create_rule, context.getString(R.string.recommendation_notification_task_create_rule), createRulePendingIntent)
                .setDeleteIntent(disableRecommendationPendingIntent)
                .setContentIntent(recommendationIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // Add action icon
        Drawable actionIcon = recommendation.action.getIcon(context);
        if (actionIcon != null) {
            // Any drawable type (bitmap, shape, vector) is drawn into a bitmap.
            Bitmap actionBitmap = AppUtils3.drawableToBitmap(actionIcon);
            // Drawable types such as vectors cannot be passed directly as a large icon, so the
            // drawable is drawn into a bitmap first.
            notificationBuilder.setLargeIcon(actionBitmap);
        }

        // Add action image (if there's no image use the trigger image)
        boolean actionBitmapApplied = false;
        String actionImageURL = recommendation.actionImageUrl;
        // A null URL skips that attempt, and a failed download returns false, so the trigger image
        // is tried next.
        if (actionImageURL != null) {
            actionBitmapApplied = applyBigPicture(notificationBuilder, actionImageURL, description);
        }
        if (!actionBitmapApplied) {
            String triggerImageURL = recommendation.triggerImageUrl;
            if (triggerImageURL != null) {
                actionBitmapApplied = applyBigPicture(notificationBuilder, triggerImageURL, description);
            }
        }

        // Show rule description in notification
        if (!actionBitmapApplied) {
            // BigTextStyle lets the full description show when the notification is expanded.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }

        // The tag "recommendation" plus the rule id identify the notification, so posting the same
        // recommendation again replaces the earlier one.
        NotificationManagerCompat.from(context).notify("recommendation", recommendation.ruleId, notificationBuilder.build());

        // Notify the recommendation service that the notification was shown
        Intent reportIntent = AppHelpers.buildRecommendationIntent(context, recommendation.ruleId, 0, true);
        reportIntent.putExtra("trigger_config", recommendation.trigger.serialize());
        reportIntent.putExtra("action_config", recommendation.action.serialize());
        // This report uses action id 0, apart from the button ids 1 to 4. The service class's
        // hashCode is the job id, so it is the same on every call.
        JobIntentService.enqueueWork(context, DorneRioTaskServiceIntentService.class, DorneRioTaskServiceIntentService.class.hashCode(), reportIntent);
    }
}
