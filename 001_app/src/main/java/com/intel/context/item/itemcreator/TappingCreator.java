/*
 * Turns tapping JSON, whose "value" string names the kind of tap, into a TappingItem by looking
 * the string up in a static table. A "None" value returns null, so callers get no item when no tap
 * occurred. The two-argument create always returns null.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TappingItem;
import com.intel.context.item.tapping.TappingType;

import java.util.TreeMap;

public class TappingCreator implements IItemCreator {

    private static TreeMap<String, TappingType> sMap;

    static {
        sMap = new TreeMap<>();
        sMap.put(InternalItem.NO_TAPPING,
                TappingType.NONE);
        sMap.put(InternalItem.SINGLE_TAPPING,
                TappingType.SINGLE_TAP);
        sMap.put(InternalItem.DOUBLE_TAPPING,
                TappingType.DOUBLE_TAP);
    }

    @Override
    public TappingItem create(String json) {
        InternalItem item = new Gson().fromJson(json,
                InternalItem.class);

        // The null check avoids TreeMap.get(null), which throws. A missing or unknown string gives
        // a null type.
        TappingType type = item.value == null ? null : sMap.get(item.value);

        // Only NONE is filtered out. A null type is not equal to NONE, so it still produces a
        // TappingItem holding null.
        if (type == TappingType.NONE)
            return null;
        else
            return new TappingItem(type);
    }

    @Override
    public Item create(String json,boolean ish) {
        return null;
    }

    /**
     * Internal use JSON instance
     *
     */
    static class InternalItem
    {
        static final String NO_TAPPING = "None";

        static final String SINGLE_TAPPING = "SingleTapping";

        static final String DOUBLE_TAPPING = "DoubleTapping";

        String value;
    }
}
