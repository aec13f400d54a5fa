package com.lorvivel.sdk.service;

import android.os.Bundle;

import com.lorvivel.sdk.object.AppSubscription;

import java.util.List;

/**
 * Callback interface to handle 'get subscriptions' events.
 */
public interface GetSubscriptionsCallbacks {

    /**
     * Called when getSubscriptions succeeded
     *
     * @param subscriptions the user's current subscriptions
     */
    void onSuccess(List<AppSubscription> subscriptions);

    /**
     * Called when getSubscriptions failed
     *
     * @param resultData extra data from the failure
     * @param errorCode  the error code returned in case of failure
     */
    void onFailure(Bundle resultData, int errorCode);
}
