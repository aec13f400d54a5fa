/*
 * Holds the settings of a weather condition: a duration taken from a fixed list of levels, either
 * the current location or a stored one, an optional temperature threshold and optional
 * precipitation value lists. toString writes these as eleven '!'-separated fields with "NULL" in
 * unused slots, and deserialize reads the same positions back. getDurationIndex maps the duration
 * to a position in minuteLevels, which also selects the refresh interval from minuteIntervals.
 */
package DorneRio.BaseClasses;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;

import android.location.Location;

import app.core.GisServices;
import app.data.LocationValue;

import java.util.ArrayList;

/**
 *  This class represents the filtering criterions defined in the Nooly Weather Condition. All the getter/setter methods
 *  directly correspond to class properties, and the toString()/deserialize() are used for saving/restoring these parameters.
 */
public class NoolyWeatherFilter {

    //region Subclasses
    public enum TemperatureFilterRatio {Above, Below, Equals}

    public enum TemperatureType {Celsius, Fahrenheit}

    public enum PrecipitationFilterMode {Simple, Advanced}
    //endregion

    //region Fields
    private int durationMinutes = 120;
    /**
     * Must stay ascending because getDurationIndex stops at the first level above the duration.
     */
    private static final int[] minuteLevels = new int[]{5, 10, 15, 30, 45, 60, 120, 240, 480, 720, 1080}; // Values must be sorted in ascending order
    /**
     * Read at the index getDurationIndex returns, so each duration level's refresh interval in
     * minutes sits at the same position.
     */
    private static final int[] minuteIntervals = new int[]{5, 5, 10, 10, 15, 15, 30, 30, 60, 60, 60, 60};
    private boolean useCurrentLocation = true;
    private LocationValue location;
    private boolean temperatureFilterEnabled = false;
    private TemperatureFilterRatio temperatureRatio = TemperatureFilterRatio.Below;
    private TemperatureType temperatureType = TemperatureType.Fahrenheit;
    private double temperatureThreshold = 50;
    private boolean precipitationFilterEnabled = true;
    private PrecipitationFilterMode precipitationMode = PrecipitationFilterMode.Simple;
    private ArrayList<Integer> simpleValues = null;
    private ArrayList<Integer> advancedValues = null;
    //endregion

    //region Constructors
    public NoolyWeatherFilter(){
        // Initialize the simple values with all values from 1 to 5
        simpleValues = new ArrayList<Integer>();
        simpleValues.add(1);
        simpleValues.add(2);
        simpleValues.add(3);
        simpleValues.add(4);
        simpleValues.add(5);

        // If we have a location cached (either in Android or internally), use it
        Location availableLocation = GisServices.getLastKnownLocation(AppContextHolder.appContext, true);
        if(availableLocation != null && isLocationSupported(availableLocation.getLatitude(), availableLocation.getLongitude())){
            location = new LocationValue(availableLocation);
            useCurrentLocation = true;
        }
        else{
            // if we do not have a cached location, or if it is outside the supported area, set a fixed default location
            location = new LocationValue(37420445, -122083978);
            useCurrentLocation = false;
        }

        // remove the accuracy, since we don't need it here
        location.enabled = false;
        location.radius = 0;
    }
    //endregion

    //region Public Methods
    public void deserialize(String serialized) {
        // A null string leaves the defaults. Positions are fixed, e.g.
        // "120!false!<loc>!true!Below!Celsius!10.0!true!Simple!1;2;!NULL!". Fewer than eleven
        // fields throws.
        if (serialized != null) {
            String[] args = serialized.split("!");
            durationMinutes = Integer.valueOf(args[0]);
            // Boolean.valueOf gives false for any text other than "true" in any case.
            useCurrentLocation = Boolean.valueOf(args[1]);
            if(!useCurrentLocation)
            {
                location = new LocationValue();
                location.setFromString(args[2]);
            }
            else{
                // With the current location in use, the cached location set by the constructor is
                // dropped and getLocation returns null.
                location = null;
            }

            temperatureFilterEnabled = Boolean.valueOf(args[3]);
            // When a filter is disabled its slots hold "NULL" and are skipped, so the earlier
            // values stay.
            if(temperatureFilterEnabled){
                temperatureRatio = TemperatureFilterRatio.valueOf(args[4]);
                temperatureType = TemperatureType.valueOf(args[5]);
                temperatureThreshold = Double.valueOf(args[6]);
            }

            precipitationFilterEnabled = Boolean.valueOf(args[7]);
            if(precipitationFilterEnabled){
                precipitationMode = PrecipitationFilterMode.valueOf(args[8]);
                if(PrecipitationFilterMode.Simple == precipitationMode){
                    // Only the list of the chosen mode is replaced; the other keeps its earlier
                    // value.
                    simpleValues = parseList(args[9]);
                }
                else if(PrecipitationFilterMode.Advanced == precipitationMode){
                    advancedValues = parseList(args[10]);
                }
            }
        }
    }

    public boolean isLocationSupported(double latitude, double longitude){
        // The following are used to eliminate locations outside of the continental US of A
        boolean supported = true;
        // Bounds are inclusive, e.g. (40, -100) is supported, while (51.5, -0.1) fails on
        // longitude.
        if(latitude < 20 || latitude > 55){
            supported = false;
        }
        else if(longitude < -130 || longitude > -60){
            supported = false;
        }

        return supported;
    }

    private String serializeList(ArrayList<Integer> list){
        // E.g. [1, 3] gives "1;3;", and a null or empty list gives "NULL", so an empty list parses
        // back empty and a null list also comes back as an empty list.
        String serialized = "NULL";
        if(list != null && list.size() > 0){
            StringBuilder sb = new StringBuilder();
            for(Integer i:list){
                sb.append(i);
                sb.append(";");
            }
            serialized = sb.toString();
        }

        return serialized;
    }

    private ArrayList<Integer> parseList(String serialized){
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (serialized != null) {
            String[] args = serialized.split(";");
            for(String str:args){
                // "NULL" and values that are not integers are skipped, so both give an empty list
                // instead of null.
                if("NULL".compareTo(str) != 0){
                    try {
                        int value = Integer.valueOf(str);
                        result.add(value);
                    } catch (Exception e) {
                        LogServices.debug("Can't parse integer value {" + str + "}");
                    }
                }
            }
        }
        return result;
    }
    //endregion

    //region Properties
    public void setPrecipitationFilterEnabled(boolean precipitationFilterEnabled) {
        this.precipitationFilterEnabled = precipitationFilterEnabled;
    }

    public void setTemperatureFilterEnabled(boolean temperatureFilterEnabled) {
        this.temperatureFilterEnabled = temperatureFilterEnabled;
    }

    public int getDurationIndex(){
        // An exact level returns its index; between levels the lower one is chosen, e.g. 100
        // minutes finds 120 at index 6 and returns 5. Below 5 gives 0, and so does anything above
        // 1080, because the loop then ends.
        for(int i=0;i<minuteLevels.length;i++) {
            if(minuteLevels[i] == durationMinutes){
                return i;
            }
            if(minuteLevels[i] > durationMinutes){
                return Math.max(0, i-1);
            }
        }
        return 0;
    }

    public void setDurationIndex(int index){
        // The index must be between 0 and 10 or this throws.
        this.durationMinutes = minuteLevels[index];
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public PrecipitationFilterMode getPrecipitationMode() {
        return precipitationMode;
    }

    public void setPrecipitationMode(PrecipitationFilterMode precipitationMode) {
        this.precipitationMode = precipitationMode;
    }

    public TimeInterval getRefreshInterval(){
        TimeInterval i = new TimeInterval();
        i.setUnit(TimeInterval.TimeUnitEnum.Minutes);
        // E.g. 120 minutes gives index 6 and a 30-minute interval.
        i.setValue(minuteIntervals[getDurationIndex()]);
        return i;
    }

    public LocationValue getLocation() {
        return location;
    }

    public void setLocation(LocationValue location) {
        this.location = location;
    }

    public ArrayList<Integer> getSimpleValues() {
        return simpleValues;
    }

    public void setSimpleValues(ArrayList<Integer> simpleValues) {
        this.simpleValues = simpleValues;
    }

    public ArrayList<Integer> getAdvancedValues() {
        return advancedValues;
    }

    public void setAdvancedValues(ArrayList<Integer> advancedValues) {
        this.advancedValues = advancedValues;
    }

    public TemperatureFilterRatio getTemperatureRatio() {
        return temperatureRatio;
    }

    public void setTemperatureRatio(TemperatureFilterRatio temperatureRatio) {
        this.temperatureRatio = temperatureRatio;
    }

    public double getTemperatureThreshold() {
        return temperatureThreshold;
    }

    public TemperatureType getTemperatureType() {
        return temperatureType;
    }

    public void setTemperatureType(TemperatureType temperatureType) {
        this.temperatureType = temperatureType;
    }

    public void setTemperatureThreshold(double temperatureThreshold) {
        this.temperatureThreshold = temperatureThreshold;
    }

    public boolean isUseCurrentLocation() {
        return useCurrentLocation;
    }

    public void setUseCurrentLocation(boolean useCurrentLocation) {
        this.useCurrentLocation = useCurrentLocation;
    }

    public boolean isPrecipitationFilterEnabled() {
        return precipitationFilterEnabled;
    }

    public boolean isTemperatureFilterEnabled() {
        return temperatureFilterEnabled;
    }
    //endregion

    //region Overridden Methods
    @Override
    public String toString() {
        // The location slot is filled only when a stored location is in use. Enum values print
        // their names, and the trailing '!' yields no extra part when split, so deserialize sees
        // exactly eleven fields.
        return "" + durationMinutes + "!" + useCurrentLocation + "!" + ((!useCurrentLocation && location != null)? location.toString():"NULL") + "!" +
                temperatureFilterEnabled + "!" + (temperatureFilterEnabled?temperatureRatio:"NULL") + "!" + (temperatureFilterEnabled?temperatureType:"NULL") + "!" + (temperatureFilterEnabled?temperatureThreshold:"NULL") + "!" +
                precipitationFilterEnabled + "!" + (precipitationFilterEnabled?precipitationMode:"NULL") + "!" +
                (precipitationFilterEnabled && PrecipitationFilterMode.Simple == precipitationMode?serializeList(simpleValues):"NULL") + "!" + (precipitationFilterEnabled && PrecipitationFilterMode.Advanced == precipitationMode?serializeList(advancedValues):"NULL") + "!";
    }
    //endregion
}
