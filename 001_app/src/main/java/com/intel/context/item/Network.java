/*
 * Carries a network context item: IP, phone and network types, cell location, Wi-Fi details,
 * roaming, online time, traffic counters and a list of nearby networks, which Gson serializes
 * under the annotated keys. Each field starts null, meaning unavailable. Each getter throws
 * NoSuchElementException naming its key until the matching setter has stored a value. Numeric and
 * boolean fields use boxed types so that null can mark a missing reading separately from 0 or
 * false.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.network.NetworkInformation;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.item.network.WifiSignalStrength;

import java.util.List;
import java.util.NoSuchElementException;

public final class Network extends Item {
    @SerializedName("ip")
    private String mIp;
    @SerializedName("phoneType")
    private PhoneType mPhoneType;
    @SerializedName("cellLocation")
    private String mCellLocation;
    /**
     * Integer rather than int, so an unset link speed is null rather than 0; getLinkSpeed relies
     * on this to throw instead of returning a misleading zero.
     */
    @SerializedName("linkSpeed")
    private Integer mLinkSpeed;
    @SerializedName("networkType")
    private NetworkType mNetworkType;
    @SerializedName("ssid")
    private String mSsid;
    @SerializedName("securityType")
    private WifiSecurityType mSecurityType;
    @SerializedName("signalStrength")
    private WifiSignalStrength mSignalStrength;
    @SerializedName("roamingActive")
    private Boolean mRoamingActive;
    @SerializedName("onlineTime")
    private Integer mOnlineTime;
    @SerializedName("trafficReceived")
    private Float mTrafficReceived;
    @SerializedName("trafficSent")
    private Float mTrafficSent;
    @SerializedName("nearNetworks")
    private List<NetworkInformation> mNearNetworks;
    public Network() {
        super();
    }
    /**
     * setIp does no null check, so setting ip to null makes this getter throw again.
     */
    public final String getIp() {
        if (mIp == null) {
            throw new NoSuchElementException("ip Unavailable");
        }
        return mIp;
    }
    public final void setIp(String ip) {
        mIp = ip;
    }
    public final PhoneType getPhoneType() {
        if (mPhoneType == null) {
            throw new NoSuchElementException("phoneType Unavailable");
        }
        return mPhoneType;
    }
    public final void setPhoneType(PhoneType phoneType) {
        mPhoneType = phoneType;
    }
    public final String getCellLocation() {
        if (mCellLocation == null) {
            throw new NoSuchElementException("cellLocation Unavailable");
        }
        return mCellLocation;
    }
    public final void setCellLocation(String cellLocation) {
        mCellLocation = cellLocation;
    }
    /**
     * Unboxes the stored Integer, so the null test above has to run first; unboxing null would
     * raise NullPointerException instead of the intended NoSuchElementException.
     */
    public final int getLinkSpeed() {
        if (mLinkSpeed == null) {
            throw new NoSuchElementException("linkSpeed Unavailable");
        }
        return mLinkSpeed;
    }
    /**
     * Takes a primitive, so once a link speed is set it cannot be cleared back to unavailable
     * through this setter; the same holds for roaming, online time and traffic.
     */
    public final void setLinkSpeed(int linkSpeed) {
        mLinkSpeed = linkSpeed;
    }
    public final NetworkType getNetworkType() {
        if (mNetworkType == null) {
            throw new NoSuchElementException("networkType Unavailable");
        }
        return mNetworkType;
    }
    public final void setNetworkType(NetworkType networkType) {
        mNetworkType = networkType;
    }
    public final String getSsid() {
        if (mSsid == null) {
            throw new NoSuchElementException("ssid Unavailable");
        }
        return mSsid;
    }
    public final void setSsid(String ssid) {
        mSsid = ssid;
    }
    public final WifiSecurityType getSecurityType() {
        if (mSecurityType == null) {
            throw new NoSuchElementException("securityType Unavailable");
        }
        return mSecurityType;
    }
    public final void setSecurityType(WifiSecurityType securityType) {
        mSecurityType = securityType;
    }
    public final WifiSignalStrength getSignalStrength() {
        if (mSignalStrength == null) {
            throw new NoSuchElementException("signalStrength Unavailable");
        }
        return mSignalStrength;
    }
    public final void setSignalStrength(WifiSignalStrength signalStrength) {
        mSignalStrength = signalStrength;
    }
    /**
     * Example: before setRoamingActive(false) is called this throws; afterwards it returns false
     * rather than throwing.
     */
    public final boolean isRoamingActive() {
        if (mRoamingActive == null) {
            throw new NoSuchElementException("roamingActive Unavailable");
        }
        return mRoamingActive;
    }
    public final void setRoamingActive(boolean roamingActive) {
        mRoamingActive = roamingActive;
    }
    /**
     * Follows the same pattern as the other primitive getters: a null Integer means the reading
     * was never set, and the getter throws.
     */
    public final int getOnlineTime() {
        if (mOnlineTime == null) {
            throw new NoSuchElementException("onlineTime Unavailable");
        }
        return mOnlineTime;
    }
    public final void setOnlineTime(int onlineTime) {
        mOnlineTime = onlineTime;
    }
    public final float getTrafficReceived() {
        if (mTrafficReceived == null) {
            throw new NoSuchElementException("trafficReceived Unavailable");
        }
        return mTrafficReceived;
    }
    public final void setTrafficReceived(float trafficReceived) {
        mTrafficReceived = trafficReceived;
    }
    public final float getTrafficSent() {
        if (mTrafficSent == null) {
            throw new NoSuchElementException("trafficSent Unavailable");
        }
        return mTrafficSent;
    }
    public final void setTrafficSent(float trafficSent) {
        mTrafficSent = trafficSent;
    }
    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it change this
     * item; an empty list is returned as is and does not throw.
     */
    public final List<NetworkInformation> getNearNetworks() {
        if (mNearNetworks == null) {
            throw new NoSuchElementException("nearNetworks Unavailable");
        }
        return mNearNetworks;
    }
    /**
     * Keeps the caller's list reference; passing null makes getNearNetworks throw again.
     */
    public final void setNearNetworks(List<NetworkInformation> nearNetworks) {
        mNearNetworks = nearNetworks;
    }
    @Override
    public final String getContextType() {
        return ContextType.NETWORK.getIdentifier();
    }
}
