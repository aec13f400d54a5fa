package app.trigger2;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import app.core.AppUtils;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;
import app.ui.LorvivelFieldFactory;


import java.util.ArrayList;

/**
 * LorvivelTrigger is responsible for checking validity of a Lorvivel related trigger configuration
 */
public final class LorvivelTrigger extends SerializableData {

    public LorvivelFieldFactory m_data;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp("m_data", R.string.data_field_desc_lorvivel , R.string.data_field_display_name_lorvivel , items );
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {

        // Order matters. First the package must be installed, then a "LorvivelAccessToken" must be
        // stored in "SettingsCollection", then m_data must hold a value. The first missing one
        // decides the error.
        return !AppUtils.isPackageInstalled(AppContextHolder.appContext, "com.lorvivel.weave") ? new TriggerInfo(R.string.lorvivel_app_is_not_installed, false, false) :
                (AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection", "LorvivelAccessToken", null) == null ? new TriggerInfo(R.string.validation_error_lorvivel_authentication_not_completed, false, false) :
                        ((this.m_data != null && this.m_data.value != null) ? TriggerInfo.EMPTY : new TriggerInfo(R.string.validation_error_lorvivel_no_event_selected, false, false)));
    }
}
