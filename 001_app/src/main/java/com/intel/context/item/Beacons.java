package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.beacons.BeaconInfo;

import java.util.List;

/**
 * The Beacons context class represents the beacons detected by the user device.
 *
 */
final public class Beacons extends Item
{
	@SerializedName("beacons")
	private List<BeaconInfo> mBeacons = null;

	/**
	 * Creates instances of {@link Beacons} class.
	 * @param beacons Beacon information
	 */
	public Beacons(List<BeaconInfo> beacons)
	{
		mBeacons = beacons;
	}

	/**
	 * Gets beacons
	 * @return Beacon information {@link BeaconInfo}
	 */
	final public List<BeaconInfo> getBeacons()
	{
		return mBeacons;
	}

	/**
	 * Sets beacons
	 * @param beacons Beacon information
	 */
	final public void setBeacons(List<BeaconInfo> beacons)
	{
		// Null is rejected; the list is stored by reference.
		if (beacons == null)
		{
			throw new IllegalArgumentException ("Beacons parameter 'beacons' can not be null");
		}

		mBeacons = beacons;
	}

	@Override
    final public String getContextType()
    {      
        return ContextType.BEACONS.getIdentifier ();
    }  
}
