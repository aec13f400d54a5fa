/*
 * Collects boot-time triggers and fires them while the startup phase still reports it is running.
 * onStartListening records a weak reference to each trigger that starts listening during boot.
 * notifyBootTriggers later calls the listener of each trigger that is still reachable, then
 * empties the list. Both methods lock the shared static list, so registration and notification
 * never interleave.
 */
package app.trigger;

import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppHelpers;
import app.data.SerializableData;
import app.data.Trigger;
import app.data.TriggerListener;

import ixriNor.mainPackage.DorneRioServiceStartup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class BootTrigger extends Trigger {
    /**
     * Holds WeakReference entries, so a trigger that is otherwise unreachable can be collected and
     * is then skipped on notification.
     */
    public static final ArrayList pendingTriggers = new ArrayList();

    /**
     * Does nothing, and keeps the list, once the boot phase is over; the recorded triggers are
     * then never fired.
     */
    public static void notifyBootTriggers() {
        ArrayList triggers = pendingTriggers;
        synchronized (triggers) {
            if (DorneRioServiceStartup.isDuringBoot()) {
                Iterator it = triggers.iterator();
                while (it.hasNext()) {
                    Trigger trigger = (Trigger) ((WeakReference) it.next()).get();
                    if (trigger != null) {
                        TriggerListener triggerListener = trigger.listener;
                        if (triggerListener != null) {
                            triggerListener.onTriggerLaunched(trigger);
                        }
                    }
                }
                // Clearing after the loop means each recorded trigger is launched at most once per
                // registration.
                pendingTriggers.clear();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean isSupported() {
        return DorneRioServiceStartup.isDuringBoot();
    }

    @Override
    public final SerializableData createData() {
        return null;
    }

    @Override
    public final String getDisplayName() {
        return AppHelpers.getStringResource(R.string.trigger_desc_boot_trigger_default);
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_boot_trigger;
    }

    @Override
    public final String getInternalName() {
        return "Boot Trigger";
    }

    @Override
    public final void onStopListening(Context context) {
    }

    @Override
    public final boolean isListening() {
        return true;
    }

    @Override
    public final void onStartListening(Context context) {
        ArrayList triggers = pendingTriggers;
        synchronized (triggers) {
            if (DorneRioServiceStartup.isDuringBoot()) {
                // Registration after boot is dropped silently, so such a trigger never fires.
                triggers.add(new WeakReference(this));
            }
        }
    }
}
