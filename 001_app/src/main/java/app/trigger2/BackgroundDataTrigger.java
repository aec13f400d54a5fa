/*
 * Background-data trigger holding one flag, false by default, that is its only editable field;
 * validation always succeeds and getItems returns null, so the editor shows just that flag.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class BackgroundDataTrigger extends SerializableData
{
    public boolean backgroundDataEnabled = false;

    public final TriggerInfo getDescriptor() { return TriggerInfo.EMPTY; }

    public final ArrayList getItems() { return null; }

    public final ArrayList getSubItems() { ArrayList subItems = new ArrayList();
        ActionUtils.addRequiredApp("backgroundDataEnabled", R.string.data_field_desc_background_data_setting_changed_trigger_data_background_data_enabled, R.string.data_field_display_name_background_data_setting_changed_trigger_data_background_data_enabled, subItems);
        return subItems;
    }
}
