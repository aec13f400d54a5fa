/*
 * Holds a duration as a numeric value and a unit of seconds, minutes, hours or days, defaulting to
 * zero minutes. It round-trips through a "Unit;value" string: toString writes it, deserialize
 * parses it back, and equals compares those strings. Static helpers map between enum names and
 * localized unit labels, and toMillis converts the amount to milliseconds.
 */
package DorneRio.BaseClasses;

import DorneRio.mainPackage.R;
import app.tasks.ActionUtils;

public class TimeInterval {
	public enum TimeUnitEnum {
		Seconds, 
		Minutes, 
		Hours, 
		Days
	}

	private double value = 0.0;
	private TimeUnitEnum unit = TimeUnitEnum.Minutes;
	
	/**
	 * The label must exactly match one of the localized unit strings; any other label yields an
	 * empty string rather than an exception.
	 */
	public static String toEnumName(String localizedTimeUnitName) {
		if (DorneRioUtils.getString(R.string.enum_time_unit_seconds).compareTo(localizedTimeUnitName)==0) {
			return TimeInterval.TimeUnitEnum.Seconds.name();
		} else if (DorneRioUtils.getString(R.string.enum_time_unit_minutes).compareTo(localizedTimeUnitName)==0) {
			return TimeInterval.TimeUnitEnum.Minutes.name();
		} else if (DorneRioUtils.getString(R.string.enum_time_unit_hours).compareTo(localizedTimeUnitName)==0) {
			return TimeInterval.TimeUnitEnum.Hours.name();
		} else if (DorneRioUtils.getString(R.string.enum_time_unit_days).compareTo(localizedTimeUnitName)==0) {
			return TimeInterval.TimeUnitEnum.Days.name();
		} else {
			return "";
		}
	}
	
	/**
	 * Gets a localized unit name given the time unit enum
	 */
	public static String getLocalizedUnit(TimeUnitEnum value) {
		switch (value) {
		case Seconds: return DorneRioUtils.getString(R.string.enum_time_unit_seconds);
		case Minutes: return DorneRioUtils.getString(R.string.enum_time_unit_minutes);
		case Hours: return DorneRioUtils.getString(R.string.enum_time_unit_hours);
		case Days: return DorneRioUtils.getString(R.string.enum_time_unit_days);			
		default: return "";
		}		
	}
	
	/**
	 * Same as getLocalizedUnit, but take string representation of time unit enum
	 */
	public static String getLocalizedUnitFromName(String valueStr) {
		// valueOf throws for an unknown or null name, and both cases return an empty string.
		try {
			TimeUnitEnum value = TimeUnitEnum.valueOf(valueStr);
			return getLocalizedUnit(value);
		} catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Expects "Unit;value", e.g. "Hours;1.5". If parsing fails the error is only logged, so the
	 * unit may already be updated while value keeps its previous content.
	 */
	public void deserialize(String data) {
		try {
			String localBits[] = DorneRioUtils.split(data, ";");
			
			unit = TimeUnitEnum.valueOf(localBits[0]);
			value = Double.valueOf(localBits[1]);
		} catch (Exception e) {
			ActionUtils.logError("TimeInterval.deserialize: {serializedData = ", data, "}", e);
		}
	}
	
	/**
	 * Formats time interval as value + unit 
	 */
	public String toDisplayString() {
		// The double prints with its decimal part, so whole values show as e.g. "5.0" followed by
		// the unit label.
		return value + " " + getLocalizedUnit(unit);
	}
	
	/**
	 * Convert interval to millis
	 */
	public int toMillis() {
		// The int cast drops fractions and saturates at Integer.MAX_VALUE (about 24.8 days); e.g.
		// 1.5 Hours gives 5400000.
		int retVal = 0;
		
		if (TimeUnitEnum.Seconds == unit) {
			retVal = (int)(value * 1000);
		} else if (TimeUnitEnum.Minutes == unit) {
			retVal = (int)(value * 1000 * 60);
		} else if (TimeUnitEnum.Hours == unit) {
			retVal = (int)(value * 1000 * 60 * 60);			
		} else if (TimeUnitEnum.Days == unit) {
			retVal = (int)(value * 1000 * 60 * 60 * 24);		
		}
		
		return retVal;
	}
	
	public TimeUnitEnum getUnit() {
		return unit;
	}
	
	@Override
	public boolean equals(Object other) {
		if (TimeInterval.class.isInstance(other)) {
			// Equality needs an identical unit and value, so 60 Seconds does not equal 1 Minutes.
			return this.toString().equals(other.toString());
		} else {
			return false;
		}
	}
	
	public String getUnitLabel() {
		String label = getLocalizedUnit(unit);
		return label;
	}
	
	public double getValue() {
		return value;
	}
	
	public void setUnit(TimeUnitEnum unit) {
		this.unit = unit;
	}
	
	public void setValue(double value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// Minutes with 5 gives "Minutes;5.0", the form deserialize reads back.
		return unit.toString() + ";" + Double.toString(value);
	}
}
