/*
 * Context item for a flick gesture, holding one value under the Gson key "type" and reported as
 * the GESTURE_FLICK type.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.flick.FlickType;

/**
 * FlickItem.
 */
public class FlickItem extends Item {

    @SerializedName("type")
    private FlickType mType;

    /**
     * The value is taken once; no setter exists to change it later.
     */
    public FlickItem(FlickType type) {
        super();
        this.mType = type;
    }

    public FlickType getType() {
        return mType;
    }

    /**
     * Returns the contextype value of the item.
     * 
     * @return item type.
     */
    @Override
    public String getContextType() {
        return ContextType.GESTURE_FLICK.getIdentifier();
    }
}
