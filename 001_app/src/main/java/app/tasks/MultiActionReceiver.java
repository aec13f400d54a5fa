/*
 * Handles broadcasts for many unrelated features through one receiver, choosing the behaviour by
 * receiverType and acting on the target object given at construction. onReceive runs a switch with
 * one case per behaviour: UI refreshes, rule editing, plugin discovery, bug reports, sound mode,
 * and several trigger checks that call the trigger's listener when their condition is met. The
 * weather case hands off to checkWeatherForecast. That method reads a cached forecast file, builds
 * the time window in which forecast items match the trigger's filter, and compares it with the
 * window it last stored under the filter label, so one stretch of matching weather fires only
 * once. Other triggers keep their state in their own fields (matched, inRange, pendingIntents) or
 * in values cached through AppUtils2.
 */
package app.tasks;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.TimeInterval;
import DorneRio.Services.LogServices;
import app.ui.WeatherDataFieldView;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;

import ixriNor.mainPackage.EditRuleActivity;
import ixriNor.mainPackage.NotificationListener;
import ixriNor.mainPackage.RemoteConfigServices;
import ixriNor.mainPackage.TriggerPickerActivity;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorlara.automateitplugin.ui.MainActivity;

import app.data.BaseTrigger;
import app.data.PluginData;
import app.data.SerializableData;
import app.data.Trigger;
import app.data.TriggerInfo;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.NotificationUtils;
import app.core.PairsCallback;
import app.core.TextBuilders;

import app.trigger.ActivityRecognitionTrigger;
import app.trigger.CalendarTrigger;
import app.trigger.CellIdTrigger;
import app.trigger.RuleHistoryClickListener;
import app.trigger.NoOpLocationListener;
import app.trigger.PluginTrigger;
import app.trigger.WearGestureTrigger;
import app.trigger.WeatherCondition;
import app.trigger.WeatherForecast;
import app.trigger.WeatherTrigger;
import app.trigger.WifiAvailableTrigger;
import app.trigger2.WeatherTriggerData;
import app.trigger3.ConditionRuleItem;

import actions.PluginAction;

import app.ui.EditDataFieldsView;
import app.ui.EditRulePartView;
import app.ui.LorvivelEventView;
import app.ui.LorvivelInstallListener;
import app.ui.VisibilityUpdate;
import app.ui.WearGestureView;

import reports.BugReportData;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each receiverType case casts target to one fixed type. Any receiverType not listed, including
 * negatives, falls to the default case and is treated as a WearGestureView.
 */
public final class MultiActionReceiver extends BroadcastReceiver {
    // Selects which of the receiver behaviours below handles the broadcast
    public final int receiverType;
    // The object the selected behaviour acts on
    public final Object target;

    /**
     * The target passed in must be of the type that the case for receiverType casts target to.
     */
    public MultiActionReceiver(Object target, int receiverType) {
        // Nothing here checks that target fits receiverType. A mismatch only shows up later, as a
        // ClassCastException when onReceive casts it.
        this.receiverType = receiverType;
        this.target = target;
    }

    /**
     * Proceeds only for its own location, reads and parses the cached forecast, and merges each
     * matching item into one window that runs from the first match to just before the item after
     * the last match. It fires the trigger's listener only when that window is new, meaning no
     * window is cached yet or the cached one does not overlap it.
     */
    private void checkWeatherForecast(Context context, Intent intent) {
        String locationKey = intent.getStringExtra("forecast_location_key");
        // Forecast broadcasts carry a location key. A missing key, or one for another location,
        // ends the check before any file is read, so a trigger only reacts to forecasts for the
        // location it currently uses.
        if (locationKey == null || !locationKey.equals(((WeatherTrigger) this.target).currentLocationKey())) {
            return;
        }
        WeatherTrigger weatherTrigger = (WeatherTrigger) this.target;
        String forecastJson = null;
        // Reading under the shared static lock means this read never interleaves with any other
        // code that synchronizes on WeatherTrigger.forecastLock for the same file.
        synchronized (WeatherTrigger.forecastLock) {
            try {
                forecastJson = AppHelpers.readFileToString(new File(context.getCacheDir(), "last_forecast").getAbsolutePath(), false);
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error reading last forecast from file", e);
                // A failed read is mapped to null, so the single null check below covers both a
                // missing forecast and an unreadable one.
                forecastJson = null;
            }
        }
        if (forecastJson == null) {
            AppLog.log(LogServices.LogSeverity.Warning, "Last forecast response is null. skipping forecast check in trigger");
            return;
        }
        // An item that fails to parse is logged and skipped, and the rest are kept. If the whole
        // response fails to parse, the list stays empty, the loop below never runs, the window
        // stays inverted, and the cached window is removed.
        ArrayList forecasts = new ArrayList();
        LogServices.LogSeverity severity = LogServices.LogSeverity.Error;
        try {
            // In org.json a missing "list" key throws a JSONException rather than returning null,
            // so that case ends in the outer catch.
            JSONArray forecastItems = new JSONObject(forecastJson).getJSONArray("list");
            if (forecastItems != null) {
                for (int i = 0; i < forecastItems.length(); i++) {
                    try {
                        forecasts.add(new WeatherForecast(forecastItems.getJSONObject(i)));
                    } catch (JSONException e) {
                        AppLog.log(severity, "Error parsing weather response item as JSON", e);
                    }
                }
            }
        } catch (JSONException e) {
            AppLog.log(severity, "Error parsing weather response as JSON", e);
        }
        WeatherTriggerData weatherTriggerData = (WeatherTriggerData) weatherTrigger.data;
        // forecastTime is a number of hours turned into milliseconds. For example, 6 gives a
        // horizon of now plus 21,600,000 ms.
        long horizonMillis = System.currentTimeMillis() + (weatherTriggerData.weatherFilter.forecastTime * 3600000);
        // The bounds start inverted so that "nothing matched" shows up after the loop as
        // windowEnd < windowStart.
        long windowStart = Long.MAX_VALUE;
        long windowEnd = Long.MIN_VALUE;
        // The loop stops one short of the end because each item's window ends where the next item
        // starts. So the last item is never tested, and a list with zero or one item tests
        // nothing.
        for (int i = 0; i < forecasts.size() - 1; i++) {
            WeatherForecast weatherForecast = (WeatherForecast) forecasts.get(i);
            WeatherForecast nextForecast = (WeatherForecast) forecasts.get(i + 1);
            // The scan ends at the first item past the horizon. This assumes the items come in
            // ascending time order.
            if (weatherForecast.timeMillis > horizonMillis) {
                break;
            }
            if (weatherTriggerData.weatherFilter.useTemperatureFilter) {
                WeatherDataFieldView.TemperatureType temperatureType = weatherTriggerData.weatherFilter.temperatureType;
                WeatherDataFieldView.TemperatureType celsius = WeatherDataFieldView.TemperatureType.Celsius;
                double temperature = weatherForecast.temperature;
                // The forecast temperature is treated as Celsius and turned into Fahrenheit when
                // the filter uses any other unit. For example, 20 gives 20 * 9 / 5 + 32 = 68.
                if (celsius != temperatureType) {
                    temperature = temperature * 9.0d / 5.0d + 32.0d;
                }
                WeatherDataFieldView.TemperatureFilterRatio filterRatio = weatherTriggerData.weatherFilter.temperatureFilterRatio;
                // Above matches when the forecast is strictly greater than the filter value, and
                // Below when it is strictly less. Equals needs exact double equality, which after
                // the Fahrenheit conversion holds only when the result comes out exactly equal.
                // For example, Above 25 matches a forecast of 26 but not one of 25.
                if ((filterRatio == WeatherDataFieldView.TemperatureFilterRatio.Above && weatherTriggerData.weatherFilter.temperatureFilterValue < temperature) || ((filterRatio == WeatherDataFieldView.TemperatureFilterRatio.Below && weatherTriggerData.weatherFilter.temperatureFilterValue > temperature) || (filterRatio == WeatherDataFieldView.TemperatureFilterRatio.Equals && weatherTriggerData.weatherFilter.temperatureFilterValue == temperature))) {
                    // A match spans from this item's time up to one millisecond before the next
                    // item. For example, items at 1000 and 4000 give [1000, 3999]. Only the outer
                    // bounds are kept, so gaps between matches that are not next to each other end
                    // up inside the window.
                    windowStart = Math.min(windowStart, weatherForecast.timeMillis);
                    windowEnd = Math.max(windowEnd, nextForecast.timeMillis - 1);
                }
            }
            // The condition filter is used only when it is turned on and both the selected list
            // and the item's id list exist. An item can match through temperature, through
            // condition, or through both.
            if (weatherTriggerData.weatherFilter.useConditionFilter && weatherTriggerData.weatherFilter.weatherConditions != null && weatherForecast.conditionIds != null) {
                for (int j = 0; j < weatherForecast.conditionIds.size(); j++) {
                    int conditionId = ((Integer) weatherForecast.conditionIds.get(j)).intValue();
                    // The label is on the loop over selected conditions, so "continue
                    // conditionLoop" below moves on to the next selected condition after a group
                    // has been searched without a hit.
                    conditionLoop:
                    for (int k = 0; k < weatherTriggerData.weatherFilter.weatherConditions.size(); k++) {
                        int selectedCondition = ((Integer) weatherTriggerData.weatherFilter.weatherConditions.get(k)).intValue();
                        // Selected values 0 through 7 are group numbers, each expanded into a
                        // fixed list of condition ids. Any other selected value is compared with
                        // the item's id directly, as a single id.
                        switch (selectedCondition) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7: {
                                // Selected values 0-7 stand for groups of weather condition ids
                                ArrayList conditionGroup = new ArrayList();
                                // Each group number maps to exactly one id list, built anew for
                                // every comparison. A value in 0-7 that matches none of the
                                // branches would leave the list empty, but every value from 0 to 7
                                // has a branch.
                                if (3 == selectedCondition) {
                                    conditionGroup.add(new WeatherCondition(200));
                                    conditionGroup.add(new WeatherCondition(201));
                                    conditionGroup.add(new WeatherCondition(202));
                                    conditionGroup.add(new WeatherCondition(210));
                                    conditionGroup.add(new WeatherCondition(211));
                                    conditionGroup.add(new WeatherCondition(212));
                                    conditionGroup.add(new WeatherCondition(221));
                                    conditionGroup.add(new WeatherCondition(230));
                                    conditionGroup.add(new WeatherCondition(231));
                                    conditionGroup.add(new WeatherCondition(232));
                                } else {
                                    if (1 == selectedCondition) {
                                        conditionGroup.add(new WeatherCondition(300));
                                        conditionGroup.add(new WeatherCondition(301));
                                        conditionGroup.add(new WeatherCondition(302));
                                        conditionGroup.add(new WeatherCondition(310));
                                        conditionGroup.add(new WeatherCondition(311));
                                        conditionGroup.add(new WeatherCondition(312));
                                        conditionGroup.add(new WeatherCondition(313));
                                        conditionGroup.add(new WeatherCondition(314));
                                        conditionGroup.add(new WeatherCondition(321));
                                    } else {
                                        if (selectedCondition == 0) {
                                            conditionGroup.add(new WeatherCondition(500));
                                            conditionGroup.add(new WeatherCondition(501));
                                            conditionGroup.add(new WeatherCondition(502));
                                            conditionGroup.add(new WeatherCondition(503));
                                            conditionGroup.add(new WeatherCondition(504));
                                            conditionGroup.add(new WeatherCondition(511));
                                            conditionGroup.add(new WeatherCondition(520));
                                            conditionGroup.add(new WeatherCondition(521));
                                            conditionGroup.add(new WeatherCondition(522));
                                            conditionGroup.add(new WeatherCondition(531));
                                        } else {
                                            if (2 == selectedCondition) {
                                                conditionGroup.add(new WeatherCondition(600));
                                                conditionGroup.add(new WeatherCondition(601));
                                                conditionGroup.add(new WeatherCondition(602));
                                                conditionGroup.add(new WeatherCondition(611));
                                                conditionGroup.add(new WeatherCondition(612));
                                                conditionGroup.add(new WeatherCondition(615));
                                                conditionGroup.add(new WeatherCondition(616));
                                                conditionGroup.add(new WeatherCondition(620));
                                                conditionGroup.add(new WeatherCondition(621));
                                                conditionGroup.add(new WeatherCondition(622));
                                            } else {
                                                if (5 == selectedCondition) {
                                                    conditionGroup.add(new WeatherCondition(701));
                                                    conditionGroup.add(new WeatherCondition(711));
                                                    conditionGroup.add(new WeatherCondition(721));
                                                    conditionGroup.add(new WeatherCondition(731));
                                                    conditionGroup.add(new WeatherCondition(741));
                                                    conditionGroup.add(new WeatherCondition(751));
                                                    conditionGroup.add(new WeatherCondition(761));
                                                    conditionGroup.add(new WeatherCondition(762));
                                                    conditionGroup.add(new WeatherCondition(771));
                                                    conditionGroup.add(new WeatherCondition(781));
                                                } else {
                                                    if (6 == selectedCondition) {
                                                        conditionGroup.add(new WeatherCondition(800));
                                                        conditionGroup.add(new WeatherCondition(801));
                                                        conditionGroup.add(new WeatherCondition(802));
                                                        conditionGroup.add(new WeatherCondition(803));
                                                        conditionGroup.add(new WeatherCondition(804));
                                                    } else {
                                                        if (4 == selectedCondition) {
                                                            conditionGroup.add(new WeatherCondition(900));
                                                            conditionGroup.add(new WeatherCondition(901));
                                                            conditionGroup.add(new WeatherCondition(902));
                                                            conditionGroup.add(new WeatherCondition(903));
                                                            conditionGroup.add(new WeatherCondition(904));
                                                            conditionGroup.add(new WeatherCondition(905));
                                                            conditionGroup.add(new WeatherCondition(906));
                                                        } else {
                                                            if (7 == selectedCondition) {
                                                                conditionGroup.add(new WeatherCondition(951));
                                                                conditionGroup.add(new WeatherCondition(952));
                                                                conditionGroup.add(new WeatherCondition(953));
                                                                conditionGroup.add(new WeatherCondition(954));
                                                                conditionGroup.add(new WeatherCondition(955));
                                                                conditionGroup.add(new WeatherCondition(956));
                                                                conditionGroup.add(new WeatherCondition(957));
                                                                conditionGroup.add(new WeatherCondition(958));
                                                                conditionGroup.add(new WeatherCondition(959));
                                                                conditionGroup.add(new WeatherCondition(960));
                                                                conditionGroup.add(new WeatherCondition(961));
                                                                conditionGroup.add(new WeatherCondition(962));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Searches the group for the item's id. If the group runs out,
                                // control continues with the next selected condition. If an id
                                // matches, the do-while stops and the break below leaves the
                                // switch, falling through to the window update.
                                Iterator it = conditionGroup.iterator();
                                do {
                                    if (!it.hasNext()) {
                                        continue conditionLoop;
                                    }
                                } while (((WeatherCondition) it.next()).conditionId != conditionId);
                                break;
                            }
                            default:
                                // A selected value outside 0-7 matches only when it equals the
                                // item's condition id exactly. Otherwise the next selected
                                // condition is tried.
                                if (conditionId != selectedCondition) {
                                    continue;
                                }
                                break;
                        }
                        // The window grows the same way as for a temperature match. The break
                        // stops testing further selected conditions for this id once one matches,
                        // and later ids of the same item only repeat the same min and max.
                        windowStart = Math.min(windowStart, weatherForecast.timeMillis);
                        windowEnd = Math.max(windowEnd, nextForecast.timeMillis - 1);
                        break;
                    }
                }
            }
            // Before the first match, the logged bounds are the starting values, Long.MAX_VALUE
            // and Long.MIN_VALUE, which shows that nothing has matched so far.
            AppLog.verbose(TextBuilders.newLongBuilder(windowStart, "Checking weather forecast item (", "-").append(windowEnd).append("): ").append(weatherForecast.toString()).toString());
        }
        // When nothing matched, the stored window is removed. The next time weather matches, there
        // is no cached window to overlap with, so the trigger fires again.
        if (windowEnd < windowStart) {
            AppUtils2.removeCachedValue(context, ((WeatherTriggerData) weatherTrigger.data).weatherFilter.getLabel());
            return;
        }
        boolean shouldFire = false;
        // The cached value holds the last window as "start-end" in epoch milliseconds, stored
        // under the filter label.
        String cachedWindow = (String) AppUtils2.getCachedValue(context, ((WeatherTriggerData) weatherTrigger.data).weatherFilter.getLabel());
        if (cachedWindow == null) {
            shouldFire = true;
        } else {
            String[] bounds = cachedWindow.split("-");
            long cachedStart = Long.parseLong(bounds[0]);
            long cachedEnd = Long.parseLong(bounds[1]);
            // Two closed ranges overlap when each starts no later than the other ends. For
            // example, cached 1000-3999 and new 3000-6999 overlap and merge into 1000-6999 with no
            // firing. A new 5000-6999 does not overlap 1000-3999, so it fires and replaces the
            // cached value.
            if (windowEnd >= cachedStart && windowStart <= cachedEnd) {
                windowStart = Math.min(windowStart, cachedStart);
                windowEnd = Math.max(windowEnd, cachedEnd);
            } else {
                shouldFire = true;
            }
        }
        // The window is stored whether or not the trigger fires. That keeps a merged window
        // growing while matches continue and stops the listener firing again for the same stretch.
        AppUtils2.putCachedValue(context, ((WeatherTriggerData) weatherTrigger.data).weatherFilter.getLabel(), windowStart + "-" + windowEnd);
        if (shouldFire) {
            weatherTrigger.listener.onTriggerLaunched(weatherTrigger);
        }
    }

    /**
     * Runs the behaviour picked by receiverType and casts target to the type that behaviour needs.
     * Most cases ignore broadcasts that do not fit them and simply return.
     */
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.receiverType) {
            case 0:
                SystemSettingAction systemSettingAction = (SystemSettingAction) this.target;
                // While the screen lock is meant to stay disabled, each broadcast disables the
                // keyguard again. Once it is no longer disabled, the receiver kept in stateHolder
                // is unregistered and cleared, so it stops getting broadcasts.
                if (SystemSettingAction.isScreenLockDisabled()) {
                    SystemSettingAction.disableKeyguard(AppContextHolder.appContext);
                    AppLog.debug("Disabling screen lock on ACTION_USER_PRESENT");
                } else {
                    try {
                        AppLog.debug("Unregister Receiver ACTION_USER_PRESENT for ENABLE action");
                        // unregisterReceiver throws if the receiver is not registered. A failure
                        // is logged at verbose level, and only in debug mode.
                        AppContextHolder.appContext.unregisterReceiver((BroadcastReceiver) systemSettingAction.stateHolder);
                        systemSettingAction.stateHolder = null;
                    } catch (Exception e) {
                        if (AppUtils3.isDebugMode()) {
                            AppLog.log(LogServices.LogSeverity.Verbose, "ERROR Unregister Receiver ACTION_USER_PRESENT for ENABLE action", e);
                        }
                    }
                    return;
                }
                return;
            case 1:
                String action = intent.getAction();
                // "EditRulePartDone" moves the pager to the next page and "EditRule.SaveRule"
                // saves the rule. Any other action is ignored.
                int compareTo = action.compareTo("EditRulePartDone");
                EditRuleActivity editRuleActivity = (EditRuleActivity) this.target;
                if (compareTo == 0) {
                    editRuleActivity.m_pager.setCurrentItem(editRuleActivity.m_pager.getCurrentItem() + 1);
                    return;
                } else {
                    if (intent.getAction().compareTo("EditRule.SaveRule") == 0) {
                        editRuleActivity.saveRule();
                        return;
                    }
                    return;
                }
            case 2:
                // -1 stands for a missing extra, in which case nothing changes. A mode of 0 asks
                // the listener to let no interruptions through, and any other value allows all of
                // them.
                int volumeMode = intent.getIntExtra("volume_mode", -1);
                if (-1 != volumeMode) {
                    NotificationListener notificationListener = (NotificationListener) this.target;
                    AppLog.debug("Setting volume mode to " + volumeMode);
                    try {
                        if (volumeMode == 0) {
                            notificationListener.requestInterruptionFilter(NotificationListenerService.INTERRUPTION_FILTER_NONE);
                            return;
                        } else {
                            notificationListener.requestInterruptionFilter(NotificationListenerService.INTERRUPTION_FILTER_ALL);
                            return;
                        }
                    } catch (SecurityException e) {
                        AppUtils.logCrashlyticsException("Trying to set volume mode with no notification access? (" + NotificationUtils.isNotificationListenerEnabled(notificationListener) + ")", e);
                        NotificationUtils.showNotificationAccessRequest(notificationListener, R.string.notification_access_required_for_set_sound_mode_action_message, R.drawable.ic_action_sound_mode, true);
                        return;
                    }
                }
                return;
            case 3:
                String intentAction = intent.getAction();
                // Only the done action counts. The trigger being edited is returned as JSON in
                // "trigger_data" and the picker closes, or an error is shown and the picker stays
                // open.
                if (intentAction.compareTo("EditRulePartDone") == 0) {
                    TriggerPickerActivity triggerPickerActivity = (TriggerPickerActivity) this.target;
                    EditRulePartView editRulePartView = triggerPickerActivity.triggerEditView;
                    Trigger trigger = editRulePartView != null && editRulePartView.getEditedObject() != null ? (Trigger) triggerPickerActivity.triggerEditView.getEditedObject() : null;
                    if (trigger == null) {
                        AppHelpers.showErrorFromResource(triggerPickerActivity, R.string.cancel_delayed_execution_by_trigger_not_configured);
                        return;
                    }
                    // A disabled trigger is returned as it is, without the data and descriptor
                    // checks below and without clearing sensitive fields.
                    if (!trigger.isEnabled()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("trigger_data", trigger.toJson().toString());
                        triggerPickerActivity.setResult(Activity.RESULT_OK, resultIntent);
                        triggerPickerActivity.finish();
                        return;
                    }
                    SerializableData serializableData = trigger.data;
                    if (serializableData == null) {
                        AppHelpers.showErrorFromResource(triggerPickerActivity, R.string.cancel_delayed_execution_by_trigger_not_configured);
                        return;
                    }
                    TriggerInfo descriptor = serializableData.getDescriptor();
                    if (descriptor == null) {
                        AppHelpers.showErrorFromResource(triggerPickerActivity, R.string.internal_validation_error);
                        return;
                    }
                    // Only a supported descriptor has its sensitive fields cleared before the
                    // trigger is serialized and returned. An unsupported one shows its label in an
                    // error dialog, and the activity stays open.
                    if (descriptor.supported) {
                        trigger.data.clearSensitiveFields();
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("trigger_data", trigger.toJson().toString());
                        triggerPickerActivity.setResult(Activity.RESULT_OK, resultIntent);
                        triggerPickerActivity.finish();
                        return;
                    }
                    AppHelpers.showErrorDialog(triggerPickerActivity, descriptor.label);
                    return;
                }
                return;
            case 4:
                // Refreshes the plugin screen in this order: the install button, then the action
                // and trigger lists, then the removal of plugin views from both lists.
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.updateInstallButton();
                mainActivity.populateActions();
                mainActivity.populateTriggers();
                mainActivity.removePluginViews(R.id.listActions);
                mainActivity.removePluginViews(R.id.listTriggers);
                return;
            case 5:
                PairsCallback pairsCallback = (PairsCallback) this.target;
                if (pairsCallback != null) {
                    // Passing false returns the extras that earlier receivers of an ordered
                    // broadcast put into the result, or null when there are none, instead of
                    // creating an empty Bundle.
                    Bundle resultExtras = getResultExtras(false);
                    ArrayList pluginActions = new ArrayList();
                    ArrayList pluginTriggers = new ArrayList();
                    if (resultExtras != null) {
                        ArrayList<String> actionNames = resultExtras.getStringArrayList("extra_plugins_actions_response");
                        if (actionNames != null) {
                            for (String actionName : actionNames) {
                                pluginActions.add(new PluginAction(actionName));
                            }
                        }
                        ArrayList<String> triggerNames = resultExtras.getStringArrayList("extra_plugins_triggers_response");
                        if (triggerNames != null) {
                            for (String triggerName : triggerNames) {
                                pluginTriggers.add(new ConditionRuleItem(triggerName));
                            }
                        }
                        AppLog.debug("getPluginActionsAndTriggersBuilders Triggers {" + triggerNames + "}");
                        AppLog.debug("getPluginActionsAndTriggersBuilders Actions {" + actionNames + "}");
                    } else {
                        AppLog.debug("No plugins found");
                    }
                    // The callback is always called when it exists. With no result extras, or with
                    // a missing names list, it gets empty lists, not null.
                    pairsCallback.onPluginsLoaded(pluginActions, pluginTriggers);
                    return;
                }
                return;
            case 6:
                BugReportData bugReportData = (BugReportData) this.target;
                if (bugReportData != null) {
                    ArrayList attachments = null;
                    String logDirPath = bugReportData.logDirectory;
                    // Each file name is appended straight to logDirectory, so that path is
                    // expected to end with a separator. Attachments stay null when the path is not
                    // a directory or cannot be listed.
                    File logDir = new File(logDirPath);
                    String[] fileNames = logDir.list();
                    if (logDir.isDirectory() && fileNames != null) {
                        attachments = new ArrayList();
                        for (String fileName : fileNames) {
                            attachments.add(logDirPath + fileName);
                        }
                    }
                    Context reportContext = bugReportData.context;
                    // The current time in milliseconds is put in the subject so that separate
                    // reports can be told apart.
                    String subject = "Help: " + reportContext.getString(R.string.app_name) + " [" + System.currentTimeMillis() + "]";
                    String body = "Problem Description:\n--------------------\n" + bugReportData.problemDescription
                            + "\n\nApp and System Info:\n--------------------\n" + bugReportData.systemInfo.toString()
                            + "\n\n" + AppHelpers.getStringResource(R.string.help_mail_disclaimer);
                    AppUtils2.sendFeedbackEmail(reportContext, new String[]{"support@helpdesk.example"}, subject, body, attachments);
                    return;
                }
                return;
            case 7:
                AppLog.debug("INTENT_ACTION_ACTIVITY_RECOGNIZED: intent = [" + intent + "]");
                ActivityRecognitionTrigger activityRecognitionTrigger = (ActivityRecognitionTrigger) this.target;
                // Only handles results while the API client has activity recognition connected and
                // the intent's action matches the one this trigger builds for its own requests.
                // Other intents are ignored.
                if (activityRecognitionTrigger.googleApiClient.hasConnectedApi(ActivityRecognition.API) && activityRecognitionTrigger.createActivityIntent(context).getAction().equals(intent.getAction())) {
                    ActivityRecognitionResult recognitionResult = ActivityRecognitionResult.extractResult(intent);
                    if (recognitionResult == null || recognitionResult.getMostProbableActivity() == null) {
                        return;
                    }
                    DetectedActivity mostProbableActivity = recognitionResult.getMostProbableActivity();
                    AppLog.debug("handleRecognizedActivity: mostProbableActivity()= {" + mostProbableActivity + "}");
                    // UNKNOWN and TILTING results are always dropped. In play-listening mode,
                    // results below the remotely configured minimum confidence (75 when no remote
                    // value is set) are also dropped before anything is cached.
                    if (DetectedActivity.UNKNOWN == mostProbableActivity.getType() || DetectedActivity.TILTING == mostProbableActivity.getType() || (activityRecognitionTrigger.playListening && mostProbableActivity.getConfidence() < RemoteConfigServices.getRemoteConfigInt(context, "activity_recognition_trigger_min_confidence", 75))) {
                        if (AppUtils3.isDebugMode()) {
                            activityRecognitionTrigger.logDetectedActivity(mostProbableActivity, true);
                        }
                        return;
                    }
                    activityRecognitionTrigger.logDetectedActivity(mostProbableActivity, false);
                    // The latest accepted activity type is cached under the trigger's key, whether
                    // or not it matches the trigger.
                    AppUtils2.putCachedValue(context, activityRecognitionTrigger.getRecentActivityKey(), Integer.valueOf(mostProbableActivity.getType()));
                    // A non-matching activity clears matched. That re-arms the trigger, so the
                    // next matching activity can fire again.
                    if (!activityRecognitionTrigger.matchesActivity(mostProbableActivity.getType())) {
                        activityRecognitionTrigger.matched = false;
                        return;
                    }
                    app.trigger2.ActivityRecognitionTrigger activityRecognitionTriggerData = (app.trigger2.ActivityRecognitionTrigger) activityRecognitionTrigger.data;
                    // Firing happens only on the change from unmatched to matched, so repeated
                    // matching results do not fire again. Outside play-listening mode, confidence
                    // must be strictly above the table entry for the chosen level: if that entry
                    // were 50, a confidence of 50 would not fire. In that case matched stays
                    // false, and a later stronger result can still fire.
                    if (!activityRecognitionTrigger.matched) {
                        if (!activityRecognitionTrigger.playListening && (activityRecognitionTriggerData.confidenceLevel == null || mostProbableActivity.getConfidence() <= app.trigger2.ActivityRecognitionTrigger.CONFIDENCE_LEVELS[activityRecognitionTriggerData.confidenceLevel.patch])) {
                            return;
                        }
                        activityRecognitionTrigger.matched = true;
                        activityRecognitionTrigger.listener.onTriggerLaunched(activityRecognitionTrigger);
                    }
                    return;
                }
                return;
            case 8:
                AppLog.verbose("Received calender intent {" + intent.toUri(0) + "}");
                // A refresh action reloads the calendar events and leaves the pending list alone.
                // Event start or end fires the trigger, and any other calendar action only goes
                // through the cleanup below.
                if ("com.lorlara.dornerio.calendar.REFRESH".equals(intent.getAction())) {
                    ((CalendarTrigger) this.target).refreshEvents(context);
                } else {
                    CalendarTrigger calendarTrigger = (CalendarTrigger) this.target;
                    if ("com.lorlara.dornerio.calendar.EVENT_START".equals(intent.getAction()) || "com.lorlara.dornerio.calendar.EVENT_END".equals(intent.getAction())) {
                        calendarTrigger.listener.onTriggerLaunched(calendarTrigger);
                    }
                    // Removes the first stored intent with the same action and data as this
                    // broadcast, at most one. Once it has been delivered it is no longer pending.
                    for (int i = 0; i < calendarTrigger.pendingIntents.size(); i++) {
                        Intent pendingIntent = (Intent) calendarTrigger.pendingIntents.get(i);
                        if (pendingIntent.getAction().equals(intent.getAction()) && pendingIntent.getData().equals(intent.getData())) {
                            calendarTrigger.pendingIntents.remove(i);
                            return;
                        }
                    }
                }
                return;
            case 9:
                AppLog.debug("Cell polling interval received");
                // The location work below runs only when a telephony service exists. Rescheduling
                // further down happens either way, so polling goes on.
                if (((TelephonyManager) context.getApplicationContext().getSystemService("phone")) != null) {
                    PowerManager.WakeLock wakeLock = null;
                    if (((Boolean) AppUtils.getPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_cell_id_turn_on_screen_when_asleep), Boolean.FALSE)).booleanValue()) {
                        // When the setting is on (it defaults to off), this wake lock turns the
                        // screen on dim while the cell location is being read.
                        wakeLock = ((PowerManager) context.getApplicationContext().getSystemService("power")).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "dornerio:CellIDTriggerWakeLock");
                        wakeLock.acquire();
                    }
                    LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService("location");
                    CellIdTrigger cellIdTrigger = (CellIdTrigger) this.target;
                    if (cellIdTrigger.locationListener == null) {
                        cellIdTrigger.locationListener = new NoOpLocationListener();
                    }
                    try {
                        // Network location updates with no minimum time or distance are requested
                        // on the main looper. They stay active only until removeUpdates below, so
                        // this poll is just a short burst of updates.
                        locationManager.requestLocationUpdates("network", 0L, 0.0f, cellIdTrigger.locationListener, Looper.getMainLooper());
                    } catch (Exception e) {
                        AppLog.log(LogServices.LogSeverity.Warning, "Error requesting location cell id", e);
                    }
                    if (wakeLock != null) {
                        int wakeDurationSetting = ((Integer) AppUtils.getPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_cell_id_turn_on_screen_when_asleep_duration), 500)).intValue();
                        // The hold time comes from a setting, 500 ms by default, and negative
                        // values are clamped to 0. An int of milliseconds is compared with the
                        // elapsed wall-clock time.
                        int wakeDuration = Math.max(0, wakeDurationSetting);
                        try {
                            // wait needs the object's monitor, so the loop runs inside
                            // synchronized. Waiting in 10 ms steps keeps checking the elapsed
                            // time. An interrupt ends the wait early, and the wake lock is still
                            // released after it.
                            synchronized (wakeLock) {
                                long startMillis = System.currentTimeMillis();
                                while (System.currentTimeMillis() - startMillis < wakeDuration) {
                                    wakeLock.wait(10L);
                                }
                            }
                        } catch (InterruptedException unused) {
                        }
                        wakeLock.release();
                    }
                    locationManager.removeUpdates(((CellIdTrigger) this.target).locationListener);
                }
                double intervalValue = ((Float) AppUtils.getPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_cell_id_trigger_when_device_is_asleep_interval_value), Float.valueOf(10.0f))).floatValue();
                String timeUnitKey = AppHelpers.getStringResource(R.string.setting_cell_id_trigger_when_device_is_asleep_interval_time_unit);
                TimeInterval.TimeUnitEnum timeUnit = TimeInterval.TimeUnitEnum.valueOf((String) AppUtils.getPref(context, "SettingsCollection", timeUnitKey, "Minutes"));
                // Converts the interval setting to milliseconds according to its unit. For
                // example, the defaults of 10 Minutes give 10 * 1000 * 60 = 600000. Any unit other
                // than the four listed gives 0.
                long intervalMillis = (int) (TimeInterval.TimeUnitEnum.Seconds == timeUnit ? intervalValue * 1000.0d : TimeInterval.TimeUnitEnum.Minutes == timeUnit ? intervalValue * 1000.0d * 60.0d : TimeInterval.TimeUnitEnum.Hours == timeUnit ? intervalValue * 1000.0d * 60.0d * 60.0d : TimeInterval.TimeUnitEnum.Days == timeUnit ? intervalValue * 1000.0d * 60.0d * 60.0d * 24.0d : 0.0d);
                Intent pollingIntent = new Intent("DorneRio.CellIDTrigger.CellPolling");
                pollingIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                // Request code 9 with FLAG_CANCEL_CURRENT replaces any earlier polling alarm
                // intent, so only one is pending at a time. The same action reaches this receiver
                // again and repeats the cycle.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 9, pollingIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The alarm is set against elapsed realtime and wakes the device. Changes to the
                // wall clock do not shift it, and it still runs while the device sleeps.
                AppHelpers.setAlarmWhileIdle(context, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMillis, alarmIntent);
                return;
            case 10:
                // Broadcasts without the notification extra are ignored. Otherwise the trigger
                // fires only when its own matchesNotification accepts the notification.
                StatusBarNotification statusBarNotification = (StatusBarNotification) intent.getParcelableExtra("status_bar_notification");
                if (statusBarNotification != null) {
                    AppLog.verbose("Notification received in notification trigger (" + statusBarNotification + ")");
                    RuleHistoryClickListener multiModeTrigger = (RuleHistoryClickListener) this.target;
                    if (multiModeTrigger.matchesNotification(statusBarNotification)) {
                        multiModeTrigger.listener.onTriggerLaunched(multiModeTrigger);
                        return;
                    }
                    return;
                }
                return;
            case 11:
                // The default for a missing extra is Long.MAX_VALUE, and the fallback for missing
                // data is Long.MIN_VALUE. These two defaults can never be equal, so a broadcast
                // without an id never matches a trigger without data.
                long triggerId = intent.getLongExtra("extra_trigger_id", Long.MAX_VALUE);
                PluginTrigger pluginTrigger = (PluginTrigger) this.target;
                PluginData pluginData = (PluginData) pluginTrigger.data;
                if (triggerId == (pluginData != null ? pluginData.getId() : Long.MIN_VALUE)) {
                    pluginTrigger.listener.onTriggerLaunched(pluginTrigger);
                    return;
                }
                return;
            case 12:
                WearGestureTrigger wearGestureTrigger = (WearGestureTrigger) this.target;
                app.trigger2.WearGestureTrigger wearGestureTriggerData = (app.trigger2.WearGestureTrigger) wearGestureTrigger.data;
                String gestureName = intent.getStringExtra("gesture_name");
                String expectedGesture = wearGestureTriggerData.gestureData.gestureName;
                boolean screenOn = intent.getBooleanExtra("is_screen_on", false);
                // The gesture name must match exactly. When the trigger is limited to a screen
                // that is on, the broadcast must report the screen as on, and otherwise the screen
                // state does not matter.
                if (gestureName.equals(expectedGesture)) {
                    boolean onlyWhenScreenOn = wearGestureTriggerData.onlyWhenWearScreenIsOn;
                    if (!onlyWhenScreenOn || onlyWhenScreenOn == screenOn) {
                        // A missing distance defaults to Double.MAX_VALUE, which is above every
                        // threshold, so it never fires.
                        double distance = intent.getDoubleExtra("gesture_distance", Double.MAX_VALUE);
                        int confidenceLevel = wearGestureTriggerData.gestureData.confidence;
                        // A higher confidence level needs a smaller distance: level 2 needs under
                        // 6, level 1 under 9, level 0 under 12. For example, a distance of 7 fires
                        // at levels 1 and 0 but not at 2. Any other level only logs.
                        if (2 == confidenceLevel && distance < 6.0d) {
                            wearGestureTrigger.listener.onTriggerLaunched(wearGestureTrigger);
                            return;
                        }
                        if (1 == confidenceLevel && distance < 9.0d) {
                            wearGestureTrigger.listener.onTriggerLaunched(wearGestureTrigger);
                            return;
                        } else if (confidenceLevel == 0 && distance < 12.0d) {
                            wearGestureTrigger.listener.onTriggerLaunched(wearGestureTrigger);
                            return;
                        } else {
                            AppLog.debug("WearGestureTrigger: Recognized gesture " + gestureName + " with insufficient confidence (" + distance + ")");
                            return;
                        }
                    }
                    return;
                }
                return;
            case 13:
                checkWeatherForecast(context, intent);
                return;
            case 14:
                int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
                // Only a change to the disabled state counts. The cached network availability and
                // inRange are cleared unless scans stay possible with Wi-Fi off and the setting
                // allowing them is on (it defaults to on).
                if (WifiManager.WIFI_STATE_DISABLED == wifiState) {
                    boolean scanWhenWifiOff = ((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_scan_when_wifi_off), Boolean.TRUE)).booleanValue();
                    if (!((WifiManager) context.getApplicationContext().getSystemService("wifi")).isScanAlwaysAvailable() || !scanWhenWifiOff) {
                        AppLog.verbose("Wifi turned off. Clearing available network cached data");
                        Context appContext = AppContextHolder.appContext;
                        WifiAvailableTrigger wifiAvailableTrigger = (WifiAvailableTrigger) this.target;
                        AppUtils2.removeCachedValue(appContext, wifiAvailableTrigger.getNetworkAvailableKey());
                        wifiAvailableTrigger.inRange = false;
                        return;
                    }
                    return;
                }
                return;
            case 15:
                ((EditDataFieldsView) this.target).commitChanges();
                return;
            case 16:
                AppLog.verbose("LorvivelInstallReceiver:onReceive {" + intent.getDataString() + "}");
                // The data string is the package URI. Once the "package:" prefix is removed, only
                // one specific package starts a 500 ms fade-out of the not-installed layout, and
                // the listener handles the end of the animation.
                if (intent.getDataString().replaceAll("package:", "").equals("com.lorvivel.weave")) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(500L);
                    alphaAnimation.setAnimationListener(new LorvivelInstallListener(this, 0));
                    ((LorvivelEventView) this.target).notInstalledLayout.startAnimation(alphaAnimation);
                    return;
                }
                return;
            default:
                WearGestureView wearGestureView = (WearGestureView) this.target;
                // The update is posted to the UI thread of the activity that hosts the view,
                // because the view's visibility is changed from inside onReceive.
                VisibilityUpdate visibilityUpdate = new VisibilityUpdate(wearGestureView, View.GONE, 0);
                ((Activity) wearGestureView.getContext()).runOnUiThread(visibilityUpdate);
                return;
        }
    }
}
