package com.intel.context.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Set;

/** 
 * Class for a simple policy map.
 * 
 * <p>
 * 
 * An object of this class is a collection of policies in the context framework. 
 * Each policy is a name-value pair.
 * 
 */
public class PolicyMap  implements Parcelable {
	/**
	 * Each policy name maps to a list of strings, which get reads back with getStringArrayList.
	 */
	private Bundle policyBundle;

	/**
	 * Default constructor.
	 */
	public PolicyMap(){
		policyBundle = new Bundle();
	}

	
	/**
	 * Constructor to define a new policy map starting from an existing one.
	 * 
	 * @param policyMap the policy map to copy.
	 */
	public PolicyMap(PolicyMap policyMap){
		// The new Bundle copies the mappings, so later erase or clear on one map leaves the other
		// unchanged; the list values themselves are shared.
		policyBundle = new Bundle(policyMap.policyBundle);
	}
	
	
	public PolicyMap(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Get the size of the policy map.
	 * 
	 * @return the number of policies in the map.
	 */
	public int size(){
		return policyBundle.size();
	}

	/**
	 * Check if the policy map is empty.
	 * 
	 * @return true if the map is empty.
	 */
	public boolean empty(){
		return policyBundle.isEmpty();
	}
	
	/**
	 * Erase a policy.
	 * 
	 * @param key the policy name.
	 */
	public void erase(String key){
		policyBundle.remove(key);
		
	}
	


	/**
	 * Clear the policy map.
	 * 
	 */
	public void clear(){
		policyBundle.clear();
		
	}

	/**
	 * Check if a policy is contained in the map.
	 * 
	 * @param key the policy name.
	 * @return true if the policy is contained.
	 */
	public boolean containsKey(String key){
		return policyBundle.containsKey(key);		
	}
	
	/**
	 * Get all the keys of the map.
	 * 
	 * @return the key set of the map.
	 */
	public Set<String> getKeys(){
		return policyBundle.keySet();
	}
	
	/**
	 * Get all the policy value of a given policy key.
	 * 
	 * @return the policy values.
	 */
	public List<String> get(String key){
		// Returns null when the key is absent or its value is not a string list.
		return policyBundle.getStringArrayList(key);
	}
	

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeBundle(policyBundle);
	}
	
	private void readFromParcel(Parcel in) {
		// Mirrors writeToParcel: the parcel holds exactly one bundle.
		policyBundle = in.readBundle();
	}
	
	public static final Parcelable.Creator<PolicyMap> CREATOR = new Parcelable.Creator<PolicyMap>() {
		public PolicyMap createFromParcel(Parcel in) {
			return new PolicyMap(in);
	}

	public PolicyMap[] newArray(int size) {
		return new PolicyMap[size];
		}
	};

	

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PolicyMap))
			return false;
		PolicyMap other = (PolicyMap) obj;
		// Two maps are equal when their bundles hold the same keys with equal values.
		if (this.policyBundle == null || other.policyBundle == null)
			return this.policyBundle == other.policyBundle;
		if (!this.policyBundle.keySet().equals(other.policyBundle.keySet()))
			return false;
		for (String key : this.policyBundle.keySet()) {
			Object value = this.policyBundle.get(key);
			if (value == null ? other.policyBundle.get(key) != null : !value.equals(other.policyBundle.get(key)))
				return false;
		}
		return true;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		// With a null bundle the result is just 31.
		result = prime + ((policyBundle == null) ? 0 : contentHash());
		return result;
	}

	private int contentHash() {
		int hash = 0;
		for (String key : policyBundle.keySet()) {
			Object value = policyBundle.get(key);
			hash += ((key == null) ? 0 : key.hashCode()) ^ ((value == null) ? 0 : value.hashCode());
		}
		return hash;
	}

}
