package com.lorvivel.sdk.callbacks;

import android.os.Bundle;
import com.lorvivel.sdk.object.AppSubscription;

/** The service's answer to a getSubscriptions request. */
oneway interface GetSubscriptionsRequestCallbacks {
    void onSuccess(in List<AppSubscription> subscriptions);
    void onFailure(in Bundle resultData, int errorCode);
}
