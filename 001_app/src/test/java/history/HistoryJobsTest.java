package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.automation.ui.TriggeredRulesHistoryFragment;
import app.data.Action;
import app.data.Trigger;
import app.database.DorneRioDbHelper;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import app.core.LicenseManager;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.RuleHistoryActivity;
import ixriNor.mainPackage.RulesManagerNew;

/** A rule that ran shows in the history screens; Export CSV writes a file; Clear empties them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private Application app;

    /** MainActivity queues a licence check on a static executor: let it end before the next test. */
    @After
    public void waitForLicenceCheck() throws InterruptedException {
        for (int i = 0; i < 200 && (LicenseManager.licenseExecutor.getActiveCount() > 0
                || !LicenseManager.licenseExecutor.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>(); // static: left over from earlier tests in this JVM
        ActionRegistry.refresh();
        TriggerRegistry.refresh();
    }

    /** A Battery Level / Vibrate rule, added to the rules and run once as the engine runs it. */
    static Rule runRule(Application app, String description) {
        Rule rule = newRule(description);
        RulesManagerNew.addRule(rule);
        rule.context = app;
        rule.execute();
        return rule;
    }

    static Rule newRule(String description) {
        Trigger trigger = (Trigger) TriggerRegistry.instance.lookup("Battery Level Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        return new Rule(trigger, action, description, true, null, null, null, null, null, null);
    }

    private int count(String table, String ruleId) {
        try (Cursor c = app.getContentResolver().query(DorneRioDbHelper.tableUri(app, table), null,
                ruleId == null ? null : "rule_id=?", ruleId == null ? null : new String[]{ruleId}, null)) {
            return c.getCount();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void historyScreenListsRunRuleExportsAndClears() {
        Rule rule = runRule(app, "Morning vibrate");
        assertEquals(1, count("t_triggered_rules_history", rule.ruleId));
        assertEquals(1, count("t_triggered_rules_stats", rule.ruleId));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_history));
        idle();
        TriggeredRulesHistoryFragment history = (TriggeredRulesHistoryFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TriggeredRulesHistoryFragment.class.getName());
        assertNotNull(history);
        RecyclerView list = history.rulesList;
        assertEquals(1, list.getAdapter().getItemCount());

        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_export_to_csv));
        File[] exported = new File(app.getExternalFilesDir(null), "DorneRio/Export").listFiles();
        assertNotNull(exported);
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName().startsWith("history_"));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_clear_history));
        confirm();
        assertEquals(0, count("t_triggered_rules_history", null));
        assertEquals(0, history.rulesList.getAdapter().getItemCount());
    }

    @Test
    public void ruleHistoryActivityShowsTheRuleLogAndClearsIt() {
        Rule rule = runRule(app, "Evening vibrate");
        int logged = count("t_rule_log", rule.ruleId);
        assertTrue(logged > 0);

        RuleHistoryActivity activity = Robolectric.buildActivity(RuleHistoryActivity.class,
                new Intent(app, RuleHistoryActivity.class).putExtra("rule_id", rule.ruleId)).setup().get();
        idle();
        RecyclerView list = activity.rulesHistoryList;
        assertEquals(logged, list.getAdapter().getItemCount());

        activity.onOptionsItemSelected(new RoboMenuItem(1));
        File[] exported = new File(app.getExternalFilesDir(null), "DorneRio/Export").listFiles();
        assertNotNull(exported);
        assertTrue(exported[0].getName().startsWith("rule_log_"));

        activity.onOptionsItemSelected(new RoboMenuItem(2));
        confirm();
        assertEquals(0, count("t_rule_log", rule.ruleId));
    }

    @Test
    public void cancellingClearKeepsTheHistory() {
        runRule(app, "Kept");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_history));
        idle();
        TriggeredRulesHistoryFragment history = (TriggeredRulesHistoryFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TriggeredRulesHistoryFragment.class.getName());
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_clear_history));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, count("t_triggered_rules_history", null));
        assertEquals(1, history.rulesList.getAdapter().getItemCount());
    }

    @Test
    public void openHistoryScreenAddsARuleThatRunsNow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_history));
        idle();
        TriggeredRulesHistoryFragment history = (TriggeredRulesHistoryFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TriggeredRulesHistoryFragment.class.getName());
        assertEquals(0, history.rulesList.getAdapter().getItemCount());
        runRule(app, "Live");
        idle();
        assertEquals(1, history.rulesList.getAdapter().getItemCount());
    }
}
