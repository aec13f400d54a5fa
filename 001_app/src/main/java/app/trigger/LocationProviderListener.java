/*
 * Feeds one location provider's fixes to a LocationTrigger in one of two modes. If the sampling
 * interval is shorter than the timeout setting, the LocationManager delivers fixes continuously on
 * the main looper. Otherwise the listener registers for its own start and stop broadcast actions
 * and runs a LocationUpdateTask on a daemon thread. Each fix is logged, turned into a region and
 * passed to handleRegionChange. Provider enable and disable callbacks flip providerEnabled under a
 * lock and restart or pause updates.
 */
package app.trigger;

import app.trigger.LocationTrigger.IsLocationInsideRegion;
import DorneRio.mainPackage.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppHelpers;
import app.tasks.ActionUtils;

public final class LocationProviderListener extends BroadcastReceiver implements LocationListener {
    /**
     * Starts from the LocationManager's view of the provider and then changes only in the enable
     * and disable callbacks. stopLocationUpdates reads it to decide whether to log a timeout.
     */
    public Boolean providerEnabled;
    public final Object providerStateLock = new Object();
    public final Context context;
    public final String provider;
    public final LocationTrigger trigger;
    /**
     * Log entries about the provider's state go to parentTrigger, while fixes and region changes
     * go to trigger.
     */
    public final LocationTrigger parentTrigger;
    public final int listenerId;

    /**
     * timeoutTask and listenerThread are non-null only in the timed mode; continuous mode sets
     * both to null. stopLocationUpdates and onLocationChanged branch on them.
     */
    public LocationUpdateTask timeoutTask;
    public Thread listenerThread;
    public int timeoutSeconds = 30;

    public LocationProviderListener(LocationTrigger parentTrigger, String provider, LocationTrigger trigger, Context context) {
        this.parentTrigger = parentTrigger;
        this.trigger = trigger;
        this.context = context;
        this.provider = provider;
        // Post-increments the shared LocationTrigger counter, so each listener gets its own
        // number. That number makes its start and stop actions distinct from those of other
        // listeners on the same provider.
        this.listenerId = (LocationTrigger.instanceCount++);
        // Read from the settings preferences with a default of 30 seconds.
        this.timeoutSeconds = (Integer) AppUtils.getPref(context, "SettingsCollection",
                context.getString(R.string.setting_location_provider_request_update_timeout_sconds), 30);
        this.providerEnabled = ((LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(provider);
    }

    public String getStartAction()
    {
        // The action string is unique per provider and per listener. onReceive compares incoming
        // actions against it.
        return "DorneRio.LocationTrigger.ProviderListener.StartLocationUpdateRequest." + this.provider + "." + this.listenerId;
    }

    public String getStopAction()
    {
        return "DorneRio.LocationTrigger.ProviderListener.StopLocationUpdateRequest." + this.provider + "." + this.listenerId;
    }

    public void startLocationUpdates()
    {
        app.trigger2.LocationTrigger d = (app.trigger2.LocationTrigger) this.trigger.data;
        LocationManager locationManager = (LocationManager) this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        int intervalMillis = d.locationSamplingRate.toMilliseconds();
        // The timeout is converted to milliseconds before the comparison. A 10 s interval (10000 <
        // 30000) takes continuous mode; a 5 min interval (300000) takes the timed mode.
        if (intervalMillis < this.timeoutSeconds * 1000 )
        {
            if (locationManager != null)
            {
                Looper looper = Looper.getMainLooper();
                // A minimum distance of 0 means only the interval limits how often fixes arrive.
                locationManager.requestLocationUpdates(this.provider, intervalMillis, 0.0F, this, looper);
            }
            this.listenerThread = null;
            this.timeoutTask = null;
        }
        else
        {
            // Timed mode only starts when the provider is on. A disabled provider instead gets a
            // plain registration below, so the listener still receives the enable callback.
            if (locationManager.isProviderEnabled(this.provider))
            {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(getStartAction());
                intentFilter.addAction(getStopAction());
                // The receiver must be registered before the thread starts. The task and later
                // broadcasts rely on the start and stop actions reaching this listener.
                AppUtils.registerReceiverCompat(context, this , intentFilter);
                this.timeoutTask = new LocationUpdateTask(1, this, this);
                this.listenerThread = new Thread(this.timeoutTask, this.provider);
                this.listenerThread.setDaemon(true);
                this.listenerThread.start();
            }
            else
            {
                AppLog.verbose("Location provider {" + this.provider + "} is disabled. waiting to enable [1]");
                Looper looper = Looper.getMainLooper();
                locationManager.requestLocationUpdates(this.provider, intervalMillis, 0.0F, this, looper);
            }
        }
    }

    /**
     * Passing true tears everything down: updates, both pending actions and the receiver. Passing
     * false only interrupts the timed thread and logs a timeout if the provider is still enabled,
     * leaving the receiver registered so a later start action can restart the task.
     */
    public void stopLocationUpdates(boolean unregisterReceiver)
    {
        try
        {
            if (this.timeoutTask != null)
            {
                AppLog.debug("stopLocationUpdates WITH thread {provider=" + this.provider + "}");
                if (this.listenerThread != null)
                {
                    this.listenerThread.interrupt();
                }
                if (unregisterReceiver)
                {
                    ((LocationManager) this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
                    LocationUpdateTask task = this.timeoutTask;
                    // The listener comes from the task, so the cancelled actions are the ones that
                    // task was created with.
                    LocationProviderListener listener = (LocationProviderListener) task.listener;
                    task.cancelAction(10, listener.getStartAction());
                    task.cancelAction(11, listener.getStopAction());
                    this.context.unregisterReceiver(this);
                    AppLog.debug("Stopped listening to trigger {provider=" + this.provider + "}");
                }
                else if (providerEnabled)
                {
                    parentTrigger.logRecord(AppHelpers.getFormattedString(R.string.rule_log_location_provider_timeout, this.provider), LocationTrigger.providerColor(this.provider), false);
                }
            }
            else
            {
                AppLog.debug("stopLocationUpdates WITHOUT thread {provider=" + this.provider + "}");
                if (unregisterReceiver)
                {
                    LocationManager locationManager = (LocationManager) this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    locationManager.removeUpdates(this);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as unregistering a receiver that is not registered, is logged and
            // not rethrown.
            ActionUtils.logError("Error stop listening to location updates {provider=", this.provider, "}", e);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation)
    {
        LocationTrigger t = trigger;
        app.trigger2.LocationTrigger d = (app.trigger2.LocationTrigger) t.data;
        IsLocationInsideRegion curRegion = trigger.computeRegion(newLocation);

        String googleMapsUrl = LocationTrigger.buildMapsUrl(newLocation);
        Location savedLocation = d.location.toLocation(newLocation.getProvider());
        // Distance in metres from the saved rule location to the new fix. Accuracy and distance
        // are logged with one decimal, so 12.345 is shown as "12.3".
        float distanceFromSaved = newLocation.distanceTo(savedLocation);
        trigger.logRecord(AppHelpers.getFormattedString(R.string.rule_log_location_received, newLocation.getProvider(),
                String.format("%.1f", newLocation.getAccuracy()), String.format("%.1f", distanceFromSaved), LocationTrigger.describeRegion(curRegion), googleMapsUrl),
                LocationTrigger.providerColor(newLocation.getProvider()), true);

        // The region change is handled after the log entry, so the record of the fix comes before
        // any entries that the change produces.
        trigger.handleRegionChange(d, curRegion);

        // Only timed mode has a thread to interrupt. In continuous mode both fields are null and
        // nothing happens.
        if ((timeoutTask != null) && (listenerThread != null))
        {
            listenerThread.interrupt();
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        synchronized (this.providerStateLock)
        {
            // The lock and the flag check let only the first disable in a row act, so repeated
            // callbacks do not stack registrations.
            if (this.providerEnabled)
            {
                // Cleared before stopLocationUpdates(false), so the pause does not also log a
                // provider timeout.
                this.providerEnabled = Boolean.FALSE;
                parentTrigger.logRecord(AppHelpers.getFormattedString(R.string.rule_log_location_provider_disabled, provider), LocationTrigger.providerColor(provider), false);
                stopLocationUpdates(false);
                AppLog.verbose("Location provider {" + this.provider + "} is disabled. waiting to enable [2]");
                LocationManager locationMgr = (LocationManager) this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                int updateTimeMillis = ((app.trigger2.LocationTrigger)trigger.data).locationSamplingRate.toMilliseconds();
                // Re-registers at the sampling rate while disabled, so the listener still gets
                // onProviderEnabled.
                locationMgr.requestLocationUpdates(this.provider, updateTimeMillis, 0.0F, this, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        synchronized (this.providerStateLock)
        {
            if (!this.providerEnabled)
            {
                providerEnabled = Boolean.TRUE;
                parentTrigger.logRecord(AppHelpers.getFormattedString(R.string.rule_log_location_provider_enabled, provider), LocationTrigger.providerColor(provider), false);
                LocationManager locationManager = (LocationManager) this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                // Drops the registration made while the provider was disabled.
                // startLocationUpdates then chooses the mode again for the now-enabled provider.
                locationManager.removeUpdates(this);
                startLocationUpdates();
            }
            return;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppLog.debug("Received intent {" + intent.getAction() + "}");
        // compareTo equal to 0 means the strings are equal. A start action builds a new task and
        // daemon thread and replaces the fields, as in the timed branch of startLocationUpdates.
        if (getStartAction().compareTo(intent.getAction()) == 0)
        {
            this.timeoutTask = new LocationUpdateTask(1, this, this);
            this.listenerThread = new Thread(this.timeoutTask, this.provider);
            this.listenerThread.setDaemon(true);
            this.listenerThread.start();
        }
        else if (getStopAction().compareTo(intent.getAction()) == 0)
        {
            // A stop action takes the pause path, so the receiver stays registered for the next
            // start action.
            stopLocationUpdates(false);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Status changes are only logged and change no state.
        AppLog.debug("onStatusChanged: {provider=" + provider + ", status=" + status + "}");
    }
}
