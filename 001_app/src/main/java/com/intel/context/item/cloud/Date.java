package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.ContextType;
import com.intel.context.item.cloud.date.TypeOfDay;

import java.util.NoSuchElementException;

/**
 * Class for holding cloud date.
 */
public final class Date extends CloudItem {

    /**
     * All four fields are required. The constructor passes each through a setter that throws
     * IllegalArgumentException on null, so a constructed Date holds no null fields.
     */
    @SerializedName("day")
    private String mDay = null;

    @SerializedName("partOfWeek")
    private String mPartOfWeek = null;

    @SerializedName("season")
    private String mSeason = null;

    @SerializedName("typeOfDay")
    private TypeOfDay mTypeOfDay = null;

    /**
     * Constructor for Date
     *
     * @param day       The day part of date
     * @param partWeek  The part of the week of the date
     * @param season    The season of the date i.e. Winter
     * @param typeOfDay The type of day to identify if it is like a holiday
     */
    public Date(String day, String partWeek, String season, TypeOfDay typeOfDay) {
        // Setters run in this order, and the first null argument stops construction with its own
        // message.
        this.setDay(day);
        this.setPartOfWeek(partWeek);
        this.setSeason(season);
        this.setTypeOfDay(typeOfDay);
    }

    /**
     * Method to get day for the date.
     *
     * @return String with day
     */
    public final String getDay() {
        return mDay;
    }

    /**
     * Method to get the part of the week for the date.
     *
     * @return String with part of week
     */
    public final String getPartOfWeek() {
        return mPartOfWeek;
    }

    /**
     * Method to get the season for the date.
     *
     * @return String with the season
     */
    public final String getSeason() {
        return mSeason;
    }

    /**
     * Method to know if it is a holiday.
     *
     * @return true if it is a holiday, false if it is not a holiday
     */
    public final boolean isHoliday() {
        // The setter rejects null, so this only fires if the field was never assigned. It then
        // reads as NoSuchElementException rather than a NullPointerException.
        if (mTypeOfDay == null) {
            throw new NoSuchElementException("typeOfDay is unavailable");
        }
        // The match ignores case, so "Holiday" and "HOLIDAY" both count. Any other type gives
        // false. getType() must return non-null here, or the call throws NullPointerException.
        return mTypeOfDay.getType().equalsIgnoreCase("holiday");
    }

    /**
     * Method for getting the type of day.
     *
     * @return TypeOfDay object with day type info
     */
    public final TypeOfDay getTypeOfDay() {
        return mTypeOfDay;
    }

    /**
     * Method for getting the Context Type.
     *
     * @return type of cloud context.
     */
    @Override
    public final String getContextType() {
        // Each CloudItem subclass returns its own ContextType entry; this one is DATE.
        return ContextType.DATE.getIdentifier();
    }

    /**
     * Method for setting the day for the date.
     *
     * @param day A non null string with the day for the date
     */
    public final void setDay(String day) {
        if (day == null) {
            throw new IllegalArgumentException(
                    "day can't be null");
        }
        mDay = day;
    }

    /**
     * Method for setting the part of the week for the date.
     *
     * @param partOfWeek A non null string with the part of week for the date
     */
    public final void setPartOfWeek(String partOfWeek) {
        if (partOfWeek == null) {
            throw new IllegalArgumentException(
                    "partOfWeek can't be null");
        }
        mPartOfWeek = partOfWeek;
    }

    /**
     * Method for setting the season associated with the date.
     *
     * @param season A non null string with the season associated with the date
     */
    public final void setSeason(String season) {
        if (season == null) {
            throw new IllegalArgumentException(
                    "season can't be null");
        }
        mSeason = season;
    }

    /**
     * Method for setting the type of day associated with the date.
     *
     * @param nameOfDay A non null object with the type of day associated with the date
     */
    public final void setTypeOfDay(TypeOfDay nameOfDay) {
        if (nameOfDay == null) {
            throw new IllegalArgumentException(
                    "typeOfDay can't be null");
        }
        mTypeOfDay = nameOfDay;
    }
}
