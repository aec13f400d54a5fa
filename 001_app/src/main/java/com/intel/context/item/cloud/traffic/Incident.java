package com.intel.context.item.cloud.traffic;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * Holds one traffic incident. Severity, latitude and longitude are boxed so that a value never set
 * stays null and can be told apart from zero. The string fields have no such check and may come
 * back null.
 */
public class Incident {

    @SerializedName("incidentId")
    private String mIncidentId;

    @SerializedName("type")
    private String mType;

    @SerializedName("severity")
    private Integer mSeverity;

    @SerializedName("summary")
    private String mSummary;

    @SerializedName("latitude")
    private Double mLatitude;

    @SerializedName("longitude")
    private Double mLongitude;

    @SerializedName("startTime")
    private String mStartTime;

    @SerializedName("endTime")
    private String mEndTime;

    /**
     * @return the mIncidentId
     */
    public String getId() {
        return mIncidentId;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.mIncidentId = id;
    }

    /**
     * @return the mType
     */
    public String getType() {
        return mType;
    }

    /**
     * @param mType the mType to set
     */
    public void setType(String mType) {
        this.mType = mType;
    }

    /**
     * @return the mSeverity
     */
    public int getSeverity() {
        // An unset severity throws instead of returning a default, because an int has no null to
        // return.
        if (mSeverity == null) {
            throw new NoSuchElementException("severity is not available.");
        }
        return mSeverity;
    }

    /**
     * @param mSeverity the mSeverity to set
     */
    public void setSeverity(int mSeverity) {
        // The setter takes an int, so once a severity is set it cannot be cleared back to
        // unavailable.
        this.mSeverity = mSeverity;
    }

    /**
     * @return the mSummary
     */
    public String getSummary() {
        return mSummary;
    }

    /**
     * @param mSummary the mSummary to set
     */
    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    /**
     * @return the mLatitude
     */
    public double getLatitude() {
        // An unset latitude throws, because returning 0.0 would look like a real position.
        if (mLatitude == null) {
            throw new NoSuchElementException("latitude is not available.");
        }
        return mLatitude;
    }

    /**
     * @param mLatitude the mLatitude to set
     */
    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    /**
     * @return the mLongitude
     */
    public double getLongitude() {
        // Follows the same rule as latitude: an unset value throws and is never returned as 0.0.
        if (mLongitude == null) {
            throw new NoSuchElementException("longitude is not available.");
        }
        return mLongitude;
    }

    /**
     * @param mLongitude the mLongitude to set
     */
    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    /**
     * @return the mStartTime
     */
    public String getStartTime() {
        // Returns null when never set, with no availability check, unlike the numeric getters.
        return mStartTime;
    }

    /**
     * @param mStartTime the mStartTime to set
     */
    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    /**
     * @return the mEndTime
     */
    public String getEndTime() {
        return mEndTime;
    }

    /**
     * @param mEndTime the mEndTime to set
     */
    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }
}
