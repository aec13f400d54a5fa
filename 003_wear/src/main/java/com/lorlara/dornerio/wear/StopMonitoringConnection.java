package com.lorlara.dornerio.wear;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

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
		WearGestureListenerService.ServiceBinder binder = (WearGestureListenerService.ServiceBinder) service;
		boolean b = screenOnOnly;
		boolean c = isNewTrigger;
		synchronized (binder.owner.screenOnCount) {
			synchronized (binder.owner.alwaysOnCount) {
				if (b) {
					if (c) {
						binder.owner.screenOnCount = Math.max(0,
								binder.owner.screenOnCount - 1);
					}
				} else {
					binder.owner.alwaysOnCount = Math.max(0,
							binder.owner.alwaysOnCount - 1);
				}
				Log.d("DorneRioWear",
						"WearGestureListenerServiceBinder.stopMonitoringGestures ("
								+ binder.owner.screenOnCount + ","
								+ binder.owner.alwaysOnCount + ")");

				if (binder.owner.alwaysOnCount == 0
						&& binder.owner.screenOnCount == 0) {
					binder.owner.stopSelf();
				} else if (binder.owner.alwaysOnCount == 0
						&& (binder.owner.screenOnCount != 0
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
