/*
 * Restarts the gesture listener service when this broadcast arrives, without adding a trigger. It
 * passes null so the service reloads its saved trigger counts.
 */
package com.lorlara.dornerio.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppUpgradeReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Log.v("DorneRioWear", "AppUpgradeReceiver.onReceive");
		
		// restart the gesture listener from its persisted state
		WearGestureListenerService.startGestureService(context, null, false);
	}
}
