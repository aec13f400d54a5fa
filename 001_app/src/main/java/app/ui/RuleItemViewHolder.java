/*
 * Binds one rule descriptor to a list row and tracks which row the adapter shows as selected. bind
 * picks the row's icon and texts by the descriptor's runtime type, then sets a lock or expand
 * image and records the descriptor in item. setSelectedState shares two fields with
 * RuleListAdapter, currentHolder and selectedRuleId: selecting a row first clears the previously
 * recorded holder, then highlights this one and stores it there.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.graphics.Color;
import android.view.View;

import actions.PluginAction;
import app.automation.ui.ActionClickListener;
import app.core.AppUtils3;
import app.data.ActionDescriptor;
import app.trigger3.ConditionRuleItem;

import org.json.JSONException;

/**
 * An adapter item (rule).
 */
public final class RuleItemViewHolder extends ItemViewHolder {

	/**
	 * The item.
	 */
	public ActionDescriptor item;
	
	/**
	 * Rule list adapter.
	 */
	public final RuleListAdapter adapter;

	/**
	 * C'stor.
	 */
	public RuleItemViewHolder(final RuleListAdapter adapter, final ListItemView itemView) {
		super(itemView);
		this.adapter = adapter;
		// The click listener is attached once when the holder is created; bind only changes
		// content when the holder is reused for another item.
		itemView.setOnClickListener(new ActionClickListener(this, 6));
	}
	
	/**
	 * Bind.
	 * @param ruleItem The rule descriptor.
	 */
	public final void bind(final ActionDescriptor ruleItem) {
		final ListItemView view = (ListItemView) itemView;
		
		if (PluginAction.class.isInstance(ruleItem)) {
			final PluginAction action = (PluginAction) ruleItem;
			view.icon.setImageDrawable(action.loadIcon(view.getContext()));
			view.subtitle.setText(action.getTitle());
			// If the config lookup throws JSONException, for example when there is no
			// "Description" key, the title is left empty.
			String desc = "";
			try {
				desc = action.config.getString("Description");
			} catch (final JSONException ignore) {
			}
			view.title.setText(desc);
		} else if (ConditionRuleItem.class.isInstance(ruleItem)) {
			final ConditionRuleItem action = (ConditionRuleItem) ruleItem;
			view.icon.setImageDrawable(action.getIcon(view.getContext()));
			view.subtitle.setText(action.getTitle());
			String desc = "";
			try {
				desc = action.config.getString("Description");
			} catch (final JSONException ignore) {
			}
			view.title.setText(desc);
		} else {
			// Descriptors that are neither plugin actions nor condition items take their icon and
			// subtitle from resource ids and show their version as the title.
			view.icon.setImageResource(ruleItem.getIconResource());
			view.subtitle.setText(ruleItem.getDescriptionResource());
			view.title.setText(ruleItem.getVersion());
		}
		
		if (ruleItem.isLocked()) {
			view.image.setImageResource(android.R.drawable.ic_lock_lock);
		} else {
			view.image.setImageResource(R.drawable.expand_details_horizontal);
		}
		
		// Runs after every text is set, so the typeface reaches all child views as bound.
		AppUtils3.applyTypefaceRecursive(view);
		
		// setSelectedState(true) reads item.getName(), so bind must run before a row is selected.
		item = ruleItem;
	}
	
	/**
	 * Changes the state of the row, either to selected (checked) or to un-selected (not checked).
	 */
	public final synchronized void setSelectedState(final boolean isSelected) {
		if (isSelected && (itemView != null)) {
			// The old holder gets a transparent background before this one is highlighted.
			if (adapter.currentHolder != null) {
				adapter.currentHolder.setSelectedState(false);
			}
			final View feView = itemView;
			feView.setBackgroundColor(feView.getContext().getResources()
					.getColor(R.color.list_row_selected_background));
			adapter.selectedRuleId = item.getName();
			adapter.currentHolder = this;
		} else {
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
}
