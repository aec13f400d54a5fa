package com.lorvivel.sdk.service;

import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;

/** The binder that the Lorvivel service app returns to LorvivelApiClient. */
interface ILorvivelServiceBinder {
    void getSubscriptions(String accessToken, GetSubscriptionsRequestCallbacks callbacks);
    void executeSubscriptionRequest(in SubscriptionRequest request, SubscriptionRequestCallbacks callbacks);
}
