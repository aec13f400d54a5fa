// Stand-in for the MPAndroidChart library (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

/** A vertical axis. */
public class YAxis extends AxisBase {
    public void setDrawZeroLine(boolean draw) { this.drawZeroLine = draw; }
}
