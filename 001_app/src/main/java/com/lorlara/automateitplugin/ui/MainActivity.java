/*
 * Shows the plugin's actions and triggers, each as a DorneRioPluginViewField built from a class
 * found by PluginClassScanner, plus an install button whose state depends on whether either host
 * package is installed. onCreate sets up the layout, the button and both lists once. onResume
 * refreshes every field view in both lists and registers packageReceiver for package-added and
 * package-removed broadcasts. onPause unregisters the receiver and clears the field, so
 * registration follows the time the activity is in the foreground.
 */
package com.lorlara.automateitplugin.ui;

import app.tasks.MultiActionReceiver;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.automation.ui.ActionClickListener;

import com.lorlara.automateitplugin.internal.PluginClassScanner;
import com.lorlara.automateitplugin.sdk.DorneRioPluginAction;
import com.lorlara.automateitplugin.sdk.DorneRioPluginTrigger;

import java.util.ArrayList;

public final class MainActivity extends AppCompatActivity
{
	public static final int DEFAULT_VALUE;
	
	static
	{
		DEFAULT_VALUE = 0;
	}
	
	public MultiActionReceiver packageReceiver;
	
	
	public final void populateActions()
	{
		final ArrayList actions = PluginClassScanner.findSubclasses(this, DorneRioPluginAction.class);
		final LinearLayout listActions = (LinearLayout) findViewById(  DorneRio.mainPackage.R.id.listActions );
		// Clearing first lets repeated calls rebuild the list instead of appending duplicates.
		listActions.removeAllViews();
		if	( actions.size() > 0 )
		{
			for ( Object action : actions )
			{
				try
				{
					// A class that cannot be instantiated is logged and skipped.
					listActions.addView( new DorneRioPluginViewField( this, (DorneRioPluginAction) ((Class) action).newInstance() ) );
				}
				catch( Exception e )
				{
					Log.e( "MainActivity", "Unable to instantiate plugin action " + action, e );
				}
			}
		}
		
		View noActionsView = findViewById( DorneRio.mainPackage.R.id.txtNoActionsAvailable );
		// Visibility follows the child count, not the scan size: if all three found classes fail
		// to instantiate, the empty-list message still shows.
		if	( listActions.getChildCount() > 0 )
		{
			noActionsView.setVisibility( View.GONE );
		}
		else
		{
			noActionsView.setVisibility( View.VISIBLE );
		}
	}
	
	public final void populateTriggers()
	{
		final ArrayList triggers = PluginClassScanner.findSubclasses(this, DorneRioPluginTrigger.class);
		final LinearLayout listTriggers = (LinearLayout) findViewById( DorneRio.mainPackage.R.id.listTriggers );
		listTriggers.removeAllViews();
		if	( triggers.size() > 0 )
		{
			for ( Object trigger : triggers )
			{
				try
				{
					listTriggers.addView( new DorneRioPluginViewField( this, (DorneRioPluginTrigger) ((Class) trigger).newInstance() ) );
				}
				catch( Exception e )
				{
					Log.e( "MainActivity", "Unable to instantiate plugin trigger " + trigger, e );
				}
			}
		}
		
		final View noTriggersView = findViewById( DorneRio.mainPackage.R.id.txtNoTriggersAvailable );
		if	( listTriggers.getChildCount() > 0 )
		{
			noTriggersView.setVisibility( View.GONE );
		}
		else
		{
			noTriggersView.setVisibility( View.VISIBLE );
		}
	}
	
	/**
	 * Refreshes each DorneRioPluginViewField child of the given container in place and removes
	 * nothing; other child views are left untouched.
	 */
	public final void removePluginViews( int viewsContainerId )
	{
		LinearLayout layout = (LinearLayout) findViewById( viewsContainerId );
		
		for	( int index = 0; index < layout.getChildCount(); index++ )
		{
			if	( DorneRioPluginViewField.class.isInstance( layout.getChildAt( index ) ) )
			{
				((DorneRioPluginViewField) layout.getChildAt( index )).refresh();
			}
		}
	}
	
	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( DorneRio.mainPackage.R.layout.plugin_main_activity );
		Button installButton = (Button) findViewById( DorneRio.mainPackage.R.id.btnInstallDorneRio );
		installButton.setOnClickListener( new ActionClickListener( this, 4 ) );
		updateInstallButton();
		populateTriggers();
		populateActions();
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		
		// Resetting the field to null is what lets the next onResume register a fresh receiver;
		// any exception from unregistering is ignored.
		if	( packageReceiver != null )
		{
			try
			{
				unregisterReceiver( packageReceiver );
			}
			catch( Exception e )
			{
				;
			}
			packageReceiver = null;
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		removePluginViews( DorneRio.mainPackage.R.id.listActions );
		removePluginViews( DorneRio.mainPackage.R.id.listTriggers );
		
		if	( packageReceiver == null )
		{
			packageReceiver = new MultiActionReceiver(this, 4);
			IntentFilter filter = new IntentFilter();
			filter.addAction( "android.intent.action.PACKAGE_ADDED" );
			filter.addAction( "android.intent.action.PACKAGE_REMOVED" );
			filter.addDataScheme( "package" );
			registerReceiver( packageReceiver, filter );
		}
	}
	
	/**
	 * Looks up two host package names in turn; the button shows the install text and is enabled
	 * only when both lookups throw, and it shows the installed text and is disabled as soon as one
	 * lookup succeeds.
	 */
	public final void updateInstallButton()
	{
		Button installButton = (Button) findViewById( DorneRio.mainPackage.R.id.btnInstallDorneRio );
		try
		{
			getPackageManager().getPackageInfo( "DorneRio.mainPackage", 0 );
		}
		catch( Exception e )
		{
			try
			{
				getPackageManager().getPackageInfo( "DorneRioPro.mainPackage", 0 );
			}
			catch( Exception e2 )
			{
				// DorneRio is not installed
				installButton.setText( DorneRio.mainPackage.R.string.install_app_button_text );
				installButton.setEnabled( true );
				return;
			}
		}
		// DorneRio is installed
		installButton.setText( DorneRio.mainPackage.R.string.installed_app_button_text );
		installButton.setEnabled( false );
	}
}
