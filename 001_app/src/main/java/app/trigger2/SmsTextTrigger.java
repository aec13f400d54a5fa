/*
 * SMS-text trigger whose inherited value holds the text, plus an exactMatch flag. Validation
 * requires that text to be non-null and non-empty, getItems returns null, and getSubItems lists
 * the text before the flag.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SimpleValueData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SmsTextTrigger extends SimpleValueData
{
    public boolean exactMatch;

    public final TriggerInfo getDescriptor() { if (this.value == null)
        return new TriggerInfo(R.string.must_enter_sms_text, false, false);
        // An empty string fails; a string of spaces is non-empty and passes.
        if ("".compareTo(this.value) == 0)
            return new TriggerInfo(R.string.must_enter_sms_text, false, false);
        return TriggerInfo.EMPTY; }

    public final ArrayList getItems() { return null; }

    public final ArrayList getSubItems() {
        ArrayList subItems = new ArrayList();
        subItems.add(new DataFieldDescriptor("value", R.string.data_field_desc_s_m_s_text_trigger_data_value, R.string.data_field_display_name_s_m_s_text_trigger_data_value));
        ActionUtils.addRequiredApp("exactMatch", R.string.data_field_desc_s_m_s_text_trigger_data_exact_match, R.string.data_field_display_name_s_m_s_text_trigger_data_exact_match, subItems);
        return subItems;
    }
}
