/*
 * Runs a rule trigger that fires when the device's detected physical activity matches the
 * activities set in the trigger data. It uses one of two engines. The "intel" engine only reads
 * the last activity stored in LocationRegistry. The "play" engine uses Google Play Services: an
 * Awareness fence whose broadcasts go to ActivityRecognizedBroadcastReceiver, plus periodic
 * ActivityRecognition updates handled by handleRecognizedActivity. activate picks the engine,
 * registers the fence receiver and starts the API client connection; registerUpdates then
 * registers fences and updates for whichever APIs are connected. deactivate undoes the same steps.
 * The isTriggered flag, inactiveSinceMillis and the registry entries are the shared state that
 * both receivers write and isActive reads.
 */
package DorneRio.Triggers;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ActionData;
import DorneRio.BaseClasses.DorneRioUtils;
import DorneRio.BaseClasses.Trigger;
import DorneRio.Services.ErrorLogServices;
import DorneRio.Services.LocationRegistry;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.Triggers.Data.ActivityTriggerData;
import DorneRio.mainPackage.R;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import ixriNor.mainPackage.RemoteConfigServices;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.snapshot.DetectedActivityResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityRecognitionTrigger extends Trigger {
    /**
     * Grace period after the activity stops matching: a new match inside it does not launch the
     * rule, and isActive still reports true during it; it is static, so it is shared by every
     * instance and each activate call overwrites it from remote config.
     */
    private static long inactiveFadeoutMillis = TimeUnit.SECONDS.toMillis(120); // default to 2 min
    /**
     * Seeded from elapsed realtime and incremented once per instance, so each trigger in the
     * process gets its own request code for its activity PendingIntent and broadcast action.
     */
    private static AtomicInteger requestCodeCounter = new AtomicInteger((int) SystemClock.elapsedRealtime());

    /**
     * True while the current activity is considered matching; it stops repeat onTrigger calls
     * until a non-matching report resets it.
     */
    private boolean isTriggered = false;
    /**
     * Set to the current time when the fence reports a non-match and reset after a launch;
     * compared with inactiveFadeoutMillis for anti-flapping.
     */
    private long inactiveSinceMillis = Long.MIN_VALUE;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only for the play engine in activate and cleared in deactivate or on the security
     * fallback; it decides whether the play-only confidence threshold applies and what deactivate
     * tears down.
     */
    private boolean usesPlayEngine = false;
    private boolean usesIntelEngine = false;
    private GoogleApiClient apiClient;
    /**
     * Feeds both the activity update PendingIntent and the action string from
     * createActivityIntent, so registration in registerUpdates and removal in deactivate must use
     * this same value.
     */
    private int requestCode = requestCodeCounter.incrementAndGet();
    private ActivityRecognizedBroadcastReceiver activityReceiver;

    /**
     * Zero core threads and at most one worker, so fence broadcasts are handled one at a time in
     * arrival order; the worker exits after one idle minute. With one task running and the 10-slot
     * queue full, further tasks are rejected and only reported, so those fence updates are lost.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES,
                                                                 new ArrayBlockingQueue<Runnable>(
                                                                         10),
                                                                 new RejectedExecutionHandler() {

                                                                     @Override
                                                                     public void rejectedExecution(
                                                                             Runnable r,
                                                                             ThreadPoolExecutor executor) {

                                                                         // The bracketed 10 matches the queue capacity given
                                                                         // to ArrayBlockingQueue above; change both together.
                                                                         String error =
                                                                                 "Too many tasks are waiting in Activity Recognition Trigger " +
                                                                                 "[10]";
                                                                         ErrorLogServices
                                                                                 .reportError(error,
                                                                                    new RejectedExecutionException(
                                                                                            error));
                                                                     }
                                                                 });
    /**
     * Uncaught exception handler for play engine connection threads; it retries a known
     * SecurityException and then switches the trigger to the intel engine, and passes every other
     * throwable on to the handler it replaced.
     */
    class FallbackExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previousHandler;

        FallbackExceptionHandler(Thread.UncaughtExceptionHandler previousHandler){
            this.previousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // On the known security exception retry connecting, then fall back to the Intel engine
            if(throwable instanceof SecurityException && throwable.getMessage().contains("Invalid API Key for package")){
                // Post-increment on a static counter, so counts 0 to 4 pass and give five retries;
                // the sixth matching exception takes the fallback branch; the counter is shared by
                // all instances.
                if(securityRetryCount++ < 5) { //try to connect again a few times before using fallback
                    try {
                        // The sleep runs on the thread that threw, spacing out the reconnect
                        // attempts by one second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        //ignored
                    }

                    // Starts a fresh thread because the failing thread is ending; the same
                    // apiClient is reused.
                    new Thread(new ClientConnectRunnable(ActivityRecognitionTrigger.this, apiClient)).start();
                } else {
                    final String msg = "Activity recognition security exception bug. Using Intel fallback";
                    if(VersionConfig.isDebugMode()){
                        addRuleLog(msg, Color.RED, false);
                    }
                    ErrorLogServices.reportError(msg, (Exception) throwable);
                    // Reset so a later failure gets the full five retries again.
                    securityRetryCount = 0;
                    // Cleared before setIntelFallback so the play-only confidence threshold in
                    // handleRecognizedActivity stops applying.
                    usesPlayEngine = false;
                    setIntelFallback(ActivityRecognitionTrigger.this, AppContextHolder.appContext);
                }
            } else {
                // Anything other than the known SecurityException goes to the previous handler
                // when one was installed.
                if(previousHandler != null){
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        }
    }

    /**
     * Shared by all trigger instances, so retries made by one trigger count against the others.
     */
    static int securityRetryCount = 0;

    /**
     * Handles fence broadcasts for this trigger's fence key; registered in activate with the
     * action from createFenceIntent.
     */
    public class ActivityRecognizedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // onReceive runs on the thread that delivers the broadcast, so the work goes to the
            // single-thread executor because the snapshot call below blocks for up to 10 seconds.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LogServices.debug("ActivityRecognizedBroadcastReceiver.onReceive {" + intent + "}");
                    // Without a connected Awareness API neither the snapshot nor the fence state
                    // is usable, so the broadcast is dropped.
                    if (!apiClient.hasConnectedApi(Awareness.API)) {
                        return;
                    }

                    // try to get the current activity snapshot first
                    DetectedActivityResult currentActivityResult =
                            Awareness.SnapshotApi.getDetectedActivity(apiClient)
                                                 .await(10, TimeUnit.SECONDS);
                    // A null or timed-out snapshot is not fatal; processing goes on to the fence
                    // state carried by the intent.
                    if (currentActivityResult != null) {
                        ActivityRecognitionResult detectedActivities =
                                currentActivityResult.getActivityRecognitionResult();
                        if (detectedActivities != null) {

                            DetectedActivity detectedActivity =
                                    detectedActivities.getMostProbableActivity();

                            // this call with log the detected activity but does not launch the trigger
                            reportActivity(ActivityRecognitionTrigger.this, detectedActivity);

                            // Stores the snapshot activity under recentActivityKey, the same key
                            // isActive reads for the intel engine.
                            LocationRegistry.putValue(context, recentActivityKey(),
                                                               detectedActivity.getType());

                            // check if we got unknown activity - in such case, keep waiting for another
                            // report
                            if (detectedActivity.getType() == DetectedActivity.UNKNOWN) {
                                // An UNKNOWN snapshot ends processing here, so the fence state in
                                // this intent is ignored and isTriggered is left unchanged until a
                                // later broadcast.
                                return;
                            }
                        }
                    }

                    // capture activity recognized messages
                    FenceState fenceState = FenceState.extract(intent);

                    // TRUE means the combined fence built in registerUpdates holds; any other
                    // state, including UNKNOWN, is treated as a non-match by the else branch.
                    if (fenceState.getCurrentState() == FenceState.TRUE) {
                        LogServices
                                .debug("Detected activity MATCHES fence [" +
                                       fenceState.getFenceKey() +
                                       ":" +
                                       getRuleId() +
                                       ", launch rule=" +
                                       !isTriggered +
                                       "]");

                        // Only the first TRUE after a non-match does anything; repeated TRUE
                        // broadcasts while already triggered change nothing.
                        if (!isTriggered) {
                            isTriggered = true;

                            // check how much time passed since the trigger became inactive
                            long timeSinceTriggerWasInactive =
                                    System.currentTimeMillis() - inactiveSinceMillis;
                            LogServices.debug(fenceState.getFenceKey() +
                                                                 " timeSinceTriggerWasInactive = " +
                                                                 "[" +
                                                                 timeSinceTriggerWasInactive +
                                                                 "]");

                            // Anti-flapping check: with a 120000 ms fadeout, a match 30000 ms
                            // after the last non-match gives 30000, which is not above 120000, so
                            // isTriggered is set but the rule is not launched; a match 200000 ms
                            // after launches it.
                            if (timeSinceTriggerWasInactive > inactiveFadeoutMillis) {
                                getTriggerListener().onTrigger(ActivityRecognitionTrigger.this);
                                // Reset after launching so the next comparison depends on a new
                                // non-match time.
                                inactiveSinceMillis = Long.MIN_VALUE;
                            } else {
                                // special case where we don't launch the rule but we want to make sure
                                // we know that the activity is triggered and avoid launching it several
                                // times when tab-ing states (AKA anti-flapping)
                                LogServices.debug(fenceState.getFenceKey() +
                                                                     " timeSinceTriggerWasInactive " +
                                                                     "below threshold [" +
                                                                     inactiveFadeoutMillis +
                                                                     "]. Don't launch trigger");
                            }
                            // Written in both the launch and the suppressed case, so isActive sees
                            // the fence as entered either way.
                            LocationRegistry
                                    .putValue(context, fenceKey(), true);
                        }
                    } else {
                        LogServices.debug("Detected activity DOES NOT match fence [" +
                                                      fenceState.getFenceKey() +
                                                      ":" +
                                                      getRuleId() +
                                                      "]");
                        // Clearing the flag lets the next TRUE fence state be considered again,
                        // and the timestamp starts the fadeout window.
                        isTriggered = false;
                        inactiveSinceMillis = System.currentTimeMillis();

                        // isActive reads this false value together with inactiveSinceMillis, so it
                        // keeps reporting active until the fadeout has passed.
                        LocationRegistry
                                .putValue(context, fenceKey(), false);
                    }
                }
            });
        }
    }

    /**
     * Logs a snapshot activity as not ignored; it neither changes state nor launches the rule.
     */
    static void reportActivity(ActivityRecognitionTrigger trigger, DetectedActivity detectedActivity){
         trigger.logDetectedActivity(detectedActivity, false);
    }

    /**
     * Handles one ActivityRecognition update and launches the rule on a new match. UNKNOWN and
     * TILTING are always skipped. With the play engine, a confidence below the remote config
     * minimum (default 75) is also skipped: a report with confidence 60 is only logged in red in
     * debug mode and changes neither the registry nor isTriggered.
     */
    static void handleRecognizedActivity(ActivityRecognitionTrigger trigger, Context context, DetectedActivity mostProbableActivity) {

        LogServices.debug("handleRecognizedActivity: mostProbableActivity()= {" +
                          mostProbableActivity +
                          "}");

        // Don't launch with Unknown activity, ever!
        if (DetectedActivity.UNKNOWN == mostProbableActivity.getType() ||
             DetectedActivity.TILTING == mostProbableActivity.getType() ||
             (trigger.usesPlayEngine &&
              (mostProbableActivity.getConfidence() <
               RemoteConfigServices.getInt(context, "activity_recognition_trigger_min_confidence",
                                                         75)))) {

            // Just log and get out
            if (VersionConfig.isDebugMode()) {
                trigger.logDetectedActivity(mostProbableActivity, true);
            }
            return;
        }
        
        // Reached only for activities that passed the filter above, so only those reach the rule
        // log and the registry.
        trigger.logDetectedActivity(mostProbableActivity, false);
        LocationRegistry.putValue(context, trigger.recentActivityKey(),
                                           mostProbableActivity.getType());
        
        // See matchesTriggerData for how regular and negated activities combine.
        if (trigger.matchesTriggerData(mostProbableActivity.getType())) {
            // check minimal confidence level (if set)
            ActivityTriggerData data = (ActivityTriggerData) trigger.getData();
            // With the play engine the confidence was already checked against the remote threshold
            // above, so the data's own confidence setting applies only to other engines;
            // isTriggered keeps repeated matching reports from launching the rule again.
            if (!trigger.isTriggered &&
                (trigger.usesPlayEngine ||
                 data.isConfidenceAccepted(mostProbableActivity.getConfidence()))) {
                trigger.isTriggered = true;
                trigger.getTriggerListener().onTrigger(trigger);
            }
        } else {
            // Reset the isTriggered status to indicate the trigger is inactive (currently)
            trigger.isTriggered = false;
        }
    }

    /**
     * Registers with Play Services for the APIs that are connected on apiClient; before connection
     * neither branch runs, so calling it again after a connection is what registers anything.
     * Fence broadcasts go to ActivityRecognizedBroadcastReceiver and activity updates to
     * activityIntentReceiver.
     */
    static void registerUpdates(ActivityRecognitionTrigger trigger, Context context){
        // Request code 0 with the fence action; deactivate rebuilds this same PendingIntent to
        // remove the fence, so both places must stay in step.
        PendingIntent fencePendingIntent = PendingIntent.getBroadcast(context, 0,
                              trigger.createFenceIntent(context),
                                                 PendingIntent.FLAG_UPDATE_CURRENT);

        ActivityTriggerData data = (ActivityTriggerData) trigger.getData();
        // Regular activities make the fence true while they are in progress; negated activities
        // make it true while they are not.
        ArrayList<Integer> startActivityList = data.desiredActivity.getRegularActivities();
        ArrayList<Integer> stopActivityList = data.desiredActivity.getNegatedActivities();

        if(trigger.apiClient.hasConnectedApi(Awareness.API)){
            //register to get callbacks on fence updates when they appear
            FenceUpdateRequest.Builder fenceBuilder = new FenceUpdateRequest.Builder();

            ArrayList<AwarenessFence> awarenessFences = new ArrayList<>();

            // initialize fence by starting and then during fence
            if (startActivityList.size() > 0) {
                // starting catches the transition into a desired activity and during keeps the
                // fence true for as long as it lasts.
                AwarenessFence awarenessFence = AwarenessFence
                        .or(
                                DetectedActivityFence
                                        .starting(trigger.toIntArray(startActivityList)),
                                DetectedActivityFence
                                        .during(trigger.toIntArray(startActivityList)));

                awarenessFences.add(awarenessFence);
            }

            if (stopActivityList.size() > 0) {
                // stopping or not-during makes the fence true once a negated activity ends or
                // whenever none of them is in progress.
                AwarenessFence awarenessFence = AwarenessFence
                        .or(
                                DetectedActivityFence
                                        .stopping(trigger.toIntArray(stopActivityList)),
                                AwarenessFence.not(
                                        DetectedActivityFence
                                                .during(trigger.toIntArray(stopActivityList))));

                awarenessFences.add(awarenessFence);
            }

            // The two parts are joined with OR under fenceKey, matching the rule in
            // matchesTriggerData that either a regular match or a negated non-match is enough.
            fenceBuilder.addFence(trigger.fenceKey(),
                                  AwarenessFence.or(awarenessFences),
                                  fencePendingIntent);

            Awareness.FenceApi.updateFences(trigger.apiClient, fenceBuilder.build());
        }

        // The receiver is registered only here, after ActivityRecognition is connected, which is
        // why deactivate guards its unregister call.
        if (trigger.apiClient.hasConnectedApi(ActivityRecognition.API)) {
            // register also for activity updates to make sure we know the current state
            context.registerReceiver(trigger.activityIntentReceiver,
                                     new IntentFilter(trigger
                                                              .createActivityIntent(context)
                                                              .getAction()));

            // Update interval comes from remote config and defaults to one minute.
            long detectionIntervalMillis =
                    RemoteConfigServices
                            .getLong(context,
                                                          "activity_recognition_trigger_detection_interval_millis",
                                                          DateUtils.MINUTE_IN_MILLIS);
            // Uses the per-instance requestCode and action so several triggers can request updates
            // side by side; deactivate rebuilds the same PendingIntent to remove them.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                                                          context,
                                                                          trigger.requestCode,
                                                                          trigger.createActivityIntent(
                                                                                  context),
                                                                          PendingIntent.FLAG_UPDATE_CURRENT);
            ActivityRecognition.ActivityRecognitionApi
                    .requestActivityUpdates(trigger.apiClient,
                                            detectionIntervalMillis,
                                            pendingIntent);
        }
    }

    /**
     * Switch to INTEL ENGINE fallback
     */
    static void setIntelFallback(ActivityRecognitionTrigger trigger, Context context) {
        // Only sets the flag: isActive and activate still choose the engine through isIntelEngine
        // and isPlayEngine, while getStateKey and deactivate use this flag.
        trigger.usesIntelEngine = true;
    }

    /**
     * Receives the periodic ActivityRecognition broadcasts requested in registerUpdates and passes
     * the most probable activity to handleRecognizedActivity.
     */
    private BroadcastReceiver activityIntentReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogServices.debug("INTENT_ACTION_ACTIVITY_RECOGNIZED: intent = [" +
                                      intent +
                                      "]");
                    // Updates that arrive after the API is no longer connected are ignored.
                    if (!apiClient.hasConnectedApi(
                            ActivityRecognition.API)) {
                        return;
                    }
                    // The action must equal this instance's requestCode-based action, so
                    // broadcasts meant for other triggers are ignored.
                    if (createActivityIntent(context)
                            .getAction()
                            .equals(intent.getAction())) {

                        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(
                                intent);
                        // extractResult gives null when the intent carries no recognition result,
                        // and such intents are skipped.
                        if ((result != null) &&
                            (result.getMostProbableActivity() != null)) {
                            // Handle the recognized activity

                            ActivityRecognitionTrigger.handleRecognizedActivity(ActivityRecognitionTrigger.this,
                                                                                context,
                                                                                result.getMostProbableActivity());
                        }
                    }
                }
            };

    /**
     * Create alternative intent to listen to activity broadcasts
     *
     * @param context The calling context
     *
     * @return The intent to use
     */
    private Intent createActivityIntent(Context context) {
        // The action ends with requestCode, so each instance listens on its own action string.
        return new Intent("com.lorlara.DorneRio.ActivityRecognized" +
                          requestCode).setPackage(
                context.getPackageName());
    }

    /**
     * Create intent to listen to fence broadcasts
     *
     * @param context The calling context
     *
     * @return The intent to use
     */
    private Intent createFenceIntent(Context context) {
        // The action is built from fenceKey, which depends only on the desired activity list, so
        // triggers with the same list use the same action.
        return new Intent("com.lorlara.DorneRio.ActivityRecognized" +
                          fenceKey()).setPackage(
                context.getPackageName());
    }

    /**
     * Return the key used to store the currently detected activity in the regsitry
     *
     * @return The key used to store the currently detected activity in the registry
     */
    private String recentActivityKey() {
        // Includes the rule id and the activity list, so each rule gets its own registry entry;
        // written by both receivers and removed in deactivate.
        ActivityTriggerData data = (ActivityTriggerData) getData();
        return "com.lorlara.DorneRio.RecentActivityRecognized." +
               getRuleId() + "." +
               data.desiredActivity.getActivities();
    }

    /**
     * Returns the key used in the fence for this trigger
     *
     * @return The key used in the fence for this trigger
     */
    private String fenceKey() {
        // The key has no rule id, so the registry flag written under it is the same for triggers
        // with the same activity list.
        ActivityTriggerData data = (ActivityTriggerData) getData();
        String fenceKey = "fence_launch_trigger" +
                          data.desiredActivity.getActivities().toString();
        LogServices.verbose("Fence Key for rule [" +
                                           getRuleId() +
                                           "] is [" +
                                           fenceKey +
                                           "]");
        return fenceKey;
    }

    /**
     * Log a detected activity as a rule log
     *
     * @param detectedActivity The detected activity
     * @param ignored          True to indicate this update was ignored
     */
    private void logDetectedActivity(DetectedActivity detectedActivity, boolean ignored) {
        ActivityTriggerData data = (ActivityTriggerData) getData();
        // An activity with no name in the trigger data produces no log entry at all.
        String activityDesc = data.desiredActivity.getActivityName(detectedActivity.getType());
        if ((activityDesc != null) &&
            (activityDesc.length() > 0)) {
            String confidenceDesc = data.getConfidenceDescription(detectedActivity.getConfidence());
            String text;
            // The confidence-level wording is used only when the data gives a description for this
            // confidence value.
            if (confidenceDesc != null) {
                text = DorneRioUtils.formatString(
                                                                                 R.string.rule_log_activity_detected_with_confidence_level_desc,
                                                                                 activityDesc,
                                                                                 confidenceDesc,
                                                                                 detectedActivity
                                                                                         .getConfidence());
            } else {
                text = DorneRioUtils.formatString(R.string.rule_log_activity_detected,
                                                                                 activityDesc,
                                                                                 detectedActivity
                                                                                         .getConfidence());
            }
            // Red marks a report that handleRecognizedActivity ignored; everything else is logged
            // in black.
            int color = ignored ? Color.RED : Color.BLACK;
            addRuleLog(text, color, false);
        }
    }

    /**
     * Unboxes the list for the DetectedActivityFence factories, keeping order and length.
     */
    private int[] toIntArray(ArrayList<Integer> values) {
        int[] ints = new int[values.size()];
        for (int i = 0; i < values.size(); ++i) {
            ints[i] = values.get(i);
        }
        return ints;
    }

    /**
     * Return true iff the debug property activity_recognition_engine is set to "intel".
     *
     * If it's not defined explicitly, then it checks VersionConfig.isIntel()
     */
    public static boolean isIntelEngine() {
        // An explicit debug property overrides everything; any value other than "intel" returns
        // false without checking VersionConfig.isIntel.
        String engine = VersionConfig.getDebugProperty("activity_recognition_engine");
        if (engine != null) {
            return "intel".equalsIgnoreCase(engine);
        } else if (VersionConfig.isIntel()) {
            return true;
        }
        return false;
    }

    /**
     * Return true iff the debug property activity_recognition_engine is set to "play".
     *
     * If it's not defined explicitly, then it checks if Play Service is available on the device
     */
    public static boolean isPlayEngine(Context context) {
        // The same property as isIntelEngine, so at most one engine can be forced; with no
        // property both checks can be true, and callers test intel first.
        String engine = VersionConfig.getDebugProperty("activity_recognition_engine");
        if (engine != null) {
            return "play".equalsIgnoreCase(engine);
        } else if (context != null) {
            // Check if Play Serivces exists and available
            try {
                // Anything other than ConnectionResult.SUCCESS, such as a service that needs
                // updating, counts as unavailable.
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                int checkResult = api.isGooglePlayServicesAvailable(context);
                if (ConnectionResult.SUCCESS == checkResult) {
                    return true;
                }
            } catch (Exception e) {
                // A failed availability check is logged and treated as no Play engine.
                String msg = "Error checking if Google Play Services are available";
                LogServices.warning(msg, e);
            }
        }

        return false;
    }

    /**
     * Reports whether the trigger's condition currently holds. The engine is chosen again here
     * from isIntelEngine and isPlayEngine, not from the usesIntelEngine and usesPlayEngine flags.
     * When both return true, the play branch decides the result.
     */
    @Override
    public boolean isActive() {
        boolean useIntelEngine = isIntelEngine();
        boolean usePlayEngine = isPlayEngine(AppContextHolder.appContext);

        // Starts as UNKNOWN, so when nothing is stored, or the engine is not intel,
        // matchesTriggerData returns the current isTriggered.
        int[] detectedActivity =
                new int[]{DetectedActivity.UNKNOWN};
        // This makes sure we report init as UNKNOWN activity

        if (useIntelEngine) {
            // read from the registry
            try {
                // A missing value or a value that cannot be cast to Integer leaves UNKNOWN in
                // place.
                Object obj = LocationRegistry
                        .getValue(AppContextHolder.appContext,
                                                                   recentActivityKey());
                if (obj != null) {
                    detectedActivity[0] = (Integer) obj;
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        if (usePlayEngine) {
            // A missing registry entry counts as not entered.
            Boolean entered = (Boolean) LocationRegistry
                    .getValue(AppContextHolder.appContext,
                                                               fenceKey());
            if (entered == null) {
                entered = Boolean.FALSE;
            }

            // Keeps the trigger active during the fadeout: a fadeout of 120000 ms and a non-match
            // 50000 ms ago give 50000, which is below 120000, so this returns true.
            final long timeSinceTriggerWasInactive = System.currentTimeMillis() -
                                                     inactiveSinceMillis;
            return entered || timeSinceTriggerWasInactive < inactiveFadeoutMillis;
        } else {
            return matchesTriggerData(detectedActivity[0]);
        }
    }

    @Override
    protected void activate(Context context) {
        // The default is the current static value in seconds, 120 at first; a remote value of 60
        // makes it 60000 ms for every instance.
        long fadeoutSeconds = RemoteConfigServices
                .getLong(context,
                                              "activity_recognition_trigger_inactive_fadeout_time_seconds",
                                              inactiveFadeoutMillis / 1000);
        inactiveFadeoutMillis = TimeUnit.SECONDS.toMillis(fadeoutSeconds);
        LogServices.debug("ActivityRecognitionTrigger:INACTIVE_FADEOUT_TIME_MILLISECONDS = [" +
                                     inactiveFadeoutMillis +
                                     "]");

        boolean useIntelEngine = isIntelEngine();
        boolean usePlayEngine = isPlayEngine(context);

        // Restores isTriggered from the current state before listening starts, so a rule whose
        // activity already holds is not launched again at once.
        isTriggered = isActive();
        // The intel engine registers nothing; it only reads values from the registry.
        if (useIntelEngine) {
            usesIntelEngine = true;

        } else if (usePlayEngine) {
            usesPlayEngine = true;

            // define receiver
            LogServices.debug("Starts listening to ActivityRecognitionTrigger (" +
                                       recentActivityKey() +
                                       ")");

            // The fence receiver is registered before the client connects, so it is ready when
            // registerUpdates adds the fence.
            activityReceiver = new ActivityRecognizedBroadcastReceiver();
            IntentFilter filter = new IntentFilter(createFenceIntent(context).getAction());
            context.registerReceiver(activityReceiver, filter);



            // create Google API Client for fences
            apiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                    .addApi(Awareness.API)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(new ConnectionCallbacks(this, context))
                    .addOnConnectionFailedListener(new ConnectionFailureListener(this))
                    .build();

            // The connection is started on its own thread; fences and activity updates are set up
            // only after it connects.
            new Thread(new ClientConnectRunnable(this, apiClient)).start();
        }
    }

    @Override
    public void deactivate(Context context) {

        // The teardown follows the engine flags set in activate; after the security fallback both
        // flags can be set, and the intel branch is taken.
        if (usesIntelEngine) {
            usesIntelEngine = false;

        } else if (usesPlayEngine) {
            usesPlayEngine = false;
            LogServices.debug("Stop listening to ActivityRecognitionTrigger (" +
                                       recentActivityKey() +
                                       ")");

            // apiClient is null if activate never reached the play engine.
            if (apiClient != null) {
                try {
                    // Remove the fence
                    if(apiClient.hasConnectedApi(Awareness.API)){
                        // Must match the fence PendingIntent from registerUpdates, with request
                        // code 0 and the fence action, or the fence would not be removed.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                context, 0, createFenceIntent(context),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        FenceUpdateRequest fenceRequest = new FenceUpdateRequest.Builder().removeFence(pendingIntent).build();
                        Awareness.FenceApi.updateFences(apiClient, fenceRequest);
                    }

                    // send unregister request
                    if(apiClient.hasConnectedApi(ActivityRecognition.API)){
                        // Rebuilt with the same requestCode and action as in registerUpdates so
                        // the update request is the one removed.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                context, requestCode, createActivityIntent(context),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        ActivityRecognition.ActivityRecognitionApi
                                .removeActivityUpdates(apiClient, pendingIntent);
                    }

                    // Disconnects only after both removals, since they need the connected client.
                    apiClient.disconnect();
                } catch (Exception e) {
                    // The API might have been already disconnected or error out
                    String msg = "Error stop listening to Activity Recognition Trigger";
                    LogServices.warning(msg, e);
                }
            }

            if (activityReceiver != null) {
                try {
                    context.unregisterReceiver(activityReceiver);
                } catch (Exception e) {
                    // Ignore and continue
                }
            }

            // activityIntentReceiver was registered only if ActivityRecognition had connected;
            // unregistering a receiver that was never registered throws, which is caught here.
            if (activityIntentReceiver != null) {
                try {
                    context.unregisterReceiver(activityIntentReceiver);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        // Runs for every engine, so a later isActive using the intel engine starts from UNKNOWN.
        LocationRegistry.removeValue(context, recentActivityKey());
    }

    @Override
    protected ActionData newData() {
        return new ActivityTriggerData();
    }

    @Override
    public String describe() {
        // The default text is used when no activities are configured.
        String text = DorneRioUtils.getString(R.string.trigger_desc_activity_recognition_trigger_default);
        ActivityTriggerData data = (ActivityTriggerData) getData();
        ArrayList<Integer> activityType = data.desiredActivity.getActivities();
        if ((activityType != null) &&
            (activityType.size() > 0)) {
            if (activityType.size() == 1) {
                String activityDesc = data.desiredActivity.getActivityName(activityType.get(0));
                text = DorneRioUtils.formatString(
                                                                               R.string.trigger_desc_activity_recognition_single_activity,
                                                                               activityDesc);
            } else {
                // Several names are quoted and joined with " ,": activities named A and B give "A"
                // ,"B".
                StringBuilder builder = new StringBuilder();
                for (Integer activity : activityType) {
                    if (builder.length() > 0) {
                        builder.append(" ,");
                    }
                    builder.append("\"").append(data.desiredActivity.getActivityName(activity))
                            .append("\"");
                }
                String activities = builder.toString();

                text = DorneRioUtils.formatString(
                    R.string.trigger_desc_activity_recognition_multiple_activities, activities);
            }
            // Normalized only when text was built from activities; the default text is returned as
            // is.
            text = DorneRioUtils.normalizeText(text);
        }
        return text;
    }

    /**
     * Decides whether an activity type meets the trigger data. UNKNOWN keeps the current
     * isTriggered value. Otherwise it matches when the type is in the regular list, or when the
     * negated list is not empty and does not hold the type. For example, with a regular list of
     * WALKING and an empty negated list, STILL gives false; with an empty regular list and a
     * negated list of IN_VEHICLE, STILL gives true and IN_VEHICLE false.
     */
    protected boolean matchesTriggerData(int detectedActivity) {
        if (DetectedActivity.UNKNOWN == detectedActivity) {
            // Leave the current state
            return isTriggered;
        }


        ActivityTriggerData data = (ActivityTriggerData) getData();
        ArrayList<Integer> negatedActivities = data.desiredActivity.getNegatedActivities();
        ArrayList<Integer> regularActivities = data.desiredActivity.getRegularActivities();



        LogServices.verbose("isActivityMatchesTriggerData [" +
                                                  detectedActivity +
                                                  "; " +
                                                  regularActivities +
                                                  "; " +
                                                  negatedActivities +
                                                  "]");


        // matches when the activity is one of the regular activities, or when negated activities
        // are set and the activity is not one of them
        return ((regularActivities.size() > 0 && regularActivities.contains(detectedActivity)) ||
                (negatedActivities.size() > 0 && ! negatedActivities.contains(detectedActivity)));
    }

    /**
     * Tries the connection again 10 seconds later on a new thread; the delay is posted on the main
     * looper, and the connect runs off it.
     */
    protected void scheduleReconnect() {
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Nothing is retried once apiClient is null, which is the case when the play
                // engine was never set up.
                if (apiClient != null) {
                    // try to reconnect
                    String log = "ActivityRecognitionTrigger: reconnectGoogleApiClient() called " +
                                 "with: m_googleApiClient.isConnected = [" +
                                 apiClient.isConnected() +
                                 "], " +
                                 "m_googleApiClient" +
                                 ".isConnecting = [" +
                                 apiClient.isConnecting() +
                                 "]";
                    LogServices.debug(log);
                    if (VersionConfig.isDebugMode()) {
                        addRuleLog(log, Color.RED, false);
                    }
                    new Thread(new ClientConnectRunnable(ActivityRecognitionTrigger.this, apiClient)).start();
                }
            }
        }, 10000);
    }

    @Override
    public String getStateKey() {
        // The prefix reflects the engine flags, so the key is "intel," or "play," followed by the
        // activity list's toString, and just "," plus the list before activation or after
        // deactivate.
        String prefix = "";
        if (usesIntelEngine) {
            prefix = "intel";
        } else if (usesPlayEngine) {
            prefix = "play";
        }

        ActivityTriggerData data = (ActivityTriggerData) getData();

        return prefix + "," + data.desiredActivity.getActivities();
    }

    @Override
    public boolean isTogglable() {
        return true;
    }

    @Override
    public boolean isSelfContained() {
        return true;
    }

    @Override
    public int getDisplayNameRes() {
        return R.string.trigger_display_name_activity_recognition_trigger;
    }

    @Override
    public String getName() {
        return "Activity Recognition Trigger";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
