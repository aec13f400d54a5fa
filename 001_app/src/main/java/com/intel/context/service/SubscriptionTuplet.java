package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * Class for a tuple needed to identify a subscription in the context framework.
 * 
 * <p>
 * 
 * An object of this class allows to identify a subscription based on a key composed by 3 values.
 * 
 */
public class SubscriptionTuplet implements Parcelable {

	/**
	 * Identifier of the service.
	 */
	public String identifier;

	/**
	 * Flag set to true if all the available data has to be notified to the suscriber.
	 */
	public boolean includeAllData;

	/**
	 * Options on the data to receive;
	 * it is provided back to the data producers and it has to be considered to provide just the data requested.
	 */
	public String options;

	/**
	 * Create a new subscription tuplet.
	 */
	public SubscriptionTuplet() {

	}

	/**
	 * Create a new subscription tuplet.
	 * 
	 * @param identifier identifier of the service.
	 * @param includeAllData flag describing if all the events has to be notified.
	 * @param options options on the data to receive.
	 */
	public SubscriptionTuplet(String identifier, boolean includeAllData,
			String options) {
		// Goes through the setters, so the fields are set exactly as later set calls would set
		// them.
		this.setIdentifier(identifier);
		this.setIncludeAllData(includeAllData);
		this.setOptions(options);
	}

	/**
	 * Used by CREATOR; the fields come from readFromParcel.
	 */
	SubscriptionTuplet(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order identifier, flag, options must match readFromParcel. The flag is boxed and
		// written with writeValue, so it must be read back with readValue.
		dest.writeString(identifier);
		dest.writeValue(new Boolean(includeAllData));
		dest.writeString(options);
	}

	private void readFromParcel(Parcel in) {
		identifier = in.readString();
		// The writer always stores a non-null Boolean at this position, so the cast and the
		// unboxing succeed.
		includeAllData = (Boolean) in.readValue(Boolean.class.getClassLoader());
		options = in.readString();
	}

	public static final Parcelable.Creator<SubscriptionTuplet> CREATOR = new Parcelable.Creator<SubscriptionTuplet>() {
		public SubscriptionTuplet createFromParcel(Parcel in) {
			return new SubscriptionTuplet(in);
		}

		public SubscriptionTuplet[] newArray(int size) {
			return new SubscriptionTuplet[size];
		}
	};

	/**
	 * Get the identifier of the service.
	 * 
	 * @return the service identifier.
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Set the identifier of the service.
	 * 
	 * @param identifier the service identifier.
	 * 
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Check if all the events has to be notified on the subscription.
	 * 
	 * @return true if all the events has to be notified.
	 */
	public boolean isIncludeAllData() {
		return includeAllData;
	}

	/**
	 * Set if all the events has to be notified on the subscription.
	 * 
	 * @param includeAllData flag managing the behaviour of the subscription.
	 * 
	 */
	public void setIncludeAllData(boolean includeAllData) {
		this.includeAllData = includeAllData;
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

}
