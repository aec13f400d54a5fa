package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.historical.common.Point;

/**
 * This class defines the search historical context.
 *
 * {@link Item}
 *
 */
public final class Search extends Item {

	/**
	 * All fields stay null until set. Nothing here requires any of them, and the strings are
	 * stored without checks.
	 */
	private String mName;
	private String mSourceDomain;
	private String mValue;
	private String mType;
	private Point mLocation;

	@Override
	public final String getContextType() {
		// Items of this class always report ContextType.SEARCH. The free-form type string below
		// does not change that.
		return ContextType.SEARCH.getIdentifier();
	}

	/**
	 * Gets the name of this historical search item.
	 * @return the name of this historical search item.
	 */
	public final String getName() {
		return mName;
	}

	/**
	 * Sets the name of this historical search item.
	 * @param name Name of this historical search item.
	 */
	public final void setName(String name) {
		mName = name;
	}

	/**
	 * Gets the source domain of the search.
	 * @return Source domain of the search.
	 */
	public final String getSourceDomain() {
		return mSourceDomain;
	}

	/**
	 * Sets the source domain of the search.
	 * @param sourceDomain Source domain of the search.
	 */
	public final void setSourceDomain(String sourceDomain) {
		mSourceDomain = sourceDomain;
	}

	/**
	 * Gets the value that was searched.
	 * @return Value that was searched.
	 */
	public final String getValue() {
		return mValue;
	}

	/**
	 * Sets the value that was searched.
	 * @param value Value that was searched.
	 */
	public final void setValue(String value) {
		mValue = value;
	}

	/**
	 * Gets the type of search.
	 * @return Type of search.
	 */
	public final String getType() {
		return mType;
	}

	/**
	 * Sets the type of search.
	 * @param type Type of search.
	 */
	public final void setType(String type) {
		mType = type;
	}

	/**
	 * Gets the location of the search.
	 * @return Location of the search. See {@link Point}
	 */
	public final Point getLocation() {
		return mLocation;
	}

	/**
	 * Sets the location of the search.
	 * @param location Location of the search.See {@link Point}
	 */
	public final void setLocation(Point location) {
		// Stores the given Point itself, so later setLat or setLon calls on that Point show up
		// here.
		mLocation = location;
	}
}
