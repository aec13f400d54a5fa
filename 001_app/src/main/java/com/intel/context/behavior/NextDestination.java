package com.intel.context.behavior;

/**
 * Mutable data holder for a predicted destination. Every field is boxed and stays null until it is
 * set.
 */
public final class NextDestination {

	private String poiType;

	private Double distanceFactor;

	private Double weight;

	private String placeId;

	/**
	 * Coordinates are stored as given, with no range check.
	 */
	private Double lon;

	private Double lat;

    /**
     * The type of point of interest
     * @return
     */
    public final String getPoiType() {
		return poiType;
	}

	/**
	 * Setters do no validation; any value, including null, is accepted.
	 */
	public final void setPoiType(String poiType) {
		this.poiType = poiType;
	}

    /***
     * The distance factor
     * @return
     */
    public final Double getDistanceFactor() {
		return distanceFactor;
	}

	public final void setDistanceFactor(Double distanceFactor) {
		this.distanceFactor = distanceFactor;
	}

    /***
     * The weight of the point of interest
     * @return
     */
    public final Double getWeight() {
		return weight;
	}

	public final void setWeight(Double weight) {
		this.weight = weight;
	}

    /***
     * The place id of the point of interest
     * @return
     */
    public final String getPlaceID() {
		return placeId;
	}

	public final void setPlaceID(String placeId) {
		this.placeId = placeId;
	}

    /***
     * The longitude of the point of interest
     * @return
     */
    public final Double getLon() {
		return lon;
	}

	public final void setLon(Double lon) {
		this.lon = lon;
	}

    /***
     * The latitude of the point of interest
     * @return
     */
    public final Double getLat() {
		return lat;
	}

	public final void setLat(Double lat) {
		this.lat = lat;
	}

}
