/*
 * Holds the Wi-Fi state an action sets, as a WifiStateToggleLov, and rejects a configuration with
 * no selected state. The constructor always fills the field with the preset -1, so a new instance
 * passes the null check. Whether that instance is valid then depends on what getSingleValue
 * returns for -1.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.WifiStateToggleLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SetWifiStateActionData extends SerializableData
{
    public WifiStateToggleLov newWifiState;

    public SetWifiStateActionData()
    {
        newWifiState = new WifiStateToggleLov();
        newWifiState.setValue((- 1));
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();
        ActionUtils.addRequiredApp(
                "newWifiState",
                R.string.no_field_description,
                R.string.data_field_display_name_set_wifi_state_action_data_new_wifi_state,
                itemsList);

        return itemsList;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        // Reached only if the field is replaced with null after construction.
        if (null == newWifiState)
        {
            return new TriggerInfo(R.string.must_select_wifi_state, false, false);
        }
        else
        {
            if (null == newWifiState.getSingleValue())
            {
                return new TriggerInfo(R.string.must_select_wifi_state, false, false);
            }
            else
            {
                return TriggerInfo.EMPTY;
            }
        }
    }
}
