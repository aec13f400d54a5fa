package app.trigger;

import DorneRio.Services.LogServices;

import android.content.Context;

import android.os.Bundle;

import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.service.LorvivelServices;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;

import app.core.AppLog;

/**
 * Sends one subscription request. type 0 subscribes and any other value unsubscribes. The context
 * argument is not kept.
 */
public final class LorvivelSubscriptionTask implements Runnable, SubscriptionRequestCallbacks {

    public final int type; // 0 = subscribe, otherwise unsubscribe
    public final LorvivelTrigger owner;
    public final String appId;
    public final String eventName;

    public LorvivelSubscriptionTask(LorvivelTrigger owner, Context context, String appId, String eventName, int type) {
        this.type = type;
        this.owner = owner;
        this.appId = appId;
        this.eventName = eventName;
    }

    @Override
    public final void run() {
        if (type == 0)
        	subscribe();
        
        else
            unsubscribe();
    }

    private void subscribe() {
        String eventName = this.eventName;
        AppLog.info("Subscribing to Lorvivel event " + eventName);

        // The event name is prefixed, so "arrivedHome" gives "DorneRio_arrivedHome".
        String subjectText = "DorneRio_" + eventName;

        // Build request object
        SubscriptionRequest.Builder action = new SubscriptionRequest.Builder(null);
        action.setAction("com.lorvivel.android.ACTION_REGISTER_EVENT");
        
        // The stored access token goes with the request.
        String requestId = appId;
        action.setAccessToken(requestId);
        action.setEventName(eventName);
        action.setIdentifier(subjectText);
		SubscriptionRequest request = action.build();
        
        // Send the subscription request
        LorvivelServices.SubscriptionsAPI.executeSubscriptionRequest(LorvivelTrigger.apiClient, request, this);
    }
    
    private void unsubscribe() {
        String eventName = this.eventName;
        AppLog.info("Unsubscribing from Lorvivel event " + eventName);

        // Get the correct text subscription id from the collection
        LorvivelSubscription event = (LorvivelSubscription) LorvivelTrigger.subscriptions.get(eventName);

        if (event == null) {
            AppLog.log(LogServices.LogSeverity.Warning, "Lorvivel event subscription not found");
            return;
        }

        String requestObjId = event.id;

        // Build unsubscription request
        SubscriptionRequest.Builder unsubscribeObject = new SubscriptionRequest.Builder(null);
        unsubscribeObject.setAction("com.lorvivel.android.ACTION_UNREGISTER_EVENT");
        unsubscribeObject.setAccessToken(appId);
        unsubscribeObject.setEventName(eventName);
        // The identifier is the stored subscription id here, where subscribe sent the prefixed name.
        unsubscribeObject.setIdentifier(requestObjId);
        
        // Send the unsubscription request
		SubscriptionRequest request = unsubscribeObject.build();
        LorvivelServices.SubscriptionsAPI.executeSubscriptionRequest(LorvivelTrigger.apiClient, request, this);
    }

    /**
     * A subscribe records the subscription with the id the service returned and one user; an
     * unsubscribe drops it.
     */
    @Override
    public final void onSuccess(String eventName, Bundle resultData, String identifier) {
        synchronized (LorvivelTrigger.subscriptions) {
            if (type == 0) {
                LorvivelTrigger.subscriptions.put(this.eventName, new LorvivelSubscription(identifier, 1));
                AppLog.info("Subscribed to Lorvivel event " + this.eventName + " {id=" + identifier + "}");
            } else {
                LorvivelTrigger.subscriptions.remove(this.eventName);
                AppLog.info("Unsubscribed from Lorvivel event " + this.eventName);
            }
        }
    }

    @Override
    public final void onFailure(String eventName, Bundle resultData, int errorCode) {
        AppLog.log(LogServices.LogSeverity.Warning, "Lorvivel subscription request failed {event=" + this.eventName + ", type=" + type + ", errorCode=" + errorCode + "}");
    }
}
