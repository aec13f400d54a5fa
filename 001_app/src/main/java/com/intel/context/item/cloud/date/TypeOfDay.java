package com.intel.context.item.cloud.date;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class represents a type of day under the context <i>Date</i>.<br>
 * A {@code TypeOfDay} object consists of its type and a list of descriptions.
 */
public class TypeOfDay {
    /**
     * Never null in an object built through the constructor, because setType rejects null.
     */
    @SerializedName("type")
    private String mType;

    /**
     * Stays null until setDescriptions is called, and getDescriptions then returns null rather
     * than an empty list.
     */
    @SerializedName("descriptions")
    private List<String> mDescriptions = null;

    /**
     * Constructs a {@code TypeOfDay} object.
     * 
     * @param type The type.
     * 
     * @throws IllegalArgumentException if {@code type} is null.
     */
    public TypeOfDay(String type) {
        setType(type);
    }

    /**
     * Gets the type.
     * 
     * @return The type.
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets the type.
     * 
     * @param type The type.
     * 
     * @throws IllegalArgumentException if {@code type} is null.
     */
    public void setType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("type can't be null.");
        }

        mType = type;
    }

    /**
     * Gets the list of descriptions.
     * 
     * @return The list of descriptions, or null if not set.
     */
    public List<String> getDescriptions() {
        return mDescriptions;
    }

    /**
     * Sets the list of descriptions.
     * 
     * @param descriptions The list of descriptions.
     */
    public void setDescriptions(List<String> descriptions) {
        // The caller's list is kept by reference, so later changes to it show through
        // getDescriptions. Null is accepted here.
        mDescriptions = descriptions;
    }
}
