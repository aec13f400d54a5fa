package ixriNor.mainPackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.core.AppLog;

import java.io.File;


/**
 * Responsible for receiving an event from the operating system that DorneRio was updated, and 
 * thus, re-starting the DorneRio service 
 * 
 */

public class DorneRioUpgradeReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		try
		{
			// Stored before starting the service, since the startup code reads this holder.
			AppContextHolder.appContext = context.getApplicationContext();
			AppLog.d("DorneRio package updated. Starting service");
			// Wipe old rules log
			File log24h = new File(context.getFilesDir(), "rule2468135710101.log");
			if (log24h.exists()) {
				log24h.delete();
			}
			// Restart service
			DorneRioServiceStartup.startDorneRioService(context.getApplicationContext(), false, false);
		}
		catch (Exception e) {
			// Any failure is only logged, so the receiver never throws.
			Log.e("DorneRio", "Error handling app upgrade", e);
		}
	}
}
