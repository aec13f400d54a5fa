/*
 * Holds the Wifi state a trigger waits for, as a LOV that the constructor preselects to value 3.
 * getDescriptor accepts it only when the LOV exists and has one selected value. getItems returns
 * null, so it offers no display items.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.WifiStateLov;
import app.data.DataFieldDescriptor;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Holds Wifi state trigger data.
 *
 */
public final class WifiStateTriggerData extends SerializableData {
	public WifiStateLov newWifiState = null;
	
	public WifiStateTriggerData() {
        newWifiState = new WifiStateLov();
        newWifiState.setValue(3);
    }

    @Override
	public final ArrayList getSubItems() {
		ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp("newWifiState", 
								R.string.data_field_desc_wifi_state_trigger_data_new_wifi_state, 
								R.string.data_field_display_name_wifi_state_trigger_data_new_wifi_state, 
								result);

        return result;
	}

    @Override
    public final ArrayList getItems() {
    	return null;
    }
    
    @Override
	public final TriggerInfo getDescriptor() {
    	// A null LOV and a missing selection fail with the same message.
    	if (newWifiState == null) {
    		return new TriggerInfo(R.string.must_select_wifi_state, false, false);
    	}
    	
    	if (newWifiState.getSingleValue() == null) {    		
    		return new TriggerInfo(R.string.must_select_wifi_state, false, false);
    	}

		return TriggerInfo.EMPTY;
	}
}
