/*
 * Wraps an app.data.SensorTrigger record as a trigger. getDescriptor runs a fixed chain of checks
 * on it and returns the first failing message, getSubItems exposes the record as the one field,
 * and the remaining getters return fixed resource ids, two of them withheld when
 * AppUtils3.isKddi() is true.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.collections.CustomSensorLov;
import app.data.TriggerInfo;
import app.data.SerializableData;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SensorTrigger extends SerializableData
{
    public app.data.SensorTrigger sensorData;

    public final TriggerInfo getDescriptor()
    {
        // Checks run in order: record present, valid flag set, sensor type chosen, non-negative
        // time, then manual values; the first failure wins.
        if(this.sensorData == null)
        {
            return new TriggerInfo(R.string.sensor_trigger_no_sensor_data_selected, false, false);
        }
        if(!this.sensorData.valid)
        {
            return new TriggerInfo(R.string.sensor_not_supported_on_device, false, false);
        }
        if(this.sensorData.sensorType == null)
        {
            return new TriggerInfo(R.string.sensor_trigger_no_sensor_selected, false, false);
        }
        if(this.sensorData.time < 0)
        {
            return new TriggerInfo(R.string.sensor_trigger_illegal_time_to_trigger_selected, false, false);
        }
        // Only a state named exactly CustomSensorLov.manualLabel has its values checked;
        // Float.MIN_VALUE is the smallest positive float, and any value exactly equal to it
        // rejects the trigger.
        if(CustomSensorLov.manualLabel.compareTo(this.sensorData.state.stateName) == 0)
        {
            float[] values = this.sensorData.state.values;
            for(int i = 0; i < values.length; i++)
            {
                if(Float.MIN_VALUE == values[i])
                {
                    return new TriggerInfo(R.string.sensor_trigger_illegal_value_for_state, false, false);
                }
            }
        }
        return TriggerInfo.EMPTY;
    }

    public final ArrayList getItems()
    {
        return null;
    }

    public final ArrayList getSubItems()
    {
        ArrayList array = new ArrayList();
        ActionUtils.addRequiredApp("sensorData", R.string.data_field_desc_sensor_trigger_data_sensor_data,
                R.string.data_field_display_name_sensor_trigger_data_sensor_data, array);
        return array;
    }

    public final String[] getChoices()
    {
        return new String[]{AppHelpers.getStringResource(R.string.data_help_message_sensor_trigger_url)};
    }

    public final Integer getIconId()
    {
        // Returns null instead of the string id when AppUtils3.isKddi() is true; getTimeout
        // follows the same rule.
        if(AppUtils3.isKddi()) return null;
        return R.string.trigger_display_name_sensor_trigger;
    }

    public final Integer getSortOrder()
    {
        return R.drawable.ic_trigger_sensor;
    }

    public final Integer getTimeout()
    {
        if(AppUtils3.isKddi()) return null;
        return R.string.data_help_message_sensor_trigger;
    }
}
