/*
 * Location-visit item with a comment, a geographic point, a point-of-interest domain and href, and
 * an accuracy. Every field is filled through setters, and each reference field may stay null;
 * getContextType reports the LOCATION_VISITS type.
 */
package com.intel.context.item;

import com.intel.context.item.historical.common.Point;

/**
 * Class which represents a LocationVisit.
 */
public final class LocationVisit extends Item {

    private static final int INVALID_ACCURACY = -1;

    private String mComment = null;

    private Point mGeoLoc = null;

    private String mPOIDomain = null;

    private String mPOIHref = null;

    /**
     * Starts at -1 until setAccuracy is called, which tells an unset accuracy apart from a real
     * one.
     */
    private double mAccuracy = INVALID_ACCURACY;

    /**
     * Sets the four reference fields to null, the value their declarations already give; accuracy
     * keeps -1. As a public no-argument constructor, it lets ContextType.getInstance create this
     * item directly.
     */
    public LocationVisit() {
        mComment = null;
        mGeoLoc = null;
        mPOIDomain = null;
        mPOIHref = null;
    }

    @Override
    public String getContextType() {
        return ContextType.LOCATION_VISITS.getIdentifier();
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public Point getGeoLoc() {
        return mGeoLoc;
    }

    /**
     * The parameter name shadows the field, hence the explicit this; the point is stored by
     * reference.
     */
    public void setGeoLoc(Point mGeoLoc) {
        this.mGeoLoc = mGeoLoc;
    }

    public String getPOIDomain() {
        return mPOIDomain;
    }

    public void setPOIDomain(String mPOIDomain) {
        this.mPOIDomain = mPOIDomain;
    }

    public String getPOIHref() {
        return mPOIHref;
    }

    public void setPOIHref(String mPOIHref) {
        this.mPOIHref = mPOIHref;
    }

    public void setAccuracy(double mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public double getAccuracy() {
        return mAccuracy;
    }
}
