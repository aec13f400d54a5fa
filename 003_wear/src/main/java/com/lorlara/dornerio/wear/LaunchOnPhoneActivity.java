/*
 * Connects a Wearable API client when the activity is created and disconnects it in onStop. The
 * connection callbacks get this activity and can end it through finishOnMainThread.
 */
package com.lorlara.dornerio.wear;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import components.WearConnectionCallbacks;

public class LaunchOnPhoneActivity extends Activity
{
	/**
	 * Static and reassigned by every onCreate, so it refers to the newest instance's client.
	 */
	public static GoogleApiClient googleApiClient;
	/**
	 * Kept apart from the static field, so onStop disconnects this instance's own client even
	 * after a newer instance has replaced googleApiClient.
	 */
	private GoogleApiClient ownClient;
	public Long resumeTime;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_launch_on_phone);
		
		googleApiClient = new GoogleApiClient.Builder(this)
		        .addApi(Wearable.API)
		        .addConnectionCallbacks(new WearConnectionCallbacks(this))
		        .build();
		
		ownClient = googleApiClient;
		googleApiClient.connect();
	}
	
	public static void finishOnMainThread(LaunchOnPhoneActivity activity)
	{
		// The toast task is posted to the main looper rather than shown here, while finish runs on
		// the caller's thread.
		new Handler(Looper.getMainLooper()).post(new ShowFailureToastTask(activity));
		activity.finish();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		// Wall-clock milliseconds of the latest resume; null until the first onResume.
		resumeTime = System.currentTimeMillis();
	}
	
	@Override
	public final void onStop()
	{
		// Only onCreate connects, so an instance that comes back after onStop stays disconnected.
		if(ownClient != null)
		{
			ownClient.disconnect();
		}
		
		super.onStop();
	}
}
