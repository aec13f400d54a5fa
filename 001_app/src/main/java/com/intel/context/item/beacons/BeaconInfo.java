package com.intel.context.item.beacons;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding beacon info.
 */
public final class BeaconInfo {

    @SerializedName("MAC_Address")
    private String mMACAddress;

    @SerializedName("UUID")
    private String mUUID;

    @SerializedName("RSSI")
    private Integer mRSSILevel;

    @SerializedName("status")
    private BeaconStatus mStatus;

    @SerializedName("distance")
    private Double mDistance;

    /**
     * BeaconInfo Constructor.
     *
     * @param macAddress Unique MAC Address associated with beacon.
     * @param uuid       UUID of the beacon
     * @param rssiLevel  Numerical value for RSSI metadata
     * @param status     Non null status of the beacon
     * @param distance   Calculated distance between the beacon and the reader.
     */
    public BeaconInfo(String macAddress, String uuid, int rssiLevel, BeaconStatus status,
                      double distance) {
        // All five values go through the setters, but only status is checked. A null MAC address
        // or UUID is stored as given. If status is null, the exception comes after the MAC, UUID
        // and RSSI are assigned, and the object is never returned.
        setMACAddress(macAddress);
        setUUID(uuid);
        setRSSILevel(rssiLevel);
        setStatus(status);
        setDistance(distance);
    }

    /**
     * Set MAC Address of beacon.
     *
     * @param macAddress Unique MAC Address associated with beacon.
     */
    public final void setMACAddress(String macAddress) {
        // There is no format or null check; whatever string is passed is kept.
        mMACAddress = macAddress;
    }

    /**
     * Set UUID of beacon.
     *
     * @param uuid UUID of the beacon
     */
    public final void setUUID(String uuid) {
        mUUID = uuid;
    }

    /**
     * Set RSSI of beacon.
     *
     * @param rssiLevel Numerical value for RSSI metadata
     */
    public final void setRSSILevel(int rssiLevel) {
        mRSSILevel = rssiLevel;
    }

    /**
     * Set Status of beacon.
     *
     * @param status Non null status of the beacon
     */
    public final void setStatus(BeaconStatus status) {
        // Status is the only field this class refuses to hold as null.
        if (status == null) {
            throw new IllegalArgumentException(
                    "Status can not be null");
        }
        mStatus = status;
    }

    /**
     * Set distance of beacon.
     *
     * @param distance Calculated distance between the beacon and the reader.
     */
    public final void setDistance(double distance) {
        // No sign or range check is done, so negative or NaN distances are kept as given.
        mDistance = distance;
    }

    /**
     * Retrieve the MAC Address of beacon.
     *
     * @return mMACAddress, Unique MAC Address associated with beacon.
     */
    public final String getMACAddress() {
        return mMACAddress;
    }

    /**
     * Retrieve the UUID of beacon.
     *
     * @return UUID of beacon.
     */
    public final String getUUID() {
        return mUUID;
    }

    /**
     * Retrieve RSSI Level of beacon.
     *
     * @return RSSILevel of beacon.
     */
    public final int getRSSILevel() {
        // The constructor and the setters always store a value, so this unboxing does not meet
        // null for instances built here.
        return mRSSILevel;
    }

    /**
     * Retrieve Status of beacon.
     *
     * @return Status of beacon.
     */
    public final BeaconStatus getStatus() {
        return mStatus;
    }

    /**
     * Retrieve distance between reader and beacon.
     *
     * @return Distance between reader and beacon.
     */
    public final double getDistance() {
        return mDistance;
    }

}
