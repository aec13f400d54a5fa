package com.intel.context.item.historical;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.historical.common.Point;
import com.intel.context.item.historical.route.Milestone;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the historical route endpoint item.
 *
 * {@link Item}
 *
 */
public final class Route extends Item {

	private Milestone mOrigin = null;
	private Milestone mDestination = null;
	private RouteAlgorithm mRouteAlgorithm = null;
	/**
	 * The list fields start empty rather than null. The setters store whatever list they are
	 * given, including null, without copying it.
	 */
	private List<RoadType> mAvoid = new ArrayList<RoadType>();
	private List<RoadType> mPreferred = new ArrayList<RoadType>();
	/**
	 * Unlike the object fields, zoom has no unset state. It reads 0 until setZoom is called.
	 */
	private int mZoom;
	private MeasureSystem mMeasurement = null;
	private String mAlt = null;
	/**
	 * Boxed so that null can mean the flag was never set. Unboxing an unset value into a boolean
	 * throws NullPointerException.
	 */
	private Boolean mTrafficAware = null;
	private List<Point> mViaPoints = new ArrayList<Point>();

	@Override
	public final String getContextType() {
		return ContextType.ROUTE.getIdentifier();
	}

	/**
	 * Gets the origin of this route item.
	 * @return the origin of this route item (if it is set).
	 */
	public final Milestone getOrigin() {
		return mOrigin;
	}

	/**
	 * Sets the origin of this route item.
	 * @param origin Origin of this route item.
	 */
	public final void setOrigin(Milestone origin) {
		// Stores the given Milestone reference as is. Origin and destination are set
		// independently, and neither is required here.
		mOrigin = origin;
	}

	/**
	 * Gets the destination of this route item.
	 * @return Destination of this route item (if it is set).
	 */
	public final Milestone getDestination() {
		return mDestination;
	}

	/**
	 * Sets the destination of this route item.
	 * @param destination destination of this route item.
	 */
	public final void setDestination(Milestone destination) {
		this.mDestination = destination;
	}

	/**
	 * Gets the algorithm type for creating this route item.
	 *
	 * @return The algorithm type - Can be one of the following (Fastest,
	 * Shortest, Pedestrian) See {@link RouteAlgorithm}
	 *
	 */
	public final RouteAlgorithm getRouteAlgorithm() {
		return mRouteAlgorithm;
	}

	/**
	 * Sets the algorithm type.
	 *
	 * @param pRouteAlgorithm
	 *            Algorithm type, Can be one of the following (Fastest,
	 *            Shortest, Pedestrian)
	 *
	 * See {@link RouteAlgorithm}
	 *
	 */
	public final void setRouteAlgorithm(RouteAlgorithm pRouteAlgorithm) {
		this.mRouteAlgorithm = pRouteAlgorithm;
	}

	/**
	 * Gets the road types to avoid for this route.
	 *
	 * @return A list of one or more road types to avoid, Can have one or more
	 * of the following (Ferry, HighWay, Tollway, Unpaved),e.g., "FERRY,
	 * HIGHWAY".
	 * See {@link RoadType}
	 */
	public final List<RoadType> getAvoid() {
		// Returns the backing list, so adding to or removing from it changes this route directly.
		return mAvoid;
	}

	/**
	 * Sets a list of road types to avoid for this route.
	 *
	 * @param avoid
	 *            A list of one or more road types to avoid, one or more of the
	 *            following elements are allowed in a list
	 *            (Ferry, HighWay, Tollway, Unpaved), e.g.
	 *            FERRY, HIGHWAY, TOLLWAY
	 * See {@link RoadType}
	 *
	 */
	public final void setAvoid(List<RoadType> avoid) {
		this.mAvoid = avoid;
	}

	/**
	 * Gets the road types that should be indicated as preferred for this route.
	 *
	 * @return A list of one or more preferred road types, Can contain one or
	 * more of the following (Ferry, HighWay, Tollway, Unpaved),e.g.,
	 * FERRY, HIGHWAY.
	 * See {@link RoadType}
	 */
	public final List<RoadType> getPreferred() {
		// Returns the backing list, as getAvoid does. The same road type may appear in both lists,
		// since nothing here compares them.
		return mPreferred;
	}

	/**
	 * Sets A list of road types that should be indicated as preferred for this
	 * route.
	 *
	 * @param preferred
	 *            A list of one or more preferred road types, Can contain one or
	 *            more of the following elements in a list
	 *            (Ferry, HighWay, Tollway, Unpaved), i.e. Ferry, HighWay.
	 * See {@link RoadType}
	 */
	public final void setPreferred(List<RoadType> preferred) {
		this.mPreferred = preferred;
	}

	/**
	 * Gets the definition of map zoom.
	 *
	 * @return the amount of zoom.
	 */
	public final int getZoom() {
		return mZoom;
	}

	/**
	 * Sets the definition of map zoom.
	 *
	 * @param zoom
	 *            Amount of zoom.
	 *
	 */
	public final void setZoom(int zoom) {
		this.mZoom = zoom;
	}

	/**
	 * Gets the measure system type to be used on the map.
	 *
	 * @return the measure system, Can be one of the following (Metric,
	 * Imperial, IMPERIAL_FEET).
	 *
	 * See {@link MeasureSystem}
	 */
	public final MeasureSystem getMeasurement() {
		return mMeasurement;
	}

	/**
	 * Sets the measure system type to be used on the map.
	 *
	 * @param measurement
	 *            Can be one of the following (Metric, Imperial, IMPERIAL_FEET)
	 *
	 * See {@link MeasureSystem}
	 */
	public final void setMeasurement(MeasureSystem measurement) {
		this.mMeasurement = measurement;
	}

	/**
	 * Gets the route alternative in case there is no primary route. Defines
	 * which routes will be set as alternative routes at different criteria.
	 *
	 * @return the alt.
	 */
	public final String getAlt() {
		return mAlt;
	}

	/**
	 * Sets the alternative route in case there is no primary route defines
	 * which routes will be set as alternative routes at different criteria.
	 *
	 * @param alt
	 *            the alternative route.
	 *
	 */
	public final void setAlt(String alt) {
		// Free-form string with no parsing or checks.
		this.mAlt = alt;
	}

	/**
	 * Checks whether it is defines as traffic aware route item, dependent on
	 * traffic data.
	 *
	 * @return true for traffic aware.
	 */
	public final Boolean isTrafficAware() {
		return mTrafficAware;
	}

	/**
	 * Sets whether it is defines as traffic aware route item, dependent on
	 * traffic data.
	 *
	 * @param trafficAware
	 *            true for traffic aware.
	 *
	 */
	public final void isTrafficAware(Boolean trafficAware) {
		// This setter shares the getter's name and differs from it only by the Boolean parameter.
		this.mTrafficAware = trafficAware;
	}

	/**
	 * Gets the list of Point geocode objects that compose a route.
	 *
	 * @return List of Point geocode objects that compose a route.
	 *
	 */
	public final List<Point> getViaPoints() {
		// Returns the backing list. Via points keep the order in which they were added.
		return mViaPoints;
	}

	/**
	 * Sets A list of Point geocode objects that compose a route.
	 *
	 * @param viaPoints
	 *            List of geocodes as coordinates.
	 *
	 */
	public final void setViaPoints(List<Point> viaPoints) {
		this.mViaPoints = viaPoints;
	}

	/**
	 * List that contains the supported measure systems.
	 *
	 * {@link Route}
	 *
	 */
	public enum MeasureSystem {
		/** Metric system. **/
		METRIC("METRIC"),
		/** Imperial system. **/
		IMPERIAL("IMPERIAL"),
		/** Imperial system in feet. **/
		IMPERIAL_FEET("IMPERIAL_FEET");

		private String mValue = null;

		private MeasureSystem(String value) {
			mValue = value;
		}

		@Override
		public final String toString() {
			// Returns the string given to the constant, not name(). Each one currently equals its
			// constant name, so renaming either side alone makes the two differ.
			return mValue;
		}
	}

	/**
	 * List that contains the supported road types.
	 *
	 * {@link Route}
	 *
	 */
	public enum RoadType {
		/** Ferry. **/
		FERRY("FERRY"),
		/** Highway. **/
		HIGHWAY("HIGHWAY"),
		/** Toll road. **/
		TOLLWAY("TOLLWAY"),
		/** Unpaved road. **/
		UNPAVED("UNPAVED");

		private String mValue = null;

		private RoadType(String value) {
			mValue = value;
		}

		@Override
		public final String toString() {
			// Same rule as MeasureSystem: the stored string, not name(), is what toString yields.
			return mValue;
		}
	}

	/**
	 * List that contains the supported calculated 'route item' paths.
	 *
	 * {@link Route}
	 *
	 */
	public enum RouteAlgorithm {
		/** The fastest possible route. **/
		FASTEST("FASTEST"),
		/** The shortest possible route. **/
		SHORTEST("SHORTEST"),
		/** For pedestrians. **/
		PEDESTRIAN("PEDESTRIAN");

		private String mValue = null;

		private RouteAlgorithm(String value) {
			mValue = value;
		}

		@Override
		public final String toString() {
			// Same rule as MeasureSystem: the stored string, not name(), is what toString yields.
			return mValue;
		}
	}
}
