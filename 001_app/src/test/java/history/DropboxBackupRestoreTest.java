package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import DorneRio.mainPackage.R;
import app.automation.ui.RestoreRulesFragment;
import app.core.LicenseManager;
import app.core.PackageIdentity;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import dropboxserver.DropboxServer;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.RestoreRulesFromBackupActivity;
import ixriNor.mainPackage.RulesManagerNew;

/** Through Dropbox: back up three rules to the Dropbox replacement and restore them from it. */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupRestoreTest {

    private static final String TOKEN = "seeded-access-token";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private DropboxServer server;

    @Before
    public void setUp() throws Exception {
        BackupRestoreJobsTest.resetSnackbars();
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>();
        ActionRegistry.refresh();
        TriggerRegistry.refresh();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        server = new DropboxServer(temp.newFolder("dropbox"), 0, TOKEN, temp.newFolder("tls"));
        // The app's debug file points its Dropbox client at the replacement and trusts its certificate.
        File debug = new File(app.getExternalFilesDir(null), "DorneRio/debug");
        debug.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(debug)) {
            writer.write("dropbox_host=localhost:" + server.getPort() + "\n");
            writer.write("dropbox_cert=" + server.getCertificate().getAbsolutePath() + "\n");
        }
        // The credential as the SDK's AuthActivity leaves it after a sign-in (no real app key).
        AuthActivity.result = new Intent()
                .putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", TOKEN)
                .putExtra("UID", "1")
                .putExtra("REFRESH_TOKEN", "seeded-refresh-token")
                .putExtra("EXPIRES_AT", System.currentTimeMillis() + 4 * 3600 * 1000L)
                .putExtra("CONSUMER_KEY", "YOUR_DROPBOX_APP_KEY");
        PackageIdentity.dropboxClient = null;
    }

    @After
    public void tearDown() throws InterruptedException {
        server.stop();
        AuthActivity.result = null;
        PackageIdentity.dropboxClient = null;
        for (int i = 0; i < 200 && (LicenseManager.licenseExecutor.getActiveCount() > 0
                || !LicenseManager.licenseExecutor.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
    }

    private static Intent nextActivity(MainActivity main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        while (started != null && started.getComponent() == null) started = shadowOf(main).getNextStartedActivity();
        return started;
    }

    @Test
    public void backupThreeRulesToDropboxThenRestoreThem() throws Exception {
        ArrayList<String> serialized = new ArrayList<>();
        for (String name : new String[]{"One", "Two", "Three"}) {
            DorneRio.BaseClasses.Rule rule = HistoryJobsTest.newRule(name);
            RulesManagerNew.addRule(rule);
            serialized.add(rule.serialize());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Drawer "Backup rules" -> Dropbox: the backup is uploaded to the replacement.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_backup_rules));
        main.onRequestPermissionsResult(19, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Dropbox
        String done = main.getString(R.string.backup_completed_successfully);
        BackupRestoreJobsTest.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        File[] stored = server.getFolder().listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().endsWith(".AiR"));
        assertTrue(stored[0].length() > 0);
        File[] local = new File(app.getExternalFilesDir(null), "DorneRio/Backups").listFiles();
        assertEquals(0, local == null ? 0 : local.length); // the local copy is removed after the upload

        for (DorneRio.BaseClasses.Rule rule : new ArrayList<>(RulesManagerNew.getRules())) RulesManagerNew.deleteRule(rule.ruleId);
        assertEquals(0, RulesManagerNew.numOfRules());

        // Drawer "Restore rules" -> Dropbox: the replacement's file is listed, picked and added.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_restore_rules));
        main.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Dropbox
        Intent started = nextActivity(main);
        assertEquals(RestoreRulesFromBackupActivity.class.getName(), started.getComponent().getClassName());
        RestoreRulesFromBackupActivity restore = Robolectric.buildActivity(RestoreRulesFromBackupActivity.class, started).setup().get();
        BackupRestoreJobsTest.waitFor(() -> restore.findViewById(R.id.lstBackupFiles) != null
                && ((RecyclerView) restore.findViewById(R.id.lstBackupFiles)).getChildCount() == 1);
        TextView row = (TextView) ((RecyclerView) restore.findViewById(R.id.lstBackupFiles)).getChildAt(0);
        assertEquals("/" + stored[0].getName(), row.getText().toString());
        row.performClick();

        BackupRestoreJobsTest.waitFor(() -> {
            Fragment f = restore.getSupportFragmentManager().findFragmentById(R.id.layoutRestoreRulesFromBackupFragmentsContainer);
            return f instanceof RestoreRulesFragment && ((RestoreRulesFragment) f).rulesList.getAdapter() != null;
        });
        RestoreRulesFragment rules = (RestoreRulesFragment) restore.getSupportFragmentManager().findFragmentById(R.id.layoutRestoreRulesFromBackupFragmentsContainer);
        assertEquals(3, rules.rulesList.getAdapter().getItemCount());
        rules.addButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertEquals(R.string.restore_completed_successfully, shadowOf(restore).getResultIntent().getIntExtra("result_message", -1));
        assertEquals(3, RulesManagerNew.numOfRules());
        for (int i = 0; i < 3; i++) assertEquals(serialized.get(i), RulesManagerNew.getRules().get(i).serialize());
    }
}
