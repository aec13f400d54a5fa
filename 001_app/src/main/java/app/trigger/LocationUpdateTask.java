package app.trigger;

import DorneRio.mainPackage.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.core.AppHelpers;
import app.core.AppLog;

/**
 * Kind 0 (listener = CellIdTrigger, target = its TelephonyManager) starts cell location updates
 * for the trigger; it is posted to the main looper because the phone state listener needs one.
 * Kind 1 (listener = LocationProviderListener) is one timed location sampling window: it requests
 * updates, waits up to the listener's timeout (a fix or the stop alarm interrupts it), removes the
 * updates and schedules the next window with the start alarm.
 */
public final class LocationUpdateTask implements Runnable {
    public final int kind;
    public final Object listener;
    public final Object target;

    public LocationUpdateTask(int kind, Object listener, Object target) {
        this.kind = kind;
        this.listener = listener;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                startCellUpdates();
                return;
            default:
                runSamplingWindow();
                return;
        }
    }

    private void startCellUpdates() {
        CellIdTrigger trigger = (CellIdTrigger) listener;
        TelephonyManager telephonyManager = (TelephonyManager) target;
        try {
            if (trigger.signalListener == null) {
                trigger.signalListener = new CellSignalListener(trigger);
            }
            // The listener is called at once with the current cell, then on every change.
            telephonyManager.listen(trigger.signalListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        } catch (Exception e) {
            AppLog.error("Error listening to cell location changes", e);
        }
    }

    private PendingIntent alarmIntent(Context context, String action, int requestId) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // FLAG_CANCEL_CURRENT | FLAG_IMMUTABLE: rescheduling replaces an earlier alarm with the
        // same action and request id.
        return PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final void scheduleAction(int requestId, String action, long elapsedRealtime) {
        LocationProviderListener owner = (LocationProviderListener) listener;
        AppHelpers.setAlarmWhileIdle(owner.context, AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, alarmIntent(owner.context, action, requestId));
    }

    public final void cancelAction(int requestId, String action) {
        LocationProviderListener owner = (LocationProviderListener) listener;
        AppHelpers.cancelAlarm(owner.context, alarmIntent(owner.context, action, requestId));
    }

    private void runSamplingWindow() {
        LocationProviderListener owner = (LocationProviderListener) listener;
        Context context = owner.context;
        String provider = owner.provider;
        int intervalMillis = ((app.trigger2.LocationTrigger) owner.trigger.data).locationSamplingRate.toMilliseconds();
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null && owner.parentTrigger.mListening) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, intervalMillis, 0.0F, owner, Looper.getMainLooper());
                    owner.parentTrigger.logRecord(AppHelpers.getFormattedString(R.string.rule_log_start_waiting_for_location, provider, owner.timeoutSeconds),
                            LocationTrigger.providerColor(provider), false);
                    // The stop alarm and the sleep cover the same span: whichever comes first ends
                    // the window, and the alarm also wakes a sleeping device.
                    scheduleAction(11, owner.getStopAction(), SystemClock.elapsedRealtime() + owner.timeoutSeconds * 1000L);
                    Thread.sleep(owner.timeoutSeconds * 1000L);
                }
            } catch (InterruptedException e) {
                AppLog.debug("Thread[" + Thread.currentThread().getId() + "]: requestLocationUpdates interrupted");
            }
            // Updates are kept only during the window, not between alarms. While the provider is
            // disabled the placeholder request must stay in place.
            synchronized (owner.providerStateLock) {
                if (owner.providerEnabled)
                    locationManager.removeUpdates(owner);
            }
        }
        cancelAction(11, owner.getStopAction());
        if (locationManager != null && owner.parentTrigger.mListening) {
            if (locationManager.isProviderEnabled(provider)) {
                scheduleAction(10, owner.getStartAction(), SystemClock.elapsedRealtime() + intervalMillis);
            } else {
                AppLog.verbose("Location provider {" + provider + "} is disabled. not scheduling next sampling and wait for provider enabled");
                owner.onProviderDisabled(provider);
            }
        }
    }
}
