/*
 * Turns the "typeclass" code of a JSON record like {"value":{"typeclass":4}} into an
 * InstantActivityItem, choosing the type with a switch rather than an array lookup. The isTagged
 * overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.InstantActivityItem;
import com.intel.context.item.Item;
import com.intel.context.item.instantactivity.InstantActivityType;
import com.intel.context.item.itemcreator.IItemCreator;

public class InstantActivityISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int typeclass;
        }

        public Value value;
    }

    @Override
    public InstantActivityItem create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        // The recognised codes are single bits (1, 2, 4, 8), not consecutive indices, so 4 yields
        // JUMPING. The value 0, values such as 3 or 5, and any other value fall to UNKNOWN instead
        // of throwing.
        InstantActivityType type = InstantActivityType.UNKNOWN;
        switch (d.value.typeclass) {
            case 0:
                type = InstantActivityType.UNKNOWN;
                break;
            case 1:
                type = InstantActivityType.WALKING;
                break;
            case 2:
                type = InstantActivityType.RUNNING;
                break;
            case 4:
                type = InstantActivityType.JUMPING;
                break;
            case 8:
                type = InstantActivityType.SEDENTARY;
                break;
            default:
                type = InstantActivityType.UNKNOWN;
        }
        return new InstantActivityItem(type);
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
