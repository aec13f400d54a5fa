/*
 * Context item holding one glyph value under the Gson key "type", reported as the GLYPH type.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.glyph.GlyphType;

/**
 * GlyphItem.
 */
public class GlyphItem extends Item {

    @SerializedName("type")
    private GlyphType mType;

    /**
     * Null is stored unchecked, and getType returns it as is.
     */
    public GlyphItem(GlyphType type) {
        super();
        this.mType = type;
    }

    public GlyphType getType() {
        return mType;
    }

    /**
     * Returns the contextype value of the item.
     * 
     * @return item type.
     */
    @Override
    public String getContextType() {
        return ContextType.GLYPH.getIdentifier();
    }
}
