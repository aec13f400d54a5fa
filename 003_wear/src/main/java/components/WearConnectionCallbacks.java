package components;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlara.dornerio.wear.LaunchOnPhoneActivity;
import com.lorlara.dornerio.wear.SendMessageTask;

/**
 * Once the activity's client is connected, asks the phone (off the main thread) to open the screen named
 * by the activity's extra_activity_to_launch ("history" or "main").
 */
public class WearConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
	private final LaunchOnPhoneActivity activity;

	public WearConnectionCallbacks(LaunchOnPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		String activityToLaunch = activity.getIntent().getStringExtra("extra_activity_to_launch");
		new Thread(new SendMessageTask(activity, "DorneRio/handheld/startActivity", activityToLaunch)).start();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.w("DorneRioWear", "Connection to the data layer suspended (" + cause + ")");
	}
}
