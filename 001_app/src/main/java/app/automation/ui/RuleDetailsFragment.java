/*
 * Edits one rule's general settings: its description, a popup choice, an optional execution delay
 * with an optional cancelling trigger, and an optional active period given either as weekdays and
 * hours or as start and end triggers. onCreateView fills the inflated form from rule when one is
 * set, or from defaults and stored delay preferences otherwise. Checkbox and radio listeners then
 * show or hide the matching sections. The save button runs saveRule, which reads the form into a
 * new Rule kept in rule, and only then broadcasts EditRule.SaveRule.
 */
package app.automation.ui;

import DorneRio.BaseClasses.Rule;
import DorneRio.BaseClasses.TimeInterval;
import DorneRio.Services.VersionConfig;
import DorneRio.Views.TimeIntervalView;
import DorneRio.Views.TriggerPickerView;
import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.data.ActivePeriod;
import app.data.Trigger;
import app.data.WeekSchedule;
import app.tasks2.DispatchTask;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

public class RuleDetailsFragment extends Fragment implements Titled,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, TimePicker.OnTimeChangedListener,
		RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Rule being edited: onCreateView reads it to fill the form and saveRule replaces it. Null
	 * means a new rule, so the form keeps its defaults and saveRule builds a rule with no ids.
	 */
	public Rule rule = null;

	@Override
	public final String getTitle(int ruleArgs) {
		return AppHelpers.getStringResource(R.string.rule);
	}

	/**
	 * Flips a section between GONE and VISIBLE without looking at any checkbox, so it relies on
	 * the section's visibility already matching its checkbox, as onCreateView arranges. When a
	 * section opens, a DispatchTask for it is posted through a new Handler, so it runs on a later
	 * turn of this thread's message loop rather than inside this call. groupId must exist in the
	 * inflated layout.
	 */
	public final void toggleSection(int groupId) {
		// getView() is still null while onCreateView runs, so the setChecked calls made there
		// reach this method and change nothing; onCreateView sets every visibility itself instead.
		if (null == getView()) {
			return;
		}
		ViewGroup layout = getView().findViewById(groupId);

		if (View.GONE == layout.getVisibility()) {
			layout.setVisibility(View.VISIBLE);

			Handler mHandler = new Handler();
			Runnable mRun = new DispatchTask(this, layout, 4, false);
			mHandler.post(mRun);
		} else {
			layout.setVisibility(View.GONE);
		}
	}

    /**
     * Rebuilds the rule from the current state of the controls and stores it in rule; the previous
     * object is not modified. A section is read only when its checkbox says it applies, so values
     * left in hidden or unchecked sections are dropped.
     */
    public final void saveRule() {
        if (null == getView()) {
            return;
        }

        String name = ((EditText) getView().findViewById(R.id.txtRuleDescription)).getText().toString();
        RadioGroup spnPopup = getView().findViewById(R.id.radioGroupRulePopup);
        // Anything other than the No or Yes button, including no selection, gives Default.
        Rule.ShowPopupSetting showPopup = Rule.ShowPopupSetting.Default;
        if (R.id.optRulePopupNo == spnPopup.getCheckedRadioButtonId()) {
            showPopup = Rule.ShowPopupSetting.No;
        } else if (R.id.optRulePopupYes == spnPopup.getCheckedRadioButtonId()) {
            showPopup = Rule.ShowPopupSetting.Yes;
        }

        app.data.TimeInterval delay = null;
        Trigger cancelDelayedExecutionByTrigger = null;
        // The cancel trigger is read only inside this branch, so a checked cancel box with delay
        // unchecked still saves a null trigger.
        if (((CheckBox) getView().findViewById(R.id.chkDelayedExecution)).isChecked()) {
            TimeIntervalView hourPicker = getView().findViewById(R.id.timeIntervalDelayedExecution);
            delay = new app.data.TimeInterval();
            delay.unit = hourPicker.selectedUnit;
            delay.amount = hourPicker.value;

            // Save cancelDelayedExecutionByTrigger, if exists:
            if (((CheckBox) getView().findViewById(R.id.chkCancelDelayedExecutionByTrigger)).isChecked()) {
                TriggerPickerView cancelTriggerView = getView().findViewById(R.id.layoutCancelDelayedExecutionByTriggerDetails);
                cancelDelayedExecutionByTrigger = cancelTriggerView.trigger;
            }

        }

        ActivePeriod activePeriod = null;
        // Save active period, if exists:
        if (!((CheckBox) getView().findViewById(R.id.chkAlwaysActive)).isChecked()) {
            activePeriod = new ActivePeriod();

            RadioGroup spnActivePeriodType = getView().findViewById(R.id.radioGroupActivePeriodType);
            // If neither type button is checked, activePeriod is non-null but nothing is set on it
            // here.
            if (spnActivePeriodType.getCheckedRadioButtonId() == R.id.radioButtonActivePeriodTypeTimePeriod) {
                activePeriod.activePeriodType = ActivePeriod.ActivePeriodType.TimeFrame;
                CheckBox activeAllDay = getView().findViewById(R.id.chkActiveAllDay);
                activePeriod.allDay = activeAllDay.isChecked();

                // Process hours only if not active all day
                if (!activeAllDay.isChecked()) {
                    TimePicker timePickerStart = getView().findViewById(R.id.timeStartHour);
                    TimePicker timePickerEnd = getView().findViewById(R.id.timeEndHour);

                    int startHour = timePickerStart.getCurrentHour();
                    int startMin = timePickerStart.getCurrentMinute();
                    // Only hour and minute are replaced, seconds are zeroed and the stored date
                    // fields are passed back unchanged; a picker showing 22:30 gives 22:30:00 on
                    // whatever day startTime already held.
                    activePeriod.startTime.set(0, startMin, startHour,
                            activePeriod.startTime.monthDay,
                            activePeriod.startTime.month, activePeriod.startTime.year);
                    activePeriod.startTime.normalize(true);// Normalize startTime
                    activePeriod.allDay = false;

                    int endHour = timePickerEnd.getCurrentHour();
                    int endMin = timePickerEnd.getCurrentMinute();
                    activePeriod.endTime.set(0, endMin, endHour,
                            activePeriod.endTime.monthDay,
                            activePeriod.endTime.month, activePeriod.endTime.year);
                    activePeriod.endTime.normalize(true);// Normalize endTime
                    activePeriod.allDay = false;
                }
                // Process days of week only if not active every day
                if (!((CheckBox) getView().findViewById(R.id.chkEveryDay)).isChecked()) {
                    // Index 0 is Sunday through index 6 Saturday; onCreateView uses the same order
                    // when filling the boxes, so the two lists must stay aligned.
                    int[] checkboxIds = {R.id.chkSunday, R.id.chkMonday, R.id.chkTuesday,
                            R.id.chkWednesday, R.id.chkThursday, R.id.chkFriday, R.id.chkSaturday};
                    boolean[] daysOfWeek = new boolean[checkboxIds.length];
                    for (int ii = 0; ii < checkboxIds.length; ii++) {
                        daysOfWeek[ii] = ((CheckBox) getView().findViewById(checkboxIds[ii])).isChecked();
                    }
                    boolean[] activeDays = activePeriod.activeDays;
                    if (7 != activeDays.length) {
                        AppLog.error("Setting active weekdays with invalid number of selected days {selectedWeekdaysLength="
                                + daysOfWeek + "}");
                    }
                    // The copy stops at seven entries or at the end of activeDays, whichever comes
                    // first, so a shorter array takes only its own length and does not throw.
                    for (int ii = 0; ii < 7 && ii < activeDays.length; ii++) {
                        activeDays[ii] = daysOfWeek[ii];
                    }
                }

            } else if (spnActivePeriodType.getCheckedRadioButtonId() == R.id.radioButtonActivePeriodTypeTriggers) {
                activePeriod.activePeriodType = ActivePeriod.ActivePeriodType.Triggers;

                TriggerPickerView startTriggerView = getView().findViewById(R.id.layoutStartTriggerPicker);
                TriggerPickerView endTriggerView = getView().findViewById(R.id.layoutEndTriggerPicker);

                activePeriod.startTrigger = startTriggerView.trigger;
                activePeriod.endTrigger = endTriggerView.trigger;
            }
        }

        // A new rule gets null ruleId and globalRuleId; an edited one carries both ids over from
        // the previous rule, and every other value comes from the form.
        if (this.rule == null) {
            this.rule = new Rule(null, null, name, true, null,
                    delay, activePeriod, cancelDelayedExecutionByTrigger,
                    null, showPopup);
        } else {
            this.rule = new Rule(null, null, name, true, this.rule.ruleId,
                    delay, activePeriod, cancelDelayedExecutionByTrigger,
                    this.rule.globalRuleId, showPopup);
        }
    }

	@Override
	public final void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
		if (checkboxView.getId() == R.id.chkDelayedExecution) {
			toggleSection(R.id.layoutDelayedExecutionDetails);
		} else if (checkboxView.getId() == R.id.chkCancelDelayedExecutionByTrigger) {
			toggleSection(R.id.layoutCancelDelayedExecutionByTriggerDetails);
		} else if (checkboxView.getId() == R.id.chkAlwaysActive){
			toggleSection(R.id.layoutActivePeriodDetails);
		} else if (checkboxView.getId() == R.id.chkEveryDay) {
			toggleSection(R.id.layoutDaysOfWeek);
		} else if (checkboxView.getId() == R.id.chkActiveAllDay) {
			toggleSection(R.id.layoutActiveHours);
		}
	}

	@Override
	public final void onClick(View v) {
		// saveRule runs before the broadcast, so rule is already updated when receivers react.
		if (v.getId() == R.id.btnSaveRule) {
			saveRule();
            getActivity().sendBroadcast(new Intent("EditRule.SaveRule"));
		}
	}

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
		// The view is built in three steps: look up and wire the controls, apply defaults or
		// locked-feature hiding, then overwrite them from rule when it is set. Listeners are
		// registered before the setChecked calls, but toggleSection does nothing while getView()
		// is null, so the visibilities here must be set explicitly.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
					R.layout.frag_edit_rule_details, container, false);

		CheckBox chkDelayedExecution = rootView
							.findViewById(R.id.chkDelayedExecution);
		chkDelayedExecution.setOnCheckedChangeListener(this);

        CheckBox chkCancelDelayedExecutionByTrigger = rootView
                .findViewById(R.id.chkCancelDelayedExecutionByTrigger);
        chkCancelDelayedExecutionByTrigger.setOnCheckedChangeListener(this);

        final ViewGroup layoutDelayedExecutionDetails = rootView
							.findViewById(R.id.layoutDelayedExecutionDetails);

		final TimeIntervalView timeIntervalDelayedExecution = rootView
							.findViewById(R.id.timeIntervalDelayedExecution);

        final RadioGroup spnActivePeriodType = rootView.findViewById(R.id.radioGroupActivePeriodType);
        final View layoutActivePeriodDetailsTriggers = rootView.findViewById(R.id.layoutActivePeriodDetailsTriggers);
        final View layoutActivePeriodDetailsTimePeriod = rootView.findViewById(R.id.layoutActivePeriodDetailsTimePeriod);
        final CheckBox chkAlwaysActive = rootView.findViewById(R.id.chkAlwaysActive);
        final CheckBox chkEveryDay = rootView.findViewById(R.id.chkEveryDay);
        final CheckBox chkActiveAllDay = rootView.findViewById(R.id.chkActiveAllDay);
        final TimePicker timePickerStart = rootView.findViewById(R.id.timeStartHour);
        final TimePicker timePickerEnd = rootView.findViewById(R.id.timeEndHour);
        final TextView txtEndHourOnNextDay = rootView.findViewById(R.id.txtEndHourOnNextDay);
        // Both active-period trigger pickers are looked up inside the triggers layout, not the
        // root view.
        final TriggerPickerView startTriggerPicker = layoutActivePeriodDetailsTriggers.findViewById(R.id.layoutStartTriggerPicker);
        startTriggerPicker.titleId = R.string.rule_active_period_start_trigger_header;
        final TriggerPickerView endTriggerPicker = layoutActivePeriodDetailsTriggers.findViewById(R.id.layoutEndTriggerPicker);
        endTriggerPicker.titleId = R.string.rule_active_period_end_trigger_header;
        final TriggerPickerView cancelDelayedExecutionByTriggerPicker = rootView.findViewById(R.id.layoutCancelDelayedExecutionByTriggerDetails);
        cancelDelayedExecutionByTriggerPicker.titleId = R.string.cancel_delayed_execution_by_trigger;

        // When the active period is locked, its block is hidden and none of its listeners are
        // registered, but the rule-filling code below still sets these hidden controls.
        if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod)) {
            final ViewGroup layoutActivePeriod = rootView.findViewById(R.id.layoutActivePeriod);
            layoutActivePeriod.setVisibility(View.GONE);
        } else {
            chkAlwaysActive.setOnCheckedChangeListener(this);
            spnActivePeriodType.setOnCheckedChangeListener(this);
            chkEveryDay.setOnCheckedChangeListener(this);
            chkActiveAllDay.setOnCheckedChangeListener(this);
            // Both pickers start at the hour and minute of a new WeekSchedule and follow the
            // device's 12 or 24 hour setting.
            WeekSchedule now = new WeekSchedule();
            timePickerStart.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
            timePickerStart.setCurrentHour(now.time.hour);
            timePickerStart.setCurrentMinute(now.time.minute);
            timePickerStart.setOnTimeChangedListener(this);
            timePickerEnd.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
            timePickerEnd.setCurrentHour(now.time.hour);
            timePickerEnd.setCurrentMinute(now.time.minute);
            timePickerEnd.setOnTimeChangedListener(this);

            // Defaults are always active, every day and all day, so all three sections start
            // hidden to match; this pairing is what lets toggleSection work by flipping.
            chkAlwaysActive.setChecked(true);
            chkEveryDay.setChecked(true);
            chkActiveAllDay.setChecked(true);
            rootView.findViewById(R.id.layoutActivePeriodDetails).setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutDaysOfWeek).setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutActiveHours).setVisibility(View.GONE);
            txtEndHourOnNextDay.setVisibility(View.GONE);
            // The time-period details start shown and the trigger details hidden.
            layoutActivePeriodDetailsTimePeriod.setVisibility(View.VISIBLE);
            layoutActivePeriodDetailsTriggers.setVisibility(View.GONE);
        }
        // Hiding the container here also means the rule-filling code below skips the cancel
        // trigger.
        if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CancelDelayedExecutionByTrigger)) {
            final ViewGroup layoutCancelDelayedExecutionByTrigger = rootView.findViewById(R.id.layoutCancelDelayedExecutionByTrigger);
            layoutCancelDelayedExecutionByTrigger.setVisibility(View.GONE);
        }

        // Set only when the rule supplies a delay; otherwise the delay controls are reset from
        // stored preferences further down.
        boolean hasDelayedExecution = false;
		if (this.rule != null) {
			final EditText txtRuleDescription = rootView.findViewById(R.id.txtRuleDescription);
			txtRuleDescription.setText(this.rule.description);

            // set delayed execution time:
            app.data.TimeInterval delayedExecution = this.rule.delayExecution;
            if (delayedExecution != null) {
                chkDelayedExecution.setChecked(true);
                // The unit is applied and displayed before the amount is set; the amount is then
                // written to the field and, as a decimal string, into txtTimeValue, so an amount
                // of 5 shows as "5.0".
                timeIntervalDelayedExecution.selectedUnit = delayedExecution.unit;
                timeIntervalDelayedExecution.refreshDisplay();
                timeIntervalDelayedExecution.value = delayedExecution.amount;
                ((EditText) timeIntervalDelayedExecution.findViewById(R.id.txtTimeValue))
                        .setText(Double.toString(timeIntervalDelayedExecution.value));
                layoutDelayedExecutionDetails.setVisibility(View.VISIBLE);

                if (!AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CancelDelayedExecutionByTrigger)) {
                    // set cancel by delayed execution time:
                    Trigger cancelDelayedExecutionByTrigger = this.rule.cancelTrigger;
                    // A cancel trigger checks the box and shows its picker; without one both are
                    // cleared. setTrigger is called either way, with null in the second case.
                    if (cancelDelayedExecutionByTrigger != null) {
                        chkCancelDelayedExecutionByTrigger.setChecked(true);
                        cancelDelayedExecutionByTriggerPicker.setVisibility(View.VISIBLE);
                    } else {
                        chkCancelDelayedExecutionByTrigger.setChecked(false);
                        cancelDelayedExecutionByTriggerPicker.setVisibility(View.GONE);
                    }
                    cancelDelayedExecutionByTriggerPicker.setTrigger(cancelDelayedExecutionByTrigger);
                }
                hasDelayedExecution = true;
            }

            // set active period:
            ActivePeriod activePeriod = this.rule.activePeriod;
            if (null != activePeriod) {
				// The details block is shown only when the period is not always active; otherwise
				// it keeps the hidden default.
				chkAlwaysActive.setChecked(activePeriod.isAlwaysActive());

                if (!activePeriod.isAlwaysActive()) {
                    rootView.findViewById(R.id.layoutActivePeriodDetails).setVisibility(View.VISIBLE);
                }

                if (ActivePeriod.ActivePeriodType.TimeFrame ==
                        activePeriod.activePeriodType) {
					layoutActivePeriodDetailsTimePeriod.setVisibility(View.VISIBLE);
                    layoutActivePeriodDetailsTriggers.setVisibility(View.GONE);
					final RadioButton radioButtonActivePeriodTypeTimePeriod = rootView.findViewById(R.id.radioButtonActivePeriodTypeTimePeriod);
					radioButtonActivePeriodTypeTimePeriod.setChecked(true);

					// Initialize everyDay checkbox
					boolean everyDay = true;
					for (int ii = 0; ii < 7; ii++) {
						if (!activePeriod.activeDays[ii]) {
							everyDay = false;
							break;
						}
					}
					chkEveryDay.setChecked(everyDay);

					// Initialize daysOfWeek checkbox
					for (int ii = 0; ii < 7; ii++) {
						if (!activePeriod.activeDays[ii]) {
							final ViewGroup layoutDaysOfWeek = rootView.findViewById(R.id.layoutDaysOfWeek);
							layoutDaysOfWeek.setVisibility(View.VISIBLE);

							int[] checkboxIds = {R.id.chkSunday, R.id.chkMonday, R.id.chkTuesday,
										R.id.chkWednesday, R.id.chkThursday, R.id.chkFriday, R.id.chkSaturday};
							boolean[] daysOfWeek = activePeriod.activeDays.clone();

							for (int jj = 0; jj < daysOfWeek.length; jj++) {
								final CheckBox chkWeekDay = rootView.findViewById(checkboxIds[jj]);
								chkWeekDay.setChecked(daysOfWeek[jj]);
							}
							break;
						}
					}

					// Initialize time boundaries:
					chkActiveAllDay.setChecked(activePeriod.allDay);
					if (!activePeriod.allDay) {
						// Initialize active hours
						final ViewGroup layoutActiveHours = rootView.findViewById(R.id.layoutActiveHours);
						layoutActiveHours.setVisibility(View.VISIBLE);
						timePickerStart.setCurrentHour(activePeriod.startTime.hour);
						timePickerStart.setCurrentMinute(activePeriod.startTime.minute);
						timePickerEnd.setCurrentHour(activePeriod.endTime.hour);
						timePickerEnd.setCurrentMinute(activePeriod.endTime.minute);
						updateNextDayHint(timePickerStart, timePickerEnd, txtEndHourOnNextDay);
					}
                } else if (ActivePeriod.ActivePeriodType.Triggers == activePeriod.activePeriodType) {
					layoutActivePeriodDetailsTimePeriod.setVisibility(View.GONE);
                    layoutActivePeriodDetailsTriggers.setVisibility(View.VISIBLE);

					final RadioButton radioButtonActivePeriodTypeTriggers = rootView.findViewById(R.id.radioButtonActivePeriodTypeTriggers);
					radioButtonActivePeriodTypeTriggers.setChecked(true);

                    // StartTrigger:
                    startTriggerPicker.setTrigger(activePeriod.startTrigger);
                    // EndTrigger:
                    endTriggerPicker.setTrigger(activePeriod.endTrigger);
                }
            }
			// A null or other popup value leaves the buttons as the layout set them.
			Rule.ShowPopupSetting showPopup = this.rule.showPopup;
			if (Rule.ShowPopupSetting.Default == showPopup) {
				final RadioButton optRulePopupDefault = rootView.findViewById(R.id.optRulePopupDefault);
				optRulePopupDefault.setChecked(true);
            } else if (Rule.ShowPopupSetting.Yes == showPopup) {
                final RadioButton optRulePopupYes = rootView.findViewById(R.id.optRulePopupYes);
				optRulePopupYes.setChecked(true);
			} else if (Rule.ShowPopupSetting.No == showPopup) {
				final RadioButton optRulePopupNo = rootView.findViewById(R.id.optRulePopupNo);
				optRulePopupNo.setChecked(true);
			}
			
			
		}

        // Without a rule delay, the box is unchecked and its section hidden, but the interval is
        // still preset from the stored preferences, "Minutes" and 5.0 by default. The stored unit
        // must be the exact name of a TimeUnitEnum constant or valueOf throws, and the stored
        // value must be a Float for the cast to succeed.
        if (!hasDelayedExecution) {
            chkDelayedExecution.setChecked(false);
            layoutDelayedExecutionDetails.setVisibility(View.GONE);

            // Read delay time values from settings:
            String valueUnit = (String) AppUtils.getPref(getActivity(), "SettingsCollection",
                    getString(R.string.setting_delayed_execution_time_unit), "Minutes");
            float value = (Float) AppUtils.getPref(getActivity(), "SettingsCollection",
                    getString(R.string.setting_delayed_execution_time_value), 5.0F);
            timeIntervalDelayedExecution.selectedUnit = TimeInterval.TimeUnitEnum.valueOf(valueUnit);
            timeIntervalDelayedExecution.refreshDisplay();
            timeIntervalDelayedExecution.value = value;
            ((EditText) timeIntervalDelayedExecution.findViewById(R.id.txtTimeValue))
                    .setText(Double.toString(timeIntervalDelayedExecution.value));
        }

        Button btnSaveRule = rootView.findViewById(R.id.btnSaveRule);
		btnSaveRule.setOnClickListener(this);

        // Applied last so the typeface reaches every view already filled in.
        AppUtils3.applyTypefaceRecursive(rootView);

        return rootView;
	}

    @Override
	public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (null == getView()) {
			return;
		}
		updateNextDayHint(getView().findViewById(R.id.timeStartHour), getView().findViewById(R.id.timeEndHour),
                getView().<TextView>findViewById(R.id.txtEndHourOnNextDay));

	}

	/**
	 * Shows the hint when the end time is earlier than the start time, meaning the period ends on
	 * the next day. For 22:00 to 06:00, 6 is below 22, so it is shown; for 08:15 to 08:15, the
	 * hours match and 15 is not below 15, so it is hidden; for 08:30 to 08:10, it is shown.
	 */
	public static void updateNextDayHint(TimePicker timePickerFrom, TimePicker timePickerTo, TextView textView) {
		int hourFrom = timePickerFrom.getCurrentHour();
		int minFrom = timePickerFrom.getCurrentMinute();
		int hourTo = timePickerTo.getCurrentHour();
		int minTo = timePickerTo.getCurrentMinute();
		if (hourTo >= hourFrom &&
				(hourTo != hourFrom || minTo >= minFrom)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onCheckedChanged(RadioGroup buttonView, int checkedId) {
        if (null == getView()) {
			return;
		}
		final View layoutActivePeriodDetailsTriggers = getView().findViewById(R.id.layoutActivePeriodDetailsTriggers);
		final View layoutActivePeriodDetailsTimePeriod = getView().findViewById(R.id.layoutActivePeriodDetailsTimePeriod);

        if (R.id.radioButtonActivePeriodTypeTimePeriod == checkedId) {
			layoutActivePeriodDetailsTimePeriod.setVisibility(View.VISIBLE);
            layoutActivePeriodDetailsTriggers.setVisibility(View.GONE);
        } else if (R.id.radioButtonActivePeriodTypeTriggers == checkedId) {
			layoutActivePeriodDetailsTimePeriod.setVisibility(View.GONE);
            layoutActivePeriodDetailsTriggers.setVisibility(View.VISIBLE);
        }
	}
}
