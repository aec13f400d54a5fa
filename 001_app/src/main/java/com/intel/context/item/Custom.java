/*
 * Item for a URN with no built-in type; it keeps that URN together with an arbitrary JSON payload.
 */
package com.intel.context.item;

import org.json.JSONObject;

/**
 * ContextItem for custom Context Type.
 */
public final class Custom extends Item {

    private String mUrn;

    private JSONObject mCustomValue;

    /**
     * The only constructor takes the URN, so ContextType.getInstance reaches it through its
     * String-constructor fallback with the type identifier.
     */
    public Custom(final String urn) {
        super();
        mUrn = urn;
    }

    public JSONObject getCustomValue() {
        return mCustomValue;
    }

    public String getUrn() {
        return mUrn;
    }

    public void setCustomValue(JSONObject customValue) {
        mCustomValue = customValue;
    }

    @Override
    public String getContextType() {
        return mUrn;
    }
}
