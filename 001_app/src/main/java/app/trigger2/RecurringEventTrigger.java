/*
 * Trigger firing on a fixed recurrence interval, one hour by default. getDescriptor rejects a
 * missing or zero interval and flags one under a minute, and getSubItems exposes the interval as
 * the only field.
 */
package app.trigger2;

import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.mainPackage.R;

import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class RecurringEventTrigger extends SerializableData
{
    public TimeInterval recurrenceTimeInterval;

    public RecurringEventTrigger()
    {
        this.recurrenceTimeInterval = new TimeInterval();
        this.recurrenceTimeInterval.unit = TimeUnitEnum.Hours;
        this.recurrenceTimeInterval.amount = 1;
    }

    public final TriggerInfo getDescriptor()
    {
        // A null interval, or one that converts to 0 ms, gets the must-define error.
        if ((recurrenceTimeInterval == null)
                || (recurrenceTimeInterval.toMilliseconds() == 0) )
            return new TriggerInfo(
                    R.string.must_define_time_interval_for_recurring_event, false, false);
        // Any interval under 60000 ms, such as 30 seconds (30000 ms), gets the under-a-minute
        // message with both flags true rather than the false pair the other errors use.
        if ((recurrenceTimeInterval.toMilliseconds() < 60000))
        {
            return new TriggerInfo(
                    R.string.time_interval_is_less_than_one_minute, true, true);
        }
        return TriggerInfo.EMPTY;
    }

    public final ArrayList getItems()
    {
        return null;
    }

    public final ArrayList getSubItems() {
        ArrayList localArrayList = new ArrayList();
        ActionUtils.addRequiredApp("recurrenceTimeInterval",
                R.string.data_field_desc_recurring_event_trigger_time_interval,
                R.string.data_field_display_name_recurring_event_trigger_time_interval,
                localArrayList);
        return localArrayList;
    }
}
