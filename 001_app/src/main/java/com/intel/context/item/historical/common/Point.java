package com.intel.context.item.historical.common;

/**
 * This class defines the point geocode units for historical context
 * items.
 *
 */
public final class Point {
	/**
	 * Constructor of Point class.
	 * @param lat The latitude value of the geographical coordinate point.
	 * @param lon The longtitude value of the geographical coordinate point.
	 */
	public Point(double lat, double lon) {
		// No range check: any double, including NaN, is kept as given.
		mLat = lat;
		mLon = lon;
	}

	private double mLat;
	private double mLon;

	/**
	 * Sets latitude of the Point.
	 * @param lat Latitude value of the Point.
	 */
	public final void setLat(double lat) {
		// Points are mutable, so a Point shared by several items changes for all of them.
		mLat = lat;
	}

	/**
	 * Gets latitude of the Point.
	 * @return Latitude value of the Point.
	 */
	public final double getLat() {
		return mLat;
	}

	/**
	 * Sets longitude of the Point.
	 * @param lon Longitude value of the Point.
	 */
	public final void setLon(double lon) {
		mLon = lon;
	}

	/**
	 * Gets longitude of the Point.
	 * @return Longitude value of the Point.
	 */
	public final double getLon() {
		return mLon;
	}
}
