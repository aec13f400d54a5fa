/*
 * Trigger for a single broadcast action. Starting registers a BroadcastReceiverWrapper that points
 * at this trigger for an IntentFilter on getAction. Stopping unregisters that wrapper and logs
 * failures instead of throwing them.
 */
package app.data;

import DorneRio.Services.LogServices;
import DorneRio.Triggers.BroadcastReceiverWrapper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.AppUtils;
import app.core.AppLog;

public abstract class BroadcastTrigger extends Trigger {

    public BroadcastReceiverWrapper receiver = null;

    public abstract String getAction();

    public abstract void onReceive(Context context, Intent intent);

    @Override
    public void onStartListening(Context context) {
        String action = getAction();
        BroadcastReceiverWrapper wrapper = new BroadcastReceiverWrapper();
        wrapper.receiver = this;
        AppUtils.registerReceiverCompat(context, wrapper, new IntentFilter(action));
        this.receiver = wrapper;
    }

    @Override
    public void onStopListening(Context context) {
        // Android raises IllegalArgumentException for a receiver that is not registered; that case
        // is only logged at verbose level.
        BroadcastReceiverWrapper receiver = this.receiver;
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                AppLog.verbose("BroadcastReceiverWrapper.stopListening : " + e.getMessage());
            } catch (Exception e) {
                AppLog.logException(LogServices.LogSeverity.Error, "Error stop listening to rule", e);
            }
        }
    }
}
