/*
 * Decodes the "flick" code of a JSON record such as {"value":{"flick":3}} into a FlickItem by
 * indexing a seven-entry FlickType table. The create overload with isTagged returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.FlickItem;
import com.intel.context.item.Item;
import com.intel.context.item.flick.FlickType;
import com.intel.context.item.itemcreator.IItemCreator;

public class FlickISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int flick;
        }

        public Value value;
    }

    @Override
    public FlickItem create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        // Code 0 maps to NO_FLICK and still produces an item rather than null. Codes 5 and 6 are
        // the twice-flicks, and codes outside 0..6 throw ArrayIndexOutOfBoundsException.
        FlickType[] names = new FlickType[7];
        names[0] = FlickType.NO_FLICK;
        names[1] = FlickType.LEFT_FLICK;
        names[2] = FlickType.RIGHT_FLICK;
        names[3] = FlickType.UP_FLICK;
        names[4] = FlickType.DOWN_FLICK;
        names[5] = FlickType.LEFT_FLICK_TWICE;
        names[6] = FlickType.RIGHT_FLICK_TWICE;
        return new FlickItem(names[d.value.flick]);
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
