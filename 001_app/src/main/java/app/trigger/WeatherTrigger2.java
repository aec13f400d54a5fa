/*
 * Fires on weather forecasts. onStartListening creates a RecurringEventTrigger whose interval
 * comes from the filter settings and listens to it, and each tick queues a WeatherForecastCallback
 * through addListener. addListener keeps listeners in pendingListeners and starts a background
 * thread running BackgroundTask2 with this object, and that thread is held in workerThread.
 * findMatchingWindow scans a NoolyResponse for the span in which the filter holds, getDisplayName
 * renders the filter as text, and isSupported blocks on a one-off ForecastWaiter. onStopListening
 * tears down the timer and the thread and drops the cached value.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.NoolyWeatherFilter;
import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.GisServices;
import app.core.AppLog;
import app.data.FlagHolder;
import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.Trigger;
import app.data.TriggerListener;
import app.data.WeatherSettings;
import app.tasks.ActionUtils;
import app.tasks.BackgroundTask2;
import app.trigger2.NoolyWeatherTrigger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class WeatherTrigger2 extends Trigger implements TriggerListener {
    public static final int[][] FORECAST_TIME_MAP = new int[][] {
        { 6, 2 },
        { 7, 3 },
        { 8, 4 },
        { 10, 12 },
        { 11, 13 },
        { 14, 18 },
        { 15, 16 },
        { 17, 16 },
        { 19, 9 },
        { 29, 27 },
        { 30, 28 },
        { 32, 31 },
    };

    /**
     * Timer created by onStartListening and set back to null by onStopListening.
     */
    public RecurringEventTrigger pollingTrigger;
    /**
     * Background thread started by addListener; a new one is started only while this field is
     * null.
     */
    public Thread workerThread;
    /**
     * Created lazily on the first addListener call; each call appends without removing duplicates.
     */
    public ArrayList<ForecastListener> pendingListeners;

	@Override
	public final boolean isListening() {
        return true;
	}

    @Override
    public void reset() {
        NoolyWeatherTrigger data = (NoolyWeatherTrigger) this.data;

        // Only the stored location is cleared, and only when it is marked sensitive; the other
        // filter settings are kept.
        if (data.isSensitiveField("weatherFilterLocation")) {
            data.weatherFilter.location = null;
        }
    }

    /**
     * Returns null when there is no data or filter. It also returns null, after writing a gray log
     * record, when the current location is wanted but the network provider gives none. Otherwise
     * the coordinates come from the network provider or from the stored location.
     */
    public static String buildRequestUrl(final WeatherTrigger2 trigger) {
        Location location = null;

        NoolyWeatherTrigger data = (NoolyWeatherTrigger) trigger.data;
        if (data == null || data.weatherFilter == null) return null;

        if (data.weatherFilter.locationAvailable) {
            Context context = AppContextHolder.appContext;
            location = GisServices.getLocationFromProvider(context, LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                trigger.logRecord(AppHelpers.getStringResource(R.string.nooly_rule_log_msg_cant_get_current_location), Color.GRAY, false);
                return null;
            }
        } else {
            location = data.weatherFilter.location.toLocation(LocationManager.GPS_PROVIDER);
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale, and %f prints
        // six decimals, so a longitude of 13.4 becomes 13.400000.
        String url = String.format(Locale.US, "https://nowcast.nooly.com/weatherrequest?lons=[%f]&lats=[%f]&locationids=[1]&clientid=YOUR_CLIENT_ID", location.getLongitude(), location.getLatitude());

        return (url);
    }

    @Override
	public final void onStartListening(final Context context) {
        NoolyWeatherTrigger data = (NoolyWeatherTrigger) this.data;
        app.trigger2.RecurringEventTrigger recurrenceData = new app.trigger2.RecurringEventTrigger();
        WeatherSettings weatherFilter = data.weatherFilter;
        TimeInterval interval = new TimeInterval();
        interval.unit = TimeUnitEnum.Minutes;
        // findIntervalIndex picks an entry of UPDATE_INTERVALS, read as minutes; getDisplayName
        // uses the same index for its label array, so the two arrays must stay aligned.
        interval.amount = WeatherSettings.UPDATE_INTERVALS[weatherFilter.findIntervalIndex()];
        recurrenceData.recurrenceTimeInterval = interval;

        pollingTrigger = new RecurringEventTrigger();
        pollingTrigger.data = recurrenceData;
        // This trigger listens to the polling trigger, so every tick reaches onTriggerLaunched.
        pollingTrigger.startListening(this, context);
	}

    @Override
    public void onStopListening(final Context context) {
        // The timer is stopped first, so no further ticks queue new forecast requests during
        // teardown.
        if (pollingTrigger != null) {
            pollingTrigger.onStopListening(context);
            pollingTrigger = null;
        }

        if (workerThread != null) {
            try {
                // The interrupt asks the running task to stop; an exception here is logged as a
                // warning and does not abort the rest of the cleanup.
                workerThread.interrupt();
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Warning, "Check weather thread interrupted with error", e);
            }
        }

        NoolyWeatherTrigger data = (NoolyWeatherTrigger) this.data;
        try {
            // The serialized filter data is passed as the cache key, and serialization or removal
            // failures are swallowed so that stopping still completes.
            AppUtils2.removeCachedValue(context, data.serialize());
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public final void onTriggerLaunched(final Trigger trigger) {
        // Runs on each tick of pollingTrigger and queues one more forecast request instead of
        // fetching on the calling thread.
        addListener(new WeatherForecastCallback(this));
    }

    @Override
    public final SerializableData createData() {
        NoolyWeatherTrigger data = new NoolyWeatherTrigger();
        // A fresh WeatherSettings is attached so the methods that dereference weatherFilter find a
        // non-null filter.
        data.weatherFilter = new WeatherSettings();

        return data;
    }

	@Override
	public final String getInternalName() {
		return "Nooly Weather Trigger";
	}

    @Override
    public final String getDisplayName() {
        NoolyWeatherTrigger data = (NoolyWeatherTrigger) this.data;
        if (data == null || data.weatherFilter == null) return AppHelpers.getStringResource(R.string.trigger_desc_nooly_weather_trigger_default);

        String temperatureString = null;
        if (data.weatherFilter.temperatureFilterEnabled) {
            // Below is the fallback when the ratio matches none of the three checked cases.
            int ratioStringCode = R.string.nooly_weather_filter_temperature_filter_below;
            if (data.weatherFilter.temperatureFilterRatio == NoolyWeatherFilter.TemperatureFilterRatio.Above) {
                ratioStringCode = R.string.nooly_weather_filter_temperature_filter_above;
            } else if (data.weatherFilter.temperatureFilterRatio == NoolyWeatherFilter.TemperatureFilterRatio.Below) {
                ratioStringCode = R.string.nooly_weather_filter_temperature_filter_below;
            } else if (data.weatherFilter.temperatureFilterRatio == NoolyWeatherFilter.TemperatureFilterRatio.Equals) {
                ratioStringCode = R.string.nooly_weather_filter_temperature_filter_equals;
            }

            String ratioString = AppHelpers.getStringResource(ratioStringCode);
            // The degree sign follows temperatureType, and the threshold is printed with one
            // decimal, so 20 becomes 20.0.
            String unit = (data.weatherFilter.temperatureType == NoolyWeatherFilter.TemperatureType.Celsius ? "\u2103" : "\u2109");
            temperatureString = AppHelpers.getFormattedString(
                R.string.trigger_desc_nooly_weather_trigger_template_temperature,
                ratioString,
                String.format("%.1f", data.weatherFilter.temperatureThreshold),
                unit
            );
        }

        ArrayList<Integer> filterCodes = null;
        String precipitationString = null;
        if (data.weatherFilter.precipitationFilterEnabled) {
            if (data.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Simple) {
                filterCodes = data.weatherFilter.simpleFilterCodes;
            } else if (data.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Advanced) {
                filterCodes = data.weatherFilter.advancedFilterCodes;
            }

            // In simple mode, codes 1 through 5 selected without 0 collapse into the single rain
            // text; any other combination is listed.
            if (data.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Simple &&
                !filterCodes.contains(0) &&
                filterCodes.contains(1) &&
                filterCodes.contains(2) &&
                filterCodes.contains(3) &&
                filterCodes.contains(4) &&
                filterCodes.contains(5)) {
                precipitationString = AppHelpers.getStringResource(R.string.trigger_desc_nooly_weather_trigger_precipitation_rain);
            } else {
                StringBuilder typesBuilder = new StringBuilder();

                // Each code is looked up as a string resource whose name is the prefix plus the
                // code. Names are joined with commas, except the last, which is joined with the
                // localized or. Codes [0, 3, 5] give "X, Y or Z".
                for (int i = 0; i < filterCodes.size(); ++i) {
                    String resourceName = "nooly_weather_precipitation_type" + filterCodes.get(i);
                    int resourceId = AppHelpers.getStringIdentifier(AppContextHolder.appContext, resourceName);
                    String resourceValue = AppHelpers.getStringResource(resourceId);

                    if (typesBuilder.length() != 0) {
                        if (i > 0 && i == filterCodes.size() - 1) {
                            typesBuilder.append(" " + AppHelpers.getStringResource(R.string.trigger_desc_nooly_weather_trigger_template_or) + " ");
                        } else {
                            typesBuilder.append(", ");
                        }
                    }

                    typesBuilder.append(resourceValue);
                }

                precipitationString = AppHelpers.getFormattedString(R.string.trigger_desc_nooly_weather_trigger_template_precipitation, typesBuilder.toString());
            }
        }

        String conditionString = "";
        // When both parts exist they are joined with the same localized or, which matches
        // findMatchingWindow, where either filter alone can match.
        if (temperatureString != null && precipitationString != null) {
            conditionString = ActionUtils.newBuilderPair(temperatureString, " ").append(AppHelpers.getStringResource(R.string.trigger_desc_nooly_weather_trigger_template_or)).append(" ").append(precipitationString).toString();
        } else if (temperatureString != null) {
            conditionString = temperatureString;
        } else if (precipitationString != null) {
            conditionString = precipitationString;
        }

        String locationString = "";
        // The current-location text takes priority, and a location marked sensitive is shown as
        // not defined instead of being displayed.
        if (data.weatherFilter.locationAvailable) {
            locationString = AppHelpers.getStringResource(R.string.trigger_desc_nooly_weather_trigger_template_my_location);
        } else if (data.isSensitiveField("weatherFilterLocation")) {
            locationString = AppHelpers.getStringResource(R.string.trigger_desc_location_not_defined);
        } else {
            locationString = data.weatherFilter.location.getDisplayString();
        }

        // The label uses the same index that onStartListening uses to pick the polling interval.
        String intervalString = AppContextHolder.appContext
            .getResources()
            .getStringArray(R.array.nooly_weather_filter_forecast_time_values)[data.weatherFilter.findIntervalIndex()];

        String desc = AppHelpers.getFormattedString(R.string.trigger_desc_nooly_weather_trigger_template, conditionString, locationString, intervalString);
        desc = AppHelpers.capitalize(desc);

        return desc;
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_nooly_weather_trigger;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isSupported() {
        // Blocks the calling thread for up to 20 seconds. It returns false unless the flag was set
        // to true before the wait ended; a timeout or an interrupt falls through to the same
        // return.
        final Object isSupportedWaitObject = new Object();
        final FlagHolder isSupported = new FlagHolder(false);

        synchronized (isSupportedWaitObject) {
            // Queued while holding the monitor, so the waiter cannot notify before wait releases it.
            addListener(new ForecastWaiter(this, isSupported, isSupportedWaitObject));
            try {
                isSupportedWaitObject.wait(20000);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        return isSupported.enabled;
    }

    /**
     * Creates the queue lazily and appends the listener. A worker thread is started only when
     * workerThread is null, so later calls only append.
     */
    public final void addListener(ForecastListener listener) {
        if (pendingListeners == null) {
            pendingListeners = new ArrayList<ForecastListener>();
        }

        pendingListeners.add(listener);

        if (workerThread == null) {
            workerThread = new Thread(new BackgroundTask2(this, 21));
            workerThread.start();
        }
    }

    public final DateRange findMatchingWindow(final NoolyResponse response) {
        // Returns null when the response has no forecasts; the method also returns null when
        // nothing matches.
        if (response.forecasts == null) return null;

        NoolyWeatherTrigger data = (NoolyWeatherTrigger) this.data;

        // Find the most appropriate time
        boolean anyMatch = false;
        GregorianCalendar windowStart = null;
        GregorianCalendar windowEnd = null;

        // The cutoff is now in UTC plus updateIntervalMinutes. The loop stops at the first
        // forecast whose time is not before it, so only the forecasts ahead of that point in the
        // list are examined.
        GregorianCalendar window = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        window.add(Calendar.MINUTE, data.weatherFilter.updateIntervalMinutes);

        for (ForecastPoint forecast : response.forecasts) {
            if (!window.after(forecast.time)) {   // process only in the window time
                break;
            } else {
                AppLog.verbose(forecast.toString());

                // an unknown temperature keeps the current match state
                boolean matchFound = data.weatherFilter.temperatureFilterEnabled && Double.isNaN(forecast.temperature) && anyMatch;

                // A NaN temperature skips the comparison; with the temperature filter on,
                // matchFound then starts from anyMatch, so a missing reading does not end an open
                // window.
                if (data.weatherFilter.temperatureFilterEnabled && !Double.isNaN(forecast.temperature)) {
                    double temperature = forecast.temperature;

                    if (data.weatherFilter.temperatureType == NoolyWeatherFilter.TemperatureType.Fahrenheit) {
                        // Forecast temperatures are converted when the filter uses Fahrenheit, so
                        // the threshold is compared in its own unit: 25 becomes 9*25/5+32 = 77.
                        temperature = 9.0 * forecast.temperature / 5.0 + 32.0d;
                    }

                    // Above and Below are strict, so a temperature equal to the threshold matches
                    // only Equals, which needs an exact double match.
                    if ((data.weatherFilter.temperatureFilterRatio == NoolyWeatherFilter.TemperatureFilterRatio.Above && data.weatherFilter.temperatureThreshold < temperature) ||
                        (data.weatherFilter.temperatureFilterRatio == NoolyWeatherFilter.TemperatureFilterRatio.Below && data.weatherFilter.temperatureThreshold > temperature) ||
                        (data.weatherFilter.temperatureFilterRatio == NoolyWeatherFilter.TemperatureFilterRatio.Equals && data.weatherFilter.temperatureThreshold == temperature))
                    {
                        AppLog.verbose("WEATHER TRIGGER MATCH (TEMPERATURE)! {" + data.weatherFilter.temperatureFilterRatio + ", " + data.weatherFilter.temperatureThreshold + ", " + temperature + "}");

                        // windowStart is fixed by the first match, and windowEnd moves to each
                        // later matching forecast.
                        if (windowStart == null) windowStart = forecast.time;
                        windowEnd = forecast.time;
                        matchFound = true;
                        anyMatch = true;
                    }
                }

                if (data.weatherFilter.precipitationFilterEnabled) {
                    ArrayList<Integer> filterCodes = null;
                    // Simple mode tests precipitationStrength against simpleFilterCodes, while
                    // advanced mode tests precipitationType against advancedFilterCodes.
                    int codeValue = forecast.precipitationStrength;

                    if (data.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Simple) {
                        filterCodes = data.weatherFilter.simpleFilterCodes;
                    } else if (data.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Advanced) {
                        filterCodes = data.weatherFilter.advancedFilterCodes;
                        codeValue = forecast.precipitationType;
                    }

                    if ((data.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Simple && filterCodes.contains(codeValue)) ||
                        (data.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Advanced && filterCodes.contains(codeValue)))
                    {
                        AppLog.verbose("WEATHER TRIGGER MATCH (PECIPITATION)! {" + forecast.precipitationStrength + "}");

                        if (windowStart == null) windowStart = forecast.time;
                        windowEnd = forecast.time;
                        matchFound = true;
                        anyMatch = true;
                    }
                }

                // The first non-matching forecast after a match ends the scan, so only the first
                // run of consecutive matches forms the window. With Above 20 and temperatures 18,
                // 22, 23, 19 at t1 to t4, the scan skips t1, opens at t2, extends to t3 and stops
                // at t4, giving t2 to t3.
                if (!matchFound && anyMatch) break;
            }
        }

        // A range is built only when some forecast matched; otherwise the caller gets null.
        DateRange range = (anyMatch ? new DateRange(windowStart, windowEnd) : null);
        return (range);
    }
}
