package com.intel.context.item.cloud.nearbyrestaurants;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * This class represents set of amenities regarding a restaurant.<br>
 * Note that every amenity's value of a newly-created {@code Amenities} object is
 * <i>not available</i> by default.<br>
 * Including:<br>
 * <ul>
 * <li>General:</li>
 * <ul>
 * <li>Cuisine.</li>
 * <li>Price.</li>
 * <li>Rating.</li>
 * <li>Reservations.</li>
 * <li>Parking.</li>
 * <li>Seating Outdoor.</li>
 * <li>Wi-Fi.</li>
 * </ul>
 * <li>Payment:</li>
 * <ul>
 * <li>Cash Only.</li>
 * <li>Credit Cards Accepted.</li>
 * </ul>
 * <li>Restrictions:</li>
 * <ul>
 * <li>Alcohol.</li>
 * <li>Smoking.</li>
 * </ul>
 * <li>Meals:</li>
 * <ul>
 * <li>Breakfast.</li>
 * <li>Lunch.</li>
 * <li>Dinner.</li>
 * <li>Deliver.</li>
 * </ul>
 * <li>Options:</li>
 * <ul>
 * <li>Organic.</li>
 * <li>Low Fat.</li>
 * <li>Vegetarian.</li>
 * <li>Healthy Options.</li>
 * </ul>
 * <li>Other:</li>
 * <ul>
 * <li>Kids Good For.</li>
 * <li>Groups Good For.</li>
 * <li>Accessible Wheelchair.</li>
 * </ul>
 * </ul>
 */
public class Amenities {
    /**
     * Cuisine is the only amenity held as a String. Its getter returns null when unset instead of
     * throwing like the others.
     */
    @SerializedName("cuisine")
    private String mCuisine = null;

    /**
     * Price and every amenity below are boxed so that null can mean not available. A new object
     * has all of them unset.
     */
    @SerializedName("price")
    private Integer mPrice = null;

    /**
     * Rating is a Double, so fractional values are kept. The setter performs no range check.
     */
    @SerializedName("rating")
    private Double mRating = null;

    @SerializedName("reservations")
    private Boolean mReservations = null;

    @SerializedName("parking")
    private Boolean mParking = null;

    @SerializedName("seatingOutdoor")
    private Boolean mSeatingOutdoor = null;

    /**
     * Wi-Fi is serialized under the key "wifi". Changing the key changes the name in the JSON.
     */
    @SerializedName("wifi")
    private Boolean mWifi = null;

    /**
     * The key carries the payment prefix, while the setter's parameter is named cashOnly. Both
     * refer to this field.
     */
    @SerializedName("paymentCashOnly")
    private Boolean mPaymentCashOnly = null;

    @SerializedName("creditCardsAccepted")
    private Boolean mCreditCardsAccepted = null;

    @SerializedName("alcohol")
    private Boolean mAlcohol = null;

    @SerializedName("smoking")
    private Boolean mSmoking = null;

    @SerializedName("mealBreakfast")
    private Boolean mMealBreakfast = null;

    @SerializedName("mealLunch")
    private Boolean mMealLunch = null;

    @SerializedName("mealDinner")
    private Boolean mMealDinner = null;

    @SerializedName("mealDeliver")
    private Boolean mMealDeliver = null;

    @SerializedName("optionsOrganic")
    private Boolean mOptionsOrganic = null;

    /**
     * The key spells Lowfat as one word, and the Java names follow it rather than the Low Fat
     * display name.
     */
    @SerializedName("optionsLowfat")
    private Boolean mOptionsLowfat = null;

    @SerializedName("optionsVegetarian")
    private Boolean mOptionsVegetarian = null;

    @SerializedName("optionsHealthy")
    private Boolean mOptionsHealthy = null;

    @SerializedName("kidsGoodFor")
    private Boolean mKidsGoodFor = null;

    @SerializedName("groupsGoodFor")
    private Boolean mGroupsGoodFor = null;

    @SerializedName("accessibleWheelchair")
    private Boolean mAccessibleWheelchair = null;

    /**
     * Gets the value of amenity - Cuisine.
     * 
     * @return The amenity's value, or null if not set.
     */
    public String getCuisine() {
        // Returns null both when cuisine was never set and when setCuisine was given null.
        return mCuisine;
    }

    /**
     * Sets the value of amenity - Cuisine.
     * 
     * @param cuisine The amenity's value.
     */
    public void setCuisine(String cuisine) {
        // Null is accepted here and makes cuisine unavailable again.
        mCuisine = cuisine;
    }

    /**
     * Gets the value of amenity - Price.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public int getPrice() {
        // This check must come before the return. Unboxing a null Integer would throw
        // NullPointerException instead of the documented NoSuchElementException.
        if (mPrice == null) {
            throw new NoSuchElementException("price is not available");
        }

        // Unboxed to int, and reached only when a value exists.
        return mPrice;
    }

    /**
     * Sets the value of amenity - Price.
     * 
     * @param price The amenity's value.
     */
    public void setPrice(int price) {
        // The primitive parameter means a setter can never put an amenity back to not available.
        // Only a new object starts unset.
        mPrice = price;
    }

    /**
     * Gets the value of amenity - Rating.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public double getRating() {
        // Same guard as price. Without it, a missing rating would surface as a
        // NullPointerException from unboxing.
        if (mRating == null) {
            throw new NoSuchElementException("rating is not available");
        }

        return mRating;
    }

    /**
     * Sets the value of amenity - Rating.
     * 
     * @param rating The amenity's value.
     */
    public void setRating(double rating) {
        // Boxed on assignment. Once this is called, getRating no longer throws.
        mRating = rating;
    }

    /**
     * Gets the value of amenity - Reservations.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getReservations() {
        // The Boolean getters share this pattern. The exception message uses the JSON key name,
        // not the display name from the class comment.
        if (mReservations == null) {
            throw new NoSuchElementException("reservations is not available");
        }

        // Returns false only when the amenity was explicitly set to false. An unset value throws
        // rather than defaulting to false.
        return mReservations;
    }

    /**
     * Sets the value of amenity - Reservations.
     * 
     * @param reservations The amenity's value.
     */
    public void setReservations(boolean reservations) {
        mReservations = reservations;
    }

    /**
     * Gets the value of amenity - Parking.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getParking() {
        // Unavailable and false are distinct states. Callers must catch NoSuchElementException or
        // know that the value was set.
        if (mParking == null) {
            throw new NoSuchElementException("parking is not available");
        }

        return mParking;
    }

    /**
     * Sets the value of amenity - Parking.
     * 
     * @param parking The amenity's value.
     */
    public void setParking(boolean parking) {
        // Calling a setter again overwrites the earlier value, with no merge or history.
        mParking = parking;
    }

    /**
     * Gets the value of amenity - Seating Outdoor.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getSeatingOutdoor() {
        if (mSeatingOutdoor == null) {
            throw new NoSuchElementException("seatingOutdoor is not available");
        }

        return mSeatingOutdoor;
    }

    /**
     * Sets the value of amenity - Seating Outdoor.
     * 
     * @param seatingOutdoor The amenity's value.
     */
    public void setSeatingOutdoor(boolean seatingOutdoor) {
        mSeatingOutdoor = seatingOutdoor;
    }

    /**
     * Gets the value of amenity - Wi-Fi.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getWifi() {
        if (mWifi == null) {
            throw new NoSuchElementException("wifi is not available");
        }

        return mWifi;
    }

    /**
     * Sets the value of amenity - Wi-Fi.
     * 
     * @param wifi The amenity's value.
     */
    public void setWifi(boolean wifi) {
        mWifi = wifi;
    }

    /**
     * Gets the value of amenity - Cash Only.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getPaymentCashOnly() {
        if (mPaymentCashOnly == null) {
            throw new NoSuchElementException("paymentCashOnly is not available");
        }

        return mPaymentCashOnly;
    }

    /**
     * Sets the value of amenity - Cash Only.
     * 
     * @param cashOnly The amenity's value.
     */
    public void setPaymentCashOnly(boolean cashOnly) {
        // Setting this does not change creditCardsAccepted. Each amenity is written only by its
        // own setter.
        mPaymentCashOnly = cashOnly;
    }

    /**
     * Gets the value of amenity - Credit Cards Accepted.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getCreditCardsAccepted() {
        if (mCreditCardsAccepted == null) {
            throw new NoSuchElementException(
                "creditCardsAccepted is not available");
        }

        return mCreditCardsAccepted;
    }

    /**
     * Sets the value of amenity - Credit Cards Accepted.
     * 
     * @param creditCardsAccepted The amenity's value.
     */
    public void setCreditCardsAccepted(boolean creditCardsAccepted) {
        mCreditCardsAccepted = creditCardsAccepted;
    }

    /**
     * Gets the value of amenity - Alcohol.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getAlcohol() {
        // An unset value throws instead of reporting that alcohol is not served.
        if (mAlcohol == null) {
            throw new NoSuchElementException("alcohol is not available");
        }

        return mAlcohol;
    }

    /**
     * Sets the value of amenity - Alcohol.
     * 
     * @param alcohol The amenity's value.
     */
    public void setAlcohol(boolean alcohol) {
        mAlcohol = alcohol;
    }

    /**
     * Gets the value of amenity - Smoking.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getSmoking() {
        // Throwing here keeps an unknown smoking policy from being read as not allowed.
        if (mSmoking == null) {
            throw new NoSuchElementException("smoking is not available");
        }

        return mSmoking;
    }

    /**
     * Sets the value of amenity - Smoking.
     * 
     * @param smoking The amenity's value.
     */
    public void setSmoking(boolean smoking) {
        mSmoking = smoking;
    }

    /**
     * Gets the value of amenity - Breakfast.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getMealBreakfast() {
        // Breakfast, lunch, dinner and deliver are independent flags. Any combination is allowed,
        // including none set.
        if (mMealBreakfast == null) {
            throw new NoSuchElementException("mealBreakfast is not available");
        }

        return mMealBreakfast;
    }

    /**
     * Sets the value of amenity - Breakfast.
     * 
     * @param mealBreakfast The amenity's value.
     */
    public void setMealBreakfast(boolean mealBreakfast) {
        mMealBreakfast = mealBreakfast;
    }

    /**
     * Gets the value of amenity - Lunch.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getMealLunch() {
        if (mMealLunch == null) {
            throw new NoSuchElementException("mealLunch is not available");
        }

        return mMealLunch;
    }

    /**
     * Sets the value of amenity - Lunch.
     * 
     * @param mealLunch The amenity's value.
     */
    public void setMealLunch(boolean mealLunch) {
        mMealLunch = mealLunch;
    }

    /**
     * Gets the value of amenity - Dinner.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getMealDinner() {
        if (mMealDinner == null) {
            throw new NoSuchElementException("mealDinner is not available");
        }

        return mMealDinner;
    }

    /**
     * Sets the value of amenity - Dinner.
     * 
     * @param mealDinner The amenity's value.
     */
    public void setMealDinner(boolean mealDinner) {
        mMealDinner = mealDinner;
    }

    /**
     * Gets the value of amenity - Deliver.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getMealDeliver() {
        if (mMealDeliver == null) {
            throw new NoSuchElementException("mealDeliver is not available");
        }

        return mMealDeliver;
    }

    /**
     * Sets the value of amenity - Deliver.
     * 
     * @param mealDeliver The amenity's value.
     */
    public void setMealDeliver(boolean mealDeliver) {
        mMealDeliver = mealDeliver;
    }

    /**
     * Gets the value of amenity - Organic.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getOptionsOrganic() {
        if (mOptionsOrganic == null) {
            throw new NoSuchElementException("optionsOrganic is not available");
        }

        return mOptionsOrganic;
    }

    /**
     * Sets the value of amenity - Organic.
     * 
     * @param optionsOrganic The amenity's value.
     */
    public void setOptionsOrganic(boolean optionsOrganic) {
        mOptionsOrganic = optionsOrganic;
    }

    /**
     * Gets the value of amenity - Low Fat.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getOptionsLowfat() {
        if (mOptionsLowfat == null) {
            throw new NoSuchElementException("optionsLowfat is not available");
        }

        return mOptionsLowfat;
    }

    /**
     * Sets the value of amenity - Low Fat.
     * 
     * @param optionsLowfat The amenity's value.
     */
    public void setOptionsLowfat(boolean optionsLowfat) {
        mOptionsLowfat = optionsLowfat;
    }

    /**
     * Gets the value of amenity - Vegetarian.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getOptionsVegetarian() {
        // Same null guard as the other Boolean amenities. The message names the JSON key
        // optionsVegetarian.
        if (mOptionsVegetarian == null) {
            throw new NoSuchElementException(
                "optionsVegetarian is not available");
        }

        return mOptionsVegetarian;
    }

    /**
     * Sets the value of amenity - Vegetarian.
     * 
     * @param optionsVegetarian The amenity's value.
     */
    public void setOptionsVegetarian(boolean optionsVegetarian) {
        mOptionsVegetarian = optionsVegetarian;
    }

    /**
     * Gets the value of amenity - Healthy Options.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getOptionsHealthy() {
        if (mOptionsHealthy == null) {
            throw new NoSuchElementException(
                "optionsHealthy is not available");
        }

        return mOptionsHealthy;
    }

    /**
     * Sets the value of amenity - Healthy Options.
     * 
     * @param optionsHealthy The amenity's value.
     */
    public void setOptionsHealthy(boolean optionsHealthy) {
        mOptionsHealthy = optionsHealthy;
    }

    /**
     * Gets the value of amenity - Kids Good For.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getKidsGoodFor() {
        // Unknown suitability for kids throws here rather than reading as unsuitable.
        if (mKidsGoodFor == null) {
            throw new NoSuchElementException("kidsGoodFor is not available");
        }

        return mKidsGoodFor;
    }

    /**
     * Sets the value of amenity - Kids Good For.
     * 
     * @param kidsGoodFor The amenity's value.
     */
    public void setKidsGoodFor(boolean kidsGoodFor) {
        mKidsGoodFor = kidsGoodFor;
    }

    /**
     * Gets the value of amenity - Groups Good For.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getGroupsGoodFor() {
        if (mGroupsGoodFor == null) {
            throw new NoSuchElementException("groupsGoodFor is not available");
        }

        return mGroupsGoodFor;
    }

    /**
     * Sets the value of amenity - Groups Good For.
     * 
     * @param groupsGoodFor The amenity's value.
     */
    public void setGroupsGoodFor(boolean groupsGoodFor) {
        mGroupsGoodFor = groupsGoodFor;
    }

    /**
     * Gets the value of amenity - Accessible Wheelchair.
     * 
     * @return The amenity's value.
     * 
     * @throws NoSuchElementException If amenity is not available.
     */
    public boolean getAccessibleWheelchair() {
        // Wheelchair access left unset throws, so callers cannot mistake missing data for
        // inaccessibility.
        if (mAccessibleWheelchair == null) {
            throw new NoSuchElementException(
                "accessibleWheelchair is not available");
        }

        return mAccessibleWheelchair;
    }

    /**
     * Sets the value of amenity - Accessible Wheelchair.
     * 
     * @param accessibleWheelchair The amenity's value.
     */
    public void setAccessibleWheelchair(boolean accessibleWheelchair) {
        mAccessibleWheelchair = accessibleWheelchair;
    }
}
