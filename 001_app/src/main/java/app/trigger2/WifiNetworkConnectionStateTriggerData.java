/*
 * Holds which Wifi network to watch, which connection states count, and a useSSID flag.
 * getDescriptor requires a network LOV with a selected value and at least one selected state.
 * getItems refreshes the network LOV and describes the chosen network in one display entry,
 * falling back to an "unavailable" string resource when the LOV gives no description. For the
 * "<Any Network>" choice or a missing LOV, getItems returns null.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.NetworkDetailedStateLov;
import app.collections.WifiNetworksLov;
import app.core.AppHelpers;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Holds Wifi network connection state trigger data.
 *
 */
public final class WifiNetworkConnectionStateTriggerData extends SerializableData {
	public WifiNetworksLov networkMonitored;
	
	public NetworkDetailedStateLov newNetworkState;
	
	public boolean useSSID;

    @Override
	public final ArrayList getSubItems() {
		ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        // useSSID and networkMonitored are added as plain descriptors, and only newNetworkState
        // goes through ActionUtils.addRequiredApp.
        result.add(new DataFieldDescriptor("useSSID", 
                                R.string.data_field_desc_wifi_network_connection_state_trigger_data_use_ssid,
								R.string.data_field_display_name_wifi_network_connection_state_trigger_data_use_ssid));
        result.add(new DataFieldDescriptor("networkMonitored", 
								R.string.data_field_desc_wifi_network_connection_state_trigger_data_network_monitored, 
								R.string.data_field_display_name_wifi_network_connection_state_trigger_data_network_monitored));
        ActionUtils.addRequiredApp("newNetworkState", 
								R.string.data_field_desc_wifi_network_connection_state_trigger_data_new_network_state, 
								R.string.data_field_display_name_wifi_network_connection_state_trigger_data_new_network_state, 
								result);

        return result;
	}

    @Override
    public final ArrayList getItems() {
        // "<Any Network>" yields no items (null). A null networkMonitored also yields no
        // items.
        if (networkMonitored != null && !"<Any Network>".equals(networkMonitored.getSingleValue())) {
            // refresh runs before getDescription and the second getSingleValue call, so both read
            // the refreshed LOV.
            networkMonitored.refresh();
            String networkMonitoredPropertiesString = networkMonitored.getDescription();
            // The fallback applies only when a value is selected but no description came back.
            // With no value selected, the null description is passed on as is.
            if (networkMonitored.getSingleValue() != null && networkMonitoredPropertiesString == null) {
                String networkName = (String) networkMonitored.getSingleValue();
                networkMonitoredPropertiesString = AppHelpers.getStringResource(R.string.lov_available_wifi_networks_unavailable);
            }
            ArrayList<SensorStateBase> result = new ArrayList<SensorStateBase>();
            final SensorStateBase item = new SensorStateBase(R.string.data_field_desc_wifi_network_connection_state_trigger_data_network_monitored,
                    R.string.data_field_display_name_wifi_network_connection_state_trigger_data_network_monitored,
                    "networkMonitored", networkMonitoredPropertiesString, true);
            result.add(item);
            return result;
        } else {
            return null;
        }
    }

    @Override
    public final TriggerInfo getDescriptor() {
    	// Checks run in order: the LOV, a selected network, then at least one state.
    	// A null newNetworkState counts as no state selected.
    	if (networkMonitored == null) {
    		return new TriggerInfo(R.string.must_select_monitored_network, false, false);
    	}
    	
    	if (networkMonitored.getSingleValue() == null) {
    		return new TriggerInfo(R.string.must_select_monitored_network, false, false);
    	}

        // The conditions short-circuit left to right, so size() is reached only when both the LOV
        // and its list exist.
        if (newNetworkState == null || newNetworkState.selectedValues == null || 
            newNetworkState.selectedValues.size() == 0) { 
            return new TriggerInfo(R.string.must_select_monitored_network_connection_state, false, false);
        }

		return TriggerInfo.EMPTY;
    }
}
