package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * Class for a set of data needed to query the database of recorded data.
 * 
 * <p>
 * 
 * An object of this class represents a set of data in the identifier publisher framework.
 * 
 */
public class RecordTuple implements Parcelable {
	
	/**
	 * Identifier of the data source.
	 */
	private String identifier;
	/**
	 * Options on the data to receive;
	 * it is provided back to the identifier publisher and it has to be considered to provide the data.
	 */
	private String options;
	/**
	 * The datetime interval within which the recorded data have to be returned by the query.
	 */
	private String dateTimeRequest;

	/**
	 * Create a new record tuplet.
	 */
	public RecordTuple(){

	}
	
	/**
	 * Used by CREATOR; the fields come from readFromParcel.
	 */
	RecordTuple(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Create a new record tuplet.
	 * @param identifier identifier of the data source.
	 * @param options options on the data to receive.
	 * @param dateTimeRequest the datetime interval within which the recorded data have to be returned by the query.
	 */
	public RecordTuple(String identifier, String options, String dateTimeRequest){
		// No checks are made, so any field may be null. writeString and readString carry null
		// through the parcel unchanged.
		this.identifier = identifier;
		this.options = options;
		this.dateTimeRequest = dateTimeRequest;
	}

	/**
	 * Get the identifier of the data source.
	 * 
	 * @return the identifier of the data source.
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Set the identifier of the data source.
	 * 
	 * @param identifier the identifier of the data source.
	 * 
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Get the options on the data to receive.
	 * 
	 * @return the options string.
	 */
	public String getOptions() {
		return options;
	}

	/**
	 * Set the options on the data to receive.
	 * 
	 * @param options the options string.
	 * 
	 */	
	public void setOptions(String options) {
		this.options = options;
	}
	
	/**
	 * Get the datetime interval within which the recorded data have to be returned by the query.
	 * 
	 * @return the datetime interval string.
	 */
	public String getDateTimeRequest() {
		return dateTimeRequest;
	}
	/**
	 * Set the datetime interval within which the recorded data have to be returned by the query.
	 * 
	 * @param dateTimeRequest the datetime interval string.
	 */	
	public void setDateTimeRequest(String dateTimeRequest) {
		this.dateTimeRequest = dateTimeRequest;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order identifier, options, dateTimeRequest must match readFromParcel; all three are
		// strings with no length or type tag.
		dest.writeString(identifier);
		dest.writeString(options);
		dest.writeString(dateTimeRequest);

	}
	
	private void readFromParcel(Parcel in) {
		// Reads in the same order writeToParcel wrote.
		identifier = in.readString();
		options = in.readString();
		dateTimeRequest = in.readString();
	}

	
	public static final Parcelable.Creator<RecordTuple> CREATOR = new Parcelable.Creator<RecordTuple>() {
		public RecordTuple createFromParcel(Parcel in) {
			return new RecordTuple(in);
	        }
	
	     public RecordTuple[] newArray(int size) {
	          return new RecordTuple[size];
	      }
	};

}
