/*
 * Maps the "stap" code of a JSON record like {"value":{"stap":2}} to a TappingItem, where 1 means
 * SINGLE_TAP and 2 means DOUBLE_TAP. The isTagged overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TappingItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.tapping.TappingType;

public class TappingISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int stap;
        }

        public Value value;
    }

    @Override
    public TappingItem create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        TappingType[] types = new TappingType[3];
        types[0] = TappingType.NONE;
        types[1] = TappingType.SINGLE_TAP;
        types[2] = TappingType.DOUBLE_TAP;

        TappingType type = types[d.value.stap];
        // Code 0 maps to NONE and makes the method return null rather than an item, so callers
        // must handle null. Codes above 2 throw ArrayIndexOutOfBoundsException.
        if (type != TappingType.NONE) {
            return new TappingItem(type);
        }

        return null;
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
