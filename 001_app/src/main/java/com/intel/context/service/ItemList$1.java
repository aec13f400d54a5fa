/*
 * Creator that rebuilds ItemList objects, whose Parcel constructor reads a typed list of items,
 * and allocates arrays.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemList$1 implements Parcelable.Creator<ItemList> {
	@Override
	public final ItemList createFromParcel(final Parcel in) {
		return new ItemList(in);
	}

	@Override
	public final ItemList[] newArray(final int size) {
		return new ItemList[size];
	}
}
