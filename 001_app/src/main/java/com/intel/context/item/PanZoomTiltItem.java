/*
 * Holds a pan, zoom and tilt context item as three integer deltas along X, Y and Z. Only the
 * constructor sets them, since no setter exists, and Gson serializes them under deltaX, deltaY and
 * deltaZ.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

public class PanZoomTiltItem extends Item {
    @SerializedName("deltaX")
    private int mDeltaX;
    @SerializedName("deltaY")
    private int mDeltaY;
    @SerializedName("deltaZ")
    private int mDeltaZ;
    public PanZoomTiltItem(int deltaX, int deltaY, int deltaZ) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mDeltaZ = deltaZ;
    }
    public int getDeltaX() {
        return mDeltaX;
    }
    public int getDeltaY() {
        return mDeltaY;
    }
    public int getDeltaZ() {
        return mDeltaZ;
    }
    @Override
    public String getContextType() {
        return ContextType.PANZOOMTILT.getIdentifier();
    }
}
