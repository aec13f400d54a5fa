/*
 * Base for handlers that each carry out one command text through execute. buildCommand is a shared
 * helper that turns a settings table, a name and a value into a "settings put" shell line. For
 * example, (global, "airplane_mode_on", "1") gives "settings put global airplane_mode_on 1".
 */
package DorneRio.Actions.automateitextension;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;

import android.content.Context;


import java.io.File;

/*
 * Abstract command message handler
 */
public abstract class MessageHandler
{
//=================================================================================================================
	public enum SettingType
	{
		secure,
		global
	}
	
//=================================================================================================================
	abstract public void execute( Context insContext, String isCommandText );
	
//=================================================================================================================
	public String buildCommand(
								  SettingType ineSettingType,
								  String isSettingName,
								  String isSettingValue
								 )
	{
		StringBuilder lsbCommand = new StringBuilder();
		
		lsbCommand.append( "settings put " );
		
		// The default branch writes the system table. Neither secure nor global reaches it.
		switch ( ineSettingType )
    	{
    		case secure:
    		{
    			lsbCommand.append( "secure" );
    			break;
    		}
    		case global:
    		{
    			lsbCommand.append( "global" );
    			break;
    		}
    		default:
    		{
    			lsbCommand.append( "system" );
    		}
    	}
		
		lsbCommand.append( " " );
		lsbCommand.append( isSettingName );
		lsbCommand.append( " " );
		lsbCommand.append( isSettingValue );
		
		String lsCommand = lsbCommand.toString();
		
		// The settings command is only usable when /system/framework/settings.jar exists
		boolean isExistsSettingsJar = false;
		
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
		
		// With no app context, or no settings.jar, the caller gets a harmless echo line that
		// prints the intended command instead of running it.
		if ( ! isExistsSettingsJar )
		{
			return "echo \"can't run command " + lsCommand + "\"";
		}
		
		return lsCommand;
	}
}
