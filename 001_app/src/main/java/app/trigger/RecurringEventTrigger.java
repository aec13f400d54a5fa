/*
 * Trigger that fires a rule repeatedly at a fixed interval from its data, using exact RTC wake-up
 * alarms. The next due time is cached under a key built from rule id and interval, so a restart
 * resumes the pending schedule instead of starting over. onStartListening decides whether to fire
 * at once and when the first alarm goes off, onReceive fires and books the next alarm, and
 * onStopListening cancels the alarm and clears the cached time. The alarm's broadcast action is
 * kept in m_nextRecurrenceAction and returned by getAction.
 */
package app.trigger;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Time;

import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.AppLog;
import app.data.BroadcastTrigger;
import app.data.SerializableData;

import java.util.ArrayList;

public final class RecurringEventTrigger extends BroadcastTrigger {
	/**
	 * Empty until a recurrence is scheduled; the action embeds rule id and interval, e.g. rule 7
	 * with a 60000 ms interval gives DorneRio.RecurringEventTrigger.Broadcast.7.60000.
	 */
	public String m_nextRecurrenceAction = "";

	@SuppressWarnings("unused")
	@Override
	public final void onStartListening(Context context) {
		app.trigger2.RecurringEventTrigger triggerData = (app.trigger2.RecurringEventTrigger) data;
		if (triggerData != null) {
			Time currentTime = new Time();
			currentTime.setToNow();
			Time nextRecurrenceTime = new Time();
			nextRecurrenceTime.set(currentTime.toMillis(false) + triggerData.recurrenceTimeInterval.toMilliseconds());

			// Three cases: no cached time fires the rule at once and schedules now plus interval;
			// a cached time still in the future is kept; a cached time at or before now schedules
			// now plus interval without firing. With a one hour interval and a cached time 20
			// minutes ahead, the alarm is set 20 minutes ahead, not one hour.
			Long nextRegisteredRecurrenceTime = context != null ? (Long) AppUtils2.getCachedValue(context, getNextRecurrenceKey()) : null;
			if (nextRegisteredRecurrenceTime == null) {
				listener.onTriggerLaunched(this);
			} else if (nextRegisteredRecurrenceTime > currentTime.toMillis(false)) {
				nextRecurrenceTime.set(nextRegisteredRecurrenceTime);
				AppLog.debug("Setting next recurrence by registered time {" + "nextRegisteredRecurrenceTime=" + nextRegisteredRecurrenceTime + "}");
			}

			// False only when the computed time is not after now, as with a zero or negative
			// interval and no future cached time; then nothing is scheduled and
			// super.onStartListening is not called.
			if (nextRecurrenceTime.after(currentTime)) {

				// Remember next update time
				m_nextRecurrenceAction = "DorneRio.RecurringEventTrigger.Broadcast." + getRuleId() + "." + triggerData.recurrenceTimeInterval.toMilliseconds();

				// Create alarm with appropriate options
				Intent recurrenceIntent = new Intent(m_nextRecurrenceAction);
				recurrenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 12 and the action must match those built in onStopListening so the
				// cancel finds this alarm.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12, recurrenceIntent, PendingIntent.FLAG_IMMUTABLE);
				AppHelpers.setExactAlarmWhileIdle(context, AlarmManager.RTC_WAKEUP, nextRecurrenceTime.toMillis(false), pendingIntent);
				AppLog.debug("Scheduled RecurringEventTrigger " + "{Time=" + nextRecurrenceTime.format2445() + " Intent=" + m_nextRecurrenceAction + "}");

				// Save next recurrence time to registry
				long recurrenceTimestamp = nextRecurrenceTime.toMillis(false);
				if (context != null) {
					AppUtils2.putCachedValue(context, getNextRecurrenceKey(), recurrenceTimestamp);
				} else {
					AppLog.log(LogSeverity.Warning, "Trying to register next recurring time will null context");
				}

				// Runs after m_nextRecurrenceAction is set, so getAction returns the new action
				// from here on.
				super.onStartListening(context);
			}
		}
	}

	@Override
	public final void onStopListening(Context context) {
		super.onStopListening(context);

		// Rebuilds a PendingIntent with the same action and request code 12 so it matches the
		// scheduled alarm; clearing the cached time below makes the next start fire at once.
		if (m_nextRecurrenceAction != null) {
			PendingIntent unregisterIntent = PendingIntent.getBroadcast(context, 12, new Intent(m_nextRecurrenceAction), PendingIntent.FLAG_IMMUTABLE);
			AppHelpers.cancelAlarm(context, unregisterIntent);
		}

		AppUtils2.removeCachedValue(context, getNextRecurrenceKey());
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Fires first, then books the next alarm at now plus interval, counted from delivery
		// rather than the previous due time, so any delivery delay carries into the next
		// recurrence.
		listener.onTriggerLaunched(this);

		// Reschedule the next recurrence
		app.trigger2.RecurringEventTrigger triggerData = (app.trigger2.RecurringEventTrigger) data;
		if (triggerData != null) {
			Time currentTime = new Time();
			currentTime.setToNow();
			Time nextRecurrenceTime = new Time();
			nextRecurrenceTime.set(currentTime.toMillis(false) + triggerData.recurrenceTimeInterval.toMilliseconds());
			if (nextRecurrenceTime.after(currentTime)) {
				// Remember next update time
				m_nextRecurrenceAction = "DorneRio.RecurringEventTrigger.Broadcast." + getRuleId() + "." + triggerData.recurrenceTimeInterval.toMilliseconds();

				// Create alarm with appropriate options
				Intent recurrenceIntent = new Intent(m_nextRecurrenceAction);
				recurrenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12, recurrenceIntent, PendingIntent.FLAG_IMMUTABLE);
				AppHelpers.setExactAlarmWhileIdle(context, AlarmManager.RTC_WAKEUP, nextRecurrenceTime.toMillis(false), pendingIntent);
				AppLog.debug("Scheduled RecurringEventTrigger " + "{Time=" + nextRecurrenceTime.format2445() + " Intent=" + m_nextRecurrenceAction + "}");

				// Save next recurrence time to registry
				long recurrenceTimestamp = nextRecurrenceTime.toMillis(false);
				if (context != null) {
					AppUtils2.putCachedValue(context, getNextRecurrenceKey(), recurrenceTimestamp);
				} else {
					AppLog.log(LogSeverity.Warning, "Trying to register next recurring time will null context");
				}

			}
		}
	}

	@Override
	public final String getAction() {
		return m_nextRecurrenceAction;
	}

	/**
	 * Cache key for the next due time; without data every such trigger shares the UNKNOWN key.
	 */
	public final String getNextRecurrenceKey() {
		app.trigger2.RecurringEventTrigger triggerData = (app.trigger2.RecurringEventTrigger) data;
		String registryKey = triggerData != null ?
				"DorneRio.RecurringEventTrigger.NextRecurrenceTime." + getRuleId() + "." + triggerData.recurrenceTimeInterval.toMilliseconds() :
				"DorneRio.RecurringEventTrigger.NextRecurrenceTime.UNKNOWN";
		return registryKey;
	}

	@Override
	public final boolean isEnabled() { return true; }
	@Override
	public final boolean isSupported() { return false; }
	@Override
	public final boolean isListening() { return false; }

	@Override
	public final ArrayList<String> getPermissions() {
		ArrayList<String> permissions = new ArrayList<>();
		// SCHEDULE_EXACT_ALARM exists only from Android 12 (API 31), so older versions get an
		// empty list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions.add(Manifest.permission.SCHEDULE_EXACT_ALARM);
		}
		return permissions;
	}

	@Override
	public final String getDisplayName() {
		app.trigger2.RecurringEventTrigger triggerData = (app.trigger2.RecurringEventTrigger) data;
		return triggerData != null && triggerData.recurrenceTimeInterval != null ? AppHelpers.getFormattedString(R.string.trigger_desc_recurring_event_trigger, triggerData.recurrenceTimeInterval.getDisplayString()) : AppHelpers.getStringResource(R.string.trigger_desc_recurring_event_trigger_default);
	}

	// The title to use for this trigger, displayed to the user
	@Override
	public final int getTitleResId() { return R.string.trigger_display_name_recurring_event_trigger;}

	// Internal name of this trigger
	@Override
	public final String getInternalName(){ return "Recurring Event Trigger"; }
	@Override
	public final SerializableData createData(){
		return new app.trigger2.RecurringEventTrigger();
	}
}
