/*
 * Lists ten NetworkInfo.DetailedState constants, each with a string resource label, and parses
 * stored text back into the matching constant by its enum name.
 */
package app.collections;

import DorneRio.mainPackage.R;

import android.net.NetworkInfo;

import app.data.ListOfValues;

/**
 * Expose all possible states for the network detailed state
 */
public final class NetworkDetailedStateLov extends ListOfValues
{
	@Override
	public Object parseValue(String rawValue)
	{
		// Enum valueOf needs the exact constant name, such as "CONNECTED"; null throws
		// NullPointerException and any other unknown name throws IllegalArgumentException, so
		// parsing only succeeds for text equal to a constant's name.
		return NetworkInfo.DetailedState.valueOf(rawValue);
	}

	
	@Override
	public void loadValues()
	{
		// The values are enum constants, not ints or strings, and are added in alphabetical order
		// of their names.
		addSortedValue(NetworkInfo.DetailedState.AUTHENTICATING, R.string.lov_network_detailed_state_authenticating);
		addSortedValue(NetworkInfo.DetailedState.CONNECTED, R.string.lov_network_detailed_state_connected);
		addSortedValue(NetworkInfo.DetailedState.CONNECTING, R.string.lov_network_detailed_state_connecting);
		addSortedValue(NetworkInfo.DetailedState.DISCONNECTED, R.string.lov_network_detailed_state_disconnected);
		addSortedValue(NetworkInfo.DetailedState.DISCONNECTING, R.string.lov_network_detailed_state_disconnecting);
		addSortedValue(NetworkInfo.DetailedState.FAILED, R.string.lov_network_detailed_state_failed);
		addSortedValue(NetworkInfo.DetailedState.IDLE, R.string.lov_network_detailed_state_idle);
		addSortedValue(NetworkInfo.DetailedState.OBTAINING_IPADDR, R.string.lov_network_detailed_state_obtaining_ip_address);
		addSortedValue(NetworkInfo.DetailedState.SCANNING, R.string.lov_network_detailed_state_scanning);
		addSortedValue(NetworkInfo.DetailedState.SUSPENDED, R.string.lov_network_detailed_state_suspended);
	}
}
