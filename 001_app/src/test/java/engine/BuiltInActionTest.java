package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import actiondata.SendSmsData;
import actiondata.VibrateActionData;
import app.data.Action;
import app.registry.ActionRegistry;
import ixriNor.mainPackage.AppContextHolder;
import tasks.BuiltInAction;

/**
 * Built-in actions: the Vibrate action comes out of the action registry by its stored
 * name, survives the rule storage round trip, and vibrates with its pattern when performed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuiltInActionTest {

    @Test
    public void vibrateActionFromRegistryRoundTripsAndVibrates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        ActionRegistry.refresh();

        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        assertTrue(action instanceof BuiltInAction);
        ((VibrateActionData) action.data).vibratePattern.values = new long[] {200, 100, 300};

        Action restored = Action.deserialize(action.serialize());
        assertArrayEquals(new long[] {200, 100, 300}, ((VibrateActionData) restored.data).vibratePattern.values);

        restored.performAction(app, null);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /** A stored text keeps its letters; only a keyword's tag becomes its id. */
    @Test
    public void smsTextWithAKeywordRoundTrips() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ActionRegistry.refresh();

        Action action = (Action) ActionRegistry.instance.lookup("Send SMS Action");
        ((SendSmsData) action.data).SMSText.value = "Battery at [battery_level]";

        Action restored = Action.deserialize(action.serialize());
        assertEquals("Battery at Keyword-Battery-Level", ((SendSmsData) restored.data).SMSText.value);
    }
}
