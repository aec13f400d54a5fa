/*
 * Runnable that reloads the rule list shown by the controller's target view and then passes the
 * holder and rule item to the controller's permission handling. Any exception is logged rather
 * than thrown, including a target that is not an EditRulePartView or a list without a
 * RuleListAdapter.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppLog;
import app.data.ActionDescriptor;
import app.dispatch.GenericHandler;

/**
 * Refreshes the rule list after a feature was unlocked.
 */
public final class UnlockFeatureTask implements Runnable {

	/**
	 * The handler controller.
	 */
	public final GenericHandler controller;

	/**
	 * The holder.
	 */
	public final RuleItemViewHolder holder;

	/**
	 * The rule item.
	 */
	public final ActionDescriptor ruleItem;

	/**
	 * C'stor.
	 */
	public UnlockFeatureTask(final GenericHandler controller, final RuleItemViewHolder holder, final ActionDescriptor ruleItem) {
		this.controller = controller;
		this.holder = holder;
		this.ruleItem = ruleItem;
	}
	
	/**
	 * The action.
	 */
	@Override
	public final void run() {
		final GenericHandler controller = this.controller;
		try {
			final EditRulePartView rpv = (EditRulePartView) controller.target;
			final RecyclerView list = (RecyclerView) rpv.findViewById(R.id.list);
			final RuleListAdapter rla = (RuleListAdapter) list.getAdapter();
			// Items are rebuilt before notifyDataSetChanged so the redraw reads the new data.
			rla.buildItems();
			rla.notifyDataSetChanged();
			controller.handlePermissions(holder, ruleItem);
		} catch (final Exception e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error after unlocking feature from EditRulePartView(UI)", e);
		}
	}

}
