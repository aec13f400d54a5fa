/*
 * Sends usage events to both Google Analytics and Firebase Analytics, but only while the stored
 * usage-collection preference is on. The public report methods turn varargs key/value pairs into a
 * map and pass it to sendEvent, which calls sendGaEvent and then sendFirebaseEvent.
 * getGoogleAnalytics creates the GA tracker lazily and keeps it in a static field. setUserProperty
 * stores user properties in a static table, and sendGaEvent copies them onto the tracker before
 * each hit; both paths lock on the class. GA parameter names are rewritten to custom-dimension or
 * campaign keys, while Firebase names are normalized to lower-case underscores.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.listeners.UnitConstants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class AnalyticsReporter {
    /**
     * Shared GA tracker, created by the first getGoogleAnalytics call that finds an application
     * context, then reused for every hit along with the app version and user properties set on it
     * in sendGaEvent.
     */
    public static Tracker tracker = null;

    /**
     * User properties keyed by their unmapped names, created on the first setUserProperty call;
     * sendGaEvent maps each name through toGaParamKey when applying it to the tracker.
     */
    public static Hashtable<String, String> userProperties = null;

    /**
     * Returns null, without creating the tracker, when AppContextHolder.appContext is null, so
     * callers must null-check the result.
     */
    public static GoogleAnalytics getGoogleAnalytics() {
        if (AppContextHolder.appContext == null) {
            AppLog.log(LogServices.LogSeverity.Warning, "Can't initialize GA. null context");
            return null;
        }

        // The tracker is built only once; later calls just return the GoogleAnalytics instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(AppContextHolder.appContext);
        if (tracker == null) {
            if (analytics != null) {
                tracker = analytics.newTracker(R.xml.analytics_tracker_config);
            } else {
                AppLog.log(LogServices.LogSeverity.Warning, "Can't initialize GA tracker");
            }
        }
        return analytics;
    }

    /**
     * Maps a parameter name to its GA hit key. A name found among the first 22 entries of
     * AppUtils3.analyticsParamNames becomes "&cd" plus its 1-based position, so the entry at index
     * 4 yields "&cd5". The five utm_ names become GA campaign keys, and any other name is returned
     * unchanged.
     */
    public static String toGaParamKey(String key)
    {
        String gaKey = key;
        for (int i = 0; i < 22; i++) {
            if (AppUtils3.analyticsParamNames[i].compareTo(gaKey) == 0)
            {
                gaKey = "&cd"+(i+1); //set the custom dimension
                // Pushing i past the bound ends the loop at the first match, so a name listed
                // twice maps to its lower position.
                i = 100;
            }
        }
        // Campaign parameters
        if ("utm_source".compareTo(gaKey) == 0) gaKey = "&cs";
        if ("utm_campaign".compareTo(gaKey) == 0) gaKey = "&cn";
        if ("utm_medium".compareTo(gaKey) == 0) gaKey = "&cm";
        if ("utm_content".compareTo(gaKey) == 0) gaKey = "&cc";
        if ("utm_term".compareTo(gaKey) == 0) gaKey = "&ck";

        return gaKey;
    }

    /**
     * Forwards the activity start to GA only when collection is on, creating the tracker if
     * needed; any exception is logged instead of reaching the lifecycle callback.
     */
    public static void reportActivityStart(Activity activity) {
        try {
            if (isUsageDataCollectionEnabled()) {
                GoogleAnalytics ga = getGoogleAnalytics();
                if (ga != null) {
                    ga.reportActivityStart(activity);
                } else {
                    AppLog.warning("Can't reportActivityStart for " + activity.getLocalClassName());
                }
            }
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error in onActivityStart", ex);
        }
    }

    /**
     * Counterpart of reportActivityStart, with the same collection check and the same
     * logged-and-swallowed failures.
     */
    public static void reportActivityStop(Activity activity) {
        try{
            if (isUsageDataCollectionEnabled()) {
                GoogleAnalytics ga = getGoogleAnalytics();
                if (ga != null) {
                    ga.reportActivityStop(activity);
                } else {
                    AppLog.warning("Can't reportActivityStop for " + activity.getLocalClassName());
                }
            }
        } catch(Exception ex){
            AppLog.log(LogServices.LogSeverity.Warning, "Error in onActivityStop", ex);
        }
    }

    /**
     * Uses the category "Event", which sendFirebaseEvent leaves out of the Firebase event name.
     */
    public static void reportEvent(final Context context, final String eventName, final String... keysAndValues) {
        reportEventDetailed(context, "Event", eventName, null, null, keysAndValues);
    }

    /**
     * The category is kept in the Firebase name, which therefore starts with
     * "rule_recommendation_".
     */
    public static void reportRuleRecommendation(final Context context, final String eventName, final String... keysAndValues) {
        reportEventDetailed(context, "Rule Recommendation", eventName, null, null, keysAndValues);
    }

    /**
     * False whenever AppContextHolder.appContext is null. Otherwise it returns the stored preference,
     * which defaults to UnitConstants.loggingEnabled.
     */
    public static boolean isUsageDataCollectionEnabled() {
        if (AppContextHolder.appContext != null)
            return (Boolean) AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection",
                AppContextHolder.appContext.getString(R.string.setting_collect_usage_data), UnitConstants.loggingEnabled);
        else
            return false;
    }

    /**
     * keysAndValues alternate name and value, e.g. ("Click Source", "Add Points Button") gives one
     * parameter, and a repeated name keeps its last value. With no pairs, params stays null and
     * neither sender adds custom parameters.
     */
    public static void reportEventDetailed(final Context context, final String category, final String eventName, final String label, final Long value, final String... keysAndValues) {
        try{
            if (isUsageDataCollectionEnabled()) {
                HashMap<String, String> params = null;
                if (keysAndValues.length > 0) {
                    params = new HashMap<String, String>();
                    for (int i = 0; i < keysAndValues.length; i += 2) {
                        // With an odd count the last key reads past the array; the exception is
                        // caught below and logged, and no event is sent.
                        params.put(keysAndValues[i], keysAndValues[i + 1]);
                    }
                }

                // Call Sub routine to send event to GoogleAnalytics and Firebase, to remove "Event" from firebase event and keep string size limitations
                sendEvent(context, category, eventName, label, value, params);

            }
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error in reportEvent", ex);
        }
    }


    /**
     * Checks the collection preference itself, so direct callers are gated too. GA is sent first,
     * and an exception from sendGaEvent lands in the catch below, skipping the Firebase send.
     */
    public static void sendEvent(final Context context, final String category, final String eventName, final String label, final Long value, final HashMap<String, String> params) {
        //try catch wrapper for sending events to GA and Firebase
        try {
            if (isUsageDataCollectionEnabled()) {
                sendGaEvent(category, eventName, label, value, params);
                sendFirebaseEvent(context, category, eventName, label, value, params);
                AppLog.debug("Event reported: [Category: " + category + ", Event Name: " + eventName + ", Label: " + label + ", Value: " + value + ", params: " + params + "]");
            }
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error in reportEvent", ex);
        }
    }


    public static void sendGaEvent(final String category, final String eventName, final String labelName, final Long value, final HashMap<String, String> params) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(eventName);
        if (labelName != null)
            eventBuilder.setLabel(labelName);
        if (value != null)
            eventBuilder.setValue(value);

        Map<String, String> eventParams = eventBuilder.build();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Custom parameters go through toGaParamKey, so listed names land in custom
                // dimensions and utm_ names in campaign fields, overwriting any same-key field
                // from the builder.
                eventParams.put(toGaParamKey(entry.getKey()), entry.getValue());
            }
        }

        Tracker trackerToLog = null;
        synchronized (AnalyticsReporter.class) {
            // Called for its side effect of creating the tracker when it is still null.
            GoogleAnalytics analytics = getGoogleAnalytics();
            if (tracker == null) {
                AppLog.log(LogServices.LogSeverity.Warning, "Can't get GA tracker. uninitialized");
                trackerToLog = null;
            } else {
                // Version and user properties are set on the shared tracker, so they apply to this
                // hit and every later one.
                String version = AppUtils3.getAppVersionName(AppContextHolder.appContext);
                if (version != null && version.length() > 0)
                    tracker.setAppVersion(version);

                // A failure while copying user properties is logged and does not stop the event
                // from being sent.
                try {
                    if (userProperties != null && userProperties.size() > 0) {
                        for (Map.Entry<String, String> userPropKV : userProperties.entrySet()) {
                            String key = toGaParamKey(userPropKV.getKey());
                            tracker.set(key, userPropKV.getValue());
                        }
                    }
                } catch (Exception ex) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error setting user properties for analytics", ex);
                }

                trackerToLog = tracker;
            }
        }
        // The send runs after the lock is released, using the reference captured inside it.
        if (trackerToLog != null) {
            trackerToLog.send(eventParams);
        } else {
            AppLog.warning("Can't report event (" + eventName + ", " + params + ")");
        }
    }


    public static void sendFirebaseEvent(final Context context, final String category, final String eventName, final String labelName, final Long value, final HashMap<String, String> params) {
        try{
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (firebaseAnalytics != null) {
                //update event name
                String new_event_name;
                if (category.equals("Event")){
                    new_event_name = eventName;
                }
                else {
                    // The string literal is a single backslash, which the normalization below
                    // turns into an underscore: category "Rule Recommendation" with event "Rule
                    // Added" becomes "rule_recommendation_rule_added".
                    new_event_name = category + "\\" + eventName;
                }

                // Normalize the name to lower case letters, digits and single underscores, at most 40 characters
                new_event_name = new_event_name.toLowerCase().replaceAll("[^0-9a-z_]", "_");
                // Runs after the replacement, so a run such as " - " (three underscores by then)
                // collapses to one.
                new_event_name = new_event_name.replaceAll("_+", "_");
                final int new_event_name_length = new_event_name.length();
                new_event_name = new_event_name.substring(0, (new_event_name_length > 40 ? 40 : new_event_name_length));

                Bundle firebaseBundle = new Bundle();
                // Label and Value keep these capitalized bundle keys; only names from params are
                // normalized.
                if (labelName != null) firebaseBundle.putString("Label", labelName);
                if (value != null) firebaseBundle.putLong("Value", value);
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Two keys that normalize to the same string share one bundle entry, and
                        // the one iterated last wins.
                        final String new_key_name = entry.getKey().toLowerCase().replaceAll("[^0-9a-z_]", "_").replaceAll("_+", "_");
                        final int new_key_name_length = new_key_name.length();
                        firebaseBundle.putString(new_key_name.substring(0, (new_key_name_length > 40 ? 40 : new_key_name_length)), entry.getValue());
                    }
                }

                firebaseAnalytics.logEvent(new_event_name, firebaseBundle);

            }
        } catch (Exception ex){
            // Failures are logged to the app's event log and recorded in Crashlytics instead of
            // propagating to the caller.
            AppUtils.logEventType3("Error sending Firebase event (" + eventName + "," + labelName + "," + value + ")");
            FirebaseCrashlytics.getInstance();
            AppUtils.logCrashlyticsInfo();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Static synchronized, so it shares the class lock with the tracker update in sendGaEvent.
     * userProperties keeps the unmapped key for GA. Firebase gets the key cut to 24 characters,
     * lower-cased, with spaces replaced by underscores, so "Preferred Unit" becomes
     * "preferred_unit".
     */
    public static synchronized void setUserProperty(Context context, String key, String value) {
        if (userProperties == null) userProperties = new Hashtable<String, String>();
        userProperties.put(key, value);

        key = key.substring(0, Math.min(key.length(), 24)).toLowerCase().replaceAll(" ", "_");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty(key, value);
    }
}
