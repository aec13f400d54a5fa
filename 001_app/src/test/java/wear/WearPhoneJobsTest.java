package wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wire;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import actiondata.VibrateActionData;
import app.automation.ui.TriggeredRulesHistoryFragment;
import app.core.AppUtils;
import app.core.WearServices;
import app.data.Action;
import app.data.Trigger;
import app.database.DorneRioDbHelper;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import app.trigger2.BatteryLevelVariantTrigger;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.RulesManagerNew.RulesManagerState;

/**
 * The phone's half of the watch jobs. The watch is a separate program (003_wear, its own R):
 * here it is the peer node of the data-layer stand-in (stubs/wearable Wire), which keeps what the phone
 * sends it and delivers what it sends to the phone's DorneRioWearListenerService. The watch half of each job
 * (003_wear WatchJobsTest) sends and reads the same paths and payloads.
 * Host: a phone with Play services and the Wear OS companion app (shadowed / installed below).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearPhoneJobsTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class WearPhoneJobsTest {

    /** The host has Google Play services (absent on this machine). */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private static final String WATCH = "watch-1";
    private Application app;
    private ServiceController<DorneRioService> service;

    @Before
    public void setUp() {
        Wire.reset();
        // the node names the watch's half of these jobs uses
        Wire.setLocalNode("phone-1", "Phone");
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        runningIn(app.getPackageName());
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.google.android.wearable.app";
        shadowOf(app.getPackageManager()).installPackage(companion);
        Wire.attach(app);
        Wire.connectPeer(WATCH, "Watch", null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void ruleRunWithWearableFeedbackSendsRuleLaunchedToTheWatch() throws Exception {
        // "When the watch connects, vibrate": the watch connecting again runs the rule.
        Rule rule = saveRule((Trigger) TriggerRegistry.instance.lookup("Wear Connection Trigger"), "Lights off");
        startService();

        Wire.disconnectPeer(WATCH);
        Wire.connectPeer(WATCH, "Watch", null);
        MessageEvent sent = awaitSent("DorneRio/wearable/ruleLaunched");

        assertNotNull("no rule-launched message reached the watch", sent);
        assertEquals("Lights off", WearServices.deserialize(sent.getData()));
        assertEquals(1, count("t_triggered_rules_history", rule.ruleId));
    }

    @Test
    public void wearableFeedbackOffSendsNothingAndWearVibrateReachesTheWatch() throws Exception {
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_wearable_feedback), false);
        Action vibrate = (Action) ActionRegistry.instance.lookup("Wear Vibrate Action");
        ((VibrateActionData) vibrate.data).vibratePattern.values = new long[] {0, 200, 100, 200};
        Rule rule = new Rule((Trigger) TriggerRegistry.instance.lookup("Wear Connection Trigger"), vibrate,
                "Buzz the watch", true, null, null, null, null, null, null);
        RulesManagerNew.addRule(rule);
        shadowOf(Looper.getMainLooper()).idle();
        startService();

        Wire.disconnectPeer(WATCH);
        Wire.connectPeer(WATCH, "Watch", null);
        MessageEvent sent = awaitSent("DorneRio/wearable/vibrate");

        assertNotNull("the Wear Vibrate action sent nothing", sent);
        assertEquals("[0, 200, 100, 200]", java.util.Arrays.toString((long[]) WearServices.deserialize(sent.getData())));
        assertEquals(1, count("t_triggered_rules_history", rule.ruleId));
        assertNull("rule-launched feedback sent while switched off", awaitSent("DorneRio/wearable/ruleLaunched", 10));
    }

    @Test
    public void openOnPhoneFromTheWatchOpensMainActivityOnHistory() {
        Wire.receive(WATCH, "DorneRio/handheld/startActivity", serialize("history"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the phone opened nothing", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the history screen is not shown", main.getSupportFragmentManager()
                .findFragmentByTag(TriggeredRulesHistoryFragment.class.getName()));
    }

    @Test
    public void gestureRecognisedOnTheWatchFiresTheWearGestureRule() throws Exception {
        Trigger trigger = (Trigger) TriggerRegistry.instance.lookup("Wear Gesture Trigger");
        app.trigger2.WearGestureTrigger data = (app.trigger2.WearGestureTrigger) trigger.data;
        data.gestureData.gestureName = "wave";
        data.gestureData.confidence = 1;
        Rule rule = saveRule(trigger, "Wave to buzz");
        startService();
        assertNotNull("the watch was not asked to listen", awaitSent("DorneRio/wearable/gestures/listen/start"));

        // The watch's WearGestureListenerService reports "name@@@distance@@@screenOn".
        Wire.receive(WATCH, "DorneRio/wearable/gestures/recognized", serialize("wave@@@4.5@@@true"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(1, count("t_triggered_rules_history", rule.ruleId));
    }

    @Test
    public void watchBatteryLevelFiresTheWearBatteryRule() throws Exception {
        Trigger trigger = (Trigger) TriggerRegistry.instance.lookup("Wear Battery Level Trigger");
        BatteryLevelVariantTrigger data = (BatteryLevelVariantTrigger) trigger.data;
        data.batteryChangeType.setValue(Integer.valueOf(1)); // below
        data.batteryLevelPercent = 20;
        Rule rule = saveRule(trigger, "Watch battery low");
        // The watch's BatteryStateMonitorService publishes its level as this data item.
        Wire.putPeerDataItem(WATCH, "/DorneRio/Trigger/BatteryLevel", level(50));
        startService();
        assertNotNull("the watch was not asked to monitor its battery", awaitSent("DorneRio/Trigger/BatteryLevel/StartMonitor"));
        // The first reading is fetched on a worker thread: the level changes only once it was taken.
        app.trigger.WearBatteryLevelTrigger listening = (app.trigger.WearBatteryLevelTrigger) RulesManagerNew.getRule(rule.ruleId).trigger;
        for (int i = 0; i < 100 && listening.lastBatteryLevel != 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(50, listening.lastBatteryLevel);
        assertEquals(0, count("t_triggered_rules_history", rule.ruleId));

        Wire.putPeerDataItem(WATCH, "/DorneRio/Trigger/BatteryLevel", level(15));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, count("t_triggered_rules_history", rule.ruleId));
    }

    private Rule saveRule(Trigger trigger, String name) {
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        ((VibrateActionData) action.data).vibratePattern.values = new long[] {0, 300};
        Rule rule = new Rule(trigger, action, name, true, null, null, null, null, null, null);
        RulesManagerNew.addRule(rule);
        shadowOf(Looper.getMainLooper()).idle();
        return rule;
    }

    /** The service process starts and loads the rules, as in engine.TimeRuleJobTest. */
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

    /** Messages go out from a background thread through the main looper: wait for one on that path. */
    private static MessageEvent awaitSent(String path) throws InterruptedException {
        return awaitSent(path, 100);
    }

    private static MessageEvent awaitSent(String path, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<MessageEvent> sent = Wire.sentTo(WATCH);
            for (MessageEvent m : sent) {
                if (path.equals(m.getPath())) return m;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static DataMap level(int percent) {
        DataMap map = new DataMap();
        map.putInt("battery_level", percent);
        return map;
    }

    private static byte[] serialize(Object payload) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(payload);
            out.close();
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private void runningIn(String processName) {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)));
    }

    private int count(String table, String ruleId) {
        Cursor c = app.getContentResolver().query(DorneRioDbHelper.tableUri(app, table), null,
                "rule_id=?", new String[] {ruleId}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
