/*
 * Reads integer deltX, deltY and deltZ from the JSON "value" object with Gson and passes them
 * straight to a PanZoomTiltItem. The two-argument create always returns null.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.PanZoomTiltItem;

public class PanZoomTiltCreator implements IItemCreator {

    @Override
    public PanZoomTiltItem create(String json) {
        InternalItem item = new Gson().fromJson(json,
                InternalItem.class);

        // If the JSON has no "value" object, item.value is null and this throws
        // NullPointerException. A missing delta defaults to 0.
        return new PanZoomTiltItem(item.value.deltX,
                                    item.value.deltY,
                                    item.value.deltZ);
    }

    @Override
    public Item create(String json,boolean ish) {
        return null;
    }

    static class InternalSubItem
    {
        public int deltX;
        public int deltY;
        public int deltZ;
    }

    static class InternalItem
    {
        public InternalSubItem value;
    }
 }
