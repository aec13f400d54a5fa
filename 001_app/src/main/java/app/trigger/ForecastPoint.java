/*
 * Holds one forecast sample: a UTC time, a temperature, and a precipitation type and strength,
 * with the type remapped through WeatherTrigger2.FORECAST_TIME_MAP on construction.
 */
package app.trigger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class ForecastPoint
{
	public GregorianCalendar time;
	public final double temperature;
	public final int precipitationType;
	public final int precipitationStrength;
	
	public ForecastPoint(String timeString, double temperature, int precipitationType, int precipitationStrength)
	{
    	// The time string is parsed as twelve digits of year, month, day, hour and minute in UTC;
    	// an unparseable string falls back to a fixed calendar in the default time zone.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");	    	
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try 
		{
	    	Date d = dateFormat.parse(timeString);
	    	time = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	    	time.setTime(d);
	    } 
		catch (ParseException e) 
	    {
	    	time = new GregorianCalendar(1970, 1, 1);
	    }
		this.temperature = temperature;
		// Scans the first 12 rows of the map; the first row whose first column equals the given
		// type replaces it with that row's second column, and an unmatched type is kept as given.
		for (int n = 0; n < 12; ++n)
		{
			if (WeatherTrigger2.FORECAST_TIME_MAP[n][0] == precipitationType)
			{
				precipitationType = WeatherTrigger2.FORECAST_TIME_MAP[n][1];
				break;
			}
		}
		this.precipitationType = precipitationType;
		this.precipitationStrength = precipitationStrength;
	}

	@Override
	public final String toString() {
		// Strength is written before type, the reverse of the constructor's order.
		return time.getTime().toString() + ';' + temperature + ';' + precipitationStrength + ';' + precipitationType;
	}
}
