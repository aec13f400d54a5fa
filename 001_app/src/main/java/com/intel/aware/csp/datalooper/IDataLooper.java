/*
 * Looper contract: start with a Context, a JSON callback and options; stop; and hold a caller tag.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;

/**
 * Interface for DataLooper
 *
 */
public interface IDataLooper {
    void start(Context context, IDataLooper$Callback callback, String options) throws Exception;
    void stop();

    void setTag(Object tag);
    Object getTag();
}
