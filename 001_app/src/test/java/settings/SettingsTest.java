package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.core.AppUtils;
import app.data.Action;
import app.data.Trigger;
import app.database.DorneRioDbHelper;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import app.defaults.DefaultRulesHolder;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.DorneRioServiceStartup;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.SettingsActivity;

/** The settings screen's toggles, text fields, language, service buttons and default-rules import. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>();
        ActionRegistry.refresh();
        TriggerRegistry.refresh();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The DorneRioService start the app requested from its starter thread, or null. */
    private Intent serviceStart() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle();
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && DorneRioService.class.getName().equals(next.getComponent().getClassName())) return next;
            }
        }
        return null;
    }

    private SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    @Test
    public void startOnBootToggleDecidesWhetherBootStartsTheService() throws Exception {
        new DorneRioServiceStartup().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(serviceStart());

        SettingsActivity settings = openSettings();
        assertTrue(settings.startServiceOnBoot.isChecked());
        settings.startServiceOnBoot.performClick();

        new DorneRioServiceStartup().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(serviceStart());
    }

    @Test
    public void historySizeTypedInSettingsIsSavedOnBackAndTrimsTheRuleLog() {
        SettingsActivity settings = openSettings();
        settings.ruleHistorySize.setText("2");
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Fields left alone keep their stored values (the default delay unit stays Minutes).
        assertEquals("Minutes", AppUtils.getPref(app, "SettingsCollection", app.getString(R.string.setting_delayed_execution_time_unit), null));

        Rule rule = new Rule((Trigger) TriggerRegistry.instance.lookup("Battery Level Trigger"),
                (Action) ActionRegistry.instance.lookup("Vibrate Action"), "Logged rule", true, null, null, null, null, null, null);
        RulesManagerNew.addRule(rule);
        for (int i = 0; i < 3; i++) {
            rule.addRuleLogRecord("run " + i, app, false, 0);
            idle();   // log times have whole seconds
        }
        try (Cursor c = app.getContentResolver().query(DorneRioDbHelper.tableUri(app, "t_rule_log"), null, "rule_id=?", new String[]{rule.ruleId}, null)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void languageChangeRecreatesMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_settings));
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), open.intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open.intent).setup().get();
        settings.useLocaleLanguage.performClick();   // off: use the language picked in the spinner
        settings.onBackPressed();
        shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        assertFalse(AppUtils.isUsingDeviceLocale());
        assertTrue(main.isFinishing());
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null && next.getComponent() == null) { }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void stopAndStartServiceFromSettings() throws Exception {
        DorneRioService.messageReceiver = null;   // a fresh service process (earlier tests leave theirs)
        ServiceController<DorneRioService> service = Robolectric.buildService(DorneRioService.class).create().startCommand(0, 1);
        idle();
        SettingsActivity settings = openSettings();

        settings.stopServiceButton.performClick();   // a manual stop (message 200)
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(settings.startServiceButton.isEnabled());
        // After a manual stop the app's own start requests leave the service stopped ...
        DorneRioServiceStartup.startDorneRioService(app, false, false);
        assertNull(serviceStart());
        // ... and the Start button starts it again.
        settings.startServiceButton.performClick();
        assertNotNull(serviceStart());
        assertFalse(settings.startServiceButton.isEnabled());
    }

    @Test
    public void importDefaultRulesAddsTheChosenRules() throws Exception {
        SettingsActivity settings = openSettings();
        settings.importDefaultRulesButton.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(3, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 1, 1);   // untick the second rule
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && (RulesManagerNew.getRule("default-rule-3") == null || DefaultRulesHolder.loadingDialog != null); i++) {
            Thread.sleep(100);
            idle();
        }
        assertNull(DefaultRulesHolder.loadingDialog);   // the progress dialog went, after it was shown
        assertNotNull(RulesManagerNew.loadRule("default-rule-1"));
        assertNull(RulesManagerNew.loadRule("default-rule-2"));
        assertEquals("02. " + "Turn Wi-Fi on when the charger is connected", RulesManagerNew.loadRule("default-rule-3").description);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("import_default_rules", false));
    }
}
