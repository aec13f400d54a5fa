/*
 * Creator that the Parcel framework calls to rebuild IdentifierInfo objects through their
 * package-private Parcel constructor and to allocate typed arrays.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

final class IdentifierInfo$1 implements Parcelable.Creator<IdentifierInfo> {
	@Override
	public final IdentifierInfo createFromParcel(final Parcel in) {
		return new IdentifierInfo(in);
	}

	@Override
	public final IdentifierInfo[] newArray(final int size) {
		return new IdentifierInfo[size];
	}
}
