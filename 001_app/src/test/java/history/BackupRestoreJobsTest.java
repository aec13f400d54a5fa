package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.automation.ui.RestoreRulesFragment;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import ixriNor.fragments.MyRulesFragment;
import app.core.LicenseManager;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.RestoreRulesFromBackupActivity;
import ixriNor.mainPackage.RulesManagerNew;

/** Back up rules and restore them (Add, Replace); share rules and open the shared file. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobsTest {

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
    public void setUp() throws Exception {
        resetSnackbars();
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>(); // static: left over from earlier tests in this JVM
        ActionRegistry.refresh();
        TriggerRegistry.refresh();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Material's SnackbarManager is a static singleton that queues a snackbar behind the one it
     * shows; its timeout dies with a test's looper. A fresh one shows the next snackbar at once.
     */
    static void resetSnackbars() throws Exception {
        java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Idles the main looper while background tasks run, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void tapDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RestoreRulesFragment restoreFragment(RestoreRulesFromBackupActivity activity) throws InterruptedException {
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.layoutRestoreRulesFromBackupFragmentsContainer);
            return f instanceof RestoreRulesFragment && ((RestoreRulesFragment) f).rulesList.getAdapter() != null;
        });
        return (RestoreRulesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layoutRestoreRulesFromBackupFragmentsContainer);
    }

    /** Drawer "Restore rules" -> Local storage: opens the backups list, taps the only file. */
    private RestoreRulesFromBackupActivity openLocalBackup(MainActivity main) throws InterruptedException {
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_restore_rules));
        main.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // local
        Intent started = shadowOf(main).getNextStartedActivity();
        while (started != null && started.getComponent() == null) started = shadowOf(main).getNextStartedActivity();
        assertEquals(RestoreRulesFromBackupActivity.class.getName(), started.getComponent().getClassName());
        RestoreRulesFromBackupActivity activity = Robolectric.buildActivity(RestoreRulesFromBackupActivity.class, started).setup().get();
        waitFor(() -> activity.findViewById(R.id.lstBackupFiles) != null
                && ((RecyclerView) activity.findViewById(R.id.lstBackupFiles)).getChildCount() == 1);
        ((RecyclerView) activity.findViewById(R.id.lstBackupFiles)).getChildAt(0).performClick();
        return activity;
    }

    /** Drawer "Back up rules" -> Local storage, on a new main screen. */
    private static MainActivity backupLocally() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_backup_rules));
        main.onRequestPermissionsResult(19, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // local
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ArrayList<String> descriptions() {
        ArrayList<String> names = new ArrayList<>();
        for (Rule rule : RulesManagerNew.getRules()) names.add(rule.description);
        return names;
    }

    @Test
    public void backupThreeRulesThenRestoreWithAddAndReplace() throws Exception {
        ArrayList<String> serialized = new ArrayList<>();
        for (String name : new String[]{"One", "Two", "Three"}) {
            Rule rule = HistoryJobsTest.newRule(name);
            RulesManagerNew.addRule(rule);
            serialized.add(rule.serialize());
        }
        MainActivity main = backupLocally();
        File[] backups = new File(app.getExternalFilesDir(null), "DorneRio/Backups").listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().endsWith(".AiR"));
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.backup_completed_successfully)));

        for (Rule rule : new ArrayList<>(RulesManagerNew.getRules())) RulesManagerNew.deleteRule(rule.ruleId);
        assertEquals(0, RulesManagerNew.numOfRules());

        // Add: all three come back with their trigger, action and details.
        RestoreRulesFromBackupActivity restore = openLocalBackup(main);
        RestoreRulesFragment rules = restoreFragment(restore);
        assertEquals(3, rules.rulesList.getAdapter().getItemCount());
        rules.addButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertEquals(R.string.restore_completed_successfully, shadowOf(restore).getResultIntent().getIntExtra("result_message", -1));
        assertEquals(3, RulesManagerNew.numOfRules());
        for (int i = 0; i < 3; i++) assertEquals(serialized.get(i), RulesManagerNew.getRules().get(i).serialize());

        // Replace: asks first, since rules exist, and then leaves the backup's three rules only.
        restore = openLocalBackup(main);
        rules = restoreFragment(restore);
        rules.replaceButton.performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, RulesManagerNew.numOfRules());
        assertEquals(java.util.Arrays.asList("One", "Two", "Three"), descriptions());
    }

    /** Letters of three bytes come back whole, wherever the restore's reads cut the file. */
    @Test
    public void restoreKeepsLettersAcrossReads() throws Exception {
        Rule rule = HistoryJobsTest.newRule(String.join("", java.util.Collections.nCopies(2000, "\u20ac")));
        RulesManagerNew.addRule(rule);
        String serialized = rule.serialize();
        MainActivity main = backupLocally();
        RulesManagerNew.deleteRule(rule.ruleId);

        restoreFragment(openLocalBackup(main)).addButton.performClick();
        assertEquals(serialized, RulesManagerNew.getRules().get(0).serialize());
    }

    @Test
    public void sharedRulesFileOpensInRestoreScreen() throws Exception {
        RulesManagerNew.addRule(HistoryJobsTest.newRule("Shared one"));
        RulesManagerNew.addRule(HistoryJobsTest.newRule("Shared two"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_my_rules));
        shadowOf(Looper.getMainLooper()).idle();
        MyRulesFragment myRules = (MyRulesFragment) main.getSupportFragmentManager().findFragmentByTag(MyRulesFragment.class.getName());
        myRules.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share_rules));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(pick).clickOnItem(1); // unselects "Shared two"
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/x-binary", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue(shared.getPath().endsWith(".AiR"));

        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "application/x-binary").setPackage(app.getPackageName());
        assertEquals(RestoreRulesFromBackupActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        RestoreRulesFromBackupActivity restore = Robolectric.buildActivity(RestoreRulesFromBackupActivity.class, open).setup().get();
        RestoreRulesFragment rules = restoreFragment(restore);
        assertEquals(1, rules.rules.size());
        assertEquals("Shared one", rules.rules.get(0).description);
    }

    @Test
    public void fileThatIsNotABackupShowsTheError() throws Exception {
        File notBackup = new File(app.getExternalFilesDir(null), "notes.AiR");
        try (FileWriter w = new FileWriter(notBackup)) {
            w.write("just some notes, not rules");
        }
        ActivityController<RestoreRulesFromBackupActivity> controller = Robolectric.buildActivity(RestoreRulesFromBackupActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notBackup), "application/x-binary"));
        RestoreRulesFromBackupActivity restore = controller.setup().get();
        waitFor(() -> shows(restore.getWindow().getDecorView(), restore.getString(R.string.restore_rules_failed)));
    }

    @Test
    public void backupWithNoRulesShowsError() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_backup_rules));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_rules_to_backup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, new File(app.getExternalFilesDir(null), "DorneRio/Backups").listFiles());
    }

    @Test
    public void replaceIntoEmptyListRestoresWithoutAsking() throws Exception {
        RulesManagerNew.addRule(HistoryJobsTest.newRule("Only"));
        assertNotNull(RulesManagerNew.backupRules(app));
        RulesManagerNew.deleteRule(RulesManagerNew.getRules().get(0).ruleId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RestoreRulesFromBackupActivity restore = openLocalBackup(main);
        RestoreRulesFragment rules = restoreFragment(restore);
        ShadowAlertDialog.reset();
        rules.replaceButton.performClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertEquals(java.util.Arrays.asList("Only"), descriptions());
    }
}
