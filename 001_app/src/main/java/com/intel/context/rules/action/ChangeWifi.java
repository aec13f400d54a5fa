package com.intel.context.rules.action;

import android.content.Context;

import com.intel.context.rules.action.wifi.WifiContext;
import com.intel.context.rules.action.wifi.WifiConfigurator;

/**
 * Changes the Wifi settings for the device.
 * 
 * @see WifiContext
 */
public final class ChangeWifi implements IRuleAction {
	private boolean mEnabled;
	/**
	 * This stays null unless the SSID constructor was used, and it is handed to WifiConfigurator
	 * as it is.
	 */
	private String mSsid;

	/**
	 * Enable or disable WiFi. If parameter is true WiFi is enabled, otherwise
	 * WiFi will be disabled.
	 * 
	 * @param enabled
	 *            The wifi mode, true for enable WiFi and false for disable WiFi
	 */
	public ChangeWifi(boolean enabled) {
		this.mEnabled = enabled;
	}

	/**
	 * Connect to a WiFi Router.
	 * 
	 * @param wifiSsid
	 *            Wifi SSID
	 */
	public ChangeWifi(String wifiSsid) {
		// Connecting to an SSID implies WiFi is on, so this constructor always sets mEnabled to
		// true.
		this(true);
		// A null or empty SSID is rejected before mSsid is stored.
		if (wifiSsid == null || wifiSsid.length() == 0)
			throw new IllegalArgumentException(
					"The ssid must be not null and length greater than 0");
		this.mSsid = wifiSsid;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void execute(Context context) {
		WifiContext wifiContext = new WifiContext(context);
		WifiConfigurator configurator = new WifiConfigurator(wifiContext,
				this.mEnabled, this.mSsid);
		configurator.configure();
	}

}
