/*
 * Bar chart of per-day counts over the last week. init sets the x axis in whole days since the
 * epoch, from seven days before today to today, with half a day of margin on each side. loadData
 * starts a LoadRuleStatsTask on the shared thread pool. showCounts turns a map from day number to
 * count into bars and falls back to zero bars when the map is null. parseCounts and toJson convert
 * between that map and a JSON object keyed by the day number as a string.
 */
package DorneRio.Views;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.dispatch.GenericHandler;

import formatters.CountValueFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.LoadRuleStatsTask;
import app.ui.ResultCallback;

public class HistoryChartView extends FrameLayout {

    public float rangeStart;
    public float rangeEnd;
    public int brandColor;
    public BarChart chart;
    public TextView noDataView;
    public Map dataMap;
    public LoadRuleStatsTask loadTask;
    public String label;

    public HistoryChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * Returns null for null or empty input; e.g. {"19700":3} gives a map from 19700L to 3. A key
     * that is not a long throws NumberFormatException, and a value that is not an int throws
     * JSONException.
     */
    public static HashMap parseCounts(final String dataString) throws JSONException {
        if (!TextUtils.isEmpty(dataString)) {
            HashMap dataMap = new HashMap();

            final JSONObject json = new JSONObject(dataString);
            final Iterator<String> dates = json.keys();
            while (dates.hasNext()) {
                final String dateString = dates.next();
                final int count = json.getInt(dateString);
                dataMap.put(Long.parseLong(dateString), count);
            }

            return dataMap;
        }

        return null;
    }

    /**
     * Inverse of parseCounts: a null map gives an empty object, and each key is written as its
     * decimal string.
     */
    public static JSONObject toJson(final Map data) throws JSONException {
        final JSONObject json = new JSONObject();
        if (data != null) {
            for (final Object entry : data.entrySet()) {
                Map.Entry<Long, Integer> pair = (Map.Entry<Long, Integer>) entry;
                json.put(String.valueOf(pair.getKey()), pair.getValue());
            }
        }

        return json;
    }

    public final void init(final Context context) {
        inflate(context, R.layout.view_history_chart, this);
        this.chart = (BarChart) findViewById(R.id.chart);
        this.noDataView = (TextView) findViewById(R.id.txtNoRulesStatsDataForChart);
        this.brandColor = this.getResources().getColor(R.color.brand_light_color);

        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, 12); // middle of the day
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        Calendar oneWeekAgo = Calendar.getInstance();
        oneWeekAgo.setTimeInMillis(currentTime.getTimeInMillis());
        oneWeekAgo.add(Calendar.DATE, -7);

        // Integer division gives the day index since the epoch in UTC; using local noon keeps that
        // index equal to the local calendar day for zone offsets under twelve hours. E.g. today at
        // 19700 gives 19692.5 to 19700.5.
        this.rangeStart = (float) (oneWeekAgo.getTimeInMillis() / DateUtils.DAY_IN_MILLIS) - 0.5f;
        this.rangeEnd = (float) (currentTime.getTimeInMillis() / DateUtils.DAY_IN_MILLIS) + 0.5f;

        //  horizontal axis - days
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(315f);
        xAxis.setAxisMinimum(this.rangeStart);
        xAxis.setAxisMaximum(this.rangeEnd);
        xAxis.setTextColor(this.brandColor);

        final GenericHandler aformatter = new GenericHandler(22);
        aformatter.target = new SimpleDateFormat("MMM dd", Locale.getDefault());
        xAxis.setValueFormatter(aformatter);

        //  vertical axis - rule count
        YAxis yAxis = this.chart.getAxisLeft();
        // Stays hidden until showCounts sets a maximum and enables it.
        yAxis.setEnabled(false);
        yAxis.setAxisMinimum(0);
        yAxis.setGranularity(1f);
        yAxis.setDrawZeroLine(true);
        yAxis.setTextColor(this.brandColor);
        yAxis.setValueFormatter(new CountValueFormatter(12, (byte) 0));

        // disable right vertical axis
        this.chart.getAxisRight().setEnabled(false);

        Legend legend = this.chart.getLegend();
        legend.setEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setTextColor(this.brandColor);
        legend.setTextSize(12f);

        Description desc = new Description();
        // An empty text keeps the chart from drawing any description.
        desc.setText("");
        this.chart.setDescription(desc);

        // disable touch gestures
        this.chart.setTouchEnabled(false);
        this.chart.setPinchZoom(false);
        this.chart.setDoubleTapToZoomEnabled(false);

        // hide 'no data' message
        this.noDataView.setVisibility(View.INVISIBLE);
        this.chart.setVisibility(View.VISIBLE);
    }

    public final void loadData(final String statsName,
                               final String label,
                               final ResultCallback callback) {
        this.label = label;
        this.loadTask = new LoadRuleStatsTask(this, statsName, callback);
        // Runs on the shared pool, so several loadData calls may overlap, and only the last task
        // is kept in loadTask.
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void showCounts(final Map dataMap,
                                 final boolean animate) {
        this.dataMap = dataMap;

        if (dataMap == null) {
            this.dataMap = new HashMap<Long, Integer>();
            // With rangeStart 19692.5 and rangeEnd 19700.5, i runs from 19692 through 19700,
            // giving nine zero entries.
            for (int i = (int) this.rangeStart; i < this.rangeEnd; i++) {
                this.dataMap.put((long) i, 0);
            }
        }

        ArrayList<BarEntry> barData = new ArrayList<>();
        int maxValue = 0;
        // Keys must be Long and values Integer, as parseCounts produces them.
        for (final Object entry : this.dataMap.entrySet()) {
            Map.Entry<Long, Integer> pair = (Map.Entry<Long, Integer>) entry;
            barData.add(new BarEntry(pair.getKey(), pair.getValue()));
            maxValue = Math.max(maxValue, pair.getValue());
        }

        YAxis yAxis = this.chart.getAxisLeft();
        // Keeps at least ten units of height, with one unit above the tallest bar; e.g. a max of 3
        // gives 10, and 14 gives 15.
        yAxis.setAxisMaximum(Math.max(10, maxValue + 1));
        yAxis.setEnabled(true);

        BarDataSet barDataSet = new BarDataSet(barData, this.getContext().getString(R.string.chart_series_name_rules_triggered_per_day));
        barDataSet.setColor(this.brandColor);

        BarData barDataFinal = new BarData(barDataSet);
        barDataFinal.setDrawValues(false);
        // 0.9 of a one-day unit leaves a small gap between neighbouring bars.
        barDataFinal.setBarWidth(0.9f);
        this.chart.setData(barDataFinal);

        this.chart.getLegend().setYOffset(20f);

        if (animate) {
            // Setting data does not redraw by itself, so each branch triggers a redraw: a
            // one-second vertical animation, or a plain invalidate.
            this.chart.animateY(1000);
        } else {
            this.chart.invalidate();
        }
    }

    /**
     * Runs the same init as the two-argument constructor.
     */
    public HistoryChartView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }
}
