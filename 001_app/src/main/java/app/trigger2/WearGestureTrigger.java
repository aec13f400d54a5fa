/*
 * Wear gesture trigger pairing the gesture data with a screen-on-only flag. Validation needs a
 * gesture name, getItems returns null, and getSubItems lists the screen-on flag before the gesture
 * data.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;
import app.ui.WearGestureField;

import java.util.ArrayList;

public final class WearGestureTrigger extends SerializableData
{
    public WearGestureField gestureData;
    public boolean onlyWhenWearScreenIsOn;

    public final TriggerInfo getDescriptor()
    {
        // Expects gestureData itself to be set; only a null gesture name gives the no-gesture
        // error, while an empty name passes.
        if(gestureData.gestureName == null)
        {
            return new TriggerInfo(R.string.validation_error_no_gesture_selected, false, false);
        }
        return TriggerInfo.EMPTY;
    }

    public final ArrayList getItems()
    {
        return null;
    }

    public final ArrayList getSubItems() {
        ArrayList array = new ArrayList();
        DataFieldDescriptor field = new DataFieldDescriptor("onlyWhenWearScreenIsOn",
                R.string.data_field_desc_wear_gesture_screen_on,
                R.string.data_field_display_name_wear_gesture_screen_on
        );

        array.add(field);
        ActionUtils.addRequiredApp("gestureData",
                R.string.data_field_desc_wear_gesture_data,
                R.string.data_field_display_name_wear_gesture_data,
                array
        );
        return array;
    }
}
