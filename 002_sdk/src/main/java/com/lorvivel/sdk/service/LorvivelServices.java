package com.lorvivel.sdk.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.SubscriptionRequest;

import java.util.List;

/**
 * A class encapsulating the different Lorvivel APIs.
 */
public class LorvivelServices {

    /**
     * Throws an exception if the LorvivelApiClient object is not currently connected to the service.
     *
     * @param lorvivelApiClient: The LorvivelApiClient object to be checked.
     */
    public static void throwIfNotConnected(LorvivelApiClient lorvivelApiClient) {
        // A null client fails here with a NullPointerException rather than an
        // IllegalStateException.
        if (!lorvivelApiClient.isConnected()) {
            throw new IllegalStateException(
                    "an attemp to call Lorvivel Service methods when not conneted!");
        }
    }

    /**
     * This class' methods allow an integrator to retrieve subscriptions and subscribe to events.
     */
    public static class SubscriptionsAPI {

        /**
         * Gets a list of the currently subscriptions associated with the current app.
         *
         * @param callbacks the callback interface for retrieving the data, can be {@code null}.
         */
        public static void getSubscriptions(final LorvivelApiClient lorvivelApiClient, String accessToken,
                                            final GetSubscriptionsCallbacks callbacks) {
            // Throws before any callback is posted, so nothing reaches the callbacks when the
            // client is not connected.
            LorvivelServices.throwIfNotConnected(lorvivelApiClient);

            try {
                // This only sends the request. Results arrive later through the stub, which may
                // run on a binder thread.
                lorvivelApiClient.getLorvivelServiceBinder().getSubscriptions(accessToken,
                        new GetSubscriptionsRequestCallbacks.Stub() {
                            @Override
                            public void onSuccess(final List<AppSubscription> subscriptions)
                                    throws RemoteException {
                                // With null callbacks the result is dropped, but the request is
                                // still sent.
                                if (callbacks != null) {
                                    // Posting to the main looper means callbacks always run on the
                                    // main thread. This holds whether the result comes from the
                                    // service or from the RemoteException handler below.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callbacks.onSuccess(subscriptions);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(final Bundle resultData, final int errorCode)
                                    throws RemoteException {
                                if (callbacks != null) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callbacks.onFailure(resultData, errorCode);
                                        }
                                    });
                                }
                            }
                        }
                );
            } catch (RemoteException e) {
                // Reported as error 14 through the same main-thread path as a service failure, so
                // callers handle both in onFailure.
                e.printStackTrace();
                if (callbacks != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onFailure(new Bundle(), 14);
                        }
                    });
                }
            }
        }

        /**
         * Executes an event subscription request.
         * Use {@link LorvivelServices.SubscriptionsAPI#getSubscriptions(LorvivelApiClient, String, GetSubscriptionsCallbacks)}
         * first to retrieve a list of subscriptions the client can register to and then fill a {@code SubscriptionRequest}
         * object with the details of the specific subscription they wish to register to and fire this method.
         * <p>
         *
         * @param lorvivelApiClient       an internal interface instance for communication with the service
         * @param subscriptionRequest  the details of the subscription id the user wishes to subscribe to
         * @param subscriptionCallback the callback interface for retrieving the data, can be {@code null}.
         */
        public static void executeSubscriptionRequest(final LorvivelApiClient lorvivelApiClient,
                                                      final SubscriptionRequest subscriptionRequest, final SubscriptionRequestCallbacks subscriptionCallback) {
            LorvivelServices.throwIfNotConnected(lorvivelApiClient);

            try {
                // Same pattern as getSubscriptions: the request is sent and the results are
                // relayed through the stub to the main thread. A null callback makes the call
                // fire-and-forget.
                lorvivelApiClient.getLorvivelServiceBinder().executeSubscriptionRequest(
                        subscriptionRequest,
                        new com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub() {
                            @Override
                            public void onSuccess(final String eventName,
                                                  final Bundle resultData, final String identifier)
                                    throws RemoteException {
                                if (subscriptionCallback != null) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            subscriptionCallback.onSuccess(eventName, resultData, identifier);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(final String eventName,
                                                  final Bundle resultData, final int errorCode)
                                    throws RemoteException {
                                if (subscriptionCallback != null) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            subscriptionCallback.onFailure(eventName,
                                                    resultData, errorCode);
                                        }
                                    });
                                }
                            }
                        }
                );
            } catch (RemoteException e) {
                e.printStackTrace();
                if (subscriptionCallback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The event name is read when the runnable runs on the main thread,
                            // not when the exception was caught.
                            subscriptionCallback.onFailure(subscriptionRequest.getEventName(),
                                    new Bundle(), 14);
                        }
                    });
                }

            }
        }

    }

}
