package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.text.format.Time;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import DorneRio.BaseClasses.Rule;
import actiondata.NotificationData;
import actiondata.VibrateActionData;
import app.data.Action;
import app.data.Trigger;
import app.database.DorneRioDbHelper;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import app.trigger.TimeTrigger;
import app.ui.LaunchIntentField;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.RulesManagerNew.RulesManagerState;

/**
 * The job: a rule "at time T, vibrate" saved the way the editor saves it is loaded by the
 * service, arms its alarm, and when Android fires that alarm it vibrates and leaves its history,
 * daily stats and log rows; and a Manual rule with a Notification action, launched by its id,
 * posts its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRuleJobTest {

    @Test
    public void savedTimeRuleVibratesWhenItsAlarmFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppContextHolder.appContext = app;
        runningIn(app, app.getPackageName());

        // The editor, in the app's process: a Time trigger two hours from now, a Vibrate action, saved as a new rule.
        TimeTrigger trigger = (TimeTrigger) TriggerRegistry.instance.lookup("Time Trigger");
        Time at = new Time();
        at.setToNow();
        at.hour = (at.hour + 2) % 24;
        ((app.trigger2.TimeTrigger) trigger.data).scheduledTime.time.hour = at.hour;
        ((app.trigger2.TimeTrigger) trigger.data).scheduledTime.time.minute = at.minute;
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        ((VibrateActionData) action.data).vibratePattern.values = new long[] {0, 400, 100, 400};
        Rule rule = new Rule(trigger, action, "Buzz later", true, null, null, null, null, null, null);
        RulesManagerNew.addRule(rule);
        shadowOf(Looper.getMainLooper()).idle();

        // The service process starts with nothing in memory and loads the rule from the database.
        runningIn(app, "com.dornerio.service");
        RulesManagerNew.rules = null;
        RulesManagerNew.state = RulesManagerState.Uninitialized;
        ServiceController<DorneRioService> service =
                Robolectric.buildService(DorneRioService.class, new Intent(app, DorneRioService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && RulesManagerNew.getCurrentState() != RulesManagerState.Ready; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RulesManagerState.Ready, RulesManagerNew.getCurrentState());
        assertEquals(1, RulesManagerNew.numOfRules());
        assertFalse(RulesManagerNew.rules.get(0) == rule);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = timeTriggerAlarm(alarms);
        assertNotNull("the Time trigger armed no alarm", alarm);
        Time when = new Time();
        when.set(alarm.triggerAtTime);
        assertEquals(at.hour, when.hour);
        assertEquals(at.minute, when.minute);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, count(app, "t_triggered_rules_history", rule.ruleId));
        assertEquals(1, count(app, "t_triggered_rules_stats", rule.ruleId));
        assertTrue(count(app, "t_rule_log", rule.ruleId) >= 1);
        // The trigger re-arms itself for the next day.
        assertNotNull(timeTriggerAlarm(alarms));
        service.destroy();
    }

    private static ShadowAlarmManager.ScheduledAlarm timeTriggerAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            String action = a.operation == null ? null : shadowOf(a.operation).getSavedIntent().getAction();
            if (action != null && action.startsWith("DorneRio.TimeTrigger.")) return a;
        }
        return null;
    }

    @Test
    public void manualRuleLaunchedByIntentPostsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        runningIn(app, app.getPackageName());
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Trigger manual = (Trigger) TriggerRegistry.instance.lookup("Manual Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Notification Action");
        NotificationData data = (NotificationData) action.data;
        data.notificationTitle = "Rule ran";
        data.notificationText = "Tap to tell the widget";
        data.intentInfo.intentType = LaunchIntentField.IntentType.Broadcast;
        data.intentInfo.action = "com.example.RULE_RAN";
        Rule rule = new Rule(manual, action, "Notify on demand", true, null, null, null, null, null, null);
        RulesManagerNew.addRule(rule);
        shadowOf(Looper.getMainLooper()).idle();

        runningIn(app, "com.dornerio.service");
        RulesManagerNew.rules = null;
        RulesManagerNew.state = RulesManagerState.Uninitialized;
        ServiceController<DorneRioService> service =
                Robolectric.buildService(DorneRioService.class, new Intent(app, DorneRioService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && RulesManagerNew.getCurrentState() != RulesManagerState.Ready; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Another app (or a home-screen shortcut) launches the rule by id.
        app.sendBroadcast(new Intent("com.lorlara.dornerio.LAUNCH_RULE").setPackage(app.getPackageName()).putExtra("rule_id", rule.ruleId));
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("Rule ran".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) posted = n;
        }
        assertNotNull("the Notification action posted nothing", posted);
        assertEquals("com.example.RULE_RAN", shadowOf(posted.contentIntent).getSavedIntent().getAction());
        assertTrue(shadowOf(posted.contentIntent).isBroadcast());
        // From Android 12 the system refuses a PendingIntent that does not say whether it is mutable.
        assertTrue(posted.contentIntent.isImmutable());
        assertTrue(count(app, "t_rule_log", rule.ruleId) >= 1);
        service.destroy();
    }

    /** Robolectric runs one process: this names the one the next steps run in (the app's, or the service's). */
    private static void runningIn(Context context, String processName) {
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)));
    }

    private static int count(Context context, String table, String ruleId) {
        Cursor c = context.getContentResolver().query(DorneRioDbHelper.tableUri(context, table), null,
                "rule_id=?", new String[] {ruleId}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
