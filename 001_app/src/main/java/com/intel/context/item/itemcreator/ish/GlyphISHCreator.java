/*
 * Reads the "prox_gesture" code from a JSON record such as {"value":{"prox_gesture":11}} and
 * returns a GlyphItem for the matching GlyphType. The isTagged overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.GlyphItem;
import com.intel.context.item.Item;
import com.intel.context.item.glyph.GlyphType;
import com.intel.context.item.itemcreator.IItemCreator;

public class GlyphISHCreator implements IItemCreator {
    static class Data {
        public static class Value {
            public int prox_gesture;
        }

        public Value value;
    }

    @Override
    public GlyphItem create(String data) {
        Data d = new Gson().fromJson(data, Data.class);
        // Digits are not in numeric order. Codes 1 to 9 give NUMBER_ONE to NUMBER_NINE, code 10
        // gives NUMBER_ZERO, and 11 to 16 give LETTER_A to LETTER_F, so 11 yields LETTER_A. Code 0
        // still yields an item holding NONE, and codes outside 0..16 throw
        // ArrayIndexOutOfBoundsException.
        GlyphType[] names = new GlyphType[17];
        names[0] = GlyphType.NONE;
        names[1] = GlyphType.NUMBER_ONE;
        names[2] = GlyphType.NUMBER_TWO;
        names[3] = GlyphType.NUMBER_THREE;
        names[4] = GlyphType.NUMBER_FOUR;
        names[5] = GlyphType.NUMBER_FIVE;
        names[6] = GlyphType.NUMBER_SIX;
        names[7] = GlyphType.NUMBER_SEVEN;
        names[8] = GlyphType.NUMBER_EIGHT;
        names[9] = GlyphType.NUMBER_NINE;
        names[10] = GlyphType.NUMBER_ZERO;
        names[11] = GlyphType.LETTER_A;
        names[12] = GlyphType.LETTER_B;
        names[13] = GlyphType.LETTER_C;
        names[14] = GlyphType.LETTER_D;
        names[15] = GlyphType.LETTER_E;
        names[16] = GlyphType.LETTER_F;
        return new GlyphItem(names[d.value.prox_gesture]);
    }

    @Override
    public Item create(String data, boolean isTagged) {
        return null;
    }

}
