package serverjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.core.AppUtils;
import app.data.Action;
import app.data.Trigger;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import ixriNor.mainPackage.AuthorizeTwitterActivity;
import ixriNor.mainPackage.MainActivity;

/**
 * Facebook and Twitter: after a market rule is downloaded the app offers "share to gain
 * points". Twitter: the app signs in through AuthorizeTwitterActivity (OAuth with twitter4j, here
 * against a stand-in of Twitter's endpoints), posts the tweet and the market server counts the
 * share. Facebook: the app asks Facebook's login (the SDK's FacebookActivity) and shows its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {
    private TwitterStandIn twitter;

    @After
    public void tearDown() {
        Backend.stop();
        if (twitter != null) twitter.stop();
    }

    @Test
    public void shareOnTwitterSignsInTweetsAndEarnsPoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        twitter = new TwitterStandIn();
        MainActivity main = downloadedRuleOffersShare(app);
        Dialog share = ShadowDialog.getLatestDialog();
        ((CheckBox) share.findViewById(R.id.chkShareUploadedRuleToFacebook)).setChecked(false);
        ((CheckBox) share.findViewById(R.id.chkShareUploadedRuleToTwitter)).setChecked(true);
        share.findViewById(R.id.btnShareRuleDlgRight).performClick();

        // No Twitter token yet: the app opens its Twitter sign-in screen and waits for it.
        ShadowActivity.IntentForResult signIn = awaitStarted(main, AuthorizeTwitterActivity.class.getName());
        ActivityController<AuthorizeTwitterActivity> screen = Robolectric.buildActivity(AuthorizeTwitterActivity.class, signIn.intent).setup();
        WebView web = screen.get().findViewById(R.id.webView);
        for (int i = 0; i < 50 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(twitter.base + "/oauth/authorize?oauth_token=request-1", shadowOf(web).getLastLoadedUrl());

        // The user approves; Twitter sends the page back to the app's callback address.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://localhost/?oauth_token=request-1&oauth_verifier=" + TwitterStandIn.VERIFIER);
        for (int i = 0; i < 50 && !screen.get().isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals("access-1", AppUtils.getPref(app, "TWITTER_PREFS", "TOKEN", null));
        main.onActivityResult(signIn.requestCode, Activity.RESULT_OK, null);

        String tweeted = app.getString(R.string.tweet_submitted_successfully);
        for (int i = 0; i < 50 && !tweeted.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(tweeted, ShadowToast.getTextOfLatestToast());
        assertEquals(1, twitter.tweets.size());
        assertTrue(twitter.tweets.get(0), twitter.tweets.get(0).contains("Buzz for the post") && twitter.tweets.get(0).contains(app.getString(R.string.market_rule_url, globalId)));
        // The market server counts the share: registration 5 points, a shared rule 2 more.
        int score = 0;
        for (int i = 0; i < 50 && score != 7; i++) {
            Thread.sleep(100);
            score = Backend.state().getJSONObject("users").getJSONObject("me@example.com").getInt("score");
        }
        assertEquals(7, score);
    }

    @Test
    public void shareOnFacebookAsksFacebookLoginAndShowsItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = downloadedRuleOffersShare(app);
        Dialog share = ShadowDialog.getLatestDialog();
        ((CheckBox) share.findViewById(R.id.chkShareUploadedRuleToFacebook)).setChecked(true);
        ((CheckBox) share.findViewById(R.id.chkShareUploadedRuleToTwitter)).setChecked(false);
        share.findViewById(R.id.btnShareRuleDlgRight).performClick();

        // Not signed in to Facebook: the SDK's login screen is asked for.
        ShadowActivity.IntentForResult login = awaitStarted(main, "com.facebook.FacebookActivity");
        // The user backs out of it; the app shows Facebook's answer.
        main.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.facebook_error_user_cancel), ShadowToast.getTextOfLatestToast());
    }

    private long globalId;

    /** A registered user downloaded Ann's rule from the market; the editor returned it, and the app offers to share it. */
    private MainActivity downloadedRuleOffersShare(Application app) throws Exception {
        Backend.start(app);
        Backend.call("DorneRioRulesMarket/registerUser", new JSONObject().put("UserEmail", "me@example.com").put("Nickname", "Me")
                .put("CountryCode", "US").put("Gender", "1").put("DateOfBirth", "1990-01-01").put("IsPro", false));
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_rules_market_user_account_email), "me@example.com");
        Trigger manual = (Trigger) TriggerRegistry.instance.lookup("Manual Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        Rule rule = new Rule(manual, action, "Buzz for the post", true, null, null, null, null, null, null);
        globalId = Backend.uploadByOtherUser("ann@example.com", "Ann", rule, "When the mail comes");
        rule.globalRuleId = globalId;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("rule_data", rule.toJson()));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share);
        assertTrue(share.isShowing());
        return main;
    }

    private static ShadowActivity.IntentForResult awaitStarted(Activity activity, String className) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName())) return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(className + " was not started");
    }
}
