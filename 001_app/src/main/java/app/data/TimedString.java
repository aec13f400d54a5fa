/*
 * Pairs a name with an android.text.format.Time parsed from "name;time". parse returns null for
 * null input or for any number of parts other than two, and Time.parse throws on a time it cannot
 * read.
 */
package app.data;

import android.text.format.Time;

import app.core.AppHelpers;

public final class TimedString
{
    public final String name;
    public final Time time;

    public TimedString(String name, Time time)
    {
        this.name = name;
        this.time = time;
    }

    public static TimedString parse(String value)
    {
        String parts[];
        if (value != null && (parts = AppHelpers.splitString(value, ";")).length == 2)
        {
            Time time = new Time();
            time.parse(parts[1]);
            return new TimedString(parts[0], time);
        } else
        {
            return null;
        }
    }
}
