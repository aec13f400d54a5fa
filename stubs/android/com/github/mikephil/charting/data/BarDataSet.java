// Stand-in for the MPAndroidChart library (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** A labelled series of bars in one colour. */
public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int color = 0xFF808080;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public String getLabel() { return label; }
    public List<BarEntry> getEntries() { return entries; }
}
