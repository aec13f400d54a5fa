/*
 * Shows the logged history of one rule as a chart and a list, and lets the user export that
 * history to CSV or clear it. onCreate takes the rule id from saved state or the launching intent
 * and builds the views. onStart then fills them through populateHistoryRecords and registers with
 * the default EventBus, so each RuleMessageEvent refills them until onStop unregisters. The id and
 * chart data survive recreation through the instance state bundle, and a language change can
 * rebuild the screen in place.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Views.HistoryChartView;
import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.automation.ui.DialogDismissListener;
import app.automation.ui.DialogClickHandler;

import app.dispatch.GenericHandler;

import app.data.TimestampedMessage;

import app.database.DorneRioDbHelper;

import app.listeners.RuleHistoryAdapter;

import events.RuleMessageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppUtils2;


import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RuleHistoryActivity extends BaseActivity {
  /**
   * Rule being shown; onCreate closes the activity if it stays null, and both the chart refill and
   * the CSV export read this field.
   */
  public String ruleId = null;
  /**
   * This class only restores it from instance state and saves it back, so it is null on a first
   * launch.
   */
  public String chartData = null;
  public HistoryChartView historyChart;
  public TextView noHistoryText;
  public RecyclerView rulesHistoryList;

  public Locale previousLocale = null;

  /**
   * Sets a fresh RuleHistoryAdapter on the list, then asks the chart to load asynchronously with a
   * GenericHandler tagged 3. The argument is only logged: the chart load uses the ruleId field, so
   * an event naming another rule still refreshes this screen's rule.
   */
  public final void populateHistoryRecords(String p_ruleId) {
    AppLog.debug("RuleHistory.populateHistoryRecords {p_ruleId=" + p_ruleId + ", mRuleId=" + ruleId + "}");

    // The empty-state text below is decided from the count this new adapter reports right after
    // construction.
    final RuleHistoryAdapter adapter = new RuleHistoryAdapter(this);
    rulesHistoryList.setAdapter(adapter);

    // Show relevant UI
    if (adapter.getItemCount() == 0) {
      noHistoryText.setVisibility(View.VISIBLE);
    } else {
      noHistoryText.setVisibility(View.GONE);
    }

    // Async data
    historyChart.loadData(chartData, ruleId, new GenericHandler(this, 3));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (previousLocale != null) {

      String newLanguageName = newConfig.locale.getLanguage();
      String oldLanguageName = previousLocale.getLanguage();

      // Rebuilds only when the language part differs (en-US to en-GB does nothing), and only while
      // the locale-language setting in "SettingsCollection" is on, which defaults to true.
      if (!newLanguageName.equals(oldLanguageName) && ((Boolean) AppUtils.getPref(RuleHistoryActivity.this, "SettingsCollection", getString(R.string.setting_use_locale_language), true)).booleanValue()) {
        // With a null bundle, onCreate skips the saved-state branch: it re-reads the intent extra
        // if one is present and otherwise keeps the current ruleId. It then re-records
        // previousLocale and inflates fresh views, which need the explicit refill that follows.
        onCreate(null);
        populateHistoryRecords(ruleId);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Ensure we have our context
    if (AppContextHolder.appContext == null) {
      AppContextHolder.appContext = this.getApplicationContext();
    }
    AppContextHolder.setCurrentActivity(this);

    // Saved state wins over the intent, so a recreated activity keeps the id it saved.
    if (savedInstanceState != null) {
      ruleId = savedInstanceState.getString("rule_id");
      chartData = savedInstanceState.getString("chart_data");

    } else if ((getIntent() != null) && getIntent().hasExtra("rule_id")) {
      ruleId = getIntent().getStringExtra("rule_id");
    }

    if (ruleId == null) {
      AppLog.log(LogServices.LogSeverity.Error, "RuleHistoryActivity started without rule id");
      finish();

    } else {
      // Captured before applyLocale so that a later configuration change is compared against the
      // locale in effect before it.
      previousLocale = getBaseContext().getResources().getConfiguration().locale;
      AppUtils.applyLocale(this);

      //
      // Content
      //
      setContentView(R.layout.frm_history);
      historyChart = (HistoryChartView) findViewById(R.id.historyChartView);
      noHistoryText = (TextView) findViewById(R.id.txtNoHistoryRecords);
      rulesHistoryList = (RecyclerView) findViewById(R.id.lstRulesHistory);
      rulesHistoryList.setLayoutManager(new LinearLayoutManager(this));

      //
      // Title
      //
      Rule rule = RulesManagerNew.getRule(ruleId);
      if (rule != null) {
        String ruleName = rule.description;
        setTitle(getString(R.string.rule_log) + ": " + ruleName);
      } else {
        setTitle(getString(R.string.rule_log));
      }

      AppUtils3.isLorrivia();
    } // end of else - if new rule
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Export has order Menu.NONE (0) and clear has Menu.FIRST (1), so export is listed first; ids
    // 1 and 2 are the cases onOptionsItemSelected handles.
    menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_item_export_to_csv).setIcon(R.drawable.ic_menu_export_to_csv);
    menu.add(Menu.NONE, 2, Menu.FIRST, R.string.menu_item_clear_history).setIcon(R.drawable.ic_menu_history_clear);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Delivered on the main thread because it touches views, and only between register in onStart
   * and unregister in onStop.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventRefreshRuleHistoryRecord(RuleMessageEvent event) {
    AppLog.debug("RuleHistoryActivity.onEventRefreshRuleHistoryRecord() called with: event = [" + event + "]");
    populateHistoryRecords(event.message);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case 1: { // export to csv
        try {
          // Gather the log records
          final int maxRecords = (Integer) AppUtils.getPref(RuleHistoryActivity.this, "SettingsCollection", getString(R.string.setting_rule_history_size), 200);
          // Reads up to the configured history size, 200 when unset; a null result ends the export
          // without any toast.
          ArrayList<TimestampedMessage> log = DorneRioDbHelper.getRuleLogs(this, ruleId, maxRecords);
          if (log != null) {
            // Add header
            ArrayList<String> headers = new ArrayList<>();
            headers.add(getString(R.string.export_history_to_csv_header_time));
            headers.add(getString(R.string.export_history_to_csv_header_rule_log_record_message));
            // Add data
            ArrayList<List<String>> data = new ArrayList<>();
            for (TimestampedMessage entry : log) {
              List<String> row = new ArrayList<>();
              // Each row holds the time as day/month/year hour:minute:second, then the message
              // text, matching the two header columns.
              row.add(entry.time.format("%d/%m/%Y %H:%M:%S"));
              row.add(entry.text);
              data.add(row);
            }

            // A null path means no file was written and gets the same failure toast as a caught
            // exception.
            String exportFilePath = AppUtils2.exportToCsv(RuleHistoryActivity.this, "rule_log", headers, data);
            if (exportFilePath != null) {
              AppHelpers.showToastMessage(RuleHistoryActivity.this, String.format(getString(R.string.history_export_success), exportFilePath), false);
            } else {
              AppHelpers.showToastMessage(RuleHistoryActivity.this, getString(R.string.history_export_failed), false);
            }
          }
        } catch (Exception e) {
          AppLog.log(LogServices.LogSeverity.Error, "Rule log history export failed", e);
          AppHelpers.showToastMessage(RuleHistoryActivity.this, getString(R.string.history_export_failed), false);
        }
        break;
      }
      case 2: {// clear logs
        AlertDialog.Builder builder = new AlertDialog.Builder(RuleHistoryActivity.this);
        // Only the positive button, through DialogClickHandler with code 2, leads on to clearing;
        // the negative button just dismisses, and setCancelable(false) blocks back-press
        // dismissal.
        builder.setMessage(DorneRio.mainPackage.R.string.question_are_you_sure_clear_rule_history).setCancelable(false).setTitle(DorneRio.mainPackage.R.string.menu_item_clear_history).setPositiveButton(getString(DorneRio.mainPackage.R.string.dialog_response_positive), new DialogClickHandler(RuleHistoryActivity.this, 2)).setNegativeButton(getString(DorneRio.mainPackage.R.string.dialog_response_negative), new DialogDismissListener(2));

        AlertDialog alert = builder.create();
        alert.show();
        break;
      }
      default:
        AppLog.log(LogServices.LogSeverity.Error, "Unknown menu item clicked");
    }


    // Every branch, including home after finish, falls through to the base implementation and
    // returns its result.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void startActivity(Intent intent) {
    // View intents started from here go to AppUtils2.openUrl with their data string. All other
    // intents start normally.
    if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
      AppUtils2.openUrl(RuleHistoryActivity.this, intent.getDataString());
    } else {
      super.startActivity(intent);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("rule_id", ruleId);
    outState.putString("chart_data", chartData);

    super.onSaveInstanceState(outState);
  }


  @Override
  public void onStart() {
    super.onStart();

    AppContextHolder.setCurrentActivity(this);
    AnalyticsReporter.reportActivityStart(this);

    // Refilled on every start, so records logged while the screen was stopped and not receiving
    // events appear on return.
    populateHistoryRecords(ruleId);

    // keep up to date as rule messages update
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    // Unregistered first so no event reaches populateHistoryRecords while the activity is
    // stopping.
    EventBus.getDefault().unregister(this);
    super.onStop();
    AnalyticsReporter.reportActivityStop(this);

    AppContextHolder.clearCurrentActivity(this);
  }
}
