package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.text.format.Time;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import actiondata.VibrateActionData;
import app.data.Action;
import app.data.ActivePeriod;
import app.data.TimeInterval;
import app.data.Trigger;
import app.database.DorneRioDbHelper;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import app.trigger.ApplicationStatusTrigger;
import app.trigger.RecurringEventTrigger;
import app.trigger.TimeTrigger;
import app.trigger2.SmsTextTrigger;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DelayedExecutionService;
import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.RulesManagerNew.RulesManagerState;

/**
 * The branches a running rule rests on: a delayed run and its cancel, disabling a running
 * rule, and what the free build keeps locked (a trigger type, the cancel trigger, the active period).
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineBranchesTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private Vibrator vibrator;
    private ServiceController<DorneRioService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppContextHolder.appContext = app;
        runningIn(app.getPackageName());
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The service process ends between tests (its message receiver is held in a static field), and
     * so do the countdown threads: one still running would write into the next test's database.
     */
    @After
    public void tearDown() throws InterruptedException {
        if (service != null) service.destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("DelayedExecutionThread")) t.join(5000);
        }
    }

    @Test
    public void delayedRunVibratesAfterItsDelay() throws Exception {
        Rule rule = saveTimeVibrateRule(interval("Seconds;1.0"), null, null);
        startService();

        alarms.fireAlarm(timeTriggerAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a delayed rule ran at once", 0, count("t_triggered_rules_history", rule.ruleId));

        Robolectric.buildService(DelayedExecutionService.class, nextStarted(DelayedExecutionService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && count("t_triggered_rules_history", rule.ruleId) == 0; i++) Thread.sleep(50);

        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, count("t_triggered_rules_history", rule.ruleId));
    }

    @Test
    public void cancelOnCountdownNotificationStopsDelayedRun() throws Exception {
        Rule rule = saveTimeVibrateRule(interval("Seconds;2.0"), null, null);
        startService();

        alarms.fireAlarm(timeTriggerAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<DelayedExecutionService> countdown =
                Robolectric.buildService(DelayedExecutionService.class, nextStarted(DelayedExecutionService.class)).create().startCommand(0, 1);
        Notification shown = null;
        for (int i = 0; i < 40 && shown == null; i++) {
            Thread.sleep(50);
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (n.actions != null && n.actions.length == 2) shown = n;
            }
        }
        assertNotNull("no countdown notification", shown);

        // The user taps the notification's Cancel button.
        countdown.withIntent(shadowOf(shown.actions[1].actionIntent).getSavedIntent()).startCommand(0, 2);
        Thread.sleep(2600);

        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0, count("t_triggered_rules_history", rule.ruleId));
        assertTrue(hasLog(rule.ruleId, app.getString(R.string.rule_log_delayed_execution_canceled)));
    }

    @Test
    public void cancelTriggerIsDroppedOnFreeBuild() throws Exception {
        Trigger screenOff = (Trigger) TriggerRegistry.instance.lookup("Screen Off Trigger");
        Rule rule = saveTimeVibrateRule(interval("Seconds;1.0"), null, screenOff);
        startService();

        alarms.fireAlarm(timeTriggerAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(DelayedExecutionService.class, nextStarted(DelayedExecutionService.class)).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && count("t_triggered_rules_history", rule.ruleId) == 0; i++) Thread.sleep(50);

        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, count("t_triggered_rules_history", rule.ruleId));
    }

    @Test
    public void activePeriodIsIgnoredOnFreeBuild() throws Exception {
        Time now = new Time();
        now.setToNow();
        ActivePeriod onlyTomorrow = new ActivePeriod();
        for (int d = 0; d < 7; d++) onlyTomorrow.activeDays[d] = d == (now.weekDay + 1) % 7;
        Rule rule = saveTimeVibrateRule(null, onlyTomorrow, null);
        startService();

        assertNull(RulesManagerNew.getRule(rule.ruleId).activePeriod);
        assertNotNull(timeTriggerAlarm());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            String action = a.operation == null ? null : shadowOf(a.operation).getSavedIntent().getAction();
            assertFalse(("DorneRio.Rule.Activate." + rule.ruleId).equals(action));
        }
    }

    @Test
    public void disablingRunningRuleCancelsItsAlarm() throws Exception {
        Rule rule = saveTimeVibrateRule(null, null, null);
        startService();
        ShadowAlarmManager.ScheduledAlarm alarm = timeTriggerAlarm();
        assertNotNull(alarm);

        // The user switches the rule off in the app, which has the same rules loaded.
        runningIn(app.getPackageName());
        RulesManagerNew.setRuleEnabled(rule.ruleId, false);
        runningIn("com.dornerio.service");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(timeTriggerAlarm());
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0, count("t_triggered_rules_history", rule.ruleId));
    }

    @Test
    public void lockedTriggerTypeIsDroppedOnFreeBuild() throws Exception {
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        assertNull(TriggerRegistry.instance.lookup("Recurring Event Trigger"));
        // A rule made while the feature was unlocked, e.g. restored from a backup.
        RulesManagerNew.addRule(new Rule(new RecurringEventTrigger(), action, "Locked", true, null, null, null, null, null, null));
        RulesManagerNew.addRule(new Rule(timeTrigger(), (Action) ActionRegistry.instance.lookup("Vibrate Action"), "Free", true, null, null, null, null, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        startService();

        assertTrue(RulesManagerNew.numOfRules() > 0);
        for (Rule loaded : RulesManagerNew.rules) assertEquals("Free", loaded.description);
    }

    @Test
    public void smsTextRuleMatchesAMessageThatCameInParts() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS);
        TriggerRegistry.refresh(); // static: built before this test's device had telephony
        Trigger sms = (Trigger) TriggerRegistry.instance.lookup("SMS With Text Trigger");
        ((SmsTextTrigger) sms.data).value = "Hello world";
        ((SmsTextTrigger) sms.data).exactMatch = true;
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        ((VibrateActionData) action.data).vibratePattern.values = new long[] {0, 400};
        Rule rule = new Rule(sms, action, "Sms", true, null, null, null, null, null, null);
        RulesManagerNew.addRule(rule);
        shadowOf(Looper.getMainLooper()).idle();
        startService();

        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("Hello "), deliverPdu("world")}));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && count("t_triggered_rules_history", rule.ruleId) == 0; i++) Thread.sleep(50);

        assertEquals(1, count("t_triggered_rules_history", rule.ruleId));
    }

    @Test
    public void appStatusTriggerPollsWhileTheScreenIsOn() {
        Trigger appStatus = (Trigger) TriggerRegistry.instance.lookup("Application Status Trigger");
        appStatus.startListening(sender -> { }, app);
        try {
            assertNotNull(ApplicationStatusTrigger.screenTimer);
        } finally {
            appStatus.onStopListening(app);
        }
    }

    /** A one-part SMS-DELIVER PDU from +1555000111 in UCS-2, as the radio hands it on. */
    private static byte[] deliverPdu(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0x00, 0x04, 0x0A, (byte) 0x91, 0x51, 0x55, 0x00, 0x10, 0x11, 0x00, 0x08, 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00};
        pdu.write(head, 0, head.length);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private Rule saveTimeVibrateRule(TimeInterval delay, ActivePeriod period, Trigger cancelTrigger) {
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        ((VibrateActionData) action.data).vibratePattern.values = new long[] {0, 400};
        Rule rule = new Rule(timeTrigger(), action, "Buzz", true, null, delay, period, cancelTrigger, null, null);
        RulesManagerNew.addRule(rule);
        // No service runs yet: the "new rule" message reaches nobody.
        shadowOf(Looper.getMainLooper()).idle();
        return rule;
    }

    private static TimeTrigger timeTrigger() {
        TimeTrigger trigger = (TimeTrigger) TriggerRegistry.instance.lookup("Time Trigger");
        Time at = new Time();
        at.setToNow();
        ((app.trigger2.TimeTrigger) trigger.data).scheduledTime.time.hour = (at.hour + 2) % 24;
        return trigger;
    }

    private static TimeInterval interval(String stored) {
        TimeInterval interval = new TimeInterval();
        interval.deserialize(stored);
        return interval;
    }

    /** Starts the service in its own process, which begins with no rules in memory. */
    private void startService() throws InterruptedException {
        runningIn("com.dornerio.service");
        RulesManagerNew.rules = null;
        RulesManagerNew.state = RulesManagerState.Uninitialized;
        service = Robolectric.buildService(DorneRioService.class, new Intent(app, DorneRioService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && RulesManagerNew.getCurrentState() != RulesManagerState.Ready; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RulesManagerState.Ready, RulesManagerNew.getCurrentState());
    }

    /** The Time trigger's alarm, which the service's rules set from a thread of their own: waits up to 5 s. */
    private ShadowAlarmManager.ScheduledAlarm timeTriggerAlarm() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                String action = a.operation == null ? null : shadowOf(a.operation).getSavedIntent().getAction();
                if (action != null && action.startsWith("DorneRio.TimeTrigger.")) return a;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    private Intent nextStarted(Class<?> service) {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) return next;
        }
        throw new AssertionError("not started: " + service.getSimpleName());
    }

    /** Robolectric runs one process: this names the one the next steps run in (the app's, or the service's). */
    private void runningIn(String processName) {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)));
    }

    private int count(String table, String ruleId) {
        Cursor c = app.getContentResolver().query(DorneRioDbHelper.tableUri(app, table), null, "rule_id=?", new String[] {ruleId}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private boolean hasLog(String ruleId, String message) {
        Cursor c = app.getContentResolver().query(DorneRioDbHelper.tableUri(app, "t_rule_log"), new String[] {"message"},
                "rule_id=?", new String[] {ruleId}, null);
        boolean found = false;
        while (c.moveToNext()) found |= c.getString(0).equals(message.replaceAll("\"", "'"));
        c.close();
        return found;
    }
}
