/*
 * Converts the "eartouch" code of a JSON record like {"value":{"eartouch":1}} into an EarTouchItem
 * through a three-entry lookup table. The overload taking isTagged returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.EarTouchItem;
import com.intel.context.item.Item;
import com.intel.context.item.eartouch.EarTouchType;
import com.intel.context.item.itemcreator.IItemCreator;

public class EarTouchISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int eartouch;
        }

        public Value value;
    }

    @Override
    public EarTouchItem create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        // Codes 0 to 2 map in order, so 2 yields EAR_TOUCH_BACK; any other code throws
        // ArrayIndexOutOfBoundsException.
        EarTouchType[] names = new EarTouchType[3];
        names[0] = EarTouchType.NONE;
        names[1] = EarTouchType.EAR_TOUCH;
        names[2] = EarTouchType.EAR_TOUCH_BACK;
        return new EarTouchItem(names[d.value.eartouch]);
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
