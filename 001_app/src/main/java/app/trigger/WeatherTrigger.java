/*
 * Watches forecast results for a location and shares one forecast handler among all weather
 * triggers. Each instance registers a local receiver for forecast responses and, on start, counts
 * its location key in a static list of name/count pairs, so triggers on the same location share
 * one entry. Stopping decrements that count, removes the entry at zero, and keeps forecastIndex
 * aligned. The first start creates the static handler on the main looper; once the list empties,
 * its pending message 1 is removed and the handler is dropped. isSupported holds only while the
 * current time falls inside a cached range for this trigger's filter.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import app.ui.WeatherDataFieldView.LocationType;
import app.ui.WeatherDataFieldView.TemperatureFilterRatio;
import app.ui.WeatherDataFieldView.TemperatureType;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.ui.WeatherDataFieldView;

public final class WeatherTrigger extends app.data.Trigger {
    /**
     * Location keys with reference counts, guarded by their own monitor in start and stop.
     */
    public static final ArrayList forecastList = new ArrayList();
    /**
     * Index into forecastList. It advances when a new key is added and shifts down when an earlier
     * entry is removed.
     */
    public static int forecastIndex = 0;
    /**
     * Serializes writes of the cached forecast file; it is separate from the forecastList monitor.
     */
    public static final Object forecastLock = new Object();
    public static e0.ForecastHandler forecastHandler;
    public app.tasks.MultiActionReceiver forecastReceiver;

    /**
     * Overwrites cacheDir/last_forecast with the given text, since FileWriter truncates the file.
     * The finally closes the writer even when write fails, and IO errors are logged rather than
     * thrown.
     */
    public static void saveLastForecast(WeatherTrigger weatherTrigger, Context context, String forecast) {
        synchronized (forecastLock) {
            File file = new File(context.getCacheDir(), "last_forecast");
            try {
                Writer writer = new FileWriter(file);
                try {
                    writer.write(forecast);
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                app.core.AppLog.log(LogServices.LogSeverity.Error, "Error writing last forecast to file", e);
            }
        }
    }

    @Override
    public final void onStartListening(Context context) {
        this.forecastReceiver = new app.tasks.MultiActionReceiver(this, 13);
        LocalBroadcastManager.getInstance(context).registerReceiver(this.forecastReceiver, new IntentFilter("com.lorlara.dornerio.FORECAST_RESPONSE_RECEIVED"));
        synchronized (forecastList) {
            boolean found = false;
            // A null key, meaning no usable location, is still counted, because Objects.equals
            // treats two nulls as equal.
            String currentLocationKey = currentLocationKey();
            Iterator it = forecastList.iterator();
            while (it.hasNext()) {
                NameCountPair nameCountPair = (NameCountPair) it.next();
                if (Objects.equals(nameCountPair.name, currentLocationKey)) {
                    // Example: two triggers using MyLocation share one pair with count 2.
                    nameCountPair.count++;
                    found = true;
                    break;
                }
            }
            if (!found) {
                NameCountPair newPair = new NameCountPair();
                newPair.count = 1;
                newPair.name = currentLocationKey;
                forecastList.add(newPair);
            }
            // The first start creates the handler and sends message 1. A later start that adds a
            // new key sends message 2 and advances the index. Example: keys [A, B] with index 0;
            // adding C gives size 3 and index (0 + 1) % 3 = 1. A start for an existing key sends
            // nothing.
            if (forecastHandler == null) {
                forecastHandler = new e0.ForecastHandler(this, Looper.getMainLooper(), context);
                forecastHandler.sendEmptyMessage(1);
            } else if (!found) {
                forecastHandler.sendEmptyMessage(2);
                forecastIndex = (forecastIndex + 1) % forecastList.size();
            }
        }
    }

    @Override
    public final void onStopListening(Context context) {
        synchronized (forecastList) {
            String currentLocationKey = currentLocationKey();
            int i = 0;
            // Only the first pair with a matching key is changed; a key that is not found leaves
            // the list unchanged.
            while (i < forecastList.size()) {
                NameCountPair nameCountPair = (NameCountPair) forecastList.get(i);
                if (Objects.equals(nameCountPair.name, currentLocationKey)) {
                    // At count 1 the pair is removed, and an index past it shifts down so it still
                    // names the same entry. Example: [A, B, C] with index 2; removing A gives [B,
                    // C] with index 1.
                    if (1 == nameCountPair.count) {
                        forecastList.remove(i);
                        if (forecastIndex > i) {
                            forecastIndex--;
                        }
                    } else {
                        nameCountPair.count = nameCountPair.count - 1;
                    }
                    break;
                }
                i++;
            }
            // Removing pending message 1 and dropping the reference lets the next start create a
            // new handler and send message 1 again.
            if (forecastList.size() == 0) {
                if (forecastHandler != null) {
                    forecastHandler.removeMessages(1);
                    forecastHandler = null;
                }
            }
        }
        if (this.forecastReceiver != null) {
            try {
                // Any exception from unregistering is swallowed, so stopping still completes.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this.forecastReceiver);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Key used in forecastList: "MyLocation" for the device location, otherwise the fixed location
     * serialized with false. It is null when data, filter or fixed location is missing.
     */
    public final String currentLocationKey() {
        app.trigger2.WeatherTriggerData weatherTriggerData = (app.trigger2.WeatherTriggerData) this.data;
        if (weatherTriggerData != null) {
            WeatherDataFieldView weatherFilter = weatherTriggerData.weatherFilter;
            if (weatherFilter != null) {
                if (LocationType.MyLocation == weatherFilter.locationType) {
                    return "MyLocation";
                }
                app.data.LocationValue fixedLocation = weatherFilter.fixedLocation;
                if (fixedLocation != null) {
                    return fixedLocation.serialize(false);
                }
            }
        }
        return null;
    }

    @Override
    public final app.data.SerializableData createData() {
        app.trigger2.WeatherTriggerData weatherTriggerData = new app.trigger2.WeatherTriggerData();
        WeatherDataFieldView weatherDataFieldView = new WeatherDataFieldView();
        // Defaults are a forecast time of 12, the device location, and a temperature filter set to
        // Below in Celsius. The threshold is NaN, so the description shows "NaN" until a value is
        // set. The condition filter is off with an empty list.
        weatherDataFieldView.forecastTime = 12;
        weatherDataFieldView.fixedLocation = null;
        weatherDataFieldView.locationType = LocationType.MyLocation;
        weatherDataFieldView.useTemperatureFilter = true;
        weatherDataFieldView.temperatureFilterRatio = TemperatureFilterRatio.Below;
        weatherDataFieldView.temperatureType = TemperatureType.Celsius;
        weatherDataFieldView.temperatureFilterValue = Double.NaN;
        weatherDataFieldView.useConditionFilter = false;
        weatherDataFieldView.weatherConditions = new ArrayList();
        weatherTriggerData.weatherFilter = weatherDataFieldView;
        return weatherTriggerData;
    }

    @Override
    public final String getDisplayName() {
        String conditionName;
        app.trigger2.WeatherTriggerData weatherTriggerData = (app.trigger2.WeatherTriggerData) this.data;
        String conditionFilterString = null;
        if (weatherTriggerData != null) {
            WeatherDataFieldView weatherFilter = weatherTriggerData.weatherFilter;
            if (weatherFilter != null) {
                String displayString;
                // A filter with no usable location returns the default text before any filter text
                // is built.
                if (weatherFilter.locationType == LocationType.MyLocation) {
                    displayString = app.core.AppHelpers.getStringResource(R.string.weather_trigger_location_my_location);
                } else if (weatherFilter.fixedLocation != null) {
                    displayString = weatherFilter.fixedLocation.getDisplayString();
                } else {
                    return app.core.AppHelpers.getStringResource(R.string.trigger_desc_weather_trigger_default);
                }
                String forecastRange = app.core.AppHelpers.getFormattedString(R.string.trigger_desc_weather_trigger_forecast_range, String.valueOf(weatherTriggerData.weatherFilter.forecastTime));
                String temperatureFilterString;
                if (weatherTriggerData.weatherFilter.useTemperatureFilter) {
                    TemperatureFilterRatio ratio = weatherTriggerData.weatherFilter.temperatureFilterRatio;
                    // A ratio that matches none of the three values passes a null word into the
                    // temperature format.
                    String stringResource = TemperatureFilterRatio.Above == ratio ? app.core.AppHelpers.getStringResource(R.string.nooly_weather_filter_temperature_filter_above) : TemperatureFilterRatio.Below == ratio ? app.core.AppHelpers.getStringResource(R.string.nooly_weather_filter_temperature_filter_below) : TemperatureFilterRatio.Equals == ratio ? app.core.AppHelpers.getStringResource(R.string.nooly_weather_filter_temperature_filter_equals) : null;
                    WeatherDataFieldView temperatureFilter = weatherTriggerData.weatherFilter;
                    temperatureFilterString = app.core.AppHelpers.getFormattedString(R.string.trigger_desc_weather_trigger_filter_by_temperature, stringResource, String.valueOf(temperatureFilter.temperatureFilterValue), temperatureFilter.temperatureType == TemperatureType.Celsius ? "℃" : "℉");
                } else {
                    temperatureFilterString = null;
                }
                if (weatherTriggerData.weatherFilter.useConditionFilter) {
                    String stringResource;
                    ArrayList weatherConditions = weatherTriggerData.weatherFilter.weatherConditions;
                    // Codes 0 to 7 take their names from ConditionRef; any other code takes its
                    // name from WeatherCondition.
                    if (weatherConditions.size() == 1) {
                        switch (((Integer) weatherConditions.get(0)).intValue()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                stringResource = app.core.AppHelpers.getStringResource(app.queuefile.ConditionRef.getStringRes((Integer) weatherConditions.get(0)));
                                break;
                            default:
                                stringResource = app.core.AppHelpers.getStringResource(WeatherCondition.getDescriptionResId((Integer) weatherConditions.get(0)));
                                break;
                        }
                        conditionFilterString = app.core.AppHelpers.getFormattedString(R.string.trigger_desc_weather_trigger_filter_by_single_weather_condition, stringResource);
                    } else if (weatherConditions.size() > 1) {
                        String conditionNames = "";
                        Iterator it = weatherConditions.iterator();
                        while (it.hasNext()) {
                            Integer conditionCode = (Integer) it.next();
                            switch (conditionCode.intValue()) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    conditionName = app.core.AppHelpers.getStringResource(app.queuefile.ConditionRef.getStringRes(conditionCode));
                                    break;
                                default:
                                    conditionName = app.core.AppHelpers.getStringResource(WeatherCondition.getDescriptionResId(conditionCode));
                                    break;
                            }
                            // A ", " separator is added before each name except the first.
                            if (conditionNames.length() > 0) {
                                conditionNames = conditionNames.concat(", ");
                            }
                            conditionNames = app.tasks.ActionUtils.join(conditionNames, conditionName);
                        }
                        conditionFilterString = app.core.AppHelpers.getFormattedString(R.string.trigger_desc_weather_trigger_filter_by_multiple_weather_conditions, conditionNames);
                    }
                }
                // Both filters combine through the multiple-filters format; a single filter is
                // used as is; with neither, the default text is returned. The condition filter
                // turned on with an empty list adds no text.
                if (conditionFilterString != null && temperatureFilterString != null) {
                    temperatureFilterString = app.core.AppHelpers.getFormattedString(R.string.trigger_desc_weather_trigger_multiple_filters, temperatureFilterString, conditionFilterString);
                } else if (conditionFilterString != null) {
                    temperatureFilterString = conditionFilterString;
                } else if (temperatureFilterString == null) {
                    return app.core.AppHelpers.getStringResource(R.string.trigger_desc_weather_trigger_default);
                }
                // The final text fills the template with filter text, location and forecast range,
                // then capitalizes it.
                return app.core.AppHelpers.capitalize(app.core.AppHelpers.getFormattedString(R.string.trigger_desc_weather_trigger_template, temperatureFilterString, displayString, forecastRange));
            }
        }
        return app.core.AppHelpers.getStringResource(R.string.trigger_desc_weather_trigger_default);
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_nooly_weather_trigger;
    }

    @Override
    public final String getInternalName() {
        return "Weather Trigger";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isSupported() {
        // Needs the statically held app context; without it, or without a cached range for this
        // filter's label, the result is false.
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return false;
        }
        // Cached value holds the forecast validity range as "start-end" in milliseconds
        String cachedRange = (String) app.core.AppUtils2.getCachedValue(context, ((app.trigger2.WeatherTriggerData) this.data).weatherFilter.getLabel());
        if (cachedRange == null) {
            return false;
        }
        // Both bounds are inclusive. Example: cached "1000-5000" gives true at 3000, true at
        // exactly 5000, and false at 6000.
        String[] bounds = cachedRange.split("-");
        long rangeStart = Long.parseLong(bounds[0]);
        long rangeEnd = Long.parseLong(bounds[1]);
        long now = System.currentTimeMillis();
        return rangeStart <= now && rangeEnd >= now;
    }

    @Override
    public final boolean isCustomTrigger() {
        return true;
    }

    @Override
    public final boolean isListening() {
        return true;
    }
}
