/*
 * Deletes a gesture through a service whose binder is a GestureServiceBinder. If the owner already
 * holds a recognition service interface, the deletion runs at once. Otherwise it binds the
 * recognition service and hands the deletion to BindDeleteGestureConnection. In both cases it then
 * unbinds itself from context.
 */
package com.lorlara.dornerio.wear;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorlara.gesturerecognition.gestures.GestureRecognitionService;

import components.GestureServiceBinder;

class DeleteGestureConnection implements ServiceConnection {
	final String gestureName;
	final Context context;

	DeleteGestureConnection(String gestureName, Context context) {
		this.gestureName = gestureName;
		this.context = context;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

		// The cast expects the bound service to return a GestureServiceBinder; any other binder
		// throws ClassCastException here.
		GestureServiceBinder binder = (GestureServiceBinder) service;
		String gestureName = this.gestureName;
		if (binder.owner.recognitionService != null) {
			GestureDatabaseHelper.deleteGesture(binder.owner, gestureName, binder.owner.recognitionService);
		} else {
			// Will delete gesture when service is connected
			Intent bindIntent = new Intent(binder.owner, GestureRecognitionService.class);
			bindIntent.putExtra("extra_use_batching", false);
			binder.owner.bindService(bindIntent, new BindDeleteGestureConnection(binder, gestureName),
					Context.BIND_AUTO_CREATE);
		}

		context.unbindService(this);
	}

	public void onServiceDisconnected(ComponentName arg0) {
		// nop
	}

}
