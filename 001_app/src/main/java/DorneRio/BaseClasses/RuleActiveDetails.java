package DorneRio.BaseClasses;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.Services.LocationRegistry;
import DorneRio.Triggers.CompositeTrigger;
import DorneRio.mainPackage.R;
import helpers.StringHelper;

import android.content.Context;
import android.text.format.Time;

import java.util.List;

/**
 * Specifies rule active periods.
 * Rule can be active all the time, or specify active times by specifying time periods of specific days during a week
 * or by only being activated/deactivated upon specific triggers.
 */
public class RuleActiveDetails  {
	/**
	 * New instances start as a time frame; deserialize also falls back to this when the type tag
	 * is missing.
	 */
	private ActivePeriodType activePeriodType = ActivePeriodType.TimeFrame;
	
	/**
	 * Indexed by Time.weekDay, so index 0 is Sunday and 6 is Saturday; every lookup below uses
	 * now.weekDay directly.
	 */
	private boolean activeDays[] = new boolean[7];
	private Time startTime;
	private Time endTime;
	private boolean allDay;

	private Trigger startTrigger;
	private Trigger endTrigger;

	/**
	 * Tells whether we use time frame active period type or triggers active period type
	 */
	public enum ActivePeriodType {
		/**
		 * Rule is active during the selected hours of the selected week days
		 */
		TimeFrame,
		/**
		 * Rule is active from triggering of a startTrigger to the triggering of an endTrigger
		 */
		Triggers,
	}

	/**
	 * Defaults are all seven days, all day, with start and end at midnight today. isAlwaysActive()
	 * is therefore true for a fresh instance.
	 */
	public RuleActiveDetails() {
		for (int i=0; i<7; i++) {
			activeDays[i] = true;			
		}
		Time now = new Time();
		now.setToNow();		
		
		startTime = new Time();
		// Only the date is set here; the hour and minute stay zero until setStartTime/setEndTime
		// replace them.
		startTime.set(now.monthDay, now.month, now.year);
		startTime.normalize(true);
		
		endTime = new Time();
		endTime.set(now.monthDay, now.month, now.year);
		endTime.normalize(true);
		
		allDay = true;
	}

	/**
	 * Parse textual time
	 * @param textualTime Should be in the form 17:30
	 * @return Resulting time
	 */
	private Time parseTime(String textualTime) {			
		// Expects "HH:MM". A non-numeric part makes Integer.valueOf throw NumberFormatException,
		// and nothing in this class catches it.
		String timeBits[] = DorneRioUtils.split(textualTime, ":");
		
		int hour = Integer.valueOf(timeBits[0]);
		int minute = Integer.valueOf(timeBits[1]);

		// Today's date at the given hour and minute
		Time now = new Time();
		now.setToNow();
		Time time = new Time();
		// Seconds are forced to zero. For example, "17:30" gives today at 17:30:00.
		time.set(0, minute, hour, now.monthDay, now.month, now.year);
		time.normalize(true);
		return time;
	}
	
	/**
	 * Creates the key under which the rule's active state is stored
	 */
	private String ruleActiveKey(String ruleName){
		// The stored flag is keyed only by rule name, so two rules with the same name share one
		// active flag.
		return StringHelper.concat("com.lorlara.dornerio.RULE_ACTIVE.", ruleName);
	}

	
	/**
	 * Formats time in HH:MM form
	 * @return Time as string, in the form of hh:mm
	 */
	private String formatTime(Time time) {
		// 24-hour, zero-padded (e.g. 07:05), the same form parseTime reads back, so
		// toString/deserialize round-trips the hours.
		return time.format("%H:%M");
	}
	
	/**
	 * Fields whose tags are absent keep their current values, including the triggers in the
	 * time-frame branch. An unknown type name makes valueOf throw IllegalArgumentException.
	 */
	public void deserialize(String activeDetailsString) {
		// First read what type the active period is
		String serializedType = DorneRioUtils.extractTag("<ActivePeriodType>", "</ActivePeriodType>", activeDetailsString);
		
		// Assume the default is "Time Frame"
		activePeriodType = ActivePeriodType.TimeFrame;
		
		// If we were able to read it, take the type from there
		if (serializedType != null) {
			activePeriodType = ActivePeriodType.valueOf(serializedType);
		}
		
		if (ActivePeriodType.TimeFrame == activePeriodType) {
			LogServices.verbose("Deserializing active period with time frame {" + activeDetailsString + "}");
			
			String serializedActiveDays = DorneRioUtils.extractTag("<ActiveDays>", "</ActiveDays>", activeDetailsString);
			String serializedStartTime = DorneRioUtils.extractTag("<ActiveStartTime>", "</ActiveStartTime>", activeDetailsString);
			String serializedEndTime = DorneRioUtils.extractTag("<ActiveEndTime>", "</ActiveEndTime>", activeDetailsString);
			
			if (serializedActiveDays != null) {
				String[] activeDaysBits = DorneRioUtils.split(serializedActiveDays, ",");
				
				// With fewer than seven values, the remaining days keep their current values. With
				// more than seven, the loop below runs past the array and throws. Any text other
				// than "true" (case-insensitive) reads as false.
				if (activeDaysBits.length < 7) {
					LogServices.warning("Serialized active days in week does not contain all days {activeDays=" + serializedActiveDays + "}");
				}
				
				for (int i=0; i< activeDaysBits.length; i++) {
					activeDays[i] = Boolean.valueOf(activeDaysBits[i]);
				}
			}
			
			// Both hours must be present; if either tag is missing, the period becomes all day and
			// the stored hours are left as they were.
			if (serializedStartTime != null && serializedEndTime != null) {
				startTime = parseTime(serializedStartTime);
				endTime = parseTime(serializedEndTime);
			
				allDay = false;
			} else {
				allDay = true;
			}
		} else if (ActivePeriodType.Triggers == activePeriodType) {
			LogServices.verbose("Deserializing active period with triggers {" + activeDetailsString + "}");
			
			String serializedStartTrigger = DorneRioUtils.extractTag("<StartTrigger>", "</StartTrigger>", activeDetailsString);
			if (serializedStartTrigger != null) {
				startTrigger = Trigger.deserialize(serializedStartTrigger);
			} 

			String serializedEndTrigger = DorneRioUtils.extractTag("<EndTrigger>", "</EndTrigger>", activeDetailsString);
			if (serializedEndTrigger != null) {				
				endTrigger = Trigger.deserialize(serializedEndTrigger);
			} 
			
			// Both are cleared if either is missing, so the pair is never half set; isActive() and
			// isAlwaysActive() then treat the period as always active.
			if (startTrigger == null || endTrigger == null) {
				// Deserializing failed
				startTrigger = null;
				endTrigger = null;
				LogServices.warning("Error deserializing Active period start or end trigger. Assuming always active {" + activeDetailsString + "}");
			}
		}
	}
	
	public boolean[] getActiveDays() {
		// Returns a copy, so callers cannot change the active days without going through
		// setActiveDays().
		return activeDays.clone();
	}

	/**
	 * Clones this object via serialization / deserialization
	 */
	@Override
	public Object clone() {
		// Only serialized state is copied. Start and end times are rebuilt on today's date with
		// zero seconds, and omitted parts take the constructor defaults.
		RuleActiveDetails clone = new RuleActiveDetails();
		clone.deserialize(this.toString());
		return clone;
	}
	
	public Time getEndTime() {
		return endTime;
	}
	
	public ActivePeriodType getActivePeriodType() {
		return activePeriodType;
	}
	
	@Override
	public boolean equals(Object other) {
		if (RuleActiveDetails.class.isInstance(other)) {
			// Equality is by serialized form, so fields that toString omits (hours when all day,
			// day flags when always active) do not affect it.
			return this.toString().equals(other.toString());
		} else {
			return false;
		}
	}
	
	public Time getStartTime() {
		return startTime;
	}
	
	public String getDescription() {
		String retVal = "";
		
		if (isAlwaysActive()) {			
			retVal = DorneRioUtils.getString(R.string.always_active);

		} else if (ActivePeriodType.TimeFrame == this.activePeriodType) {
			int countActiveDays = 0;
			
			for (int day=0; day<7; day++) {
				if (activeDays[day]) {
					countActiveDays++;
					String weekdayName = WeekdayNames.getName(day);
					retVal = StringHelper.newBuilder(retVal).append(weekdayName).append("; ").toString();					
				}
			}
			
			// Remove trailing separator from active days string
			if (retVal.compareTo("")==0) {
				retVal = DorneRioUtils.getString(R.string.no_weekday_selected);
			} else if (7 == countActiveDays) {
				retVal = DorneRioUtils.getString(R.string.all_weekdays_selected);
			} else {
				// Cuts the trailing "; " left by the loop, e.g. "Mon; Tue; " becomes "Mon; Tue".
				retVal = DorneRioUtils.substring(retVal, 0, retVal.lastIndexOf(";"));
			}
			
			if (allDay) {
				retVal = StringHelper.concatBuilder(retVal, " (").append(DorneRioUtils.getString(R.string.all_day)).append(")").toString();
			} else {
				String formattedEndTime = formatTime(endTime);
				// End time before start time means the period ends on the next day
				if (endTime.hour < startTime.hour || ((endTime.hour == startTime.hour) && (endTime.minute < startTime.minute))) {
					formattedEndTime = StringHelper.concatBuilder(formattedEndTime, " (").append(DorneRioUtils.getString(R.string.next_day)).append(")").toString();
				}
				retVal = StringHelper.concatBuilder(retVal, " ").append(DorneRioUtils.getFormattedString(R.string.time_frame, formatTime(startTime), formattedEndTime)).toString();
			}			
		} else if (ActivePeriodType.Triggers == this.activePeriodType) {
			String startTriggerDescription = DorneRioUtils.getString(R.string.unsupported_trigger_description);
			String endTriggerDescription = DorneRioUtils.getString(R.string.unsupported_trigger_description);

			startTriggerDescription = startTrigger != null ? startTrigger.getDescription() : startTriggerDescription;
			endTriggerDescription = endTrigger != null ? endTrigger.getDescription() : endTriggerDescription;
			
			retVal = DorneRioUtils.getFormattedString(R.string.active_period_with_triggers_description, startTriggerDescription, endTriggerDescription);
		} else {
			retVal = "ERROR";
		}
			
		return retVal;
	}
	
	public Trigger getEndTrigger() {
		return endTrigger;
	}
	
	/**
	 * Returns the next time the rule becomes active, at the specified start hour.
	 * Returns now if the rule is always active, or null if no next active time was found.
	 */
	public Time getNextActiveTime() {
		Time now = new Time();
		now.setToNow();
		
		if (isAlwaysActive()) {
			return now;
		}
		
		Time nextActiveTime = null;
		
		// If current day is active, check if rule becomes active later today
		if (activeDays[now.weekDay]) {
			Time todayActiveHour = new Time();
			todayActiveHour.set(0, startTime.minute, startTime.hour, now.monthDay, now.month, now.year);
			todayActiveHour.normalize(true);
			
			if (!allDay) {
				// Today's active hours haven't started yet
				if (now.before(todayActiveHour)) {
					nextActiveTime = todayActiveHour;
				}
			}
		} 
		
		if (nextActiveTime == null) {	
			// Next active time is on the first active day ahead
			for (int day=1; day <= 7; day++) {
				// Wraps around the week, e.g. Friday (5) + 3 = 8 % 7 = 1, which is Monday. day = 7
				// is the same weekday one week later.
				int dayOfWeek = (now.weekDay + day) % 7;
				
				if (activeDays[dayOfWeek]) {
					nextActiveTime = new Time();
					if (allDay) {
						// monthDay + day can pass the month's end; normalize rolls it over, e.g.
						// Jan 30 + 3 becomes Feb 2.
						nextActiveTime.set(now.monthDay + day, now.month, now.year);
					} else {
						nextActiveTime.set(0, startTime.minute, startTime.hour, now.monthDay + day, now.month, now.year);
					}

					nextActiveTime.normalize(true);
					break;
				}
			}
		}
		
		// Only reached when no weekday is selected, since the loop covers all seven.
		if (nextActiveTime == null) {
			// Couldn't find next active time, return null
			LogServices.warning(StringHelper.newBuilder("Can't find nextActiveTime for rule {now=").append(now.format2445()).append(", ActiveDetails=").append(this.toString()).append("}").toString());
		}
		
		return nextActiveTime;
	}
	
	/**
	 * Return next inactive time of this time frame active period, or null if rule is always active
	 * or no next inactive time was found.
	 */
	public Time getNextInactiveTime() {
		Time now = new Time();
		now.setToNow();
		
		if (isAlwaysActive()) {
			return null;
		}
		
		// Take care of all day scenarios first for code simplicity
		if (allDay) {
			// Look for first inactive day ahead
			for (int day=1; day <= 7; day++) {
				int dayOfWeek = (now.weekDay + day) % 7;
				
				if (!activeDays[dayOfWeek]) {
					Time nextInactiveTime = new Time();
					nextInactiveTime.set(now.monthDay + day, now.month, now.year);
					nextInactiveTime.normalize(true);

					return nextInactiveTime;
				}
			}	
		} else {			
			// Start and end hours on today's date
			Time absoluteStartTime = new Time();
			absoluteStartTime.set(0, startTime.minute, startTime.hour, now.monthDay, now.month, now.year);
			absoluteStartTime.normalize(true);

			Time absoluteEndTime = new Time();
			absoluteEndTime.set(0, endTime.minute, endTime.hour, now.monthDay, now.month, now.year);
			absoluteEndTime.normalize(true);
			
			// Active period lies within a single calendar day
			if (absoluteStartTime.before(absoluteEndTime)) { 
				// Today is active and today's period hasn't ended yet
				if (activeDays[now.weekDay] && now.before(absoluteEndTime)) {
					return absoluteEndTime;
				}				
				// Otherwise, return end time of the next active day ahead
				else {
					for (int day=1; day<=7; day++) {
						int dayOfWeek = (now.weekDay + day) % 7;
						
						if (activeDays[dayOfWeek]) {
							Time relativeInactiveTime = new Time();
							relativeInactiveTime.set(0, endTime.minute, endTime.hour, now.monthDay + day, now.month, now.year);
							relativeInactiveTime.normalize(true);
							
							return relativeInactiveTime;
						}
					}					
				}
			} else { // We span date change, e.g. 16:30 to 6:15 
				// Day before today
				int yesterdayWeekDay = now.weekDay - 1;
				if (-1 == yesterdayWeekDay) {
					yesterdayWeekDay = 6;
				}
				
				// Period that started yesterday hasn't ended yet
				if (activeDays[yesterdayWeekDay] && now.before(absoluteEndTime)) {					
					return absoluteEndTime;
				} 
				// Otherwise, return end time of the period starting on the next active day (today included),
				// which ends on the following day
				else {
					// Starts at day 0 because a period starting later today ends tomorrow, which
					// is why monthDay gets +1. For example, 16:30 to 06:15 with today active at
					// 10:00 returns tomorrow at 06:15.
					for (int day=0; day<7; day++) {
						int dayOfWeek = (now.weekDay + day) % 7;
						
						if (activeDays[dayOfWeek]) {
							Time relativeInactiveTime = new Time();
							relativeInactiveTime.set(0, endTime.minute, endTime.hour, now.monthDay + day + 1, now.month, now.year);
							relativeInactiveTime.normalize(true);
							
							return relativeInactiveTime;
						}
					}
				}
			} 
		}
		
		// Reached when no weekday matches, e.g. no day selected.
		LogServices.warning(StringHelper.newBuilder("Can't find nextInactiveTime for rule {now=").append(now.format2445()).append(", ActiveDetails=").append(this.toString()).append("}").toString());
		return null;
	}
	
	public Trigger getStartTrigger() {
		return startTrigger;
	}
	
	public boolean isAllDay() {
		return allDay;
	}
	
	public boolean isEveryDayActive() {		
		boolean result = true;
		
		for (int i=0; i<7; i++) {
			if (!activeDays[i]) {
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * A time frame counts only when it is all day on all seven days. Trigger periods count only
	 * when a trigger is missing.
	 */
	public boolean isAlwaysActive() {		
		if (ActivePeriodType.TimeFrame == activePeriodType) {						
			if (allDay) {			
				for (int i=0; i<7; i++) {
					if (!activeDays[i]) {
						return false;
					}
				}
	
				return true;	
			} else {
				return false;
			}
		} else if (ActivePeriodType.Triggers == activePeriodType) {
			if ((startTrigger == null) || (endTrigger == null)) {
				// Incomplete trigger configuration counts as always active
				return true;
			} else {
				// Can't tell if always active when using active period triggers
				return false;
			} 
		}		
		
		// Otherwise return default value
		return true;
	}
	
	public boolean isActive(String ruleName) {
		if (ActivePeriodType.TimeFrame == activePeriodType) {
			Time now = new Time();
			now.setToNow();
			
			// Look one second ahead of now
			now.set(now.toMillis(true) + 1000);			

			// If rule active all day, and active today, rule is active.
			if (allDay && activeDays[now.weekDay]) {
				return true;
			}
			
			Time absoluteStartTime = new Time();
			absoluteStartTime.set(0, startTime.minute, startTime.hour, now.monthDay, now.month, now.year);
			absoluteStartTime.normalize(true);

			Time absoluteEndTime = new Time();
			absoluteEndTime.set(0, endTime.minute, endTime.hour, now.monthDay, now.month, now.year);
			absoluteEndTime.normalize(true);

			
			if (absoluteStartTime.before(absoluteEndTime)) {
				if (activeDays[now.weekDay] && now.after(absoluteStartTime) && now.before(absoluteEndTime)) {
					return true;
				}
			} else {
				int yesterday = now.weekDay - 1;
				if (-1 == yesterday) {
					yesterday = 6;
				}
				
				// For an overnight period, the rule is active if today's period has started or
				// yesterday's has not ended. For example, with 22:00 to 06:00 on Monday only,
				// Tuesday at 03:00 is active.
				if ((activeDays[now.weekDay] && now.after(absoluteStartTime)) || (activeDays[yesterday] && now.before(absoluteEndTime))) {
					return true;
				}
			}
		} else if (ActivePeriodType.Triggers == activePeriodType) {
			if ((startTrigger == null) || (endTrigger == null)) {
				// Incomplete trigger configuration counts as active
				return true;
			} else {
				// With this trigger combination the result is always active, and the flag is
				// written regardless of what was stored.
				if (startTrigger.hasState() && startTrigger.isInstantaneous() && !endTrigger.isInstantaneous()) {
					// Store the rule as active and report it active
					setActive(ruleName, true);
					return true;
				}
				
				Context context = AppContextHolder.appContext;
				if (context != null) {
					Object storedIsActive = LocationRegistry.get(context, ruleActiveKey(ruleName));
					// Only the key's presence matters; setActive(false) removes it rather than
					// storing false.
					return (storedIsActive != null);
				} else {
					LogServices.warning("Checking if rule is active with null context");
					return false;
				}
			}
		}

		return false;
	}
	
	public void setEndTime(int hour, int minute) {
		// Keeps the stored date and changes only the time. Any call clears allDay, so call
		// setAllDay(true) afterwards to restore all-day.
		endTime.set(0, minute, hour, endTime.monthDay, endTime.month, endTime.year);
		endTime.normalize(true);

		allDay = false;
	}
	
	public void setStartTime(int hour, int minute) {
		startTime.set(0, minute, hour, startTime.monthDay, startTime.month, startTime.year);
		startTime.normalize(true);

		allDay = false;
	}
	
	/**
	 * Sets active days in the week. 
	 * @param nActiveDays array of 7 boolean values indexed by Time.weekDay (0 is Sunday)
	 */
	public void setActiveDays(boolean nActiveDays[]) {
		// A wrong length is only logged. A shorter array updates the leading days, and extra
		// entries in a longer array are ignored.
		if (nActiveDays.length != activeDays.length) {
			LogServices.warning("Setting active weekdays with invalid number of selected days {selectedWeekdaysLength=" + nActiveDays.length + "}");
		}
		
		for (int i=0; i<nActiveDays.length; i++) {
			if (i>=activeDays.length) {
				break;
			}
			
			activeDays[i] = nActiveDays[i];
		}
	}
	
	@Override
	public String toString() {
		StringBuilder retVal = new StringBuilder();
		
		retVal.append(StringHelper.newBuilder("<ActivePeriodType>").append(activePeriodType).append("</ActivePeriodType>").toString());

		if (ActivePeriodType.TimeFrame == activePeriodType) {
			// Store active days only if rule is not always active
			if (!isAlwaysActive()) {
				StringBuilder serializedActiveDays = new StringBuilder();
				for (int i=0; i<7; i++) {
					if (serializedActiveDays.length() > 0) {
						serializedActiveDays.append(',');						
					}
	
					serializedActiveDays.append(activeDays[i]);
				}
				retVal.append(StringHelper.newBuilder("<ActiveDays>").append(serializedActiveDays.toString()).append("</ActiveDays>").toString());
			}
			
			// Store active hours only if rule is not all day
			if (!allDay) {
				retVal.append(StringHelper.newBuilder("<ActiveStartTime>").append(formatTime(startTime)).append("</ActiveStartTime>").toString());
				retVal.append("<ActiveEndTime>" + formatTime(endTime) + "</ActiveEndTime>");
			}
		} else if (ActivePeriodType.Triggers == activePeriodType) {
			// Preconditions that active period triggers were configured without errors
			if ((startTrigger == null) || (endTrigger == null)) {
				LogServices.warning("Error serializing Active period start or end trigger");
			} else {
				retVal.append(StringHelper.newBuilder("<StartTrigger>").append(startTrigger.serialize()).append("</StartTrigger>").toString());
				retVal.append("<EndTrigger>" + endTrigger.serialize() + "</EndTrigger>");
			}
		}
		
		return retVal.toString();
	}
	
	public void setEndTrigger(Trigger endTrigger) {
		this.endTrigger = endTrigger;
	}

	public void setAllDay(boolean allDay){
		this.allDay=allDay;
	}
	
	public void setActivePeriodType(ActivePeriodType activePeriodType) {
		this.activePeriodType = activePeriodType;
	}
	
	/**
	 * Stores whether the rule is currently active
	 * @param ruleName Name of the rule whose active status changes
	 * @param isActive whether rule should be active
	 */
	public void setActive(String ruleName, boolean isActive) {
		Context context = AppContextHolder.appContext;
		if (context == null) {
			LogServices.warning("Setting rule as active with null context");
			return;
		}
		
		if (isActive) {
			LocationRegistry.put(context, ruleActiveKey(ruleName), true);			
		} else {
			LocationRegistry.remove(context, ruleActiveKey(ruleName));
		}
	}
	
	public void setStartTrigger(Trigger startTrigger) {
		this.startTrigger = startTrigger;
	}
	
	/**
	 * Validates the active period, including validation of start & end triggers
	 */
	public ValidationResult validate() {
		if (ActivePeriodType.TimeFrame == activePeriodType) {
			// Check that rule has active days
			boolean hasActiveDays = false;
			for (int day=0; day < 7 && !hasActiveDays; day++) {
				hasActiveDays = activeDays[day];
			}
			
			if (!hasActiveDays) {
				return new ValidationResult(false, false, R.string.must_have_at_least_one_active_day);
			}

			// Check rule doesn't start and stop at the same time
			if (!allDay && (startTime.hour == endTime.hour && startTime.minute == endTime.minute)) {
				return new ValidationResult(false, false, R.string.rule_start_active_same_as_end_active);
			}
		} else if (ActivePeriodType.Triggers == activePeriodType) {
			// The null checks come first, so the triggers dereferenced below are never null.
			if (null == startTrigger) {
				return new ValidationResult(false, false, R.string.active_period_start_trigger_not_selected);
			} else if (null == endTrigger) {
				return new ValidationResult(false, false, R.string.active_period_end_trigger_not_selected);
			} else if (DorneRio.Triggers.ManualTrigger.class.isInstance(startTrigger)) {
				// Manual Trigger is not a valid start trigger
				return new ValidationResult(false, false, R.string.active_period_start_trigger_cant_use_manual_trigger);
			} else if (DorneRio.Triggers.CompositeTrigger.class.isInstance(startTrigger)) {
				// Check that there is no manual trigger inside composite
				CompositeTrigger composite = (CompositeTrigger)startTrigger; 
				// Only the composite's direct members are checked, not members of nested
				// composites.
				List<Trigger> triggers = composite.getTriggers();

				for (Trigger trigger: triggers) {
					if (DorneRio.Triggers.ManualTrigger.class.isInstance(trigger)) {
						// Manual Trigger is not a valid start trigger
						return new ValidationResult(false, false, R.string.active_period_start_trigger_cant_use_manual_trigger);
					}
				}				
			}
			
			if (DorneRio.Triggers.ManualTrigger.class.isInstance(endTrigger)) {
				// Manual Trigger is not a valid end trigger
				return new ValidationResult(false, false, R.string.active_period_end_trigger_cant_use_manual_trigger);
			} else if (DorneRio.Triggers.CompositeTrigger.class.isInstance(endTrigger)) {
				// Check that there is no manual trigger inside composite
				CompositeTrigger composite = (CompositeTrigger)endTrigger;
			
				List<Trigger> triggers = composite.getTriggers();

				for (Trigger trigger: triggers) {
					if (DorneRio.Triggers.ManualTrigger.class.isInstance(trigger)) {
						// Manual Trigger is not a valid end trigger
						return new ValidationResult(false, false, R.string.active_period_end_trigger_cant_use_manual_trigger);
					}
				}				
			}			
			
			if (startTrigger.requiresConfiguration()) {
				ActionData triggerConfiguration = startTrigger.getActionData();
				
				if (triggerConfiguration == null) {
					return new ValidationResult(false, false, R.string.active_period_start_trigger_not_configured);
				}

				ValidationResult triggerValidation = triggerConfiguration.validate();
				if (!triggerValidation.valid) {
					return triggerValidation;
				} else {
					// prepare() runs only after validation succeeds, and validation has this side
					// effect. The start configuration stays prepared even if a later end-trigger
					// check fails.
					triggerConfiguration.prepare();
				}
			}
						
			if (endTrigger.requiresConfiguration()) {
				ActionData triggerConfiguration = endTrigger.getActionData();
				
				if (triggerConfiguration == null) {
					return new ValidationResult(false, false, R.string.active_period_end_trigger_not_configured);
				}

				ValidationResult triggerValidation = triggerConfiguration.validate();
				if (!triggerValidation.valid) {
					return triggerValidation;
				} else {
					triggerConfiguration.prepare();
				}
			}
			
			// Relies on the triggers' own equals(); it runs only after both configurations have
			// been validated.
			if (startTrigger.equals(endTrigger)) {
				return new ValidationResult(false, false, R.string.active_period_triggers_identical);
			}
		}
		
		return ValidationResult.success();
	}
}
