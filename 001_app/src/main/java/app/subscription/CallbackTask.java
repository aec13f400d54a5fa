/*
 * Runnable that does one of three jobs, chosen by mode at construction: it passes a subscription
 * error to a SubscriptionCallback, runs the service start-up sequence, or makes a single
 * fused-location request. The untyped fields first and second hold the job's objects and are cast
 * in run() according to mode, so the constructor and mode must agree or run() fails with
 * ClassCastException. SubscriptionCallbackStub builds mode 0 instances and posts them to the main
 * looper. startId holds the error code in mode 0, the start id in mode 1 and the location priority
 * in any other mode.
 */
package app.subscription;

import DorneRio.Services.LogServices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.ReferralReceiver;

import app.core.AnalyticsReporter;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.AppLog;
import app.listeners.BackgroundTask3;
import app.network.NetworkTask;
import app.trigger.LocationTriggerFused;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class CallbackTask implements Runnable
{
    /**
     * Cast in run() to a SubscriptionCallback for mode 0, an Intent for mode 1 and a Context for
     * any other mode.
     */
    public final Object first;
    /**
     * Cast in run() to a String event id for mode 0, a DorneRioService for mode 1 and a
     * LocationTriggerFused for any other mode.
     */
    public final Object second;
    public final int startId;
    // 0: subscription error callback, 1: service start-up, otherwise: one-shot location request
    public final int mode;

    /**
     * Mode 1 expects an Intent and an DorneRioService. Any other mode except 0 expects a Context
     * and a LocationTriggerFused, and startId is used as the location priority.
     */
    public CallbackTask(final Object second, final int startId, final int mode, final Object first)
    {
        // The parameters come in the order (second, startId, mode, first), so the first argument
        // lands in the second field; a call such as (service, id, 1, intent) gives the layout that
        // mode 1 casts expect.
        this.mode = mode;
        this.second = second;
        this.startId = startId;
        this.first = first;
    }

    /**
     * Builds a mode 0 task; the Bundle argument is not stored, so only the callback, the string
     * and the int reach run().
     */
    public CallbackTask(final SubscriptionCallback first, final String second, final Bundle bundle, final int startId)
    {
        this.mode = 0;
        this.first = first;
        this.second = second;
        this.startId = startId;
    }

    @Override
    public void run()
    {
        final LogServices.LogSeverity logSeverity = LogServices.LogSeverity.Warning;
        switch (mode) {
            case 0:
                {
                SubscriptionCallback subscriptionCallback;
                String eventId;
                int mStartId;
                subscriptionCallback = (SubscriptionCallback) first;
                eventId = (String) second;
                mStartId = startId;
                // Runs on whichever thread executes run(); the stub posts these tasks to the main
                // looper, so the callback gets the error there.
                subscriptionCallback.onSubscriptionError(mStartId, eventId);
                return;
                }

            case 1:
                {
                    final Intent intent = (Intent) first;
                    final int mStartId = startId;
                    final DorneRioService context = (DorneRioService) second;
                    AppLog.verbose("DorneRioService: Start service (start id " + mStartId + ": " + intent + ")");
                    // Looper.prepare() throws if the current thread already has a Looper, so mode
                    // 1 must run on a thread without one; run on the main thread it fails here,
                    // before any start-up step.
                    Looper.prepare();
                    DorneRioService.scheduleServiceMonitor(context.getApplicationContext());
                    AppLog.debug("DorneRioService: Start service - Phase 1");
                    AppLog.debug("DorneRioService: Start service - Phase 2");
                    AppLog.debug("DorneRioService: Start service - Phase 3");
                    // BackgroundTask3 with argument 1 runs on a new thread, so start-up goes on
                    // without waiting for it.
                    new Thread(new BackgroundTask3(context, 1)).start();
                    AppLog.debug("DorneRioService: Start service - Phase 4");
                    final String[] utmParamKeys = ReferralReceiver.utmParamKeys;
                    try {
                        Boolean pref = Boolean.TRUE;
                        // The install is reported only when the stored flag reads false;
                        // afterwards the flag is set to TRUE, so later starts skip this block.
                        if (!(Boolean) AppUtils.getPref(context, "ReferralParamsFile", "AppInstallReported", pref)) {
                            final HashMap loadReferralParams = ReferralReceiver.loadReferralParams(context);
                            // An empty referral map sends no event but still marks the install as
                            // reported.
                            if (loadReferralParams.size() > 0) {
                                try {
                                    AnalyticsReporter.sendGaEvent("App Install", "App Installed", null, null, loadReferralParams);
                                }
                                catch (Exception e) {
                                    AppLog.log(logSeverity, "Error in reportAppInstalledEvent", e);
                                }
                            }
                            // Reached even when sendGaEvent failed, because that failure is caught
                            // inside; only an exception from getPref or loadReferralParams skips
                            // this write, leaving the report to be tried again on the next start.
                            AppUtils.setPref(context, "ReferralParamsFile", "AppInstallReported", pref);
                        }
                    }
                    catch (Exception e) {
                        AppLog.log(logSeverity, "Failed reporting app installed", e);
                    }
                    AppLog.debug("DorneRioService: Start service - Phase 5");
                    NetworkTask.schedulePeriodicTask(context, "GetRuleRecommendation", true, 21600L, 86400L, AppUtils3.isDebugMode());
                    AppLog.debug("DorneRioService: Start service - Phase 6");
                    // In debug mode the cached last-check timestamp is removed before the
                    // GetServerMessages task is scheduled, and the same debug flag is passed to
                    // the scheduler.
                    boolean debugMode = AppUtils3.isDebugMode();
                    if (debugMode) {
                        AppUtils2.removeCachedValue(context, "ServerMessagesLastCheckTimestamp");
                    }
                    NetworkTask.schedulePeriodicTask(context, "GetServerMessages", false, 14400L, 82800L, debugMode);
                    AppLog.debug("DorneRioService: Start service - Phase 7");
                    AppUtils.registerLocaleListener(null);
                    AppLog.debug("DorneRioService: Start service - Phase 8");
                    try {
                        // The return value is ignored; only an exception matters here, and it is
                        // logged at Error severity without stopping start-up.
                        AnalyticsReporter.isUsageDataCollectionEnabled();
                    }
                    catch (Exception e) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error starting mmsdk (2)", e);
                    }
                    AppLog.debug("DorneRioService: Start service - Phase 9");
                    context.scheduleRestart(86400000L);
                    AppLog.debug("DorneRioService: Start service - Phase 10");
                    AppLog.debug("DorneRioService: Start service - Phase 11");
                    // BackgroundTask3 with argument 3 is posted to the main looper, so it runs on
                    // the main thread only after this start-up code has returned.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new BackgroundTask3(context, 3));
                    AppLog.log(LogServices.LogSeverity.Info, "DorneRioService: Start service - finished");
                    return;
                }
            default:
                {
                    // This local shadows the field; in this branch it is the LocationRequest
                    // priority and also selects the PendingIntent.
                    final int startId = this.startId;
                    final Context context = (Context) first;

                    try {
                        // A fixed 5-second delay before the request; an interrupt only ends the
                        // wait early and is otherwise ignored.
                        Thread.sleep(5000L);
                    }
                    catch (InterruptedException ignored) {}

                    final LocationRequest locationRequest = new LocationRequest();
                    // Asks for one update only, with interval 1 and the caller's priority; the
                    // expiration is TimeUnit.SECONDS.toMillis(30) = 30000 ms, so the request
                    // lapses after 30 seconds if no fix arrives.
                    locationRequest.setInterval(1L).setPriority(startId).setExpirationDuration(TimeUnit.SECONDS.toMillis(30L))
                            .setNumUpdates(1);

                    AppLog.debug("LocationRequest [" + locationRequest.toString() + "]");

                    final LocationTriggerFused locationTriggerFused = (LocationTriggerFused) second;
                    final PendingIntent pendingIntent = LocationTriggerFused.getLocationPendingIntent(context, startId);

                    try {
                        if (!locationTriggerFused.googleApiClient.isConnected())
                        {
                            // connect() is called only when the client is neither connected nor
                            // connecting, so a connection already in progress is not started
                            // again.
                            if (!locationTriggerFused.googleApiClient.isConnecting())
                            {
                                locationTriggerFused.googleApiClient.connect();
                            }

                            // wait up to 5 seconds for the client to connect
                            final long currentTimeMillis = System.currentTimeMillis();
                            // Polls every 100 ms, giving at most about 50 checks before the 5000
                            // ms limit; an interrupt is printed and polling goes on.
                            while (!locationTriggerFused.googleApiClient.isConnected()
                                    && System.currentTimeMillis() - currentTimeMillis < 5000L)
                            {
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Checked again because the wait can end on timeout; a client that is
                        // still not connected is logged as an event and no request is made.
                        if (locationTriggerFused.googleApiClient.isConnected()) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(locationTriggerFused.googleApiClient, locationRequest, pendingIntent);
                        } else {
                            AppUtils.logEventType6("Failed connecting to GoogleApiClient for requestNonRecurringLocationUpdate");
                        }
                    } catch (Exception e) {
                        // Exceptions from connecting or requesting are logged here rather than
                        // passed up; failures before the try block, such as a bad cast, are not
                        // caught.
                        AppUtils.logCrashlyticsError("Error requesting requestNonRecurringLocationUpdate", e);
                    }
                    return;
                }
        }
    }
}
