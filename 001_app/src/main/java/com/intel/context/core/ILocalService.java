package com.intel.context.core;

import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.provider.ProviderRegistry;
import com.intel.context.statemanager.ContextListenerApi;

/**
 * This interface defines how the client will communicate with the LocalService.
 * This interface defines all the methods that the LocalService provide to allow
 * control of the Providers.
 */
public interface ILocalService {

	/**
	 * Attempt to enable the Provider for a specific ContextType. If no Provider
	 * is available for the ContextType, an exception will be thrown
	 * 
	 * @param type
	 *            The ContextType to obtain data for
	 * @param bundle
	 *            Configuration bundle for this ContextType
	 * @throws ProviderEnableException
	 *             The provider could not be enabled
	 * @throws ContextProviderException
	 */
	public void enableProvider(ContextType type, Bundle bundle)
			throws ProviderEnableException, ContextProviderException;

	/**
	 * Attempt to disable the Provider for a specific ContextType
	 * 
	 * @param type
	 *            The ContextType to produce data for
	 */
	public void disableProvider(ContextType type);

	/**
	 * Disable all providers
	 */
	public void disableProviders();

	/**
	 * Check if there are any providers running
	 * 
	 * @return boolean
	 */
	public boolean isProvidersRunning();

	/**
	 * Check if given provider is running
	 * 
	 * @return boolean
	 */
	public boolean isProviderRunning(ContextType contextType);

	/**
	 * @return statemanager
	 */
	public ContextListenerApi getStateManager();

	/**
	 * Gives direct access to the registry of active Providers. In LocalService the registry is
	 * created in onCreate and set to null in onDestroy, so outside that window this returns null.
	 */
	ProviderRegistry getProviderRegistry();
}
