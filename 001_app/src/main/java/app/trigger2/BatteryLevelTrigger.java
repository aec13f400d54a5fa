/*
 * Battery-level trigger pairing a change type with a percentage. getDescriptor checks the change
 * type before the level, so a trigger missing both reports only the change-type error. The class
 * is not final, and BatteryLevelVariantTrigger reuses it whole.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.BatteryLevelChangeTypeLov;
import app.data.DataFieldDescriptor;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public class BatteryLevelTrigger extends SerializableData
{
    public int batteryLevelPercent;
    public BatteryLevelChangeTypeLov batteryChangeType;

    public BatteryLevelTrigger()
    {
        // Starts at Integer.MIN_VALUE so a new trigger fails the 0 to 100 range check until a
        // level is entered.
        this.batteryLevelPercent = Integer.MIN_VALUE;
        this.batteryChangeType = new BatteryLevelChangeTypeLov();
    }

    public final TriggerInfo getDescriptor()
    {
        if(this.batteryChangeType.getSingleValue() == null)
            return new TriggerInfo(R.string.must_select_baterry_level_change_type, false, false);

        // Both ends are allowed: 0 and 100 pass, while -1 and 101 fail.
        if(this.batteryLevelPercent < 0 || this.batteryLevelPercent > 100)
            return new TriggerInfo(R.string.must_enter_valid_bettery_level, false, false);

        return TriggerInfo.EMPTY;
    }

    public final ArrayList getItems()
    {
        return null;
    }

    public final ArrayList getSubItems()
    {
        ArrayList list = new ArrayList();
        list.add(new DataFieldDescriptor("batteryChangeType", R.string.data_field_desc_battery_level_trigger_data_battery_change_type,
                R.string.data_field_display_name_battery_level_trigger_data_battery_change_type));
        ActionUtils.addRequiredApp("batteryLevelPercent", R.string.data_field_desc_battery_level_trigger_data_battery_level_percent,
                R.string.data_field_display_name_battery_level_trigger_data_battery_level_percent, list);
        return list;
    }
}
