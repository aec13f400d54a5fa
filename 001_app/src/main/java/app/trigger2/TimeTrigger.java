/*
 * Scheduled-time trigger built on a WeekSchedule plus a wake-device flag that is true by default.
 * getSubItems exposes both fields in that order, getItems returns null, and getDescriptor checks
 * the day selection only for an enabled schedule.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.SerializableData;
import app.data.TriggerInfo;
import app.data.WeekSchedule;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class TimeTrigger extends SerializableData
{
    public WeekSchedule scheduledTime;
    public boolean wakeDeviceForTask;

    public TimeTrigger() { this.wakeDeviceForTask = true;
        this.scheduledTime = new WeekSchedule();
    }

    public final ArrayList getItems() { return null; }

    public final ArrayList getSubItems() { ArrayList subItems = new ArrayList();
        ActionUtils.addRequiredApp("scheduledTime", R.string.data_field_desc_time_trigger_data_scheduled_time, R.string.data_field_display_name_time_trigger_data_scheduled_time, subItems);
        ActionUtils.addRequiredApp("wakeDeviceForTask", R.string.data_field_desc_time_trigger_data_wake_device_for_task, R.string.data_field_display_name_time_trigger_data_wake_device_for_task, subItems);
        return subItems;
    }

    public final TriggerInfo getDescriptor()
    {
        // A disabled schedule passes with no days chosen.
        if (this.scheduledTime.enabled)
        {
            int dayFound = 0;
            // dayFound acts as a flag and the loop stops at the first true day; with only index 2
            // true it stops after three steps. No true day gives the at-least-one-day error.
            for (int j = 0; (dayFound == 0) && (j < this.scheduledTime.days.length); j++)
                if (this.scheduledTime.days[j])
                dayFound = 1;
            if (dayFound == 0)
                return new TriggerInfo(R.string.must_select_at_least_one_active_day, false, false);
        }
        return TriggerInfo.EMPTY;
    }
}
