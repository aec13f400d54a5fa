package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifier metadata carried across the binder. The parcel layout is the field order in
 * writeToParcel, and readFromParcel must follow it exactly.
 */
public class IdentifierInfo implements Parcelable {
	public String name;
	public String description;
	public String schema;
	public boolean multiValued;
	public Duration timeProjectionWindow;
	public int locationProjectionRadius;
	public int maxAge;
	public int maxItemCount;
	public boolean encrypted;

	/**
	 * Rebuilds instances through the package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<IdentifierInfo> CREATOR = new IdentifierInfo$1();

	/**
	 * Read from a Parcel
	 * 
	 * @param in
	 *            The Parcel to read from.
	 */
	IdentifierInfo(final Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Leaves the strings and timeProjectionWindow null, the numbers 0 and the flags false.
	 */
	public IdentifierInfo() {
	}

	/**
	 * @summary Constructor.
	 * @param name
	 *            The identifier name.
	 * @param description
	 *            The identifier description.
	 * @param schema
	 *            The identifier schema.
	 * @param multiValued
	 *            Indicates that the identifier holds multiple values.
	 * @param timeProjectionWindow
	 *            The time projection window.
	 * @param locationProjectionRadius
	 *            The location projection radius.
	 * @param maxAge
	 *            The maximum age of items.
	 * @param maxItemCount
	 *            The maximum number of items.
	 * @param encrypted
	 *            Indicates that the data is encrypted.
	 */
	public IdentifierInfo(String name, String description, String schema,
			boolean multiValued, Duration timeProjectionWindow,
			int locationProjectionRadius, int maxAge, int maxItemCount,
			boolean encrypted) {
		setName(name);
		setDescription(description);
		setSchema(schema);
		setMultiValued(multiValued);
		setTimeProjectionWindow(timeProjectionWindow);
		setLocationProjectionRadius(locationProjectionRadius);
		setMaxAge(maxAge);
		setMaxItemCount(maxItemCount);
		setEncrypted(encrypted);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public boolean isMultiValued() {
		return multiValued;
	}

	public void setMultiValued(boolean multiValued) {
		this.multiValued = multiValued;
	}

	public Duration getTimeProjectionWindow() {
		return timeProjectionWindow;
	}

	public void setTimeProjectionWindow(Duration timeProjectionWindow) {
		this.timeProjectionWindow = timeProjectionWindow;
	}

	public int getLocationProjectionRadius() {
		return locationProjectionRadius;
	}

	public void setLocationProjectionRadius(int locationProjectionRadius) {
		this.locationProjectionRadius = locationProjectionRadius;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public int getMaxItemCount() {
		return maxItemCount;
	}

	public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(name);
		out.writeString(description);
		out.writeString(schema);
		// Booleans go through writeValue, which prefixes a type tag, so they must be read back
		// with readValue and not readInt.
		out.writeValue(new Boolean(multiValued));
		// writeValue also accepts null, so an unset window survives the round trip as null.
		out.writeValue(timeProjectionWindow);
		out.writeInt(locationProjectionRadius);
		out.writeInt(maxAge);
		out.writeInt(maxItemCount);
		out.writeValue(new Boolean(encrypted));
	}

	/**
	 * Read from the "in" Parcel. You must always read out the data in the same
	 * order that you wrote it to the Parcel in the writeToParcel() method.
	 * 
	 * @param in
	 *            Data source
	 */
	private void readFromParcel(final Parcel in) {
		name = in.readString();
		description = in.readString();
		schema = in.readString();
		// The cast unboxes the Boolean. writeToParcel always writes a non-null Boolean, so a
		// parcel it produced never yields null here.
		multiValued = (Boolean) in.readValue(Boolean.class.getClassLoader());
		timeProjectionWindow = (Duration) in.readValue(Duration.class
				.getClassLoader());
		// Three ints follow in a fixed order: radius, maxAge, maxItemCount. Since all are ints,
		// swapping any two shifts values without any error.
		locationProjectionRadius = in.readInt();
		maxAge = in.readInt();
		maxItemCount = in.readInt();
		encrypted = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}
}
