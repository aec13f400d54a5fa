/*
 * Reports whether the rule's chosen physical activities currently hold, using one of two detection
 * engines. A debug property picks the engine first; otherwise a boolean setting selects the intel
 * path, or a Google Play Services availability check selects the play path, and onStartListening
 * prefers intel when both apply. On the play path it registers a receiver for this rule's fence
 * action and connects a GoogleApiClient off the caller's thread; onStopListening undoes these
 * steps. isSupported and matchesActivity turn cached state into the result, and the static fadeout
 * time is shared by every instance.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import ixriNor.mainPackage.RemoteConfigServices;

import app.collections.DetectedActivityLov;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.Trigger;
import app.data.Version;
import app.tasks2.DispatchTask;
import app.core.AppHelpers;
import app.tasks.MultiActionReceiver;
import app.tasks.ActionUtils;
import app.tasks.FeatureListener;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ActivityRecognitionTrigger extends Trigger
{
    /**
     * Static, so every instance shares it. The default is 120 s, which is 120000 ms, and each
     * onStartListening may replace it with a remote config value.
     */
    public static long inactiveFadeoutMillis = TimeUnit.SECONDS.toMillis(120L);
    /**
     * Seeded from the elapsed realtime, truncated to int, rather than from zero.
     */
    public static final AtomicInteger requestCodeCounter = new AtomicInteger((int)SystemClock.elapsedRealtime());
    /**
     * Builds the activity-update action in createActivityIntent and serves as the PendingIntent
     * request code when updates are removed. The two must match those used when the updates were
     * requested.
     */
    public int requestCode;

    public static int triggerCount = 0;

    /**
     * At most one of playListening and intelListening is set by onStartListening. onStopListening
     * and getSummary branch on them.
     */
    public boolean playListening;
    public boolean intelListening;
    /**
     * Result of isSupported taken when listening starts. matchesActivity returns it unchanged
     * whenever the detected activity is UNKNOWN.
     */
    public boolean matched;

    public ActivityRecognizedBroadcastReceiver activityReceiver;
    public MultiActionReceiver fenceReceiver;

    public GoogleApiClient googleApiClient;

    public Handler handler;

    public ThreadPoolExecutor executor;

    /**
     * Compared against inactiveFadeoutMillis in isSupported. A value of 0 makes the elapsed time
     * huge, so the play path reports false unless a true fence state is cached.
     */
    public long lastActivityTime;

    /**
     * A non-null debug property decides alone, and only "intel" in any letter case gives true.
     * Without it, the boolean resource setting decides, with false as its default.
     */
    public static boolean isIntelEngine()
    {
        String debugEngine = AppUtils3.getDebugProperty("activity_recognition_engine");
        if (debugEngine != null) {
            return "intel".equalsIgnoreCase(debugEngine);
        }
        if (AppUtils3.getBooleanSetting(R.bool.intel, false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The debug property wins here as well, and only "play" gives true. A null context, any status
     * other than SUCCESS, or an exception thrown by the availability check all end in false.
     */
    public static boolean isPlayEngine(Context context) {
        String debugEngine = AppUtils3.getDebugProperty("activity_recognition_engine");
        if (debugEngine != null) {
            return "play".equalsIgnoreCase(debugEngine);
        }
        if (context != null) {
            try {
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                int err = apiAvailability.isGooglePlayServicesAvailable(context);
                if (err == ConnectionResult.SUCCESS) {
                    return true;
                }
            } catch (Exception e) {
                AppLog.log(LogSeverity.Warning, "Error checking if Google Play Services are available", e);
            }
        }
        return false;
    }

    @Override
    public void onStartListening(Context context) {
        // Fadeout time
        // ------------------
        inactiveFadeoutMillis = TimeUnit.SECONDS.toMillis(RemoteConfigServices.getRemoteConfigLong(
                inactiveFadeoutMillis / 1000, "activity_recognition_trigger_inactive_fadeout_time_seconds", context));

        AppLog.debug("ActivityRecognitionTrigger:INACTIVE_FADEOUT_TIME_MILLISECONDS = [" + inactiveFadeoutMillis + "]");

        // Intel
        // ------------------
        boolean intelEngine = isIntelEngine();

        final boolean playEngine = isPlayEngine(context);

        // Must run before either listening flag is set. isSupported reads the engines and the
        // cache directly, so matched holds whatever state existed before this start.
        matched = isSupported();

        // The intel branch only sets a flag. Its data is read later from the cached recent
        // activity in isSupported.
        if (intelEngine) {
            intelListening = true;
        } else if (playEngine) {
            playListening = true;

            AppLog.debug("Starts listening to ActivityRecognitionTrigger (" + getRecentActivityKey() + ")");
            // The receiver is registered before the client connects, so fence broadcasts that
            // arrive right after connection are not lost. Its action is built from getFenceKey, so
            // each distinct selection of activities gets its own action.
            activityReceiver = new ActivityRecognizedBroadcastReceiver(this);
            // Register the Activity Receiver
            IntentFilter recognizedIntentFilter = new IntentFilter(new Intent("com.lorlara.DorneRio.ActivityRecognized" + getFenceKey()).setPackage(context.getPackageName()).getAction());
            AppUtils.registerReceiverCompat(context, activityReceiver , recognizedIntentFilter);

            googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(new ActivityRecognitionConnectionCallbacks(this, context))
                    .addOnConnectionFailedListener(new ActivityRecognitionFailedListener(this))
                    .build();

            // Runs on a new thread, so this method returns before the connection completes.
            connectClient(googleApiClient);
        }
    }

    @Override
    public void onStopListening(Context context) {
        // Intel
        // -----------------
        if (intelListening) {
            intelListening = false;

        } else if (playListening) {
            playListening = false;

            AppLog.debug("Stop listening to ActivityRecognitionTrigger (" + getRecentActivityKey() + ")");

            if (googleApiClient != null) {
                try {
                    // Stop Fence
                    if (googleApiClient.hasConnectedApi(com.google.android.gms.awareness.Awareness.API)) {
                        FenceUpdateRequest fenceRequest = new FenceUpdateRequest.Builder().removeFence(PendingIntent.getBroadcast(context, 0,
                                new Intent("com.lorlara.DorneRio.ActivityRecognized" + getFenceKey()).setPackage(context.getPackageName()),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)).build();
                        Awareness.FenceApi.updateFences(googleApiClient, fenceRequest);
                    }

                    // Stop Activity Updates
                    if (googleApiClient.hasConnectedApi(ActivityRecognition.API)) {
                        // Rebuilds an equivalent PendingIntent from requestCode and
                        // createActivityIntent, so the platform can match it to the one registered
                        // for updates.
                        PendingIntent callbackIntent = PendingIntent.getBroadcast(context, requestCode, createActivityIntent(context),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, callbackIntent);
                    }

                    googleApiClient.disconnect();
                } catch (Exception e) {
                    AppLog.log(LogSeverity.Warning, "Error stop listening to Activity Recognition Trigger", e);
                }
            }

            // Exceptions are swallowed, so a receiver that was never registered does not stop the
            // rest of the teardown.
            if (activityReceiver != null) {
                try {
                    context.unregisterReceiver(activityReceiver);
                } catch (Exception e) {
                }
            }

            if (fenceReceiver != null) {
                try {
                    context.unregisterReceiver(fenceReceiver);
                } catch (Exception e) {
                }
            }
        }

        // Runs for both engines and for a trigger that never started, so a later isSupported does
        // not read a stale activity for this rule.
        AppUtils2.removeCachedValue(context, getRecentActivityKey());
    }

    /**
     * Unboxes each element in order; an empty list gives an empty array. A null or non-Integer
     * element throws.
     */
    public static int[] toIntArray(ArrayList list) {
        final int[] ret = new int[list.size()];
        for (int idx = 0; idx < list.size(); idx++) {
            ret[idx] = (Integer) list.get(idx);
        }
        return ret;
    }

    public void connectClient(GoogleApiClient client) {
        // The client, this trigger and code 29 go to a DispatchTask on a fresh thread, so
        // connecting never blocks the listener callback.
        new Thread(new DispatchTask(this, client, 29, false)).start();
    }

    public Intent createActivityIntent(Context context) {
        String activityAction = "com.lorlara.DorneRio.ActivityRecognized" + requestCode;
        return new Intent(activityAction).setPackage(context.getPackageName());
    }

    /**
     * The key combines the rule id with the selected values list, so two rules, or one rule with a
     * changed selection, use separate cache entries.
     */
    public String getRecentActivityKey() {
        app.trigger2.ActivityRecognitionTrigger trigger = (app.trigger2.ActivityRecognitionTrigger) this.data;
        return "com.lorlara.DorneRio.RecentActivityRecognized." + getRuleId() + "." + trigger.desiredActivity.selectedValues;
    }

    /**
     * Used both in the broadcast action and as the cache key that isSupported reads for the fence
     * state, so they stay tied to the same selection.
     */
    public String getFenceKey() {
        app.trigger2.ActivityRecognitionTrigger trigger = (app.trigger2.ActivityRecognitionTrigger) this.data;
        String fenceKey = ActionUtils.concat("fence_launch_trigger", trigger.desiredActivity.selectedValues.toString());
        AppLog.verbose("Fence Key for rule [" + getRuleId() + "] is [" + fenceKey + "]");

        return fenceKey;
    }

    /**
     * Active entries match when the detected activity is in the list, and inactive entries match
     * when it is absent. For example, active [WALKING] with WALKING gives true; inactive [STILL]
     * with IN_VEHICLE also gives true, because IN_VEHICLE is not STILL. If both lists are empty,
     * the result is false.
     */
    public boolean matchesActivity(int recentActivity) {

        if (DetectedActivity.UNKNOWN == recentActivity) {
            return matched;

        } else {
            app.trigger2.ActivityRecognitionTrigger trigger = (app.trigger2.ActivityRecognitionTrigger) this.data;
            ArrayList<Integer> inactiveActivities = trigger.desiredActivity.getInactiveActivities();
            ArrayList<Integer> activeActivities = trigger.desiredActivity.getActiveActivities();
            AppLog.verbose("isActivityMatchesTriggerData [" + recentActivity + "; " + activeActivities + "; " + inactiveActivities + "]");

            return ((activeActivities.size() > 0) && (activeActivities.contains(recentActivity))) ||
                    ((inactiveActivities.size() > 0) && (!inactiveActivities.contains(recentActivity)));
        }
    }

    public void logDetectedActivity(DetectedActivity activity, boolean triggered) {
        app.trigger2.ActivityRecognitionTrigger data = (app.trigger2.ActivityRecognitionTrigger) this.data;
        String activityName = data.desiredActivity.describe(activity.getType());
        String confidenceLevelName = null;

        // An activity with no description is not logged at all.
        if (!TextUtils.isEmpty(activityName)) {
            int confidence = activity.getConfidence();
            if (data.confidenceLevel != null) {
                // Scans thresholds from index 3 down to 0 and takes the label of the first one the
                // confidence strictly exceeds, which is the highest level reached. If none is
                // exceeded, the message without a level is used.
                for (int i = 3; i >= 0; i--) {
                    if (confidence > app.trigger2.ActivityRecognitionTrigger.CONFIDENCE_LEVELS[i]) {
                        confidenceLevelName = (String) data.confidenceLevel.entries.get(i);
                        break;
                    }
                }
            }

            String activityMessage;
            if (confidenceLevelName != null) {
                activityMessage = AppHelpers.getFormattedString(
                        R.string.rule_log_activity_detected_with_confidence_level_desc,
                        activityName, confidenceLevelName, activity.getConfidence());
            } else {
                activityMessage = AppHelpers.getFormattedString(R.string.rule_log_activity_detected,
                        activityName, activity.getConfidence());
            }

            // Red marks a detection that fired the rule; black marks one that did not.
            logRecord(activityMessage, triggered ? Color.RED : android.graphics.Color.BLACK, false);
        }
    }

    /******************************************
     * Abstract Methods Implementations
     ******************************************/
    @Override
    public SerializableData createData() {
        app.trigger2.ActivityRecognitionTrigger newData;
        newData = new app.trigger2.ActivityRecognitionTrigger();
        // Multi-select is on by default, so a rule may list several activities; getDisplayName
        // formats one or several differently.
        newData.desiredActivity = new DetectedActivityLov();
        newData.desiredActivity.multiSelect = true;

        TimeInterval samplingRate = new TimeInterval();
        newData.samplingRate = samplingRate;
        samplingRate.unit = TimeUnitEnum.Minutes;
        // The default sampling rate is 1 minute.
        samplingRate.amount = 1d;

        ArrayList<String> entries = new ArrayList<String>();
        entries.add(AppHelpers.getStringResource(R.string.activity_recognition_confidence_level_very_low));
        entries.add(AppHelpers.getStringResource(R.string.activity_recognition_confidence_level_low));
        entries.add(AppHelpers.getStringResource(R.string.activity_recognition_confidence_level_normal));
        entries.add(AppHelpers.getStringResource(R.string.activity_recognition_confidence_level_high));

        Version confidenceLevel = new Version();
        confidenceLevel.entries = entries;
        confidenceLevel.major = 0;
        // Four labels from very low to high, so minor becomes 3. Their order must match the
        // indexes that logDetectedActivity uses with the confidence thresholds.
        confidenceLevel.minor = entries.size() - 1;
        confidenceLevel.patch = 2;
        newData.confidenceLevel = confidenceLevel;

        return newData;
    }

    @Override
    public String getDisplayName() {
        app.trigger2.ActivityRecognitionTrigger data = (app.trigger2.ActivityRecognitionTrigger) this.data;
        // An empty or null selection falls back to the default description without capitalization.
        if (data.desiredActivity.selectedValues != null && data.desiredActivity.selectedValues.size() > 0) {
            if (data.desiredActivity.selectedValues.size() == 1) {
                Integer ar = (Integer) data.desiredActivity.selectedValues.get(0);
                String recogActivityDesc = data.desiredActivity.describe(ar);
                return AppHelpers.capitalize(AppHelpers.getFormattedString(R.string.trigger_desc_activity_recognition_single_activity,
                        recogActivityDesc));
            } else {
                StringBuilder builder = new StringBuilder();
                for (Integer ar : (ArrayList<Integer>) data.desiredActivity.selectedValues) {
                    if (builder.length() > 0) {
                        // Joins quoted names with " ,". Two activities A and B give "A" ,"B"
                        // inside the multiple-activities format.
                        builder.append(" ,");
                    }
                    builder.append("\"");
                    builder.append(data.desiredActivity.describe(ar));
                    builder.append("\"");
                }
                return AppHelpers.capitalize(AppHelpers.getFormattedString(
                        R.string.trigger_desc_activity_recognition_multiple_activities,
                        builder.toString()));
            }
        } else {
            return AppHelpers.getStringResource(R.string.trigger_desc_activity_recognition_trigger_default);
        }
    }

    @Override
    public int getTitleResId () {
        return R.string.trigger_display_name_activity_recognition_trigger;
    }

    @Override
    public String getInternalName() {
        return "Activity Recognition Trigger";
    }

    @Override
    public String getSummary()
    {
        app.trigger2.ActivityRecognitionTrigger data = (app.trigger2.ActivityRecognitionTrigger) this.data;
        // The label is "intel", "play" or empty when not listening, followed by the selected
        // values.
        String engine = intelListening ? "intel" : playListening ? "play" : "";
        return ActionUtils.newBuilderPair(engine, ",").append(data.desiredActivity.selectedValues).toString();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSupported()
    {
        // The engines are checked again here rather than read from the listening flags, so the
        // result also works before listening starts.
        boolean intelEngine = isIntelEngine();
        boolean playEngine = isPlayEngine(AppContextHolder.appContext);

        int recentActivity = DetectedActivity.UNKNOWN;

        if (intelEngine) {
            try {
                // Only the intel path reads the cached activity. A missing value or a failed cast
                // leaves it UNKNOWN, which then returns matched.
                Integer recentStoredActivity =
                        (Integer) AppUtils2.getCachedValue(AppContextHolder.appContext, getRecentActivityKey());
                if (recentStoredActivity != null) {
                    recentActivity = recentStoredActivity;
                }
            } catch (Exception ignored) {}
        }

        // The play path returns here and never reaches matchesActivity. It is false only when the
        // cached fence state is not true and at least inactiveFadeoutMillis has passed since
        // lastActivityTime. For example, with 120000 ms and the last activity 60 s ago, it stays
        // true.
        if (playEngine) {
            Boolean recentStoredState =
                    (Boolean) AppUtils2.getCachedValue(AppContextHolder.appContext, getFenceKey());
            if (recentStoredState == null) {
                recentStoredState = false;
            }
            long timeSinceLastActivity = System.currentTimeMillis() - lastActivityTime;
            if (!recentStoredState && timeSinceLastActivity >= inactiveFadeoutMillis) {
                return false;
            } else {
                return true;
            }
        }

        // Reached when the play engine is unavailable, including when no engine applies; then the
        // activity is UNKNOWN and matched is returned.
        return matchesActivity(recentActivity);
    }

    @Override
    public boolean isListening() {
        return true;
    }

    /**
     * Receives this trigger's activity fence broadcasts. Each one is handled on the trigger's
     * executor (FeatureListener kind 12), because reading the activity snapshot blocks.
     */
    public static class ActivityRecognizedBroadcastReceiver extends BroadcastReceiver {
        /**
         * The trigger whose executor runs each broadcast; the receiver holds no other state.
         */
        public final ActivityRecognitionTrigger trigger;

        public ActivityRecognizedBroadcastReceiver(ActivityRecognitionTrigger trigger) {
            this.trigger = trigger;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            trigger.executor.execute(new FeatureListener(intent, context, this, 12));
        }
    }
}
