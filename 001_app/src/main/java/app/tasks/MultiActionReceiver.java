package app.tasks;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.TimeInterval;
import DorneRio.Services.LogServices;
import app.ui.WeatherDataFieldView;
import DorneRio.mainPackage.R;

import android.app.Activity;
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
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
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
 * One receiver whose behaviour is chosen by receiverType. Each case casts target to the type it
 * expects, so a mismatched pair throws ClassCastException when a broadcast arrives.
 */
public final class MultiActionReceiver extends BroadcastReceiver {
    // Selects which of the receiver behaviours below handles the broadcast
    public final int receiverType;
    // The object the selected behaviour acts on
    public final Object target;

    /**
     * The obj passed in must be of the type that the case for i casts target to.
     */
    public MultiActionReceiver(Object obj, int i) {
        this.receiverType = i;
        this.target = obj;
    }

    /**
     * Fires the weather trigger when a cached forecast item within the configured horizon passes
     * the temperature or condition filter. It fires only if the matched time window does not
     * overlap the window cached by the previous check.
     */
    private void checkWeatherForecast(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("forecast_location_key");
        // Broadcasts with a missing location key, or one for another location, are ignored.
        if (stringExtra == null || !stringExtra.equals(((WeatherTrigger) this.target).currentLocationKey())) {
            return;
        }
        WeatherTrigger weatherTrigger = (WeatherTrigger) this.target;
        String str = null;
        // The file is read under WeatherTrigger.forecastLock, so the read is serialized with other
        // code holding that lock.
        synchronized (WeatherTrigger.forecastLock) {
            try {
                str = AppHelpers.readFileToString(new File(context.getCacheDir(), "last_forecast").getAbsolutePath(), false);
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error reading last forecast from file", e);
                str = null;
            }
        }
        // A null string means the read failed, so this check is skipped and the cached window is
        // left as it is.
        if (str == null) {
            AppLog.log(LogServices.LogSeverity.Warning, "Last forecast response is null. skipping forecast check in trigger");
            return;
        }
        ArrayList arrayList = new ArrayList();
        LogServices.LogSeverity logServices$LogSeverity = LogServices.LogSeverity.Error;
        // A malformed item is logged and skipped. A malformed whole response leaves the list
        // empty, so no window is found and the cached one is cleared.
        try {
            JSONArray jSONArray = new JSONObject(str).getJSONArray("list");
            if (jSONArray != null) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    try {
                        arrayList.add(new WeatherForecast(jSONArray.getJSONObject(i)));
                    } catch (JSONException e2) {
                        AppLog.log(logServices$LogSeverity, "Error parsing weather response item as JSON", e2);
                    }
                }
            }
        } catch (JSONException e3) {
            AppLog.log(logServices$LogSeverity, "Error parsing weather response as JSON", e3);
        }
        WeatherTriggerData weatherTriggerData = (WeatherTriggerData) weatherTrigger.data;
        // The horizon is forecastTime hours from now. For example, 3 hours gives now + 10,800,000
        // ms.
        long currentTimeMillis = System.currentTimeMillis() + (weatherTriggerData.weatherFilter.forecastTime * 3600000);
        // The bounds start inverted so that "nothing matched" shows up after the loop as j2 < j.
        long j = Long.MAX_VALUE;
        long j2 = Long.MIN_VALUE;
        // Stops one item before the end because each item's window closes just before the next
        // item's time. The last item is therefore never checked, and a list of fewer than two
        // items never matches.
        for (int i2 = 0; i2 < arrayList.size() - 1; i2++) {
            WeatherForecast weatherForecast = (WeatherForecast) arrayList.get(i2);
            WeatherForecast weatherForecast2 = (WeatherForecast) arrayList.get(i2 + 1);
            // Items are taken in list order, and the first item past the horizon ends the scan.
            // Later items are never examined.
            if (weatherForecast.timeMillis > currentTimeMillis) {
                break;
            }
            if (weatherTriggerData.weatherFilter.useTemperatureFilter) {
                WeatherDataFieldView.TemperatureType weatherDataField$TemperatureType = weatherTriggerData.weatherFilter.temperatureType;
                WeatherDataFieldView.TemperatureType weatherDataField$TemperatureType2 = WeatherDataFieldView.TemperatureType.Celsius;
                double d = weatherForecast.temperature;
                if (weatherDataField$TemperatureType2 != weatherDataField$TemperatureType) {
                    // Forecast temperatures are taken as Celsius. Any non-Celsius filter type
                    // converts to Fahrenheit, for example 20 °C to 68 °F.
                    d = d * 9.0d / 5.0d + 32.0d;
                }
                WeatherDataFieldView.TemperatureFilterRatio weatherDataField$TemperatureFilterRatio = weatherTriggerData.weatherFilter.temperatureFilterRatio;
                // Above and Below are strict comparisons of the forecast against the filter value.
                // Equals needs exact double equality.
                if ((weatherDataField$TemperatureFilterRatio == WeatherDataFieldView.TemperatureFilterRatio.Above && weatherTriggerData.weatherFilter.temperatureFilterValue < d) || ((weatherDataField$TemperatureFilterRatio == WeatherDataFieldView.TemperatureFilterRatio.Below && weatherTriggerData.weatherFilter.temperatureFilterValue > d) || (weatherDataField$TemperatureFilterRatio == WeatherDataFieldView.TemperatureFilterRatio.Equals && weatherTriggerData.weatherFilter.temperatureFilterValue == d))) {
                    // The matched window runs from this item's time to one millisecond before the
                    // next item's time. For example, items at 12:00 and 15:00 give a window ending
                    // at 14:59:59.999.
                    j = Math.min(j, weatherForecast.timeMillis);
                    j2 = Math.max(j2, weatherForecast2.timeMillis - 1);
                }
            }
            // The condition filter is checked independently of the temperature filter. A match on
            // either one widens the same window.
            if (weatherTriggerData.weatherFilter.useConditionFilter && weatherTriggerData.weatherFilter.weatherConditions != null && weatherForecast.conditionIds != null) {
                for (int i3 = 0; i3 < weatherForecast.conditionIds.size(); i3++) {
                    int intValue = ((Integer) weatherForecast.conditionIds.get(i3)).intValue();
                    conditionLoop:
                    for (int i4 = 0; i4 < weatherTriggerData.weatherFilter.weatherConditions.size(); i4++) {
                        int intValue2 = ((Integer) weatherTriggerData.weatherFilter.weatherConditions.get(i4)).intValue();
                        // Selected values 0-7 expand to the id groups built below. Any other
                        // selected value is compared directly with the forecast condition id.
                        switch (intValue2) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7: {
                                // Selected values 0-7 stand for groups of weather condition ids
                                ArrayList arrayList2 = new ArrayList();
                                if (3 == intValue2) {
                                    arrayList2.add(new WeatherCondition(200));
                                    arrayList2.add(new WeatherCondition(201));
                                    arrayList2.add(new WeatherCondition(202));
                                    arrayList2.add(new WeatherCondition(210));
                                    arrayList2.add(new WeatherCondition(211));
                                    arrayList2.add(new WeatherCondition(212));
                                    arrayList2.add(new WeatherCondition(221));
                                    arrayList2.add(new WeatherCondition(230));
                                    arrayList2.add(new WeatherCondition(231));
                                    arrayList2.add(new WeatherCondition(232));
                                } else {
                                    if (1 == intValue2) {
                                        arrayList2.add(new WeatherCondition(300));
                                        arrayList2.add(new WeatherCondition(301));
                                        arrayList2.add(new WeatherCondition(302));
                                        arrayList2.add(new WeatherCondition(310));
                                        arrayList2.add(new WeatherCondition(311));
                                        arrayList2.add(new WeatherCondition(312));
                                        arrayList2.add(new WeatherCondition(313));
                                        arrayList2.add(new WeatherCondition(314));
                                        arrayList2.add(new WeatherCondition(321));
                                    } else {
                                        if (intValue2 == 0) {
                                            arrayList2.add(new WeatherCondition(500));
                                            arrayList2.add(new WeatherCondition(501));
                                            arrayList2.add(new WeatherCondition(502));
                                            arrayList2.add(new WeatherCondition(503));
                                            arrayList2.add(new WeatherCondition(504));
                                            arrayList2.add(new WeatherCondition(511));
                                            arrayList2.add(new WeatherCondition(520));
                                            arrayList2.add(new WeatherCondition(521));
                                            arrayList2.add(new WeatherCondition(522));
                                            arrayList2.add(new WeatherCondition(531));
                                        } else {
                                            if (2 == intValue2) {
                                                arrayList2.add(new WeatherCondition(600));
                                                arrayList2.add(new WeatherCondition(601));
                                                arrayList2.add(new WeatherCondition(602));
                                                arrayList2.add(new WeatherCondition(611));
                                                arrayList2.add(new WeatherCondition(612));
                                                arrayList2.add(new WeatherCondition(615));
                                                arrayList2.add(new WeatherCondition(616));
                                                arrayList2.add(new WeatherCondition(620));
                                                arrayList2.add(new WeatherCondition(621));
                                                arrayList2.add(new WeatherCondition(622));
                                            } else {
                                                if (5 == intValue2) {
                                                    arrayList2.add(new WeatherCondition(701));
                                                    arrayList2.add(new WeatherCondition(711));
                                                    arrayList2.add(new WeatherCondition(721));
                                                    arrayList2.add(new WeatherCondition(731));
                                                    arrayList2.add(new WeatherCondition(741));
                                                    arrayList2.add(new WeatherCondition(751));
                                                    arrayList2.add(new WeatherCondition(761));
                                                    arrayList2.add(new WeatherCondition(762));
                                                    arrayList2.add(new WeatherCondition(771));
                                                    arrayList2.add(new WeatherCondition(781));
                                                } else {
                                                    if (6 == intValue2) {
                                                        arrayList2.add(new WeatherCondition(800));
                                                        arrayList2.add(new WeatherCondition(801));
                                                        arrayList2.add(new WeatherCondition(802));
                                                        arrayList2.add(new WeatherCondition(803));
                                                        arrayList2.add(new WeatherCondition(804));
                                                    } else {
                                                        if (4 == intValue2) {
                                                            arrayList2.add(new WeatherCondition(900));
                                                            arrayList2.add(new WeatherCondition(901));
                                                            arrayList2.add(new WeatherCondition(902));
                                                            arrayList2.add(new WeatherCondition(903));
                                                            arrayList2.add(new WeatherCondition(904));
                                                            arrayList2.add(new WeatherCondition(905));
                                                            arrayList2.add(new WeatherCondition(906));
                                                        } else {
                                                            if (7 == intValue2) {
                                                                arrayList2.add(new WeatherCondition(951));
                                                                arrayList2.add(new WeatherCondition(952));
                                                                arrayList2.add(new WeatherCondition(953));
                                                                arrayList2.add(new WeatherCondition(954));
                                                                arrayList2.add(new WeatherCondition(955));
                                                                arrayList2.add(new WeatherCondition(956));
                                                                arrayList2.add(new WeatherCondition(957));
                                                                arrayList2.add(new WeatherCondition(958));
                                                                arrayList2.add(new WeatherCondition(959));
                                                                arrayList2.add(new WeatherCondition(960));
                                                                arrayList2.add(new WeatherCondition(961));
                                                                arrayList2.add(new WeatherCondition(962));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Scans the group for the forecast id. If none matches, the next
                                // selected condition is tried. A match leaves the switch and
                                // widens the window.
                                Iterator it = arrayList2.iterator();
                                do {
                                    if (!it.hasNext()) {
                                        continue conditionLoop;
                                    }
                                } while (((WeatherCondition) it.next()).conditionId != intValue);
                                break;
                            }
                            default:
                                if (intValue != intValue2) {
                                    continue;
                                }
                                break;
                        }
                        // After the first matching selected condition the inner loop stops. The
                        // remaining forecast ids can only reapply the same window.
                        j = Math.min(j, weatherForecast.timeMillis);
                        j2 = Math.max(j2, weatherForecast2.timeMillis - 1);
                        break;
                    }
                }
            }
            // Before any match the logged bounds are still Long.MAX_VALUE and Long.MIN_VALUE.
            AppLog.verbose(TextBuilders.newLongBuilder(j, "Checking weather forecast item (", "-").append(j2).append("): ").append(weatherForecast.toString()).toString());
        }
        // When no item matches, the cached window is removed so that the next match fires again.
        if (j2 < j) {
            AppUtils2.removeCachedValue(context, ((WeatherTriggerData) weatherTrigger.data).weatherFilter.getLabel());
            return;
        }
        boolean z = false;
        // The cached value has the "start-end" form written below, both parts in epoch
        // milliseconds.
        String str2 = (String) AppUtils2.getCachedValue(context, ((WeatherTriggerData) weatherTrigger.data).weatherFilter.getLabel());
        if (str2 == null) {
            z = true;
        } else {
            String[] split = str2.split("-");
            long parseLong = Long.parseLong(split[0]);
            long parseLong2 = Long.parseLong(split[1]);
            // Closed intervals that overlap are merged, and nothing fires. For example, a cached
            // 1000-1999 and a new 1500-2500 are stored as 1000-2500 with no event. A disjoint
            // window replaces the cached one and fires the trigger.
            if (j2 >= parseLong && j <= parseLong2) {
                j = Math.min(j, parseLong);
                j2 = Math.max(j2, parseLong2);
            } else {
                z = true;
            }
        }
        // The window is stored whether or not the trigger fires, so the next check compares
        // against it. It is the merged window on overlap, otherwise the new one.
        AppUtils2.putCachedValue(context, ((WeatherTriggerData) weatherTrigger.data).weatherFilter.getLabel(), j + "-" + j2);
        if (z) {
            weatherTrigger.listener.onTriggerLaunched(weatherTrigger);
        }
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.receiverType) {
            case 0:
                SystemSettingAction systemSettingAction = (SystemSettingAction) this.target;
                // While the screen lock stays disabled, the keyguard is disabled again on every
                // unlock. Otherwise the receiver held in stateHolder is unregistered and cleared.
                if (SystemSettingAction.isScreenLockDisabled()) {
                    SystemSettingAction.disableKeyguard2(AppContextHolder.appContext);
                    AppLog.debug("Disabling screen lock on ACTION_USER_PRESENT");
                } else {
                    try {
                        AppLog.debug("Unregister Receiver ACTION_USER_PRESENT for ENABLE action");
                        AppContextHolder.appContext.unregisterReceiver((BroadcastReceiver) systemSettingAction.stateHolder);
                        systemSettingAction.stateHolder = null;
                    } catch (Exception e) {
                        File logFile = AppLog.logFile;
                        if (AppUtils3.isDebugMode()) {
                            AppLog.log(LogServices.LogSeverity.Verbose, "ERROR Unregister Receiver ACTION_USER_PRESENT for ENABLE action", e);
                        }
                    }
                    return;
                }
                return;
            case 1:
                String action = intent.getAction();
                int viewCount = EditRulePartView.NO_VALUE;
                int compareTo = action.compareTo("EditRulePartDone");
                EditRuleActivity editRuleActivity = (EditRuleActivity) this.target;
                if (compareTo == 0) {
                    // Moves the slider one step past the pager's current page.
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
                // A value of -1 means the extra is absent, and nothing happens. Mode 0 requests
                // interruption filter 3, any other mode requests 1.
                int intExtra = intent.getIntExtra("volume_mode", -1);
                if (-1 != intExtra) {
                    NotificationListener notificationListener = (NotificationListener) this.target;
                    AppLog.debug("Setting volume mode to " + intExtra);
                    try {
                        if (intExtra == 0) {
                            notificationListener.requestInterruptionFilter(3);
                            return;
                        } else {
                            notificationListener.requestInterruptionFilter(1);
                            return;
                        }
                    } catch (SecurityException e2) {
                        AppUtils.logCrashlyticsException("Trying to set volume mode with no notification access? (" + NotificationUtils.isNotificationListenerEnabled(notificationListener) + ")", e2);
                        NotificationUtils.showNotificationAccessRequest(notificationListener, R.string.notification_access_required_for_set_sound_mode_action_message, R.drawable.ic_action_sound_mode, true);
                        return;
                    }
                }
                return;
            case 3:
                String action2 = intent.getAction();
                int viewCount2 = EditRulePartView.NO_VALUE;
                if (action2.compareTo("EditRulePartDone") == 0) {
                    int i = TriggerPickerActivity.defaultFlag;
                    TriggerPickerActivity triggerPickerActivity = (TriggerPickerActivity) this.target;
                    EditRulePartView editRulePartView = triggerPickerActivity.triggerEditView;
                    // Only a trigger taken from the edit view can be returned. Without one, an
                    // error is shown and the activity stays open.
                    Trigger trigger = editRulePartView != null && editRulePartView.getEditedObject() != null ? (Trigger) triggerPickerActivity.triggerEditView.getEditedObject() : null;
                    if (trigger == null) {
                        AppHelpers.showErrorFromResource(triggerPickerActivity, R.string.cancel_delayed_execution_by_trigger_not_configured);
                        return;
                    }
                    // A disabled trigger is returned at once, before the data and descriptor
                    // checks below.
                    if (!trigger.isEnabled()) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("trigger_data", trigger.toJson().toString());
                        triggerPickerActivity.setResult(-1, intent2);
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
                    if (descriptor.supported) {
                        // Sensitive fields are cleared before the trigger is serialized into the
                        // result.
                        trigger.data.clearSensitiveFields();
                        Intent intent22 = new Intent();
                        intent22.putExtra("trigger_data", trigger.toJson().toString());
                        triggerPickerActivity.setResult(-1, intent22);
                        triggerPickerActivity.finish();
                        return;
                    }
                    // An unsupported trigger keeps the picker open and shows the descriptor's
                    // label as the error.
                    AppHelpers.showErrorDialog(triggerPickerActivity, descriptor.label);
                    return;
                }
                return;
            case 4:
                int i2 = MainActivity.DEFAULT_VALUE;
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.updateInstallButton();
                // Lists are repopulated before they are refreshed.
                mainActivity.populateActions();
                mainActivity.populateTriggers();
                mainActivity.removePluginViews(R.id.listActions);
                mainActivity.removePluginViews(R.id.listTriggers);
                return;
            case 5:
                PairsCallback pairsCallback = (PairsCallback) this.target;
                if (pairsCallback != null) {
                    // getResultExtras(false) returns null when no result extras were set. The
                    // callback is still called, with empty lists.
                    Bundle resultExtras = getResultExtras(false);
                    ArrayList arrayList = new ArrayList();
                    ArrayList arrayList2 = new ArrayList();
                    if (resultExtras != null) {
                        ArrayList<String> stringArrayList = resultExtras.getStringArrayList("extra_plugins_actions_response");
                        if (stringArrayList != null) {
                            for (String str : stringArrayList) {
                                arrayList.add(new PluginAction(str));
                            }
                        }
                        ArrayList<String> stringArrayList2 = resultExtras.getStringArrayList("extra_plugins_triggers_response");
                        if (stringArrayList2 != null) {
                            for (String str2 : stringArrayList2) {
                                arrayList2.add(new ConditionRuleItem(str2));
                            }
                        }
                        AppLog.debug("getPluginActionsAndTriggersBuilders Triggers {" + stringArrayList2 + "}");
                        AppLog.debug("getPluginActionsAndTriggersBuilders Actions {" + stringArrayList + "}");
                    } else {
                        AppLog.debug("No plugins found");
                    }
                    pairsCallback.onPluginsLoaded(arrayList, arrayList2);
                    return;
                }
                return;
            case 6:
                BugReportData bugReportData = (BugReportData) this.target;
                if (bugReportData != null) {
                    ArrayList arrayList3 = null;
                    String str3 = (String) bugReportData.logDirectory;
                    File file2 = new File(str3);
                    // Attachments stay null when the log directory is missing or unreadable. Paths
                    // are joined by plain concatenation, so logDirectory must end with a
                    // separator.
                    String[] list = file2.list();
                    if (file2.isDirectory() && list != null) {
                        arrayList3 = new ArrayList();
                        for (String str4 : list) {
                            arrayList3.add(str3 + str4);
                        }
                    }
                    Context context2 = (Context) bugReportData.context;
                    String subject = "Help: " + context2.getString(R.string.app_name) + " [" + System.currentTimeMillis() + "]";
                    String body = "Problem Description:\n--------------------\n" + (String) bugReportData.problemDescription
                            + "\n\nApp and System Info:\n--------------------\n" + ((StringBuilder) bugReportData.systemInfo).toString()
                            + "\n\n" + AppHelpers.getStringResource(R.string.help_mail_disclaimer);
                    AppUtils2.sendFeedbackEmail(context2, new String[]{"support@helpdesk.example"}, subject, body, arrayList3);
                    return;
                }
                return;
            case 7:
                AppLog.debug("INTENT_ACTION_ACTIVITY_RECOGNIZED: intent = [" + intent + "]");
                ActivityRecognitionTrigger activityRecognitionTrigger = (ActivityRecognitionTrigger) this.target;
                // Ignores the broadcast unless the activity recognition API is connected and the
                // action equals this trigger's own intent action.
                if (activityRecognitionTrigger.googleApiClient.hasConnectedApi(ActivityRecognition.API) && activityRecognitionTrigger.createActivityIntent(context).getAction().equals(intent.getAction())) {
                    ActivityRecognitionResult extractResult = ActivityRecognitionResult.extractResult(intent);
                    if (extractResult == null || extractResult.getMostProbableActivity() == null) {
                        return;
                    }
                    DetectedActivity mostProbableActivity = extractResult.getMostProbableActivity();
                    AppLog.debug("handleRecognizedActivity: mostProbableActivity()= {" + mostProbableActivity + "}");
                    // Types 4 and 5 are always discarded. With playListening, results below the
                    // remote minimum confidence (default 75) are also discarded. Discarded results
                    // are logged only in debug mode.
                    if (4 == mostProbableActivity.getType() || 5 == mostProbableActivity.getType() || (activityRecognitionTrigger.playListening && mostProbableActivity.getConfidence() < RemoteConfigServices.getRemoteConfigInt(context, "activity_recognition_trigger_min_confidence", 75))) {
                        if (AppUtils3.isDebugMode()) {
                            activityRecognitionTrigger.logDetectedActivity(mostProbableActivity, true);
                        }
                        return;
                    }
                    activityRecognitionTrigger.logDetectedActivity(mostProbableActivity, false);
                    // The latest accepted activity type is cached even when it does not match this
                    // trigger.
                    AppUtils2.putCachedValue(context, activityRecognitionTrigger.getRecentActivityKey(), Integer.valueOf(mostProbableActivity.getType()));
                    // A non-matching activity resets matched so that the next match can fire.
                    if (!activityRecognitionTrigger.matchesActivity(mostProbableActivity.getType())) {
                        activityRecognitionTrigger.matched = false;
                        return;
                    }
                    app.trigger2.ActivityRecognitionTrigger activityRecognitionTriggerData = (app.trigger2.ActivityRecognitionTrigger) activityRecognitionTrigger.data;
                    // Fires only on the change from unmatched to matched, so repeats of the same
                    // activity do not fire again. Without playListening, the confidence must be
                    // strictly above CONFIDENCE_LEVELS[confidenceLevel.patch], and a null
                    // confidence level never fires.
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
                // REFRESH only reloads events. Start and end actions dispatch the trigger, and
                // their pending entry is dropped from the list below.
                if ("com.lorlara.dornerio.calendar.REFRESH".equals(intent.getAction())) {
                    ((CalendarTrigger) this.target).refreshEvents(context);
                } else {
                    CalendarTrigger calendarTrigger = (CalendarTrigger) this.target;
                    if ("com.lorlara.dornerio.calendar.EVENT_START".equals(intent.getAction()) || "com.lorlara.dornerio.calendar.EVENT_END".equals(intent.getAction())) {
                        calendarTrigger.listener.onTriggerLaunched(calendarTrigger);
                    }
                    // Only the first pending intent with the same action and data is removed.
                    // Returning right after the removal keeps the index valid.
                    for (int i3 = 0; i3 < calendarTrigger.pendingIntents.size(); i3++) {
                        Intent intent3 = (Intent) calendarTrigger.pendingIntents.get(i3);
                        if (intent3.getAction().equals(intent.getAction()) && intent3.getData().equals(intent.getData())) {
                            calendarTrigger.pendingIntents.remove(i3);
                            return;
                        }
                    }
                }
                return;
            case 9:
                AppLog.debug("Cell polling interval received");
                if (((TelephonyManager) context.getApplicationContext().getSystemService("phone")) != null) {
                    PowerManager.WakeLock wakeLock = null;
                    if (((Boolean) AppUtils.getPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_cell_id_turn_on_screen_when_asleep), Boolean.FALSE)).booleanValue()) {
                        wakeLock = ((PowerManager) context.getApplicationContext().getSystemService("power")).newWakeLock(268435462, "dornerio:CellIDTriggerWakeLock");
                        wakeLock.acquire();
                    }
                    LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService("location");
                    CellIdTrigger cellIdTrigger = (CellIdTrigger) this.target;
                    if (cellIdTrigger.locationListener == null) {
                        cellIdTrigger.locationListener = new NoOpLocationListener();
                    }
                    try {
                        locationManager.requestLocationUpdates("network", 0L, 0.0f, cellIdTrigger.locationListener, Looper.getMainLooper());
                    } catch (Exception e3) {
                        AppLog.log(LogServices.LogSeverity.Warning, "Error requesting location cell id", e3);
                    }
                    if (wakeLock != null) {
                        // The wake-lock duration defaults to 500 ms, and negative values are
                        // clamped to 0.
                        int intValue = ((Integer) AppUtils.getPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_cell_id_turn_on_screen_when_asleep_duration), 500)).intValue();
                        int max = Math.max(0, intValue);
                        try {
                            synchronized (wakeLock) {
                                long currentTimeMillis = System.currentTimeMillis();
                                // Waits in 10 ms slices until the configured time has passed. An
                                // interrupt ends the wait early, and the lock is still released
                                // below.
                                while (System.currentTimeMillis() - currentTimeMillis < max) {
                                    wakeLock.wait(10L);
                                }
                            }
                        } catch (InterruptedException unused) {
                        }
                        wakeLock.release();
                    }
                    // Location updates are removed whether or not a wake lock was taken.
                    locationManager.removeUpdates(((CellIdTrigger) this.target).locationListener);
                }
                // The next poll is scheduled even when no telephony service is available.
                double floatValue = ((Float) AppUtils.getPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_cell_id_trigger_when_device_is_asleep_interval_value), Float.valueOf(10.0f))).floatValue();
                String timeUnitKey = AppHelpers.getStringResource(R.string.setting_cell_id_trigger_when_device_is_asleep_interval_time_unit);
                TimeInterval.TimeUnitEnum valueOf = TimeInterval.TimeUnitEnum.valueOf((String) AppUtils.getPref(context, "SettingsCollection", timeUnitKey, "Minutes"));
                // Converts the setting to milliseconds, for example 10 Minutes gives 10 * 1000 *
                // 60 = 600,000 ms. An unlisted unit gives 0, so the alarm is due at once.
                long intValue2 = (int) (TimeInterval.TimeUnitEnum.Seconds == valueOf ? floatValue * 1000.0d : TimeInterval.TimeUnitEnum.Minutes == valueOf ? floatValue * 1000.0d * 60.0d : TimeInterval.TimeUnitEnum.Hours == valueOf ? floatValue * 1000.0d * 60.0d * 60.0d : TimeInterval.TimeUnitEnum.Days == valueOf ? floatValue * 1000.0d * 60.0d * 60.0d * 24.0d : 0.0d);
                Integer activeTriggerCount = CellIdTrigger.activeTriggerCount;
                Intent intent4 = new Intent("DorneRio.CellIDTrigger.CellPolling");
                intent4.addFlags(268435456);
                PendingIntent broadcast = PendingIntent.getBroadcast(context, 9, intent4, 335544320);
                // The alarm is based on elapsed realtime from now, and it rebroadcasts the same
                // CellPolling action.
                AppHelpers.setAlarmWhileIdle(context, 2, SystemClock.elapsedRealtime() + intValue2, broadcast);
                return;
            case 10:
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
                // The defaults differ (MAX_VALUE for a missing extra, MIN_VALUE for missing data),
                // so a missing extra never matches a trigger without data.
                long longExtra = intent.getLongExtra("extra_trigger_id", Long.MAX_VALUE);
                PluginTrigger pluginTrigger = (PluginTrigger) this.target;
                PluginData pluginData = (PluginData) pluginTrigger.data;
                if (longExtra == (pluginData != null ? pluginData.getId() : Long.MIN_VALUE)) {
                    pluginTrigger.listener.onTriggerLaunched(pluginTrigger);
                    return;
                }
                return;
            case 12:
                WearGestureTrigger wearGestureTrigger = (WearGestureTrigger) this.target;
                app.trigger2.WearGestureTrigger wearGestureTriggerData = (app.trigger2.WearGestureTrigger) wearGestureTrigger.data;
                String stringExtra = intent.getStringExtra("gesture_name");
                String str5 = wearGestureTriggerData.gestureData.gestureName;
                boolean booleanExtra = intent.getBooleanExtra("is_screen_on", false);
                if (stringExtra.equals(str5)) {
                    boolean z2 = wearGestureTriggerData.onlyWhenWearScreenIsOn;
                    // When onlyWhenWearScreenIsOn is false the screen state is ignored. When it is
                    // true, is_screen_on must be true.
                    if (!z2 || z2 == booleanExtra) {
                        double doubleExtra = intent.getDoubleExtra("gesture_distance", Double.MAX_VALUE);
                        int i4 = wearGestureTriggerData.gestureData.confidence;
                        // A smaller distance is a closer match. Level 2 needs under 6, level 1
                        // under 9, level 0 under 12. A missing distance (MAX_VALUE) and any other
                        // level never fire.
                        if (2 == i4 && doubleExtra < 6.0d) {
                            wearGestureTrigger.listener.onTriggerLaunched(wearGestureTrigger);
                            return;
                        }
                        if (1 == i4 && doubleExtra < 9.0d) {
                            wearGestureTrigger.listener.onTriggerLaunched(wearGestureTrigger);
                            return;
                        } else if (i4 == 0 && doubleExtra < 12.0d) {
                            wearGestureTrigger.listener.onTriggerLaunched(wearGestureTrigger);
                            return;
                        } else {
                            AppLog.debug("WearGestureTrigger: Recognized gesture " + stringExtra + " with insufficient confidence (" + doubleExtra + ")");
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
                // A missing extra defaults to 4 and is ignored. The cache is cleared only if
                // scanning is unavailable while Wi-Fi is off, or the scan-when-off setting is
                // false.
                int intExtra2 = intent.getIntExtra("wifi_state", 4);
                if (1 == intExtra2) {
                    boolean booleanValue = ((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_scan_when_wifi_off), Boolean.TRUE)).booleanValue();
                    if (!((WifiManager) context.getApplicationContext().getSystemService("wifi")).isScanAlwaysAvailable() || !booleanValue) {
                        AppLog.verbose("Wifi turned off. Clearing available network cached data");
                        Context context3 = AppContextHolder.appContext;
                        WifiAvailableTrigger wifiAvailableTrigger = (WifiAvailableTrigger) this.target;
                        AppUtils2.removeCachedValue(context3, wifiAvailableTrigger.getNetworkAvailableKey());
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
                // The data string has the form "package:<name>". The not-installed layout fades
                // out over 500 ms only for the package matched here.
                if (intent.getDataString().replaceAll("package:", "").equals("com.lorvivel.weave")) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(500L);
                    alphaAnimation.setAnimationListener(new LorvivelInstallListener(this, 0));
                    ((LorvivelEventView) this.target).notInstalledLayout.startAnimation(alphaAnimation);
                    return;
                }
                return;
            default:
                // Any receiverType without its own case lands here, and the target must be a
                // WearGestureView whose context is an Activity. The visibility update is posted to
                // that activity's UI thread.
                WearGestureView wearGestureView = (WearGestureView) this.target;
                VisibilityUpdate visibilityUpdate = new VisibilityUpdate(wearGestureView, 8, 0);
                ((Activity) wearGestureView.getContext()).runOnUiThread(visibilityUpdate);
                return;
        }
    }
}
