/*
 * Helpers for wearables: they check for Play services and the wearable companion app, keep a
 * shared table of node listeners, send messages on a background thread and rebuild received bytes
 * into objects with Java serialization.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import app.tasks.FeatureListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.wearable.Node;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/**
 * Helper methods for communicating with wearable devices
 */
public abstract class WearServices {
	/**
	 * Keyed by hashCode, so listeners with equal hash codes replace each other.
	 */
	public static final Hashtable<Integer, WearNodeListener> listeners = new Hashtable<Integer, WearNodeListener>();
	
	/**
	 * Check if Google Play services and the Android Wear app are installed
	 * 
	 * @return True if both are installed and false otherwise
	 */
	public static boolean isWearAppInstalled(Context context) {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			try {
				// getPackageInfo throws when the package is missing, which the catch turns into
				// false.
				context.getPackageManager().getPackageInfo("com.google.android.wearable.app", 0);
				return true;				
			} catch (Exception error) {
				return false;
			}
		}
		
		return false;
	}
	
	public static void addListener(WearNodeListener listener) {
		synchronized (listeners) {
			listeners.put(listener.hashCode(), listener);
		}
	}

	public static void removeListener(WearNodeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener.hashCode());
		}
	}
	
	public static void notifyListeners(Node node) {
		synchronized (listeners) {
			// Holding the lock while looping keeps add and remove from changing the table
			// mid-iteration.
			for (WearNodeListener listener : listeners.values()) {
				listener.onNodeRemoved(node);
			}			
		}
	}
	
	public static void sendMessageInBackground(Context context, final Object messageData, final String nodeId) {
        // Returns at once; the FeatureListener, created with code 8, does the work on the new
        // thread.
        Thread actionThread = new Thread(new FeatureListener(nodeId, messageData, context, 8, false));
        actionThread.start();        
	}
	
	public static Object deserialize(byte[] data) {
        try {
        	ByteArrayInputStream stream = new ByteArrayInputStream(data);
        	@SuppressWarnings("resource")
        	ObjectInputStream objectStream = new ObjectInputStream(stream);
			Object message = objectStream.readObject();
			
			return message;
        } catch (Exception error) {
    		Log.e("DorneRioWearServices", "Error deserializing message data", error);
			// Any failure yields null, which callers cannot tell apart from a serialized null.
			return null;
        }
    }
}
