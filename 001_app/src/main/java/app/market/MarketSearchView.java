/*
 * Lets the user pick trigger and action types for a market search through multi-choice dialogs.
 * showSelectionDialog builds three parallel arrays from a registry's builders. A
 * MultiChoiceListener writes each tick into the shared checked array, and on OK a
 * SelectedItemsClickListener reads that same array to refill the chosen list and update a summary
 * text view.
 */
package app.market;

import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.data.ActionDescriptor;
import actions.PluginAction;
import app.trigger3.ConditionRuleItem;
import app.version.Dispatcher;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;

public final class MarketSearchView extends LinearLayout implements View.OnClickListener {
	public ArrayList<String> selectedActions;
	public ArrayList<String> selectedTriggers;

	public void showSelectionDialog(Dispatcher dispatcher, int titleResId, int resultTextId, ArrayList<String> selectedItems) {
		// Collect the items which should appear in the dialog
		ArrayList<ActionDescriptor> items = dispatcher.getBuilders(false);
		// Index i in checkedItems, uiLabels and uiValues always refers to the same builder, and
		// both listeners rely on that.
		boolean[] checkedItems = new boolean[items.size()];
		String[] uiLabels = new String[items.size()];
		String[] uiValues = new String[items.size()];
		int i = 0;
		for (ActionDescriptor item : items) {
			String displayName = item.getName();
			// The label comes from the condition item's title, else the plugin action's title,
			// else the builder's description string resource; the internal name is kept as the
			// stored value.
			String uiLabel = (ConditionRuleItem.class.isInstance(item)) ?
									((ConditionRuleItem)item).getTitle() :
										((PluginAction.class.isInstance(item)) ?
											((PluginAction)item).getTitle() : AppHelpers.getStringResource(item.getDescriptionResource()));
			uiLabels[i] = uiLabel;
			uiValues[i] = displayName;
			// Entries that were already chosen start ticked, so reopening the dialog shows the
			// earlier picks.
			checkedItems[i] = (selectedItems.contains(displayName));
			i++;
		}
		
		// Prepare a dialog with those items
		AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
		adb.setTitle(titleResId);
		adb.setMultiChoiceItems(uiLabels, checkedItems, new MultiChoiceListener(checkedItems, 0));
		SelectedItemsClickListener clickListener = new SelectedItemsClickListener(this, selectedItems, checkedItems, uiLabels, uiValues, resultTextId);
		adb.setPositiveButton(R.string.dialog_response_ok, clickListener);
		adb.show();
	}

	@Override
	public void onClick(View v) {
		// Each button passes its own registry, title, summary view and selection list; the list is
		// updated in place when OK is pressed.
		if (v.getId() == R.id.btnMarketSearchSelectTriggers) {
			showSelectionDialog(TriggerRegistry.instance, R.string.select_trigger_title, R.id.txtMarketSearchSelectedTriggers, selectedTriggers);
		}
		else if (v.getId() == R.id.btnMarketSearchSelectActions) {
			showSelectionDialog(ActionRegistry.instance, R.string.select_action_title, R.id.txtMarketSearchSelectedActions, selectedActions);
		}
	}

	public MarketSearchView(Context context) {
		super(context);
	}
}
