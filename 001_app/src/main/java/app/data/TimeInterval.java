/*
 * Stores a duration as a unit and a double amount. The text form is "Unit;amount", e.g.
 * "Minutes;5.0", which deserialize reads back when SerializableData.setFieldValue restores fields
 * of this type. toMilliseconds converts the duration to a whole number of milliseconds. The static
 * helpers map between enum names and localized resource strings.
 */
package app.data;

import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppLog;

public final class TimeInterval
{
    public TimeUnitEnum unit;
    public double amount;

    public TimeInterval()
    {
        // A new interval is zero minutes.
        unit = TimeUnitEnum.Minutes;
        amount = 0;
    }
    
    public void deserialize(String serializedData)
    {
        try
        {
            // The unit is assigned before the amount is parsed, so text like "Hours;x" changes the
            // unit but keeps the old amount. Any failure is logged, not thrown.
            String[] subValues = AppHelpers.splitString(serializedData, ";");

            unit = TimeUnitEnum.valueOf(subValues[0]);
            amount = Double.valueOf(subValues[1]);
        }
        catch(Exception e)
        {
            AppLog.error("TimeInterval.deserialize: {serializedData = " + serializedData + "}", e);
        }
    }

    public String toString()
    {
        return unit.toString() + ";" + Double.toString(amount); 
    }
    
    /**
     * Multiplies the amount by the length of the unit, e.g. 1.5 Minutes gives 90000. A unit
     * outside the four handled here gives 0. The int cast saturates at Integer.MAX_VALUE, about
     * 24.8 days, so 30 Days returns that cap rather than 2592000000.
     */
    public int toMilliseconds()
    {
        double milliseconds = 0;
        
        if ( TimeUnitEnum.Seconds == unit )
        {
            milliseconds = (amount * 1000);
        }
        else if ( TimeUnitEnum.Minutes == unit )
        {
            milliseconds = (amount * 1000 * 60);
        }
        else if ( TimeUnitEnum.Hours == unit )
        {
            milliseconds = (amount * 1000 * 60 * 60);
        }
        else if ( TimeUnitEnum.Days == unit )
        {
            milliseconds = (amount * 1000 * 60 * 60 * 24);
        }
        
        return (int)milliseconds;
    }
    
    public boolean equals(Object object)
    {
        boolean result = false;
        
        // Two intervals are equal when their text forms match, so both the unit and the
        // Double.toString form of the amount must be the same.
        if ( TimeInterval.class.isInstance(object) )
        {
            TimeInterval compared = this;
            String comparedString = compared.toString();

            TimeInterval comparing = (TimeInterval)object;
            String comparingString = comparing.toString();

            if ( comparedString.equals(comparingString) )
            {
                result = true;
            }
        }
        
        return result;
    }

    public String getDisplayString()
    {
        // For example, 5 minutes shows "5.0" followed by a space and the localized unit name.
        String displayStr = (amount + " " + TimeInterval.getLocalizedUnitName(unit));
        
        return displayStr;
    }

    /**
     * Reverses getLocalizedUnitName by comparing the text against each localized resource. Text
     * that matches none gives the empty string.
     */
    public static String toEnglishUnitName(String localizedUnitName)
    {
        if ( AppHelpers.getStringResource(R.string.enum_time_unit_seconds).compareTo(localizedUnitName) == 0 )
            return "Seconds";
        else if ( AppHelpers.getStringResource(R.string.enum_time_unit_minutes).compareTo(localizedUnitName) == 0 )
            return "Minutes";
        else if ( AppHelpers.getStringResource(R.string.enum_time_unit_hours).compareTo(localizedUnitName) == 0 )
            return "Hours";
        else if ( AppHelpers.getStringResource(R.string.enum_time_unit_days).compareTo(localizedUnitName) == 0 )
            return "Days";
        
        return "";
    }

    /**
     * Get localized unit name
     * @return  name of TimeUnitEnum, in localized form; empty string if not in the list.
     */
    public static String getLocalizedUnitName(TimeUnitEnum unit)
    {
        String name = "";

        switch (unit)
        {
        case Seconds:
            name = AppHelpers.getStringResource(R.string.enum_time_unit_seconds);
            break;
        case Minutes:
            name = AppHelpers.getStringResource(R.string.enum_time_unit_minutes);
            break;
        case Hours:
            name = AppHelpers.getStringResource(R.string.enum_time_unit_hours);
            break;
        case Days:
            name = AppHelpers.getStringResource(R.string.enum_time_unit_days);
            break;
        default:
            name = "";
            break;
        }

        return name;
    }

    /**
     * 
     * @param unitName  english name of one of the supported units
     * @return name of TimeUnitEnum, in localized form; empty string if not in the list.
     */
    public static String localizedUnitNameOf(String unitName)
    {
        String name = "";

        try
        {
            // An unknown or null name makes valueOf throw, and the catch turns that into the empty
            // string.
            return TimeInterval.getLocalizedUnitName(TimeUnitEnum.valueOf(unitName));
        }
        catch (Exception e)
        {
            name = "";
        }

        return name;
    }
}
