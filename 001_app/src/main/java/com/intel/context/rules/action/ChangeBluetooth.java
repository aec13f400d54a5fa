/*
 * Switches Bluetooth toward an on/off target fixed at construction. The constructor builds the
 * adapter wrapper, and if that fails it logs the failure and rethrows it, so an instance never
 * exists without its controller. Each execute call reads the current state and toggles the adapter
 * only when that state differs from the target; otherwise it just logs.
 */
package com.intel.context.rules.action;

import android.content.Context;
import android.util.Log;

import com.intel.context.exception.ChangeBluetoothException;
import com.intel.context.rules.action.bluetooth.DefaultBluetoothAdapter;
import com.intel.context.rules.action.bluetooth.BluetoothController;

/**
 * Turns Bluetooth on or off.
 */
public final class ChangeBluetooth implements IRuleAction {
	private static final String TAG = ChangeRinger.class.getSimpleName();
	private static boolean mProductionMode = true;

	private boolean mMode;
	private BluetoothController mBluetoothAdapter;

	/**
	 * Change the mode of Bluetooth
	 * 
	 * @param mode
	 *            value to activate or deactivate
	 * @throws ChangeBluetoothException
	 *             is thrown when the Bluetooth adapter is not available
	 */
	public ChangeBluetooth(boolean mode) throws ChangeBluetoothException {
		mBluetoothAdapter = null;
		mMode = mode;

		try {

			mBluetoothAdapter = new DefaultBluetoothAdapter(mProductionMode);

		} catch (ChangeBluetoothException e) {
			Log.e(TAG, "Bluetooth Adapter not available");
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, "Requires BLUETOOTH_ADMIN permissions in manifest");
			throw e;
		}

	}

	@Override
	public final void execute(Context context) {
		boolean isEnabled = mBluetoothAdapter.isEnabled();

		// Acting only on a mismatch makes repeated runs harmless. For example, with a target of
		// true and Bluetooth already on, control falls to the else branch and only logs.
		if (isEnabled != mMode) {
			if (isEnabled) {
				mBluetoothAdapter.disable();
			} else {
				mBluetoothAdapter.enable();
			}
		} else {
			if (!isEnabled) {
				Log.e(TAG, "Bluetooth already disabled");
			} else {
				Log.e(TAG, "Blootooth already enabled");
			}

		}
	}

}
