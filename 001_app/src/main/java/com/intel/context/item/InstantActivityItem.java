package com.intel.context.item;

import json.JsonName;

import com.intel.context.item.instantactivity.InstantActivityType;

/**
 * InstantActivityItem.
 */
public class InstantActivityItem extends Item {

    @JsonName(name = "type")
    private InstantActivityType mType;

    /**
     * The type is stored unchecked, null included. With no no-argument or String constructor,
     * getInstance ends in NoSuchMethodException here.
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
