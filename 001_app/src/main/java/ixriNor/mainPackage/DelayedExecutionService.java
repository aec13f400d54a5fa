/*
 * Runs per-rule countdowns for delayed rule execution. Callers use scheduleDelayedExecution, which
 * sends a start intent carrying the rule id to this service and may show a toast with the expected
 * finish time. onStartCommand then creates one DelayedExecution per rule id, stores it in
 * pendingCountdowns and starts a DelayedExecutionThread for it. Later intents with the same rule
 * id and a do-action or cancel action are routed to that stored entry.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.format.DateFormat;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppLog;

import java.util.Date;
import java.util.Hashtable;

import app.listeners.DelayedExecution;
import app.listeners.DelayedExecutionThread;

public class DelayedExecutionService extends Service {
    /**
     * Keyed by rule id. onStartCommand adds an entry only when none exists for that id, so each
     * rule has at most one countdown entry here.
     */
    public final Hashtable<String, DelayedExecution> pendingCountdowns = new Hashtable<String, DelayedExecution>();

    /**
     * Start a countdown for a rule's Delayed Execution.
     *
     * @param context The app's context.
     * @param rule    The rule.
     */
    public static void scheduleDelayedExecution(final Context context, final Rule rule) {
        // Ask the service to start the countdown.
        final Intent serviceIntent = new Intent(context, DelayedExecutionService.class);
        serviceIntent.setAction("com.lorlara.dornerio.DELAYED_EXECUTION_START_COUNTDOWN");
        serviceIntent.putExtra("rule_id", rule.ruleId);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(serviceIntent);

        // The finish time is only computed here for display: a 90,000 ms delay scheduled at time T
        // gives T + 90000, formatted with the device's time format.
        final long offsetTime = rule.delayExecution.toMilliseconds();
        final long finishTime = System.currentTimeMillis() + offsetTime;
        final java.util.Date finishDate = new Date(finishTime);
        final String timeStr = DateFormat.getTimeFormat(context).format(finishDate);
        final String toastText = AppHelpers.getFormattedString(R.string.rule_scheduled_for_delayed_execution,
                rule.description, timeStr);

        AppLog.debug("Start waiting for rule Delayed Execution {Time=" + finishTime + "}");

        // Yes and Default both show the toast and differ only in the boolean passed to
        // showToastMessage; any other popup setting shows nothing.
        if (Rule.ShowPopupSetting.Yes == rule.showPopup) {
            AppHelpers.showToastMessage(context, toastText, false);
        } else if (Rule.ShowPopupSetting.Default == rule.showPopup) {
            AppHelpers.showToastMessage(context, toastText, true);
        }
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null; // binding not allowed
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The intent can be null, because START_STICKY lets the system restart the service without
        // redelivering an intent.
        if (null != intent) {
            final String ruleId = intent.getStringExtra("rule_id");
            if (null != ruleId) {
                final DelayedExecution delay = pendingCountdowns.get(ruleId);

                // While a countdown is pending, a repeated start is only logged, so a rule that
                // fires again neither restarts nor duplicates its timer.
                if (null != delay) {
                    if ("com.lorlara.dornerio.DELAYED_EXECUTION_DO_ACTION".equals(intent.getAction())) {
                        delay.finishExecution();

                    } else if ("com.lorlara.dornerio.DELAYED_EXECUTION_CANCEL".equals(intent.getAction())) {
                        // Interrupt the waiting thread.
                        final Thread timerThread = delay.countdownThread;
                        if (null != timerThread) {
                            // Cancellation reaches the countdown only through this interrupt, and
                            // the thread reference is checked because it may not be set.
                            timerThread.interrupt();
                        }
                        final DelayedExecutionService service = delay.service;
                        final Rule rule = delay.rule;
                        if (null != rule) {
                            rule.addRuleLogRecord(AppHelpers.getStringResource(R.string.rule_log_delayed_execution_canceled),
                                    service, false, Color.GREEN);
                        }
                        AnalyticsReporter.reportEvent(service, "Delayed Execution Canceled");

                    } else if ("com.lorlara.dornerio.DELAYED_EXECUTION_START_COUNTDOWN".equals(intent.getAction())) {
                        AppLog.info("Same rule (" + ruleId + ") triggered during an active countdown. Ignore");
                    }
                } else {
                    // Without a pending countdown, only the start action does anything; do-action
                    // and cancel intents for unknown rule ids are ignored.
                    if ("com.lorlara.dornerio.DELAYED_EXECUTION_START_COUNTDOWN".equals(intent.getAction())) {
                        final DelayedExecution newDelay = new DelayedExecution(this, ruleId);
                        pendingCountdowns.put(ruleId, newDelay);

                        // Start the timer thread
                        newDelay.countdownThread = new DelayedExecutionThread(newDelay);
                        newDelay.countdownThread.start();
                    }
                }
            }
        }

        return Service.START_STICKY;
    }
}
