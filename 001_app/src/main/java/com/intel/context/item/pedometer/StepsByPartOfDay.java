package com.intel.context.item.pedometer;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * <code>StepsByPartOfDay</code> represents the number of steps
 * (<code>Integer</code> type) per part of the day.
 */

public class StepsByPartOfDay {

    /**
     * Each part is boxed so that null ("unavailable") stays distinct from a real count of zero. A
     * zero count is returned normally.
     */
    @SerializedName("midnight")
    private Integer midnight = null;
    @SerializedName("morning")
    private Integer morning = null;
    @SerializedName("noon")
    private Integer noon = null;
    @SerializedName("afternoon")
    private Integer afternoon = null;
    @SerializedName("evening")
    private Integer evening = null;
    @SerializedName("night")
    private Integer night = null;

    /**
     * @param midnight the midnight to set
     */
    public final void setMidnight(int midnight) {
        // The setters take int, so once a part is set it cannot be made unavailable again. No
        // range check: negative counts are stored as given.
        this.midnight = midnight;
    }

    /**
     * @param morning the morning to set
     */
    public final void setMorning(int morning) {
        this.morning = morning;
    }

    /**
     * @param night the night to set
     */
    public final void setNight(int night) {
        this.night = night;
    }

    /**
     * @param noon the noon to set
     */
    public final void setNoon(int noon) {
        this.noon = noon;
    }

    /**
     * @param afternoon the afternoon to set
     */
    public final void setAfternoon(int afternoon) {
        this.afternoon = afternoon;
    }

    /**
     * @param evening the evening to set
     */
    public final void setEveninig(int evening) {
        // Pairs with getEveninig. Both names are used as spelled, and only the "evening"
        // serialized key refers to this field.
        this.evening = evening;
    }

    /**
     * @return the midnight
     * @throws NoSuchElementException when this information is not available
     */
    public final int getMidnight() {
        // Without this check, unboxing null would throw NullPointerException. Callers get
        // NoSuchElementException instead, the same as every other part.
        if (midnight == null) {
            throw new NoSuchElementException("midnight Unavailable");
        }
        return midnight;
    }

    /**
     * @return the morning
     * @throws NoSuchElementException when this information is not available
     */
    public final int getMorning() {
        if (morning == null) {
            throw new NoSuchElementException("morning Unavailable");
        }
        return morning;
    }

    /**
     * @return the night
     * @throws NoSuchElementException when this information is not available
     */
    public final int getNight() {
        if (night == null) {
            throw new NoSuchElementException("night Unavailable");
        }
        return night;
    }

    /**
     * @return the noon
     * @throws NoSuchElementException when this information is not available
     */
    public final int getNoon() {
        if (noon == null) {
            throw new NoSuchElementException("noon Unavailable");
        }
        return noon;
    }

    /**
     * @return the afternoon
     * @throws NoSuchElementException when this information is not available
     */
    public final int getAfternoon() {
        if (afternoon == null) {
            throw new NoSuchElementException("afternoon Unavailable");
        }
        return afternoon;
    }

    /**
     * @return the evening
     * @throws NoSuchElementException when this information is not available
     */
    public final int getEveninig() {
        if (evening == null) {
            throw new NoSuchElementException("evening Unavailable");
        }
        return evening;
    }
}
