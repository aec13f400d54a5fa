/*
 * Parses one forecast entry from JSON into its time, temperature and condition ids; a null object
 * leaves time and temperature at 0 and the list empty.
 */
package app.trigger;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherForecast {
    public final ArrayList conditionIds = new ArrayList();
    public double temperature;
    public long timeMillis;

    @Override
    public final String toString() {
        return this.timeMillis + ";" + this.temperature + ";" + Arrays.toString(this.conditionIds.toArray());
    }

    public WeatherForecast(JSONObject json) throws JSONException {
        if (json != null) {
            // dt is in seconds and is multiplied by 1000 to give milliseconds, so 1,000 becomes
            // 1,000,000.
            this.timeMillis = json.getLong("dt") * 1000;
            this.temperature = json.getJSONObject("main").getDouble("temp");
            JSONArray weatherArray = json.getJSONArray("weather");
            if (weatherArray != null) {
                for (int i = 0; i < weatherArray.length(); i++) {
                    this.conditionIds.add(Integer.valueOf(weatherArray.getJSONObject(i).getInt("id")));
                }
            }
        }
    }
}
