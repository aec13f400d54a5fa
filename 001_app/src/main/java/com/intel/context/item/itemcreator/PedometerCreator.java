/*
 * Takes the step count from the JSON "value.steps" field and builds a Pedometer through one shared
 * PedometerItemFactory. The timestamp is the time of parsing, not a time taken from the JSON.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Pedometer;
import com.intel.context.provider.internal.pedometer.factory.PedometerItemFactory;

import java.util.Date;

public class PedometerCreator implements IItemCreator {

    private static final PedometerItemFactory sPedoItemFac = new PedometerItemFactory();

    @Override
    public Pedometer create(String json) {
        InternalItem item = new Gson().fromJson(json,
                InternalItem.class);

        // A missing steps key leaves the int at 0, but a missing value object throws
        // NullPointerException.
        return sPedoItemFac.createPedometer(new Date(), item.value.steps);
    }

    @Override
    public Item create(String json,boolean ish) {
        return null;
    }

    /**
     * Internal use JSON instance
     *
     */
    static class InternalSubItem
    {
        int steps;

        /**
         * Gson can still create these objects by calling the private no-argument constructors
         * reflectively.
         */
        private InternalSubItem() {}
    }

    static class InternalItem
    {
        InternalSubItem value;

        private InternalItem() {}
    }
 }
