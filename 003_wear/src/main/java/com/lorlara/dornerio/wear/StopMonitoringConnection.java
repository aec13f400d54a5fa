/*
 * Releases one monitoring request on the gesture listener service once bound, then unbinds. It
 * lowers the screen-on or screen-off trigger count, never below zero. It stops the service when
 * both counts are zero, or stops classification when only screen-on requests remain and the screen
 * is off. The state is persisted either way.
 */
package com.lorlara.dornerio.wear;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import components.GestureServiceBinder;

class StopMonitoringConnection implements ServiceConnection {
	final Boolean screenOnOnly;
	final boolean isNewTrigger;
	final Context context;

	StopMonitoringConnection(Boolean screenOnOnly,
			boolean isNewTrigger, Context context) {
		this.screenOnOnly = screenOnOnly;
		this.isNewTrigger = isNewTrigger;
		this.context = context;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		GestureServiceBinder binder = (GestureServiceBinder) service;
		// Unboxing screenOnOnly throws NullPointerException if the connection was built with null.
		boolean b = screenOnOnly;
		boolean c = isNewTrigger;
		synchronized (binder.owner.screenOnTriggerCount) {
			synchronized (binder.owner.screenOffTriggerCount) {
				if (b) {
					// A screen-on request that is not a new trigger leaves the counts unchanged.
					// Example: counts (1,0) with a new screen-on trigger become (0,0), and the
					// service stops.
					if (c) {
						binder.owner.screenOnTriggerCount = Math.max(0,
								binder.owner.screenOnTriggerCount - 1);
					}
				} else {
					binder.owner.screenOffTriggerCount = Math.max(0,
							binder.owner.screenOffTriggerCount - 1);
				}
				Log.d("DorneRioWear",
						"WearGestureListenerServiceBinder.stopMonitoringGestures ("
								+ binder.owner.screenOnTriggerCount + ","
								+ binder.owner.screenOffTriggerCount + ")");

				if (binder.owner.screenOffTriggerCount == 0
						&& binder.owner.screenOnTriggerCount == 0) {
					binder.owner.stopSelf();
				} else if (binder.owner.screenOffTriggerCount == 0
						&& (binder.owner.screenOnTriggerCount != 0
								&& !binder.owner.isScreenOn())) {
					WearGestureListenerService.stopClassification(binder.owner);
				}

				binder.owner.persistServiceState();
			}
		}

		context.unbindService(this);
	}

	public void onServiceDisconnected(ComponentName arg0) {
		// nop
	}

}
