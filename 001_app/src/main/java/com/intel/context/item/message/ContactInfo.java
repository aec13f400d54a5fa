package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * <code>ContactInfo</code> holds the contact of a message: its phone number
 * and, when available, its name.
 */
public class ContactInfo {

    @SerializedName("phoneNumber")
    private String mPhoneNumber = null;
    @SerializedName("name")
    private String mName = null;

    /**
     * The setter's null check runs here, so no instance has a null phone number, and
     * getPhoneNumber never returns null.
     */
    public ContactInfo(String phoneNumber) {
        setPhoneNumber(phoneNumber);
    }

    public final void setPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            throw new IllegalArgumentException(
                    "Message.contactInfo 'phoneNumber' parameter can not be null");
        }
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * @return the phoneNumber
     */
    public final String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * @return the name
     * @throws NoSuchElementException
     *             when this information is not available
     */
    public final String getName() {
        if (mName == null) {
            throw new NoSuchElementException(
                    "Message.contactInfo 'name'  Unavailable");
        }
        return mName;
    }

    /**
     * Set the name field
     * 
     * @param name
     *            Name
     */
    public final void setName(String name) {
        // Null is accepted and puts the name back to unavailable, so getName throws again. An
        // empty string is returned as given.
        this.mName = name;
    }

}
