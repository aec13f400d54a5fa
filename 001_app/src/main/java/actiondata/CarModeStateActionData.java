/*
 * Holds the car mode value an action applies, in a single CarModeLov field. getSubItems describes
 * that one field for editing, getItems reports no state items, and getDescriptor accepts every
 * configuration, including a null carModeState.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.CarModeLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class CarModeStateActionData extends SerializableData {

    public CarModeLov carModeState;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();
        ActionUtils.addRequiredApp(
                "carModeState",
                R.string.data_field_desc_car_mode_state,
                R.string.data_field_display_name_car_mode_state,
                itemsList);
        return itemsList;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        // Returns null rather than an empty list, so callers must handle a null result.
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        return TriggerInfo.EMPTY;
    }
}
