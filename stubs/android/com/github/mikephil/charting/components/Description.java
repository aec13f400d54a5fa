// Stand-in for the MPAndroidChart library (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

/** The text drawn in the chart's corner. */
public class Description {
    String text = "";

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
}
