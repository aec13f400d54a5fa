package serverjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import actiondata.VibrateActionData;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.data.Action;
import app.data.Trigger;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.ReferralReceiver;
import ixriNor.mainPackage.RuleNotificationHandlerActivity;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.tasks.services.GetServerMessagesJobIntentService;
import marketserver.MarketServer;

/**
 * Server messages (Messages/getUserMessages, fetched by the app's server-messages work): when a
 * market rule becomes featured the app shows the featured-rule notification, which opens
 * RuleNotificationHandlerActivity; "Add to my rules" adds the rule (with its market id) and the
 * download is reported to the server. After a download the server recommends another rule the same way;
 * a redeemed invite shows the points notification, and the invite's install referral is kept for redeeming.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedRuleMessageTest {

    @Before
    public void firstCheckOfTheDay() {
        // The check throttle lives in a process-wide cache; each test starts as a fresh process would.
        AppUtils2.removeCachedValue(RuntimeEnvironment.getApplication(), "ServerMessagesLastCheckTimestamp");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void featuredRuleNotificationAddsTheRule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        long globalId = featureRule("Buzz at the door");
        int rulesBefore = RulesManagerNew.numOfRules();

        runServerMessagesWork();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification((int) globalId);
        assertNotNull("no featured-rule notification", n);
        assertEquals(app.getString(R.string.featured_rule_notification_title), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // Tapping it opens the rule dialog.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RuleNotificationHandlerActivity.class.getName(), tapped.getComponent().getClassName());
        RuleNotificationHandlerActivity activity = Robolectric.buildActivity(RuleNotificationHandlerActivity.class, tapped).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Buzz at the door", ((TextView) dialog.findViewById(R.id.txtMarketRuleName)).getText().toString());
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.txtMarketRuleAuthorNickname)).getText().toString());

        dialog.findViewById(R.id.btnAddToMyRules).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rulesBefore + 1, RulesManagerNew.numOfRules());
        Rule added = RulesManagerNew.getRules().get(RulesManagerNew.numOfRules() - 1);
        assertEquals(Long.valueOf(globalId), added.globalRuleId);
        assertEquals(700, ((VibrateActionData) added.action.data).vibratePattern.values[1]);
        assertEquals(app.getString(R.string.rule_notification_message_rule_added_to_your_rules), ShadowToast.getTextOfLatestToast());
        assertEquals(1, awaitNotificationDownloads(globalId));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void featuredRuleTheUserHasIsNotAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        long globalId = featureRule("Buzz when home");
        Rule mine = rule("Buzz when home");
        mine.globalRuleId = globalId;
        RulesManagerNew.addRule(mine);

        runServerMessagesWork();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification((int) globalId));
    }

    @Test
    public void afterADownloadTheServerRecommendsAnotherRule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Backend.call("DorneRioRulesMarket/registerUser", new JSONObject().put("UserEmail", "me@example.com").put("Nickname", "Me")
                .put("CountryCode", "US").put("Gender", "1").put("DateOfBirth", "1990-01-01").put("IsPro", false));
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_rules_market_user_account_email), "me@example.com");
        long downloaded = Backend.uploadByOtherUser("carl@example.com", "Carl", batteryRule("Buzz when the battery is low"), "Charge me");
        long other = Backend.uploadByOtherUser("carl@example.com", "Carl", batteryRule("Buzz when the battery is full"), "Unplug me");
        // I downloaded Carl's first rule from the market.
        MarketServer.request("DorneRioRulesMarket", "downloadRule", "GlobalRuleId=" + downloaded + "&UserEmail=me%40example.com&IsPro=false", null, "me@example.com", null);

        runServerMessagesWork();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification((int) other);
        assertNotNull("no recommended-rule notification", n);
        assertEquals(app.getString(R.string.recommended_rule_notification_title), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        RuleNotificationHandlerActivity activity = Robolectric.buildActivity(RuleNotificationHandlerActivity.class, tapped).setup().get();
        assertEquals(RuleNotificationHandlerActivity.RuleNotificationType.RuleRecommendation, activity.ruleNotificationType);
        assertEquals("Buzz when the battery is full", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMarketRuleName)).getText().toString());
    }

    @Test
    public void redeemedInviteShowsThePointsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Backend.call("DorneRioRulesMarket/registerUser", new JSONObject().put("UserEmail", "me@example.com").put("Nickname", "Me")
                .put("CountryCode", "US").put("Gender", "1").put("DateOfBirth", "1990-01-01").put("IsPro", false));
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_rules_market_user_account_email), "me@example.com");
        // A friend installed the app through my invite; their device redeems it.
        Backend.call("Invites/redeemInvite", new JSONObject().put("ReferralEmail", "me@example.com").put("InviteId", "invite-1").put("DeviceHash", "friend-device"));

        runServerMessagesWork();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(2147483642);
        assertNotNull("no invite notification", n);
        assertEquals(app.getString(R.string.invite_redeemed_by_single_invitee), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(app.getString(R.string.invite_points_add_to_your_account, 10), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping it opens the app.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertNotNull(app.getPackageManager().resolveActivity(tapped, 0));
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void inviteReferralFromThePlayStoreIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        // The friend's install: the Play Store hands the invite's referrer to the app.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer",
                "utm_source=DorneRioApp&utm_medium=invite&utm_campaign=in-app-invite&utm_term=me%40example.com&utm_content=invite-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me@example.com", ReferralReceiver.loadReferralParams(app).get("utm_term"));
        assertEquals("invite-1", ReferralReceiver.loadReferralParams(app).get("utm_content"));
    }

    /** Ann uploads a rule and Bob rates it 5 stars, which makes it featured. */
    private static long featureRule(String name) throws Exception {
        long id = Backend.uploadByOtherUser("ann@example.com", "Ann", rule(name), "Rings the doorbell buzzer");
        Backend.call("DorneRioRulesMarket/registerUser", new JSONObject().put("UserEmail", "bob@example.com").put("Nickname", "Bob")
                .put("CountryCode", "US").put("Gender", "1").put("DateOfBirth", "1990-01-01").put("IsPro", false));
        Backend.call("DorneRioRulesMarket/setRuleUserRating", new JSONObject().put("UserEmail", "bob@example.com")
                .put("GlobalRuleId", id).put("Rating", 5).put("Comment", "Great"));
        return id;
    }

    private static Rule rule(String name) {
        Trigger manual = (Trigger) TriggerRegistry.instance.lookup("Manual Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        ((VibrateActionData) action.data).vibratePattern.values = new long[] {0, 700, 100, 700};
        return new Rule(manual, action, name, true, null, null, null, null, null, null);
    }

    private static Rule batteryRule(String name) {
        Trigger battery = (Trigger) TriggerRegistry.instance.lookup("Battery Level Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        return new Rule(battery, action, name, true, null, null, null, null, null, null);
    }

    /** What the scheduled work (NetworkJobService / the WorkManager worker) runs for this tag. */
    private static void runServerMessagesWork() {
        GetServerMessagesJobIntentService service = Robolectric.buildService(GetServerMessagesJobIntentService.class).create().get();
        service.onHandleWork(new Intent().putExtra("task_tag", "GetServerMessages"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int awaitNotificationDownloads(long globalId) throws Exception {
        int downloads = 0;
        for (int i = 0; i < 50 && downloads == 0; i++) {
            Thread.sleep(100);
            JSONObject rule = Backend.state().getJSONObject("rules").getJSONObject(String.valueOf(globalId));
            downloads = rule.optInt("notificationDownloads");
        }
        return downloads;
    }
}
