package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ItemList implements Parcelable {

	/**
	 * The list is initialised before the Parcel constructor body runs, so readTypedList always has
	 * a list to fill.
	 */
	private List<Item> inner = new ArrayList<Item>();

	public static final Parcelable.Creator<ItemList> CREATOR = new ItemList$1();

	public ItemList() {
	}

	/**
	 * Read from a Parcel
	 * 
	 * @param in
	 *            The Parcel to read from.
	 */
	ItemList(final Parcel in) {
		readFromParcel(in);
	}

	public int count() {
		return inner.size();
	}

	public boolean isEmpty() {
		return inner.isEmpty();
	}

	public void clear() {
		inner.clear();
	}

	public void remove(Item item) {
		// Item has no equals of its own, so this removes by identity and only the first
		// occurrence.
		inner.remove(item);
	}

	public void append(Item item) {
		inner.add(item);
	}

	/**
	 * front, back and at throw IndexOutOfBoundsException on an empty list; back then asks for
	 * index -1.
	 */
	public Item front() {
		return inner.get(0);
	}

	public Item back() {
		return inner.get(count() - 1);
	}

	public Item at(int position) {
		return inner.get(position);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeTypedList(inner);
	}

	/**
	 * Read from the "in" Parcel. You must always read out the data in the same
	 * order that you wrote it to the Parcel in the writeToParcel() method.
	 * 
	 * @param in
	 *            Data source
	 */
	private void readFromParcel(final Parcel in) {
		in.readTypedList(inner, Item.CREATOR);
	}
}
