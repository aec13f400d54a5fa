/*
 * Parses a JSON reply into a success flag and either an error reason or a list of ForecastPoint
 * values. On success the list holds the current point first, then the nowcast points, then the
 * forecast points. Any JSONException marks the whole response failed with a null list.
 */
package app.trigger;

import DorneRio.Services.LogServices;

import java.util.ArrayList;

import app.core.AppLog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class NoolyResponse
{
	public boolean success;
	public String errorReason;
	public ArrayList<ForecastPoint> forecasts;

	public NoolyResponse(WeatherTrigger2 wt, JSONObject json)
	{
		try {
			success = json.getBoolean("success");
			if (success) {
				JSONObject result = json.getJSONObject("result");
				forecasts = new ArrayList<>();

				JSONObject forecastInfo = result.getJSONObject("forecastInfo");
				JSONObject nowcastInfo = result.getJSONObject("nowcastInfo");
				JSONObject currently = result.getJSONObject("currently");

				ForecastPoint currentInfo = new ForecastPoint(currently.getString("time"),
						currently.getDouble("temperature"),
						currently.getInt("precipitationTypes"),
						currently.getInt("precipitationStrength")  );
				forecasts.add( currentInfo );

				addForecasts(nowcastInfo);
				addForecasts(forecastInfo);
			} else {
				// The failure branch also reads result, so a missing errorreason is caught below
				// as a failure carrying the exception message.
				errorReason = json.getJSONObject("result").getString("errorreason");
			}
		} catch (JSONException jexc) {
			AppLog.log(LogServices.LogSeverity.Error, "Error parsing Nooly response", jexc);
			success = false;
			forecasts = null;
			errorReason = jexc.getMessage();
		}
	}

	/**
	 * Reads parallel arrays indexed by the time array; temperature is optional and gives NaN when
	 * absent. A value array shorter than time throws JSONException, which the constructor turns
	 * into a failed response.
	 */
	public final void addForecasts(JSONObject weatherInfo) throws JSONException {
		JSONArray strengths = weatherInfo.getJSONArray("precipitationStrength");
		JSONArray types = weatherInfo.getJSONArray("precipitationTypes");
		JSONArray tmps = weatherInfo.has("temperature") ? weatherInfo.getJSONArray("temperature") : null;
		JSONArray times = weatherInfo.getJSONArray("time");

		for (int n = 0; n < times.length(); ++n)
		{
			ForecastPoint pointForecast = new ForecastPoint(times.getString(n),
					(null != tmps) ? tmps.getDouble(n) : Double.NaN,
					types.getInt(n),
					strengths.getInt(n));

			forecasts.add(pointForecast);
		}
	}
}
