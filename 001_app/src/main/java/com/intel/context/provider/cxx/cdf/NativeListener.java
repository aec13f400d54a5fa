package com.intel.context.provider.cxx.cdf;

import android.util.Log;

import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

/**
 * ContextTypeListener implementation that forwards items and
 * subscription states to the native layer.
 */
public class NativeListener implements ContextTypeListener
{
	/**
	 * Logger
	 */
	private static final String TAG = NativeListener.class.getName();
	
	/**
	 * Native Observer Id.
	 */
	private int mNativeObserver;
	
	/**
	 * Data set identifier.
	 */
	private DataSetIdent mdataSet;
	
	/**
	 * Native Listener class.
	 * @param observer  Native observer identifier.
	 * @param dataSet Data set identifier.
	 */
	public NativeListener(int observer, DataSetIdent dataSet)
	{
		mNativeObserver = observer;
		mdataSet = dataSet;
	}

	/**
	 * Receive Item from local sensing service and sends it back to
	 * calling layer.
	 * @param item Item received.
	 */
	@Override
	public void onReceive(Item item)
	{
		// Only the state value string is forwarded; the rest of the item is dropped.
		String stateValue = ItemHelper.getStateValue(item);
		com.intel.context.service.Item state = new com.intel.context.service.Item();
		state.setValue(stateValue);	
		NativeLayerAccess.itemReceived(mNativeObserver, state);
	}
	
	/**
	 * Receive ErrorCode from local sensing service, and disptach it
	 * to calling layer.
	 * @param error error code.
	 */
	@Override
	public void onError(ContextError error)
	{
		CFSubscriptionState status = new CFSubscriptionState(); 
		//Get the error type (start or stop) from the error message
		if( error.getMessage().equals("Subscription Successful") )
		{			
			status.action_code = CFSubscriptionState.CFActionCode.ACODE_ADD_ITEM_OBSERVER;
			//Get status
			if( error.getCode() == ErrorCode.GENERIC_ERROR )
			{
				status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_OK;
			}
			else
			{
				Log.e(TAG, "Error adding listener");
				status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_ERROR;
			}
		}
		else if( error.getMessage().equals("UnSubscription Successful") )
		{
			status.action_code = CFSubscriptionState.CFActionCode.ACODE_REMOVE_ITEM_OBSERVER;
			// As above, GENERIC_ERROR counts as a successful removal.
			if( error.getCode() == ErrorCode.GENERIC_ERROR )
			{
				status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK;
			}
			else
			{
				Log.e(TAG, "Error removing listener");
				status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_ERROR;
			}
		}
		else
		{
			Log.e(TAG, "General error in NativeListener");
			status.status_code = CFSubscriptionState.CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS;
			status.action_code = CFSubscriptionState.CFActionCode.ACODE_UNDEFINED_ACTION_CODE;
		}
		
		// The original message is passed on in every branch, including the undefined one.
		status.message = error.getMessage();
		// Sent with the data set fixed at construction.
		NativeLayerAccess.subscriptionStatus(mNativeObserver, mdataSet, status);
	}
}
