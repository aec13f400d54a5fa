/*
 * Comparator whose kind chooses what gets compared: kind 0 orders action descriptors by display
 * title, kind 1 orders rules by description, kind 2 by trigger title, and any other kind by action
 * title. Every comparison goes through the collator field, which must be assigned before the first
 * compare. With a locale collator, "apple" sorts before "Banana", whereas String.compareTo puts
 * the uppercase letter first.
 */
package app.ui;

import DorneRio.BaseClasses.Rule;

import java.text.Collator;
import java.util.Comparator;

import actions.PluginAction;
import app.core.AppHelpers;
import app.data.ActionDescriptor;
import app.trigger3.ConditionRuleItem;

public final class SortComparator implements Comparator {


	public final int kind;
	public Collator collator;

	@Override
	public int compare(Object first, Object second) {
		return switch (kind) {
			case 0 -> {
				ActionDescriptor otherAction = (ActionDescriptor) second;
				// The title is the plugin title, else the condition item title, else the
				// description string when its resource id is non-zero, else getName. Here
				// leftTitle holds the second object's title and rightTitle the first's, and the
				// collator is called as (first, second), so the order is ascending as in the other
				// kinds.
				String leftTitle = PluginAction.class.isInstance(otherAction) ? ((PluginAction) otherAction).getTitle()
						: ConditionRuleItem.class.isInstance(otherAction) ? ((ConditionRuleItem) otherAction).getTitle()
						: (0 != otherAction.getDescriptionResource()) ? AppHelpers.getStringResource(otherAction.getDescriptionResource())
						: otherAction.getName();
				ActionDescriptor firstAction = (ActionDescriptor) first;
				String rightTitle = PluginAction.class.isInstance(firstAction) ? ((PluginAction) firstAction).getTitle()
						: ConditionRuleItem.class.isInstance(firstAction) ? ((ConditionRuleItem) firstAction).getTitle()
						: (0 != firstAction.getDescriptionResource()) ? AppHelpers.getStringResource(firstAction.getDescriptionResource())
						: firstAction.getName();
				yield this.collator.compare(rightTitle, leftTitle);
			}
			case 1 -> {
				Rule firstRule = (Rule) first;
				String leftTitle = firstRule.description;
				Rule secondRule = (Rule) second;
				String rightTitle = secondRule.description;
				yield this.collator.compare(leftTitle, rightTitle);
			}
			case 2 -> {
				String rightTitle = ((Rule) second).trigger.getObjectTitle();
				String leftTitle = ((Rule) first).trigger.getObjectTitle();
				yield this.collator.compare(leftTitle, rightTitle);
			}
			default -> {
				String rightTitle = ((Rule) second).action.getObjectTitle();
				String leftTitle = ((Rule) first).action.getObjectTitle();
				yield this.collator.compare(leftTitle, rightTitle);
			}
		};
	}

	public SortComparator(int kind) {
		this.kind = kind;
	}

}
