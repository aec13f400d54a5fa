/*
 * Shows the history of triggered rules as a chart and a list, with menu actions to export the
 * history to CSV or clear it. onStart asks RulesManagerNew to load rules from the database,
 * passing a DeferredAction, and builds the list only when that call returns true. It then
 * registers on the EventBus until onStop unregisters it. While registered, each RuleHistoryEvent
 * prepends its record to the current adapter and reloads the chart. The chart data string is kept
 * across recreation in the saved-instance bundle under "chart_data".
 */
package app.automation.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Views.HistoryChartView;
import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ChartCallback;

import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.AppLog;
import app.data.TimedString;

import ixriNor.mainPackage.RulesManagerNew;

import events.RuleHistoryEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import rules.RuleListUtils;

public class TriggeredRulesHistoryFragment extends CallbackFragment {

    public RecyclerView rulesList;
    public HistoryChartView chartView;
    public TextView emptyView;
    /**
     * Chart counts as a string that HistoryChartView.parseCounts reads; restored in onCreate when
     * saved state holds it.
     */
    public String chartData;

    /**
     * A new adapter re-reads the history, so this also picks up records added since the last call;
     * the empty text shows only when there are no items.
     */
    public final void refreshList() {
        TriggeredRulesHistoryAdapter adapter = new TriggeredRulesHistoryAdapter(this);
        rulesList.setAdapter(adapter);
        if (adapter.getItemCount() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        // Restored here so onCreateView can draw the chart before any new load.
        if (savedInstanceState != null)
            this.chartData = savedInstanceState.getString("chart_data");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_triggered_rules_history, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frag_history, container, false);

        this.chartView = result.findViewById(R.id.historyChartView);
        this.rulesList = result.findViewById(R.id.lstRulesHistory);
        this.emptyView = result.findViewById(R.id.txtNoHistoryRecords);

        // The event handler casts this layout manager to LinearLayoutManager, so it must stay
        // linear.
        rulesList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Saved counts are drawn straight away; a parse error is only logged, and loadData below
        // still runs.
        if (chartData != null) {
            try {
                chartView.showCounts(HistoryChartView.parseCounts(chartData), false);
            } catch (JSONException e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error setting chart data from saved state", e);
            }
        }
        // loadData runs whether or not saved data exists, with a ChartCallback on this fragment
        // and the code 2.
        this.chartView.loadData(this.chartData, null, new ChartCallback(this, 2));
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_export_to_csv) {
            // A null history exports nothing and shows no message.
            ArrayList<TimedString> ruleHistory = RuleListUtils.getTriggeredRulesHistory();
            if (ruleHistory != null) {
                ArrayList<Object> headers = new ArrayList<>();
                headers.add(getString(R.string.export_history_to_csv_header_rule_desc));
                headers.add(getString(R.string.export_history_to_csv_header_time));
                ArrayList<ArrayList<Object>> data = new ArrayList<>();
                for (TimedString record : ruleHistory) {
                    ArrayList<Object> vals = new ArrayList<>();
                    Rule rule = RulesManagerNew.getRule(record.name);
                    vals.add(rule != null ? rule.description : getString(R.string.rule_deleted));
                    // Each row holds the rule description, or the rule-deleted text, and the time
                    // formatted as day/month/year hour:minute:second.
                    vals.add(record.time.format("%d/%m/%Y %H:%M:%S"));
                    data.add(vals);
                }
                String fileName = AppUtils2.exportToCsv(getActivity(), "history", headers, data);
                // A non-null file name goes into the success toast; null gives the failure toast.
                if (fileName != null) {
                    AppHelpers.showToastMessage(getContext(), String.format(getString(R.string.history_export_success), fileName), false);
                } else {
                    AppHelpers.showToast(getContext(), R.string.history_export_failed);
                }
            }
        } else if (item.getItemId() == R.id.menu_item_clear_history) {
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setMessage(R.string.question_are_you_sure_clear_history);
            // Not cancellable, so the back key cannot dismiss it; the user must pick a button, and
            // the positive one runs a DialogClickHandler with this fragment and the code 1.
            b.setCancelable(false);
            b.setTitle(R.string.menu_item_clear_history);
            b.setPositiveButton(getString(R.string.dialog_response_positive), new DialogClickHandler(this, 1));
            b.setNegativeButton(getString(R.string.dialog_response_negative), new DialogDismissListener(1));
            b.create().show();

        }
        // Both menu branches still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores chartData so onCreate can restore it after recreation.
        outState.putString("chart_data", this.chartData);
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getContext();
        // Rules are loaded before the list is built so each row can look up its rule's
        // description.
        if (RulesManagerNew.loadRulesFromDB(context, false, new DeferredAction(this, 3)))
            refreshList();
        // Registering here and unregistering in onStop means history events are handled only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAddRuleTriggeredHistoryRecord(RuleHistoryEvent event) {
        AppLog.debug("TriggerRulesHistoryFragment.onEventAddRuleTriggeredHistoryRecord() called with: event = [" + event + "]");
        TimedString record = event.record;
        TriggeredRulesHistoryAdapter list = (TriggeredRulesHistoryAdapter) this.rulesList.getAdapter();
        // Until refreshList has set the adapter there is no list yet; it reloads the history then.
        if (list == null)
            return;
        // The newest record goes to index 0 of the adapter's own list.
        list.items.add(0, record);
        // Inserting at index 0 shifts every existing row down by one.
        list.notifyItemInserted(0);

        // scroll the list to the top
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.fragment.rulesList.getLayoutManager();
        // Scrolls to position 0 only when findFirstCompletelyVisibleItemPosition reports 0; a list
        // scrolled further down is left where it is.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
            layoutManager.scrollToPosition(0);

        // A record now exists, so the empty-state text is hidden.
        this.emptyView.setVisibility(View.GONE);

        this.chartView.loadData(this.chartData, null, new ChartCallback(this, 2));
    }
}
