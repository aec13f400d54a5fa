/*
 * Copies the three integer deltas from a JSON record such as
 * {"value":{"deltX":5,"deltY":-3,"deltZ":0}} into a PanZoomTiltItem without scaling or range
 * checks. Keys absent from the JSON leave their field at 0, and the isTagged overload returns
 * null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.PanZoomTiltItem;
import com.intel.context.item.itemcreator.IItemCreator;

public class PanZoomTiltISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int deltX;
            public int deltY;
            public int deltZ;
        }

        public Value value;
    }

    @Override
    public PanZoomTiltItem create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        return new PanZoomTiltItem(d.value.deltX, d.value.deltY, d.value.deltZ);
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
