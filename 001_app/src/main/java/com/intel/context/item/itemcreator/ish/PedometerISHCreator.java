/*
 * Parses a pedometer JSON record and passes only step_count to a static PedometerItemFactory that
 * all instances share. The isTagged overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Pedometer;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.provider.impl.pedometer.factory.PedometerItemFactory;

import java.util.Date;

public class PedometerISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int step_count;
            public int step_duration;
            public int step_event_counter;
            public int step_type;
        }

        public Value value;
    }

    private static final PedometerItemFactory sPedoItemFac = new PedometerItemFactory();

    @Override
    public Pedometer create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        // The date comes from the moment of parsing, not from the JSON, so two records with equal
        // step counts parsed at different times carry different timestamps.
        return sPedoItemFac.createPedometer(new Date(), d.value.step_count);
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
