/*
 * Converts JSON that carries value.face and value.orient strings into a TerminalContext, mapping
 * the strings through two static tables built at class load. Unlike the lift and tapping creators,
 * no result is filtered out: unknown states come through as FACE_UNKNOWN or ORIENTATION_UNKNOWN
 * rather than null. The two-argument create always returns null.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TerminalContext;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

import java.util.TreeMap;

public class TerminalContextCreator implements IItemCreator {

    private static TreeMap<String, Face> sMapFace;
    private static TreeMap<String, Orientation> sMapOrient;

    static {
        sMapFace = new TreeMap<>();
        sMapFace.put(InternalItem.FACE_UNKNOWN, Face.FACE_UNKNOWN);
        sMapFace.put(InternalItem.FACE_UP, Face.FACE_UP);
        sMapFace.put(InternalItem.FACE_DOWN, Face.FACE_DOWN);

        sMapOrient = new TreeMap<>();
        sMapOrient.put(InternalItem.ORIENTATION_UNKNOWN, Orientation.ORIENTATION_UNKNOWN);
        sMapOrient.put(InternalItem.PORTRAIT_UP, Orientation.PORTRAIT_UP);
        sMapOrient.put(InternalItem.LANDSCAPE_UP, Orientation.LANDSCAPE_UP);
        sMapOrient.put(InternalItem.PORTRAIT_DOWN, Orientation.PORTRAIT_DOWN);
        sMapOrient.put(InternalItem.LANDSCAPE_DOWN, Orientation.LANDSCAPE_DOWN);
    }

    @Override
    public TerminalContext create(String json) {
        InternalItem item = new Gson().fromJson(json,
                InternalItem.class);

        // For example, {"value":{"face":"face_up","orient":"landscape_down"}} gives FACE_UP and
        // LANDSCAPE_DOWN. An unrecognised string gives null. A missing face or orient passes null
        // to TreeMap.get, which throws, and a missing value object throws NullPointerException.
        return new TerminalContext(sMapFace.get(item.value.face),
                                    sMapOrient.get(item.value.orient));
    }

    @Override
    public Item create(String json,boolean ish) {
        return null;
    }

    /**
     * Internal use JSON instance
     *
     */
    static class InternalValue
    {
        /**
         * Gson fills these from the keys "face" and "orient" inside "value".
         */
        String face;
        String orient;
    }

    /**
     * The constants here are the exact JSON strings used as keys in sMapFace and sMapOrient.
     */
    static class InternalItem
    {
        InternalValue value;

        static final String FACE_UNKNOWN = "face_unknown";

        static final String FACE_UP = "face_up";

        static final String FACE_DOWN = "face_down";

        static final String ORIENTATION_UNKNOWN = "orient_unknown";

        static final String PORTRAIT_UP = "portrait_up";

        static final String LANDSCAPE_UP = "landscape_up";

        static final String PORTRAIT_DOWN = "portrait_down";

        static final String LANDSCAPE_DOWN = "landscape_down";
    }
}
