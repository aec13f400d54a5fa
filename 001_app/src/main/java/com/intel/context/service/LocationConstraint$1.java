/*
 * Creator that rebuilds LocationConstraint objects from a Parcel, reading type, corners and radius
 * in write order, and allocates typed arrays.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationConstraint$1 implements Parcelable.Creator<LocationConstraint> {
	@Override
	public final LocationConstraint createFromParcel(final Parcel in) {
		return new LocationConstraint(in);
	}

	@Override
	public final LocationConstraint[] newArray(final int size) {
		return new LocationConstraint[size];
	}
}
