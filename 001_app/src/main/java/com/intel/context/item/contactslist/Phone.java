/*
 * Holds a contact's home, work, other and mobile phone numbers as four lists of strings that Gson
 * fills from the annotated JSON keys. Each getter throws NoSuchElementException while its list is
 * null, so a Phone with only mobile numbers still throws for the other three; Contact's phone
 * getters reach these only after checking that the Phone itself is set.
 */
package com.intel.context.item.contactslist;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.NoSuchElementException;

public class Phone {

    @SerializedName("homePhone")
    private List<String> mHomePhone = null;

    @SerializedName("workPhone")
    private List<String> mWorkPhone = null;

    @SerializedName("otherPhone")
    private List<String> mOtherPhone = null;

    @SerializedName("mobilePhone")
    private List<String> mMobilePhone = null;

    /**
     * Hands back the stored list itself rather than a copy, so edits by the caller change this
     * Phone.
     */
    public final List<String> getHomePhone() {
        if (mHomePhone == null) {
            throw new NoSuchElementException("homePhone Unavailable");
        }
        return mHomePhone;
    }

    public final List<String> getWorkPhone() {
        if (mWorkPhone == null) {
            throw new NoSuchElementException("workPhone Unavailable");
        }
        return mWorkPhone;
    }

    public final List<String> getOtherPhone() {
        if (mOtherPhone == null) {
            throw new NoSuchElementException("otherPhone Unavailable");
        }
        return mOtherPhone;
    }

    public final List<String> getMobilePhone() {
        if (mMobilePhone == null) {
            throw new NoSuchElementException("mobilePhone Unavailable");
        }
        return mMobilePhone;
    }

    public final void setHomePhone(List<String> homePhone) {
        this.mHomePhone = homePhone;
    }

    public final void setWorkPhone(List<String> workPhone) {
        this.mWorkPhone = workPhone;
    }

    public final void setOtherPhone(List<String> otherPhone) {
        this.mOtherPhone = otherPhone;
    }

    /**
     * Passing null here makes getMobilePhone throw again.
     */
    public final void setMobilePhone(List<String> mobilePhone) {
        this.mMobilePhone = mobilePhone;
    }

}
