package e0;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.GisServices;
import app.data.LocationValue;
import app.trigger.NameCountPair;
import app.trigger.WeatherTrigger;

/**
 * Fetches weather forecasts for the locations the listening weather triggers watch
 * (WeatherTrigger.forecastList), one location at a time. Message 1 fetches the location at
 * WeatherTrigger.forecastIndex, moves the index on and schedules the next message 1, so every
 * location is refreshed once per REFRESH_CYCLE_MS. Message 2 fetches the newest location at once.
 * Each response is stored as the last forecast and announced with its location key; the triggers
 * of that location then check it.
 */
public final class ForecastHandler extends Handler {
    public static final long REFRESH_CYCLE_MS = 30L * 60L * 1000L;
    public static final String FORECAST_URL = "https://api.openweathermap.org/data/2.5/forecast?lat=%f&lon=%f&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID";

    public final WeatherTrigger trigger;
    public final Context context;

    public ForecastHandler(WeatherTrigger trigger, Looper looper, Context context) {
        super(looper);
        this.trigger = trigger;
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleMessage(Message msg) {
        String locationKey = null;
        int size;
        synchronized (WeatherTrigger.forecastList) {
            size = WeatherTrigger.forecastList.size();
            if (size > 0) {
                if (msg.what == 2) {
                    locationKey = ((NameCountPair) WeatherTrigger.forecastList.get(size - 1)).name;
                } else {
                    WeatherTrigger.forecastIndex = WeatherTrigger.forecastIndex % size;
                    locationKey = ((NameCountPair) WeatherTrigger.forecastList.get(WeatherTrigger.forecastIndex)).name;
                    WeatherTrigger.forecastIndex = (WeatherTrigger.forecastIndex + 1) % size;
                }
            }
        }
        if (locationKey != null) {
            final String key = locationKey;
            // The request goes over the network, so it runs off the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchForecast(key);
                }
            }, "WeatherForecastRequest").start();
        }
        if (msg.what == 1 && size > 0) {
            sendEmptyMessageDelayed(1, REFRESH_CYCLE_MS / size);
        }
    }

    /**
     * "MyLocation" uses the device's last known location; any other key is a serialized fixed
     * location.
     */
    public final void fetchForecast(String locationKey) {
        try {
            double latitude;
            double longitude;
            if ("MyLocation".equals(locationKey)) {
                Location location = GisServices.getLastKnownLocation(context, true);
                if (location == null) {
                    AppLog.warning("Weather forecast skipped: no current location");
                    return;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                LocationValue location = new LocationValue();
                location.setFromString(locationKey);
                if (location.isUndefined()) {
                    AppLog.warning("Weather forecast skipped: undefined location {" + locationKey + "}");
                    return;
                }
                latitude = location.latitude;
                longitude = location.longitude;
            }
            String response = AppUtils.getUrlContent(String.format(Locale.US, FORECAST_URL, latitude, longitude));
            if (response == null) {
                AppLog.warning("Weather forecast response is null {" + locationKey + "}");
                return;
            }
            WeatherTrigger.saveLastForecast(trigger, context, response);
            Intent intent = new Intent("com.lorlara.dornerio.FORECAST_RESPONSE_RECEIVED");
            intent.putExtra("forecast_location_key", locationKey);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.warning("Error getting weather forecast {" + locationKey + "}: " + e.getMessage());
        }
    }
}
