/*
 * Passes each received broadcast on to the BroadcastTrigger in the public receiver field, and logs
 * any exception at Error severity so it does not escape onReceive.
 */
package DorneRio.Triggers;

import DorneRio.Services.LogServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.BroadcastTrigger;

import app.core.AppLog;

public class BroadcastReceiverWrapper extends BroadcastReceiver {

    /**
     * Must be assigned before a broadcast arrives; if it is still null, the resulting
     * NullPointerException is caught and logged.
     */
    public BroadcastTrigger receiver;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            this.receiver.onReceive(context, intent);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error handling BroadcastReceiverWrapper.onReceive", e);
        }
    }
}
