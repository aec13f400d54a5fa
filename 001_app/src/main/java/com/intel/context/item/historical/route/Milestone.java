package com.intel.context.item.historical.route;

import com.intel.context.item.historical.common.Point;

/**
 * This class defines the Milestone geocode units for historical
 * route context items.
 *
 */
public final class Milestone {
	/**
	 * Constructor of Milestone class.
	 * @param datetime datetime of milestone
	 * @param location location of milestone
	 */
	public Milestone(String datetime, Point location) {
		// The datetime is kept as a string and not parsed here. Its format is whatever the caller
		// supplies.
		mDatetime = datetime;
		mLocation = location;
	}

	private String mDatetime;
	private Point mLocation;

	/**
	 * Gets datetime of this milestone.
	 * @return datetime of this milestone.
	 */
	public final String getDatetime() {
		return mDatetime;
	}

	/**
	 * Sets datetime of this milestone.
	 * @param datetime Datetime of this milestone.
	 */
	public final void setDatetime(String datetime) {
		this.mDatetime = datetime;
	}

	/**
	 * Gets the location of this milestone.
	 * @return The location of this milestone.
	 */
	public final Point getLocation() {
		return mLocation;
	}

	/**
	 * Sets the location of this milestone.
	 * @param pLocation The location of this milestone.
	 */
	public final void setmLocation(Point pLocation) {
		// Sets the location despite the name. It replaces the Point reference without copying it.
		this.mLocation = pLocation;
	}

}
