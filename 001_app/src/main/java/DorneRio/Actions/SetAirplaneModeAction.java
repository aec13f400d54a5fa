/*
 * Switches airplane mode on, off or to the opposite of its current state, as chosen by the data's
 * desiredAirplaneModeEnabled value ("true", "false" or "toggle"). The constructor picks an
 * execution mode once. That mode is Normal, which writes the setting directly; SettingsAsRoot,
 * which runs shell commands through RootCommand on a background thread; or Unsupported. execute
 * reads the current state, works out the target, and returns early when the two match.
 * getEnablingTriggers and getDescription read the same data value to build matching triggers and
 * description text.
 */
package DorneRio.Actions;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Actions.Data.AirplaneModeActionData;
import DorneRio.BaseClasses.Action;
import DorneRio.BaseClasses.ActionData;
import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.CommonUtils;
import DorneRio.BaseClasses.Trigger;
import DorneRio.Services.LogServices;
import DorneRio.Services.RootCommand;
import DorneRio.Triggers.AirplaneModeTrigger;
import DorneRio.Triggers.Data.AirplaneModeTriggerData;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;


import java.io.File;
import java.util.ArrayList;

//*******************************************************************************************************************
public class SetAirplaneModeAction extends Action
{																  
//=================================================================================================================
	public SetAirplaneModeAction()
	{
		// The mode changes here only when an app context exists and root is available. Otherwise
		// the field initializer's Normal stays, because field initializers run before the
		// constructor body.
		if ( (AppContextHolder.appContext != null) && RootCommand.isRootAvailable() )
		{
			boolean isExistsSettingsJar = false;
			
			// Below API 18 the jar check is skipped, so the flag stays false and a rooted device
			// on that version ends up Unsupported.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
			{
				try
				{
					if ( AppContextHolder.appContext != null )
					{
						isExistsSettingsJar = new File( "/system/framework/settings.jar" ).exists();
					}
				}
				catch ( Exception loException ) {
					LogServices.warning( "Error checking for settings.jar", loException );
				}
			}
			
			if ( isExistsSettingsJar )
			{
				executionMode = ToggleAirplaneExecutionMode.SettingsAsRoot;
			}
			else
			{
				executionMode = ToggleAirplaneExecutionMode.Unsupported;
			}
		}
	}
	
//=================================================================================================================
	@Override
	public ArrayList<Trigger> getEnablingTriggers()
	{
		// For "toggle", both an "on" trigger and an "off" trigger are returned. For any other
		// value, a single trigger is returned. For example, "false" gives one trigger with
		// isAirplaneModeStarted false.
		ArrayList<Trigger> loTriggers = new ArrayList<>();
		
		AirplaneModeActionData loData = (AirplaneModeActionData) getData();
		
		if ( loData != null )
		{
			if ( loData.desiredAirplaneModeEnabled.getValue().equals( "toggle" ) )
			{
				AirplaneModeTrigger loTrigger = new AirplaneModeTrigger();
				
				AirplaneModeTriggerData loTriggerData = new AirplaneModeTriggerData();
				loTriggerData.isAirplaneModeStarted = true;
				loTrigger.setData( loTriggerData );
				
				loTriggers.add( loTrigger );
				
				loTrigger = new AirplaneModeTrigger();
				
				loTriggerData = new AirplaneModeTriggerData();
				loTriggerData.isAirplaneModeStarted = false;
				loTrigger.setData( loTriggerData );
				
				loTriggers.add( loTrigger );
			}
			else
			{
				boolean isAirplaneModeEnabled = loData.desiredAirplaneModeEnabled.getValue().equals( "true" );
				
				AirplaneModeTrigger loTrigger = new AirplaneModeTrigger();
				
				AirplaneModeTriggerData loTriggerData = new AirplaneModeTriggerData();
				loTriggerData.isAirplaneModeStarted = isAirplaneModeEnabled;
				loTrigger.setData( loTriggerData );
				
				loTriggers.add( loTrigger );
			}
		}
		
		return loTriggers;
	}
	
//=================================================================================================================
	@Override
	protected ActionData createActionData()
	{
		return new AirplaneModeActionData();
	}

//=================================================================================================================
	@Override
	public String getDescription()
	{
		// With no data, the default text is returned. Otherwise "true" and "false" select the
		// activate and deactivate texts, and any other value, "toggle" included, selects the
		// toggle text.
		String lsDescription = CommonUtils.getString( R.string.action_desc_set_airplane_mode_action_default );
		
		AirplaneModeActionData loData = (AirplaneModeActionData) getData();
		
		if ( loData != null )
		{
			if ( loData.desiredAirplaneModeEnabled.getValue().equals( "true" ) )
			{
				lsDescription = CommonUtils.getString( R.string.action_desc_set_airplane_mode_action_activate );
			}
			else if ( loData.desiredAirplaneModeEnabled.getValue().equals( "false" ) )
			{
				lsDescription = CommonUtils.getString( R.string.action_desc_set_airplane_mode_action_deactivate );
			}
			else
			{
				lsDescription = CommonUtils.getString( R.string.action_desc_set_airplane_mode_action_toggle );
			}
		}
		
		return lsDescription;
	}

//=================================================================================================================
	@Override
	public void execute(Context insContext
					   ) throws ActionFailedException
	{
		AirplaneModeActionData loData = (AirplaneModeActionData) getData();
		
		// Missing data makes the action a silent no-op: nothing is logged and nothing is thrown.
		if ( loData == null ) return;
		
		LogServices.debug( "Executing set airplane mode action (" + executionMode + ")" );
		
		boolean isCurrentAirplaneModeEnabled = false;
		boolean isTargetAirplaneModeEnabled = false;
		
    	// Get current state
    	try
    	{
    		// If the read throws, the current state stays false (off), so a "toggle" request then
    		// targets on.
    		if ( 1 == Settings.System.getInt( insContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON ) )
    		{
    			isCurrentAirplaneModeEnabled = true;
    		}
		}
		catch ( Exception e )
		{
			LogServices.error( "Error getting current airplane mode state", e );
		}
    	
    	// Calculate target state
		if ( loData.desiredAirplaneModeEnabled.getValue().equals( "true" ) )
		{
    	    isTargetAirplaneModeEnabled = true;
		}
		else if ( loData.desiredAirplaneModeEnabled.getValue().equals( "false" ) )
		{
			isTargetAirplaneModeEnabled = false;
		}
		else if ( loData.desiredAirplaneModeEnabled.getValue().equals( "toggle" ) )
		{
			// For example, a current state of on gives a target of off.
			isTargetAirplaneModeEnabled = ( ! isCurrentAirplaneModeEnabled );
		}
		else
		{
			LogServices.warning( "SetAirplaneModeAction with unknown target state (" + loData.desiredAirplaneModeEnabled.getValue() + ")" );
			// An unrecognised value is logged and ignored instead of raising
			// ActionFailedException.
			return;
		}
		
		// When no change is needed, nothing is written and no broadcast is sent, in every
		// execution mode.
		if ( isCurrentAirplaneModeEnabled == isTargetAirplaneModeEnabled )
		{
			LogServices.info( "Ignoring SetAirplaneModeState action - request to set airplane to current state" );
			return;
		}
		
		if ( ToggleAirplaneExecutionMode.Normal == executionMode )
		{
	    	// API 17 and later write the Global settings table, while older versions write the
	    	// System table.
	    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
	    	{
	    		Settings.Global.putInt( insContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, isTargetAirplaneModeEnabled ? 1 : 0 );
	    	}
	    	else
	    	{
	    		Settings.System.putInt( insContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isTargetAirplaneModeEnabled ? 1 : 0 );
	    	}
	    	
	    	// broadcast an intent to inform
	    	Intent loIntent = new Intent( Intent.ACTION_AIRPLANE_MODE_CHANGED );
	    	// The boolean "state" extra carries the new value for receivers of
	    	// ACTION_AIRPLANE_MODE_CHANGED.
	    	loIntent.putExtra( "state", isTargetAirplaneModeEnabled );
	    	
	    	insContext.sendBroadcast( loIntent );
		}
		else if ( ToggleAirplaneExecutionMode.SettingsAsRoot == executionMode )
		{
			// A final copy is needed so that the anonymous RootCommand below can capture the
			// target value.
			final boolean loFinalIsTargetAirplaneModeEnabled = isTargetAirplaneModeEnabled;
			
			// The root commands run on a new thread, so execute returns before they finish. Their
			// outcome never reaches the caller.
			executionThread = new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					// Locking on the action instance makes overlapping executions of the same
					// action run their root commands one after another.
					synchronized (SetAirplaneModeAction.this)
					{
						RootCommand loRootCommand = new RootCommand()
						{
							@Override
							protected ArrayList<String> getCommands()
							{
								ArrayList<String> loCommands = new ArrayList<>();
								
								// Two commands run in order. The first writes the global setting,
								// and the second broadcasts the change with a boolean --ez state
								// extra that matches the target.
								if ( loFinalIsTargetAirplaneModeEnabled )
								{
							    	loCommands.add( "settings put global airplane_mode_on 1" );
	
							    	// broadcast an intent to inform
							    	loCommands.add( "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true" );
								}
								else
								{
							    	loCommands.add( "settings put global airplane_mode_on 0" );
							    	
							    	// broadcast an intent to inform
							    	loCommands.add( "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false" );
								}
								
								return loCommands;
							}
			    			
			    		};
			    		
			    		loRootCommand.execute();
					}
				}
			} );
			
			try
			{
				executionThread.start();
			}
			catch ( Exception loException )
			{
				// A failure to start the thread is only logged, and execute still returns
				// normally.
				LogServices.error( "Exception when starting toggle airplane mode thread", loException );
			}
		}
		else if ( ToggleAirplaneExecutionMode.Unsupported == executionMode )
		{
			String lsErrorMessage = CommonUtils.getString( R.string.airplane_mode_toggling_is_not_supported_on_device );
			LogServices.error( "Error toggling airplane mode. Unsupported execution mode" );
			
			// Only this mode reports failure to the caller, through ActionFailedException carrying
			// a localized message.
			throw new ActionFailedException( this, lsErrorMessage );
		}
	}
	
//=================================================================================================================
	public enum ToggleAirplaneExecutionMode
	{
		Normal,
		SettingsAsRoot,
		Unsupported
	}
	/**
	 * Normal is the default, and the constructor may replace it when root is available.
	 */
	private ToggleAirplaneExecutionMode executionMode = ToggleAirplaneExecutionMode.Normal; 
	/**
	 * This holds the most recently started root thread, and each SettingsAsRoot execution replaces
	 * it.
	 */
	private Thread executionThread = null;

//=================================================================================================================
	@Override
	public int getDisplayNameResId() {
		return R.string.action_display_name_set_airplane_mode_action;
	}
//=================================================================================================================
	@Override
	public String getActionName()
	{
		// A fixed English name, unlike the localized display name above.
		return "Set Airplane Mode Action";
	}
	
	//=================================================================================================================
	@Override
	public boolean isEditable() {
		return true;
	}
	
}
//*******************************************************************************************************************
