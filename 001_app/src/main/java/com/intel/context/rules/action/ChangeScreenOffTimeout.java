package com.intel.context.rules.action;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.intel.context.rules.action.screenoff.ScreenOffTimeout;

/**
 * Changes the screen off timeout in a display.
 */
public final class ChangeScreenOffTimeout implements IRuleAction {
	private ScreenOffTimeout mTimeout;

	/**
	 * Creates a ChangeScreenOffTimeout to be executed by Rules Engine
	 * 
	 * @param timeout
	 *            the screen off timeout to apply
	 */
	public ChangeScreenOffTimeout(ScreenOffTimeout timeout) {
		this.mTimeout = timeout;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void execute(Context context) {
		ContentResolver cResolver = context.getContentResolver();

		// This writes the system-wide setting, so it needs permission to write system settings. A
		// null timeout fails here, not in the constructor.
		android.provider.Settings.System.putInt(cResolver,
				Settings.System.SCREEN_OFF_TIMEOUT,
				mTimeout.getScreenOffTimeoutMilliseconds());

	}

}
