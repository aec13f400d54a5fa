/*
 * Loads daily rule-trigger counts for a HistoryChartView's day range and shows them in the chart.
 * onPreExecute runs first on the UI thread: it captures the context, hides the no-data view and
 * shows either the parsed saved data or nothing. doInBackground then queries the stats table
 * through the content resolver and sums counts per day. onPostExecute shows the no-data view for
 * an empty result, redraws only when the result differs from the chart's data map, and passes the
 * result with that change flag to the callback.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.Views.HistoryChartView;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import app.core.AppLog;
import app.database.DorneRioDbHelper;
import app.tasks.ActionUtils;

import java.util.HashMap;

public final class LoadRuleStatsTask extends AsyncTask<Void, Void, HashMap<Long, Integer>>
{
    private static final String TABLE_TRIGGERED_RULES_STATS = "t_triggered_rules_stats";
    private static final String DAYS_SINCE_EPOCH_COL = "days_since_epoch";
    private static final String RULE_ID_COL = "rule_id";
    private static final String COUNT_COL = "count";

    public final HistoryChartView chartView;
    public final String savedChartData;
    public final ResultCallback callback;
    /**
     * Filled in onPreExecute and read in doInBackground. AsyncTask runs these in that order, so
     * the background step sees it set.
     */
    public Context context = null;

    public LoadRuleStatsTask(final HistoryChartView chartView, final String savedChartData, final ResultCallback callback)
    {
        this.chartView = chartView;
        this.savedChartData = savedChartData;
        this.callback = callback;
    }

    @Override
    public HashMap<Long, Integer> doInBackground(Void... voids) {
        final HashMap<Long, Integer> rulesStats = new HashMap<> ();

        final HistoryChartView chartView = this.chartView;
        final Context ctx = context;
        // Both bounds are inclusive and cut to whole days. A range of 19000.0 to 19006.0 selects
        // seven days.
        final long fromDays = (long) chartView.rangeStart;
        final long toDays = (long) chartView.rangeEnd;
        final String rule = chartView.label;

        String filter = DAYS_SINCE_EPOCH_COL + ">=? AND " + DAYS_SINCE_EPOCH_COL + "<=?";
        String[] selectionArgs = {String.valueOf(fromDays), String.valueOf(toDays)};

        // The chart label acts as the rule id. When it is null, all rules are summed together per
        // day.
        if (rule != null) {
            filter += " AND " + RULE_ID_COL + "=?";
            selectionArgs = new String[]{String.valueOf(fromDays), String.valueOf(toDays), rule};
        }
        final Cursor cursor = ctx.getContentResolver().query(DorneRioDbHelper.tableUri(ctx, TABLE_TRIGGERED_RULES_STATS), null, filter, selectionArgs, DAYS_SINCE_EPOCH_COL + ", " + RULE_ID_COL);

        if (cursor != null) {
            try {
                final int ruleIdIdx = cursor.getColumnIndex(RULE_ID_COL);
                final int daysIdx = cursor.getColumnIndex(DAYS_SINCE_EPOCH_COL);
                final int countIdx = cursor.getColumnIndex(COUNT_COL);

                // Sum the trigger counts per day
                while (cursor.moveToNext()) {
                    final String ruleId = cursor.getString(ruleIdIdx);
                    // Repeats the SQL rule condition in code. A row is kept when no rule is set or
                    // its rule id equals the label.
                    if (!(ruleId.equals(rule) || rule == null))
                        continue;

                    final long days = cursor.getLong(daysIdx);
                    final int count = cursor.getInt(countIdx);
                    // Counts for the same day add up across rows. Rows (19000, 2) and (19000, 3)
                    // from two rules give {19000: 5} when no rule is set.
                    Integer curr = rulesStats.get(days);
                    if (curr == null)
                        curr = 0;
                    curr += count;
                    rulesStats.put(days, curr);
                }
            } catch (Exception ex) {
                AppLog.log(LogServices.LogSeverity.Error, "Error getting rules stats", ex);
            }
            finally {
                cursor.close ();
            }
        }

        return rulesStats;
    }

    @Override
    public void onPostExecute(HashMap<Long, Integer> result) {
        boolean hasChanges = false;
        // The no-data view hidden in onPreExecute is shown again only for an empty result.
        if (result == null || result.size () == 0) {
            chartView.noDataView.setVisibility (View.VISIBLE);
        }
        // HashMap equality means the same days with the same counts. A result equal to the chart's
        // current map is not redrawn, and the callback gets hasChanges false.
        if (result == null && chartView.dataMap != null ||
                result != null && chartView.dataMap == null ||
                result != null && chartView.dataMap != null && !chartView.dataMap.equals (result)) {
            hasChanges = true;
            chartView.showCounts (result, true);
        }

        if (callback != null)
            callback.onResultReady(result, hasChanges);
    }

    @Override
    public void onPreExecute() {
        final HistoryChartView chartView = this.chartView;
        // Read on the UI thread so the background step has a context without touching the view.
        context = chartView.getContext();
        chartView.noDataView.setVisibility(View.GONE);
        final String savedChartData = this.savedChartData;
        if (savedChartData != null) {
            try {
                // A parse failure is logged with the saved text and the chart is cleared instead.
                chartView.showCounts(HistoryChartView.parseCounts(savedChartData), false);
            } catch (Exception ex) {
                ActionUtils.logError("Error loading chart saved data {", savedChartData, "}", ex);
                chartView.showCounts(null, false);
            }
        } else {
            chartView.showCounts(null, false);
        }
    }
}
