package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.example.dornerioplugin.ButtonPressedTrigger;
import com.example.dornerioplugin.ShowMessageAction;
import com.lorlara.automateitplugin.DorneRioPluginGateway;
import com.lorvivel.android.service.LorvivelService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.core.AppUtils;
import app.data.Action;
import app.data.Trigger;
import app.database.DorneRioDbHelper;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import app.trigger.LorvivelTrigger;
import app.trigger3.ConditionRuleItem;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DorneRioExternalContentProvider;
import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.SettingsActivity;

/**
 * The example plug-in (stubs/plugin-example) installed beside the app is listed
 * after Settings "Refresh plugins", and a rule of its trigger and action runs when the plug-in fires;
 * another app reads the rules through the external provider and runs one through LaunchRuleReceiver;
 * a Lorvivel-trigger rule subscribes at the stand-in partner service and fires on its event.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationJobsTest {

    static final String PLUGIN = "com.example.dornerioplugin";
    static final String TRIGGER_KEY = "Plugin Trigger:" + PLUGIN + "@" + ButtonPressedTrigger.class.getName();
    static final String ACTION_KEY = "Plugin Action:" + PLUGIN + "@" + ShowMessageAction.class.getName();

    private Application app;
    private PluginProcess pluginProcess;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>(); // static: left over from earlier tests in this JVM
        DorneRioService.serviceInstance = null;
        ActionRegistry.refresh();
        TriggerRegistry.refresh();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The service and the rule store work on threads of their own: waits up to 5 s for them. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int ruleCount() {
        try (Cursor c = app.getContentResolver().query(DorneRioDbHelper.tableUri(app, "t_rule"), null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Installs the example plug-in: its package, and the SDK gateway receiving the host's messages in it. */
    private void installExamplePlugin() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLUGIN;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.registerReceiver(pluginProcess = new PluginProcess(), new IntentFilter("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE"));
    }

    /**
     * The plug-in's process as Robolectric can give it: the SDK's gateway receives each message with
     * the plug-in's own context (its package name), and answers through the broadcast's result.
     */
    static class PluginProcess extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Context pluginContext = new ContextWrapper(context.getApplicationContext()) {
                @Override public String getPackageName() { return PLUGIN; }
            };
            DorneRioPluginGateway gateway = new DorneRioPluginGateway();
            gateway.setPendingResult(getPendingResult());
            gateway.onReceive(pluginContext, intent);
        }
    }

    private void refreshPluginsFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnRefreshPlugins).performClick();
        idle();
    }

    /** The app's service runs in its own process ("...service"); rules listen only there. */
    private void startServiceProcess() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.processName = "com.dornerio.service";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Robolectric.buildService(DorneRioService.class).create().startCommand(0, 1);
        idle();
    }

    private static Action vibrate() {
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        ((actiondata.VibrateActionData) action.data).vibratePattern.values = new long[] {200, 100, 300};
        return action;
    }

    private int ruleLogCount(String ruleId, String message) {
        try (Cursor c = app.getContentResolver().query(DorneRioDbHelper.tableUri(app, "t_rule_log"), null,
                "rule_id=? AND message=?", new String[]{ruleId, message}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void refreshPluginsListsItsItemsAndItsTriggerRunsARule() throws Exception {
        installExamplePlugin();
        refreshPluginsFromSettings();

        // The editor's registries now offer the plug-in's trigger and action
        Object triggerBuilder = TriggerRegistry.instance.getBuilder(TRIGGER_KEY);
        assertTrue(triggerBuilder instanceof ConditionRuleItem);
        assertEquals("Button pressed", ((ConditionRuleItem) triggerBuilder).getTitle());
        assertTrue(((ConditionRuleItem) triggerBuilder).isSupportedOnDevice());
        assertTrue(((actions.PluginAction) ActionRegistry.instance.getBuilder(ACTION_KEY)).isAvailable());

        Trigger trigger = (Trigger) TriggerRegistry.instance.lookup(TRIGGER_KEY);
        Action action = (Action) ActionRegistry.instance.lookup(ACTION_KEY);
        RulesManagerNew.addRule(new Rule(trigger, action, "Button shows message", true, null, null, null, null, null, null));
        startServiceProcess();
        waitFor(() -> DorneRioPluginGateway.listeningTriggers.size() == 1);

        // A launch for another rule's plug-in trigger (another id) leaves this rule alone
        app.sendBroadcast(new Intent("com.lorlara.plugin.TRIGGER_LAUNCHED").putExtra("extra_trigger_id", -5L));
        idle();
        assertFalse(ShadowToast.showedToast("Hello from the plug-in"));

        app.sendBroadcast(new Intent(ButtonPressedTrigger.ACTION_BUTTON_PRESSED));
        idle();
        assertTrue(ShadowToast.showedToast("Hello from the plug-in"));
    }

    @Test
    public void installingAndRemovingThePluginUpdatesItsItems() throws Exception {
        installExamplePlugin();
        // The service registers the package receivers; the broadcast is Android's: implicit, package: data
        Robolectric.buildService(DorneRioService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN)));
        idle();
        assertFalse(ActionRegistry.instance.getBuilder(ACTION_KEY) instanceof actions.PluginActionBuilder);
        assertEquals("Button pressed", ((ConditionRuleItem) TriggerRegistry.instance.getBuilder(TRIGGER_KEY)).getTitle());

        // Once removed, nobody answers for the package and its items go
        shadowOf(app.getPackageManager()).removePackage(PLUGIN);
        app.unregisterReceiver(pluginProcess);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PLUGIN)));
        idle();
        assertTrue(ActionRegistry.instance.getBuilder(ACTION_KEY) instanceof actions.PluginActionBuilder);
        assertEquals("Unknown Trigger", ((ConditionRuleItem) TriggerRegistry.instance.getBuilder(TRIGGER_KEY)).getTitle());
    }

    @Test
    public void anotherAppReadsRulesAndLaunchesOne() throws Exception {
        Trigger trigger = (Trigger) TriggerRegistry.instance.lookup("Battery Level Trigger");
        Action action = vibrate();
        Rule rule = new Rule(trigger, action, "Vibrate on low battery", true, null, null, null, null, null, null);
        RulesManagerNew.addRule(rule);
        waitFor(() -> ruleCount() == 1);

        String authority = app.getString(R.string.content_provider_external_authority);
        Robolectric.setupContentProvider(DorneRioExternalContentProvider.class, authority);
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://" + authority + "/rules"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(rule.ruleId, c.getString(c.getColumnIndex("id")));
            assertEquals("Vibrate on low battery", c.getString(c.getColumnIndex("description")));
            assertEquals("true", c.getString(c.getColumnIndex("enabled"))); // the rule store writes Boolean.toString
        }

        assertNull(app.getContentResolver().query(Uri.parse("content://" + authority + "/rule_log"), null, null, null, null));

        // Another app's broadcast reaches the manifest's LaunchRuleReceiver
        app.sendBroadcast(new Intent("com.lorlara.dornerio.LAUNCH_RULE").putExtra("rule_id", rule.ruleId));
        shadowOf(Looper.getMainLooper()).idle(); // no clock advance: the 0.6 s vibration is still on
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(1, ruleLogCount(rule.ruleId, app.getString(R.string.rule_log_rule_executed_by_external_app)));
    }

    @Test
    public void unknownRuleIdIsIgnored() {
        app.sendBroadcast(new Intent("com.lorlara.dornerio.LAUNCH_RULE").putExtra("rule_id", "no-such-rule"));
        idle();
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(0, ruleLogCount("no-such-rule", app.getString(R.string.rule_log_rule_executed_by_external_app)));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DorneRio")) {
            logged |= item.msg.contains("no-such-rule") && item.msg.contains("Rule not found");
        }
        assertTrue(logged);
    }

    @Test
    public void lorvivelRuleSubscribesAtPartnerAndFiresOnItsEvent() throws Exception {
        PackageInfo weave = new PackageInfo();
        weave.packageName = "com.lorvivel.weave";
        weave.versionCode = 402;
        weave.applicationInfo = new ApplicationInfo();
        weave.applicationInfo.packageName = "com.lorvivel.weave";
        shadowOf(app.getPackageManager()).installPackage(weave);
        LorvivelService partner = Robolectric.setupService(LorvivelService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.lorvivel.weave", "com.lorvivel.android.service.LorvivelService"), partner.onBind(new Intent()));
        AppUtils.setPref(app, "SettingsCollection", "LorvivelAccessToken", "token");
        // The trigger is offered on a device with bluetooth, telephony and location, in an internal build
        for (String feature : new String[]{"android.hardware.bluetooth", "android.hardware.telephony", "android.hardware.location"}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        java.io.File debugFlag = new java.io.File(app.getExternalFilesDir(null), "DorneRio/debug");
        assertTrue(debugFlag.getParentFile().mkdirs() || debugFlag.getParentFile().isDirectory());
        assertTrue(debugFlag.createNewFile());
        TriggerRegistry.refresh();

        LorvivelTrigger trigger = (LorvivelTrigger) TriggerRegistry.instance.lookup("Lorvivel Trigger");
        ((app.trigger2.LorvivelTrigger) trigger.data).m_data.value = "userArrivedHome";
        Action action = vibrate();
        Rule rule = new Rule(trigger, action, "Home vibrate", true, null, null, null, null, null, null);
        RulesManagerNew.addRule(rule);
        startServiceProcess();
        waitFor(() -> partner.getSubscribedEvents().size() == 1);
        assertNotNull(LorvivelTrigger.subscriptions.get("userArrivedHome"));
        partner.fireEvent("userLeftHome");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        partner.fireEvent("userArrivedHome");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
