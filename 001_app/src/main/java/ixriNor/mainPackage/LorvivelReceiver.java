/*
 * Relays one outside broadcast action into the app. When that action arrives, a new intent with
 * the app's own event action copies over every extra. It is then sent through
 * LocalBroadcastManager, so only receivers in this process see it. Any other action is just
 * logged.
 */
package ixriNor.mainPackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppLog;

public class LorvivelReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.debug("Lorvivel message received (" + intent + ")");

        if (intent.getAction().equals("com.lorvivel.android.ACTION_LORVIVEL_EVENT")) {
            // INFORM THE APP ABOUT THE EVENT
            Intent broadcastIntent = new Intent("com.lorlara.dornerio.LORVIVEL_EVENT_MESSAGE");
            broadcastIntent.putExtras(intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
    }
}
