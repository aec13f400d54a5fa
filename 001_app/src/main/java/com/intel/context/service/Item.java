package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A single item of a data set.
 */
public class Item implements Parcelable {

	public DataSetIdent dataSet;
	public LocationCoordinate referenceLocation;
	public DateTime referenceTime;
	public DateTime createdTime;
	public DateTime receivedTime;
	public String value;

	public static final Parcelable.Creator<Item> CREATOR = new Item$1();

	/**
	 * Read from a Parcel
	 * 
	 * @param in
	 *            The Parcel to read from.
	 */
	Item(final Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Only referenceTime gets a default; the other fields stay null.
	 */
	public Item() {
		this.referenceTime = new DateTime();
	}

	/**
	 * A single item of a data set.
	 * 
	 * @param dataSet
	 *            The data set of the item
	 * @param referenceLocation
	 *            The location coordinate of the item
	 * @param referenceTime
	 *            The reference time of the item
	 * @param createdTime
	 *            The time when the item was created
	 * @param receivedTime
	 *            The time the item was received
	 * @param value
	 *            The value of the item
	 */
	public Item(DataSetIdent dataSet, LocationCoordinate referenceLocation,
			DateTime referenceTime, DateTime createdTime, DateTime receivedTime,
			String value) {

		// The value goes through setValue, which ignores null, so a null value leaves the field
		// null here.
		this.setDataSet(dataSet);
		this.setReferenceLocation(referenceLocation);
		this.setCreatedTime(createdTime);
		this.setReceivedTime(receivedTime);
		this.setValue(value);
		this.setReferenceTime(referenceTime);
	}

	public DataSetIdent getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSetIdent dataSet) {
		this.dataSet = dataSet;
	}

	public LocationCoordinate getReferenceLocation() {
		return referenceLocation;
	}

	public void setReferenceLocation(LocationCoordinate referenceLocation) {
		this.referenceLocation = referenceLocation;
	}

	public DateTime getReferenceTime() {
		return referenceTime;
	}

	public void setReferenceTime(DateTime referenceTime) {
		this.referenceTime = referenceTime;
	}

	public DateTime getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(DateTime createdTime) {
		this.createdTime = createdTime;
	}

	public DateTime getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(DateTime receivedTime) {
		this.receivedTime = receivedTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// writeValue is used for every object field so that nulls survive the round trip;
		// readFromParcel reads them back in the same order.
		out.writeValue(this.dataSet);
		out.writeValue(this.referenceLocation);
		out.writeValue(this.referenceTime);
		out.writeValue(this.createdTime);
		out.writeValue(this.receivedTime);
		out.writeString(this.value);
	}

	/**
	 * Read from the "in" Parcel. You must always read out the data in the same
	 * order that you wrote it to the Parcel in the writeToParcel() method.
	 * 
	 * @param in
	 *            Data source
	 */
	private void readFromParcel(final Parcel in) {
		// The Parcel constructor does not run the no-arg one, so a null referenceTime in the
		// parcel stays null.
		dataSet = (DataSetIdent) in.readValue(DataSetIdent.class
				.getClassLoader());
		this.referenceLocation = (LocationCoordinate) in
				.readValue(LocationCoordinate.class.getClassLoader());
		referenceTime = (DateTime) in.readValue(DateTime.class.getClassLoader());
		this.createdTime = (DateTime) in.readValue(DateTime.class
				.getClassLoader());
		receivedTime = (DateTime) in.readValue(DateTime.class.getClassLoader());
		this.value = in.readString();
	}

	/**
	 * A null argument is ignored and the current value kept, so setValue cannot clear the value.
	 */
	public void setValue(String value) {
		if (value != null) {
			this.value = value;
		}
	}

	public String getValue() {
		return this.value;
	}
}
