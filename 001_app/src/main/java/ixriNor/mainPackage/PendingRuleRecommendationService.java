/*
 * Holds one rule recommendation, read from a JSON file in the cache directory, until the rule's
 * own "when" trigger fires, then shows it and removes the file. onCreate loads the file and starts
 * listening on the trigger, setting waitingForTrigger, and onStartCommand uses that flag to either
 * stop at once or stay sticky. When the trigger fires, onTriggerLaunched shows the recommendation,
 * deletes the file and stops the service, after which onDestroy detaches the listener. The file is
 * read only in onCreate, so a recommendation written while the service is running is not picked up
 * until the service is created again.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.data.Trigger;
import app.data.TriggerListener;

import app.core.AppHelpers;
import app.core.AppLog;

import app.rule.RuleDefinition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

import org.json.JSONObject;

/**
 * A service that waits for some trigger to fire before presenting the user with a recommendation
 * to add a rule.
 */
public class PendingRuleRecommendationService extends Service implements TriggerListener {
    /**
     * Set true only after a trigger was found and listening started; onStartCommand reads it to
     * decide whether the service keeps running.
     */
    public boolean waitingForTrigger = false;
    public Trigger trigger;
    public RuleDefinition pendingRecommendation;

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        File serializedRecommendationFile = new File(getCacheDir(), "pending_recommendation");
        this.pendingRecommendation = null;
        if (serializedRecommendationFile.exists()) {
            try {
                Reader reader = new FileReader(serializedRecommendationFile);
                char buffer[] = new char[(int) serializedRecommendationFile.length()];
                reader.read(buffer);
                reader.close();
                // The file holds one JSON object, which RuleDefinition turns into a rule carrying
                // its id and its "when" trigger.
                JSONObject recommendationJson = new JSONObject(String.copyValueOf(buffer));
                this.pendingRecommendation = new RuleDefinition(recommendationJson);
            } catch (FileNotFoundException e) {
                // No pending recommendation.
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error,
                        "Error while loading pending rule recommendation",
                        e);
            }
        }

        // Without a readable file or without a trigger there is nothing to wait for, so the flag
        // stays false and the first start command stops the service.
        if (this.pendingRecommendation == null || this.pendingRecommendation.when == null)
            return;
        this.trigger = this.pendingRecommendation.when;
        AppLog.info("Start waiting for pending rule recommendation (id=" + pendingRecommendation.ruleId + ", when=" + trigger.serialize() + ")");
        // The service passes itself both as the context and as the listener that receives
        // onTriggerLaunched.
        this.trigger.startListening(this, this);
        waitingForTrigger = true;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // If not already waiting for recommendation trigger, stop the service.
        if (!waitingForTrigger)
            stopSelf();
        // Re-create command if terminated, but don't deliver the same intent.
        return (waitingForTrigger ? START_STICKY : START_NOT_STICKY);
    }

    @Override
    public final void onDestroy() {
        // Stop waiting for trigger.
        waitingForTrigger = false;
        pendingRecommendation = null;
        // trigger stays null when onCreate returned early, so this check skips stopping a listener
        // that was never started.
        if (trigger != null)
            trigger.onStopListening(this);
        super.onDestroy();
    }

    @Override
    public final void onTriggerLaunched(Trigger trigger) {
        AppLog.log(LogServices.LogSeverity.Info, "Pending rule recommendation trigger launched. showing recommendation notification");

        // Show recommendation notification with the pending rule recommendation.
        AppHelpers.startRecommendationTask(this, pendingRecommendation);

        // Delete the current recommendation (if exists).
        File pendingRecommendationFile = new File(getCacheDir(), "pending_recommendation");
        // The file is deleted after the recommendation task is started, so the same recommendation
        // is not waited for again the next time the service is created.
        if (pendingRecommendationFile.exists())
            pendingRecommendationFile.delete();

        stopSelf();
    }
}
