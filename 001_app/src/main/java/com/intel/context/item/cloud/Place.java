package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.ContextType;

/**
 * Class for holding cloud place info.
 */
public final class Place extends CloudItem {

    @SerializedName("type")
    private String mType;

    /**
     * Constructor for Place.
     *
     * @param type The type of place
     */
    public Place(String type) {
        // Place has a single required field, so construction fails with IllegalArgumentException
        // on a null type.
        setType(type);
    }

    /**
     * Method for getting the type of the place.
     *
     * @return The type of place for the object
     */
    public final String getType() {
        return mType;
    }

    /**
     * Method for setting the place type.
     *
     * @param type A non null place type for the object
     */
    public final void setType(String type) {
        // Only null is rejected. The type string is not checked against any fixed set of values.
        if (type == null) {
            throw new IllegalArgumentException(
                    "type parameter can't be null");
        }

        mType = type;
    }

    /**
     * Method for getting the Context Type.
     *
     * @return type of cloud context.
     */
    @Override
    public final String getContextType() {
        return ContextType.PLACE.getIdentifier();
    }
}
