package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

/**
 * Implementation of 'Display' class, for use in ContextItems of
 * Deviceinformation item set.
 */
public class Display {

    @SerializedName("naturalOrientation")
    private NaturalOrientation mNaturalOrientation;

    /**
     * The numeric fields are boxed, but the constructor fills every one, so the unboxing getters
     * have a value for objects built through it.
     */
    @SerializedName("height")
    private Integer mHeight;

    @SerializedName("density")
    private Integer mDensity;

    @SerializedName("size")
    private Float mSize;

    @SerializedName("width")
    private Integer mWidth;

    /**
     * The orientation is checked first, and a null throws IllegalArgumentException before any
     * other field is set. No range check is made on height, width, density or size, so zero or
     * negative values are stored as given.
     */
    public Display(NaturalOrientation naturalOrientation, int height, int density, float size, int width) {
        setNaturalOrientation(naturalOrientation);
        setHeight(height);
        setDensity(density);
        setSize(size);
        setWidth(width);
    }

    /**
     * Assigns 'NaturalOrientaion' object to Display object.
     *
     *
     * @param naturalOrientation Instance of class
     * 'NaturalOrientation'.
     */
    public final void setNaturalOrientation(NaturalOrientation naturalOrientation) {
        if (naturalOrientation == null) {
            throw new IllegalArgumentException("Display 'naturalOrientation' parameter can not be null");
        }
        this.mNaturalOrientation = naturalOrientation;
    }

    /**
     * Returns 'NaturalOrientation' object which set to Display object.
     *
     * @return Instance of class 'NaturalOrientation'
     */
    public final NaturalOrientation getNaturalOrientation() {
        return this.mNaturalOrientation;
    }

    /**
     * Returns height of Display object.
     *
     * @return Height of Display object.
     */
    public final int getHeight() {
        // Unboxes mHeight. The setter only accepts an int, so once set the field cannot become
        // null again.
        return this.mHeight;
    }

    /**
     * Assigns height value to display objects height.
     *
     * @param height Height of display object.
     */
    public final void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * Returns density of Display object.
     *
     * @return Display Density
     */
    public final int getDensity() {
        return this.mDensity;
    }

    /**
     * Assigns density variable to set display objects density attribute.
     *
     * @param density Density int value
     */
    public final void setDensity(int density) {
        this.mDensity = density;
    }

    /**
     * Returns Display objects size.
     *
     * @return Display objects size.
     */
    public final float getSize() {
        return this.mSize;
    }

    /**
     * Assigns size float value to display objects size attribute.
     *
     * @param size Float value of size of display.
     */
    public final void setSize(float size) {
        this.mSize = size;
    }

    /**
     * Returns display objects width.
     *
     * @return Display objects width.
     */
    public final int getWidth() {
        return this.mWidth;
    }

    /**
     * Assigns given width value to width attribute of display object.
     *
     * @param width Int value of display width.
     */
    public final void setWidth(int width) {
        this.mWidth = width;
    }

}
