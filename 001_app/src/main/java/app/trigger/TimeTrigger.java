/*
 * Schedules a weekly repeating alarm for a time trigger and fires the trigger when that alarm's
 * broadcast arrives. onStartListening finds the next enabled weekday at the configured hour and
 * minute, sets an exact alarm for a broadcast with a freshly built action, and registers with the
 * time-zone listener. onReceive notifies the listener, then stops and restarts to schedule the
 * following occurrence. start, which logs a time-zone change, performs the same stop and restart.
 * getDisplayName renders the time, the selected weekdays and the wake setting.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.util.Date;

import app.core.AppHelpers;
import app.core.AppLog;
import DorneRio.BaseClasses.TimeZoneChangeListener;
import app.data.BroadcastTrigger;
import app.data.SerializableData;
import app.data.Startable;
import app.data.WeekSchedule;

public final class TimeTrigger extends BroadcastTrigger implements Startable
{
    /**
     * Action of the currently scheduled broadcast. It contains both the scheduling time and the
     * target time in RFC 2445 form, so each scheduling gets a distinct action. onStopListening
     * rebuilds the same PendingIntent from it.
     */
    public String intentAction;


    @Override
    public final void onStartListening(Context context)
    {
        app.trigger2.TimeTrigger t = (app.trigger2.TimeTrigger) this.data;
        if (t != null)
        {
            // timeNow is the reference for the final check. dayOfTheWeekBuilder walks the
            // weekdays, where Time.weekDay counts 0 as Sunday.
            Time timeNow = new Time();
            timeNow.setToNow();
            Time dayOfTheWeekBuilder = new Time();
            dayOfTheWeekBuilder.setToNow();
            int currentWeekDay = dayOfTheWeekBuilder.weekDay;
            // Test if wakeUp time is before now, then it should set the wakeUp time to tomorrow
            int daysUntilNextWakeUpTime;
            // If today's slot has already passed, the search starts tomorrow; the same hour and
            // minute counts as passed. Example: at Tuesday 09:30 with 09:00 scheduled,
            // daysUntilNextWakeUpTime starts at 1 and the weekday index at Wednesday.
            if ((t.scheduledTime.time.hour < dayOfTheWeekBuilder.hour) ||// By time until tomorrow
                                 // By minutes, if the wakeUpTime is now - then it will wake up in 24 hours
                                 // most likely this will never happen
                                ((t.scheduledTime.time.hour == dayOfTheWeekBuilder.hour) &&
                                 (t.scheduledTime.time.minute <= dayOfTheWeekBuilder.minute)))
            {
                daysUntilNextWakeUpTime = 1;
                dayOfTheWeekBuilder.weekDay = (dayOfTheWeekBuilder.weekDay + 1) % 7;
            }
            else
                daysUntilNextWakeUpTime = 0;
            
            Time nextWakeUpTime = new Time();
            boolean found = false;
            int dayIndex = 0;
            nextWakeUpTime.setToNow();
            // Checks up to 7 consecutive days. Continuing the example with only Friday enabled:
            // Wednesday and Thursday fail, and Friday matches with an offset of 3. If only Tuesday
            // were enabled, it would match with an offset of 7, a week later. normalize rolls a
            // monthDay past the month end into the next month.
            while (!found && dayIndex < 7)
            {
                if (t.scheduledTime.days[dayOfTheWeekBuilder.weekDay])
                {
                    nextWakeUpTime.monthDay = nextWakeUpTime.monthDay + daysUntilNextWakeUpTime;
                    nextWakeUpTime.hour = t.scheduledTime.time.hour;
                    nextWakeUpTime.minute = t.scheduledTime.time.minute;
                    nextWakeUpTime.second = 0;
                    nextWakeUpTime.normalize(true);
                    found = true;
                }
                dayOfTheWeekBuilder.weekDay = (dayOfTheWeekBuilder.weekDay + 1) % 7;
                ++dayIndex;
                ++daysUntilNextWakeUpTime;
            }
            // Only a future time is scheduled. Otherwise nothing is registered and intentAction
            // keeps its previous value.
            if (nextWakeUpTime.after(timeNow))
            {
                // 1 = RTC (doesn't wake the device), 0 = RTC_WAKEUP
                int alarmType = !t.wakeDeviceForTask ? 1 : 0;
                intentAction = "DorneRio.TimeTrigger." + timeNow.format2445() + "." + nextWakeUpTime.format2445();
                Intent intent = new Intent(intentAction);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 13 together with the action identifies this PendingIntent, and
                // onStopListening rebuilds it from the same two values to cancel the alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 13, intent,
                        PendingIntent.FLAG_IMMUTABLE);
                AppHelpers.setExactAlarmWhileIdle(context, alarmType, nextWakeUpTime.toMillis(true), pendingIntent);
                AppLog.debug("Scheduled TimeTrigger {Time=" + nextWakeUpTime.format2445() + " Intent=" + intentAction + "}");
                // super.onStartListening runs after intentAction is set, and getAction returns
                // that field.
                super.onStartListening(context);
                TimeZoneChangeListener.registerTimeZoneListener(this);
            }
        }
    }


    @Override
    public final void onStopListening(Context context)
    {
        super.onStopListening(context);
        // With no scheduled action there is no alarm to cancel.
        if (intentAction != null)
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 13, new Intent(intentAction),
                    PendingIntent.FLAG_IMMUTABLE);
            AppHelpers.cancelAlarm(context, pendingIntent);
        }
        if (TimeZoneChangeListener.listeners != null)
        {
            // Removal from the shared listener list is synchronized on the list itself.
            synchronized (TimeZoneChangeListener.listeners)
            {
                TimeZoneChangeListener.listeners.remove(this);
            }
        }
    }


    /** This method is being called when the alarm gets fired and it is corelated to this class so forward is to the trigger event manager **/
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Fires, then reschedules. Stopping cancels the alarm that just fired and unregisters.
        // Starting computes the next occurrence, at least a day later, because the scheduled
        // minute counts as passed once it is reached.
        listener.onTriggerLaunched(this);
        onStopListening(context);
        onStartListening(context);
    }


    @Override
    public final String getAction()
    {
        return intentAction;
    }


    @Override
    public final void start(Context context)
    {
        AppLog.log(LogSeverity.Info, "Time zone changed. Updating time trigger");
        onStopListening(context);
        onStartListening(context);
    }

    
    @Override
    public final SerializableData createData()
    {
        return new app.trigger2.TimeTrigger();
    }


    @Override
    public final String getDisplayName()
    {
        // Falls back to the default text when there is no configuration or no schedule.
        app.trigger2.TimeTrigger t = (app.trigger2.TimeTrigger) this.data;
        if (t != null && t.scheduledTime != null)
        {
            Context context = AppContextHolder.appContext;
            // Uses the device's time format when a context exists, otherwise 24-hour hours and
            // minutes.
            String displayTime = (context != null)
                    ? DateFormat.getTimeFormat(context).format(new Date(t.scheduledTime.time.toMillis(false)))
                    : t.scheduledTime.time.format("%H:%M");
            String displayWakeDevice = displayTime + ", " + AppHelpers.getStringResource(R.string.repeat) + ": ";
            String displayDaysSelected = "";
            int countOfDaysSelected = 0;

            // A disabled schedule or a missing day array leaves the string empty, which is then
            // shown as no weekday selected.
            if (!t.scheduledTime.enabled || t.scheduledTime.days == null)
            {
                displayDaysSelected = "";
            }
            else
            {
                for (int i = 0; i < 7; i++)
                {
                    if (t.scheduledTime.days[i])
                    {
                        ++countOfDaysSelected;
                        displayDaysSelected += WeekSchedule.weekdayName(i) + "; ";
                    }
                }
            }
            // Example: two selected days named A and B build "A; B; ", and cutting at the last
            // semicolon gives "A; B". All seven days use the all-weekdays text instead.
            if (displayDaysSelected.compareTo("") == 0)
                displayDaysSelected = AppHelpers.getStringResource(R.string.no_weekday_selected);
            else if (7 == countOfDaysSelected)
            {
                displayDaysSelected = AppHelpers.getStringResource(R.string.all_weekdays_selected);
            }
            else
            {
                int endPos = displayDaysSelected.lastIndexOf(";");
                displayDaysSelected = new String(displayDaysSelected.substring(0, endPos));
            }

            displayWakeDevice += displayDaysSelected;

            // wakeDeviceForTask chooses between the two wording templates.
            if (!t.wakeDeviceForTask)
                return AppHelpers.getFormattedString(R.string.trigger_desc_time_trigger_dont_wake_device, displayWakeDevice);
            else
                return AppHelpers.getFormattedString(R.string.trigger_desc_time_trigger, displayWakeDevice);
        }

        return AppHelpers.getStringResource(R.string.trigger_desc_time_trigger_default);
    }


    @Override
    public final int getTitleResId()
    {
        return R.string.trigger_display_name_time_trigger;
    }


    @Override
    public final String getInternalName()
    {
        return "Time Trigger";
    }


    @Override
    public final boolean isEnabled()
    {
        return true;
    }


    @Override
    public final boolean isListening()
    {
        return false;
    }


    @Override
    public final boolean isSupported()
    {
        return false;
    }
}
