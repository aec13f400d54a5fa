package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.ContextType;

/**
 * Class for holding cloud geographic.
 */
public final class Geographic extends CloudItem {

    @SerializedName("continent")
    private String mContinent = null;

    @SerializedName("country")
    private String mCountry = null;

    /**
     * City is the one optional field. The constructor does not take it and setCity accepts null,
     * so getCity can return null.
     */
    @SerializedName("city")
    private String mCity = null;

    @SerializedName("countryCode")
    private String mCountryCode = null;

    /**
     * Constructor for Geographic
     *
     * @param continent   The continent
     * @param country     The country
     * @param countryCode The country code
     */
    public Geographic(String continent, String country, String countryCode) {
        // Continent, country and country code are required and checked in this order. A null in
        // any one throws before the later ones are set.
        this.setContinent(continent);
        this.setCountry(country);
        this.setCountryCode(countryCode);
    }

    /**
     * Method for getting the continent for geographic.
     *
     * @return The continent for geographic
     */
    public final String getContinent() {
        return mContinent;
    }

    /**
     * Method for getting the country for geographic.
     *
     * @return The country for geographic
     */
    public final String getCountry() {
        return mCountry;
    }

    /**
     * Method for getting the country code for geographic.
     *
     * @return The country code for geographic
     */
    public final String getCountryCode() {
        return mCountryCode;
    }

    /**
     * Method for getting the city for geographic.
     *
     * @return The city for geographic
     */
    public final String getCity() {
        return mCity;
    }

    /**
     * Method for setting the city for geographic.
     *
     * @param city The city for geographic
     */
    public final void setCity(String city) {
        mCity = city;
    }

    /**
     * Method for getting the Context Type.
     *
     * @return type of cloud context.
     */
    @Override
    public final String getContextType() {
        return ContextType.GEOGRAPHIC.getIdentifier();
    }

    /**
     * Method for setting the continent for geographic.
     *
     * @param continent A non null string representing the continent for geographic
     */
    public final void setContinent(String continent) {
        // Only null is rejected. There is no check that the country code matches the country or
        // has any particular length.
        if (continent == null) {
            throw new IllegalArgumentException(
                    "continent can't be null");
        }
        mContinent = continent;
    }

    /**
     * Method for setting the country for geographic.
     *
     * @param country A non null string representing the country for geographic
     */
    public final void setCountry(String country) {
        if (country == null) {
            throw new IllegalArgumentException(
                    "country can't be null");
        }
        mCountry = country;
    }

    /**
     * Method for setting the country code for geographic.
     *
     * @param countryCode A non null string representing the country code for geographic
     */
    public final void setCountryCode(String countryCode) {
        if (countryCode == null) {
            throw new IllegalArgumentException(
                    "countryCode can't be null");
        }
        mCountryCode = countryCode;
    }
}
