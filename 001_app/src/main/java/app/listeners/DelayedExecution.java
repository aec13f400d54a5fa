/*
 * Holds one rule whose action waits for a countdown before running. It builds the ongoing
 * notification and the pending intents that show and control that countdown. The constructor finds
 * the rule by id and loads it when it is not already in memory; the rule stays null if neither
 * lookup finds it. A DelayedExecutionThread drives the countdown by calling updateNotification
 * with rising progress and then finishExecution. Both pending intents target
 * DelayedExecutionService with the rule id as an extra, and the notification id and request codes
 * all come from parseRuleId.
 */
package app.listeners;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.NotificationHelper;
import app.data.Action;
import app.tasks.PluginAction;

import ixriNor.mainPackage.DelayedExecutionService;
import ixriNor.mainPackage.RulesManagerNew;

import java.util.Date;

public final class DelayedExecution {
    /**
     * May be null when the id is unknown. finishExecution checks for that, but updateNotification
     * and both intent builders need a loaded rule.
     */
    public final Rule rule;
    public final DelayedExecutionService service;
    /**
     * Thread to handle the countdown for delayed execution
     */
    public DelayedExecutionThread countdownThread = null;
    /*
     * Notification handling
     */
    public NotificationCompat.Builder notificationBuilder = null;

    public DelayedExecution(DelayedExecutionService service, String ruleId) {
        this.service = service;
        Rule loadedRule = RulesManagerNew.getRule(ruleId);
        if (loadedRule == null) {
            // Try to load rule (if it was uninitialized)
            loadedRule = RulesManagerNew.loadRule(ruleId);
        }
        this.rule = loadedRule;
    }

    /**
     * Called once per progress step. The builder, with its two action buttons, is created only on
     * the first call and then reused, so repeated calls do not stack duplicate buttons. Later
     * calls refresh the icon, title, text, progress and content intent.
     */
    public static void updateNotification(DelayedExecution execution, int progress) {
        // Both intents are rebuilt on every update. With the same request code, action and data,
        // PendingIntent returns the matching existing intent, updated by FLAG_UPDATE_CURRENT.
        PendingIntent cancelIntent = execution.buildCancelIntent();
        PendingIntent doActionIntent = execution.buildDoActionIntent();
        long actionTime = System.currentTimeMillis() + execution.rule.delayExecution.toMilliseconds();
        final Rule rule = execution.rule;
        final Context context = execution.service;
        final Action action = rule.action;
        Date timeToPerformAction = new Date(actionTime);

        String timeFormat = DateFormat.getTimeFormat(context)
                .format(timeToPerformAction);
        if (execution.notificationBuilder == null) {
            // Ongoing keeps the user from swiping the countdown away. The thread's cleanup cancels
            // it by the same id.
            execution.notificationBuilder =
                    NotificationHelper.createChannelBuilder(context, "Delayed Execution", NotificationManager.IMPORTANCE_MIN)
                    .setSmallIcon(R.drawable.ic_stat_delayed_execution)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true)
                    .addAction(android.R.drawable.ic_media_play,
                            AppHelpers.getStringResource(R.string.context_menu_item_perform_rule_action),
                            doActionIntent)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel,
                            AppHelpers.getStringResource(android.R.string.cancel),
                            cancelIntent);
        }

        Bitmap icon = null;
        try {
            // A plugin action supplies a Drawable that is converted to a bitmap. A built-in action
            // gives a resource id that is decoded directly.
            if (PluginAction.class.isInstance(action)) {
                icon = AppUtils3.drawableToBitmap(action.getIcon(context));
            } else {
                icon = BitmapFactory.decodeResource(context.getResources(), action.getIconResource());
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting action icon for delayed execution notification");
        }
        // Reached when the lookup above threw or returned null; the launcher icon is then used as
        // the large icon.
        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }
        String clickToCancel = AppHelpers.getStringResource(R.string.rule_delayed_execution_click_to_cancel);

        // The cancel intent is also the content intent, so tapping the notification body cancels
        // the countdown, as the click-to-cancel text says.
        execution.notificationBuilder
                .setLargeIcon(icon)
                .setContentTitle(rule.description)
                .setContentText(clickToCancel)
                .setProgress(100, progress, false)
                .setContentIntent(cancelIntent);
        Notification notification = execution.notificationBuilder.build();
        // Send the notification.
        NotificationManagerCompat.from(context).notify(parseRuleId(rule.ruleId), notification);
    }

    /**
     * Parses the id as a decimal long and keeps its low 32 bits, so "42" gives 42. A null id gives
     * 0, and a non-numeric id throws NumberFormatException.
     */
    public static int parseRuleId(String id) {
        return (id != null)
                ? Long.valueOf(id).intValue()
                : 0;
    }

    public void finishExecution() {
        // The rule runs only when it was loaded, and the analytics event is sent after execute
        // returns.
        if (rule != null) {
            rule.execute();
            AnalyticsReporter.reportEvent(service, "Delayed Execution Executed");
        }
        // Make sure countdown thread finished
        if (countdownThread != null) {
            // Interrupting a countdown that is still sleeping makes it leave through its
            // InterruptedException handler and still run its cleanup.
            countdownThread.interrupt();
        }
    }

    public PendingIntent buildCancelIntent() {
        int requestCode = parseRuleId(rule.ruleId);
        Intent intent =
                new Intent("com.lorlara.dornerio.DELAYED_EXECUTION_CANCEL", Uri.parse("rule://" + rule.ruleId),
                        service, DelayedExecutionService.class);
        intent.putExtra("rule_id", rule.ruleId);
        // setPackage limits delivery to this app.
        intent.setPackage(service.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the rule_id extra on a matching existing intent.
        // FLAG_IMMUTABLE stops the sender from changing the intent.
        return PendingIntent.getService(service, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public PendingIntent buildDoActionIntent() {
        // Built the same way as buildCancelIntent except for the action string, which keeps the
        // two pending intents apart.
        int requestCode = parseRuleId(rule.ruleId);
        Intent intent =
                new Intent("com.lorlara.dornerio.DELAYED_EXECUTION_DO_ACTION", Uri.parse("rule://" + rule.ruleId),
                        service, DelayedExecutionService.class);
        intent.putExtra("rule_id", rule.ruleId);
        intent.setPackage(service.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getService(service, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
