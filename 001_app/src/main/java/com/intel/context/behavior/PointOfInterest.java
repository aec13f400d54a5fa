package com.intel.context.behavior;

/**
 * Mutable data holder; weight, cuisine and price stay null until set and are not validated.
 */
public final class PointOfInterest {

	private Double weight;

    private String cuisine;

	private Double price;

	public final Double getWeight() {
		return weight;
	}

	public final void setWeight(Double weight) {
		this.weight = weight;
	}

    /***
     * The cuisine of the point of interest
     * @return
     */
    public final String getCuisine() {
		return cuisine;
	}

	public final void setCuisine(String cuisine) {
		this.cuisine = cuisine;
	}

    /***
     * The price of the point of interest
     * @return
     */
    public final Double getPrice() {
		return price;
	}

	public final void setPrice(Double price) {
		this.price = price;
	}

}
