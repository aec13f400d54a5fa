/*
 * Holds weather trigger settings: an update interval, a location, a temperature filter, and a
 * precipitation filter with lists of integer codes. The constructor fills in defaults and picks a
 * location. toString writes eleven fields, each followed by '!', and parseSettings reads the same
 * positions back; each code list sits inside one field as ';'-separated integers through
 * serializeList and parseList.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.NoolyWeatherFilter;

import android.location.Location;

import app.core.GisServices;
import app.core.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

public final class WeatherSettings {
    public int updateIntervalMinutes = 120;
    /**
     * When true, the location is written as "NULL" and parseSettings sets location to null; the
     * location is stored and read back only when this is false.
     */
    public boolean locationAvailable = true;
    public LocationValue location = null;
    public boolean temperatureFilterEnabled = false;
    public NoolyWeatherFilter.TemperatureFilterRatio temperatureFilterRatio = NoolyWeatherFilter.TemperatureFilterRatio.Below;
    public NoolyWeatherFilter.TemperatureType temperatureType = NoolyWeatherFilter.TemperatureType.Fahrenheit;
    public double temperatureThreshold = 50;
    public boolean precipitationFilterEnabled = true;
    public NoolyWeatherFilter.PrecipitationFilterMode precipitationFilterMode = NoolyWeatherFilter.PrecipitationFilterMode.Simple;
    public ArrayList simpleFilterCodes = null;
    public ArrayList advancedFilterCodes = null;

    public static final int[] UPDATE_INTERVALS = { 5, 10, 15, 30, 45, 60,
            120, 240, 480, 720, 1080 };

    public static final int[] INTERVAL_STEPS = { 5, 5, 10, 10, 15, 15, 30, 30,
            60, 60, 60, 60 };

    public WeatherSettings() {
        // Simple mode starts with codes 1 to 5 selected; the advanced codes stay null until
        // parsed.
        this.simpleFilterCodes = new ArrayList();
        this.simpleFilterCodes.add(Integer.valueOf(1));
        this.simpleFilterCodes.add(Integer.valueOf(2));
        this.simpleFilterCodes.add(Integer.valueOf(3));
        this.simpleFilterCodes.add(Integer.valueOf(4));
        this.simpleFilterCodes
                .add(Integer.valueOf(5));

        // The last known location is used only if it falls inside the isWithinRegion bounds;
        // otherwise a fixed default point is used and locationAvailable is false.
        Location location = GisServices.getLastKnownLocation(AppContextHolder.appContext, true);
        if (location != null && isWithinRegion(location.getLatitude(), location.getLongitude())) {
            this.location = new LocationValue(location);
            this.locationAvailable = true;
        } else {
            this.location = new LocationValue(37420445, -122083978);
            this.locationAvailable = false;
        }
        // In both cases the location starts with radius 0 and disabled.
        this.location.radius = 0.0F;
        this.location.enabled = false;
    }

    public static String serializeList(ArrayList list) {
        // A null or empty list becomes "NULL"; otherwise each value is followed by ';', so [1, 2]
        // gives "1;2;".
        String result = "NULL";
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Integer i = (Integer) iter.next();
                sb.append(i);
                sb.append(";");
            }
            result = sb.toString();
        }
        return result;
    }

    public static ArrayList parseList(String serializedList) {
        ArrayList result = new ArrayList();
        if (serializedList != null) {
            // String.split drops the trailing empty piece, so "1;2;" yields [1, 2]. "NULL" pieces
            // are skipped, non-integers are logged and dropped, and a null input gives an empty
            // list.
            String[] values = serializedList.split(";");
            for (String strValue : values) {
                if ("NULL".compareTo(strValue) != 0) {
                    try {
                        int id = Integer.valueOf(strValue);
                        result.add(id);
                    } catch (Exception e) {
                        AppLog
                                .debug("Can't parse integer value {" + strValue
                                        + "}");
                    }
                }
            }
        }
        return result;
    }

    public static boolean isWithinRegion(double lat, double alon) {
        // Both bounds are inclusive: latitude 20 to 55 and longitude -130 to -60. For example,
        // (30, -100) is inside and (30, -50) is not.
        boolean b = !(lat < 20);
        b = b && !(lat > 55);

        b = b && !(alon < -130);
        b = b && !(alon > -60);

        return b;
    }

    public final void parseSettings(String strSettings) {
        if (strSettings != null) {
            // Expects the toString layout and reads positions 0 to 10 as needed; too few fields,
            // or a bad number or enum name, throws because nothing is caught here.
            String[] settings = strSettings.split("!");
            this.updateIntervalMinutes = Integer.valueOf(settings[0]);
            this.locationAvailable = Boolean.valueOf(settings[1]);
            if (!this.locationAvailable) {
                this.location = new LocationValue();
                this.location.setFromString(settings[2]);
            } else {
                this.location = null;
            }
            this.temperatureFilterEnabled = Boolean.valueOf(settings[3]);
            // Positions 4 to 6 and 8 to 10 are read only when their filter is enabled, so the
            // "NULL" placeholders written for disabled filters are never parsed, and a disabled
            // filter keeps its current values.
            if (this.temperatureFilterEnabled) {
                this.temperatureFilterRatio = NoolyWeatherFilter.TemperatureFilterRatio
                        .valueOf(settings[4]);
                this.temperatureType = NoolyWeatherFilter.TemperatureType
                        .valueOf(settings[5]);
                this.temperatureThreshold = Double.valueOf(settings[6]);
            }
            this.precipitationFilterEnabled = Boolean.valueOf(settings[7]);
            if (this.precipitationFilterEnabled) {
                NoolyWeatherFilter.PrecipitationFilterMode filterMode = NoolyWeatherFilter.PrecipitationFilterMode
                        .valueOf(settings[8]);
                this.precipitationFilterMode = filterMode;
                // Only the list for the chosen mode is replaced; the other list keeps what it
                // held.
                if (NoolyWeatherFilter.PrecipitationFilterMode.Simple == filterMode) {
                    this.simpleFilterCodes = parseList(settings[9]);
                } else if (NoolyWeatherFilter.PrecipitationFilterMode.Advanced == filterMode) {
                    this.advancedFilterCodes = parseList(settings[10]);
                }
            }
        }
    }

    public final int findIntervalIndex() {
        // Returns the index of an exact match, or else the index of the largest entry below the
        // value. Example: 100 stops at 120 (index 6) and returns 5, which is 60; values under 5
        // give 0, and values above 1080 give the last index, 10.
        int index = UPDATE_INTERVALS.length - 1;
        int storedValue = this.updateIntervalMinutes;
        for (int i = 0; i < UPDATE_INTERVALS.length; i += 1) {
            int value = UPDATE_INTERVALS[i];
            if (value == storedValue) {
                index = i;
                break;
            }
            if (value > storedValue) {
                // get previous value - should be smaller
                index = Math.max(0, i - 1);
                break;
            }
        }
        return index;
    }

    @Override
    public final String toString() {
        // Example with interval 120, location available and both filters disabled:
        // "120!true!NULL!false!NULL!NULL!NULL!false!NULL!NULL!NULL!".
        StringBuilder result = new StringBuilder();
        // Location info
        result.append(this.updateIntervalMinutes).append("!").append(this.locationAvailable).append("!");
        String strLocation = "NULL";
        // The location is written only when locationAvailable is false, which matches what
        // parseSettings reads.
        if (!this.locationAvailable && this.location != null) {
            strLocation = this.location.serialize(false);
        }
        result.append(strLocation);

        // Temperature filter
        result.append("!").append(this.temperatureFilterEnabled).append("!")
                .append((this.temperatureFilterEnabled ? this.temperatureFilterRatio : "NULL")).append("!")
                .append((this.temperatureFilterEnabled ? this.temperatureType : "NULL")).append("!")
                .append((this.temperatureFilterEnabled ? this.temperatureThreshold : "NULL")).append("!");
        // Precipitation filter
        result.append(this.precipitationFilterEnabled).append("!")
                .append((this.precipitationFilterEnabled ? this.precipitationFilterMode : "NULL")).append("!");

        // Each list is written only for its active mode, so at most one of positions 9 and 10
        // holds codes.
        result.append((this.precipitationFilterEnabled && NoolyWeatherFilter.PrecipitationFilterMode.Simple == this.precipitationFilterMode) ? serializeList(this.simpleFilterCodes) : "NULL").append("!");

        result.append((this.precipitationFilterEnabled && NoolyWeatherFilter.PrecipitationFilterMode.Advanced == this.precipitationFilterMode) ? serializeList(this.advancedFilterCodes) : "NULL").append("!");

        return result.toString();
    }

}
