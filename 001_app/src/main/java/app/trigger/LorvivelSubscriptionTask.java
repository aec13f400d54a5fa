package app.trigger;

import DorneRio.Services.LogServices;

import android.content.Context;

import com.lorvivel.sdk.object.SubscriptionRequest;

import app.core.GmailAction;
import app.core.AppLog;
import app.core.PluginsUpdater;
import callbacks.CountValueFormatter;
import lorvivel.DefaultRulesHolder;

/**
 * Sends one subscription request. type 0 subscribes and any other value unsubscribes. The context
 * argument is not kept.
 */
public final class LorvivelSubscriptionTask implements Runnable {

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
        GmailAction action = new GmailAction();
        action.subjectDescription = "com.lorvivel.android.ACTION_REGISTER_EVENT";
        
        // The app id also serves as the request id handed to the response handler.
        String requestId = appId;
        action.recipient = requestId;
        action.body = eventName;
        action.subject = subjectText;
		SubscriptionRequest request = new SubscriptionRequest(action);
        
        // Send the subscription request
        DefaultRulesHolder.sendRequest(LorvivelTrigger.apiClient, request, new PluginsUpdater(requestId));
    }
    
    private void unsubscribe() {
        String eventName = this.eventName;
        AppLog.info("Unsubscribing from Lorvivel event " + eventName);

        // Get the correct text subscription id from the collection
        AlmlLicenseCallback event = (AlmlLicenseCallback) LorvivelTrigger.subscriptions.get(eventName);

        if (event == null) {
            AppLog.log(LogServices.LogSeverity.Warning, "Lorvivel event subscription not found");
            return;
        }

        String requestObjId = event.id;

        // Build unsubscription request
        GmailAction unsubscribeObject =  new GmailAction();
        unsubscribeObject.subjectDescription = "com.lorvivel.android.ACTION_UNREGISTER_EVENT";
        unsubscribeObject.recipient = appId;
        unsubscribeObject.body = eventName;
        // subject carries the stored subscription id here, where subscribe put the prefixed name.
        unsubscribeObject.subject = requestObjId;
        
        // Send the unsubscription request
		SubscriptionRequest request = new SubscriptionRequest(unsubscribeObject);
        DefaultRulesHolder.sendRequest(LorvivelTrigger.apiClient, request, new CountValueFormatter(11, (byte) 0));
    }
}
