/*
 * Handles messages and peer connection changes arriving from a paired wearable through the Google
 * Play services Wearable API. Each message is routed by its path: a launch request opens the main
 * screen, optionally on the history page; a recognized gesture is unpacked and rebroadcast
 * locally; and an ended gesture recording is announced by a broadcast limited to this app. Every
 * handler first stores the application context in the shared holder that other code reads. A
 * disconnect clears the stored peer id before listeners are told.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppUtils2;
import app.core.AppLog;
import app.core.WearPeerNotifier;
import app.core.WearServices;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;


public class DorneRioWearListenerService extends WearableListenerService {

    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        AppContextHolder.appContext = getApplicationContext();
        AppLog.d("Message received (" + messageEvent + ")");

        // A null event is logged and then ignored.
        if (messageEvent == null)
            return;

        // Every failure here, including malformed payloads, is logged and the message is
        // dropped.
        try
        {
            if ("DorneRio/handheld/startActivity".equals(messageEvent.getPath()))
            {
                String activityName = (String) WearServices.deserialize(messageEvent.getData());
                // A null name is logged here and logged again as unknown below, since it matches
                // neither "history" nor "main".
                if (activityName == null)
                    AppLog.log(LogServices.LogSeverity.Error, "Activity to launch from wearable is null");
                if ("history".equals(activityName))
                {
                    // Start main activity and show the History screen
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // This extra selects the history entry of the navigation menu when the main
                    // activity opens.
                    intent.putExtra("start_fragment", R.id.nav_history);
                    // The activity is started from a service, which has no task of its own, so it
                    // needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else if ("main".equals(activityName))
                {
                    // Start main activity only
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else
                {
                    AppLog.e("Activity to launch from wearable is unknown (" + activityName + ")");
                }
            }
            else if ("DorneRio/wearable/gestures/recognized".equals(messageEvent.getPath()))
            {
                String arg = (String) WearServices.deserialize(messageEvent.getData());
                // The payload holds three fields joined by "@@@". For example, "wave@@@0.8@@@true"
                // gives the gesture "wave", a distance of 0.8 and screen on. A payload with fewer
                // parts or a bad number throws, and the catch below drops it.
                String[] parts = arg.split("@@@");
                String gesture = parts[0];
                double gestureDistance = Double.parseDouble(parts[1]);
                boolean screenOn = Boolean.parseBoolean(parts[2]);
                AppLog.v("Wear gesture recognized (" + gesture + ", " + gestureDistance + "," + screenOn + ")" );
                Intent intent = new Intent("com.lorlara.dornerio.ACTION_WEAR_GESTURE");
                intent.putExtra("gesture_name", gesture);
                intent.putExtra("gesture_distance", gestureDistance);
                intent.putExtra("is_screen_on", screenOn);
                // The local broadcast reaches only receivers registered with this process's
                // LocalBroadcastManager.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            else if ("DorneRio/wearable/gestures/record_ended".equals(messageEvent.getPath()))
            {
                AppLog.v("Wear gesture record ended");
                Intent intent = new Intent("com.lorlara.dornerio.wearable.ACTION_GESTURE_RECORD_ENDED");
                // Setting the package keeps this system broadcast to this app's own receivers.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Log errors and drop the message
            AppLog.e("Error handling message from wearable (" + e + ")");
        }
    }

    @Override
    public final void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        WearPeerNotifier.onWearPeerConnected(this, peer);
    }

    @Override
    public final void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        int connectionState = WearPeerNotifier.ROLE;
        // Remove the stored peer id
        AppUtils2.removePref(this, "connected_android_wear_peer_id");

        // Listeners are notified only after the stored peer id has been removed.
        WearServices.notifyListeners(peer);
    }

}
