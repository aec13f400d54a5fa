/*
 * Shows the details of one rules-market rule. onCreate takes the rule's global id from the
 * launching URI's "id" query parameter, or else from the URI's last path segment. On recreation it
 * takes the id from saved state instead, then calls loadRuleDetailsFromServer, which starts a
 * BackgroundTask2 on a new thread. Between onStart and onStop the activity is registered on the
 * default EventBus. A NoNetworkEvent swaps in a no-network layout whose reload button calls the
 * same loader again. Activity results are handed to RulesMarketServices.
 */
package ixriNor.mainPackage;

import DorneRio.mainPackage.R;

import app.tasks.BackgroundTask2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import events.NoNetworkEvent;

import app.core.AnalyticsReporter;
import app.core.RulesMarketServices;
import app.core.AppLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class ShowMarketRuleDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when the URI has neither an "id" parameter nor a last path segment. For a URI
     * ending in "/rules/abc?id=42" it becomes "42"; without the parameter it becomes "abc".
     */
    public String ruleGlobalId = null;

    /* (non-Javadoc)
       * @see android.app.Activity#onCreate(android.os.Bundle)
       */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Only the first activity to start fills the shared application context; later ones
            // leave it as it is.
            if (null == AppContextHolder.appContext) {
                AppContextHolder.appContext = getApplicationContext();
            }
            AppContextHolder.setCurrentActivity(this);
            setTitle(R.string.title_show_rule_details);

            // Only a fresh launch reads the URI; a recreated activity reads the "RuleGlobalId" key
            // written by onSaveInstanceState.
            if (savedInstanceState == null) {
                //try and get the rule ID from the intent's URI
                String ruleId = getIntent().getData().getQueryParameter("id");
                // If the intent carries no data URI, the call above throws, and the catch block
                // logs the intent and finishes the activity.
                String lastPath = getIntent().getData().getLastPathSegment();

                //if we got the rule's ID from the URI, use it
                if (ruleId != null) {
                    ruleGlobalId = ruleId;
                }
                //otherwise the rule ID is the last path segment of the URI
                else if (lastPath != null) {
                    ruleGlobalId = lastPath;
                }

            } else {
                // Yields null when the id was null at save time, because onSaveInstanceState then
                // skips the key.
                ruleGlobalId = savedInstanceState.getString("RuleGlobalId");
            }

            // Runs on every creation, including after a configuration change, so the load starts
            // again each time.
            loadRuleDetailsFromServer();
        } catch (Exception exception) {
            AppLog.error("Error on starting activity ShowMarketRuleDetailsActivity {intent="
                    + getIntent() + "}", exception);
            finish();
        }
    }

    public final void loadRuleDetailsFromServer() {
        AppLog.verbose("ShowMarketRuleDetailsActivity.loadRuleDetailsFromServer.ruleGlobalId: " + ruleGlobalId);

        // Runs on a plain new thread rather than the UI thread; BackgroundTask2 receives this
        // activity and the code 6.
        new Thread(new BackgroundTask2(this, 6)).start();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rules_market, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up/home item ends the screen with RESULT_CANCELED; every item, including this one,
        // still reaches super.
        if (menuItem.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null id is not stored, so a restore later reads null from the missing key.
        if (ruleGlobalId != null) {
            outState.putString("RuleGlobalId", ruleGlobalId);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onStop clears the current-activity reference, so returning to this screen sets it again
        // here.
        AppContextHolder.setCurrentActivity(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsReporter.reportActivityStart(this);

        // Paired with the unregister in onStop, so NoNetworkEvent is delivered only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
        AnalyticsReporter.reportActivityStop(this);
        AppContextHolder.clearCurrentActivity(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The argument order differs from this callback's own (requestCode, data, resultCode).
        RulesMarketServices.handleMarketActivityResult(this, requestCode, data, resultCode);
    }

    /**
     * MAIN thread mode makes the layout swap run on the UI thread even when the event is posted
     * from the loader's thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNoNetwork(NoNetworkEvent event) {
        AppLog.debug("ShowMarketRuleDetailsActivity.onEventNoNetwork() called with: event = [" + event + "]");

        // Replaces the whole content view; the reload button is looked up in this new layout, not
        // in any earlier one.
        setContentView(R.layout.view_no_network_message);
        Button reloadMainScreenButton = findViewById(R.id.btnReloadMainScreen);
        reloadMainScreenButton.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // Only the no-network reload button is wired to this listener; a tap starts the same
        // background load again.
        if (R.id.btnReloadMainScreen == v.getId()) {
            loadRuleDetailsFromServer();
        }
    }
}
