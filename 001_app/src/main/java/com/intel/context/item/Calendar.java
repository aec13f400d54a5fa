package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

import com.intel.context.item.calendar.CalendarEvent;

import java.util.List;

/**
 * The Calendar context class represents a set of the User calendar events.
 *
 */
final public class Calendar extends Item
{
	@SerializedName("events")
	private List<CalendarEvent> mEvents;

	/**
	 * Creates an instance Calendar
	 * @param events List of calendar events
	 */
	public Calendar(List<CalendarEvent> events)
	{
		setEvents (events);
	}

	/**
	 * Set the list of calendar events
	 * @param events List of calendar events
	 */
	final public void setEvents(List<CalendarEvent> events)
	{
		// Null is rejected, while an empty list is accepted and means no events.
		if (events == null)
		{
			throw new IllegalArgumentException ("Events list can not be null");
		}

		mEvents = events;
	}

	/**
	 * Get list of events
	 * @return List of calendar events
	 */
	final public List<CalendarEvent> getEvents()
	{
		return mEvents;
	}

	@Override
	final public String getContextType()
	{
		return ContextType.CALENDAR.getIdentifier ();
	}
}
