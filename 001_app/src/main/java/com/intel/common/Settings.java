/*
 * Holds one process-wide base endpoint and builds each cloud service URL by appending a fixed path
 * to it. A call to setCloudServiceEndpoint therefore changes every URL built afterwards.
 */
package com.intel.common;

/**
 * Builds the URLs used in the requests to the cloud services.
 */
public final class Settings {

	private static String endpoint = "https://api.example";

	/**
	 * URLs already built keep the old base. Each path starts with a slash, so the endpoint should
	 * not end with one.
	 */
	public static void setCloudServiceEndpoint(final String endpoint) {
		Settings.endpoint = endpoint;
	}

	public static String getItemsUrl() {
		return endpoint + "/context/v1/items";
	}

	public static String getWatchesUrl() {
		return endpoint + "/context/v1/watches";
	}

	public static String getPlacesUrl() {
	    return endpoint + "/context/v1/users/me/models/behavior/places";
	}
	
	public static String getPoiWeightsUrl() {
	    return endpoint + "/context/v1/users/me/models/behavior/poi-weights";
	}
	
	public static String getStatesUrl() {
	    return endpoint + "/context/v1/states";
	}
	
	public static String getTokenUrl() {
		return endpoint + "/context/v1/token";
	}

	public static String getPredictionsUrl() {
		return endpoint + "/context/v1/predictions";
	}

}
