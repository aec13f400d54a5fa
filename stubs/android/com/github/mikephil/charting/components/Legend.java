// Stand-in for the MPAndroidChart library (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

/** The legend: the data set's label and colour, drawn under the chart. */
public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    boolean enabled = true;
    int textColor = 0xFF000000;
    float textSize = 10f;
    float yOffset;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setVerticalAlignment(LegendVerticalAlignment alignment) { }
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { }
    public void setTextColor(int color) { this.textColor = color; }
    public void setTextSize(float size) { this.textSize = size; }
    public void setYOffset(float offset) { this.yOffset = offset; }
    public boolean isEnabled() { return enabled; }
    public int getTextColor() { return textColor; }
    public float getTextSize() { return textSize; }
}
