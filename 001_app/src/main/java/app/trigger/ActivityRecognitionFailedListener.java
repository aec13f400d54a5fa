/*
 * Handles a failed Play services connection for an activity-recognition trigger: it logs the
 * ConnectionResult, also to the owner's record in debug mode, and after 10 000 ms posts the same
 * BackgroundTask2 task that ActivityRecognitionConnectionCallbacks posts on suspension.
 */
package app.trigger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import app.core.AppUtils3;
import app.core.AppLog;
import app.tasks.BackgroundTask2;

public final class ActivityRecognitionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    public final ActivityRecognitionTrigger owner;

    public ActivityRecognitionFailedListener(ActivityRecognitionTrigger owner) {
        this.owner = owner;
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        String logMessage = "ActivityRecognition connection failed (" + connectionResult + ")";
        AppLog.debug(logMessage);
        if (AppUtils3.isDebugMode()) {
            this.owner.logRecord(logMessage, -65536, false);
        }
        this.owner.handler.postDelayed(new BackgroundTask2(this.owner, 19), 10000L);
    }
}
