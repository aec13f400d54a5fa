/*
 * Decides whether a calendar event passes a configurable filter made of an enabled flag, an
 * optional title text test (exact or substring), and a busy/available status test. toString writes
 * the settings as five ";"-separated fields: enabled, textFilterEnabled, exactMatch, statusFilter
 * and filterText. deserialize reads that same layout back and rebuilds the text field from every
 * part after the fourth. An empty or null filter text is written as "!NULL!" and read back as
 * null.
 */
package DorneRio.BaseClasses;

import DorneRio.Services.LogServices;

//*******************************************************************************************************************
public class CalendarEventFilter
{
//=================================================================================================================
	private boolean enabled = true;
	/**
	 * When off, any non-null title passes the text step.
	 */
	private boolean textFilterEnabled = false;
	private String filterText = null;

	private boolean exactMatch = false;
	/**
	 * BusyAndAvailable leaves the status test out.
	 */
	private CalendarEventStatusFilter statusFilter = CalendarEventStatusFilter.BusyAndAvailable;

//=================================================================================================================
	public static enum CalendarEventStatusFilter
	{
		BusyAndAvailable,	// No status filter
		OnlyBusy,
		/**
		 * The lowercase spelling is part of the serialized form, because valueOf must match the
		 * exact name.
		 */
		onlyAvailable;
	}
	
//=================================================================================================================
	public void deserialize( String isDeserialized )
	{
		String[] lasParts = CommonUtils.split( isDeserialized, ";" );
		
		// Fewer than five parts is logged, and every field keeps its current value.
		if ( lasParts.length >= 5 )
		{
			enabled = Boolean.parseBoolean( lasParts[ 0 ] );
			textFilterEnabled = Boolean.parseBoolean( lasParts[ 1 ] );
			exactMatch = Boolean.parseBoolean( lasParts[ 2 ] );
			
			// An unknown status name makes valueOf throw IllegalArgumentException, which is not
			// caught here.
			statusFilter = CalendarEventStatusFilter.valueOf( lasParts[ 3 ] );
			
			int j;
			// The "!NULL!" token that toString writes for a null or empty filter text maps back to
			// null.
			if ( "!NULL!".compareTo( lasParts[ 4 ] ) == 0 )
			{
				filterText = null;
			}
			else
			{
				// The filter text may itself contain the separator, so rejoin the remaining parts
				filterText = "";
				// For example, parts [..., "a", "b"] from index 4 on rebuild the filter text
				// "a;b".
				for ( j = 4; j < lasParts.length; j++ )
				{
		        	if ( filterText.length() > 0 )
		        	{
		        		filterText += ";";
		        	}
		        	filterText += lasParts[ j ];
				}
			}
		}
		else
		{
			LogServices.error( "Error deserializing CalendarEventFilter {length=" + lasParts.length + "}" );
		}
	}
	
//=================================================================================================================
	public CalendarEventStatusFilter getStatusFilter()
	{
		return statusFilter;
	}

//=================================================================================================================
	public String getFilterText()
	{
		return filterText;
	}

//=================================================================================================================
	public boolean getEnabled()
	{
		return enabled;
	}

//=================================================================================================================
	public boolean matches( String isEventTitle, boolean eventHasStatusBusy )
	{
		// The enabled flag is read into the match variable, so enabled short-circuits to true at
		// the end and the checks below run only when it is false.
		boolean itbTextFilterMatch = getEnabled();
		
		// When enabled is set, every event matches without further checks
		if ( ! itbTextFilterMatch )
		{
	    	// A null title skips the text test and counts as a match.
	    	if ( getTextFilterEnabled() && ( isEventTitle != null ) )
	    	{
    			if ( getExactMatch() )
    			{
    				// The exact test ignores case, while the substring test uses contains, which
    				// is case sensitive.
    				itbTextFilterMatch = isEventTitle.equalsIgnoreCase( getFilterText() );
    			}
    			else
    			{
    				itbTextFilterMatch = isEventTitle.contains( getFilterText() );
    			}
	    	}
    		else
    		{
    			itbTextFilterMatch = true;
    		}
		
	    	if ( ! itbTextFilterMatch )
	    	{
	    		return itbTextFilterMatch;
	    	}
	    	
	    	if ( CalendarEventStatusFilter.BusyAndAvailable == getStatusFilter() )
	    	{
	    		// No need to check status. Everything should ok to go.
	    		return true;
	    	}

			// OnlyBusy passes only busy events, and onlyAvailable passes only events that are not
			// busy. For example, OnlyBusy with eventHasStatusBusy false returns false.
			boolean isCorrectEventStatus = ( CalendarEventStatusFilter.OnlyBusy == getStatusFilter() && eventHasStatusBusy )
										   ||
										   ( CalendarEventStatusFilter.onlyAvailable == getStatusFilter() && ! eventHasStatusBusy );
			
			return isCorrectEventStatus;
		}
		
		return true;
	}
	
//=================================================================================================================
	public boolean getExactMatch()
	{
		return exactMatch;
	}
	
//=================================================================================================================
	public boolean getTextFilterEnabled()
	{
		return textFilterEnabled;
	}
	
//=================================================================================================================
	public void setStatusFilter( CalendarEventStatusFilter ineStatusFilter )
	{
		this.statusFilter = ineStatusFilter;
	}
	
//=================================================================================================================
	public void setEnabled( boolean isEnabled )
	{
		this.enabled = isEnabled;
	}
	
//=================================================================================================================
	public void setFilterText( String isFilterText )
	{
		this.filterText = isFilterText;
	}
	
//=================================================================================================================
	public void setExactMatch( boolean isExactMatch )
	{
		this.exactMatch = isExactMatch;
	}
	
//=================================================================================================================
	public void setTextFilterEnabled( boolean isTextFilterEnabled )
	{
		this.textFilterEnabled = isTextFilterEnabled;
	}
	
//=================================================================================================================
	@Override
	public String toString()
	{
		// For example, an enabled filter with no text and status OnlyBusy produces
		// "true;false;false;OnlyBusy;!NULL!".
		String lsResult =   enabled
							+
							";"
							+
							textFilterEnabled
							+
							";"
							+
							exactMatch
							+
							";"
							+
							statusFilter;
		
		String lsFilterToken = filterText;
		// The filter text goes last, so deserialize can rejoin any ";" inside it.
		if ( (lsFilterToken == null) || (lsFilterToken.length() == 0) )
		{
			lsFilterToken = "!NULL!";
		}
		
		lsResult +=	";"
					+
					lsFilterToken;
		
		return lsResult;
	}
	
}
//*******************************************************************************************************************
