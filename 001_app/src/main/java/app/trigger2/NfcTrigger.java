/*
 * Describes an NFC tag trigger holding one tag id: getSubItems exposes it for editing, getItems
 * shows it as a sensitive row, and getDescriptor rejects a missing or unset id.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.StringValue;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class NfcTrigger extends SerializableData {

    public StringValue nfcTagId;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp("nfcTagId", R.string.data_field_desc_nfc_trigger_tag_id, R.string.data_field_display_name_nfc_trigger_tag_id, items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        ArrayList<SensorStateBase> result = new ArrayList<>();
        // Reads nfcTagId.text directly, so this needs nfcTagId to be non-null; the true flag marks
        // the row as sensitive.
        result.add(new SensorStateBase(R.string.data_field_desc_nfc_trigger_tag_id, R.string.data_field_display_name_nfc_trigger_tag_id, "nfcTagId", this.nfcTagId.text, true));
        return result;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // All three failures share one message: no StringValue, null text, or text exactly equal
        // to the "[_-_]" marker, which counts as no tag chosen.
        if (this.nfcTagId == null)
            return new TriggerInfo(R.string.must_select_nfc_tag, false, false);

        if (this.nfcTagId.text == null)
            return new TriggerInfo(R.string.must_select_nfc_tag, false, false);

        if(this.nfcTagId.text.compareTo("[_-_]") == 0)
            return new TriggerInfo(R.string.must_select_nfc_tag, false, false);

        return TriggerInfo.EMPTY;
    }
}
