package app.listeners;

import DorneRio.Market.MarketHeaderView;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.widget.TextView;

import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.RulesMarketServices;
import app.market.MarketRulesScrollView;
import app.market.MarketSearchView;
import app.market.RuleWrapper;
import app.tasks2.DispatchTask;

import ixriNor.mainPackage.MarketSearchActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode 0 fetches a page of market rules and posts it to the UI thread. Any other mode uses
 * startRow as the points value for the header.
 */
public final class MarketSearchTask implements Runnable {
    public final MarketSearchActivity activity;
    public final int mode;
    public final int startRow;

    public MarketSearchTask(MarketSearchActivity activity2, int i, int i2) {
        this.mode = i2;
        this.activity = activity2;
        this.startRow = i;
    }

    @Override
    public final void run() {
        int i = this.startRow;
        MarketSearchActivity activity2 = this.activity;
        switch (this.mode) {
            case 0:
                ArrayList arrayList = new ArrayList();
                int i2 = MarketRulesScrollView.INITIAL_VALUE;
                AppUtils3.isFreeVersion();
                String searchText = ((TextView) activity2.searchParametersView.findViewById(R.id.txtMarketSearchFreeText)).getText().toString();
                MarketSearchView searchView = activity2.searchParametersView;
                ArrayList selectedTriggers = searchView.selectedTriggers;
                ArrayList selectedActions = searchView.selectedActions;
                LogServices.LogSeverity severity = LogServices.LogSeverity.Error;
                try {
                    // Each request asks for 20 rows starting at startRow. For example, startRow 40
                    // requests rows 40 to 59.
                    JSONObject webGetJsonSafe = AppUtils.webGetJsonSafe("DorneRioRulesMarket", "searchRules", R.string.market_server_action_title_search_rules, R.string.market_server_action_message_search_rules, "StartRow", Integer.toString(i), "RowCount", Integer.toString(20), "TriggersToSearch", RulesMarketServices.joinStrings(selectedTriggers), "ActionsToSearch", RulesMarketServices.joinStrings(selectedActions), "SearchText", searchText, "UserEmail", RulesMarketServices.getUserEmail(activity2));
                    int i3 = 0;
                    if (webGetJsonSafe != null) {
                        // Rules are parsed only when FetchedRows is positive. A null response
                        // leaves the list empty.
                        if (webGetJsonSafe.getInt("FetchedRows") > 0) {
                            JSONArray jSONArray = webGetJsonSafe.getJSONArray("Rules");
                            while (i3 < jSONArray.length()) {
                                arrayList.add(new RuleWrapper(jSONArray.getJSONObject(i3)));
                                i3++;
                            }
                        }
                        webGetJsonSafe.getInt("TotalRows");
                    }
                } catch (JSONException e) {
                    AppLog.logException(severity, "Error getting value from JSON response", e);
                } catch (Exception e2) {
                    AppLog.logException(severity, "Error calling searchRules", e2);
                }
                // Results are always posted, even an empty list after a failure.
                activity2.runOnUiThread(new DispatchTask(this, (Object) arrayList, 6, false));
                return;
            default:
                MarketHeaderView marketHeaderView = activity2.marketHeader;
                if (marketHeaderView != null) {
                    marketHeaderView.setPoints(i);
                    return;
                }
                return;
        }
    }
}
