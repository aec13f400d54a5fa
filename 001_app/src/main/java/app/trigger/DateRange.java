/*
 * Holds a start and end calendar, formats them for display, compares them and serializes them as a
 * millisecond pair.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.GregorianCalendar;

@SuppressWarnings("RedundantIfStatement")
public final class DateRange {
	public DateRange(GregorianCalendar start, GregorianCalendar end)
	{
		this.start = start; 
		this.end = end;
	}
	public GregorianCalendar start;
	public GregorianCalendar end;
	
	public DateRange() {
	}
	
	public static String formatDateTime(Context context, Date d) {
		// Uses the system date-format setting when it is non-empty, else the locale's date format,
		// then appends the locale time format. A null date gives "", and an exception leaves
		// whatever was built so far, e.g. "" when the saved pattern is invalid.
		String result = "";
		if (d != null) {
			try {
				String dateFormatString = android.provider.Settings.System.getString(context.getContentResolver(),
						android.provider.Settings.System.DATE_FORMAT);
				java.text.DateFormat dateFormat = !TextUtils.isEmpty(dateFormatString) ? new java.text.SimpleDateFormat(
						dateFormatString) : android.text.format.DateFormat.getDateFormat(context);
				result = dateFormat.format(d);
				result = result + " "
						+ android.text.format.DateFormat.getTimeFormat(context).format(d);
			} catch (Exception ex) {
				// Ignore
			}
		}
		return result;
	}
	
	public final String toDisplayString() 
	{
		Context context = AppContextHolder.appContext;
		GregorianCalendar s = start, e = end;
		// Equal start and end millis show one timestamp instead of a range; without an app context
		// both ends use Date.toString.
		if (context != null)
		{
			if (s.getTimeInMillis() != e.getTimeInMillis())
			{
				return formatDateTime(AppContextHolder.appContext, s.getTime()) + " - " + formatDateTime(AppContextHolder.appContext, e.getTime());
			}
			else
			{
				return formatDateTime(AppContextHolder.appContext, s.getTime());
			}
		}
		else
		{
			return s.getTime().toString() + " - " + e.getTime().toString();
		}
	}
	@Override
	public final boolean equals(Object object)
	{
		try 
		{
			// Compares both calendars with GregorianCalendar.equals, so the same instant in
			// different time zones is unequal; a null start throws, which is caught and gives
			// false.
			if (object == null || !DateRange.class.isInstance(object))
				return false;
			DateRange other = (DateRange) object;
			if ((start.equals(other.start) == false) ||
				(end.equals(other.end) == false))
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public final String toString()
	{
		// E.g. start 0 and end 3600000 give "0;3600000".
		return start.getTimeInMillis() + ";" + end.getTimeInMillis();
	}
}
