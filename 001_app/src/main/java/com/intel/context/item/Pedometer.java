/*
 * Records a pedometer context item: a current step count given at construction and an optional
 * breakdown of steps by part of day, held in a StepsByPartOfDay object. The first part-of-day
 * setter creates the breakdown object; until then every part-of-day getter throws
 * NoSuchElementException. Each of these getters and setters forwards to the matching slot of that
 * one shared object.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.pedometer.StepsByPartOfDay;

import java.util.NoSuchElementException;

public final class Pedometer extends Item {
    /**
     * Filled by the constructor's int argument, which lets getSteps unbox it without a null check.
     */
    @SerializedName("currentSteps")
    private Integer mCurrentSteps;
    /**
     * Stays null until a part-of-day setter creates it; all six part-of-day getters and setters
     * read and write this one object.
     */
    @SerializedName("partOfDay")
    private StepsByPartOfDay mPartOfDay;
    public Pedometer(int steps) {
        super();
        mCurrentSteps = steps;
    }
    @Override
    public final String getContextType() {
        return ContextType.PEDOMETER.getIdentifier();
    }
    public final int getMidnightSteps() {
        if (mPartOfDay == null) {
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getMidnight();
    }
    /**
     * Creates the breakdown on demand, so calling any one setter, for example
     * setMidnightSteps(40), makes all six getters stop throwing; the other five then return
     * whatever the new StepsByPartOfDay holds for their slot.
     */
    public final void setMidnightSteps(int midinight) {
        if (mPartOfDay == null) {
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setMidnight(midinight);
    }
    public final int getNightSteps() {
        if (mPartOfDay == null) {
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getNight();
    }
    public final void setNightSteps(int night) {
        if (mPartOfDay == null) {
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setNight(night);
    }
    public final int getMorningSteps() {
        if (mPartOfDay == null) {
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getMorning();
    }
    public final void setMorningSteps(int morning) {
        if (mPartOfDay == null) {
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setMorning(morning);
    }
    public final int getNoonSteps() {
        if (mPartOfDay == null) {
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getNoon();
    }
    public final void setNoonSteps(int noon) {
        if (mPartOfDay == null) {
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setNoon(noon);
    }
    public final int getAfternoonSteps() {
        if (mPartOfDay == null) {
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getAfternoon();
    }
    public final void setAfternoonSteps(int afternoon) {
        if (mPartOfDay == null) {
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setAfternoon(afternoon);
    }
    public final int getEveningSteps() {
        if (mPartOfDay == null) {
            throw new NoSuchElementException("partOfDay Unavailable");
        }
        return mPartOfDay.getEveninig();
    }
    public final void setEveningSteps(int evening) {
        if (mPartOfDay == null) {
            mPartOfDay = new StepsByPartOfDay();
        }
        mPartOfDay.setEveninig(evening);
    }
    public final int getSteps() {
        return mCurrentSteps;
    }
    public final void setSteps(int currentSteps) {
        mCurrentSteps = currentSteps;
    }
}
