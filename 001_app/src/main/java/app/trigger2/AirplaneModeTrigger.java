/*
 * Airplane-mode trigger whose one setting, isAirplaneModeStarted, defaults to true; it always
 * passes validation, adds no state items and exposes just that flag as its editable field.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class AirplaneModeTrigger extends SerializableData
{
    public boolean isAirplaneModeStarted;

    /**
     * New triggers start with the flag set to true.
     */
    public AirplaneModeTrigger() { this.isAirplaneModeStarted = true;
    }

    public final TriggerInfo getDescriptor() { return TriggerInfo.EMPTY; }

    public final ArrayList getItems() { return null; }

    public final ArrayList getSubItems() { ArrayList subItems = new ArrayList();
        ActionUtils.addRequiredApp("isAirplaneModeStarted", R.string.data_field_desc_airplane_mode_changed_trigger_data_is_airplane_mode_started, R.string.data_field_display_name_airplane_mode_changed_trigger_data_is_airplane_mode_started, subItems);
        return subItems;
    }
}
