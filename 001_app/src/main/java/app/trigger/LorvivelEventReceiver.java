/*
 * One receiver class serves two roles, chosen by the type fixed at construction. With type 0 it
 * handles package install and full-removal broadcasts for the "com.lorvivel.weave" package, and
 * subscribes or unsubscribes the owner trigger's monitored event. With any other type it compares
 * the event name carried by the intent with the owner's monitored event. On an exact match it
 * launches the owner's listener.
 */
package app.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppLog;
import app.ui.LorvivelFieldFactory;

/**
 * Receives Lorvivel app package changes (type 0) or Lorvivel events (other types)
 */
public final class LorvivelEventReceiver extends BroadcastReceiver {

    public final int type;
    public final LorvivelTrigger owner;

    /**
     * The owner supplies both the rule data that is read and the listener that is launched, so one
     * receiver is bound to one trigger.
     */
    public LorvivelEventReceiver(LorvivelTrigger owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (type) {
            case 0:
                // Check if the Lorvivel app itself was installed or removed
                if (intent.getDataString().replaceAll("package:", "").equals("com.lorvivel.weave")) {
                    LorvivelTrigger trigger = owner;
                    // The event name is read from the rule data on each broadcast, so the current
                    // rule value is used when the app comes or goes.
                    String monitoredEventName =
                            ((app.trigger2.LorvivelTrigger)(Object)trigger.data).m_data.value;
                    if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                        AppLog.debug("Lorvivel app installed");
                        trigger.subscribeToEvent(context, monitoredEventName);
                    } else if (intent.getAction().equals("android.intent.action.PACKAGE_FULLY_REMOVED")) {
                        AppLog.debug("Lorvivel app removed");
                        // Unsubscribing goes through a static method that takes the trigger, while
                        // subscribing is an instance call.
                        LorvivelTrigger.unsubscribeFromEvent(trigger, context, monitoredEventName);
                    }
                }
                // Package broadcasts for any other package fall through to this return and change
                // nothing.
                return;
            default:
                {
                    LorvivelTrigger trigger = owner;

                    // Get current rule
                    app.trigger2.LorvivelTrigger data = (app.trigger2.LorvivelTrigger)(Object)trigger.data;
                    // Without rule data or a monitored name there is nothing to compare, so the
                    // event is ignored.
                    if (data == null)
                        return;

                    // Get the monitored event name
                    LorvivelFieldFactory eventNameField = data.m_data;
                    if (eventNameField == null || eventNameField.value == null)
                        return;
                    String monitoredEventName = eventNameField.value;

                    // Get the received event
                    String eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");

                    // Compare and fire the rule
                    if (eventName == null || !eventName.equals(monitoredEventName))
                        return;
                    // Fires only on exact, case-sensitive equality: "arrivedHome" launches a rule
                    // monitoring "arrivedHome", but not one monitoring "ArrivedHome".
                    trigger.listener.onTriggerLaunched(trigger);
                    return;
                }
        }
    }
}
