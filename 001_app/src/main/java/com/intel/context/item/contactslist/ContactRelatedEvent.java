package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * Name and date are both optional. The setters accept null, and each getter throws
 * NoSuchElementException while its field is null. The date is kept as a plain string with no
 * parsing or format check.
 */
public final class ContactRelatedEvent {

    @SerializedName("name")
    private String mName = null;

    @SerializedName("date")
    private String mDate = null;

    /**
     * Gets the event's date information.
     *
     * @return Event's date information
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final String getDate() {
        if (mDate == null) {
            throw new NoSuchElementException("date Unavailable");
        }

        return mDate;
    }

    /**
     * Gets the event's name.
     *
     * @return Event's name.
     * @throws NoSuchElementException If there is no such value, it throws
     * {@link NoSuchElementException}
     */
    public final String getName() {
        if (mName == null) {
            throw new NoSuchElementException("name Unavailable");
        }

        return mName;
    }

    /**
     * Assigns given string value to events name field.
     *
     *
     * @param name Event's name
     */
    public final void setName(String name) {
        this.mName = name;
    }

    /**
     * Assigns given string value to events date field.
     *
     *
     * @param date Event's date
     */
    public final void setDate(String date) {
        this.mDate = date;
    }

}
