/*
 * Handles a failed connection of the location services client for one fused location trigger by
 * logging the result together with the shared count of active triggers, and then asking that
 * trigger to schedule another attempt. All of this runs while holding the lock on that shared
 * counter.
 */
package app.trigger;

import android.graphics.Color;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppUtils3;
import app.core.AppLog;

public final class FusedConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener
{
	public final LocationTriggerFused locationTrigger;

	public FusedConnectionFailedListener(LocationTriggerFused locationTrigger)
	{
		this.locationTrigger = locationTrigger;
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult)
	{
		AtomicInteger activeTriggers = LocationTriggerFused.activeTriggers;
		synchronized (activeTriggers)
		{
			String message = "LocationTriggerFused: " + "onConnectionFailed() called with: "
					+ "connectionResult = [" +
					connectionResult + "]" + ", mActiveLocationTriggers = [" +
					activeTriggers.get() + "]";

			AppLog.debug(message);

			// The red log record is written only in debug mode. The retry below is scheduled in
			// every case.
			if (AppUtils3.isDebugMode())
			{
				locationTrigger.logRecord(message, Color.RED, false);
			}

			locationTrigger.scheduleRetry();
		}
	}
}
