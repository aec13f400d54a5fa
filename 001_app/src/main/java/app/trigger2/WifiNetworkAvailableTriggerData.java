/*
 * Holds the SSID and the in-range flag of a Wifi-available trigger. deserialize restores the
 * fields through the base class and then blanks the SSID whenever isSensitiveField reports it.
 * getDescriptor rejects a null, blank or sensitive SSID, all with one message. getItems shows the
 * SSID as the single display entry.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Holds Wifi network available trigger data.
 *
 */
public final class WifiNetworkAvailableTriggerData extends SerializableData {
	public String networkSSID;
	
	public boolean launchWhenInRange;

    @Override
    public final void deserialize(String serializedData) {
        // The base restore must run first, because clearing the SSID afterwards overrides whatever
        // value it loaded.
        super.deserialize(serializedData);

        // Sensitive SSID values are not restored.
        if (isSensitiveField("networkSSID")) {
            networkSSID = "";
        }
    }

    @Override
	public final ArrayList getSubItems() {
		ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        result.add(new DataFieldDescriptor("networkSSID", 
								R.string.data_field_desc_wifi_network_available_trigger_data_ssid, 
								R.string.data_field_display_name_wifi_network_available_trigger_data_ssid));
        ActionUtils.addRequiredApp("launchWhenInRange", 
								R.string.data_field_desc_wifi_network_available_trigger_data_launch_when_in_range, 
								R.string.data_field_display_name_wifi_network_available_trigger_data_launch_when_in_range, 
								result);
		return result;
	}
    
    @Override
    public final ArrayList getItems() {
        ArrayList<SensorStateBase> result = new ArrayList<SensorStateBase>();

        final SensorStateBase item = new SensorStateBase(
								R.string.data_field_desc_wifi_network_available_trigger_data_ssid,
								R.string.data_field_display_name_wifi_network_available_trigger_data_ssid,
                                "networkSSID", networkSSID, true);
        result.add(item);

        return result;
    }
    
    @Override
	public final TriggerInfo getDescriptor() {
    	if (networkSSID == null) {
    		return new TriggerInfo(R.string.must_enter_network_ssid, false, false);
    	}
    	// Whitespace-only names such as "  " count as empty, because they are trimmed before the
    	// length check.
    	if (networkSSID.trim().length() == 0) {
    		return new TriggerInfo(R.string.must_enter_network_ssid, false, false);
    	}

        // Even a non-blank SSID fails while the field is reported as sensitive.
        if (isSensitiveField("networkSSID")) {
            return new TriggerInfo(R.string.must_enter_network_ssid, false, false);
        }

		return TriggerInfo.EMPTY;
	}
}
