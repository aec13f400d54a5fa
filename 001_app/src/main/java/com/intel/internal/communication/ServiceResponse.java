package com.intel.internal.communication;

import org.json.JSONObject;

/**
 * Service response.
 */
public final class ServiceResponse {

    /**
     * Each field is set once in the constructor and has no setter.
     */
    private JSONObject mJsonObject;

    private int mResponseCode;

    private String mUrl;

    /**
     * Constructor.
     *
     * @param jsonObject   JSON Object
     * @param responseCode Response code
     * @param url          Service url
     */
    public ServiceResponse(JSONObject jsonObject, int responseCode, String url) {
        // The JSON is stored as given; getJson hands out the same instance.
        mJsonObject = jsonObject;
        mResponseCode = responseCode;
        mUrl = url;
    }

    /**
     * Getter for JSON object.
     *
     * @return JSON object
     */
    public final JSONObject getJson() {
        return mJsonObject;
    }

    /**
     * Getter for response code.
     *
     * @return Response code
     */
    public final int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Get Service Url
     *
     * @return service url
     */
    public final String getUrl() {
        return mUrl;
    }
}
