/*
 * Watches device location through the fused provider for a location trigger. onStartListening
 * refreshes the shared request settings from remote config, registers a receiver for the three
 * update broadcasts and connects a GoogleApiClient whose LocationConnectionCallbacks then set up
 * or reuse the shared requests. Static fields hold state shared by all instances: the count of
 * active triggers, which decides who creates and removes the no-power and low-power requests, and
 * the time and fix base of the pending alarm, which setPendingLocationRequest only moves to an
 * earlier time or a newer fix. Updates and the alarm arrive as broadcasts restricted to this
 * package.
 */
package app.trigger;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;

import ixriNor.mainPackage.RemoteConfigServices;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.GisServices;
import app.core.AppLog;
import app.core.RejectedTaskHandler;
import app.subscription.CallbackTask;
import app.tasks.BackgroundTask2;

/**
 * Location trigger backed by the fused location provider.
 */
public final class LocationTriggerFused extends LocationTrigger {

    /**
     * Number of connected instances; its monitor also guards setup and teardown of the shared
     * requests here and in LocationConnectionCallbacks.
     */
    public static final AtomicInteger activeTriggers = new AtomicInteger(0);
    /**
     * No core threads, at most one worker and a SynchronousQueue, so a task submitted while the
     * worker is busy goes to RejectedTaskHandler instead of waiting; an idle worker exits after
     * one minute.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES, new SynchronousQueue<Runnable>(), new RejectedTaskHandler(2));
    /**
     * Wall-clock time of the scheduled request alarm; starting at Long.MAX_VALUE makes the first
     * computed time pass the earlier-alarm test.
     */
    public static long nextRequestTimeMs = Long.MAX_VALUE;
    /**
     * Fix time the pending alarm was based on; starting at Long.MIN_VALUE means a base without a
     * fix never counts as newer.
     */
    public static long lastBaseTimeMs = Long.MIN_VALUE;
    public GoogleApiClient googleApiClient;
    public Handler handler;
    public Location lastLocation;
    public long lastUpdateTime;
    public LocationTrigger.IsLocationInsideRegion region;
    public LocationUpdateReceiver updateReceiver;
    public LocationUpdateReceiver requestReceiver;
    /**
     * Smallest displacement in meters for both shared requests; replaced from remote config in
     * onStartListening.
     */
    public static float minDisplacement = 10.0f;
    public static long lowPowerIntervalMs = 10 * TimeUnit.MINUTES.toMillis(1);
    public static long noPowerIntervalMs = TimeUnit.MINUTES.toMillis(1);
    public static long minLogTimeDiffMs = TimeUnit.MINUTES.toMillis(1);
    /**
     * 90 percent of the interval: the default 600000 ms gives 540000 ms, and it is recomputed
     * whenever the interval changes.
     */
    public static long lowPowerFastestIntervalMs = (90 * lowPowerIntervalMs) / 100;
    /**
     * The default 60000 ms no-power interval gives 54000 ms here.
     */
    public static long noPowerFastestIntervalMs = (90 * noPowerIntervalMs) / 100;

    /**
     * Queues a CallbackTask for the trigger with the given priority and the fixed argument 2 on
     * the one-worker executor.
     */
    public static void enqueueLocationTask(LocationTriggerFused trigger, Context context, int locationPriority) {
        executor.execute(new CallbackTask(trigger, locationPriority, 2, context));
    }

    /**
     * High accuracy and balanced each get their own action, any other priority falls into the
     * low-accuracy action. The priority is also the request code, so no-power and low-power
     * requests get distinct PendingIntents although both use the low-accuracy action, and
     * removeLocationRequest can rebuild the same one to remove it.
     */
    public static PendingIntent getLocationPendingIntent(Context context, int locationPriority) {
        Intent intent = new Intent();
        if (LocationRequest.PRIORITY_HIGH_ACCURACY == locationPriority) {
            intent.setAction("com.lorlara.dornerio.LOCATION_UPDATE_HIGH_ACCURACY");
        } else if (LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY == locationPriority) {
            intent.setAction("com.lorlara.dornerio.LOCATION_UPDATE_MEDIUM_ACCURACY");
        } else {
            intent.setAction("com.lorlara.dornerio.LOCATION_UPDATE_LOW_ACCURACY");
        }
        // Restricting to this package keeps the broadcast from reaching other apps that listen for
        // the same action.
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, locationPriority, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public final void onStartListening(Context context) {
        // Returns before registering or connecting, so no connection callbacks and no updates
        // follow for this instance.
        if (!GisServices.hasLocationPermissions(context)) {
            AppLog.log(LogServices.LogSeverity.Warning, "No permissions for LocationTriggerFused");
            return;
        }
        // A missing or unparsable remote value keeps the previous displacement; parse errors are
        // logged, not thrown.
        float newMinDisplacement = minDisplacement;
        String minDisplacementRemoteConfig = RemoteConfigServices.getRemoteConfigString(context, "location_request_min_distance");
        if (minDisplacementRemoteConfig != null) {
            try {
                newMinDisplacement = Float.parseFloat(minDisplacementRemoteConfig);
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error getting float value from remote config", e);
            }
        }
        minDisplacement = newMinDisplacement;
        // Each interval takes the remote value with the current one as default and its fastest
        // interval is recomputed at 90 percent, e.g. 300000 ms gives 270000 ms. These statics only
        // affect requests built afterwards; registered requests keep their settings until
        // re-requested.
        lowPowerIntervalMs = RemoteConfigServices.getRemoteConfigLong(lowPowerIntervalMs, "location_request_low_power_interval", context);
        lowPowerFastestIntervalMs = (90 * lowPowerIntervalMs) / 100;
        noPowerIntervalMs = RemoteConfigServices.getRemoteConfigLong(noPowerIntervalMs, "location_request_no_power_interval", context);
        noPowerFastestIntervalMs = (90 * noPowerIntervalMs) / 100;
        minLogTimeDiffMs = RemoteConfigServices.getRemoteConfigLong(minLogTimeDiffMs, "min_time_diff_to_log_location_milliseconds", context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorlara.dornerio.LOCATION_UPDATE_LOW_ACCURACY");
        filter.addAction("com.lorlara.dornerio.LOCATION_UPDATE_MEDIUM_ACCURACY");
        filter.addAction("com.lorlara.dornerio.LOCATION_UPDATE_HIGH_ACCURACY");
        // One receiver covers all three actions getLocationPendingIntent can produce.
        AppUtils.registerReceiverCompat(context, this.updateReceiver, filter);
        // Success goes to LocationConnectionCallbacks and failure to
        // FusedConnectionFailedListener, so the shared requests are set up asynchronously after
        // connect().
        this.googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext()).addApi(LocationServices.API).addConnectionCallbacks(new LocationConnectionCallbacks(this, context)).addOnConnectionFailedListener(new FusedConnectionFailedListener(this)).build();
        this.googleApiClient.connect();
    }

    @Override
    public final void onStopListening(Context context) {
        // Lock and count are shared with LocationConnectionCallbacks, so start and stop
        // bookkeeping across instances is serialised.
        synchronized (activeTriggers) {
            // The last active trigger removes the shared location requests
            if (activeTriggers.decrementAndGet() == 0) {
                // Removal only works while this instance's client is still connected, which is why
                // it comes before the disconnect below.
                removeLocationRequest(context, LocationRequest.PRIORITY_NO_POWER);
                removeLocationRequest(context, LocationRequest.PRIORITY_LOW_POWER);
                // Same action, package and request code 0 as setPendingLocationRequest, so the
                // pending request alarm matches and is cancelled.
                Intent intent = new Intent("com.lorlara.dornerio.LOCATION_REQUEST");
                intent.setPackage(context.getPackageName());
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AppHelpers.cancelAlarm(context, alarmIntent);
                alarmIntent.cancel();
            }
            // Unregistering fails when the receiver was never registered, as when permissions were
            // missing at start; that failure is ignored.
            try {
                context.unregisterReceiver(this.updateReceiver);
            } catch (Exception e) {
            }
            try {
                this.googleApiClient.disconnect();
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error disconnecting GoogleApiClient", e);
            }
        }
    }

    /**
     * Requires lastLocation to be non-null. Stamps lastUpdateTime and logs provider, accuracy,
     * distance in meters from the configured location, region state and a map link, coloured by
     * provider.
     */
    public final void logLocationReceived(LocationTrigger.IsLocationInsideRegion isLocationInsideRegion) {
        this.lastUpdateTime = System.currentTimeMillis();
        Location loc = this.lastLocation;
        app.trigger2.LocationTrigger triggerData = (app.trigger2.LocationTrigger) this.data;
        float distanceMeters = triggerData.location.toLocation("").distanceTo(loc);
        String mapsUrl = LocationTrigger.buildMapsUrl(this.lastLocation);
        logRecord(AppHelpers.getFormattedString(R.string.rule_log_location_received, this.lastLocation.getProvider(), String.format("%.1f", Float.valueOf(this.lastLocation.getAccuracy())), String.format("%.1f", Float.valueOf(distanceMeters)), LocationTrigger.describeRegion(isLocationInsideRegion), mapsUrl), LocationTrigger.providerColor(this.lastLocation.getProvider()), true);
    }

    /**
     * Waits 0.6 minutes per kilometre from the configured location, never below lowPowerIntervalMs
     * nor above six hours: 50 km gives 30 minutes, 5 km gives 3 minutes raised to the 10-minute
     * default floor, 700 km gives 420 minutes capped at 360. Without a fix the floor is used.
     */
    public final long getOptimizedTimeUntilNextRequest() {
        long millisecondsUntilNextLocationRequest;
        float distanceToLastLocationKM = Float.NaN;
        if (this.lastLocation != null) {
            app.trigger2.LocationTrigger triggerData = (app.trigger2.LocationTrigger) this.data;
            Location loc = triggerData.location.toLocation("");
            float distanceKm = loc.distanceTo(this.lastLocation) / 1000.0f;
            // Wait longer the farther away the last location was, capped at six hours
            millisecondsUntilNextLocationRequest = (long) Math.min(TimeUnit.HOURS.toMillis(6), Math.max(lowPowerIntervalMs, distanceKm * 0.6d * TimeUnit.MINUTES.toMillis(1)));
            distanceToLastLocationKM = distanceKm;
        } else {
            millisecondsUntilNextLocationRequest = lowPowerIntervalMs;
        }
        AppLog.debug("getOptimizedTimeUntilNextLocationRequest: timeUntilNextLocationRequestTime = [" + millisecondsUntilNextLocationRequest + "], distanceToLastLocationKM = [" + distanceToLastLocationKM + "]");
        return millisecondsUntilNextLocationRequest;
    }

    /**
     * Posts BackgroundTask2 with code 20 ten seconds later; used when the client is not connected
     * or its connection was suspended.
     */
    public final void scheduleRetry() {
        this.handler.postDelayed(new BackgroundTask2(this, 20), TimeUnit.SECONDS.toMillis(10));
    }

    /**
     * Does nothing unless connected; the rebuilt PendingIntent identifies the earlier
     * registration, and it is cancelled after the updates are removed.
     */
    public final void removeLocationRequest(Context context, int locationPriority) {
        if (this.googleApiClient == null || !this.googleApiClient.isConnected()) {
            AppLog.log(LogServices.LogSeverity.Warning, "Google API Client not connected while trying to removeLocationRequest");
            return;
        }
        PendingIntent locationUpdatesPendingIntent = getLocationPendingIntent(context, locationPriority);
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.googleApiClient, locationUpdatesPendingIntent);
            locationUpdatesPendingIntent.cancel();
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error removing location updates", e);
        }
    }

    /**
     * Falls back to a retry when not connected. Otherwise the old low-power request is removed
     * first, so only one registration with the current settings exists.
     */
    public final void requestLowPowerUpdates(Context context) {
        if (this.googleApiClient == null || !this.googleApiClient.isConnected()) {
            AppLog.log(LogServices.LogSeverity.Warning, "Google API Client not connected while trying to requestRecurringLowPowerLocationUpdates");
            scheduleRetry();
            return;
        }
        removeLocationRequest(context, LocationRequest.PRIORITY_LOW_POWER);
        LocationRequest lpLocationRequest = new LocationRequest();
        // With the defaults this is 10 m, 600000 ms and 540000 ms.
        lpLocationRequest.setSmallestDisplacement(minDisplacement).setInterval(lowPowerIntervalMs).setFastestInterval(lowPowerFastestIntervalMs).setPriority(LocationRequest.PRIORITY_LOW_POWER);
        AppLog.debug("LocationRequest [" + lpLocationRequest.toString() + "]");
        PendingIntent locationUpdatesPendingIntent = getLocationPendingIntent(context, LocationRequest.PRIORITY_LOW_POWER);
        LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, lpLocationRequest, locationUpdatesPendingIntent);
    }

    /**
     * Same remove-then-request pattern as requestLowPowerUpdates, using the no-power interval
     * (60000 ms and 54000 ms fastest by default).
     */
    public final void requestNoPowerUpdates(Context context) {
        if (this.googleApiClient == null || !this.googleApiClient.isConnected()) {
            AppLog.log(LogServices.LogSeverity.Warning, "Google API Client not connected while trying to requestRecurringNoPowerLocationUpdates");
            scheduleRetry();
            return;
        }
        removeLocationRequest(context, LocationRequest.PRIORITY_NO_POWER);
        LocationRequest npLocationRequest = new LocationRequest();
        npLocationRequest.setSmallestDisplacement(minDisplacement).setInterval(noPowerIntervalMs).setFastestInterval(noPowerFastestIntervalMs).setPriority(LocationRequest.PRIORITY_NO_POWER);
        AppLog.debug("LocationRequest [" + npLocationRequest.toString() + "]");
        PendingIntent locationUpdatesPendingIntent = getLocationPendingIntent(context, LocationRequest.PRIORITY_NO_POWER);
        LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, npLocationRequest, locationUpdatesPendingIntent);
    }

    /**
     * Synchronized on the instance only, while the two statics it compares and updates are shared
     * by all instances.
     */
    public final synchronized void setPendingLocationRequest(Context context) {
        long timeUntilNextLocationRequestMs = getOptimizedTimeUntilNextRequest();
        // Without a fix the base is Long.MIN_VALUE. That never passes the newer-fix test, so any
        // later real fix counts as newer.
        long baseTimeMs = this.lastLocation != null ? this.lastLocation.getTime() : Long.MIN_VALUE;
        long nextLocationRequestTime = System.currentTimeMillis() + timeUntilNextLocationRequestMs;
        // Reschedule only for an earlier alarm or a newer location fix
        if (nextLocationRequestTime < nextRequestTimeMs || baseTimeMs > lastBaseTimeMs) {
            Intent alarmIntent = new Intent("com.lorlara.dornerio.LOCATION_REQUEST");
            alarmIntent.setPackage(context.getPackageName());
            // Request code 0 and FLAG_CANCEL_CURRENT replace any earlier alarm PendingIntent, and
            // an alarm with an equal intent replaces the earlier one, so one request alarm is
            // pending at a time.
            PendingIntent locationRequestPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AppHelpers.setExactAlarmWhileIdle(context, AlarmManager.RTC_WAKEUP, nextLocationRequestTime, locationRequestPendingIntent);
            // Later calls then reschedule only for an earlier time or a newer fix; e.g. with an
            // alarm at T, a call giving T plus 5 minutes from the same fix changes nothing.
            lastBaseTimeMs = baseTimeMs;
            nextRequestTimeMs = nextLocationRequestTime;
            AppLog.debug("setPendingLocationRequest: baseTime = [" + baseTimeMs + "], nextLocationRequestTime = [" + nextLocationRequestTime + "], " + "optimizedTimeUntilNextLocationRequest = [" + timeUntilNextLocationRequestMs + "]");
        }
    }
}
