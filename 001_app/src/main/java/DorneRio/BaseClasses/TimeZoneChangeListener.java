package DorneRio.BaseClasses;

import ixriNor.mainPackage.AppContextHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.data.Startable;

import java.util.WeakHashMap;

public class TimeZoneChangeListener {
	private static TimeZoneChangedReceiver receiver;
	/**
	 * Callbacks are held weakly. A callback with no other strong reference can be collected and
	 * silently stop receiving events. Map values are unused.
	 */
	public static WeakHashMap<Startable, Object> listeners;
			
	public static void registerTimeZoneListener(Startable callback) {
		if (listeners == null) {
			listeners = new WeakHashMap<Startable, Object>();
		}
		
		synchronized (listeners) {
			listeners.put(callback, null);
		}
		
		// The receiver is registered once, and only if a context exists at that call. Callbacks
		// added earlier get no events until a later registerTimeZoneListener() call finds a context.
		if (receiver == null && AppContextHolder.appContext != null) {
			// The inner receiver class needs an enclosing instance, so a throwaway outer instance
			// is created.
			receiver = new TimeZoneChangeListener().new TimeZoneChangedReceiver();
			
			IntentFilter intentFilter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
			AppContextHolder.appContext.registerReceiver(receiver, intentFilter);
		}		
	}
	public static void unregister(Startable callback) {
		if (listeners != null) {
			synchronized (listeners) {
				listeners.remove(callback);
			}
		}
	}
	
	public class TimeZoneChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			dispatchTimeZoneChanged(context, intent);
		}
	}
	
	/**
	 * Invoked on each registered callback with given context and intent when the time zone changes
	 * 
	 * @param context
	 * @param intent
	 */
	public void dispatchTimeZoneChanged(Context context, Intent intent) {
		if (listeners != null) {
			synchronized (listeners) {
				// Callbacks run on a snapshot while the lock is held. They may register or
				// unregister on the same thread, but other threads wait until dispatch ends.
				Object[] listenersArray = listeners.keySet().toArray();
	
				for (int i=0; i<listenersArray.length; i++) {
					Startable callback = (Startable)listenersArray[i];
	
					// register(null) stores a null key, which WeakHashMap permits; it is skipped
					// here.
					if (callback != null) {
						callback.start(context);
					}				
				}				
			}
		}
	}	
}
