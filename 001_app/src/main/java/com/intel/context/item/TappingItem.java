/*
 * Wraps one TappingType as a tapping context item; only the constructor sets it, without a null
 * check, and Gson serializes it under the key type.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.tapping.TappingType;

public class TappingItem extends Item {
    @SerializedName("type")
    private TappingType mType;
    public TappingItem(TappingType type) {
        mType = type;
    }
    public TappingType getType() {
        return mType;
    }
    @Override
    public String getContextType() {
        return ContextType.TAPPING.getIdentifier();
    }
}
