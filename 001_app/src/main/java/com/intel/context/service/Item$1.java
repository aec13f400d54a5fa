/*
 * Creator that rebuilds Item objects through their package-private Parcel constructor and
 * allocates Item arrays.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

final class Item$1 implements Parcelable.Creator<Item> {
	@Override
	public final Item createFromParcel(final Parcel in) {
		return new Item(in);
	}

	@Override
	public final Item[] newArray(final int size) {
		return new Item[size];
	}
}
