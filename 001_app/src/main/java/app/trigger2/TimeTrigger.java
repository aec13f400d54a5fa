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

    public final ArrayList getSubItems() { ArrayList localArrayList = new ArrayList();
        int i = R.string.data_field_desc_time_trigger_data_scheduled_time;
        int j = R.string.data_field_display_name_time_trigger_data_scheduled_time;
        ActionUtils.addRequiredApp("scheduledTime", i, j, localArrayList);
        // The wake option is listed only while it is off. With the default of true it is absent.
        if (!this.wakeDeviceForTask)
        {
            int k = R.string.data_field_desc_time_trigger_data_wake_device_for_task;
            int m = R.string.data_field_display_name_time_trigger_data_wake_device_for_task;
            ActionUtils.addRequiredApp("wakeDeviceForTask", k, m, localArrayList);
        }
        return localArrayList;
    }

    public final TriggerInfo getDescriptor()
    {
        // A disabled schedule always passes. An enabled one needs at least one day set.
        if (this.scheduledTime.enabled)
        {
            int i = 0;
            // The loop stops at the first selected day.
            for (int j = 0; (i == 0) && (j < this.scheduledTime.days.length); j++)
                if (this.scheduledTime.days[j])
                i = 1;
            if (i == 0)
                return new TriggerInfo(R.string.must_select_at_least_one_active_day, false, false);
        }
        return TriggerInfo.EMPTY;
    }
}
