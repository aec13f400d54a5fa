/*
 * Holds a weekly schedule made of a time of day, seven per-day flags and an enabled flag. The text
 * form does not carry the enabled flag. toString writes the time as RFC 3339 text, then ";" and
 * the comma-separated day flags. deserialize reads that text back when
 * SerializableData.setFieldValue restores fields of this type.
 */
package app.data;

import DorneRio.mainPackage.R;

import android.text.format.Time;

import java.util.TimeZone;

import app.core.AppHelpers;
import app.tasks.ActionUtils;

public final class WeekSchedule
{
    public final boolean[] days;
    public boolean enabled;
    public Time time;

    /**
     * A new schedule starts at the current time in the default zone, with all seven days on and
     * enabled set.
     */
    public WeekSchedule()
    {
        String currentTimezoneID = TimeZone.getDefault().getID();
        
        time = new Time(currentTimezoneID);
        time.setToNow();

        days = new boolean[7];

        for ( int counter = 0; counter < days.length; counter++ )
        {
            days[counter] = true;
        }

        enabled = true;
    }

    public String toString()
    {
        String value = "";

        // format3339 with false writes the date together with the time of day.
        value = ActionUtils.join(time.format3339(false), ";");

        for ( int counter = 0; counter < days.length; counter++ )
        {
            value = ActionUtils.newBuilder(value).append(days[counter]).append(",").toString();
        }
        
        // Removes the comma after the last day flag.
        int lastComma = value.lastIndexOf(",");
        value = new String(value.substring(0, lastComma));

        return value;
    }

    public void deserialize(String serializedData)
    {
        String[] subValues = AppHelpers.splitString(serializedData, ";");
        
        // Keep date and time up to milliseconds, without the zone offset
        String formatted3339 = new String(subValues[0].substring(0, 23));
        // Switching to the current default zone first means the parsed wall-clock time belongs to
        // that zone, whatever zone the text was written in.
        time.switchTimezone(TimeZone.getDefault().getID());
        time.parse3339(formatted3339);

        // Seven day entries are read in order, and enabled keeps the value it already had.
        String[] splitDays = AppHelpers.splitString(subValues[1], ",");
        
        for ( int counter = 0; counter < 7; counter++ )
        {
            boolean day = Boolean.valueOf(splitDays[counter]);
            days[counter] = day;
        }
    }
    
    /**
     * Maps 0 to Sunday through 6 to Saturday, and any other number gives the unknown-weekday text.
     */
    public static String weekdayName(Integer day)
    {
        String name = "";
        
        switch (day)
        {
        case 0:
            name = AppHelpers.getStringResource(R.string.sunday);
            break;
        case 1:
            name = AppHelpers.getStringResource(R.string.monday);
            break;
        case 2:
            name = AppHelpers.getStringResource(R.string.tuesday);
            break;
        case 3:
            name = AppHelpers.getStringResource(R.string.wednesday);
            break;
        case 4:
            name = AppHelpers.getStringResource(R.string.thursday);
            break;
        case 5:
            name = AppHelpers.getStringResource(R.string.friday);
            break;
        case 6:
            name = AppHelpers.getStringResource(R.string.saturday);
            break;
        default:
            name = AppHelpers.getStringResource(R.string.unknown_weekday);
            break;
        }
        
        return name;
    }

}
