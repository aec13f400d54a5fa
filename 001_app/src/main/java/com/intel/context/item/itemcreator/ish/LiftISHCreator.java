/*
 * Builds a LiftItem from the "look" and "vertical" codes of a JSON record such as
 * {"value":{"look":1,"vertical":0}}, mapping each code through its own table. The isTagged
 * overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.LiftItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.lift.LiftType;

public class LiftISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int look;
            public int vertical;
        }

        public Value value;
    }

    @Override
    public LiftItem create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        LiftType[] lookup = new LiftType[2];
        lookup[0] = LiftType.NONE;
        lookup[1] = LiftType.LOOK;
        LiftType[] vertical = new LiftType[3];
        vertical[0] = LiftType.NONE;
        vertical[1] = LiftType.VERTICAL;
        vertical[2] = LiftType.NON_VERTICAL;

        LiftType lift = lookup[d.value.look];
        LiftType verticalLift = vertical[d.value.vertical];
        // When both codes are 0, the method returns null instead of an item. The record
        // {"look":0,"vertical":2} still yields an item holding NONE and NON_VERTICAL. A look value
        // above 1 or a vertical value above 2 throws ArrayIndexOutOfBoundsException.
        if (lift != LiftType.NONE || verticalLift != LiftType.NONE) {
            return new LiftItem(lift, verticalLift);
        }

        return null;
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
