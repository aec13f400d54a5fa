/*
 * Describes a device by manufacturer, model, product name and brand, which the constructor
 * requires, plus an optional phone number, with Gson names for each field. The four required
 * values pass through setters that reject null with IllegalArgumentException, so their getters
 * return what was set without checks, while getPhoneNumber throws NoSuchElementException until a
 * number is set.
 */
package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

public class Device {

    @SerializedName("manufacturer")
    private String mManufacturer;

    @SerializedName("model")
    private String mModel;
    /**
     * Can be set by user.
     */
    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("productName")
    private String mProductName;

    @SerializedName("brand")
    private String mBrand;

    /**
     * Calls each checking setter in turn, so the first null argument, in the order manufacturer,
     * model, product name, brand, stops construction with IllegalArgumentException; the phone
     * number stays null.
     */
    public Device(String manufacturer, String model, String productName, String brand) {
        setManufacturer(manufacturer);
        setModel(model);
        setProductName(productName);
        setBrand(brand);
    }

    public final void setManufacturer(String manufacturer) {
        if (manufacturer == null) {
            throw new IllegalArgumentException("Device 'manufacturer' parameter can not be null");
        }
        this.mManufacturer = manufacturer;
    }

    public final void setModel(String model) {
        if (model == null) {
            throw new IllegalArgumentException("Device 'model' parameter can not be null");
        }
        this.mModel = model;
    }

    public final void setProductName(String productName) {
        if (productName == null) {
            throw new IllegalArgumentException("Device 'productName' parameter can not be null");
        }
        this.mProductName = productName;
    }

    public final void setBrand(String brand) {
        if (brand == null) {
            throw new IllegalArgumentException("Device 'brand' parameter can not be null");
        }
        this.mBrand = brand;
    }

    public final String getManufacturer() {
        return this.mManufacturer;
    }

    public final String getModel() {
        return this.mModel;
    }

    public final String getBrand() {
        return this.mBrand;
    }

    public final String getProductName() {
        return this.mProductName;
    }

    /**
     * Unlike the other setters it accepts null, which makes getPhoneNumber throw again.
     */
    public final void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public final String getPhoneNumber() {
        if (mPhoneNumber == null) {
            throw new NoSuchElementException("phoneNumber Unavailable");
        }
        return mPhoneNumber;
    }

}
