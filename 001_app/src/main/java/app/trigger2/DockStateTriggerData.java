/*
 * Holds the dock-state choice of a dock trigger, which the constructor preselects to LOV value 2.
 * getDescriptor accepts it only when the LOV exists and has a single selected value. getItems
 * returns null, so this trigger adds no display items inside a composite.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.DockStateLov;
import app.data.DataFieldDescriptor;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Dock state trigger data.
 *
 */
public final class DockStateTriggerData extends SerializableData {
	
    public DockStateLov dockState = null;
	
	public DockStateTriggerData() {
        dockState = new DockStateLov();
        dockState.setValue(2);
    }

    @Override
	public final ArrayList getSubItems() {
		ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp("dockState", 
                        R.string.data_field_desc_dock_state_trigger_data_dock_state, 
                        R.string.data_field_display_name_dock_state_trigger_data_dock_state, 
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
    	if (dockState == null) {
    		return new TriggerInfo(R.string.must_select_dock_state, false, false); 
    	}
    	
    	if (dockState.getSingleValue() == null) {    		
    		return new TriggerInfo(R.string.must_select_dock_state, false, false);
    	}

		return TriggerInfo.EMPTY;
	}
}
