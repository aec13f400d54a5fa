/*
 * Converts the single "state" code of a JSON record such as {"value":{"state":4}} into a
 * TerminalContext. Each result carries at most one known part, a face direction or an orientation,
 * and never both. The isTagged overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TerminalContext;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

public class TerminalContextISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int state;
        }

        public Value value;
    }

    @Override
    public TerminalContext create(String data) {
        // The value starts as null, but every switch branch assigns it, the default included. Once
        // parsing succeeds, this method never returns null.
        TerminalContext tc = null;
        Data d = new Gson().fromJson(data, Data.class);
        // Codes 0 to 3 set only the orientation, in the order portrait up, landscape up, portrait
        // down, landscape down, and leave the face unknown. Codes 4 and 5 set face up or face down
        // and leave the orientation unknown. Any other code, such as 7, leaves both unknown
        // instead of throwing.
        switch (d.value.state) {
            case 0:
                tc = new TerminalContext(Face.FACE_UNKNOWN, Orientation.PORTRAIT_UP);
                break;
            case 1:
                tc = new TerminalContext(Face.FACE_UNKNOWN, Orientation.LANDSCAPE_UP);
                break;
            case 2:
                tc = new TerminalContext(Face.FACE_UNKNOWN, Orientation.PORTRAIT_DOWN);
                break;
            case 3:
                tc = new TerminalContext(Face.FACE_UNKNOWN, Orientation.LANDSCAPE_DOWN);
                break;
            case 4:
                tc = new TerminalContext(Face.FACE_UP, Orientation.ORIENTATION_UNKNOWN);
                break;
            case 5:
                tc = new TerminalContext(Face.FACE_DOWN, Orientation.ORIENTATION_UNKNOWN);
                break;
            default:
                tc = new TerminalContext(Face.FACE_UNKNOWN, Orientation.ORIENTATION_UNKNOWN);
                break;
        }
        return tc;
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
