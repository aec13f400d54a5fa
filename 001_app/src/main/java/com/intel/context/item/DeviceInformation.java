/*
 * Device-information context item that groups device, hardware and software parts plus an optional
 * sensor list, and exposes their values through flat getters and setters. Each accessor forwards
 * to the matching part, so reads and writes act on those shared objects. The constructor's setters
 * reject null parts, which lets the forwarding methods dereference them without checks.
 */
package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.deviceinformation.Device;
import com.intel.context.item.deviceinformation.Hardware;
import com.intel.context.item.deviceinformation.NaturalOrientation;
import com.intel.context.item.deviceinformation.Sensor;
import com.intel.context.item.deviceinformation.Software;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * DeviceInformation item.
 */
public final class DeviceInformation extends Item {

    /**
     * Gson reads and writes these fields under the annotated JSON keys, so renaming a Java field
     * leaves the JSON unchanged.
     */
    @SerializedName("device")
    private Device mDevice;

    @SerializedName("hardware")
    private Hardware mHardware;

    @SerializedName("software")
    private Software mSoftware;
    
    /**
     * The constructor leaves this null, and it stays null until setSensorsInformation is called.
     */
    @SerializedName("sensors")
    private List<Sensor> mSensors;

    /**
     * All three parts are required: a null argument throws IllegalArgumentException from the
     * matching setter. With no no-argument or String constructor, ContextType.getInstance cannot
     * build this class, so instances come from here.
     */
    public DeviceInformation(Device device, Hardware hardware, Software software) {
    	setDevice(device);
    	setHardware(hardware);
    	setSoftware(software);
    }

    /**
     * Replacing a part later keeps the non-null rule that the device accessors below depend on.
     */
    public void setDevice(Device device) {
    	if (device == null){
    		throw new IllegalArgumentException("DeviceInformation 'device' parameter can not be null");
    	}
    	this.mDevice = device;
    }
    
    public void setHardware(Hardware hardware) {
    	if (hardware == null){
    		throw new IllegalArgumentException("DeviceInformation 'hardware' parameter can not be null");
    	}
    	this.mHardware = hardware;
    }
    
    public void setSoftware(Software software) {
    	if (software == null){
    		throw new IllegalArgumentException("DeviceInformation 'software' parameter can not be null");
    	}
    	this.mSoftware = software;
    }
    
    // ------------------------------------------------------------------------
    // -----device
    // ------------------------------------------------------------------------
    public String getManufacturer() {
        // Returns whatever the Device part currently holds, including changes made through this
        // class's setters or by any other holder of that Device.
        return mDevice.getManufacturer();
    }
    
    /**
     * Writes into the shared Device object, so any other reference to it sees the new value.
     */
    public void setManufacturer(String manufucterer) {
    	this.mDevice.setManufacturer(manufucterer);
    }
    
    public String getModel() {
    	return mDevice.getModel();
    }
    
    public void setModel(String model) {
    	this.mDevice.setModel(model);
    }

    public String getProductName() {
    	return mDevice.getProductName();
    }
    
    public void setProductName(String productName) {
    	this.mDevice.setProductName(productName);
    }
    
    public String getBrand() {
    	return mDevice.getBrand();
    }
    
    public void setBrand(String brand) {
    	this.mDevice.setBrand(brand);
    }
    
    public String getPhoneNumber(){
    	return mDevice.getPhoneNumber();
    }
    
    public void setPhoneNumber(String phoneNumber){
    	this.mDevice.setPhoneNumber(phoneNumber);
    }

    // ------------------------------------------------------------------------
    // -----hardware
    // ------------------------------------------------------------------------
    public double getTotalStorageSize() {
        // Storage and RAM sizes are doubles taken from the Hardware part; their unit is set by
        // that class.
        return mHardware.getTotalStorageSize();
    }
    
    
    public void setTotalStorageSize(double totalStorageSize) {
    	this.mHardware.setTotalStorageSize(totalStorageSize);
    }

    public String getCpu() {
    	return mHardware.getCpu();
    }
    
    public void setCpu(String cpu) {
    	this.mHardware.setCpu(cpu);
    }
    
    
    public double getTotalRamSize() {
        return mHardware.getTotalRamSize();
    }
    
    public void setTotalRamSize(double totalRamSize) {
    	this.mHardware.setTotalRamSize(totalRamSize);
    }
    
    public String getHardwareName() {
    	return mHardware.getHardwareName();
    }
    
    public void setHardwareName(String hardwareName) {
    	this.mHardware.setHardwareName(hardwareName);
    }
    
    public String getBoard() {
    	return mHardware.getBoard();
    }
    
    public void setBoard(String board) {
    	this.mHardware.setBoard(board);
    }
    
    public boolean hasExternalMemory() {
    	// Reads through the part's getHasExternalMemory accessor, and the setter below writes
    	// through the matching setter.
    	return mHardware.getHasExternalMemory();
    }
    
    public void setHasExternalMemory(boolean hasExternalMemory) {
    	this.mHardware.setHasExternalMemory(hasExternalMemory);
    }

    
    // ------------------------------------------------------------------------
    // -----software
    // ------------------------------------------------------------------------
    public String getOsType() {
    	return mSoftware.getOsType();
    }
    
    public void setOsType(String osType) {
    	this.mSoftware.setOsType(osType);
    }
    
    public String getOsVersion() {
    	return mSoftware.getOsVersion();
    }
    
    public void setOsVersion(String osVersion) {
    	this.mSoftware.setOsVersion(osVersion);
    }
    
    // ------------------------------------------------------------------------
    // -----DisplayStatus
    // ------------------------------------------------------------------------
    public NaturalOrientation getNaturalOrientation() {
    	// Display values go one level deeper, through the display object that the hardware part
    	// returns; this class does not check that object.
    	return this.mHardware.getDisplay().getNaturalOrientation();
    }
    
    public void setNaturalOrientation(NaturalOrientation naturalOrientation) {
    	this.mHardware.getDisplay().setNaturalOrientation(naturalOrientation);
    }
    
    public int getHeight() {
    	return mHardware.getDisplay().getHeight();
    }
    
    public void setHeight(int height) {
    	this.mHardware.getDisplay().setHeight(height);
    }
    
    public int getDensity() {
    	return mHardware.getDisplay().getDensity();
    }
    
    public void setDensity(int density) {
    	this.mHardware.getDisplay().setDensity(density);
    }
    
    public float getSize() {
    	return mHardware.getDisplay().getSize();
    }
    
    public void setSize(float size) {
    	this.mHardware.getDisplay().setSize(size);
    }
    
    public int getWidth() {
    	return mHardware.getDisplay().getWidth();
    }
    
    public void setWidth(int width) {
    	this.mHardware.getDisplay().setWidth(width);
    }
    
    public List<Sensor> getSensorsInformation() {
		// Null means the list was never set or was set to null. In that case the method throws
		// NoSuchElementException rather than returning null, so callers must set a list first or
		// catch the exception.
		if(mSensors==null){
			throw new NoSuchElementException("sensors Unavailable");
		}
		return mSensors;
	}
    
    /**
     * Accepts null, which makes the getter throw again; the list is stored as given, not copied.
     */
    public void setSensorsInformation(List <Sensor> sensors) {
    	this.mSensors = sensors;
    }
	
    /**
	 * Returns the contextype value of the item.
	 * 
	 * @return item type.
	 */
    @Override
    public String getContextType() {
        // Matches the DEVICE_INFORMATION constant, which names this class as its item class.
        return ContextType.DEVICE_INFORMATION.getIdentifier();
    }
}
