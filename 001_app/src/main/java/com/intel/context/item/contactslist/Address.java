/*
 * Holds a contact's home, work and other addresses as lists of strings, filled by Gson from the
 * JSON keys named in the annotations. Every list starts null, and each getter throws
 * NoSuchElementException until a setter or the JSON supplies it; Contact's address getters pass
 * that exception on to their callers.
 */
package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.NoSuchElementException;

public class Address {

    @SerializedName("homeAddress")
    private List<String> mHomeAddress = null;

    @SerializedName("workAddress")
    private List<String> mWorkAddress = null;

    @SerializedName("otherAddress")
    private List<String> mOtherAddress = null;

    /**
     * Returns the stored list itself, so an empty list comes back normally and only null throws.
     */
    public final List<String> getHomeAddress() {
        if (mHomeAddress == null) {
            throw new NoSuchElementException("homeAddresses Unavailable");
        }
        return mHomeAddress;
    }

    public final List<String> getWorkAddress() {
        if (mWorkAddress == null) {
            throw new NoSuchElementException("workAddress Unavailable");
        }
        return mWorkAddress;
    }

    public final List<String> getOtherAddress() {
        if (mOtherAddress == null) {
            throw new NoSuchElementException("otherAddress Unavailable");
        }
        return mOtherAddress;
    }

    public final void setHomeAddress(List<String> homeAddress) {
        this.mHomeAddress = homeAddress;
    }

    public final void setWorkAddress(List<String> workAddress) {
        this.mWorkAddress = workAddress;
    }

    public final void setOtherAddress(List<String> otherAddress) {
        this.mOtherAddress = otherAddress;
    }

}
