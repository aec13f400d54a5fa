/*
 * Keeps gesture classification running under two trigger counts: triggers that need the screen on
 * and triggers that work with it off. A start command carrying the screen flag may increment a
 * count. One without it (a null intent after a sticky restart, or a restart request) reloads the
 * counts from a private file instead. Classification runs when any screen-off trigger exists, or
 * when a screen-on trigger exists and the display is on; GestureRecognitionService is bound with
 * batching when first needed. The counts are written back after each start command, and display
 * changes re-run that check.
 */
package com.lorlara.dornerio.wear;

import common.ScreenStateListener;
import common.ServiceRegistry;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lorlara.gesturerecognition.gestures.GestureRecognitionService;
import com.lorlara.gesturerecognition.gestures.IGestureRecognitionService;

import connection.GestureServiceConnection;

import gesture.GestureRecognitionClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import components.GestureRecognitionCallback;
import components.GestureServiceBinder;

public class WearGestureListenerService extends Service implements DisplayManager.DisplayListener, 
	ScreenStateListener
{
	public GestureRecognitionClient gestureClient;
	public GestureRecognitionCallback gestureCallback;
	public GestureServiceConnection serviceConnection;
	/**
	 * Number of triggers registered with the screen flag true, persisted as the first field of the
	 * state file.
	 */
	public Integer screenOnTriggerCount = 0;
	/**
	 * Number of triggers that classify regardless of screen state, persisted as the second field
	 * of the state file.
	 */
	public Integer screenOffTriggerCount = 0;
	/** The recognition service while bound (set by its connections); deletes recorded samples. */
	public IGestureRecognitionService recognitionService;
	
	/**
	 * Starts the gesture listener service.
	 * @param context The launch context
	 * @param onlyWhenScreenIsOn If set to null, then the listener state is
	 * loaded from the persisted state. If set true, then gestures are classified
	 * only while the screen is on, otherwise regardless of the screen state.
	 * @param isNewTrigger If true, then this trigger is counted in addition to
	 * the already registered ones. Otherwise, it is assumed that this call is not
	 * a new trigger but rather just ensuring the service is running in the correct state.
	 */
	public static void startGestureService(Context context, Boolean onlyWhenScreenIsOn, boolean isNewTrigger)
	{
		Intent startGestureListenIntent = new Intent(context, WearGestureListenerService.class);
		// Leaving the extra out is what makes onStartCommand reload the persisted counts instead
		// of counting a trigger.
		if (null != onlyWhenScreenIsOn)
		{
			startGestureListenIntent.putExtra("extra_only_when_screen_on", onlyWhenScreenIsOn);
		}
		
		startGestureListenIntent.putExtra("extra_is_new_trigger", isNewTrigger);
		context.startService(startGestureListenIntent);
	}
	
	@Override 
	public final void onCreate() 
	{
		super.onCreate();
		
		Log.v("DorneRioWear", "WearGestureListenerService.onCreate");
		
		if(gestureCallback == null)
		{
			gestureCallback = new GestureRecognitionCallback(this, 1);
		}
		
		DisplayManager displayManager = (DisplayManager)getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
		// Display changes arrive through a Handler created here, and onDisplayChanged uses them to
		// resume or pause classification for screen-on triggers.
		displayManager.registerDisplayListener(this, new Handler());
		
		// keep track of the running service instances
		Hashtable services = ServiceRegistry.services;
		synchronized(services)
		{
			// The instance is keyed by its hash code; onDestroy removes it through
			// ServiceRegistry.removeService.
			services.put(hashCode(), this);
		}
	}
	
	@Override
	public final IBinder onBind(Intent intent)
	{
		return new GestureServiceBinder(this);
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.v("DorneRioWear", "WearGestureListenerService.onStartCommand");
		
		synchronized(this)
		{
			// A flag with is_new_trigger false, as sent when the screen turns on, changes no count
			// but still re-runs the start check and persists.
			if (null != intent && intent.hasExtra("extra_only_when_screen_on"))
			{
				synchronized(screenOnTriggerCount)
				{
					if (intent.getBooleanExtra("extra_is_new_trigger", false))
					{
						// A false flag counts as a screen-off trigger and true as a screen-on one.
						// For example, one start with true and one with false give counts 1 and 1.
						if (!intent.getBooleanExtra("extra_only_when_screen_on", true))
						{
							synchronized (screenOffTriggerCount)
							{
								screenOffTriggerCount += 1;
							}
						}
						else
						{
							synchronized (screenOnTriggerCount)
							{
								screenOnTriggerCount += 1;
							}
						}
					}
				}
			}
			else
			{
				// With no flag or no intent, the counts are replaced by the saved ones, or kept as
				// they are if no file exists yet.
				loadServiceState();
			}
			
			Log.d("DorneRioWear", "WearGestureListenerService.onStartCommand (" + screenOnTriggerCount 
					+ "," + screenOffTriggerCount + ")");
			// Example: counts 1;0 with the display dozing start nothing, while counts 0;1 start
			// classification whatever the screen state.
			if (0 < screenOffTriggerCount || 
				(0 < screenOnTriggerCount && isScreenOn()))
			{
				// An existing client is reused at once. With neither a client nor a connection,
				// the recognition service is bound with batching on. When a connection exists but
				// no client is set yet, nothing is done here.
				if (gestureClient != null)
				{
					startGestureClassification();
				}
				else if (null == serviceConnection)
				{
					GestureServiceConnection localConnection = new GestureServiceConnection(this, 2);
					// The field is set before binding, so a start command arriving before the
					// connection completes does not bind a second time.
					this.serviceConnection = localConnection;
					Intent serviceIntent = new Intent(this, GestureRecognitionService.class);
					serviceIntent.putExtra("extra_use_batching", true);
					bindService(serviceIntent, localConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
		
		// Runs after each start command, outside the lock, so the file reflects the counts left by
		// the latest command.
		persistServiceState();
		
		return START_STICKY;
	}
	
	public final void startGestureClassification()
	{
		try
		{
			Log.v("DorneRioWear", "WearGestureListenerService.startGestureRecognitionClassification");
			// The callback is registered before classification starts.
			gestureClient.setCallback(GestureRecognitionCallback.asRemoteCallback(gestureCallback));
			
			// listen for all recorded gestures under the default group
			gestureClient.startClassification("default", true);
		}
		catch(RemoteException ex)
		{
			Log.e("DorneRioWear", "Error handling bind service connected", ex);
		}
	}
	
	/**
	 * Stops classifying while keeping the binding, so that a later start command can resume at once
	 * (screen-on triggers only, with the screen off).
	 */
	public static void stopClassification(WearGestureListenerService service)
	{
		if(service.gestureClient != null)
		{
			try
			{
				service.gestureClient.stopClassification();
			}
			catch(RemoteException ex)
			{
				Log.e("DorneRioWear", "Error stop classifying gestures");
			}
		}
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		
		Log.v("DorneRioWear", "WearGestureListenerService.onDestroy");
		
		Log.v("DorneRioWear", "WearGestureListenerService.stopGestureRecognitionClassification");
		// Teardown undoes onCreate and the start path: classification stops, the recognition
		// binding is released, the registry entry is removed and display updates stop.
		if(gestureClient != null)
		{
			try
			{
				gestureClient.stopClassification();
			}
			catch(RemoteException ex)
			{
				Log.e("DorneRioWear", "Error stop classifying gestures");
			}
		}
		
		if(null != serviceConnection)
		{
			synchronized(this)
			{
				unbindService(serviceConnection);
			}
		}
		
		// service no longer running, so remove it from the registry
		ServiceRegistry.removeService(this);
		
		((DisplayManager)getApplicationContext().getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(this);
	}

	@Override
	public final void onDisplayAdded(int displayId)
	{
		return;
	}

	@Override
	public final void onDisplayChanged(int displayId)
	{
		// Only screen-on triggers depend on the display, so display changes are ignored while none
		// are registered.
		if (0 < screenOnTriggerCount)
		{
			DisplayManager displayManager = (DisplayManager)getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
	    	Display display = displayManager.getDisplay(displayId);
	    	if (display != null)
	    	{
	    	    int state = display.getState();
	    	    Log.v("DorneRioWear", "WearGestureListenerService.DisplayState: " + state);
	    	    if (Display.STATE_ON == state)
	    	    {
	    	    	// Screen on: a start command with the flag true and no new trigger re-checks
	    	    	// and resumes classification without changing the counts.
	    	    	WearGestureListenerService.startGestureService(this, true, false);
	    	    }
	    	    else if (Display.STATE_OFF == state || Display.STATE_DOZE == state || 
	    	    		Display.STATE_DOZE_SUSPEND == state)
	    	    {
	    	    	// Off or dozing: binds to this service and hands the pause to
	    	    	// StopMonitoringConnection with true and false, where the stop message passes
	    	    	// true and true.
	    	    	Intent serviceIntent = new Intent(this, WearGestureListenerService.class);
	    	    	bindService(serviceIntent, 
	    	    			new StopMonitoringConnection(true, false, this), 
	    	    			Context.BIND_AUTO_CREATE);
	    	    }
	    	}
		}
	}

	@Override
	public final void onDisplayRemoved(int displayId)
	{
		return;
	}
	
	public final void persistServiceState()
	{
		try
		{
			FileOutputStream fos = openFileOutput("gesture_service_state", Context.MODE_PRIVATE);
			// Plain text "on;off", for example "2;1", replacing the previous file contents.
			String serviceState = screenOnTriggerCount + ";" + screenOffTriggerCount;
			fos.write(serviceState.getBytes());
			fos.close();
			Log.d("DorneRioWear", "WearGestureListenerService.persistServiceState(" + serviceState + ")");
		}
		catch (IOException ex)
		{
			Log.e("DorneRioWear", "Error persisting wear gesture service to file", ex);
		}
	}
	
	public final void loadServiceState()
	{
		try
		{
			FileInputStream fis = openFileInput("gesture_service_state");
			// Reads at most 20 bytes in a single call.
			byte[] data = new byte[20];
			int bytesRead = fis.read(data);
			fis.close();
			// An empty file makes read return -1, so this throws StringIndexOutOfBoundsException,
			// which is caught below as an IndexOutOfBoundsException.
			String serviceState = new String(data, 0, bytesRead);
			String[] serviceStateParts = serviceState.split(";");
			// Example: "3;2" gives 3 screen-on and 2 screen-off triggers. Text without ';' fails
			// at index 1, which keeps the old off count although the on count has already been
			// updated.
			screenOnTriggerCount = Integer.parseInt(serviceStateParts[0]);
			screenOffTriggerCount = Integer.parseInt(serviceStateParts[1]);
			Log.d("DorneRioWear", "WearGestureListenerService.loadServiceState(" + serviceState + ")");
		}
		catch (FileNotFoundException ex)
		{
			/* if file not found, then use existing values */
		}
		catch (IOException ex)
		{
			Log.e("DorneRioWear", "Error loading wear gesture service state from file", ex);
		}
		catch (NumberFormatException | IndexOutOfBoundsException ex)
		{
			Log.e("DorneRioWear", "Error parsing wear gesture service state from file", ex);
		}
	}

	public final boolean isScreenOn()
	{
		WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// Only STATE_ON counts as on. Doze states count as off, which matches how onDisplayChanged
		// pauses for them.
		if (Display.STATE_ON == display.getState())
		{
			Log.v("DorneRioWear", "WearGestureListenerService.isScreenOn (true)");
			return true;
		}
		
		Log.v("DorneRioWear", "WearGestureListenerService.isScreenOn (false)");
		return false;
	}
}
