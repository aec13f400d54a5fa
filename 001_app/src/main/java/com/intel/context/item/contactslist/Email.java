/*
 * Holds a contact's personal, work and other email addresses as lists of strings that Gson fills
 * from the JSON keys in the annotations. Each list stays null until set, and its getter throws
 * NoSuchElementException while it is null; Contact's email getters call these after their own
 * check that the Email object exists.
 */
package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.NoSuchElementException;

public class Email {

    @SerializedName("personalEmail")
    private List<String> mPersonalEmail = null;

    @SerializedName("workEmail")
    private List<String> mWorkEmail = null;

    @SerializedName("otherEmail")
    private List<String> mOtherEmail = null;

    public final List<String> getPersonalEmail() {
        if (mPersonalEmail == null) {
            throw new NoSuchElementException("personalEmail Unavailable");
        }
        return mPersonalEmail;
    }

    public final List<String> getWorkEmail() {
        if (mWorkEmail == null) {
            throw new NoSuchElementException("workEmail Unavailable");
        }
        return mWorkEmail;
    }

    public final List<String> getOtherEmail() {
        if (mOtherEmail == null) {
            throw new NoSuchElementException("otherEmail Unavailable");
        }
        return mOtherEmail;
    }

    public final void setPersonalEmail(List<String> personalEmail) {
        this.mPersonalEmail = personalEmail;
    }

    public final void setWorkEmail(List<String> workEmail) {
        this.mWorkEmail = workEmail;
    }

    /**
     * Setters accept null, which puts the matching getter back into its throwing state.
     */
    public final void setOtherEmail(List<String> otherEmail) {
        this.mOtherEmail = otherEmail;
    }

}
