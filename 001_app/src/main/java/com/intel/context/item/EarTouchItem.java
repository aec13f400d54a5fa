/*
 * Context item holding one ear-touch value under the Gson key "type", reported as the
 * GESTURE_EAR_TOUCH type.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.eartouch.EarTouchType;

/**
 * EarTouchItem.
 */
public class EarTouchItem extends Item {

    @SerializedName("type")
    private EarTouchType mType;

    /**
     * Stores the value without a null check, and with no setter it is fixed after construction.
     */
    public EarTouchItem(EarTouchType type) {
        super();
        this.mType = type;
    }

    public EarTouchType getType() {
        return mType;
    }

    /**
     * Returns the contextype value of the item.
     * 
     * @return item type.
     */
    @Override
    public String getContextType() {
        return ContextType.GESTURE_EAR_TOUCH.getIdentifier();
    }
}
