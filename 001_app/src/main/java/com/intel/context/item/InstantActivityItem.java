/*
 * Context item holding one instant-activity value under the Gson key "type", reported as the
 * INSTANT_ACTIVITY type.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.instantactivity.InstantActivityType;

/**
 * InstantActivityItem.
 */
public class InstantActivityItem extends Item {

    @SerializedName("type")
    private InstantActivityType mType;

    /**
     * The class has neither a no-argument nor a String constructor, so ContextType.getInstance
     * cannot create it; instances come only from here.
     */
    public InstantActivityItem(InstantActivityType type) {
        super();
        this.mType = type;
    }

    public InstantActivityType getType() {
        return mType;
    }

    /**
     * Returns the contextype value of the item.
     * 
     * @return item type.
     */
    @Override
    public String getContextType() {
        return ContextType.INSTANT_ACTIVITY.getIdentifier();
    }
}
