package com.intel.context.item;

import aj.b_2;

import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

/**
 * All three values are fixed at construction with no null checks. The getters return exactly what
 * was passed, null included.
 */
public class UDGItem extends Item {
    @b_2(a = "mode")
    private Mode mMode;
    @b_2(a = "index")
    private Index mIndex;
    @b_2(a = "enrollCode")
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
