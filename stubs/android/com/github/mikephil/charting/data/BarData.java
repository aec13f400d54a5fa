// Stand-in for the MPAndroidChart library (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** The data sets a bar chart draws, and how. */
public class BarData {
    private final List<BarDataSet> dataSets;
    private boolean drawValues = true;
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public void setDrawValues(boolean draw) { this.drawValues = draw; }
    public void setBarWidth(float width) { this.barWidth = width; }
    public boolean isDrawValues() { return drawValues; }
    public float getBarWidth() { return barWidth; }
    public List<BarDataSet> getDataSets() { return dataSets; }
}
