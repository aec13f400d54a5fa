/*
 * Lift-gesture context item holding two values of the same type, stored under the Gson keys "look"
 * and "vertical" and reported as the LIFT type.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.lift.LiftType;

/**
 * Lift gesture.
 * 
 */
public class LiftItem extends Item {

    @SerializedName("look")
    private LiftType mLook;

    @SerializedName("vertical")
    private LiftType mVertical;

    /**
     * Argument order matters: both parameters share one type, so swapping them compiles but stores
     * look as vertical; neither value is checked for null.
     */
    public LiftItem(LiftType look, LiftType vertical) {
        super();
        this.mLook = look;
        this.mVertical = vertical;
    }

    public LiftType getLook() {
        return mLook;
    }

    public LiftType getVertical() {
        return mVertical;
    }

    /**
     * Returns the contextype value of the item.
     * 
     * @return item type.
     */
    @Override
    public String getContextType() {
        return ContextType.LIFT.getIdentifier();
    }

}
