/*
 * A started service that registers one BatteryChangedReceiver for battery-changed broadcasts on
 * its first start command and unregisters it when destroyed. The wearable message listener starts
 * and stops it.
 */
package com.lorlara.dornerio.wear;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import components.BatteryLevelListener;
import components.BatteryChangedReceiver;

public class BatteryStateMonitorService extends Service
{
	public int batteryLevel = -1;
	public BatteryChangedReceiver batteryReceiver;
	public BatteryLevelListener batteryListener = new BatteryLevelListener(this, 0);
	
	@Override
	public final IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		 Log.d("DorneRioWear", "Battery monitor service starting...");
		
		// Repeated start commands reach the same instance, so the null check keeps the receiver
		// from being registered more than once.
		if (null == batteryReceiver)
		{
			batteryReceiver = new BatteryChangedReceiver(this, 0);
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, which keeps
		// monitoring alive until a stop message arrives.
		return START_STICKY;
	}
	
	@Override
	public final void onDestroy()
	{
		try
		{
			if (null != batteryReceiver)
			{
				unregisterReceiver(batteryReceiver);
				batteryReceiver = null;
			}
			
			if (null != batteryListener)
			{
				batteryListener = null;
			}
		}
		catch (Exception ex) {}
		
		Log.d("DorneRioWear", "Battery monitor service destroyed");
		super.onDestroy();
	}
}
