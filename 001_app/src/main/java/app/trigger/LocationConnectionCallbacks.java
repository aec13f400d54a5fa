/*
 * Connection callbacks for the fused location client that keep a shared count of connected
 * triggers in LocationTriggerFused.activeTriggers, with all updates done while holding that
 * counter's lock. On connect the trigger's last known location is captured first. The connection
 * that raises the count to one registers the shared no-power and low-power update requests, the
 * request receiver and the pending alarm; any later connection only queues a task on the shared
 * executor. On suspension the count is lowered and a retry is scheduled ten seconds later.
 */
package app.trigger;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;

public final class LocationConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    public final LocationTriggerFused trigger;
    public final Context context;

    public LocationConnectionCallbacks(LocationTriggerFused trigger, Context context) {
        this.trigger = trigger;
        this.context = context;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Locking the shared counter serialises this with onStopListening, so the first-trigger
        // check and the setup it drives cannot interleave with a teardown.
        synchronized (LocationTriggerFused.activeTriggers) {
            this.trigger.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.trigger.googleApiClient);
            String message = "LocationTriggerFused: onConnected() called with: mActiveLocationTriggers = [" + LocationTriggerFused.activeTriggers + "]";
            AppLog.debug(message);
            if (AppUtils3.isDebugMode()) {
                this.trigger.logRecord(message, -65536, false);
            }
            // The first active trigger sets up the shared location requests
            if (LocationTriggerFused.activeTriggers.incrementAndGet() == 1) {
                this.trigger.requestNoPowerUpdates(this.context);
                this.trigger.requestLowPowerUpdates(this.context);
                AppUtils.registerReceiverCompat(this.context, this.trigger.requestReceiver, new IntentFilter("com.lorlara.dornerio.LOCATION_REQUEST"));
                this.trigger.setPendingLocationRequest(this.context);
                return;
            }
            // Later connections skip the shared setup and only hand a CallbackTask for this
            // trigger to the executor.
            LocationTriggerFused.enqueueLocationTask(this.trigger, this.context, 104);
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        synchronized (LocationTriggerFused.activeTriggers) {
            LocationTriggerFused.activeTriggers.decrementAndGet();
            String message = "LocationTriggerFused: onConnectionSuspended() called with: cause = [" + cause + "], " + "mActiveLocationTriggers = [" + LocationTriggerFused.activeTriggers.get() + "]";
            AppLog.debug(message);
            if (AppUtils3.isDebugMode()) {
                this.trigger.logRecord(message, -65536, false);
            }
            // Because the count drops here, a later onConnected that brings it back to one repeats
            // the full shared setup.
            this.trigger.scheduleRetry();
        }
    }
}
