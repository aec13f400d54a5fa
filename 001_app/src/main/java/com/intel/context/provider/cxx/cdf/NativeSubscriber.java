package com.intel.context.provider.cxx.cdf;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.Sensing;
import com.intel.context.core.LocalService;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.service.SubscriptionTuplet;
import com.intel.context.statemanager.StateManager;

/**
 * Subscribe and unSubscribe interface for NativeCallBack.
 */
public class NativeSubscriber
{
	/**
	 * Logger
	 */
	private static final String TAG = NativeSubscriber.class.getName();
	
	/**
	 * Local sensing service, created on first subscription.
	 */
	private static Sensing mSensing = null;

	/**
	 * Private constructor
	 */
	private NativeSubscriber()
	{}
	
	/**
	 * Subscribe native listener to the context type of the tuple. 
	 * @param tuple Subscription identifier and options.
	 * @param nativeListener Listener to subscribe.
	 */
	public static void subscribe(SubscriptionTuplet tuple, ContextTypeListener nativeListener)
	{
		// Get contextType from subscriptionTuple identifier
		String fullCtxType = tuple.getIdentifier();
		// A null or empty identifier is reported through the listener. Nothing is enabled and no
		// listener is added.
		if( fullCtxType != null && fullCtxType.length() != 0)
		{
			ContextType contextType = ContextType.getValueOf(tuple.getIdentifier());
			
			// One static Sensing instance, created lazily and shared by every subscription.
			if( mSensing == null )
			{
				mSensing = new Sensing(LocalService.getAppContext(), null);
			}
			
			try
			{
				// Create Bundle from options
				Bundle bundle = null;
				String options = tuple.getOptions();
				// Empty options mean a null bundle. Options must not be null, since length() is
				// called directly.
				if(options.length() != 0)
				{
					// Create bundle extras only when options is not empty
					bundle  = new Bundle();
					bundle.putString("options", options);
				}
				
				// Enable Sensing for ContextType
				mSensing.enableSensing(contextType, bundle);
			}
			catch(ContextProviderException cpe)
			{
				// Already enabled.
			}
			catch(IllegalArgumentException iae)
			{
				// Illegal contextType.
				Log.e(TAG, "Error enabling provider");
				ContextError contexError = new ContextError("Error enabling Provider: " + iae.getMessage(),
													ErrorCode.GENERIC_ERROR);
				nativeListener.onError(contexError);
				// Returns before addListener, so a failed enable leaves no listener registered.
				return;
			}
			
			// Addlistener.
			StateManager.getInstance().addListener(contextType, nativeListener);
			// Success is signalled through onError with GENERIC_ERROR, which the listener side
			// reads as OK.
			ContextError contexError = new ContextError("Subscription Successful",
												ErrorCode.GENERIC_ERROR);
			nativeListener.onError(contexError);
		}
		else
		{
			Log.e(TAG, "Error invalid Provider");
			ContextError contexError = new ContextError("Error invalid Provider: " + tuple.getIdentifier(),
												ErrorCode.GENERIC_ERROR);
			nativeListener.onError(contexError);
		}
	}
	
	/**
	 * UnSubscribe listener. 
	 * @param listener Listener to remove.
	 */
	public static void unSubscribe(ContextTypeListener listener)
	{
		// Remove listener from contextType
		StateManager.getInstance().removeListener(listener);
		ContextError contexError = new ContextError("UnSubscription Successful",
											ErrorCode.GENERIC_ERROR);
		listener.onError(contexError);
	}

}
