package market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import DorneRio.mainPackage.R;
import app.core.AppUtils;
import app.data.Action;
import app.registry.ActionRegistry;
import app.data.Trigger;
import actiondata.NotificationData;
import app.registry.TriggerRegistry;
import DorneRio.BaseClasses.Rule;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.RulesManagerNew;
import marketserver.MarketServer;

/** The market replacement runs in the test's JVM; the app is pointed at it through its debug file. */
public abstract class MarketTestBase {
    protected Application app;
    protected String host;

    @Before
    public void startMarket() throws Exception {
        if (System.getProperty("market.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        RulesManagerNew.rules = new ArrayList<>(); // static: left over from earlier tests in this JVM
        ActionRegistry.refresh();
        TriggerRegistry.refresh();
        MarketServer.reset();
        // EventBus is static: its main-thread poster may wait on a message that the last test's looper dropped.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The app's "host" debug setting takes a host only, so http goes to port 80: a loopback address of our own.
        host = "127.1." + (1 + (int) (Math.random() * 250)) + "." + (1 + (int) (Math.random() * 250));
        MarketServer.start(host, 80);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.POST_NOTIFICATIONS);
        File dir = new File(app.getExternalFilesDir(null), "DorneRio");
        dir.mkdirs();
        Files.writeString(new File(dir, "debug").toPath(), "host=" + host + "\nscheme=http\n");
    }

    @After
    public void stopMarket() {
        MarketServer.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Lets the app's worker threads talk to the server while the main looper runs. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        idle();
    }

    protected static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A Manual / Notification rule, not in My rules. */
    protected static Rule buildRule(String description) {
        Trigger trigger = (Trigger) TriggerRegistry.instance.lookup("Manual Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Notification Action");
        NotificationData data = (NotificationData) action.data;
        data.notificationTitle = description;
        data.notificationText = "From the market";
        return new Rule(trigger, action, description, true, null, null, null, null, null, null);
    }

    /** A rule of My rules. */
    protected static Rule newRule(String description) {
        Rule rule = buildRule(description);
        RulesManagerNew.addRule(rule);
        return rule;
    }

    protected String registeredEmail() {
        return (String) AppUtils.getPref(app, "SettingsCollection", app.getString(R.string.setting_rules_market_user_account_email), null);
    }

    protected static boolean finishing(Activity a) {
        return a.isFinishing();
    }
}
