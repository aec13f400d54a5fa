package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.battery.BatteryStatus;

import java.util.NoSuchElementException;

/**
 * The Battery context class represents the device battery information.
 *
 */
final public class Battery extends Item
{
	/**
	 * Level, status, plugged and battery presence are set by the constructor; the other fields are
	 * boxed so that null means not reported.
	 */
	@SerializedName("level")
	private Integer mLevel;

	@SerializedName("status")
	private BatteryStatus mStatus;

	@SerializedName("plugged")
	private Boolean mPlugged;

	@SerializedName("timeOnBattery")
	private Long mTimeOnBattery;

	@SerializedName("temperature")
	private Integer mTemperature;

	@SerializedName("batteryPresent")
	private Boolean mBatteryPresent;

	@SerializedName("remainingBatteryLife")
	private Long mRemainingBatteryLife;

	/**
	 * Creates an instance of {@link Battery} providing the minimum mandatory information
	 * @param level Battery charge level
	 * @param present Whether or not the battery is present
	 * @param status battery Current battery status
	 * @param plugged Whether the device is plugged in
	 */
	public Battery(int level, boolean present, BatteryStatus status, boolean plugged)
	{
		setLevel (level);
		setBatteryPresent (present);
		setStatus (status);
		setPlugged (plugged);
	}

	/**
	 * Set charge level
	 * @param level Battery charge level
	 */
	final public void setLevel(int level)
	{
		mLevel = level;
	}

	/**
	 * Set battery presence information
	 * @param present Whether or not the battery is present
	 */
	final public void setBatteryPresent(boolean present)
	{
		mBatteryPresent = present;
	}

	/**
	 * Set battery status
	 * @param status Current battery status {@link BatteryStatus}
	 */
	final public void setStatus(BatteryStatus status)
	{
		// Status is the only constructor value that can be null, so it is the only one checked.
		if (status == null)
		{
			throw new IllegalArgumentException ("Status can not be null");
		}

		mStatus = status;
	}

	/**
	 * Set if battery is being plugged to charge or not
	 * @param plugged Whether the device is plugged in
	 */
	final public void setPlugged(boolean plugged)
	{
		mPlugged = plugged;
	}

	/**
	 * Set battery temperature value
	 * @param temperaturex10 Current battery temperature
	 */
	final public void setTemperature(int temperaturex10)
	{
		mTemperature = temperaturex10;
	}

	/**
	 * Set the time on battery
	 * @param timeOnBattery The time on battery
	 */
	final public void setTimeOnBattery(long timeOnBattery)
	{
		mTimeOnBattery = timeOnBattery;
	}

	/**
	 * Set estimate of battery remaining life
	 * @param remaining Battery remaining life
	 */
	final public void setRemainingBatteryLife(long remaining)
	{
		mRemainingBatteryLife = remaining;
	}

	/**
	 * Get battery charge level
	 * @return Battery charge level
	 */
	final public int getLevel()
	{
		// Unboxes without a check, relying on the constructor having set the level.
		return mLevel;
	}

	/**
	 * Get battery temperature value
	 * @return Current battery temperature
	 * @throws NoSuchElementException If battery temperature is not available
	 */
	final public int getTemperature()
	{
		// Optional values throw NoSuchElementException until their setter has been called, rather
		// than returning a placeholder such as 0.
		if (mTemperature == null)
			throw new NoSuchElementException ("Temperature Unavailable");

		return mTemperature;
	}

	/**
	 * Get battery time on battery
	 * @return Battery time on battery
	 * @throws NoSuchElementException If battery time on battery is not available
	 */
	final public long getTimeOnBattery()
	{
		if(mTimeOnBattery==null)
			throw new NoSuchElementException ("TimeOnBattery Unavailable");

		return mTimeOnBattery;
	}

	/**
	 * Get battery presence information
	 * @return Whether or not the battery is present
	 */
	final public boolean getBatteryPresent()
	{
		// Unboxes without a check, relying on the constructor having set presence.
		return mBatteryPresent;
	}

	/**
	 * Get battery estimation of remaining time
	 * @return Battery remaining life
	 * @throws NoSuchElementException If battery remaining life is not available
	 */
	final public long getRemainingBatteryLife()
	{
		if(mRemainingBatteryLife==null)
			throw new NoSuchElementException ("RemainingBatteryLife Unavailable");

		return mRemainingBatteryLife;
	}

	/**
	 * Get information representing the device battery status
	 * @return Current battery status  {@link BatteryStatus}
	 */
	final public BatteryStatus getStatus()
	{
		return mStatus;
	}

	/**
	 * Get the device plugged status
	 * @return Whether the device is plugged in
	 */
	final public boolean getPlugged()
	{
		// Unboxes without a check, relying on the constructor having set the plugged flag.
		return mPlugged;
	}

	@Override
	final public String getContextType()
	{
		return ContextType.BATTERY.getIdentifier ();
	}
}
