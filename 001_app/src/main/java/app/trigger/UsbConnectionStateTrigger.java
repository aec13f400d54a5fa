/*
 * Trigger on the sticky battery-changed broadcast whose condition holds when the USB plug state
 * matches the configured one. onFirstIntent records the initial state; each later intent cancels
 * any pending check and posts a new one half a second later, so a burst of broadcasts collapses
 * into one check. isSupported reads the current sticky broadcast directly and compares it with the
 * trigger data.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.data.SerializableData;
import app.data.StickyIntentTrigger;
import app.tasks.BackgroundTask2;

public final class UsbConnectionStateTrigger extends StickyIntentTrigger {
    public boolean usbConnected;
    /**
     * Handler holding the pending delayed check; null when none is pending, read and written while
     * locking this.
     */
    public Handler handler;

    /**
     * A null intent or a missing extra (read as -1) gives false, and so does any plug type other
     * than USB, such as AC.
     */
    public static boolean isUsbConnected(Intent pluggedState) {
        if (pluggedState != null) {
            int pluggedToPowerState = pluggedState.getIntExtra("plugged", -1);
            AppLog.verbose("isUSBConnected: pluggedToPowerState=" + pluggedToPowerState);
            // 2 is BatteryManager.BATTERY_PLUGGED_USB
            if (2 == pluggedToPowerState) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getAction() {
        return "android.intent.action.BATTERY_CHANGED";
    }

    @Override
    public final void onIntent(Intent intent) {
        synchronized (this) {
            cancelDelayedCheck();
            // new Handler() binds to the calling thread's looper, so onIntent must run on a looper
            // thread; BackgroundTask2 with code 23 runs there after 500 ms.
            this.handler = new Handler();
            this.handler.postDelayed(new BackgroundTask2(this, 23), 500);
        }
    }

    @Override
    public final void onFirstIntent(Intent intent) {
        this.usbConnected = isUsbConnected(intent);
        AppLog.verbose("USBConnectionStateTrigger.eventLaunchedByStickyIntent: {m_isUSBConnected=" + this.usbConnected + "}");
    }

    public final void cancelDelayedCheck() {
        synchronized (this) {
            if (this.handler != null) {
                // Drops every queued callback and message, then clears the field so the next
                // onIntent creates a fresh handler.
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        cancelDelayedCheck();
        super.finalize();
    }

    @Override
    public final SerializableData createData() {
        // New trigger data defaults to the connected state.
        app.trigger2.UsbConnectionStateTrigger triggerData = new app.trigger2.UsbConnectionStateTrigger();
        triggerData.isConnected = true;
        return triggerData;
    }

    @Override
    public final boolean isListening() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getDisplayName() {
        if (((app.trigger2.UsbConnectionStateTrigger) this.data).isConnected) {
            return AppHelpers.getStringResource(R.string.trigger_desc_usb_connection_state_trigger_connected);
        }
        return AppHelpers.getStringResource(R.string.trigger_desc_usb_connection_state_trigger_disconnected);
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_usb_connection_state_trigger;
    }

    @Override
    public final String getInternalName() {
        return "USB Connection State Trigger";
    }

    @Override
    public final boolean isSupported() {
        Context context = AppContextHolder.appContext;
        if (context != null) {
            try {
                // Blocks the calling thread for 500 ms, the same delay onIntent waits, before
                // reading the state.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            // Registering a null receiver for the sticky action returns the latest battery intent
            // without subscribing to later ones.
            Intent currentState = AppUtils.registerReceiverCompat(context, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            app.trigger2.UsbConnectionStateTrigger triggerData = (app.trigger2.UsbConnectionStateTrigger) this.data;
            // False when no data is set; otherwise true only when the plug state equals
            // isConnected, e.g. USB plugged with isConnected false gives false.
            return triggerData != null && isUsbConnected(currentState) == triggerData.isConnected;
        }
        AppLog.log(LogServices.LogSeverity.Warning, "USBConnectionStateTrigger:isActive - Gloabl App context is null");
        return false;
    }
}
