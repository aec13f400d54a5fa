package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.ContextType;
import com.intel.context.item.cloud.weather.WeatherUnit;

import java.util.NoSuchElementException;

/**
 * Class for holding cloud weather info.
 */
public final class Weather extends CloudItem {

    /**
     * No constructor is declared, so every field starts null and is optional. None of the setters
     * rejects null.
     */
    @SerializedName("condition")
    private String mCondition = null;

    @SerializedName("tag")
    private String mTag = null;

    /**
     * WeatherUnit fields are returned as they are, so their getters can return null. The Double
     * getters throw instead.
     */
    @SerializedName("precipIntensity")
    private WeatherUnit mPrecipIntensity = null;

    @SerializedName("temperature")
    private WeatherUnit mTemperature = null;

    @SerializedName("windSpeed")
    private WeatherUnit mWindSpeed = null;

    /**
     * Plain numbers are boxed Doubles so missing data stays null. Their getters throw
     * NoSuchElementException instead of returning 0.0.
     */
    @SerializedName("windBearing")
    private Double mWindBearing = null;

    @SerializedName("cloudCover")
    private Double mCloudCover = null;

    @SerializedName("humidity")
    private Double mHumidity = null;

    @SerializedName("pressure")
    private Double mPressure = null;

    @SerializedName("visibility")
    private WeatherUnit mVisibility = null;

    /**
     * Method for getting the condition of the weather.
     *
     * @return The condition of the weather
     */
    public final String getCondition() {
        return mCondition;
    }

    /**
     * Method for getting the tag of the weather.
     *
     * @return The weather tag
     */
    public final String getTag() {
        return mTag;
    }

    /**
     * Method for getting the wind bearing of the weather.
     *
     * @return The wind bearing of the weather
     */
    public final double getWindBearing() {
        // A real bearing of 0.0 is still returned; only a missing value throws.
        if (mWindBearing == null)
            throw new NoSuchElementException(
                    "windBearing is not available.");
        else
            return mWindBearing.doubleValue();
    }

    /**
     * Method for getting the cloud cover of the weather.
     *
     * @return The cloud cover of the weather
     */
    public final double getCloudCover() {
        if (mCloudCover == null)
            throw new NoSuchElementException(
                    "cloudCover is not available.");
        else
            return mCloudCover.doubleValue();
    }

    /**
     * Method for getting the humidity of the weather.
     *
     * @return The humidity of the weather
     */
    public final double getHumidity() {
        if (mHumidity == null)
            throw new NoSuchElementException(
                    "humidity is not available.");
        else
            return mHumidity.doubleValue();
    }

    /**
     * Method for getting the pressure of the weather.
     *
     * @return The pressure of the weather
     */
    public final double getPressure() {
        if (mPressure == null)
            throw new NoSuchElementException(
                    "pressure is not available.");
        else
            return mPressure.doubleValue();
    }

    /**
     * Method for getting the amount of rain or snow for weather.
     *
     * @return WeatherUnit Object with amount of rain or snow for weather
     */
    public final WeatherUnit getPrecipIntensity() {
        return mPrecipIntensity;
    }

    /**
     * Method for getting the temperature of the weather.
     *
     * @return WeatherUnit Object with temperature info for weather
     */
    public final WeatherUnit getTemperature() {
        return mTemperature;
    }

    /**
     * Method for getting the speed of the wind for weather.
     *
     * @return WeatherUnit Object with the speed of the wind for weather
     */
    public final WeatherUnit getWindSpeed() {
        return mWindSpeed;
    }

    /**
     * Method for getting the visibility level for weather.
     *
     * @return WeatherUnit Object with the visibility level for weather
     */
    public final WeatherUnit getVisibility() {
        return mVisibility;
    }

    /**
     * Method for setting the condition of the weather.
     *
     * @param condition A string with the condition of the weather
     */
    public final void setCondition(String condition) {
        // Condition and tag accept null, which clears them.
        mCondition = condition;
    }

    /**
     * Method for setting the tag of the weather.
     *
     * @param tag A string with the tag of the weather
     */
    public final void setTag(String tag) {
        mTag = tag;
    }

    /**
     * Method for setting the level of rain or snow for weather.
     *
     * @param precipIntensity A weatherUnit Object with the level of rain or snow for weather
     */
    public final void setPrecipIntensity(WeatherUnit precipIntensity) {
        mPrecipIntensity = precipIntensity;
    }

    /**
     * Method for setting the temperature level for weather.
     *
     * @param temperature A weatherUnit Object with the temperature level for weather
     */
    public final void setTemperature(WeatherUnit temperature) {
        mTemperature = temperature;
    }

    /**
     * Method for setting the speed of the wind for weather.
     *
     * @param windSpeed A weatherUnit Object with the speed of the wind for weather
     */
    public final void setWindSpeedMetric(WeatherUnit windSpeed) {
        // The setter name differs from getWindSpeed, but both use the same field. No unit
        // conversion happens here.
        mWindSpeed = windSpeed;
    }

    /**
     * Method for setting the wind bearing for weather.
     *
     * @param windBearing A double number with the bearing of the wind for weather
     */
    public final void setWindBearing(double windBearing) {
        // The numeric setters take primitives, so once set, these fields can never be cleared back
        // to null.
        mWindBearing = windBearing;
    }

    /**
     * Method for setting the cloud cover for weather.
     *
     * @param cloudCover A double number with the cloud cover for weather
     */
    public final void setCloudCover(double cloudCover) {
        // No range check is done. Cloud cover, humidity and pressure are stored as given, whatever
        // scale the source uses.
        mCloudCover = cloudCover;
    }

    /**
     * Method for setting the humidity level for weather.
     *
     * @param humidity A double number with the humidity level for weather
     */
    public final void setHumidity(double humidity) {
        mHumidity = humidity;
    }

    /**
     * Method for setting the pressure level for weather.
     *
     * @param pressure A double number with the pressure level for weather
     */
    public final void setPressure(double pressure) {
        mPressure = pressure;
    }

    /**
     * Method for setting the visibility level for weather.
     *
     * @param visibility A weatherUnit Object with the visibility level for weather
     */
    public final void setVisibility(WeatherUnit visibility) {
        mVisibility = visibility;
    }

    /**
     * Method for getting the Context Type.
     *
     * @return type of cloud context.
     */
    @Override
    public final String getContextType() {
        return ContextType.WEATHER.getIdentifier();
    }
}
