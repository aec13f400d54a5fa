package serverjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import actiondata.VibrateActionData;
import app.core.AppUtils;
import app.data.Action;
import app.data.Trigger;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import DorneRio.Tasks.DorneRioTaskIntentService;
import ixriNor.mainPackage.DorneRioTaskServiceIntentService;
import ixriNor.mainPackage.EditRuleActivity;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.tasks.services.ExecuteCachedRequestsJobIntentService;
import ixriNor.mainPackage.tasks.services.GetRuleRecommendationJobIntentService;

/**
 * The background "GetRuleRecommendation" work asks the market server (Learn/getRuleRecommendation),
 * which recommends another user's rule; the app shows the recommendation notification, whose buttons
 * run the action once, create the rule, and whose dismissal is reported back to the server (kept on the
 * device while the server is unreachable and sent by the cached-requests work later).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationJobTest {

    @Before
    public void forgetEnqueuers() throws Exception {
        // JobIntentService keeps one work enqueuer per service class in a static map, bound to the
        // JobScheduler of the first application; each Robolectric test has an application of its own.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void recommendedRuleShowsNotificationAndItsButtonsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RulesManagerNew.addRule(rule("Night light", 0));
        long globalId = Backend.uploadByOtherUser("ann@example.com", "Ann", rule("Buzz on demand", 500), "Buzzes");
        // The last check was long ago, so a recommendation is due.
        AppUtils.setPref(app, "SettingsCollection", "LastRuleRecommendationTimestamp", 1L);
        int rulesBefore = RulesManagerNew.numOfRules();

        runRecommendationWork();
        Notification n = awaitNotification(app, (int) globalId);
        assertNotNull("no recommendation notification", n);
        assertEquals(2, n.actions.length);
        assertEquals(app.getString(R.string.recommendation_notification_task_execute_action), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.recommendation_notification_task_create_rule), n.actions[1].title.toString());

        // "Run once": the action runs now, no rule is added.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        tap(app, shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(rulesBefore, RulesManagerNew.numOfRules());

        // "Create rule": the recommended rule joins My rules.
        tap(app, shadowOf(n.actions[1].actionIntent).getSavedIntent());
        assertEquals(rulesBefore + 1, RulesManagerNew.numOfRules());
        Rule created = RulesManagerNew.getRules().get(RulesManagerNew.numOfRules() - 1);
        assertEquals(TriggerRegistry.instance.lookup("Manual Trigger").getClass(), created.trigger.getClass());
        assertEquals(500, ((VibrateActionData) created.action.data).vibratePattern.values[1]);

        // Swiping the notification away is reported as its feedback.
        tap(app, shadowOf(n.deleteIntent).getSavedIntent());
        String seen = feedbackFor(globalId);
        assertTrue(seen, seen.endsWith("124"));
    }

    @Test
    public void tappingTheRecommendationOpensTheEditorAndSavingAddsTheRule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RulesManagerNew.addRule(rule("Night light", 0));
        long globalId = Backend.uploadByOtherUser("dee@example.com", "Dee", rule("Buzz four times", 400), "Four");
        AppUtils.setPref(app, "SettingsCollection", "LastRuleRecommendationTimestamp", 1L);
        runRecommendationWork();
        Notification n = awaitNotification(app, (int) globalId);
        assertNotNull("no recommendation notification", n);
        int rulesBefore = RulesManagerNew.numOfRules();

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EditRuleActivity.class.getName(), open.getComponent().getClassName());
        EditRuleActivity editor = Robolectric.buildActivity(EditRuleActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.menu_item_save_rule);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rulesBefore + 1, RulesManagerNew.numOfRules());
        Rule saved = RulesManagerNew.getRules().get(RulesManagerNew.numOfRules() - 1);
        assertEquals(400, ((VibrateActionData) saved.action.data).vibratePattern.values[1]);

        // The editor reports the accepted recommendation through the task service.
        Intent report = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(DorneRioTaskServiceIntentService.class.getName())) report = next;
        }
        assertNotNull("the editor reported nothing", report);
        tap(app, report);
        assertEquals("5", feedbackFor(globalId));
    }

    @Test
    public void dismissalWhileOfflineReachesTheServerWhenItIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RulesManagerNew.addRule(rule("Night light", 0));
        long globalId = Backend.uploadByOtherUser("cy@example.com", "Cy", rule("Buzz thrice", 200), "Thrice");
        AppUtils.setPref(app, "SettingsCollection", "LastRuleRecommendationTimestamp", 1L);
        runRecommendationWork();
        Notification n = awaitNotification(app, (int) globalId);
        assertNotNull("no recommendation notification", n);

        // The server is unreachable when the notification is swiped away: the report waits on the device.
        Backend.stop();
        tap(app, shadowOf(n.deleteIntent).getSavedIntent());
        assertEquals("", feedbackFor(globalId));

        // Back online, the cached-requests work sends it.
        Backend.start(app);
        ExecuteCachedRequestsJobIntentService service = Robolectric.buildService(ExecuteCachedRequestsJobIntentService.class).create().get();
        service.onHandleWork(new Intent().putExtra("task_tag", "ExecuteCachedWebRequests"));
        assertEquals("4", feedbackFor(globalId));
    }

    private static String feedbackFor(long recommendationId) throws Exception {
        JSONArray feedback = Backend.state().getJSONArray("feedback");
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < feedback.length(); i++) {
            JSONObject f = feedback.getJSONObject(i);
            if (f.getLong("recommendationId") == recommendationId) seen.append(f.getInt("feedback"));
        }
        return seen.toString();
    }

    @Test
    public void noRecommendationWhenTurnedOffOrAlreadyOwned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        long globalId = Backend.uploadByOtherUser("bob@example.com", "Bob", rule("Buzz twice", 300), "Twice");
        AppUtils.setPref(app, "SettingsCollection", "LastRuleRecommendationTimestamp", 1L);

        // Settings: recommendations "never".
        AppUtils.setPref(app, "SettingsCollection", "RuleRecommendationFrequency", 0);
        runRecommendationWork();
        assertNull(awaitNotification(app, (int) globalId));

        // Turned on again, but the user already has that market rule: the app tells the server, which recommends nothing.
        AppUtils.setPref(app, "SettingsCollection", "RuleRecommendationFrequency", 4);
        Rule owned = rule("Buzz twice", 300);
        owned.globalRuleId = globalId;
        RulesManagerNew.addRule(owned);
        runRecommendationWork();
        assertNull(awaitNotification(app, (int) globalId));
    }

    private static Rule rule(String name, long buzz) {
        Trigger manual = (Trigger) TriggerRegistry.instance.lookup("Manual Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        ((VibrateActionData) action.data).vibratePattern.values = new long[] {0, buzz, 100, buzz};
        return new Rule(manual, action, name, true, null, null, null, null, null, null);
    }

    /** What the scheduled work (NetworkJobService / the WorkManager worker) runs for this tag. */
    private static void runRecommendationWork() {
        GetRuleRecommendationJobIntentService service = Robolectric.buildService(GetRuleRecommendationJobIntentService.class).create().get();
        service.onHandleWork(new Intent().putExtra("task_tag", "GetRuleRecommendation"));
    }

    private static Notification awaitNotification(Application app, int id) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm).getNotification("recommendation", id);
            if (n != null) return n;
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * The notification starts the task service with the button's intent; the service queues it as a job,
     * and the job runs it (Robolectric's JobScheduler only records jobs, so the test runs the queued work).
     */
    private static void tap(Application app, Intent intent) throws Exception {
        Class<? extends DorneRioTaskIntentService> target =
                Class.forName(intent.getComponent().getClassName()).asSubclass(DorneRioTaskIntentService.class);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        ServiceController<? extends DorneRioTaskIntentService> service = Robolectric.buildService(target, intent).create().startCommand(0, 1);
        JobInfo queued = null;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(target.getName())) queued = job;
        }
        assertNotNull("the started service queued no work", queued);
        service.get().onHandleWork(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
