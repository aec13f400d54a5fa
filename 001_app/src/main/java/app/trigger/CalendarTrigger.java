/*
 * Watches one calendar and fires when matching timed events start or end, using exact alarms
 * rather than polling. onStartListening registers a receiver for three broadcast actions, filtered
 * by a per-instance URI authority. It then calls refreshEvents, which queries event instances for
 * the coming refresh window and sets one alarm per matching future start or end. refreshEvents
 * also schedules a REFRESH broadcast after one interval. Scheduled intents are kept so they can be
 * cancelled on each refresh and on stop; isSupported answers the same question at once by querying
 * the events active right now.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.CalendarEventFilter;
import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CalendarContract;

import app.collections.CalendarLov;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.data.CalendarFilter;
import app.data.ListOfValues;
import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.Trigger;
import app.listeners.UnitConstants;
import app.tasks.MultiActionReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class CalendarTrigger extends Trigger {
    /**
     * Taken when the class loads, so a new process produces a different authority, and alarms set
     * by an earlier process no longer match this process's filter.
     */
    public static final long bootElapsedTime = SystemClock.elapsedRealtime();
    public static Integer instanceCounter = 0;
    /**
     * Second part of the URI authority; distinct values keep the receivers of two calendar
     * triggers from receiving each other's alarms.
     */
    public int instanceIndex;
    public MultiActionReceiver receiver;
    /**
     * Intents whose alarms are currently set; each is rebuilt into an equal PendingIntent to
     * cancel it, and the list is emptied afterwards.
     */
    public ArrayList pendingIntents;

    /**
     * Returns the event instances of the selected calendar for the range startMillis to endMillis.
     * Returns null when READ_CALENDAR is not granted or the query throws. Columns are read by
     * index elsewhere: 0 title, 1 begin, 2 end, 3 allDay, 4 availability, 5 event_id, 6 instance
     * _id. The caller must close the cursor.
     */
    public static Cursor queryCalendarEvents(Context context, app.trigger2.CalendarTrigger calendarTriggerData, long startMillis, long endMillis) {
        try {
            if (!PermissionsHelper.hasPermission(context, "android.permission.READ_CALENDAR")) {
                AppLog.log(LogServices.LogSeverity.Warning, "getEventsInstancesInTimeRange: No permission to read calendar");
                return null;
            }
            String calendarId = (String) calendarTriggerData.calendar.getSingleValue();
            android.net.Uri.Builder uriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(uriBuilder, startMillis);
            ContentUris.appendId(uriBuilder, endMillis);
            return context.getContentResolver().query(uriBuilder.build(), new String[]{"title", "begin", "end", "allDay", "availability", "event_id", "_id"}, "calendar_id=?", new String[]{calendarId}, null);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting events from calendar", e);
            return null;
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    /**
     * Reports whether the condition holds now by querying instances at the current instant, with
     * the same value as start and end. The loop stops at the first match. In start mode the result
     * is true when a matching event exists; in end mode it is true when none exists. A missing
     * context, data or calendar gives false in both modes.
     */
    @Override
    public final boolean isSupported() {
        if (AppContextHolder.appContext == null) {
            AppLog.log(LogServices.LogSeverity.Warning, "Can't check isActive for calendar trigger. Globals.AppContext is null");
            return false;
        }
        app.trigger2.CalendarTrigger calendarTriggerData = (app.trigger2.CalendarTrigger) this.data;
        if (calendarTriggerData == null) {
            return false;
        }
        ListOfValues calendar = calendarTriggerData.calendar;
        if (calendar == null || calendar.getSingleValue() == null) {
            return false;
        }
        long time = new Date().getTime();
        Cursor cursor = queryCalendarEvents(AppContextHolder.appContext, calendarTriggerData, time, time);
        boolean found;
        if (cursor != null && cursor.getCount() > 0) {
            found = false;
            while (!found && cursor.moveToNext()) {
                String title = cursor.getString(0);
                String begin = cursor.getString(1);
                String end = cursor.getString(2);
                // allDay is any value other than "0"; availability "0" counts as busy, matching
                // CalendarContract's AVAILABILITY_BUSY.
                boolean allDay = !cursor.getString(3).equals("0");
                boolean busy = cursor.getString(4).equals("0");
                StringBuilder message = new StringBuilder("Checking calendar event {title=").append(title).append(", begin=").append(begin).append(", end=");
                message.append(end);
                message.append(", allday=");
                message.append(allDay);
                message.append(", busy=");
                message.append(busy);
                message.append("}");
                AppLog.debug(message.toString());
                // All-day events never count as matching, here and in refreshEvents.
                if (!allDay) {
                    CalendarFilter calendarFilter = calendarTriggerData.eventFilter;
                    if (calendarFilter != null && calendarFilter.matches(title, busy)) {
                        found = true;
                    }
                }
            }
        } else {
            found = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Example: with triggerOnEventStart true, a busy meeting in progress that the filter
        // accepts gives found=true and so true; in end mode the same state gives false.
        if (found == calendarTriggerData.triggerOnEventStart) {
            return true;
        }
        return false;
    }

    /**
     * Builds the default settings: fire at event start, no calendar chosen yet, and a filter that
     * accepts every event, busy or available, with no title match. The refresh interval comes from
     * the SettingsCollection preferences and defaults to 4 Hours. Without an application context
     * the same 4-hour default is set directly.
     */
    @Override
    public final SerializableData createData() {
        app.trigger2.CalendarTrigger calendarTriggerData = new app.trigger2.CalendarTrigger();
        calendarTriggerData.triggerOnEventStart = true;
        CalendarLov calendarLov = new CalendarLov();
        calendarTriggerData.calendar = calendarLov;
        CalendarFilter calendarFilter = new CalendarFilter();
        calendarFilter.matchAll = true;
        calendarFilter.filterByTitle = false;
        calendarFilter.filterText = null;
        calendarFilter.exactMatch = false;
        calendarFilter.statusFilter = CalendarEventFilter.CalendarEventStatusFilter.BusyAndAvailable;
        calendarTriggerData.eventFilter = calendarFilter;
        TimeInterval timeInterval = new TimeInterval();
        calendarTriggerData.refreshRate = timeInterval;
        Context appContext = AppContextHolder.appContext;
        if (appContext != null) {
            String timeUnitKey = appContext.getString(R.string.setting_calendar_sampling_rate_time_unit);
            boolean loggingEnabled = UnitConstants.loggingEnabled;
            // valueOf throws IllegalArgumentException if the stored unit string is not the name of
            // a TimeUnitEnum constant.
            timeInterval.unit = TimeUnitEnum.valueOf((String) AppUtils.getPref(appContext, "SettingsCollection", timeUnitKey, "Hours"));
            TimeInterval refreshRate = calendarTriggerData.refreshRate;
            Context context = AppContextHolder.appContext;
            refreshRate.amount = ((Float) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_calendar_sampling_rate_value), Float.valueOf(4.0f))).floatValue();
        } else {
            boolean loggingEnabled = UnitConstants.loggingEnabled;
            timeInterval.unit = TimeUnitEnum.valueOf("Hours");
            calendarTriggerData.refreshRate.amount = 4.0d;
        }
        return calendarTriggerData;
    }

    /**
     * Missing data or filter gives the generic default text. Otherwise the calendar name is masked
     * when the calendar field is sensitive, then inserted into a formatted string. The string is
     * chosen by matchAll, the status filter, title filtering, exact match and start or end mode.
     */
    @Override
    public final String getDisplayName() {
        String calendarName;
        String statusText = "";
        app.trigger2.CalendarTrigger calendarTriggerData = (app.trigger2.CalendarTrigger) this.data;
        if (calendarTriggerData == null) {
            return AppHelpers.getStringResource(R.string.trigger_desc_calendar_trigger_default);
        }
        if (calendarTriggerData.eventFilter == null) {
            return AppHelpers.getStringResource(R.string.trigger_desc_calendar_trigger_default);
        }
        if (calendarTriggerData.isSensitiveField("calendar")) {
            calendarName = AppHelpers.getStringResource(R.string.sensitive_field_value);
        } else {
            ListOfValues calendar = calendarTriggerData.calendar;
            // A calendar with a null description yields an empty name, while an empty description
            // yields the "not selected" text.
            if (calendar != null && calendar.getDescription() != null) {
                calendarName = calendarTriggerData.calendar.getDescription();
                if (calendarName == null || calendarName.length() == 0) {
                    calendarName = AppHelpers.getStringResource(R.string.trigger_desc_calendar_trigger_calendar_not_selected);
                }
            } else {
                calendarName = "";
            }
        }
        CalendarFilter calendarFilter = calendarTriggerData.eventFilter;
        if (calendarFilter.matchAll) {
            return calendarTriggerData.triggerOnEventStart ? AppHelpers.getFormattedString(R.string.trigger_desc_calendar_trigger_start_or_during_no_filter, calendarName) : AppHelpers.getFormattedString(R.string.trigger_desc_calendar_trigger_end_or_not_during_no_filter, calendarName);
        }
        // The status is mapped by ordinal, so reordering CalendarEventStatusFilter constants
        // changes the labels; an unknown ordinal logs an error and leaves the status text empty.
        int ordinal = calendarFilter.statusFilter.ordinal();
        if (ordinal == 0) {
            statusText = AppHelpers.getStringResource(R.string.enum_calendar_event_status_busy_or_available);
        } else if (ordinal == 1) {
            statusText = AppHelpers.getStringResource(R.string.enum_calendar_event_status_busy);
        } else if (ordinal == 2) {
            statusText = AppHelpers.getStringResource(R.string.enum_calendar_event_status_available);
        } else {
            AppLog.log(LogServices.LogSeverity.Error, "Unknown event status defined for calendar trigger");
        }
        CalendarFilter eventFilter = calendarTriggerData.eventFilter;
        // Title text appears only when title filtering is on and text is set; otherwise the
        // status-only variant is used.
        if (eventFilter.filterByTitle) {
            String filterText = eventFilter.filterText;
            if (filterText != null) {
                return eventFilter.exactMatch ? calendarTriggerData.triggerOnEventStart ? AppHelpers.getFormattedString(R.string.trigger_desc_calendar_trigger_start_or_during_filter_status_and_title_exact, calendarName, statusText, filterText) : AppHelpers.getFormattedString(R.string.trigger_desc_calendar_trigger_end_or_not_during_filter_status_and_title_exact, calendarName, statusText, filterText) : calendarTriggerData.triggerOnEventStart ? AppHelpers.getFormattedString(R.string.trigger_desc_calendar_trigger_start_or_during_filter_status_and_title, calendarName, statusText, filterText) : AppHelpers.getFormattedString(R.string.trigger_desc_calendar_trigger_end_or_not_during_filter_status_and_title, calendarName, statusText, filterText);
            }
        }
        return calendarTriggerData.triggerOnEventStart ? AppHelpers.getFormattedString(R.string.trigger_desc_calendar_trigger_start_or_during_filter_status, calendarName, statusText) : AppHelpers.getFormattedString(R.string.trigger_desc_calendar_trigger_end_or_not_during_filter_status, calendarName, statusText);
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_calendar_trigger;
    }

    @Override
    public final String getInternalName() {
        return "Calendar Trigger";
    }

    @Override
    public final boolean isListening() {
        return true;
    }

    /**
     * The receiver is registered once per listening session, but events are refreshed on every
     * call, which first cancels alarms already set.
     */
    @Override
    public final void onStartListening(Context context) {
        if (this.receiver == null) {
            this.receiver = new MultiActionReceiver(this, 8);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lorlara.dornerio.calendar.REFRESH");
            intentFilter.addAction("com.lorlara.dornerio.calendar.EVENT_START");
            intentFilter.addAction("com.lorlara.dornerio.calendar.EVENT_END");
            // Intents must carry the calendar scheme and this instance's authority, so only
            // intents built by scheduleEventIntent for this instance reach its receiver.
            intentFilter.addDataScheme("calendar");
            intentFilter.addDataAuthority(createUriAuthority(), null);
            AppUtils.registerReceiverCompat(context, this.receiver, intentFilter);
        }
        refreshEvents(context);
    }

    /**
     * Cancels alarms before unregistering. An exception from unregisterReceiver, such as for a
     * receiver that is not registered, is ignored. receiver is reset in finally so the next start
     * registers again.
     */
    @Override
    public final void onStopListening(Context context) {
        cancelPendingIntents(context);
        try {
            MultiActionReceiver multiActionReceiver = this.receiver;
            if (multiActionReceiver != null) {
                context.unregisterReceiver(multiActionReceiver);
            }
        } catch (Exception unused) {
        } finally {
            this.receiver = null;
        }
    }

    /**
     * Rebuilds each PendingIntent with the same request code, intent and flags as
     * scheduleEventIntent. PendingIntent matching compares action, data and package but not
     * extras, so the rebuilt one refers to the alarm that was set.
     */
    public final void cancelPendingIntents(Context context) {
        Iterator it = this.pendingIntents.iterator();
        while (it.hasNext()) {
            AppHelpers.cancelAlarm(context, PendingIntent.getBroadcast(context, 8, (Intent) it.next(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        }
        this.pendingIntents.clear();
    }

    /**
     * For example, a class-load time of 52000 and instanceIndex 3 give "52000_3".
     */
    public final String createUriAuthority() {
        return bootElapsedTime + "_" + this.instanceIndex;
    }

    /**
     * Replaces all alarms: it cancels the old ones, looks ahead one refresh interval plus one
     * minute, and sets an alarm for each matching timed event. It then schedules the next REFRESH,
     * which is set even when no calendar is selected or the query fails, as long as a refresh rate
     * exists.
     */
    public final void refreshEvents(Context context) {
        cancelPendingIntents(context);
        app.trigger2.CalendarTrigger calendarTriggerData = (app.trigger2.CalendarTrigger) this.data;
        if (calendarTriggerData != null) {
            ListOfValues calendar = calendarTriggerData.calendar;
            LogServices.LogSeverity logSeverity = LogServices.LogSeverity.Warning;
            if (calendar == null || calendar.getSingleValue() == null) {
                AppLog.log(logSeverity, "No calendar selected. can't refresh events from calendar");
            } else {
                long time = new Date().getTime();
                // Example: with a 4-hour rate the window ends 14,400,000 + 60,000 ms after now,
                // one minute past the next refresh.
                Cursor cursor = queryCalendarEvents(context, calendarTriggerData, time, calendarTriggerData.refreshRate.toMilliseconds() + time + 60000);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(0);
                        String begin = cursor.getString(1);
                        String end = cursor.getString(2);
                        boolean allDay = !cursor.getString(3).equals("0");
                        boolean busy = cursor.getString(4).equals("0");
                        long eventId = cursor.getLong(5);
                        long instanceId = cursor.getLong(6);
                        StringBuilder message = new StringBuilder("Handling calendar event {title=").append(title).append(", begin=").append(begin).append(", end=");
                        message.append(end);
                        message.append(", allday=");
                        message.append(allDay);
                        message.append(", busy=");
                        message.append(busy);
                        message.append("}");
                        AppLog.debug(message.toString());
                        if (!allDay) {
                            CalendarFilter calendarFilter = calendarTriggerData.eventFilter;
                            if (calendarFilter != null && calendarFilter.matches(title, busy)) {
                                long fireTime;
                                String action;
                                // Start alarms fire one second after the event begins and end
                                // alarms one second before it ends; an event beginning 10,000 ms
                                // from now gets a start delay of 11,000 ms.
                                if (calendarTriggerData.triggerOnEventStart) {
                                    fireTime = Long.parseLong(begin) + 1000;
                                    action = "com.lorlara.dornerio.calendar.EVENT_START";
                                } else {
                                    fireTime = Long.parseLong(end) - 1000;
                                    action = "com.lorlara.dornerio.calendar.EVENT_END";
                                }
                                long delay = fireTime - time;
                                // Only events still ahead get an alarm
                                if (delay > 0) {
                                    scheduleEventIntent(context, delay, action, Long.valueOf(eventId), Long.valueOf(instanceId), title, Boolean.valueOf(busy));
                                }
                            }
                        }
                    }
                    cursor.close();
                }
            }
            // Set through scheduleEventIntent, so it is kept in pendingIntents and cancelled by
            // the next refresh or stop.
            TimeInterval refreshRate = calendarTriggerData.refreshRate;
            if (refreshRate != null) {
                long milliseconds = refreshRate.toMilliseconds();
                scheduleEventIntent(context, milliseconds, "com.lorlara.dornerio.calendar.REFRESH", null, null, null, null);
                AppLog.debug("Scheduled calendar trigger refresh {delay=" + milliseconds + "}");
            } else {
                AppLog.log(logSeverity, "Can't schedule next refresh for calendar trigger. refresh rate is NULL");
            }
            logRecord("Trigger refreshed monitored events from calendar", -256, false);
        }
    }

    public final void scheduleEventIntent(Context context, long delayMillis, String action, Long eventId, Long instanceId, String eventTitle, Boolean busy) {
        Intent intent = new Intent(action);
        intent.addFlags(268435456);
        if (busy != null) {
            intent.putExtra("busy", busy);
        }
        if (eventTitle != null) {
            intent.putExtra("event_title", eventTitle);
        }
        android.net.Uri.Builder uriBuilder = new android.net.Uri.Builder().scheme("calendar").authority(createUriAuthority());
        if (eventId != null) {
            intent.putExtra("event_id", eventId);
            uriBuilder.appendPath(String.valueOf(eventId));
        }
        if (instanceId != null) {
            intent.putExtra("event_instance_id", instanceId);
            uriBuilder.appendPath(String.valueOf(instanceId));
        }
        intent.setData(uriBuilder.build());
        intent.setPackage(context.getPackageName());
        AppLog.verbose("Intent scheduled for calendar event {id=" + eventId + "}: " + intent.toUri(0));
        AppHelpers.setExactAlarmWhileIdle(context, AlarmManager.ELAPSED_REALTIME_WAKEUP, delayMillis + SystemClock.elapsedRealtime(), PendingIntent.getBroadcast(context, 8, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        this.pendingIntents.add(intent);
    }
}
