package callbacks;

import DorneRio.Services.LogServices;
import DorneRio.Views.HistoryChartView;

import java.util.HashMap;

import app.automation.ui.TriggeredRulesHistoryFragment;
import app.core.AppLog;
import app.ui.ResultCallback;

/**
 * Keeps the history fragment's chartData in step with what its chart loaded, so the chart can be
 * restored from saved state. A null result clears it.
 */
public final class ChartCallback implements ResultCallback {
    public final TriggeredRulesHistoryFragment fragment;
    public final int kind;

    public ChartCallback(TriggeredRulesHistoryFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onResultReady(HashMap result, boolean changed) {
        try {
            fragment.chartData = (result != null) ? HistoryChartView.toJson(result).toString() : null;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Failed serializing chart data", e);
        }
    }
}
