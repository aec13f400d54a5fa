// Stand-in for the MPAndroidChart library (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: its range, label colour and formatter. */
public class AxisBase {
    boolean enabled = true;
    boolean drawGridLines = true;
    boolean drawZeroLine;
    float minimum = Float.NaN;
    float maximum = Float.NaN;
    float granularity = 1f;
    int textColor = 0xFF000000;
    IAxisValueFormatter formatter;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setDrawGridLines(boolean draw) { this.drawGridLines = draw; }
    public void setAxisMinimum(float min) { this.minimum = min; }
    public void setAxisMaximum(float max) { this.maximum = max; }
    public float getAxisMinimum() { return minimum; }
    public float getAxisMaximum() { return maximum; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setValueFormatter(IAxisValueFormatter formatter) { this.formatter = formatter; }

    /** The label of a value: the formatter's, else the value as a whole number. */
    public String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(Math.round(value));
    }
}
