package com.intel.context.item.calendar;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding calendar event info.
 */

public final class CalendarEvent {

    @SerializedName("startDate")
    private String mStartDate;

    @SerializedName("endDate")
    private String mEndDate;

    /**
     * Optional fields start as null and stay null until their setters are called. Their getters
     * return null rather than throwing.
     */
    @SerializedName("duration")
    private String mDuration = null;

    @SerializedName("title")
    private String mTitle = null;

    @SerializedName("description")
    private String mDescription = null;

    @SerializedName("location")
    private String mLocation = null;

    @SerializedName("timeZone")
    private String mTimeZone = null;

    /**
     * CalendarEvent Constructor.
     * @param startDate A non null string with the start date of the event
     * @param endDate A non null string with the end date of the event
     */
    public CalendarEvent(String startDate, String endDate) {
        // Start and end dates are required. The optional fields are left null.
        setStartDate(startDate);
        setEndDate(endDate);
    }

    /**
     * Set the startDate of the calendar event.
     * @param startDate A non null string with the start date of the event
     */
    public final void setStartDate(String startDate) {
        // Dates are kept as plain strings. No parsing, no format check, and no check that the
        // start comes before the end. Only null is rejected, so an empty string passes.
        if (startDate == null) {
            throw new IllegalArgumentException(
                    "StartDate can not be null");
        }
        mStartDate = startDate;
    }

    /**
     * Set the EndDate of the calendar event.
     * @param endDate A non null string with the end date of the event
     */
    public final void setEndDate(String endDate) {
        // Same rule as the start date. If startDate was null, construction already failed before
        // this runs.
        if (endDate == null) {
            throw new IllegalArgumentException(
                    "EndDate can not be null");
        }
        mEndDate = endDate;
    }

    /**
     * Retrieve the start date of the calendar event.
     *
     * @return the start date of the calendar event.
     */
    public final String getStartDate() {
        return mStartDate;
    }

    /**
     * Retrieve the end date of the calendar event.
     *
     * @return the end date of the calendar event.
     */
    public final String getEndDate() {
        return mEndDate;
    }

    /**
     * Retrieve the duration of the calendar event.
     *
     * @return the duration of the calendar event or null if not available.
     */
    public final String getDuration() {
        // Duration is stored separately and is not derived from the start and end dates, so it may
        // disagree with them.
        return mDuration;
    }

    /**
     * Retrieve the title of the calendar event.
     *
     * @return the title of the calendar event or null if not available.
     */
    public final String getTitle() {
        return mTitle;
    }

    /**
     * Set the duration of the calendar event.
     *
     * @param duration duration of the calendar event.
     */

    public final void setDuration(String duration){
        // Unlike the date setters, the optional setters accept null, which clears the value.
        mDuration = duration;
    }

    /**
     * Set the title of the calendar event.
     *
     * @param title title of the calendar event.
     */

    public final void setTitle(String title){
        mTitle = title;
    }

    /**
     * Retrieve the description of the calendar event.
     *
     * @return the description of the calendar event or null if not available.
     */
    public final String getDescription() {
        return mDescription;
    }

    /**
     * Set the description of the calendar event.
     *
     * @param description description of the calendar event.
     */

    public final void setDescription(String description){
        mDescription = description;
    }

    /**
     * Retrieve the location of the calendar event.
     *
     * @return the location of the calendar event or null if not available.
     */
    public final String getLocation() {
        return mLocation;
    }

    /**
     * Set the location of the calendar event.
     *
     * @param location location of the calendar event.
     */

    public final void setLocation(String location){
        mLocation = location;
    }

    /**
     * Retrieve the timezone of the calendar event.
     *
     * @return the timezone of the calendar event or null if not available.
     */
    public final String getTimezone() {
        return mTimeZone;
    }

    /**
     * Set the timezone of the calendar event.
     *
     * @param timezone timezone of the calendar event.
     */

    public final void setTimezone(String timezone){
        mTimeZone = timezone;
    }

}
