package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.ContextType;
import com.intel.context.item.cloud.nearbyrestaurants.Restaurant;

import java.util.List;

/**
 * Class for holding cloud nearby restaurants.
 */
public final class NearbyRestaurants extends CloudItem {

    @SerializedName("restaurants")
    private List<Restaurant> mRestaurants = null;

    /**
     * Constructor for Nearby Restaurants
     *
     * @param restaurants The List of nearby restaurants
     */
    public NearbyRestaurants(List<Restaurant> restaurants) {
        // The given list is stored without copying. Later changes by the caller show up here, and
        // add() writes into the caller's list. An unmodifiable list makes add() throw
        // UnsupportedOperationException.
        setRestaurants(restaurants);
    }

    /**
     * Method for getting restaurants.
     *
     * @return The listed objects related to restaurants
     */
    public final List<Restaurant> getRestaurants() {
        return mRestaurants;
    }

    /**
     * Method for setting restaurants info.
     *
     * @param restaurants A non null list of restaurants
     */
    public final void setRestaurants(List<Restaurant> restaurants) {
        if (restaurants == null) {
            throw new IllegalArgumentException(
                    "restaurants can't be null");
        }
        mRestaurants = restaurants;
    }

    /**
     * Method for adding a restaurant into the list of restaurants, unless it is already there.
     *
     * @param restaurant A non null restaurant object
     */
    public final void add(Restaurant restaurant) {
        // Duplicates are judged by Restaurant equality through contains(), a linear scan on each
        // add. A restaurant already present leaves the list unchanged.
        if (!mRestaurants.contains(restaurant))
            mRestaurants.add(restaurant);
    }

    /**
     * Method for getting the Context Type.
     *
     * @return type of cloud context.
     */
    @Override
    public final String getContextType() {
        return ContextType.NEARBY_RESTAURANTS.getIdentifier();
    }
}
