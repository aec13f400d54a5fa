/*
 * STAND-IN, not the partner's code: the Lorvivel service app (package com.lorvivel.weave, service
 * com.lorvivel.android.service.LorvivelService) can't be had, so this small service plays its part
 * for tests under Robolectric. It serves the 002_sdk AIDL interface ILorvivelServiceBinder that
 * com.lorvivel.sdk.service.LorvivelApiClient binds: it keeps the subscriptions made through
 * executeSubscriptionRequest (ACTION_REGISTER_EVENT / ACTION_UNREGISTER_EVENT), lists them through
 * getSubscriptions, and, when told to fire an event (fireEvent, or a start intent with action
 * ACTION_FIRE_EVENT and extra EXTRA_EVENT_NAME), sends the broadcast
 * com.lorvivel.android.ACTION_LORVIVEL_EVENT (extra com.lorvivel.android.EXTRA_EVENT_NAME) that the
 * app's LorvivelReceiver listens for and answers each subscriber through its callbacks' onSuccess.
 * It checks no access token and asks no user for consent.
 */
package com.lorvivel.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.service.ILorvivelServiceBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LorvivelService extends Service {

    public static final String ACTION_REGISTER_EVENT = "com.lorvivel.android.ACTION_REGISTER_EVENT";
    public static final String ACTION_UNREGISTER_EVENT = "com.lorvivel.android.ACTION_UNREGISTER_EVENT";
    public static final String ACTION_LORVIVEL_EVENT = "com.lorvivel.android.ACTION_LORVIVEL_EVENT";
    public static final String EXTRA_EVENT_NAME = "com.lorvivel.android.EXTRA_EVENT_NAME";
    /** Stand-in only: the start intent that makes the service fire an event. */
    public static final String ACTION_FIRE_EVENT = "com.lorvivel.android.ACTION_FIRE_EVENT";
    /** Error code answered for a request whose action is neither register nor unregister. */
    public static final int ERROR_UNKNOWN_ACTION = 1;

    private static final String TAG = "LorvivelStandIn";

    /** One subscription: who made it and how to answer it. */
    private static final class Subscription {
        final String accessToken;
        final String eventName;
        final String identifier;
        final SubscriptionRequestCallbacks callbacks;

        Subscription(String accessToken, String eventName, String identifier, SubscriptionRequestCallbacks callbacks) {
            this.accessToken = accessToken;
            this.eventName = eventName;
            this.identifier = identifier;
            this.callbacks = callbacks;
        }
    }

    /** Subscriptions by identifier, in the order they were made. */
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();

    private final ILorvivelServiceBinder.Stub binder = new ILorvivelServiceBinder.Stub() {
        @Override
        public void getSubscriptions(String accessToken, GetSubscriptionsRequestCallbacks callbacks) throws RemoteException {
            List<AppSubscription> result = new ArrayList<AppSubscription>();
            synchronized (subscriptions) {
                for (Subscription subscription : subscriptions.values()) {
                    if (accessToken == null || accessToken.equals(subscription.accessToken)) {
                        AppSubscription appSubscription = new AppSubscription();
                        appSubscription.setAppId(subscription.accessToken);
                        appSubscription.setEventName(subscription.eventName);
                        appSubscription.setIdentifier(subscription.identifier);
                        result.add(appSubscription);
                    }
                }
            }
            if (callbacks != null) {
                callbacks.onSuccess(result);
            }
        }

        @Override
        public void executeSubscriptionRequest(SubscriptionRequest request, SubscriptionRequestCallbacks callbacks) throws RemoteException {
            String eventName = request.getEventName();
            String identifier = request.getIdentifier();
            if (ACTION_REGISTER_EVENT.equals(request.getAction())) {
                synchronized (subscriptions) {
                    subscriptions.put(identifier, new Subscription(request.getAccessToken(), eventName, identifier, callbacks));
                }
                Log.i(TAG, "Subscribed {event=" + eventName + ", id=" + identifier + "}");
                if (callbacks != null) {
                    callbacks.onSuccess(eventName, new Bundle(), identifier);
                }
            } else if (ACTION_UNREGISTER_EVENT.equals(request.getAction())) {
                synchronized (subscriptions) {
                    subscriptions.remove(identifier);
                }
                Log.i(TAG, "Unsubscribed {event=" + eventName + ", id=" + identifier + "}");
                if (callbacks != null) {
                    callbacks.onSuccess(eventName, new Bundle(), identifier);
                }
            } else if (callbacks != null) {
                callbacks.onFailure(eventName, new Bundle(), ERROR_UNKNOWN_ACTION);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_FIRE_EVENT.equals(intent.getAction())) {
            fireEvent(intent.getStringExtra(EXTRA_EVENT_NAME));
        }
        return START_NOT_STICKY;
    }

    /** The subscriptions now held, as the service would list them. */
    public List<String> getSubscribedEvents() {
        List<String> events = new ArrayList<String>();
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions.values()) {
                events.add(subscription.eventName);
            }
        }
        return events;
    }

    /**
     * The event happened: broadcast it and answer every subscriber to it through its callbacks.
     * An event nobody subscribed to is not sent.
     */
    public void fireEvent(String eventName) {
        List<Subscription> subscribers = new ArrayList<Subscription>();
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions.values()) {
                if (subscription.eventName != null && subscription.eventName.equals(eventName)) {
                    subscribers.add(subscription);
                }
            }
        }
        if (subscribers.isEmpty()) {
            Log.w(TAG, "No subscriber for event " + eventName);
            return;
        }
        Intent event = new Intent(ACTION_LORVIVEL_EVENT);
        event.putExtra(EXTRA_EVENT_NAME, eventName);
        sendBroadcast(event);
        for (Subscription subscription : subscribers) {
            if (subscription.callbacks != null) {
                try {
                    subscription.callbacks.onSuccess(eventName, new Bundle(), subscription.identifier);
                } catch (RemoteException e) {
                    Log.w(TAG, "Subscriber gone {id=" + subscription.identifier + "}", e);
                }
            }
        }
    }
}
