package serverjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import DorneRio.mainPackage.R;
import app.core.AppUtils;
import ixriNor.mainPackage.AboutActivity;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.SupportActivity;
import marketserver.MarketServer;

/**
 * About, Support, the drawer's Rate / Invite / Facebook / Twitter entries open their pages
 * through intents; at start the app asks the server whether an update is out and offers the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpLinksTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void aboutLinksOpenThroughIntents() {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertOpens(about, R.id.txtSeeUserGuide, app.getString(R.string.url_see_user_guide));
        assertOpens(about, R.id.txtTranslate, app.getString(R.string.url_translate_dornerio));
        assertOpens(about, R.id.txtSeeMoreApps, app.getString(R.string.url_see_more_apps));
        assertOpens(about, R.id.btnFollowMeOnTwitter, app.getString(R.string.url_twitter));
        assertOpens(about, R.id.btnGoToFacebookPage, app.getString(R.string.url_facebook));

        about.findViewById(R.id.btnEmailDeveloper).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void bugReportOpensTheMailChooserWithTheReportAttached() {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btnEmailDeveloperHelp).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(about).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        about.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText("Rules stopped running");
        describe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Rules stopped running"));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertFalse(files.isEmpty());
        assertTrue(files.get(0).toString(), files.get(0).getPath().startsWith("/support/"));
    }

    @Test
    public void supportShowsFaqAndOpensItInTheBrowser() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        WebView help = support.findViewById(R.id.webViewHelp);
        assertNotNull(shadowOf(help).getLastLoadedUrl());
        support.findViewById(R.id.btnHelpFAQ).performClick();
        assertEquals("https://help-center.example/faq", shadowOf(help).getLastLoadedUrl());
        support.findViewById(R.id.btnShowHelpInBrowser).performClick();
        Intent view = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://help-center.example/faq", view.getDataString());
    }

    @Test
    public void drawerRateInviteAndSocialPages() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_rules_market_user_account_email), "me@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) { }

        select(main, R.id.nav_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(app.getString(R.string.rate_app_market_link, app.getPackageName()), rate.getDataString());

        select(main, R.id.nav_invite);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        String link = invite.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName() + "&referrer="));
        assertTrue(link, link.contains("me%2540example.com"));

        select(main, R.id.nav_twitter);
        assertEquals(app.getString(R.string.url_twitter), shadowOf(main).getNextStartedActivity().getDataString());
        select(main, R.id.nav_facebook);
        assertEquals(app.getString(R.string.url_facebook), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void startAsksServerForUpdateAndOffersStorePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        MarketServer.publishVersion(2);   // a newer build than this one (versionCode 1) is out

        // The app's check thread waits on this lock; holding it until the screen is up stands for a
        // network round trip slower than the first frame (the app offers the update only on a shown screen).
        MainActivity main;
        synchronized (AppUtils.rtlFixEnabled) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        AlertDialog update = awaitUpdateDialog(app);
        assertNotNull("no update dialog", update);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.app_market_link, app.getPackageName()), store.getDataString());
    }

    @Test
    public void noUpdateDialogWhenTheServerKnowsNoNewerBuild() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        MarketServer.reset();   // a market that has seen no newer build
        synchronized (AppUtils.rtlFixEnabled) {
            Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        assertNull(awaitUpdateDialog(app));
    }

    private static AlertDialog awaitUpdateDialog(Application app) throws InterruptedException {
        String title = app.getString(R.string.update_available_title);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) return d;
        }
        return null;
    }

    private static void select(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpens(Activity activity, int viewId, String url) {
        activity.findViewById(viewId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened for view " + activity.getResources().getResourceEntryName(viewId), intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
