/*
 * Shares one Sensing instance among callers and tracks its lifecycle with SensingState, all
 * guarded by one lock. getSensing must bring the state to Ready first: the first caller starts the
 * SDK, and callers arriving during start-up are queued and told together when it succeeds or
 * fails. addListener and removeListener then require Ready. The first listener of a type enables
 * sensing for that type, and removing the last listener of the last type stops the instance and
 * returns to Uninitialized, so the next getSensing starts it again.
 */
package DorneRio.Services;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.Sensing;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;

import java.util.ArrayList;
import java.util.Hashtable;

public final class IntelSensingSDKWrapper
{
	private static Sensing sensing = null;
	/**
	 * A type is present only while sensing is enabled for it and at least one listener is tracked.
	 */
	private static Hashtable<ContextType, ArrayList<ContextTypeListener>> listenersByType = new Hashtable<ContextType, ArrayList<ContextTypeListener>>(); 
	static SensingState state = SensingState.Uninitialized;
	static ArrayList<InitCallback> pendingCallbacks = new ArrayList<>();
	private static final Object lock = new Object();
	/**
	 * Error from the failed start, replayed to later getSensing callers; no method here moves the
	 * state out of Error.
	 */
	static ContextError lastError;
	
	public static void addListener(ContextType type, Bundle params, ContextTypeListener listener) throws ContextProviderException
	{
		synchronized (lock)
		{
			if (state != SensingState.Ready)
				throw new IllegalStateException("Sensing SDK is not ready (" + state + ")");

			if (listener != null)
			{
				ArrayList<ContextTypeListener> listeners = listenersByType.get(type);
				if (listeners != null)
					listeners.add(listener);
				else
				{
					// Sensing is enabled only for the first listener of a type, so params passed
					// with later listeners of that type are not applied.
					sensing.enableSensing(type, params);
					listeners = new ArrayList<ContextTypeListener>();
					listeners.add(listener);
					listenersByType.put(type, listeners);
				}
	
				sensing.addContextTypeListener(type, listener);
			}			
		}
	}

	public static void removeListener(ContextType type, ContextTypeListener listener) throws ContextProviderException
	{
		synchronized (lock)
		{
			if (state != SensingState.Ready)
				throw new IllegalStateException("Sensing SDK is not ready (" + state + ")");

			// The listener is removed from the SDK even when this class was not tracking it.
			if (listener != null)
				sensing.removeContextTypeListener(listener);
	
			ArrayList<ContextTypeListener> listeners = listenersByType.get(type);
			if (listeners != null)
			{
				listeners.remove(listener);
				if (listeners.size() == 0)
				{
					sensing.disableSensing(type);
					listenersByType.remove(type);
					if (listenersByType.size() == 0)
					{
						// Stopped and dropped once nothing listens, so a later getSensing builds a
						// fresh instance from its own context.
						sensing.stop();
						sensing = null;
						state = SensingState.Uninitialized;
					}
				}
			}
		}
	}

	public static Sensing getSensing(Context context, InitCallback callback)
	{
		Sensing result = null;
		
		synchronized (lock)
		{
			if(SensingState.Ready == state)
			{
				// Callbacks run synchronously on the caller's thread while the lock is held.
				callback.onSuccess();
				result = sensing;
			}
			else if(SensingState.Error == state)
			{
				callback.onError(lastError);
			}
			else
			{
				// Reached in Uninitialized or Starting; a Starting caller only queues and waits
				// for the start already under way.
				pendingCallbacks.add(callback);
	
				if(SensingState.Uninitialized == state)
				{
					state = SensingState.Starting;
					
					if (sensing == null)
					{
						sensing = new Sensing(context, new SensingStatusListener()
						{
							@Override
							public void onEvent(SensingEvent event)
							{
								LogServices.logDebug("Sensing onEvent (" + event.getCode() + ": " + event.getDescription() + ")");
							}
		
							@Override
							public void onFail(ContextError error)
							{
								LogServices.logWarning("Sensing onFail (" + error.getCode() + ": " + error.getMessage() + ")");
							}
						});
					}
			
					sensing.start(new InitCallback()
					{
						@Override
						public void onSuccess()
						{
							// Java monitors are reentrant, so this works even if start reports
							// success on the thread already holding the lock.
							synchronized (lock)
							{
								state = SensingState.Ready;
								for(InitCallback pendingCallback : pendingCallbacks)
									if(pendingCallback != null) {
										pendingCallback.onSuccess();
									}
								pendingCallbacks.clear();
							}
						}
						
						@Override
						public void onError(ContextError error)
						{	
							synchronized (lock)
							{
								lastError = error;
								state = SensingState.Error;
								
								for(InitCallback pendingCallback : pendingCallbacks)
									if(pendingCallback != null)
										pendingCallback.onError(error);
								pendingCallbacks.clear();
							}
						}
					});
				}
				
				// The instance may not be started yet; addListener throws IllegalStateException
				// until the callback reports success.
				result = sensing;
			}
		}
		
		return result;
	}

	enum SensingState
	{
		Uninitialized,
		Starting,
		Ready,
		Error
		;
	}
}
