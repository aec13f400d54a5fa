/*
 * Models when a rule may run, either as a weekly time frame (chosen weekdays plus an optional
 * daily window that may cross midnight) or as a span opened by a start trigger and closed by an
 * end trigger. toString and deserialize form a tag-based text round trip that clone and equals
 * both depend on, so any field added must be written and read in both. For trigger periods,
 * isActiveNow does not evaluate the triggers itself but reads a per-rule cached flag that
 * setRuleActive writes, normally from the trigger listeners.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.text.format.Time;

import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.tasks.ActionUtils;

public final class ActivePeriod
{
    /** TimeFrame: active in the chosen hours of the chosen weekdays. Triggers: active from the start trigger to the end trigger. */
    public enum ActivePeriodType {
        TimeFrame,
        Triggers
    }

    public ActivePeriodType activePeriodType = ActivePeriodType.TimeFrame;
    /**
     * Indexed 0 to 6 by Time.weekDay, where 0 is Sunday; isActiveNow, getDescription and toString
     * all use the same positions.
     */
    public final boolean[] activeDays = new boolean[7];
    /**
     * Only hour and minute are used; the date part is whatever parseTime or the constructor set,
     * and isActiveNow replaces it with today's date.
     */
    public Time endTime;
    public Trigger endTrigger;
    public Time startTime;
    public Trigger startTrigger;
    /**
     * When true the start and end times are ignored, and toString does not write them.
     */
    public boolean allDay;

    /**
     * Defaults to always active, with every weekday on and allDay set; both times are today at
     * 00:00 because set(day, month, year) zeroes the time of day.
     */
    public ActivePeriod()
    {
        this.startTrigger = null;
        this.endTrigger = null;
        for (int i = 0; i < 7; i++)
            this.activeDays[i] = true;
        Time time = new Time();
        time.setToNow();
        this.startTime = new Time();
        this.startTime.set(time.monthDay, time.month, time.year);
        this.startTime.normalize(true);
        this.endTime = new Time();
        this.endTime.set(time.monthDay, time.month, time.year);
        this.endTime.normalize(true);
        this.allDay = true;
    }

    /**
     * Parses "HH:MM" into today's date at that hour and minute with zero seconds, e.g. "22:30"
     * gives today 22:30:00; a string without a colon or with non-numeric parts throws, and nothing
     * here catches it.
     */
    public static Time parseTime(String s)
    {
        String[] split = AppHelpers.splitString(s, ":");
        int hour = Integer.valueOf(split[0]);
        int min = Integer.valueOf(split[1]);
        Time time = new Time();
        time.setToNow();
        time.set(0, min, hour, time.monthDay, time.month, time.year);
        time.normalize(true);
        return  time;
    }

    /**
     * Writes or removes the per-rule cached flag that the trigger branch of isActiveNow reads;
     * with no application context it only logs, so the flag keeps its previous state.
     */
    public static void setRuleActive(String ruleId, boolean active)
    {
        Context context = AppContextHolder.appContext;
        if (context == null)
        {
            AppLog.log(LogServices.LogSeverity.Warning, "Setting rule as active with null context");
            return;
        }

        if (active)
            AppUtils2.putCachedValue(context, ActionUtils.concat("com.lorlara.dornerio.RULE_ACTIVE.", ruleId), Boolean.TRUE);
        else
            AppUtils2.removeCachedValue(context, "com.lorlara.dornerio.RULE_ACTIVE." + ruleId);
    }

    /**
     * Overwrites only the fields whose tags are present, so absent tags keep the current values;
     * clone depends on this by deserializing into a fresh default instance. An unknown type name
     * makes valueOf throw.
     */
    public final void deserialize(String data)
    {
        String temp = AppHelpers.substringBetween("<ActivePeriodType>", "</ActivePeriodType>", data);
        // A missing type tag means TimeFrame.
        this.activePeriodType = ActivePeriodType.TimeFrame;
        if (temp != null)
            this.activePeriodType = ActivePeriodType.valueOf(temp);
        if (ActivePeriodType.TimeFrame == this.activePeriodType)
        {
            AppLog.verbose("Deserializing active period with time frame {" + data + "}");
            String activeDays = AppHelpers.substringBetween("<ActiveDays>", "</ActiveDays>", data);
            String startTime = AppHelpers.substringBetween("<ActiveStartTime>", "</ActiveStartTime>", data);
            String endTime = AppHelpers.substringBetween("<ActiveEndTime>", "</ActiveEndTime>", data);
            if (activeDays != null)
            {
                // Entries map to weekdays by position, so a shorter list leaves the remaining days
                // unchanged; Boolean.valueOf turns anything other than "true" (ignoring case) into
                // false.
                String[] sdays = AppHelpers.splitString(activeDays, ",");
                if (sdays.length < 7)
                    AppLog.warning("Serialized active days in week does not contain all days {activeDays=" + activeDays + "}");
                for (int i = 0; i < sdays.length; i++)
                    this.activeDays[i] = Boolean.valueOf(sdays[i]);
            }

            // Both times must be present for a window; a lone start or end falls back to all day.
            if (startTime != null && endTime != null)
            {
                this.startTime = parseTime(startTime);
                this.endTime = parseTime(endTime);
                this.allDay = false;
            }
            else
                this.allDay = true;
        }
        else
        if (ActivePeriodType.Triggers == this.activePeriodType)
        {
            AppLog.verbose("Deserializing active period with triggers {" + data + "}");
            temp = AppHelpers.substringBetween("<StartTrigger>", "</StartTrigger>", data);
            if (temp != null)
                this.startTrigger = Trigger.deserialize(temp);
            temp = AppHelpers.substringBetween("<EndTrigger>", "</EndTrigger>", data);
            if (temp != null)
                this.endTrigger = Trigger.deserialize(temp);

            // A trigger period needs both triggers; if either is missing or fails to load, both
            // are dropped and isAlwaysActive then reports the period as always active.
            if (this.startTrigger != null && this.endTrigger != null)
                ;
            else
            {
                this.startTrigger = null;
                this.endTrigger = null;
                AppLog.warning("Error deserializing Active period start or end trigger. Assuming always active {" + data + "}");
            }
        }
    }

    public final String getDescription()
    {
        if (this.isAlwaysActive())
            return AppHelpers.getStringResource(R.string.always_active);
        else
        if (ActivePeriodType.TimeFrame == this.activePeriodType)
        {
            // Builds "A; B; " from the active weekday names and counts them, so both the none and
            // all-seven cases can be told apart below.
            int daysCount = 0;
            String days = "";
            for (int i = 0; i < 7; i++)
            {
                if (this.activeDays[i])
                {
                    daysCount++;
                    days = ActionUtils.newBuilder(days).append(WeekSchedule.weekdayName(i)).append("; ").toString();
                }
            }

            String result = "";
            if (days.compareTo("") == 0)
                result = AppHelpers.getStringResource(R.string.no_weekday_selected);
            else
            if (7 == daysCount)
                result = AppHelpers.getStringResource(R.string.all_weekdays_selected);
            else
            {
                // Cuts the trailing separator at the last ";", e.g. "A; B; " becomes "A; B".
                int index = days.lastIndexOf(";");
                result = new String(days.substring(0, index));
            }
            if (this.allDay)
                result = ActionUtils.newBuilderPair(result, " (").append(AppHelpers.getStringResource(R.string.all_day)).append(")").toString();
            else
            {
                StringBuilder builder = ActionUtils.newBuilderPair(result, " ");
                String startTime = this.startTime.format("%H:%M");
                String endTime = this.endTime.format("%H:%M");
                // An end earlier than the start wraps past midnight, e.g. 22:00 to 06:00, so the
                // end gets the next-day marker; equal times get none.
                if (this.endTime.hour < this.startTime.hour || this.endTime.hour == this.startTime.hour && this.endTime.minute < this.startTime.minute)
                    endTime = ActionUtils.newBuilderPair(endTime, " (").append(AppHelpers.getStringResource(R.string.next_day)).append(")").toString();
                result = builder.append(AppHelpers.getFormattedString(R.string.time_frame, startTime, endTime)).toString();
            }
            return result;
        }
        else
        if (ActivePeriodType.Triggers == this.activePeriodType)
        {
            // A missing trigger shows the unsupported-trigger text instead of failing.
            String startTriggerName = AppHelpers.getStringResource(R.string.unsupported_trigger_description);
            String endTriggerName = AppHelpers.getStringResource(R.string.unsupported_trigger_description);
            if (this.startTrigger != null)
                startTriggerName = this.startTrigger.getDisplayName();
            if (this.endTrigger != null)
                endTriggerName = this.endTrigger.getDisplayName();
            return AppHelpers.getFormattedString(R.string.active_period_with_triggers_description, startTriggerName, endTriggerName);
        }
        else
            return "ERROR";
    }

    @Override
    public final Object clone()
    {
        // Copies by a serialization round trip: triggers are rebuilt through Trigger.deserialize
        // rather than shared, and anything toString omits, such as the days of an always-active
        // period, comes from the constructor defaults.
        ActivePeriod activePeriod = new ActivePeriod();
        activePeriod.deserialize(this.toString());
        return activePeriod;
    }

    /**
     * For a time frame, true only when allDay is set and all seven days are active; a trigger
     * period counts as always active when either trigger is missing.
     */
    public final boolean isAlwaysActive()
    {
        if (ActivePeriodType.TimeFrame == this.activePeriodType)
        {
            if (this.allDay)
                for (int i = 0; i < 7; i++)
                    if (!this.activeDays[i])
                        return false;

            return allDay;
        }
        else
        //trigger based
        return ActivePeriodType.Triggers != this.activePeriodType || this.startTrigger == null || this.endTrigger == null;

    }

    public final boolean isActiveNow(String ruleId)
    {
        if (ActivePeriodType.TimeFrame == this.activePeriodType)
        {
            Time now = new Time();
            now.setToNow();
            // Moves now one second ahead so a check made exactly at the start minute passes the
            // strict after() test below.
            now.set(now.toMillis(true) + 1000L);
            // A whole-day period only needs today's weekday flag.
            if (this.allDay && this.activeDays[now.weekDay])
                return  true;

            // Start and end are projected onto today's date so they can be compared with now.
            Time prevTime = new Time();
            prevTime.set(0, this.startTime.minute, this.startTime.hour, now.monthDay, now.month, now.year);
            prevTime.normalize(true);
            Time nextTime = new Time();
            nextTime.set(0, this.endTime.minute, this.endTime.hour, now.monthDay, now.month, now.year);
            nextTime.normalize(true);
            // Same-day window, e.g. 09:00 to 17:00: only today's weekday flag and the two bounds
            // matter.
            if (prevTime.before(nextTime))
            {
                if (this.activeDays[now.weekDay] && now.after(prevTime) && now.before(nextTime))
                    return  true;
            }
            else
            {
                // Overnight window, e.g. 22:00 to 06:00: after 22:00 counts for today, before
                // 06:00 counts for the previous weekday, with Sunday (0) wrapping back to 6. Equal
                // start and end times also land here, giving a full day from the start time.
                int prevDay = now.weekDay - 1;
                if (-1 == prevDay)
                    prevDay = 6;
                if (this.activeDays[now.weekDay] && now.after(prevTime) || this.activeDays[prevDay] && now.before(nextTime))
                    return  true;
            }
            return false;
        }
        else
        if (ActivePeriodType.Triggers == this.activePeriodType)
            if (this.startTrigger != null && this.endTrigger != null)
            {
                try
                {
                    // A start trigger that is listening and supported, paired with an unsupported
                    // end trigger, is treated as active at once, and the cached flag is set to
                    // match.
                    if (this.startTrigger.isListening() && this.startTrigger.isSupported() && !this.endTrigger.isSupported())
                    {
                        ActivePeriod.setRuleActive(ruleId, true);
                        return true;
                    }
                }
                catch (Exception e)
                {
                    // Any exception from the trigger checks is handled as a permission problem: a
                    // notification is shown when the rule's permission list is non-empty, and the
                    // rule counts as inactive.
                    if (!PermissionsHelper.getRulePermissions(AppContextHolder.appContext).isEmpty())
                        PermissionsHelper.showPermissionNotification(AppContextHolder.appContext);
                    return false;
                }

                // Otherwise the answer is the cached flag written by setRuleActive, and its
                // absence means inactive.
                Context context = AppContextHolder.appContext;
                if (context == null)
                {
                    AppLog.log(LogServices.LogSeverity.Warning, "isRuleActiveNow: Checking if rule is active with null context");
                    return false;
                }
                else
                    return AppUtils2.getCachedValue(context, "com.lorlara.dornerio.RULE_ACTIVE." + ruleId) == null ? false : true;
            }
            else
                return true;
        else
            return false;
    }

    @Override
    public final boolean equals(Object o)
    {
        // Equality is by serialized text, so fields that toString skips are ignored, e.g. two
        // all-day periods with different stored times are equal.
        return ActivePeriod.class.isInstance(o) && this.toString().equals(o.toString());
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<ActivePeriodType>" + this.activePeriodType + "</ActivePeriodType>");
        if (ActivePeriodType.TimeFrame == this.activePeriodType)
        {
            // Always-active time frames omit the days list, and deserialize then keeps the
            // target's days, which are all true on a fresh instance.
            if (!this.isAlwaysActive())
            {
                String days = "<ActiveDays>";
                StringBuilder dayList = new StringBuilder();
                for (int i = 0; i < 7; ++i)
                {
                    if(dayList.length() > 0)
                        dayList.append(',');
                    dayList.append(activeDays[i]);
                }

                days += dayList.toString();
                sb.append(days + "</ActiveDays>");
            }
            // Times are written as "HH:MM" only for windowed periods, the form parseTime reads
            // back.
            if (!this.allDay)
            {
                sb.append("<ActiveStartTime>" + this.startTime.format("%H:%M") + "</ActiveStartTime>");
                sb.append("<ActiveEndTime>" + this.endTime.format("%H:%M") + "</ActiveEndTime>");
            }
        }
        else
            if (ActivePeriodType.Triggers == this.activePeriodType)
                if (this.startTrigger != null && this.endTrigger != null)
                {
                    // The two triggers are written only together; otherwise only the type tag is
                    // written, and reloading it gives an always-active period.
                    sb.append("<StartTrigger>" + this.startTrigger.serialize() + "</StartTrigger>");
                    sb.append("<EndTrigger>" + this.endTrigger.serialize() + "</EndTrigger>");
                }
                else
                    AppLog.log(LogServices.LogSeverity.Warning, "Error serializing Active period start or end trigger");

        return sb.toString();
    }

}
