/*
 * Describes the configuration of a trigger that watches one Gmail account label: getSubItems lists
 * the single editable field, getItems shows the chosen label by display name, and getDescriptor
 * checks that both an account and a label were picked.
 */
package app.trigger2;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.GmailLabelValue;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;


import java.util.ArrayList;

public final class GmailNewTrigger extends SerializableData {

    public GmailLabelValue selectedGmailLabel;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp("selectedGmailLabel", R.string.data_field_desc_new_gmail_trigger_data_account, R.string.data_field_display_name_new_gmail_trigger_data_account, items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        ArrayList<SensorStateBase> result = new ArrayList<>();
        // A missing selection shows as a null value rather than failing, because the display name
        // is only looked up when a label object exists.
        result.add(new SensorStateBase(R.string.data_field_desc_new_gmail_trigger_data_label, R.string.data_field_display_name_new_gmail_trigger_data_label, "selectedGmailLabel", this.selectedGmailLabel != null ? this.selectedGmailLabel.getDisplayName(AppContextHolder.appContext) : null, false));
        return result;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // The checks run in order, so a missing label object and a label object without an account
        // both give the account error, and the label error appears only once an account is set.
        if (this.selectedGmailLabel == null) return new TriggerInfo(R.string.new_gmail_trigger_validation_err_account_not_selected, false, false);
        if (this.selectedGmailLabel.account == null) return new TriggerInfo(R.string.new_gmail_trigger_validation_err_account_not_selected, false, false);
        if (this.selectedGmailLabel.label == null) return new TriggerInfo(R.string.new_gmail_trigger_validation_err_label_not_selected, false, false);
        return TriggerInfo.EMPTY;
    }
}
