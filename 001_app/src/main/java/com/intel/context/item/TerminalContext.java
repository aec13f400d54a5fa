/*
 * Describes the terminal context as a face and an orientation, which Gson serializes under face
 * and orientation; neither may be null.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

public final class TerminalContext extends Item {
    @SerializedName("face")
    private Face mFace;
    @SerializedName("orientation")
    private Orientation mOrientation;
    /**
     * Routes through the setters so the null checks also apply at construction; passing a null
     * face throws IllegalArgumentException before orientation is examined.
     */
    public TerminalContext(final Face face, final Orientation orientation) {
        setFace(face);
        setOrientation(orientation);
    }
    /**
     * Never null for objects built through the constructor and setters, since both reject null.
     */
    public final Face getFace() {
        return mFace;
    }
    public final void setFace(final Face face) {
        if (face == null) {
            throw new IllegalArgumentException("TerminalContext 'face' parameter can not be null");
        }
        mFace = face;
    }
    public final Orientation getOrientation() {
        return mOrientation;
    }
    public final void setOrientation(final Orientation orientation) {
        if (orientation == null) {
            throw new IllegalArgumentException("TerminalContext 'orientation' parameter can not be null");
        }
        mOrientation = orientation;
    }
    @Override
    public final String getContextType() {
        return ContextType.TERMINAL_CONTEXT.getIdentifier();
    }
}
