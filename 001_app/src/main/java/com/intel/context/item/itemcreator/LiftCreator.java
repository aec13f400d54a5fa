/*
 * Parses lift JSON with Gson and maps its look and vertical strings to LiftType values through two
 * static tables built at class load. create(String) returns null when both strings are "None", and
 * otherwise returns a LiftItem. The two-argument create always returns null.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.LiftItem;
import com.intel.context.item.lift.LiftType;

import java.util.TreeMap;

public class LiftCreator implements IItemCreator {

    private static TreeMap<String, LiftType> sMapLook;
    private static TreeMap<String, LiftType> sMapVert;

    static {
        sMapLook = new TreeMap<>();
        sMapLook.put(InternalItem.LIFT_TYPE_NONE, LiftType.NONE);
        sMapLook.put(InternalItem.LOOK_TYPE, LiftType.LOOK);

        sMapVert = new TreeMap<>();
        sMapVert.put(InternalItem.LIFT_TYPE_NONE, LiftType.NONE);
        sMapVert.put(InternalItem.VERTICAL_LIFT_TYPE, LiftType.VERTICAL);
        sMapVert.put(InternalItem.NON_VERTICAL_LIFT_TYPE, LiftType.NON_VERTICAL);
    }

    @Override
    public LiftItem create(String json) {

        InternalItem item = new Gson().fromJson(json,
                InternalItem.class);
        // The null checks matter because TreeMap.get(null) throws. A missing or unrecognised
        // string leaves the type null.
        LiftType type1 = item.look == null ? null : sMapLook.get(item.look);
        LiftType type2 = item.vertical == null ? null : sMapVert.get(item.vertical);

        // For example, look "None" with vertical "Lift_Vertical" gives NONE and VERTICAL, which is
        // a LiftItem. Only NONE/NONE is dropped, so a null type paired with NONE still builds an
        // item.
        if (type1 == LiftType.NONE && type2 == LiftType.NONE)
            return null;
        else
            return new LiftItem(type1, type2);

    }

    @Override
    public Item create(String json,boolean ish) {
        return null;
    }

    /**
     * Internal use JSON instance
     *
     */
    static class InternalItem
    {
        static final String LIFT_TYPE_NONE = "None";
        static final String LOOK_TYPE = "LiftLook";

        static final String VERTICAL_LIFT_TYPE = "Lift_Vertical";
        static final String NON_VERTICAL_LIFT_TYPE = "Lift_Non-Vertical";

        /**
         * Gson fills these from JSON keys of the same names.
         */
        String look;
        String vertical;
    }
}
