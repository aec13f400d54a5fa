package com.lorvivel.sdk.callbacks;

import android.os.Bundle;

/** The service's answer to a subscription request; onSuccess also brings each event fired later. */
oneway interface SubscriptionRequestCallbacks {
    void onSuccess(String eventName, in Bundle resultData, String identifier);
    void onFailure(String eventName, in Bundle resultData, int errorCode);
}
