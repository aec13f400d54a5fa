package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * Class for a location coordinate.
 * 
 * <p>
 * 
 * An object of this class represents a set of coordinates defining a particular location.
 * 
 */
public class LocationCoordinate implements Parcelable{
	/**
	 * Flag indicating if the coordinate details are not available.
	 */
	public boolean unknown;

	/**
	 * Latitude.
	 */
	public double latitude;
	/**
	 * Longitude.
	 */
	public double longitude;
	/**
	 * Altitude.
	 */
	public double altitude;
	
	/**
	 * Create a new location coordinate.
	 */
	public LocationCoordinate(){
		
	}

	/**
	 * Create a new location coordinate.
	 * 
	 * @param unknown if the coordinates are not available.
	 * @param latitude the latitude.
	 * @param longitude the longitude.
	 * @param altitude the altitude.
	 */
	public LocationCoordinate(boolean unknown, double latitude, double longitude, double altitude){
		this.setUnknown(unknown);
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setAltitude(altitude);
		
	}
	
	/**
	 * Used by CREATOR to rebuild an instance from a parcel; all four fields come from
	 * readFromParcel.
	 */
	LocationCoordinate(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Is the coordinates are not available.
	 * 
	 * @return true if coordinates are not available.
	 */
	public boolean isUnknown() {
		return unknown;
	}

	/**
	 * Set if coordinates are not available.
	 * 
	 * @param unknown true if coordinates are not available.
	 */
	public void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}

	/**
	 * Get the latitude.
	 * 
	 * @return the latitude.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Set the latitude.
	 * 
	 * @param latitude the latitude.
	 * 
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Get the longitude.
	 * 
	 * @return the longitude.
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Set the longitude.
	 * 
	 * @param longitude the longitude.
	 * 
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Get the altitude.
	 * 
	 * @return the altitude.
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * Set the altitude.
	 * 
	 * @param altitude the altitude.
	 * 
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order here (flag, latitude, longitude, altitude) must match readFromParcel exactly.
		// The flag is boxed and written with writeValue, so it must be read back with readValue
		// and not readInt.
		dest.writeValue(new Boolean(unknown));
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(altitude);
	}
	
	private void readFromParcel(Parcel in) {
		// The writer always stores a non-null Boolean at this position, so the cast and the
		// unboxing into the field succeed.
		unknown = (Boolean) in.readValue(Boolean.class.getClassLoader());
		latitude = in.readDouble();
		longitude = in.readDouble();
		altitude = in.readDouble();
	}

	
	public static final Parcelable.Creator<LocationCoordinate> CREATOR = new Parcelable.Creator<LocationCoordinate>() {
		public LocationCoordinate createFromParcel(Parcel in) {
			return new LocationCoordinate(in);
	        }
	
	     public LocationCoordinate[] newArray(int size) {
	          return new LocationCoordinate[size];
	      }
	};
	
	
	/**
	 * Doubles are compared with !=, so a NaN in any coordinate makes two objects unequal even to a
	 * copy, while 0.0 and -0.0 count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LocationCoordinate))
			return false;
		LocationCoordinate other = (LocationCoordinate) obj;
		if (this.isUnknown() != other.isUnknown())
			return false;
		if (this.getLatitude() != other.getLatitude())
			return false;
		if (this.getLongitude() != other.getLongitude())
			return false;
		if (this.getAltitude() != other.getAltitude())
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		int result = unknown ? 1 : 0;
		result = 31 * result + hashDouble(latitude);
		result = 31 * result + hashDouble(longitude);
		result = 31 * result + hashDouble(altitude);
		return result;
	}

	private static int hashDouble(double d) {
		// 0.0 and -0.0 are equal under equals, so they must hash alike.
		long bits = Double.doubleToLongBits(d == 0.0 ? 0.0 : d);
		return (int) (bits ^ (bits >>> 32));
	}
}
