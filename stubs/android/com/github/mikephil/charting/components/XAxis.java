// Stand-in for the MPAndroidChart library (not served by any registry here): only what the app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    XAxisPosition position = XAxisPosition.TOP;
    float labelRotation;

    public void setPosition(XAxisPosition position) { this.position = position; }
    public void setLabelRotationAngle(float angle) { this.labelRotation = angle; }
}
