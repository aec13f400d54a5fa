package com.lorvivel.sdk.service;

import android.os.Bundle;

/**
 * Callback interface to handle a subscription request.
 */
public interface SubscriptionRequestCallbacks {


    /**
     * Called when the subscription request succeeded
     *
     * @param eventName  the eventName related to the subscription request
     * @param resultData result data from the "success"
     * @param identifier the identifier returned for the subscription
     */
    void onSuccess(String eventName, Bundle resultData, String identifier);

    /**
     * Calls when the subscription request failed
     *
     * @param eventName   the eventName related to the subscription request
     * @param resultData  result data from the failure
     * @param errorCode   the error code returned in case of failure
     */
    void onFailure(String eventName, Bundle resultData, int errorCode);

}
