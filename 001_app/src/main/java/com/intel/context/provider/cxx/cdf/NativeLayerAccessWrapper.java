/*
 * Implements INativeLayerAccess by forwarding each call unchanged to the matching static method of
 * NativeLayerAccess. ProviderNativeContextSource falls back to this class when no access layer is
 * passed in, so a different implementation can be substituted for it.
 */
package com.intel.context.provider.cxx.cdf;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.Item;
import com.intel.context.service.SubscriptionTuplet;

/**
 * Native layer access implementation that delegates to NativeLayerAccess.
 */
public class NativeLayerAccessWrapper implements INativeLayerAccess
{
	@Override
	public final DataSetIdent activateContext(String soURI,
            									SubscriptionTuplet subscriptionInfo,
            									ISourcePublisher clientCallback,
            									CFExceptionContainer error)
	{
		// ProviderNativeContextSource treats a null result as failure and takes the message from
		// the exception held in error.
		return NativeLayerAccess.activateContext(soURI,
										subscriptionInfo,
										clientCallback,
										error);
	}

	@Override
	public final boolean deactivateContext(DataSetIdent datasetID,
            									CFExceptionContainer error)
	{
		// A false result is treated by the caller as failure, with the cause read from error.
		return NativeLayerAccess.deactivateContext(datasetID,
											 error);
	}

	@Override
	public final void itemReceived(int observer, Item state)
	{
		// NativeListener calls NativeLayerAccess directly rather than going through this wrapper.
		NativeLayerAccess.itemReceived(observer, state);
	}

	@Override
	public final void subscriptionStatus(int observer,
            								DataSetIdent dataset,
            								CFSubscriptionState state)
	{
		// The state it forwards is built by NativeListener.onError from the subscription message
		// and code.
		NativeLayerAccess.subscriptionStatus(observer,
										dataset,
										state);
	}
}
