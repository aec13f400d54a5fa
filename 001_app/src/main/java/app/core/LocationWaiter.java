/*
 * Lets a thread block until a location fix arrives. Each update is copied into the shared
 * Location, the shared flag is set, and every waiter on the lock is woken. Provider and status
 * callbacks do nothing.
 */
package app.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.data.FlagHolder;

public final class LocationWaiter implements LocationListener {
	public final Location location;
	public final FlagHolder done;
	public final Object lock;

	public LocationWaiter(Location location, FlagHolder done, Object lock) {
		this.location = location;
		this.done = done;
		this.lock = lock;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String s) {
	}

	@Override
	public void onProviderDisabled(String s) {
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location.set(location);
		done.enabled = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
