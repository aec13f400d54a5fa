package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.ContextType;

import java.util.NoSuchElementException;

/**
 * Class for holding cloud timeZone info.
 */
public final class TimeZone extends CloudItem {

    @SerializedName("offset")
    private String mOffset;

    /**
     * Numeric fields are boxed, so an unset value stays null and its getter can throw instead of
     * returning 0.
     */
    @SerializedName("zoneOffset")
    private Integer mZoneOffset;

    /**
     * zoneDst and zoneTotalOffset are not set by the constructor. Their getters throw
     * NoSuchElementException until setZoneDst and setZoneTotalOffset are called.
     */
    @SerializedName("zoneDst")
    private Integer mZoneDst;

    @SerializedName("zoneTotalOffset")
    private Integer mZoneTotalOffset;

    /**
     * Constructor for TimeZone
     *
     * @param offset     the offset in human readable form
     * @param zoneOffset the numeric zone offset
     */
    public TimeZone(String offset, int zoneOffset) {
        // Only offset and zoneOffset are required, and a null offset throws.
        setOffset(offset);
        setZoneOffset(zoneOffset);
    }

    /**
     * Method for getting the offset of the timeZone.
     *
     * @return String The offset for the timeZone
     */
    public final String getOffset() {
        return mOffset;
    }

    /**
     * Method for getting the zone offset of the timeZone.
     *
     * @return int The zone offset for the timeZone
     */
    public final int getZoneOffset() {
        // The constructor always sets this field, so this branch throws only if the field was
        // never assigned.
        if (mZoneOffset == null)
            throw new NoSuchElementException(
                    "zoneOffset is not available.");
        else
            return mZoneOffset.intValue();
    }

    /**
     * Method for getting the zone DST of the timeZone.
     *
     * @return int The zone DST for the timeZone
     */
    public final int getZoneDst() {
        if (mZoneDst == null)
            throw new NoSuchElementException(
                    "zoneDst is not available.");
        else
            return mZoneDst.intValue();
    }

    /**
     * Method for getting the total zone offset of the timeZone.
     *
     * @return int The total zone offset for the timeZone
     */
    public final int getZoneTotalOffset() {
        // The total offset is stored as given, not computed from zoneOffset and zoneDst, so
        // nothing keeps the three consistent.
        if (mZoneTotalOffset == null)
            throw new NoSuchElementException(
                    "zoneTotalOffset is not available.");
        else
            return mZoneTotalOffset.intValue();
    }

    /**
     * Method for setting the zone DST of the timeZone.
     *
     * @param zoneDST zone daylight-saving time of the timeZone
     */
    public final void setZoneDst(int zoneDST) {
        mZoneDst = zoneDST;
    }

    /**
     * Method for setting total zone offset of the timeZone.
     *
     * @param zoneTotalOffset total zone offset of the timeZone
     */
    public final void setZoneTotalOffset(int zoneTotalOffset) {
        mZoneTotalOffset = zoneTotalOffset;
    }

    /**
     * Method for setting the offset for timeZone.
     *
     * @param offset A non null offset for the timeZone
     */
    public final void setOffset(String offset) {
        if (offset == null)
            throw new IllegalArgumentException(
                    "offset can't be null");
        mOffset = offset;
    }

    /**
     * Method for setting the zone offset for timeZone.
     *
     * @param zoneOffset zone offset of the timeZone
     */
    public final void setZoneOffset(int zoneOffset) {
        mZoneOffset = zoneOffset;
    }

    /**
     * Method for getting the Context Type.
     *
     * @return type of cloud context.
     */
    @Override
    public final String getContextType() {
        return ContextType.TIMEZONE.getIdentifier();
    }
}
