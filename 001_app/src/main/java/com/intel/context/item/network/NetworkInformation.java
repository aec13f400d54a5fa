package com.intel.context.item.network;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * <code>NetworkInformation</code> holds the wifi ssid, security type and
 * signal strength.
 */

public class NetworkInformation {
	/**
	 * With no constructor, all three fields start null. Each getter throws NoSuchElementException
	 * until its setter receives a non-null value.
	 */
	@SerializedName("ssid")
	private String mSsid = null;
	@SerializedName("securityType")
	private WifiSecurityType mSecurityType = null;
	@SerializedName("signalStrength")
	private WifiSignalStrength mSignalStrength = null;
	

	/**
	 * Set the wifi ssid field
	 * 
	 * @param aSsid
	 *            wifi Ssid
	 */
	public final void setSsid(String aSsid) {
		// These setters accept null, which puts the field back to unavailable.
		this.mSsid = aSsid;
	}

	/**
	 * Set the security type field
	 * 
	 * @param securityType
	 *            {@link WifiSecurityType}
	 */
	public final void setSecurityType(WifiSecurityType securityType) {
		this.mSecurityType = securityType;
	}

	/**
	 * Set the wifi signal strength field
	 * 
	 * @param signalStrength
	 *            {@link WifiSignalStrength}
	 */
	public final void setSignalStrength(WifiSignalStrength signalStrength) {
		this.mSignalStrength = signalStrength;
	}

	/**
	 * Get the wifi ssid
	 * 
	 * @return the wifi ssid
	 */
	public final String getSsid() {
		// Only null counts as unavailable. An empty ssid is returned normally.
		if (mSsid == null) {
			throw new NoSuchElementException("ssid Unavailable");
		}

		return mSsid;
	}

	/**
	 * Get the security type
	 * 
	 * @return the {@link WifiSecurityType}
	 */
	public final WifiSecurityType getSecurityType() {
		if (mSecurityType == null) {
			throw new NoSuchElementException("securityType Unavailable");
		}

		return mSecurityType;
	}

	/**
	 * Get the wifi signal strength
	 * 
	 * @return {@link WifiSignalStrength}
	 */
	public final WifiSignalStrength getSignalStrength() {
		if (mSignalStrength == null) {
			throw new NoSuchElementException("signalStrength Unavailable");
		}

		return mSignalStrength;
	}

}
