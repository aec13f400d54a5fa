package serverjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;
import app.automation.ui.RuleRecommendationsFragment;
import app.core.AppUtils;
import app.data.Action;
import app.data.Trigger;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;
import ixriNor.mainPackage.MainActivity;

/**
 * The market's "Recommendations" tab: it lists the rules the server recommends to the user
 * (DorneRioRulesMarket/getRecommendedRules), and shows the no-network message when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTabTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void tabListsTheServersRecommendations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        Backend.call("DorneRioRulesMarket/registerUser", new JSONObject().put("UserEmail", "me@example.com").put("Nickname", "Me")
                .put("CountryCode", "US").put("Gender", "1").put("DateOfBirth", "1990-01-01").put("IsPro", false));
        AppUtils.setPref(app, "SettingsCollection", app.getString(R.string.setting_rules_market_user_account_email), "me@example.com");
        Backend.uploadByOtherUser("ann@example.com", "Ann", rule("Buzz at noon"), "Lunch");

        RuleRecommendationsFragment tab = openTab();
        assertEquals(View.VISIBLE, tab.recyclerView.getVisibility());
        assertEquals(1, tab.recyclerView.getAdapter().getItemCount());
        tab.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tab.recyclerView.layout(0, 0, 1080, 1920);
        TextView name = tab.recyclerView.getChildAt(0).findViewById(R.id.txtMarketRuleName);
        assertEquals("Buzz at noon", name.getText().toString());
    }

    @Test
    public void tabShowsNoNetworkWhenTheServerIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        Backend.stop();

        RuleRecommendationsFragment tab = openTab();
        assertEquals(View.VISIBLE, tab.errorText.getVisibility());
        assertEquals(View.GONE, tab.recyclerView.getVisibility());
    }

    private static RuleRecommendationsFragment openTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RuleRecommendationsFragment tab = new RuleRecommendationsFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        for (int i = 0; i < 100 && tab.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("still loading", tab.progressBar.getVisibility() != View.VISIBLE);
        return tab;
    }

    private static Rule rule(String name) {
        Trigger manual = (Trigger) TriggerRegistry.instance.lookup("Manual Trigger");
        Action action = (Action) ActionRegistry.instance.lookup("Vibrate Action");
        return new Rule(manual, action, name, true, null, null, null, null, null, null);
    }
}
