package serverjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.VersionConfig.LockedFeature;
import DorneRio.mainPackage.R;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.data.Action;
import app.data.Trigger;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import app.ui.LockedFeatureView;
import hint.HintPopup;
import hint.HintView;
import ixriNor.mainPackage.UnlockFeaturesActivity;
import ixriNor.mainPackage.UserDetailsActivity;

/**
 * A registered user asks to unlock a feature from "Unlock features"; the unlock is a purchase
 * check the server never grants (UnlockFeatures/unlockFeature issues no unlock code). The app shows
 * the refusal and the feature stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureUnlockRefusedTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void unlockWithTooFewPointsIsRefusedWithThePointsHint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        register(app, "me@example.com", "Me");

        UnlockFeaturesActivity activity = Robolectric.buildActivity(UnlockFeaturesActivity.class).setup().get();
        tapUnlock(activity, LockedFeature.CopyRule);

        PopupWindow popup = awaitPopup(app);
        assertNotNull("no refusal shown", popup);
        assertTrue(popup instanceof HintPopup);
        assertEquals(AppHelpers.getFormattedString(R.string.feature_unlock_failed_not_enough_points, LockedFeature.CopyRule.getTitle()),
                ((HintView) popup.getContentView()).messageLayout.getText().toString());
        assertStillLocked(app, LockedFeature.CopyRule);
    }

    @Test
    public void unlockWithEnoughPointsIsStillRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        register(app, "rich@example.com", "Rich");
        // Three uploaded rules earn the user more points than the unlock costs.
        for (int i = 0; i < 3; i++) {
            Rule rule = rule("Rule " + i);
            Backend.call("DorneRioRulesMarket/uploadRule", new JSONObject().put("UserEmail", "rich@example.com").put("RuleId", rule.ruleId)
                    .put("RuleConfig", rule.getHashString()).put("RuleDesc", rule.description).put("RuleStory", "")
                    .put("TriggerTypeInternalName", rule.trigger.getInternalName()).put("ActionTypeInternalName", rule.action.getInternalName()));
        }

        UnlockFeaturesActivity activity = Robolectric.buildActivity(UnlockFeaturesActivity.class).setup().get();
        tapUnlock(activity, LockedFeature.CopyRule);

        String refusal = AppHelpers.getFormattedString(R.string.feature_unlock_failed_internal_error, LockedFeature.CopyRule.getDisplayName());
        for (int i = 0; i < 50 && !refusal.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertStillLocked(app, LockedFeature.CopyRule);
    }

    @Test
    public void unregisteredUserIsAskedToRegisterFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        UnlockFeaturesActivity activity = Robolectric.buildActivity(UnlockFeaturesActivity.class).setup().get();
        tapUnlock(activity, LockedFeature.CopyRule);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.unlock_feature_only_registered_users), String.valueOf(shadowOf(ask).getMessage()));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertStillLocked(app, LockedFeature.CopyRule);

        activity.upgradeButton.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=DorneRioPro.mainPackage", String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
    }

    /** The user registered for the market (the server knows them; the app kept their email). */
    private static void register(Application app, String email, String nickname) throws Exception {
        Backend.call("DorneRioRulesMarket/registerUser", new JSONObject().put("UserEmail", email).put("Nickname", nickname)
                .put("CountryCode", "US").put("Gender", "1").put("DateOfBirth", "1990-01-01").put("IsPro", false));
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_rules_market_user_account_email), email);
    }

    private static void tapUnlock(UnlockFeaturesActivity activity, LockedFeature feature) {
        shadowOf(Looper.getMainLooper()).idle();
        LockedFeatureView view = null;
        for (int i = 0; i < activity.featuresList.getChildCount(); i++) {
            LockedFeatureView child = (LockedFeatureView) activity.featuresList.getChildAt(i);
            if (child.feature == feature) view = child;
        }
        assertNotNull("feature not listed", view);
        view.findViewById(R.id.btnUnlockFeature).performClick();
    }

    private static PopupWindow awaitPopup(Application app) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) return popup;
        }
        return null;
    }

    private static void assertStillLocked(Application app, LockedFeature feature) {
        assertTrue(AppUtils3.isFeatureLocked(feature));
        assertEquals("", AppUtils.getPref(app, "SettingsCollection", app.getString(R.string.setting_unlock), ""));
    }

    private static Rule rule(String name) {
        Trigger manual = (Trigger) TriggerRegistry.instance.lookup("Manual Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        return new Rule(manual, action, name, true, null, null, null, null, null, null);
    }
}
