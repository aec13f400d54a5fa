/*
 * Bundles a mode, an index and an enroll code from the udg option types into a user-defined
 * gesture context item. Only the constructor sets the three values, storing them as given with no
 * null checks, and Gson serializes them under mode, index and enrollCode.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

public class UDGItem extends Item {
    @SerializedName("mode")
    private Mode mMode;
    @SerializedName("index")
    private Index mIndex;
    @SerializedName("enrollCode")
    private EnrollCode mEnrollCode;

    public UDGItem(Mode mode, Index index, EnrollCode enrollCode) {
        mMode = mode;
        mIndex = index;
        mEnrollCode = enrollCode;
    }

    public Mode getMode() {
        return mMode;
    }

    public Index getIndex() {
        return mIndex;
    }

    public EnrollCode getEnrollCode() {
        return mEnrollCode;
    }

    @Override
    public String getContextType() {
        return ContextType.USER_DEFINED_GESTURE.getIdentifier();
    }
}
