package com.intel.context.item.cloud.nearbyrestaurants;

import com.google.gson.annotations.SerializedName;

import android.util.Log;

import com.intel.common.CommonRegistry;
import com.intel.context.Sensing;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.LocationVisit;
import com.intel.context.item.Rating;
import com.intel.context.item.feedback.IFeedback;
import com.intel.context.item.historical.common.Point;
import com.intel.context.sensing.SetItemCallback;

import java.util.NoSuchElementException;

/**
 * This class represents a restaurant.<br> 
 * A {@code Restaurant} object consists of various attributes as specified below:
 * <ul>
 * <li>Id.</li>
 * <li>Name.</li>
 * <li>Latitude.</li>
 * <li>Longitude.</li>
 * <li>Country.</li>
 * <li>State.</li>
 * <li>City.</li>
 * <li>Street address.</li>
 * <li>Phone.</li>
 * <li>Website.</li>
 * <li>Set of amenities (cuisine, price, rating, etc.).</li>
 * </ul>
 */
public class Restaurant implements IFeedback {
    /**
     * Shared by rate, like and visit as both the log text and the exception message when no
     * Sensing instance exists.
     */
    private static final String EXCEPTION_MSG_CONTEXT_DAEMON_NOT_STARTED =
        "Context Sensing Daemon not started.";

    /**
     * The tag is the fully qualified class name returned by getName.
     */
    private static final String LOG_TAG = Restaurant.class.getName();

    @SerializedName("id")
    private String mId = null;

    @SerializedName("name")
    private String mName = null;

    /**
     * Coordinates are boxed so null can mean not available. The constructor always sets both, so
     * objects built through it never throw from the coordinate getters.
     */
    @SerializedName("latitude")
    private Double mLatitude = null;

    @SerializedName("longitude")
    private Double mLongitude = null;

    @SerializedName("country")
    private String mCountry = null;

    @SerializedName("state")
    private String mState = null;

    @SerializedName("city")
    private String mCity = null;

    @SerializedName("streetAddress")
    private String mStreetAddress = null;

    @SerializedName("phone")
    private String mPhone = null;

    @SerializedName("website")
    private String mWebsite = null;

    /**
     * Serialized under extendedAttributes but exposed as getAmenities and setAmenities. It stays
     * null until set, and getAmenities then returns null.
     */
    @SerializedName("extendedAttributes")
    private Amenities mExtendedAttributes = null;

    /**
     * Constructs a {@code Restaurant} object.
     * 
     * @param id The ID.
     * @param name The name.
     * @param latitude The latitude.
     * @param longitude The longitude.
     * 
     * @throws IllegalArgumentException If {@code id} or {@code name} is null.
     */
    public Restaurant(String id, String name, double latitude, double longitude) {
        // The id is checked before the name, so when both are null the exception names the id.
        setId(id);
        setName(name);
        setLatitude(latitude);
        setLongitude(longitude);
    }

    /**
     * Gets the ID.
     * 
     * @return The ID.
     */
    public final String getId() {
        // Never null for an object built by the constructor, since setId rejects null. The getters
        // are final, so rate, like and visit always read the stored id and coordinates.
        return mId;
    }

    /**
     * Gets the name.
     * 
     * @return The name.
     */
    public final String getName() {
        return mName;
    }

    /**
     * Gets the latitude.
     * 
     * @return The latitude.
     * @throws NoSuchElementException If latitude is not available.
     */
    public final double getLatitude() {
        if (mLatitude == null) {
            throw new NoSuchElementException("latitude is not available.");
        }
        return mLatitude;
    }

    /**
     * Gets the longitude.
     * 
     * @return The longitude.
     * @throws NoSuchElementException If longitude is not available.
     */
    public final double getLongitude() {
        if (mLongitude == null) {
            throw new NoSuchElementException("longitude is not available.");
        }
        return mLongitude;
    }

    /**
     * Gets the country.
     * 
     * @return The country, or null if not set.
     */
    public final String getCountry() {
        return mCountry;
    }

    /**
     * Gets the state.
     * 
     * @return The state, or null if not set.
     */
    public final String getState() {
        return mState;
    }

    /**
     * Gets the city.
     * 
     * @return The city, or null if not set.
     */
    public final String getCity() {
        return mCity;
    }

    /**
     * Gets the street address.
     * 
     * @return The street address, or null if not set.
     */
    public final String getStreetAddress() {
        return mStreetAddress;
    }

    /**
     * Gets the phone number.
     * 
     * @return The phone number, or null if not set.
     */
    public final String getPhone() {
        return mPhone;
    }

    /**
     * Gets the set of amenities.
     * 
     * @return the amenities.
     */
    public final Amenities getAmenities() {
        return mExtendedAttributes;
    }

    /**
     * Gets the website.
     * 
     * @return The website string, or null if not set.
     */
    public String getWebsite() {
        return mWebsite;
    }

    /**
     * Sets the website.
     * 
     * @param website The website.
     */
    public void setWebsite(String website) {
        mWebsite = website;
    }

    /**
     * Sets the ID.
     * 
     * @param id The ID.
     * 
     * @throws IllegalArgumentException If {@code id} is null.
     */
    public void setId(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id can't be null.");
        }

        mId = id;
    }

    /**
     * Sets the name.
     * 
     * @param name The name.
     * 
     * @throws IllegalArgumentException If {@code name} is null.
     */
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name can't be null.");
        }

        mName = name;
    }

    /**
     * Sets the latitude.
     * 
     * @param latitude The latitude.
     */
    public void setLatitude(double latitude) {
        // No range check is made, so any double, including NaN, is stored.
        mLatitude = latitude;
    }

    /**
     * Sets the longitude.
     * 
     * @param longitude The longitude.
     */
    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * Sets the country.
     * 
     * @param country The country.
     */
    public void setCountry(String country) {
        mCountry = country;
    }

    /**
     * Sets the state.
     * 
     * @param state The state.
     */
    public void setState(String state) {
        mState = state;
    }

    /**
     * Sets the city.
     * 
     * @param city The city.
     */
    public void setCity(String city) {
        mCity = city;
    }

    /**
     * Sets the street address.
     * 
     * @param streetAddress The street address.
     */
    public void setStreetAddress(String streetAddress) {
        mStreetAddress = streetAddress;
    }

    /**
     * Sets the phone number.
     * 
     * @param phoneNumber The phone number.
     */
    public void setPhone(String phoneNumber) {
        mPhone = phoneNumber;
    }

    /**
     * Sets the set of amenities.
     * 
     * @param amenities the amenities.
     */
    public void setAmenities(Amenities amenities) {
        mExtendedAttributes = amenities;
    }
    
    /**
     * Rates this place by sending a rating feedback item.
     * <p>
     * In case an error occurs while performing the operation, an <code>IllegalArgumentException</code> 
     * is thrown.
     * 
     * @param rating the user rating to the place.
     *  
     * @throws IllegalArgumentException if an error occurs while performing the operation.
     */
    @Override
    public final void rate(int rating) {
    	// get Context Sensing instance
		Sensing sensing = CommonRegistry.getSensing();
		// A missing Sensing instance is reported as IllegalArgumentException. Callers get the same
		// type when the item is rejected, so the two cases differ only in message.
		if (sensing == null) {
			Log.w(LOG_TAG, EXCEPTION_MSG_CONTEXT_DAEMON_NOT_STARTED);
			throw new IllegalArgumentException(EXCEPTION_MSG_CONTEXT_DAEMON_NOT_STARTED);
		}

		Rating ratingItem = new Rating();
		try {
		        // Feedback refers to the place as "id:" plus its id, so an id of "r42" gives the
		        // href "id:r42". like and visit build it the same way.
		        ratingItem.setHref("id:" + getId());
		        // The rating is passed through unchanged, with no range enforced here.
		        ratingItem.setRating(rating);
		        
			// Only a ContextProviderException thrown directly by setItem reaches the catch below.
			// The callback methods do nothing with the outcome.
			sensing.setItem(ratingItem, new SetItemCallback() {
			
				@Override
				public void onSuccess() {
				}
			    @Override
			    public void onError(ContextError error) {
			    }
			});
			
		} catch (ContextProviderException e) {
		        // The provider exception is logged without its cause and replaced, so callers see
		        // only IllegalArgumentException.
		        Log.e(LOG_TAG, "rate" + " failed");

			throw new IllegalArgumentException("Invalid 'rate' item.");
		}
    }
    
    /**
     * Likes this place by sending a like feedback item.
     * <p>
     * In case an error occurs while performing the operation, an <code>IllegalArgumentException</code> 
     * is thrown.
     * 
     * @throws IllegalArgumentException if an error occurs while performing the operation.
     */
    @Override
    public final void like() {
    	// get Context Sensing instance
		Sensing sensing = CommonRegistry.getSensing();
		if (sensing == null) {
			Log.w(LOG_TAG, EXCEPTION_MSG_CONTEXT_DAEMON_NOT_STARTED);
			throw new IllegalArgumentException(EXCEPTION_MSG_CONTEXT_DAEMON_NOT_STARTED);
		}

		Rating ratingItem = new Rating();
		try {
                        // Same href format as rate, so both items point at the same place.
                        ratingItem.setHref("id:" + getId());

			sensing.setItem(ratingItem, new SetItemCallback() {
			
				@Override
				public void onSuccess() {
				}
			    @Override
			    public void onError(ContextError error) {
			    }
			});
			
		} catch (ContextProviderException e) {
		        Log.e(LOG_TAG, "like" + " failed");

			throw new IllegalArgumentException("Invalid 'like' item.");
		}
    }
    
    /**
     * Visits this place by sending a location visit feedback item.
     * <p>
     * In case an error occurs while performing the operation, an <code>IllegalArgumentException</code> 
     * is thrown.
     * 
     * @throws IllegalArgumentException if an error occurs while performing the operation.
     */
    @Override
    public final void visit() {
    	// get Context Sensing instance
		Sensing sensing = CommonRegistry.getSensing();
		if (sensing == null) {
			Log.w(LOG_TAG, EXCEPTION_MSG_CONTEXT_DAEMON_NOT_STARTED);
			throw new IllegalArgumentException(EXCEPTION_MSG_CONTEXT_DAEMON_NOT_STARTED);
		}

		LocationVisit locVisit = new LocationVisit();
		try {
		        // A location visit carries the href through setPOIHref rather than setHref,
		        // together with the coordinates.
		        locVisit.setPOIHref("id:" + getId());
		        // getLatitude and getLongitude may throw NoSuchElementException. That is not a
		        // ContextProviderException, so it passes through the catch unchanged.
		        locVisit.setGeoLoc(new Point(getLatitude(), getLongitude()));
		        
			sensing.setItem(locVisit, new SetItemCallback() {
			
				@Override
				public void onSuccess() {
				}
			    @Override
			    public void onError(ContextError error) {
			    }
			});
			
		} catch (ContextProviderException e) {
		        Log.e(LOG_TAG, "visit" + " failed");

			throw new IllegalArgumentException("Invalid 'visit' item.");
		}
    }
}
