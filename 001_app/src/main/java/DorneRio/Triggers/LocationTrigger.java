/*
 * Watches the device location and fires the trigger when a fix shows that the configured region
 * was entered or left, as the trigger data asks. startListening creates one ProviderListener per
 * chosen provider (GPS, network). If the sampling rate is shorter than the request timeout, a
 * listener keeps continuous updates. Otherwise it runs sampling windows on a daemon thread:
 * request updates, sleep up to the timeout, remove updates, then set a wake-up alarm whose
 * broadcast starts the next window. Each fix goes through handleLocation and getRegionOf to
 * handleRegionChange, where a LocationRegistry entry remembers that the trigger fired, so it fires
 * again only after the opposite state is seen. Provider enable and disable callbacks, guarded by a
 * per-listener lock, leave a placeholder update request in place and later restart sampling.
 */
package DorneRio.Triggers;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ActionData;
import DorneRio.BaseClasses.DorneRioUtils;
import DorneRio.BaseClasses.Trigger;
import DorneRio.Services.LocationRegistry;
import DorneRio.Services.LocationServices;
import DorneRio.Services.LogServices;
import DorneRio.Triggers.Data.LocationTriggerData;
import DorneRio.mainPackage.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Verify the current location against entering/leaving a specific region.
 */
public class LocationTrigger extends Trigger {
    /** Indicate for a given location, if it is in the region or not. */
    public enum IsLocationInsideRegion {
        /**
         * Inside the region: the fix plus its accuracy margin lies within the radius, or the fix
         * is on the exact spot when there is no radius.
         */
        Yes,
        /**
         * Outside the region: even after subtracting the accuracy margin, the fix is beyond the
         * radius, or it is off the exact spot when there is no radius.
         */
        No,
        /**
         * The accuracy circle straddles the radius, or there was no location; handleRegionChange
         * ignores this state.
         */
        Unknown
    };

    /**
     * Shared by all listeners; each ProviderListener takes the next value as its id, so its
     * broadcast action names and alarms differ from every other listener's.
     */
    private static int idCounter = 0;

    /**
     * Follows one provider for the enclosing trigger. It is both the LocationListener given to
     * LocationManager and the BroadcastReceiver for its own start and stop alarm actions. Which of
     * these roles is used depends on requestUpdates.
     */
    private class ProviderListener extends BroadcastReceiver implements LocationListener  {
        /**
         * Runs one sampling window on its own thread and then arranges the next window. A new
         * instance is created by startTask for every window.
         */
        private class SamplingTask implements Runnable {
            /**
             * The listener that receives the location updates this window requests; it is also the
             * object removed from LocationManager when the window closes.
             */
            private ProviderListener owner = null;
            public SamplingTask(ProviderListener owner) {
                this.owner = owner;
            }
            /**
             * `m` is an absolute elapsed-realtime timestamp, not a delay. The debug log prints the
             * remaining milliseconds.
             */
            private void scheduleAlarm(String action, long m, int requestId) {
                LogServices.debug(("Thread[" + Thread.currentThread().getId() + "]: registerAlarmAtTime {action=" +
                        action + ", time=" + (m - SystemClock.elapsedRealtime()) + "}"));
                // The intent carries only the action. Its provider and id suffix route the
                // broadcast to the one ProviderListener registered for it in requestUpdates.
                Intent intent = new Intent(action);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                // code and action, so each action has at most one alarm pending.
                PendingIntent pi = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                DorneRioUtils.setAlarm(context, AlarmManager.ELAPSED_REALTIME_WAKEUP, m, pi);
            }
            /**
             * Rebuilds a PendingIntent with the same request code and action as scheduleAlarm, so
             * the alarm manager matches and cancels the earlier alarm.
             */
            private void cancelAlarm(String action, int requestId) {
                LogServices.debug(("Thread[" + Thread.currentThread().getId() + "]: unregisterAlarm {action=" +
                        action + "}"));
                Intent intent = new Intent(action);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                DorneRioUtils.cancelAlarm(context, pi);
            }
            /**
             * Request code 10 pairs with the start action and 11 with the stop action, matching
             * the codes passed to scheduleAlarm.
             */
            public void cancelAlarms() {
                cancelAlarm(getStartAction(), 10);
                cancelAlarm(getStopAction(), 11);
            }
            /**
             * The sleep in waitForLocation ends early when onLocationChanged or stopUpdates
             * interrupts this thread. In either case the code falls through to remove updates and
             * schedule the next window.
             */
            @Override
            public void run() {
                LocationTriggerData trigger = (LocationTriggerData) LocationTrigger.this.getTriggerData();
                LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                // The sampling rate serves both as the minimum time between updates inside the
                // window and as the gap until the next window's start alarm.
                int interval = trigger.locationSamplingRate.getMilliseconds();

                // After stopAllListeners clears the listening flag, the thread skips the request
                // and also schedules nothing further.
                if (locationManager != null && isListening()) {
                    try {
                        // This thread is waiting only timeoutSeconds amount of time in case
                        // we don't receive the updates on time
                        waitForLocation(locationManager, interval);
                    } catch (InterruptedException e) {
                        LogServices.debug(("Thread[" + Thread.currentThread().getId() +
                                "]: requestLocationUpdates interrupted"));
                    }
                    // Updates are removed after every window, so the provider is only kept busy
                    // during sampling and not between alarms.
                    // While the provider is disabled the placeholder request must stay in place.
                    synchronized (providerStateLock) {
                        if (providerEnabled)
                            locationManager.removeUpdates(owner);
                    }
                }
                // Cancel the pending timeout alarm
                cancelAlarm(getStopAction(), 11);
                // Checked again after the window, because stopListening may have run while this
                // thread slept.
                if (isListening()) {
                    // Schedule the next sampling only if the provider is still enabled
                    if (locationManager.isProviderEnabled(provider))
                        scheduleAlarm(getStartAction(), SystemClock.elapsedRealtime() + trigger.locationSamplingRate.getMilliseconds(),
                                10);
                    else{
                        LogServices.verbose("Location provider {" + provider
                                + "} is disabled. not scheduling next sampling and wait for provider enabled");
                        // Calls the disabled handler directly, in case the callback did not
                        // arrive. It only acts if providerEnabled is still true, and it then
                        // leaves a placeholder request so onProviderEnabled can restart sampling.
                        ProviderListener.this.onProviderDisabled(provider);
                    }
                }
            }

            /**
             * If the provider is disabled, this returns at once without sleeping, and run then
             * takes its provider-disabled branch.
             */
            private void waitForLocation(LocationManager locationManager, int interval) throws InterruptedException {
                // Request updates only while the provider is enabled
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates are delivered on the main looper, not on this sampling thread.
                    // onLocationChanged therefore runs there and interrupts this thread from
                    // outside.
                    locationManager.requestLocationUpdates(provider, interval, 0.0F, owner, Looper.getMainLooper());
                    getLocationTrigger().logMessage(
                            DorneRioUtils.getFormattedString(R.string.rule_log_start_waiting_for_location, provider, timeoutSeconds),
                            getLocationTrigger().getProviderColor(provider), false);
                    LogServices.debug(("Thread[" + Thread.currentThread().getId() +
                            "]: requestLocationUpdates started for " +
                            timeoutSeconds + " seconds {provider=" + provider + ", Enabled=" +
                            locationManager.isProviderEnabled(provider) + "}"));
                    // The stop alarm fires at the same moment the sleep should end. Its broadcast
                    // reaches onReceive, which calls stopUpdates(false) and interrupts the thread
                    // if it is still sleeping. With the default 30 seconds, the alarm is set 30000
                    // ms ahead.
                    scheduleAlarm(getStopAction(), SystemClock.elapsedRealtime() + timeoutSeconds * 1000, 11);
                    // An interrupt ends the sleep with InterruptedException, which run catches and
                    // logs before cleanup.
                    Thread.sleep(timeoutSeconds * 1000);
                }
            }
        }

        /**
         * The LocationManager provider name this listener follows, also used in its action strings
         * and log colours.
         */
        private String provider;
        private Context context;
        private LocationTrigger trigger;
        /**
         * Non-null only in sampling mode; onLocationChanged and stopUpdates use it to tell
         * sampling mode from continuous mode.
         */
        private SamplingTask task;
        private Thread thread;
        private int id;
        /**
         * Length of each sampling window in seconds. In requestUpdates it is also the threshold
         * that chooses continuous updates over sampling.
         */
        private int timeoutSeconds = 30;
        /**
         * Last provider state this listener saw. It is read and written under providerStateLock,
         * so the enable and disable handlers each run once per real state change.
         */
        private Boolean providerEnabled;
        private final Object providerStateLock = new Object();

        public ProviderListener(String provider, LocationTrigger trigger, Context context) {
            super();
            this.trigger = trigger;
            this.context = context;
            this.provider = provider;
            // Not synchronized; listeners are created one after another in startListening.
            this.id = idCounter++;
            // Read from the app's settings collection, with 30 seconds when the setting is absent.
            this.timeoutSeconds = DorneRioUtils.getIntSetting(context, "SettingsCollection",
                    context.getString(R.string.setting_location_provider_request_update_timeout_sconds), 30).intValue();
            // Seeds the state from the provider at construction time, so a listener created while
            // the provider is off starts with providerEnabled false.
            providerEnabled = ((LocationManager) this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(provider);
        }

        /**
         * Unique per provider and listener id; for example, GPS listener 3 gets an action ending
         * in ".gps.3".
         */
        private String getStartAction() {
            return "DorneRio.LocationTrigger.ProviderListener.StartLocationUpdateRequest." + provider + "." + id;
        }

        private String getStopAction() {
            return "DorneRio.LocationTrigger.ProviderListener.StopLocationUpdateRequest." + provider + "." + id;
        }

        /**
         * Each call starts a fresh thread for one window. onReceive calls it for every start
         * alarm, so threads do not persist between windows.
         */
        private void startTask() {
            this.task = new SamplingTask(this);
            this.thread = new Thread(this.task, this.provider);
            // A daemon thread does not keep the process alive if only sampling threads remain.
            this.thread.setDaemon(true);
            this.thread.start();
        }

        /**
         * Chooses the mode by comparing the sampling interval with the window length. For example,
         * a 10 s rate with a 30 s timeout gives 10000 < 30000, so updates run continuously. A 5
         * min rate gives 300000 ≥ 30000, so sampling windows are used.
         */
        public void requestUpdates() {
            LocationTriggerData triggerData = (LocationTriggerData) trigger.getTriggerData();

            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            int interval = triggerData.locationSamplingRate.getMilliseconds();

            // In continuous mode the provider delivers fixes at the sampling rate itself, with no
            // alarms or thread.
            if (interval < this.timeoutSeconds * 1000) {
                if (locationManager != null)
                    locationManager.requestLocationUpdates(this.provider, interval, 0.0F, this, Looper.getMainLooper());
                // Clearing task and thread makes stopUpdates and onLocationChanged treat this
                // listener as threadless.
                thread = null;
                task = null;
            } else {
                // The receiver is registered only here, so only sampling-mode listeners with an
                // enabled provider get alarm broadcasts.
                if (locationManager.isProviderEnabled(this.provider)) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(getStartAction());
                    intentFilter.addAction(getStopAction());
                    context.registerReceiver(this, intentFilter);
                    startTask();
                } else {
                    LogServices.verbose("Location provider {" + provider +
                            "} is disabled. waiting to enable [1]");
                    // A placeholder request while the provider is off, so that LocationManager
                    // reports onProviderEnabled to this listener; that handler removes it and
                    // calls requestUpdates again.
                    locationManager.requestLocationUpdates(provider, interval, 0.0F, this, Looper.getMainLooper());
                }
            }
        }

        /**
         * Lets the nested SamplingTask reach the enclosing trigger's logging and colour helpers.
         */
        protected LocationTrigger getLocationTrigger() {
            return LocationTrigger.this;
        }

        /**
         * permanent=true is the full teardown used by stopAllListeners: cancel alarms, remove
         * updates, unregister the receiver. permanent=false only ends the current window by
         * interrupting the sampling thread, which then cleans up and reschedules.
         */
        public void stopUpdates(boolean permanent) {
            try {
                if (this.task != null) {
                    LogServices.debug("stopLocationUpdates WITH thread {provider=" + provider + "}");
                    // Interrupting wakes a thread sleeping in waitForLocation. The thread then
                    // removes updates and schedules the next window, or schedules nothing once
                    // listening is false.
                    if (this.thread != null)
                        this.thread.interrupt();
                    // Cancels both alarms before unregistering, so no later broadcast is aimed at
                    // a receiver that has gone.
                    if (permanent) {
                        this.task.cancelAlarms();
                        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        locationManager.removeUpdates(this);
                        context.unregisterReceiver(this);
                        LogServices.debug("Stopped listening to trigger {provider=" + provider + "}");
                    } else if (providerEnabled) {
                        // This non-permanent path is taken when the stop alarm fired, so the
                        // window ended without a fix; while the provider is disabled, no timeout
                        // is logged.
                        trigger.logMessage(DorneRioUtils.getFormattedString(R.string.rule_log_location_provider_timeout, provider),
                                trigger.getProviderColor(provider), false);
                    }
                }
                else
                {
                    // In continuous mode, or for a listener parked while its provider is off, only
                    // the LocationManager registration exists to remove.
                    LogServices.debug("stopLocationUpdates WITHOUT thread {provider=" + provider + "}");
                    if (permanent) {
                        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        locationManager.removeUpdates(this);
                    }
                }
            } catch (Exception e) {
                // Any failure during teardown is logged and swallowed, so stopAllListeners still
                // stops the other listeners.
                LogServices.error("Error stop listening to location updates {provider=" + provider + "}", e);
            }
        }

        /**
         * The fix is evaluated first. In sampling mode the window is then closed at once by waking
         * the sleeping thread, so each window takes at most one fix.
         */
        @Override
        public void onLocationChanged(Location location) {
            trigger.handleLocation(location);
            if (this.task != null) {
                if (this.thread != null)
                    this.thread.interrupt();
            }
        }

        /**
         * Runs under the state lock and acts only on a true-to-false change. It ends the current
         * window without teardown, then leaves a placeholder request at the sampling rate so that
         * enabling can be observed.
         */
        @Override
        public void onProviderDisabled(String provider) {
            synchronized (providerStateLock) {
                if (providerEnabled == true) {
                    providerEnabled = false;
                    trigger.logMessage(
                            DorneRioUtils.getFormattedString(R.string.rule_log_location_provider_disabled, provider),
                            trigger.getProviderColor(provider), false);
                    // With providerEnabled already false, the window ends without a timeout log,
                    // and the sampling thread's cleanup leaves the placeholder request in place.
                    stopUpdates(false);
                    LogServices.verbose("Location provider {" + this.provider + "} is disabled. waiting to enable [2]");
                    LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    int interval = ((LocationTriggerData) trigger.getTriggerData()).locationSamplingRate.getMilliseconds();
                    // Registered after the window is ended; SamplingTask.run skips removeUpdates
                    // while the provider is disabled, so this request survives.
                    locationManager.requestLocationUpdates(this.provider, interval, 0.0F, this, Looper.getMainLooper());
                }
            }
        }

        /**
         * Dispatches by exact action match. A start alarm opens a new sampling window; a stop
         * alarm ends the current one non-permanently.
         */
        @Override public void onReceive(Context context, Intent intent) {
            LogServices.debug("Received intent {" + intent.getAction() + "}");
            if (getStartAction().compareTo(intent.getAction()) == 0)
                startTask();
            else if (getStopAction().compareTo(intent.getAction()) == 0)
                stopUpdates(false);
        }

        /**
         * Acts only on a false-to-true change. It drops the placeholder request and runs
         * requestUpdates again, which picks continuous or sampling mode from the current settings.
         */
        @Override
        public void onProviderEnabled(String enabledProvider) {
            synchronized (providerStateLock) {
                if (providerEnabled == false) {
                    providerEnabled = true;
                    trigger.logMessage(
                            DorneRioUtils.getFormattedString(R.string.rule_log_location_provider_enabled, enabledProvider),
                            trigger.getProviderColor(enabledProvider), false);
                    LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    // Removed before requestUpdates, so the placeholder does not linger next to
                    // the new request.
                    locationManager.removeUpdates(this);
                    requestUpdates();
                }
            }
        }

        /**
         * Status changes are only logged; they do not affect sampling or region state.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogServices.debug("onStatusChanged: {provider=" + provider + ", status=" + status + "}");
        }
    }

    /**
     * Keyed by provider name, with at most one listener per provider. It is null until the first
     * startListening.
     */
    private HashMap<String,ProviderListener> providerListeners = null;

    /**
     * Read by sampling threads to decide whether to request updates and whether to schedule the
     * next window.
     */
    private boolean listening = false;

    /**
     * Builds the registry key from the trigger id and the target location's text. Returns null
     * when there is no trigger data or building the key throws, and callers then treat the
     * location as unregistered.
     */
    private String getRegisteredLocationKey() {
        String result = null;
        LocationTriggerData data = (LocationTriggerData) getTriggerData();
        if (data != null) {
            try {
                String prefix = "DorneRio.Location." + getTriggerId();
                result = prefix + "." + data.location.toString();
                LogServices.verbose("getTriggerRegisteredLocationKey: {" + result + "}");
            } catch (Exception e) {
                LogServices.error("Error getting trigger registered location key", e);
            }
        }
        return result;
    }

    /**
     * Removing the entry lets handleRegionChange fire again the next time the wanted state is
     * seen.
     */
    private void unregisterLocation(Context context) {
        String key = getRegisteredLocationKey();
        if (key != null) {
            LogServices.verbose("Removing RegisteredLocationKey {" + key + "}");
            LocationRegistry.removeValue(context, key);
        }
    }

    /**
     * Clears the flag before stopping, so a sampling thread that wakes during teardown schedules
     * no further alarm.
     */
    private void stopAllListeners() {
        listening = false;
        if (providerListeners != null) {
            for (ProviderListener listener : providerListeners.values()) {
                listener.stopUpdates(true);
            }
            // The map is emptied after every listener has been stopped, so the next startListening
            // begins with a fresh set.
            providerListeners.clear();
        }
    }

    /***
     * Remove registered listeners from the location manager to avoid GPS and NETWORK usage.
     */
    @Override
    public void stopListening(Context context) {
        // Also drops the registry entry, so after a restart the trigger can fire for a state it
        // had already fired for.
        stopAllListeners();
        // if there is any registered location - remove it.
        unregisterLocation(context);
    }

    /***
     * Check if the (location) trigger is currently active.
     */
    @Override
    public boolean isActive() {
        // Uses the last known location rather than waiting for a fresh fix. It returns false when
        // the app context, trigger data, LocationManager or a last location is missing, or when
        // the region is Unknown.
        boolean result = false;
        Context context = AppContextHolder.appContext;
        if(context!=null){
            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            LocationTriggerData data = (LocationTriggerData) getTriggerData();
            if (data != null && locationManager!=null) {
                Location location = LocationServices.getLastKnownLocation(data.allowCoarseAccuracy);
                if (location != null) {
                    IsLocationInsideRegion region = getRegionOf(location);
                    // Same match rule as handleRegionChange: an arrive trigger is active inside
                    // the region, and a leave trigger is active outside it.
                    result =
                            (data.arrivedAtLocation && IsLocationInsideRegion.Yes == region) ||
                                    (!data.arrivedAtLocation && IsLocationInsideRegion.No == region);
                }
            }
        }
        else{
            LogServices.warning("LocationTrigger:isActive - Gloabl App context is null");
        }
        return result;
    }

    /**
     * Log colour per provider: cyan for GPS, white for the rest, including network.
     */
    public int getProviderColor(String provider) {
        return (provider.equals(LocationManager.GPS_PROVIDER) ? Color.CYAN : Color.WHITE);
    }

    /**
     * Compares the distance to the target with the radius while allowing for the fix's accuracy.
     * With radius 100 m and distance 60 m: accuracy 30 gives 90 < 100, so Yes. Accuracy 50 gives
     * 110, which is not below 100, and 10, which is not above 100, so Unknown. Distance 200 with
     * accuracy 50 gives 150 > 100, so No.
     */
    protected IsLocationInsideRegion getRegionOf(Location location) {
        IsLocationInsideRegion result = IsLocationInsideRegion.Unknown;
        if (location != null) {
            LocationTriggerData data = (LocationTriggerData) getTriggerData();
            // The target's coordinates are requested for the fix's provider, so the distance is
            // measured against that provider's version of the location.
            float distance = location.distanceTo(data.location.getLocation(location.getProvider()));
            if (!data.location.hasRadius) {
                // if there is no radius defined, it is pretty much impossible to define you are in - except
                // if your current location is on the spot
                result = (distance < 0.000001) ? IsLocationInsideRegion.Yes : IsLocationInsideRegion.No;
            } else {
                // Both sides widen by the accuracy, so only a fix whose whole accuracy circle lies
                // on one side of the boundary gives Yes or No.
                if ((distance + location.getAccuracy()) < data.location.radius)
                    result = IsLocationInsideRegion.Yes;
                else if ((distance - location.getAccuracy()) > data.location.radius)
                    result = IsLocationInsideRegion.No;
            }
        }
        return result;
    }

    /**
     * Starts listening to location provider (gps/network) updates.
     *
     * @param context Current valid (activity) context.
     */
    @Override
    protected void startListening(Context context) {
        // Without location permission, no listeners are created and the listening flag keeps its
        // earlier value.
        if(!LocationServices.hasLocationPermission(context)){
            LogServices.warning("No permissions for LocationTrigger");
            return;
        }
        LocationTriggerData triggerData = (LocationTriggerData) getTriggerData();

        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && triggerData != null) {
            // Invalid trigger data leaves any existing listeners untouched.
            if(triggerData.validate().valid) {
                // Existing listeners are stopped first, so calling startListening twice does not
                // leave duplicate requests, threads or alarms.
                stopAllListeners();

                this.listening = true;
                this.providerListeners = new HashMap<String,ProviderListener>();
                ArrayList<String> providerNames = new ArrayList<String>();
                // Fine accuracy maps to the GPS provider. If neither flag is set the map stays
                // empty and no updates are requested, although listening is true.
                if (triggerData.useGPS) providerNames.add(LocationManager.GPS_PROVIDER);
                // Coarse accuracy adds the network provider. With both flags set, both providers
                // run independently and each feeds handleLocation.
                if (triggerData.allowCoarseAccuracy) providerNames.add(LocationManager.NETWORK_PROVIDER);

                for(String providerName : providerNames) {
                    ProviderListener listener = new ProviderListener(providerName, this, context);
                    this.providerListeners.put(providerName, listener);
                    listener.requestUpdates();
                    LogServices.info("LocationTrigger.startListening: requestLocationUpdates {" + providerName + "}");
                }
            }
        }
    }

    /**
     * Starts from the Unknown text, so any value outside the switch also shows as unknown.
     */
    protected String getRegionDisplayName(IsLocationInsideRegion value) {
        String result = DorneRioUtils.getString(R.string.enum_is_inside_proximity_region_unknown);
        switch (value) {
            case Yes:
                result = DorneRioUtils.getString(R.string.enum_is_inside_proximity_region_yes);
                break;
            case No:
                result = DorneRioUtils.getString(R.string.enum_is_inside_proximity_region_no);
                break;
            case Unknown:
                result = DorneRioUtils.getString(R.string.enum_is_inside_proximity_region_unknown);
                break;
        }
        return result;
    }

    /**
     * Six decimal places. A locale that uses a decimal comma would produce "32,123457"; the
     * replace turns it into "32.123457" so it can be used in a URL.
     */
    private String formatCoordinate(double num) {
        return String.format("%.6f", num).replaceAll(",", ".");
    }

    /**
     * Builds a map query link from the fix's latitude and longitude, placed in the location log
     * entry.
     */
    protected String getMapsUrl(Location location) {
        return String.format("https://maps.google.com/maps?q=%s,%s", formatCoordinate(location.getLatitude()), formatCoordinate(location.getLongitude()));
    }

    /**
     * Fires only on a change into the wanted state. The registry entry marks "already fired" and
     * is cleared when the opposite state is seen. For an arrive trigger: the first inside fix
     * fires and registers, further inside fixes do nothing, an outside fix unregisters, and the
     * next inside fix fires again. Unknown changes nothing.
     */
    protected void handleRegionChange(LocationTriggerData data, IsLocationInsideRegion isInside) {
        Context context = AppContextHolder.appContext;
        // Check if location is already registered
        String registeredLocationKey = getRegisteredLocationKey();
        // The registry holds the entry across calls, so a fired state stays remembered until
        // unregisterLocation or stopListening removes it.
        boolean isRegistered = registeredLocationKey != null && LocationRegistry.getValue(context, registeredLocationKey) != null;
        if (!isRegistered) {
            // check if it is the right region
            LogServices.verbose("LocationTrigger: no registered location");
            // Matches the arrive trigger on Yes and the leave trigger on No.
            if ((data.arrivedAtLocation && isInside == IsLocationInsideRegion.Yes) ||
                    (!data.arrivedAtLocation && isInside == IsLocationInsideRegion.No)) {
                // register that we at that state
                LocationRegistry.setValue(AppContextHolder.appContext, getRegisteredLocationKey(), Boolean.TRUE);
                // The entry is set before the listener is told, so a fix arriving while the
                // listener runs sees the trigger as already fired.
                getTriggerListener().onTriggerFired(this);
            }
        } else {
            LogServices.verbose("LocationTrigger: location registered");
            // location is registered. Unregister if opposite state happened
            if ((!data.arrivedAtLocation && isInside == IsLocationInsideRegion.Yes) ||
                    (data.arrivedAtLocation && isInside == IsLocationInsideRegion.No))
                unregisterLocation(AppContextHolder.appContext);
        }
    }

    /**
     * Read by SamplingTask threads while the trigger may be stopped on another thread.
     */
    public boolean isListening() {
        return this.listening;
    }

    /**
     * Receives a new location and check if it matches what this trigger is interested in,
     * and if it does, fire our internal event to alert all listeners.
     *
     * @param location Current location.
     */
    public void handleLocation(Location location) {
        // Called from onLocationChanged for every fix from any provider. It logs the fix, then
        // passes the region result on for the firing decision.
        LocationTriggerData data = (LocationTriggerData) getTriggerData();
        IsLocationInsideRegion isInside = getRegionOf(location);
        String mapsUrl = getMapsUrl(location);
        // Measured the same way as in getRegionOf, here only for the log entry.
        float distance = location.distanceTo(data.location.getLocation(location.getProvider()));
        // The accuracy and distance are shown with one decimal, coloured by provider.
        logMessage(DorneRioUtils.getFormattedString(R.string.rule_log_location_received, location.getProvider(), String.format("%.1f", location.getAccuracy()),
                String.format("%.1f", distance), getRegionDisplayName(isInside), mapsUrl), getProviderColor(location.getProvider()), true);

        handleRegionChange(data, isInside);
    }

    /** Generate a triggerData object associated with this trigger */
    @Override
    protected ActionData createTriggerData() {
        return new LocationTriggerData();
    }

    /**
     * Generate string description for this LocationTrigger instance, that we can present to the user.
     */
    @Override
    public String getDescription() {
        // Combines sampling rate, accuracy mode, target address and radius into a user-facing
        // sentence. Optimized monitoring leaves sampling and accuracy out of the text.
        LocationTriggerData data = (LocationTriggerData) getTriggerData();
        // One decimal plus the unit name, for example "5.0" followed by the rate's unit name.
        String sampling = String.format("%.1f %s", data.locationSamplingRate.getValue(), data.locationSamplingRate.getUnitName());
        String accuracy = DorneRioUtils.getString(R.string.trigger_desc_accuracy_not_defined);
        // With neither flag set, the "not defined" accuracy text stays.
        if (data.allowCoarseAccuracy || data.useGPS) {
            if (data.allowCoarseAccuracy && data.useGPS)
                accuracy = DorneRioUtils.getString(R.string.trigger_desc_accuracy_fine_and_coarse);
            else if (!data.allowCoarseAccuracy && data.useGPS)
                accuracy = DorneRioUtils.getString(R.string.trigger_desc_accuracy_fine_only);
            else if (data.allowCoarseAccuracy && !data.useGPS)
                accuracy = DorneRioUtils.getString(R.string.trigger_desc_accuracy_coarse_only);
        }
        String locationAddress = null;
        // A missing or empty target shows the "not defined" text. A field marked sensitive shows a
        // placeholder instead of the real address.
        if (data.location == null || data.location.isEmpty()) {
            locationAddress = DorneRioUtils.getString(R.string.trigger_desc_location_not_defined);
        } else if (data.isSensitiveField("location")) {
            locationAddress = DorneRioUtils.getString(R.string.sensitive_field_value);
        } else {
            locationAddress = data.location.getAddress();
        }
        // Now generate the description according to radius/no radius
        if (data.location != null && data.location.hasRadius) {
            // The radius is shown as Float.toString gives it, for example "100.0".
            String radius = Float.toString(data.location.radius);

            // Optimized monitoring is a setting read from the app context; its texts carry only
            // the radius and address.
            if (LocationTriggerData.useOptimizedMonitoring(AppContextHolder.appContext)) {
                if (data.arrivedAtLocation)
                    return DorneRioUtils.getFormattedString(R.string.trigger_desc_location_trigger_entering_region_optimized, radius, locationAddress);
                else
                    return DorneRioUtils.getFormattedString(R.string.trigger_desc_location_trigger_exiting_region_optimized, radius, locationAddress);
            } else {
                // Without optimized monitoring, the region texts also state how often and with
                // which providers the location is sampled.
                if (data.arrivedAtLocation)
                    return DorneRioUtils.getFormattedString(R.string.trigger_desc_location_trigger_entering_region, radius, locationAddress,
                            sampling, accuracy);
                else
                    return DorneRioUtils.getFormattedString(R.string.trigger_desc_location_trigger_exiting_region, radius, locationAddress,
                            sampling, accuracy);
            }
        } else if (data.arrivedAtLocation)
            return DorneRioUtils.getFormattedString(R.string.trigger_desc_location_trigger_arriving, locationAddress,
                    sampling, accuracy);
        else
            return DorneRioUtils.getFormattedString(R.string.trigger_desc_location_trigger_leaving, locationAddress,
                    sampling, accuracy);
    }

    /**
     * Reported as supported on every device, with no check of the providers' presence.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Repeatable, matching handleRegionChange, which can fire again after the opposite state is
     * seen.
     */
    @Override
    public boolean isRepeatable() {
        return true;
    }

    /**
     * String resource for the trigger's display name.
     */
    @Override
    public int getDisplayNameResId() {
        return R.string.trigger_display_name_location_trigger;
    }

    /**
     * Fixed type name, independent of the trigger data.
     */
    @Override
    public String getTypeName() {
        return "Location Trigger";
    }
}
