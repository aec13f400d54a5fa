package market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.automation.ui.MarketRulesAdapter;
import app.core.AppUtils;
import app.market.MarketRuleView;
import app.market.RuleWrapper;
import ixriNor.fragments.MarketRulesListFragment;
import ixriNor.fragments.RulesMarketFragment;
import ixriNor.mainPackage.EditRuleActivity;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.MarketSearchActivity;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.ShowMarketRuleDetailsActivity;
import ixriNor.mainPackage.UploadRuleActivity;
import ixriNor.mainPackage.UserDetailsActivity;
import marketserver.MarketServer;

/** Upload, lists, search, details, rate and comment, download, remove, no network. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the details card with its comments and toolbar fits
public class MarketRulesTest extends MarketTestBase {

    private void signIn(String email, String nickname) throws Exception {
        MarketServer.request("DorneRioRulesMarket", "registerUser", null,
                new JSONObject().put("UserEmail", email).put("Nickname", nickname).toString(), null, null);
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_rules_market_user_account_email), email);
    }

    /** The upload screen as the rule card's upload button opens it: story typed, Upload tapped. */
    private long upload(Rule rule, String story) {
        return upload(new Intent(app, UploadRuleActivity.class).putExtra("rule_data", rule.toJson()), rule, story);
    }

    private long upload(Intent intent, Rule rule, String story) {
        UploadRuleActivity screen = Robolectric.buildActivity(UploadRuleActivity.class, intent).setup().get();
        idle();
        ((EditText) screen.findViewById(R.id.txtUploadRuleStory)).setText(story);
        screen.findViewById(R.id.btnUploadRule).performClick();
        assertTrue(screen.isFinishing());
        waitFor("upload of " + rule.description, () -> RulesManagerNew.getRule(rule.ruleId).globalRuleId != null);
        return RulesManagerNew.getRule(rule.ruleId).globalRuleId;
    }

    /** My rules -> the rule's card -> Upload (BackgroundTask 5 checks the registration, then opens the upload screen). */
    private long uploadFromMyRules(Rule rule, String story) {
        Intent start = new Intent(app, MainActivity.class).putExtra("start_fragment", R.id.nav_my_rules);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();
        ixriNor.fragments.MyRulesFragment myRules = (ixriNor.fragments.MyRulesFragment)
                main.getSupportFragmentManager().findFragmentByTag(ixriNor.fragments.MyRulesFragment.class.getName());
        RecyclerView list = ((ixriNor.fragments.RulesListFragment) myRules.pagerAdapter.getItem(0)).rulesRecyclerView;
        RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(list, 0);
        int position = ((app.ui.RulesListAdapter) list.getAdapter()).rules.indexOf(rule);
        list.getAdapter().onBindViewHolder(holder, position);
        app.ui.RuleListItemView item = (app.ui.RuleListItemView) holder.itemView;
        item.detailsButton.performClick();
        idle();
        app.ui.RuleDetailsView card = (app.ui.RuleDetailsView) item.detailsContainer.getChildAt(0);
        card.onClick(card.findViewById(R.id.layoutUploadRuleButtonContainer)); // the card toolbar's tap
        Intent[] opened = new Intent[1];
        waitFor("upload screen", () -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null
                && opened[0].getComponent() != null && UploadRuleActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        return upload(opened[0], rule, story);
    }

    private MainActivity openMarket() {
        Intent start = new Intent(app, MainActivity.class).putExtra("start_fragment", R.id.nav_rules_market);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();
        return main;
    }

    private static RulesMarketFragment market(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RulesMarketFragment) return (RulesMarketFragment) f;
        }
        throw new AssertionError("no market screen");
    }

    /** Names of the rules a market tab lists (0 Top, 1 Latest, 2 Hot). */
    private static List<String> listed(RulesMarketFragment market, int tab) {
        MarketRulesListFragment list = (MarketRulesListFragment) market.pagerAdapter.getItem(tab);
        RecyclerView.Adapter adapter = list.rulesRecyclerView == null ? null : list.rulesRecyclerView.getAdapter();
        List<String> names = new ArrayList<>();
        if (adapter instanceof MarketRulesAdapter) {
            for (RuleWrapper w : ((MarketRulesAdapter) adapter).rules) names.add(w.rule.description);
        }
        return names;
    }

    /** A finger tap on a market card's toolbar button (the toolbar takes the touches and routes them). */
    private static void tap(MarketRuleView card, int buttonId) {
        View toolbar = card.findViewById(R.id.layoutMarketRuleListItemToolbarScroll);
        View button = card.findViewById(buttonId);
        android.graphics.Rect hit = new android.graphics.Rect();
        button.getHitRect(hit);
        assertFalse("toolbar button has a size " + hit + " toolbar " + toolbar.getWidth() + "x" + toolbar.getHeight() + " shown " + toolbar.isShown() + " card " + card.getWidth() + "x" + card.getHeight() + " ext " + card.findViewById(R.id.layoutRuleExtendedDetails).getHeight(), hit.isEmpty());
        float x = hit.exactCenterX() - toolbar.getScrollX(), y = hit.exactCenterY();
        long t = android.os.SystemClock.uptimeMillis();
        toolbar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        toolbar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Rule otherUsersRule(String email, String nickname, String description) throws Exception {
        Rule rule = buildRule(description);
        MarketServer.request("DorneRioRulesMarket", "registerUser", null,
                new JSONObject().put("UserEmail", email).put("Nickname", nickname).toString(), null, null);
        MarketServer.request("DorneRioRulesMarket", "uploadRule", null, new JSONObject().put("UserEmail", email)
                .put("RuleId", rule.ruleId).put("RuleConfig", rule.getHashString()).put("RuleDesc", description)
                .put("TriggerTypeInternalName", rule.trigger.getInternalName())
                .put("ActionTypeInternalName", rule.action.getInternalName()).toString(), null, null);
        return rule;
    }

    @Test
    public void uploadedRulesAppearInLatestAndTop() throws Exception {
        signIn("ann@example.com", "Annie");
        long first = uploadFromMyRules(newRule("Quiet night vibrate"), "Buzz me when the battery is low at night");
        long second = upload(newRule("Battery saver buzz"), "");
        assertTrue(second > first);

        MainActivity main = openMarket();
        RulesMarketFragment market = market(main);
        waitFor("Latest", () -> listed(market, 1).size() == 2);
        assertEquals(List.of("Battery saver buzz", "Quiet night vibrate"), listed(market, 1)); // newest first
        waitFor("Top", () -> listed(market, 0).size() == 2);
        assertTrue(listed(market, 0).containsAll(List.of("Battery saver buzz", "Quiet night vibrate")));
        // the header shows the points the uploads gained: 5 on registration + 10 per new rule
        waitFor("points", () -> market.headerView.points == 25);
    }

    @Test
    public void searchFindsRuleByAWordOfItsName() throws Exception {
        signIn("ann@example.com", "Annie");
        upload(newRule("Quiet night vibrate"), "");
        upload(newRule("Battery saver buzz"), "");

        MarketSearchActivity search = Robolectric.buildActivity(MarketSearchActivity.class).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.txtMarketSearchFreeText)).setText("night");
        search.findViewById(R.id.btnPerformMarketSearch).performClick();
        waitFor("search results", () -> search.searchResults != null);
        ViewGroup results = search.searchResults.resultsContainer;
        assertEquals(1, results.getChildCount());
        assertEquals("Quiet night vibrate", ((MarketRuleView) results.getChildAt(0)).ruleItem.rule.description);
    }

    @Test
    public void searchResultsPageWithShowMore() throws Exception {
        signIn("ann@example.com", "Annie");
        seedBobsRules(25);
        MarketSearchActivity search = Robolectric.buildActivity(MarketSearchActivity.class).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.txtMarketSearchFreeText)).setText("bob");
        search.findViewById(R.id.btnPerformMarketSearch).performClick();
        waitFor("first page", () -> search.searchResults != null && search.searchResults.resultsContainer.getChildCount() == 20);
        View more = search.searchResults.findViewById(R.id.btnShowMoreResult);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor("second page", () -> search.searchResults.resultsContainer.getChildCount() == 25);
        assertEquals(View.GONE, more.getVisibility());                   // a short page is the last one
    }

    private void seedBobsRules(int count) throws Exception {
        MarketServer.request("DorneRioRulesMarket", "registerUser", null,
                new JSONObject().put("UserEmail", "bob@example.com").put("Nickname", "Bob").toString(), null, null);
        Rule rule = buildRule("Bob rule");
        for (int i = 1; i <= count; i++) {
            MarketServer.request("DorneRioRulesMarket", "uploadRule", null, new JSONObject().put("UserEmail", "bob@example.com")
                    .put("RuleId", "r" + i).put("RuleConfig", rule.getHashString().replace("Bob rule", "Bob rule " + i))
                    .put("RuleDesc", "Bob rule " + i).put("TriggerTypeInternalName", rule.trigger.getInternalName())
                    .put("ActionTypeInternalName", rule.action.getInternalName()).toString(), null, null);
        }
    }

    @Test
    public void detailsRateCommentDownloadAndRemove() throws Exception {
        signIn("ann@example.com", "Annie");
        long mine = upload(newRule("Quiet night vibrate"), "");
        otherUsersRule("bob@example.com", "Bob", "Bob's battery buzz");
        long bobs = mine + 1;

        // Details of Bob's rule, from a shared link (the text the card's Share button sends)
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.market_rule_url, Long.toString(bobs))))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ShowMarketRuleDetailsActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ShowMarketRuleDetailsActivity details = Robolectric.buildActivity(ShowMarketRuleDetailsActivity.class, link).setup().get();
        waitFor("details", () -> details.findViewById(R.id.cardMarketRuleListItem) != null);
        assertEquals("Bob's battery buzz", details.getTitle().toString());
        MarketRuleView card = (MarketRuleView) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Bob", ((TextView) card.findViewById(R.id.txtMarketRuleAuthorNickname)).getText().toString());

        // Rate 4 stars with a comment
        tap(card, R.id.toolbarBtnRateRule);
        waitFor("rating dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBarRule)).setRating(4);
        ((EditText) rate.findViewById(R.id.txtRuleRatingComment)).setText("Works well");
        rate.findViewById(R.id.btnSubmitRuleRating).performClick();
        waitFor("rating saved", () -> card.ruleItem.ruleJson.optInt("NumOfRatings") == 1);
        waitFor("comment shown", () -> card.findViewById(R.id.layoutRuleCommentsSection).getVisibility() == View.VISIBLE);
        ViewGroup comments = card.findViewById(R.id.layoutRuleComments);
        assertEquals(1, comments.getChildCount());
        assertEquals("Works well", ((TextView) comments.getChildAt(0).findViewById(R.id.txtComment)).getText().toString());
        assertEquals("Annie", ((TextView) comments.getChildAt(0).findViewById(R.id.txtUserNickname)).getText().toString());

        // Download it: the editor opens with the rule, the user saves it, it is in My rules
        int before = RulesManagerNew.getRules().size();
        tap(card, R.id.toolbarBtnDownloadRule);
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        waitFor("editor", () -> (opened[0] = shadowOf(details).getNextStartedActivityForResult()) != null);
        assertEquals(EditRuleActivity.class.getName(), opened[0].intent.getComponent().getClassName());
        assertEquals(1, opened[0].requestCode);
        EditRuleActivity editor = Robolectric.buildActivity(EditRuleActivity.class, opened[0].intent).setup().get();
        idle();
        shadowOf(editor).clickMenuItem(R.id.menu_item_save_rule);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(details).receiveResult(opened[0].intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        assertEquals(before + 1, RulesManagerNew.getRules().size());
        Rule downloaded = RulesManagerNew.getRules().get(before);
        assertEquals("Bob's battery buzz", downloaded.description);
        assertEquals(Long.valueOf(bobs), downloaded.globalRuleId);
        assertEquals(1, new JSONObject(MarketServer.request("DorneRioRulesMarket", "getRuleDetails",
                "GlobalRuleId=" + bobs, null, null, null)).getInt("NumOfDownloads"));

        // Remove my own rule from the market, from the Latest list
        MainActivity main = openMarket();
        RulesMarketFragment market = market(main);
        waitFor("Latest", () -> listed(market, 1).contains("Quiet night vibrate"));
        // Bob's rule, rated 4, is also featured at the top of Latest
        assertEquals(List.of("Bob's battery buzz", "Bob's battery buzz", "Quiet night vibrate"), listed(market, 1));
        MarketRuleView myCard = card(market, 1, "Quiet night vibrate");
        myCard.findViewById(R.id.layoutRuleHeader).performClick();       // expand the card
        idle();
        assertEquals(View.VISIBLE, myCard.findViewById(R.id.toolbarBtnRemoveRuleFromMarket).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.toolbarBtnRemoveRuleFromMarket).getVisibility()); // not on Bob's
        tap(myCard, R.id.toolbarBtnRemoveRuleFromMarket);
        waitFor("removed from the lists", () -> !listed(market, 1).contains("Quiet night vibrate")
                && listed(market, 1).contains("Bob's battery buzz"));
        assertFalse(MarketServer.request("DorneRioRulesMarket", "getRuleDetails", "GlobalRuleId=" + mine, null, null, null)
                .contains("GlobalRuleId"));
    }

    /** The card a market tab shows for the named rule. */
    private static MarketRuleView card(RulesMarketFragment market, int tab, String name) {
        RecyclerView list = ((MarketRulesListFragment) market.pagerAdapter.getItem(tab)).rulesRecyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof MarketRuleView && name.equals(((MarketRuleView) child).ruleItem.rule.description)) {
                return (MarketRuleView) child;
            }
        }
        throw new AssertionError("no card " + name);
    }

    @Test
    public void downloadAsksToRegisterFirst() throws Exception {
        otherUsersRule("bob@example.com", "Bob", "Bob's battery buzz");
        ShowMarketRuleDetailsActivity details = Robolectric.buildActivity(ShowMarketRuleDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.market_rule_url, "1")))).setup().get();
        waitFor("details", () -> details.findViewById(R.id.cardMarketRuleListItem) != null);
        MarketRuleView card = (MarketRuleView) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        tap(card, R.id.toolbarBtnDownloadRule);
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor("registration screen", () -> (asked[0] = shadowOf(details).getNextStartedActivityForResult()) != null);
        assertEquals(UserDetailsActivity.class.getName(), asked[0].intent.getComponent().getClassName());

        UserDetailsActivity registration = MarketAccountTest.register(asked[0].intent, "ann@example.com", "Annie");
        shadowOf(details).receiveResult(asked[0].intent, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        ShadowActivity.IntentForResult[] editor = new ShadowActivity.IntentForResult[1];
        waitFor("editor after registering", () -> (editor[0] = shadowOf(details).getNextStartedActivityForResult()) != null);
        assertEquals(EditRuleActivity.class.getName(), editor[0].intent.getComponent().getClassName());
        assertEquals(4, new JSONObject(MarketServer.request("DorneRioRulesMarket", "getUserDetails", "UserEmail=ann%40example.com",
                null, null, null)).getInt("Score"));                    // 5 on registration, 1 for the download
    }

    @Test
    public void spamCommentIsReportedAndHidden() throws Exception {
        signIn("ann@example.com", "Annie");
        long mine = upload(newRule("Quiet night vibrate"), "");
        MarketServer.request("DorneRioRulesMarket", "registerUser", null,
                new JSONObject().put("UserEmail", "bob@example.com").put("Nickname", "Bob").toString(), null, null);
        MarketServer.request("DorneRioRulesMarket", "setRuleUserRating", null, new JSONObject().put("UserEmail", "bob@example.com")
                .put("GlobalRuleId", mine).put("Rating", 1).put("Comment", "Buy cheap watches").toString(), null, null);

        ShowMarketRuleDetailsActivity details = Robolectric.buildActivity(ShowMarketRuleDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.market_rule_url, Long.toString(mine))))).setup().get();
        waitFor("details", () -> details.findViewById(R.id.cardMarketRuleListItem) != null);
        ViewGroup comments = details.findViewById(R.id.layoutRuleComments);
        assertEquals(1, comments.getChildCount());
        comments.getChildAt(0).findViewById(R.id.btnSpamComment).performClick();
        idle();
        confirmLatestDialog();
        waitFor("reported", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.comment_reported_as_spam)));
        assertEquals(0, new JSONObject(MarketServer.request("DorneRioRulesMarket", "getRuleDetails", "GlobalRuleId=" + mine,
                null, null, null)).getJSONArray("Comments").length());
    }

    @Test
    public void latestPagesInTwentiesWhenScrolledToTheEnd() throws Exception {
        signIn("ann@example.com", "Annie");
        seedBobsRules(25);
        MainActivity main = openMarket();
        RulesMarketFragment market = market(main);
        waitFor("first page", () -> listed(market, 1).size() == 20);
        RecyclerView list = ((MarketRulesListFragment) market.pagerAdapter.getItem(1)).rulesRecyclerView;
        list.scrollBy(0, 100000);                                        // the user scrolls to the end
        idle();
        waitFor("second page", () -> listed(market, 1).size() == 25);
        assertEquals("Bob rule 1", listed(market, 1).get(24));           // newest first
        list.scrollBy(0, 100000);
        idle();
        assertEquals(26, list.getAdapter().getItemCount());             // 25 rules + the footer
        assertNotNull(list.findViewHolderForAdapterPosition(25));       // the footer is shown at the end
        // The footer asked for a third page: its empty answer ends the list before the next test.
        waitFor("end of list", () -> ((app.automation.ui.MarketRulesAdapter) list.getAdapter()).loadState == 3);
    }

    @Test
    public void tabsKeepTheirPagesAndOrderWhenTheScreenIsRecreated() {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("start_fragment", R.id.nav_rules_market)).setup();
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) titles.add(String.valueOf(market(screen.get()).pagerAdapter.getPageTitle(i)));
        screen.recreate();                                               // rotation: pages 0-2 were created, page 3 never
        idle();
        RulesMarketFragment market = market(screen.get());
        assertEquals(4, market.pagerAdapter.getCount());
        for (int i = 0; i < 4; i++) assertEquals(titles.get(i), String.valueOf(market.pagerAdapter.getPageTitle(i)));
    }

    @Test
    public void noNetworkPanelThenReloadOnceServerIsBack() throws Exception {
        signIn("ann@example.com", "Annie");
        upload(newRule("Quiet night vibrate"), "");
        MarketServer.stop();

        MainActivity main = openMarket();
        RulesMarketFragment market = market(main);
        waitFor("no-network panel", () -> market.noNetworkLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, market.marketViewPager.getVisibility());

        MarketServer.start(host, 80);
        market.reloadButton.performClick();
        waitFor("lists after reload", () -> listed(market, 1).size() == 1);
        assertEquals(View.GONE, market.noNetworkLayout.getVisibility());
        assertEquals(View.VISIBLE, market.marketViewPager.getVisibility());
    }
}
