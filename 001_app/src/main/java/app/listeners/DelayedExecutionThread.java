/*
 * Runs the countdown for one DelayedExecution on its own thread, updating the notification ten
 * times before executing the rule. A partial wake lock keeps the CPU awake during the wait. A
 * finally block cancels both pending intents and removes the notification. It also drops the entry
 * from the service's pendingCountdowns and releases the lock. It does this whether the countdown
 * finished, was interrupted or failed.
 */
package app.listeners;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppLog;

public final class DelayedExecutionThread extends Thread {
    public final DelayedExecution execution;
    public PowerManager.WakeLock wakeLock;

    public DelayedExecutionThread(DelayedExecution execution) {
        this.execution = execution;
        setName("DelayedExecutionThread" + (execution.rule != null ? execution.rule.ruleId : ""));
    }

    /**
     * Catching Throwable also covers a wake lock that was never created, since synchronizing on
     * null throws.
     */
    public void releaseWakeLock() {
        try {
            synchronized (wakeLock) {
                wakeLock.release();
            }
        } catch (Throwable e) {
            // Don't crash when trying to release a wakelock that was already released
        }
    }

    @Override
    public void run()
    {
        if (execution.rule != null) {
            try {
                PowerManager pm = (PowerManager) execution.service.getApplicationContext()
                        .getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RuleDelayedExecution"
                        + execution.rule.ruleId);
                // The timeout is twice the delay, so the lock also expires on its own. After
                // setReferenceCounted(false), one release frees it.
                wakeLock.acquire(execution.rule.delayExecution.toMilliseconds() * 2);
                wakeLock.setReferenceCounted(false);
                execution.rule.addRuleLogRecord(
                        AppHelpers.getStringResource(R.string.rule_log_started_countdown_for_delayed_execution),
                        execution.rule.context, false, Color.GREEN);
                AnalyticsReporter.reportEvent(execution.service, "Delayed Execution Conutdown Start");
                // Ten steps. A 30000 ms delay gives 3000 ms sleeps and progress 0, 10, ..., 90,
                // about 30 s in total. Integer division can shorten the total by up to 9 ms.
                int countdownInterval = execution.rule.delayExecution.toMilliseconds() / 10;
                int percentMax = 100;
                for (int i = 0; i < percentMax; i += 10) {
                    DelayedExecution.updateNotification(execution, i);
                    Thread.sleep(countdownInterval);
                }
                // Reached only when all ten sleeps complete; an interrupt skips execution.
                execution.finishExecution();
            } catch (InterruptedException e) {
                // Countdown was interrupted
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Warning, "Unexpected error during delayed execution countdown", e);
            } finally {
                // Cancel pending intents
                execution.buildCancelIntent().cancel();
                execution.buildDoActionIntent().cancel();

                NotificationManagerCompat.from(execution.service)
                        .cancel(DelayedExecution.parseRuleId(execution.rule.ruleId));

                // The service's record of this countdown is removed in every outcome.
                execution.service.pendingCountdowns.remove(execution.rule.ruleId);

                releaseWakeLock();
            }
        } else {
            AppLog.log(LogServices.LogSeverity.Warning, "Trying to start delayed execution countdown of a rule that is not loaded or does not exist");
        }
    }
}
