/*
 * Maps the integer "pos" field of a JSON record such as {"value":{"pos":2}} to a
 * DevicePositionType and wraps it in a DevicePositionItem. The tagged variant of create returns
 * null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.DevicePositionItem;
import com.intel.context.item.deviceposition.DevicePositionType;
import com.intel.context.item.itemcreator.IItemCreator;

public class DevicePositionISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int pos;
        }

        public Value value;
    }

    @Override
    public DevicePositionItem create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        // The index equals the raw code, so pos 2 gives IN_HAND. Values outside 0..5 throw
        // ArrayIndexOutOfBoundsException, and a record with no "value" object fails with
        // NullPointerException.
        DevicePositionType[] positions = new DevicePositionType[6];
        positions[0] = DevicePositionType.UNCHANGED;
        positions[1] = DevicePositionType.ON_DESK;
        positions[2] = DevicePositionType.IN_HAND;
        positions[3] = DevicePositionType.BAG_MOTION;
        positions[4] = DevicePositionType.BAG_STATIC;
        positions[5] = DevicePositionType.UNKNOWN;
        return new DevicePositionItem(positions[d.value.pos]);
    }

    @Override
    public DevicePositionItem create(String data, boolean isTagged) {
        return null;
    }

}
