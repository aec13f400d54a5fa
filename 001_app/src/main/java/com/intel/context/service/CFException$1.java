/*
 * Serves as CFException's CREATOR, rebuilding exceptions from parcels through the package-private
 * parcel constructor.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates CFException instances from parcels.
 */
final class CFException$1 implements Parcelable.Creator<CFException> {

    public final CFException createFromParcel(final Parcel in) {
        return new CFException(in);
    }

    public final CFException[] newArray(final int size) {
        // Slots all start as null.
        return new CFException[size];
    }
}
