/*
 * Holds which rule an action targets and whether to enable it, then validates that choice and
 * describes it to the editor. getDescriptor rejects a missing selection or the "[_-_]" marker
 * value with the same message. getSubItems lists enableRule first and then the rule picker.
 * getItems gives one summary row built from the rule's description.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.RulesLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class EnableDisableRuleData extends SerializableData {
    public boolean enableRule;
    public RulesLov ruleToEnableOrDisable;

    @Override
    public final TriggerInfo getDescriptor() {
        // Both a null list field and a list with no selected value count as "no rule chosen".
        if ((ruleToEnableOrDisable == null) || (ruleToEnableOrDisable.getSingleValue() == null)) {
            return new TriggerInfo(R.string.must_select_rule_to_enable_disable,
                                    false,
                                    false);
        }
        // The single value is cast to String, so the list must hold String values. A value equal
        // to the literal "[_-_]" is treated the same as no selection.
        if ("[_-_]".compareTo((String) ruleToEnableOrDisable.getSingleValue()) == 0){
            return new TriggerInfo(R.string.must_select_rule_to_enable_disable,
                                    false,
                                    false);
        }
        return TriggerInfo.EMPTY;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();

        // The order of additions sets the editor order: enableRule first, then
        // ruleToEnableOrDisable through ActionUtils.addRequiredApp.
        items.add(new DataFieldDescriptor("enableRule",
                                                R.string.data_field_desc_enable_disable_rule_action_data_enable_rule,
                                                R.string.data_field_display_name_enable_disable_rule_action_data_enable_rule));

        ActionUtils.addRequiredApp(
            "ruleToEnableOrDisable",
            R.string.data_field_desc_enable_disable_rule_action_data_rule_to_enable_or_disable,
            R.string.data_field_display_name_enable_disable_rule_action_data_rule_to_enable_or_disable,
            items);

        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        final ArrayList<SensorStateBase> items = new ArrayList<>();

        // Unlike getDescriptor, this does not check ruleToEnableOrDisable for null. It must be set
        // before getItems is called.
        items.add(new SensorStateBase(
                                        R.string.data_field_desc_enable_disable_rule_action_data_rule_to_enable_or_disable,
                                        R.string.data_field_display_name_enable_disable_rule_action_data_rule_to_enable_or_disable,
                                        "ruleToEnableOrDisable",
                                        ruleToEnableOrDisable.getDescription(),
                                        false));
        return items;
    }
}
