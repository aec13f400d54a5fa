package com.intel.context;

import android.content.Context;

import com.intel.aware.awareservice.client.ClientLogUtils;
import com.intel.common.Settings;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.item.ContextType;
import com.intel.context.scheduler.timer.ExpiryListener;
import com.intel.context.scheduler.timer.WatchTimer;
import com.intel.context.scheduler.timer.WatchTimerException;
import com.intel.context.watch.Callback;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import android.os.Message;

import org.json.JSONObject;

/**
 * Class to manage context watches.
 *
 */
public final class Watch {

    /** The interval between polling. */
    private Integer interval = -1;

    /** The watch id in database. */
    private String watchId;

    /** The context type. */
    private ContextType contextType;

    /** The owner. */
    private String owner;

    /** The provider. */
    private String provider;

    /** The custom handler. */
    CustomHandler handler = new CustomHandler();

    /** The timer. */
    private WatchTimer timer;

    /** The rest service factory object. */
    IRestServiceFactory restFactory = new RestServiceFactory();

    /**
     * Gets the watch id in database.
     *
     * @return the watch id
     */
    public final String getId() {
        return this.watchId;
    }

    /**
     * Gets the context type.
     *
     * @return the context type
     */
    public final ContextType getContextType() {
        return this.contextType;
    }

    /**
     * Sets the context type.
     *
     * @param contextType
     *            the new context type
     */
    public final void setContextType(ContextType contextType) {
        this.contextType = contextType;
    }

    /**
     * Gets the owner.
     *
     * @return the owner
     */
    public final String getOwner() {
        return this.owner;
    }

    /**
     * Sets the owner.
     *
     * @param owner
     *            the new owner
     */
    public final void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Gets the provider.
     *
     * @return the provider
     */
    public final String getProvider() {
        return this.provider;
    }

    /**
     * Sets the provider.
     *
     * @param provider
     *            the new provider
     */
    public final void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Gets the interval between polling.
     *
     * @return the interval between polling in milliseconds.
     */
    public final int getInterval() {
        return this.interval;
    }

    /**
     * Sets the interval between polling.
     *
     * @param interval
     *            the interval between polling in milliseconds.
     */
    public final void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Activate watch for polling.
     *
     * @param context
     *            the application context
     * @param callback
     *            watch callback
     * @throws ContextException
     *             throws ContextException if the interval is not positive or
     *             the watch couldn't be activated.
     */
    public final void activate(Context context, Callback callback) throws ContextException {
        // set the callback that fires when states are pulled
        this.handler.setCallback(callback);

        // The handler callback is replaced even when this check fails. A null interval skips the
        // check, and interval starts at -1, so activate() without setInterval() fails here.
        if (this.interval != null && this.interval <= 0) {
            throw new ContextException("Invalid parameter. 'interval' is required field, stating a positive value.");
        }

        try {
            String targetUrl = Settings.getWatchesUrl();

            IRestService service = this.restFactory.create(targetUrl);
            service.addHeader("authorization", "");
            service.addHeader("Content-Type", "application/json");

            // Fields that are null are left out of the request instead of being sent as null.
            JSONObject data = new JSONObject();
            if (this.contextType != null) {
                data.put("contextType", this.contextType);
            }

            if (this.owner != null) {
                data.put("owner", this.owner);
            }

            if (this.provider != null) {
                data.put("provider", this.provider);
            }

            // The fields go under a "data" key, and the new id is read back from the same "data"
            // envelope.
            JSONObject dataRes = new JSONObject();
            dataRes.put("data", data);
            service.setObject(dataRes.toString());

            // 2 = POST
            ServiceResponse response = service.executeResponse(2);

            // Any status other than 201 goes to Utils.errorMessage, and no timer is started, so
            // watchId stays unset.
            if (response.getResponseCode() != 201) {
                Utils.errorMessage(response);
            } else {
                // set the watch id
                this.watchId = response.getJson().getJSONObject("data").getString("id");

                // set the timer
                this.timer = new WatchTimer(context);

                try {

                    // The timer takes seconds while interval is in milliseconds; integer division
                    // truncates, so 1500 ms gives 1, and intervals below one second use 1.
                    this.timer.start(Math.max(1, this.getInterval() / 1000), new ExpiryListener() {

                        @Override
                        public void onExpired() {

                            // Each expiry polls on a new thread, keeping the network call off the
                            // timer callback. The reply is posted to handler, so the callback runs
                            // on the thread whose Looper created this Watch.
                            Thread t = new Thread() {

                                public void run() {
                                    String targetUrl = Settings.getWatchesUrl() + "/newitems";

                                    IRestService service = restFactory.create(targetUrl);
                                    service.addHeader("Authorization", "");

                                    try {
                                        // 1 = GET
                                        ServiceResponse response = service.executeResponse(1);
                                        Message msg = new Message();
                                        msg.obj = response;
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        // A failed poll is only logged and no message is sent, so
                                        // the callback is not called for that expiry.
                                        ClientLogUtils.logError(e.getClass().getSimpleName());
                                    }
                                }
                            };

                            t.start();
                        }
                    });

                } catch (WatchTimerException t) {
                    throw new ContextException("Error setting watch timer.", t);
                }
            }
        } catch (RestException e) {
            // A RestException is wrapped as it is; any other failure, including a reply without
            // "data" or "id", gets a generic message.
            throw new ContextException(e);
        } catch (Exception e) {
            throw new ContextException("Error trying to activate the watch.", e);
        }
    }

    /**
     * Deactivate the watch.
     *
     * @param context
     *            the application context
     * @throws ContextException
     *             throws ContextException if Watch couldn't be deactivated.
     */
    public final void deactivate(Context context) throws ContextException {

        try {
            // cancel the timer first
            if (this.timer != null) {
                // The timer is cancelled before the DELETE, so polling stops even if the server
                // call fails.
                this.timer.cancel();
            }
        } catch (Exception e) {
            throw new ContextException("Error trying to deactivate the watch.", e);
        }

        try {
            // watchId comes from activate(); it is null if activation never got a 201.
            IRestService service = this.restFactory.create(Settings.getWatchesUrl(), this.watchId);
            service.addHeader("authorization", "");

            // 4 = DELETE
            ServiceResponse response = service.executeResponse(4);

            // Only 204 counts as success; any other status goes to Utils.errorMessage.
            if (response.getResponseCode() != 204) {
                Utils.errorMessage(response);
            }
        } catch (RestException e) {
            throw new ContextException(e);
        } catch (Exception e) {
            throw new ContextException("Error trying to deactivate the watch.", e);
        }

    }

}
