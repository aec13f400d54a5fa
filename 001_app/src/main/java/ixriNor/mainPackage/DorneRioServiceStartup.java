package ixriNor.mainPackage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppLog;
import app.listeners.ServiceStarter;

import java.util.List;


/**
 * Responsible for managing the starting of DorneRio service -- the core of all automation actions.
 */
public class DorneRioServiceStartup extends BroadcastReceiver
{
	/**
	 * Set false by runStartupPhases once startup completes.
	 */
	public static boolean	duringBoot;

	/**
	 * Each call starts a new thread. The lock covers only creating it, not the ServiceStarter
	 * work.
	 */
	public static synchronized void startServiceThread(final Context context, boolean duringBoot, boolean delayedService, boolean verifyServiceThreadNotAlreadyStarting)
	{
		// Create a new thread everytime an Intent arrives
		ServiceStarter stratupThreadInstance = new ServiceStarter(context, duringBoot, delayedService, verifyServiceThreadNotAlreadyStarting);
		Thread thread = new Thread(stratupThreadInstance);
		thread.start();
	}

	public static synchronized boolean isDuringBoot()
	{
		return duringBoot;
	}

	/**
	 * Check if this is the service process and not UI process
	 * @return
	 */
	public static boolean isServiceProcess()
	{
		// With no context stored yet, this is never treated as the service process.
		Context appContext = AppContextHolder.appContext;
		if (appContext != null)
		{
			// Get the pid of this process
			int pid = android.os.Process.myPid();

			// Get the running processes info
			ActivityManager activityManager = (ActivityManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			// May return null; then the live service instance decides.
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses != null)
			{
				// Iterate the running processes to verify this process
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
				{
					if ((pid == appProcess.pid))
					{
						// The service process is recognised by a name ending in "service". A
						// matching pid with any other name gives false.
						if (appProcess.processName.endsWith("service"))
							return true;
					}
				}
				return false;
			}
			else
			{
				// Assume this is the service
				return (DorneRioService.serviceInstance != null);
			}
		}
		return false;
	}

	/**
	 * Determine the running state of the DorneRio service
	 */
	public static boolean isServiceRunning()
	{
		// Uses the same class lock as the synchronized static methods.
		synchronized (DorneRioServiceStartup.class)
		{
			// In the service process itself the service instance tells it
			if (isServiceProcess() && (DorneRioService.serviceInstance != null))
				return true;

			// Check the service manager for running services
			Context appContext = AppContextHolder.appContext;
			if (appContext != null)
			{
				ActivityManager manager = (ActivityManager) appContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
				// Matching both class name and package excludes a same-named class from another
				// package.
				for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
				{
					if (DorneRioService.class.getName().equals(service.service.getClassName()))
					{
						if (AppContextHolder.appContext.getPackageName().equals(service.service.getPackageName()))
							return true;
					}
				}
			}
		}

		return false;
	}

	public static synchronized void setIsDuringBoot(boolean duringBoot)
	{
		DorneRioServiceStartup.duringBoot = duringBoot;
	}

	public static synchronized void startDorneRioService(final Context context, boolean isBoot, boolean delayedService)
	{
		startServiceThread(context, isBoot, delayedService, false);
	}

	public static synchronized void stopDorneRioService(boolean isDuringBoot)
	{
		if (isDuringBoot)
		{
			MessagesFromAppToService.sendMessage(200, null);
		}
		else
		{
			MessagesFromAppToService.sendMessage(204, null);
		}
	}

	// An implementation of the BroadcastReceiver
	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		AppLog.d("DorneRioServiceStartup::onReceive " + intent.toString());

		// Boot starts the service with isBoot true and no check against a starter already running.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			startDorneRioService(context, true, false);
		}
		else if (intent.getAction().equals("com.lorlara.dornerio.START_DORNERIO_SERVICE"))
		{
			// isBoot defaults to true when the extra is missing. Unlike boot, this asks the
			// starter to verify one is not already starting.
			boolean isBoot = intent.getBooleanExtra("isBoot", true);
			startServiceThread(context, isBoot, false, true);
		}
		else
		{
			AppLog.w("DorneRioServiceStartup:" + intent.getAction());
		}
	}
}
