/*
 * Connects an activity-recognition trigger to Google Play services once its GoogleApiClient
 * reports a connection. On connect it registers an Awareness fence under the owner's fence key,
 * built from the trigger data's active and inactive activity lists. It also registers the owner's
 * fenceReceiver and requests periodic activity updates aimed at that receiver. Each part runs only
 * if the matching API is connected on the client. The owner's client, handler, receiver and data
 * are the shared state read here.
 */
package app.trigger;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.tasks.BackgroundTask2;

import ixriNor.mainPackage.RemoteConfigServices;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

import java.util.ArrayList;

public final class ActivityRecognitionConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    public final ActivityRecognitionTrigger owner;
    public final Context context;

    public ActivityRecognitionConnectionCallbacks(ActivityRecognitionTrigger owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    public final void onConnected(Bundle bundle) {
        String logString = "ActivityRecognition connected";
        AppLog.debug(logString);
        if (AppUtils3.isDebugMode()) {
            this.owner.logRecord(logString, -65536, false);
        }
        // The action ends with the fence key, so each trigger gets its own action; PendingIntents
        // with different actions are distinct, so FLAG_UPDATE_CURRENT for one trigger does not
        // overwrite another's.
        Intent fenceIntent = new Intent("com.lorlara.DorneRio.ActivityRecognized" + this.owner.getFenceKey());
        // The action embeds the fence key and the intent is limited to this package; it is
        // FLAG_MUTABLE, so the provider can attach the fence state.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, fenceIntent.setPackage(this.context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // owner.data must hold the trigger2 ActivityRecognitionTrigger type; anything else fails
        // this cast with ClassCastException.
        app.trigger2.ActivityRecognitionTrigger triggerData = (app.trigger2.ActivityRecognitionTrigger) this.owner.data;
        ArrayList<Integer> startActivities = triggerData.desiredActivity.getActiveActivities();
        ArrayList<Integer> stopActivities = triggerData.desiredActivity.getInactiveActivities();
        if (this.owner.googleApiClient.hasConnectedApi(Awareness.API)) {
            FenceUpdateRequest.Builder fenceUpdateBuilder = new FenceUpdateRequest.Builder();
            ArrayList<AwarenessFence> activityFences = new ArrayList<>();
            if (startActivities.size() > 0) {
                // Start side: true when any listed activity begins or is already going on, so an
                // activity that was under way before the fence existed still matches.
                activityFences.add(AwarenessFence.or(DetectedActivityFence.starting(ActivityRecognitionTrigger.toIntArray(startActivities)), DetectedActivityFence.during(ActivityRecognitionTrigger.toIntArray(startActivities))));
            }
            if (stopActivities.size() > 0) {
                // Stop side: true when any listed activity ends or is not currently detected.
                activityFences.add(AwarenessFence.or(DetectedActivityFence.stopping(ActivityRecognitionTrigger.toIntArray(stopActivities)), AwarenessFence.not(DetectedActivityFence.during(ActivityRecognitionTrigger.toIntArray(stopActivities)))));
            }
            // Both sides are ORed into one fence, so either condition alone changes the fence
            // state.
            fenceUpdateBuilder.addFence(this.owner.getFenceKey(), AwarenessFence.or(activityFences), pendingIntent);
            Awareness.FenceApi.updateFences(this.owner.googleApiClient, fenceUpdateBuilder.build());
        }
        if (this.owner.googleApiClient.hasConnectedApi(ActivityRecognition.API)) {
            // The filter action comes from the same createActivityIntent used for the update
            // PendingIntent below, so activity broadcasts reach fenceReceiver; it is registered
            // before updates are requested.
            AppUtils.registerReceiverCompat(this.context, this.owner.fenceReceiver, new IntentFilter(this.owner.createActivityIntent(this.context).getAction()));
            // Detection interval in milliseconds, read from remote config under this key.
            long intervalMillis = RemoteConfigServices.getRemoteConfigLong(60000L, "activity_recognition_trigger_detection_interval_millis", this.context);
            ActivityRecognitionTrigger activityRecognitionTrigger = this.owner;
            Intent activityIntent = activityRecognitionTrigger.createActivityIntent(this.context);
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(activityRecognitionTrigger.googleApiClient, intervalMillis, PendingIntent.getBroadcast(this.context, activityRecognitionTrigger.requestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        }
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
    public final void onConnectionSuspended(int cause) {
        String logMessage = "ActivityRecognition onConnectionSuspended(" + cause + ")";
        AppLog.debug(logMessage);
        if (AppUtils3.isDebugMode()) {
            this.owner.logRecord(logMessage, -65536, false);
        }
        // After 10 000 ms the owner's handler runs BackgroundTask2 with code 19 for this owner;
        // onConnectionFailed posts the same task.
        this.owner.handler.postDelayed(new BackgroundTask2(this.owner, 19), 10000L);
    }
}
