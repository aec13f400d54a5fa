/*
 * Receives broadcast messages from the host automation app and routes each one by its
 * "extra_msg_type" extra. The message types cover listing the plugin's actions and triggers,
 * running an action, starting or stopping a trigger, running setup for either kind, and writing a
 * log dump for a bug report. Plugin classes are either found by PluginClassScanner or loaded by
 * the name in "extra_class_name", and are built with their no-argument constructor. Trigger
 * instances stay in the static listeningTriggers map, keyed by trigger id, from a start message
 * until the matching stop message.
 */
package com.lorlara.automateitplugin;


import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.lorlara.automateitplugin.internal.DataFieldsSerializer;
import com.lorlara.automateitplugin.internal.PluginClassScanner;
import com.lorlara.automateitplugin.sdk.DorneRioPluginAction;
import com.lorlara.automateitplugin.sdk.DorneRioPluginTrigger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class DorneRioPluginGateway extends BroadcastReceiver
{
	/**
	 * Holds each trigger started by a start-listening message, keyed by its boxed long id, so that
	 * the stop message, which carries only the id, can reach the same instance; being static, the
	 * map outlives each broadcast for as long as the process lives.
	 */
	public static final HashMap listeningTriggers;
	
	static
	{
		listeningTriggers = new HashMap();
	}
	
	
	@Override
	public final void onReceive( Context context, final Intent gatewayMessage )
	{
		String msgType = gatewayMessage.getStringExtra( "extra_msg_type" );
		Log.d( "DorneRioPlugin", "DorneRioPluginGateway.onReceive {Intent=" + gatewayMessage.getAction() + ", msg=" + msgType + ", Package=" + context.getPackageName() + "}" );
		// Result extras carry across the receivers of an ordered broadcast, so each list is read
		// back first and then extended rather than replaced; this keeps entries that earlier
		// receivers in the chain already added.
		if	( "msg_type_get_actions_and_triggers".equals( msgType ) )
		{
			// Add Actions we supplied to the BroadcastReceiver result of the intent
			ArrayList actions = PluginClassScanner.findSubclasses( context, DorneRioPluginAction.class );
			// getResultExtras(true) creates an empty result bundle when none exists yet, so
			// resultExtras is never null here.
			final Bundle resultExtras = getResultExtras( true );
			ArrayList<String> actionsArrayList = resultExtras.getStringArrayList( "extra_plugins_actions_response" );
			if	( actionsArrayList == null )
			{
				actionsArrayList = new ArrayList<String>();
			}
			for ( Object action : actions )
			{
				try
				{
					// Each class is instantiated with its no-argument constructor and adds the
					// string form of its metadata; a class that fails to instantiate or describe
					// itself is logged and skipped, so one broken item does not drop the others.
					actionsArrayList.add( ((DorneRioPluginAction) ((Class) action).newInstance()).getMetadata( context ).toString() );
				}
				catch( Exception e )
				{
					Log.e( "DorneRioPlugin", "Error getting plugin action metadata", e );
				}
			}
			resultExtras.putStringArrayList( "extra_plugins_actions_response", actionsArrayList );
			
			// Add Triggers we supplied to the BroadcastReceiver result of the intent
			ArrayList triggers = PluginClassScanner.findSubclasses( context, DorneRioPluginTrigger.class );
			// This is the same result bundle as above, so actions and triggers go back in one
			// reply under separate keys.
			final Bundle triggersResultExtras = getResultExtras( true );
			ArrayList<String> triggersArrayList = triggersResultExtras.getStringArrayList( "extra_plugins_triggers_response" );
			if	( triggersArrayList == null )
			{
				triggersArrayList = new ArrayList<String>();
			}
			for ( Object trigger : triggers )
			{
				try
				{
					triggersArrayList.add( ((DorneRioPluginTrigger) ((Class) trigger).newInstance()).getMetadata( context ).toString() );
				}
				catch( Exception e )
				{
					Log.e( "DorneRioPlugin", "Error getting plugin trigger metadata", e );
				}
			}
			triggersResultExtras.putStringArrayList( "extra_plugins_triggers_response", triggersArrayList );
		}
		else if	( "msg_type_do_action".equals( msgType ) )
		{
			// Plugin code gets the application context rather than the receiver's context, and the
			// application context stays usable after onReceive returns.
			context = context.getApplicationContext();
			final Bundle bundle = gatewayMessage.getExtras();
			// The named class is loaded and instantiated afresh for every action, and its fields
			// are rebuilt from the JSON in "extra_action_data"; any failure, including a wrong
			// class name or a class that is not an action, only reaches the log.
			try
			{
				((DorneRioPluginAction) Class.forName( bundle.getString( "extra_class_name" ) ).newInstance()).doAction( context, DataFieldsSerializer.fromJson( bundle.getString( "extra_action_data" ) ) );
			}
			catch( Exception e )
			{
				Log.e( "DorneRioPlugin", "Error executing plugin action", e );
			}
		}
		else if	( "msg_type_start_listening".equals( msgType ) )
		{
			context = context.getApplicationContext();
			final Bundle bundle = gatewayMessage.getExtras();
			try
			{
				// getLong returns 0 when the id extra is missing, so every such trigger is stored
				// under key 0.
				long id = bundle.getLong( "extra_trigger_id" );
				DorneRioPluginTrigger trigger = (DorneRioPluginTrigger) Class.forName( bundle.getString( "extra_class_name" ) ).newInstance();
				trigger.startListening( context, id, DataFieldsSerializer.fromJson( bundle.getString( "extra_trigger_data" ) ) );
				// The trigger is stored only after startListening returns normally, so a trigger
				// that throws is never kept; a repeated id replaces the instance stored under it.
				listeningTriggers.put( Long.valueOf( id ), trigger );
			}
			catch( Exception e )
			{
				Log.e( "DorneRioPlugin", "Error start listening to trigger {" + e.getMessage() + "}" );
			}
		}
		else if	( "msg_type_stop_listening".equals( msgType ) )
		{
			context = context.getApplicationContext();
			final Bundle bundle = gatewayMessage.getExtras();
			try
			{
				if	( listeningTriggers != null )
				{
					long id = bundle.getLong( "extra_trigger_id" );
					DorneRioPluginTrigger trigger = (DorneRioPluginTrigger) listeningTriggers.get(Long.valueOf( id ));
					// For an unknown id, such as one whose start failed, stopListening is skipped
					// and the remove below changes nothing.
					if	( trigger != null )
					{
						trigger.stopListening( context );
					}
					listeningTriggers.remove( Long.valueOf( id ) );
				}
			}
			catch( Exception e )
			{
				Log.e( "DorneRioPlugin", "Error stop listening to trigger {" + e.getMessage() + "}" );
			}
		}
		else if	( "msg_type_perform_setup".equals( msgType ) )
		{
			context = context.getApplicationContext();
			final Bundle bundle = gatewayMessage.getExtras();
			try
			{
				final Class rulesClass = Class.forName( bundle.getString( "extra_class_name" ) );
				final Object item = rulesClass.newInstance();
				// The loaded class may be either kind, so isInstance picks the matching
				// performSetup; a class of neither kind is created and then dropped without any
				// call.
				if	( DorneRioPluginAction.class.isInstance( item ) )
				{
					((DorneRioPluginAction) item).performSetup( context );
				}
				else if	( DorneRioPluginTrigger.class.isInstance( item ) )
				{
					((DorneRioPluginTrigger) item).performSetup( context );
				}
			}
			catch( Exception e )
			{
				Log.e( "DorneRioPlugin", "Error performing setup for item " + bundle, e );
			}
		}
		else if	( "msg_type_create_bug_report".equals( msgType ) )
		{
			context = context.getApplicationContext();
			final Bundle bundle = gatewayMessage.getExtras();
			// When the output folder extra is missing, this message does nothing.
			final String outputFolder = bundle.getString( "extra_output_folder" );
			if	( outputFolder != null )
			{
				Log.i( "DorneRioPlugin", "Creating bug report for plugin (" + context.getPackageName() + ")" );
				// Getting plugin vers and dump it to logcat
				try
				{
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
					Log.i( "DorneRioPlugin", context.getPackageName() + " App Version Name: " + packageInfo.versionName );
					Log.i( "DorneRioPlugin", context.getPackageName() + " App Version Code: " + packageInfo.versionCode );
				}
				catch( Exception e )
				{
					Log.e( "DorneRioPlugin", "Error getting package info for plugin " + context.getPackageName(), e );
				}
				// Export the logcat to a file
				try
				{
					// Create the logcat file
					String filePath = outputFolder + context.getPackageName() + ".logcat.txt";
					(new File( filePath )).createNewFile();
					Log.i( "DorneRioPlugin", "createLogcatFile: Getting logcat to file " + filePath );
					// The folder is joined to the package name with no separator added, so it must
					// already end in one: "out/" with package "a.b" gives "out/a.b.logcat.txt".
					// The flag -d dumps the log buffer and exits, -f writes the output to that
					// file and -v time adds timestamps; exec starts the process and returns
					// without waiting for it to finish.
					Runtime.getRuntime().exec( new String[] { "logcat", "-v", "time", "-d", "-f", filePath } );
				}
				catch( Exception e )
				{
					Log.e( "DorneRioPlugin", "Failed getting plugin logcat", e );
				}
			}
		}
		else
		{
			// An unknown or missing message type is only logged, and no result is set.
			Log.w( "DorneRioPlugin", "Unrecognized message received by plugin (" + msgType + ")" );
		}
	}
}
