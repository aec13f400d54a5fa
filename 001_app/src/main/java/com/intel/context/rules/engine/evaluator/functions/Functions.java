package com.intel.context.rules.engine.evaluator.functions;

import android.location.Location;

import com.intel.context.item.LocationCurrent;

/**
 * Functions available to be used within rules syntax.
 */
public class Functions {
	public static final String UNIT_MILES = "miles";
	public static final String UNIT_METERS = "meters";
	/**
	 * Miles per meter, since 1 mile is 1609.344 m. For example, 1000 m * 0.000621371192 is about
	 * 0.621 miles.
	 */
	public static final double MILES = 0.000621371192;

	/* CONSTRUCTORS */
	public Functions() {

	    }

	/* UTILITIES METHODS */
	/**
	 * Calculates the distance between two {@link LocationCurrent} in meters or
	 * miles.
	 * 
	 * @param start
	 *            Location current
	 * @param end
	 *            Location current
	 * @param unit
	 *            String representation available as static fields in
	 *            Functions.
	 *            {@link Functions#UNIT_METERS}<br>
	 *            {@link Functions#UNIT_MILES}
	 * @return distance between two locations
	 */
	public final double distanceTo(LocationCurrent start, LocationCurrent end,
			String unit) {

		// Location.distanceTo returns meters as a float, so the miles result carries only float
		// precision.
		float result = start.getLocation().distanceTo(end.getLocation());
		// Any unit other than exactly "meters" (compareTo is case-sensitive) returns miles,
		// including misspelled units. A null unit throws.
		if (unit.compareTo(Functions.UNIT_METERS) == 0) {
			return result;
		} else {
			// convert to miles
			double miles = result * MILES;
			return miles;
		}

	}

	/**
	 * Calculates the distance between two coordinate pairs in meters or miles.
	 * 
	 * @param aLat
	 * @param aLong
	 * @param bLat
	 * @param bLong
	 * @param unit
	 * 
	 * @return distance between the two coordinate pairs
	 */
	public final double distanceTo(Double aLat, Double aLong, Double bLat,
			Double bLong, String unit) {

		// The provider names only label these Location objects and do not affect the distance.
		Location a = new Location("l1");
		Location b = new Location("l2");

		// The Double parameters are unboxed here, so a null coordinate throws
		// NullPointerException.
		a.setLatitude(aLat);
		a.setLongitude(aLong);
		b.setLatitude(bLat);
		b.setLongitude(bLong);

		float result = 0;

		result = a.distanceTo(b);
		if (unit.compareTo(UNIT_METERS) == 0) {
			return result;
		} else {
			// convert to miles
			double miles = result * MILES;
			return miles;
		}
	}

	/**
	 * Power function
	 * 
	 * @param a
	 *            base
	 * @param b
	 *            potency
	 * @return the result of ab.
	 */
	public final double pow(Double a, Double b) {
		return Math.pow(a, b);
	}

	/**
	 * Calculates the squared root of a number
	 * 
	 * @param value
	 * @param index
	 *            indicates what result do you want ie if value 25 with index 2
	 *            will calculate the squared root ie 5
	 */
	public final double sqr(Double value, Double index) {
		// This computes the index-th root as value^(1/index). For example, value 27 with index 3
		// gives 3. A negative value gives NaN for a non-integer exponent.
		return Math.pow(value, 1 / index);
	}

	/**
	 * General method to cast to {@link Location} a pair of coordinates.
	 * 
	 * @param latitude
	 * @param longitude
	 * @return {@link Location}
	 */
	public final Location toLocation(Double latitude, Double longitude) {
		Location a = new Location("location");
		a.setLatitude(latitude);
		a.setLongitude(longitude);

		return a;
	}

	/**
	 * General method to cast to {@link LocationCurrent} a pair of coordinates.
	 * 
	 * @param latitude
	 * @param longitude
	 * @return {@link LocationCurrent}
	 */
	public final LocationCurrent locationCurrent(Double latitude,
			Double longitude) {
		LocationCurrent a = new LocationCurrent();
		Location b = new Location("location");
		b.setLatitude(latitude);
		b.setLongitude(longitude);
		a.setLocation(b);

		return a;
	}

}
