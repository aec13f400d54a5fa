/*
 * Runs one of two market search steps, chosen by mode. Mode 0 asks the rules market service for
 * one page of rules matching the search screen's free text, selected triggers and selected
 * actions. It wraps each returned JSON object in a RuleWrapper and hands the list to the UI thread
 * through a DispatchTask. Any other mode instead shows startRow as the point count on the market
 * header.
 */
package app.listeners;

import DorneRio.Market.MarketHeaderView;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.widget.TextView;

import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.RulesMarketServices;
import app.market.MarketSearchView;
import app.market.RuleWrapper;
import app.tasks2.DispatchTask;

import ixriNor.mainPackage.MarketSearchActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketSearchTask implements Runnable {
    public final MarketSearchActivity activity;
    public final int mode;
    /**
     * In mode 0 this is the first row of the requested page; in other modes it is the points value
     * to display.
     */
    public final int startRow;

    public MarketSearchTask(MarketSearchActivity activity, int startRow, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.startRow = startRow;
    }

    @Override
    public final void run() {
        int firstRow = this.startRow;
        MarketSearchActivity searchActivity = this.activity;
        switch (this.mode) {
            case 0:
                ArrayList rules = new ArrayList();
                AppUtils3.isFreeVersion();
                String searchText = ((TextView) searchActivity.searchParametersView.findViewById(R.id.txtMarketSearchFreeText)).getText().toString();
                MarketSearchView searchView = searchActivity.searchParametersView;
                ArrayList selectedTriggers = searchView.selectedTriggers;
                ArrayList selectedActions = searchView.selectedActions;
                LogServices.LogSeverity severity = LogServices.LogSeverity.Error;
                try {
                    // Pages hold 20 rows, so a startRow of 40 asks for up to 20 rules beginning at
                    // row 40.
                    JSONObject response = AppUtils.webGetJsonSafe("DorneRioRulesMarket", "searchRules", R.string.market_server_action_title_search_rules, R.string.market_server_action_message_search_rules, "StartRow", Integer.toString(firstRow), "RowCount", Integer.toString(20), "TriggersToSearch", RulesMarketServices.joinStrings(selectedTriggers), "ActionsToSearch", RulesMarketServices.joinStrings(selectedActions), "SearchText", searchText, "UserEmail", RulesMarketServices.getUserEmail(searchActivity));
                    int index = 0;
                    if (response != null) {
                        // Rules are read only when FetchedRows is above zero. A missing key raises
                        // a JSONException, which is caught below.
                        if (response.getInt("FetchedRows") > 0) {
                            JSONArray rulesArray = response.getJSONArray("Rules");
                            while (index < rulesArray.length()) {
                                rules.add(new RuleWrapper(rulesArray.getJSONObject(index)));
                                index++;
                            }
                        }
                        response.getInt("TotalRows");
                    }
                } catch (JSONException e) {
                    AppLog.logException(severity, "Error getting value from JSON response", e);
                } catch (Exception e) {
                    AppLog.logException(severity, "Error calling searchRules", e);
                }
                // This runs after the try block whatever happened, so the UI always receives a
                // list. The list is empty after a failed call, or holds the rules parsed before an
                // exception partway through the array.
                searchActivity.runOnUiThread(new DispatchTask(this, rules, 6, false));
                return;
            default:
                MarketHeaderView marketHeaderView = searchActivity.marketHeader;
                // With no header, the points update is dropped.
                if (marketHeaderView != null) {
                    marketHeaderView.setPoints(firstRow);
                    return;
                }
                return;
        }
    }
}
