/*
 * Calendar-event trigger combining a calendar choice, an event filter, a refresh rate and an
 * event-start flag. getDescriptor validates the calendar first, then either the title filter or
 * the refresh rate; getItems always reports the chosen calendar as one state item, and getSubItems
 * lists four editable fields.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.CalendarLov;
import app.data.CalendarFilter;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class CalendarTrigger extends SerializableData
{
    public CalendarLov calendar;
    public CalendarFilter eventFilter;
    public TimeInterval refreshRate;
    public boolean triggerOnEventStart;

    public final TriggerInfo getDescriptor()
    {
        // The calendar value must be non-null, non-empty and different from the literal "[_-_]";
        // each failure gives the same must-select error. The casts expect the value to be a
        // String.
        if(calendar.getSingleValue() == null || ((String)calendar.getSingleValue()).length() == 0 || (((String)calendar.getSingleValue()).compareTo("[_-_]") == 0))
        {
            return new TriggerInfo(R.string.must_select_calendar, false, false);
        }
        // The refresh rate is checked only when title filtering is off; with filtering on, a
        // refresh rate of 0 ms still passes as long as the filter text is non-empty.
        if(eventFilter.filterByTitle)
        {
            if(eventFilter.filterText == null || eventFilter.filterText.length() == 0)
            {
                return new TriggerInfo(R.string.must_define_title_filter, false, false);
            }
        }
        else if(refreshRate.toMilliseconds() <= 0)
        {
            return new TriggerInfo(R.string.illegal_time_interval, false, false);
        }
        return TriggerInfo.EMPTY;
    }

    public final ArrayList getItems()
    {
        ArrayList array = new ArrayList();
        // Built on every call, even with no calendar chosen; the last argument is false here.
        SensorStateBase base = new SensorStateBase(R.string.data_field_desc_calendar_trigger_data_calendar,
                R.string.data_field_display_name_calendar_trigger_data_calendar,
                "calendar", calendar.getDescription(),
                false);

        array.add(base);
        return array;
    }

    public final ArrayList getSubItems() {
        ArrayList array = new ArrayList();
        // Fields are listed in a fixed order: event filter, trigger-on-start flag, calendar, then
        // refresh rate.
        DataFieldDescriptor filter = new DataFieldDescriptor("eventFilter",
                R.string.data_field_desc_calendar_trigger_data_event_filter,
                R.string.data_field_display_name_calendar_trigger_data_event_filter);

        array.add(filter);

        DataFieldDescriptor trigger = new DataFieldDescriptor("triggerOnEventStart",
                R.string.data_field_desc_calendar_trigger_data_trigger_on_event_start,
                R.string.data_field_display_name_calendar_trigger_data_trigger_on_event_start);

        array.add(trigger);

        DataFieldDescriptor calendarField = new DataFieldDescriptor("calendar",
                R.string.data_field_desc_calendar_trigger_data_calendar,
                R.string.data_field_display_name_calendar_trigger_data_calendar);

        array.add(calendarField);
        ActionUtils.addRequiredApp("refreshRate",
                R.string.data_field_desc_calendar_trigger_data_refresh_rate,
                R.string.data_field_display_name_calendar_trigger_data_refresh_rate,
                array
                );
        return array;
    }
}
