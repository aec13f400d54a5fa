/*
 * Drives a remote config startup chain as a task completion callback, with step choosing the
 * stage. Step 0 reads key/value defaults from an XML resource, stores them in the holder's default
 * configs and chains a Dispatcher. Step 1 runs when the completed task succeeded: it waits for the
 * fetched and activated config tasks, runs a continuation on the holder's executor and chains a
 * new listener at step 2. Step 2 resolves every key listed by the services, logs each value and
 * writes the non-empty ones as a single JSON object to a private file. The holder and services are
 * shared by all stages.
 */
package app.listeners;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import app.callbacks.RemoteConfigMapper;
import app.core.AnalyticsReporter;
import app.core.AppLog;
import app.remoteconfig.RemoteConfigContinuation;
import app.remoteconfig.RemoteConfigHolder;
import app.support.RemoteConfigDefaults;
import app.support.RemoteConfigDefaultsBuilder;
import app.support.RemoteConfigSource;
import app.support.RemoteConfigValues;
import app.version.Dispatcher;

import ixriNor.mainPackage.RemoteConfigServices;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RemoteConfigFetchListener implements OnCompleteListener {
    public final int step;
    public final RemoteConfigServices services;
    public final RemoteConfigHolder holder;

    public RemoteConfigFetchListener(RemoteConfigServices services, RemoteConfigHolder holder, int step) {
        this.step = step;
        this.services = services;
        this.holder = holder;
    }

    @Override
    public final void onComplete(Task task) {
        // Every failure this class logs through AppLog uses Warning severity.
        LogServices.LogSeverity severity = LogServices.LogSeverity.Warning;
        RemoteConfigServices services = this.services;
        RemoteConfigHolder holder = this.holder;
        switch (step) {
            case 0:
                // Parse the defaults XML into a key/value map
                Map<String, Object> defaultsMap = new HashMap<>();

                XmlPullParser parser = null;
                try {
                    Context context = holder.context;
                    Resources resources = context.getResources();
                    // Without resources the map stays empty, and the empty defaults are still
                    // stored below.
                    if (resources == null) {
                        Log.e("FirebaseRemoteConfig", "Could not find the resources of the current context while trying to set defaults from an XML.");
                    } else {
                        parser = resources.getXml(R.xml.firebase_config_default_values);
                        String key = null;
                        String value = null;

                        int eventType = parser.getEventType();
                        String tagName = null;
                        // The expected shape is entry elements that each hold key and value
                        // children; for example, an entry with key a and value b adds a -> b to
                        // the map.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                tagName = parser.getName();
                            } else if (eventType == XmlPullParser.END_TAG) {
                                // A pair is committed only at the closing entry tag and then
                                // reset, so an entry missing either child is skipped rather than
                                // borrowing a value from its neighbour.
                                if (parser.getName().equals("entry")) {
                                    if (key == null || value == null) {
                                        Log.w("FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag.");
                                    } else {
                                        defaultsMap.put(key, value);
                                    }
                                    key = null;
                                    value = null;
                                }
                                // Clearing tagName at every end tag stops whitespace text between
                                // elements from being read as a key or a value.
                                tagName = null;
                            } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                                switch (tagName) {
                                    case "key":
                                        key = parser.getText();
                                        break;
                                    case "value":
                                        value = parser.getText();
                                        break;
                                    default:
                                        Log.w("FirebaseRemoteConfig", "Encountered an unexpected tag while parsing the defaults XML.");
                                        break;
                                }
                            }
                            eventType = parser.next();
                        }
                    }
                } catch (XmlPullParserException | IOException parseException) {
                    // A parse error keeps the pairs already collected; the finally block releases
                    // the resource parser.
                    Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", parseException);
                } finally {
                    if (parser instanceof XmlResourceParser) {
                        ((XmlResourceParser) parser).close();
                    }
                }

                Task defaultsTask;
                try {
                    RemoteConfigDefaultsBuilder builder = RemoteConfigDefaults.newBuilder();
                    builder.configs = new JSONObject(defaultsMap);
                    RemoteConfigDefaults defaults = builder.build();
                    // The defaults are stored through the holder and, once that succeeds, mapped
                    // by RemoteConfigMapper; Runnable::run runs that continuation on the thread
                    // that completes the task.
                    defaultsTask = holder.defaultConfigs.put(defaults).onSuccessTask(Runnable::run, new RemoteConfigMapper(8));
                } catch (JSONException jSONException) {
                    Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", jSONException);
                    // A JSON failure is replaced by a task already completed with null, so the
                    // next stage still runs.
                    defaultsTask = Tasks.forResult((Object) null);
                }
                defaultsTask.addOnCompleteListener(new Dispatcher(this, 3));
                return;

            case 1:
                if (task.isSuccessful()) {
                    // Both config tasks come from the holder and are awaited together; the task
                    // from whenAllComplete succeeds even if one of them fails, which leaves that
                    // case to the continuation.
                    Task fetchedTask = holder.fetchedConfigs.get();
                    Task activatedTask = holder.activatedConfigs.get();
                    Tasks.whenAllComplete(fetchedTask, activatedTask).continueWithTask(holder.executor, new RemoteConfigContinuation(holder, fetchedTask, activatedTask, 0)).addOnCompleteListener(new RemoteConfigFetchListener(services, holder, 2));
                } else {
                    // On failure the chain stops here, and nothing is written to the file.
                    AppLog.log(severity, "RemoteConfigServices: Remote config fetch FAILED");
                }
                return;

            default:
                JSONObject jsonFileContentsObject = new JSONObject();

                String result;
                // The file is written whether or not activation succeeded; the flag is only
                // logged.
                AppLog.info("RemoteConfigServices: Remote config fetched (activateSuccessful=" + task.isSuccessful() + ")");
                for (String key : services.remoteConfigKeys) {
                    RemoteConfigValues values = holder.values;
                    RemoteConfigSource source = values.primarySource;
                    // Each key is looked up in the primary source first, and listeners are
                    // notified only when it is found there. Otherwise the fallback source is
                    // tried, and a value missing from both becomes an empty string.
                    result = RemoteConfigValues.getString(source, key);
                    if (result != null) {
                        values.notifyListeners(key, source.getCached());
                    } else {
                        result = RemoteConfigValues.getString(values.fallbackSource, key);
                        if (result == null) {
                            RemoteConfigValues.logMissingValue(key, "String");
                            result = "";
                        }
                    }

                    AppLog.debug("RemoteConfigServices: " + key + " = [" + result + "]");
                    // Empty values are left out, so a key missing from both sources never appears
                    // in the file.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            jsonFileContentsObject.put(key, result);

                            // Report the ads test group as an Analytics user property
                            String adsMinDays = "min_days_before_start_show_ads_after_install";
                            // For example, a result of 7 for this key sets the user property to
                            // Ads7.
                            if (key.equals(adsMinDays)) {
                                AnalyticsReporter.setUserProperty(services, "AB Test Group", "Ads" + result);
                            }
                        } catch (JSONException e) {
                            AppLog.log(severity, "Error adding remote config param to file", e);
                        }
                    }
                }

                try {
                    // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier file, so the file
                    // holds only the latest resolved set.
                    try (FileOutputStream fos = services.openFileOutput("remote_config", 0)) {
                        fos.write(jsonFileContentsObject.toString().getBytes());
                    }
                } catch (IOException e) {
                    AppLog.log(severity, "Error saving remote configs to file", e);
                }
                return;
        }
    }
}
