package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines a location constraint on a data set, given by a constraint type,
 * north-west and south-east coordinates and a radius.
 */
public class LocationConstraint implements Parcelable {

	/**
	 * The no-arg constructor leaves type, nw and se null and radius at 0.0.
	 */
	public LocationConstraint$ConstraintType type;
	public LocationCoordinate nw;
	public LocationCoordinate se;
	public double radius;

	public static final Parcelable.Creator<LocationConstraint> CREATOR = new LocationConstraint$1();

	/**
	 * Read from a Parcel
	 * 
	 * @param in
	 *            The Parcel to read from.
	 */
	LocationConstraint(final Parcel in) {
		readFromParcel(in);
	}

	public LocationConstraint() {
	}

	/**
	 * @param type
	 *            The 'type' of location constraint.
	 * @param nw
	 *            The North-West location.
	 * @param se
	 *            The South-East location.
	 * @param radius
	 *            The radius.
	 */
	public LocationConstraint(LocationConstraint$ConstraintType type, LocationCoordinate nw,
			LocationCoordinate se, double radius) {
		this.type = type;
		this.nw = nw;
		this.se = se;
		this.radius = radius;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// The enum goes through writeValue, which stores it as a Serializable; nw and se may be
		// null.
		out.writeValue(this.type);
		out.writeValue(this.nw);
		out.writeValue(this.se);
		// radius is a primitive, so it is written raw and read back with readDouble at the same
		// position.
		out.writeDouble(this.radius);
	}

	/**
	 * Read from the "in" Parcel. You must always read out the data in the same
	 * order that you wrote it to the Parcel in the writeToParcel() method.
	 * 
	 * @param in
	 *            Data source
	 */
	private void readFromParcel(final Parcel in) {
		this.type = (LocationConstraint$ConstraintType) in.readValue(LocationConstraint$ConstraintType.class
				.getClassLoader());
		this.nw = (LocationCoordinate) in.readValue(LocationCoordinate.class
				.getClassLoader());
		this.se = (LocationCoordinate) in.readValue(LocationCoordinate.class
				.getClassLoader());
		this.radius = in.readDouble();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (!(other instanceof LocationConstraint)) {
			return false;
		}
		LocationConstraint loc2 = (LocationConstraint) other;
		// type, nw and se may be null; two null values count as equal.
		// radius is compared with !=, so a NaN radius never matches, while 0.0 equals -0.0.
		if (!same(this.type, loc2.type) || !same(this.nw, loc2.nw)
				|| !same(this.se, loc2.se) || this.radius != loc2.radius) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = (this.type == null) ? 0 : this.type.hashCode();
		// nw and se are left out; 0.0 and -0.0 compare equal, so both hash to 0.
		result = 31 * result + (this.radius == 0.0 ? 0 : Double.valueOf(this.radius).hashCode());
		return result;
	}

	private static boolean same(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}
}
