package app.ui;

import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.VersionConfig.LockedFeature;
import DorneRio.Views.ScrollToolbarView;
import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.DialogClickHandler;
import app.core.AppLog;
import app.core.PointsManager;
import app.data.ActivePeriod;
import app.data.BaseTrigger;
import app.data.TimeInterval;
import app.automation.ui.DialogDismissListener;
import app.listeners.ActionClickListener;
import app.registry.ActionRegistry;
import app.tasks.BackgroundTask;
import hint.HintAction;
import hint.HintInfo;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.mainPackage.EditRuleActivity;
import ixriNor.mainPackage.RuleHistoryActivity;
import ixriNor.mainPackage.RulesManagerNew;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A rule list item's details, showing the rule's trigger, action, delay, cancel trigger and active period, with a
 * toolbar of rule operations. Most toolbar operations work through the weak listener reference and
 * silently do nothing once it is null or cleared.
 */
public final class RuleDetailsView extends LinearLayout implements View.OnClickListener {
	public static final int DEFAULT_STATE = 0;
	
	/**
	 * Stays null when no listener is passed. Every operation checks both null and a cleared
	 * referent before use.
	 */
	public WeakReference listenerRef = null;

	/**
	 * Creates a new RuleDetailsView that displays information about *rule*
	 * 
	 * @param listener A listener that will receive info about RuleListItemActions.
	 *            Will be passed as a weak reference, so it won't be pinned in memory for too long.
	 */
	public RuleDetailsView(Context context, Rule rule, ActionMarker listener) {
		super(context);
		
		// Inflate root view
		inflate(context, R.layout.view_rule_list_item_extended_details, this);
		
		// With a null rule the detail fields keep their layout defaults and the toggle starts
		// unchecked, but the toolbar is still wired.
		if (rule != null) {
			// Initialize active status indicator
			View viewActiveStatusIndicator = findViewById(R.id.viewActiveStatusIndicator);
			boolean isRuleEnabled = rule.enabled;
			ActivePeriod ruleActivePeriod = rule.activePeriod;
			
			// The order gives priority: a disabled rule shows the disabled color even when outside
			// its active period. Inactive is checked only for enabled rules.
			if (!isRuleEnabled) {
				viewActiveStatusIndicator.setBackgroundColor(getResources().getColor(R.color.rule_status_indicator_disabled_background));
			} else if (ruleActivePeriod != null && !ruleActivePeriod.isActiveNow(rule.ruleId)) {
				viewActiveStatusIndicator.setBackgroundColor(getResources().getColor(R.color.rule_status_indicator_inactive_background));
			} else {
				viewActiveStatusIndicator.setBackgroundColor(getResources().getColor(R.color.rule_status_indicator_active_background));
			}
			
			// Initialize description fields
			setDetailText(R.id.layoutRuleTrigger, R.id.txtRuleTriggerDescription, rule.trigger.getDisplayName());
			setDetailText(R.id.layoutRuleAction, R.id.txtRuleActionDescription, rule.action.getDisplayName());
			
			TimeInterval delayedExecution = rule.delayExecution;
			if (delayedExecution != null) {
				setDetailText(R.id.layoutRuleDelayedExecution, R.id.txtRuleDelayedExecutionDescription, delayedExecution.getDisplayString());
			} else {
				((ViewGroup) findViewById(R.id.layoutRuleDelayedExecution)).setVisibility(View.GONE);
			}
			
			BaseTrigger cancelTrigger = rule.cancelTrigger;
			if (cancelTrigger != null) {
				setDetailText(R.id.layoutRuleCancelDelayedExecutionByTrigger, R.id.txtRuleCancelDelayedExecutionByTriggerDescription, cancelTrigger.getDisplayName());
			} else {
				// Passing null makes setDetailText hide the cancel-trigger row, the same as an
				// empty display name.
				setDetailText(R.id.layoutRuleCancelDelayedExecutionByTrigger, R.id.txtRuleCancelDelayedExecutionByTriggerDescription, null);
			}
			
			if (ruleActivePeriod != null) {
				setDetailText(R.id.layoutRuleActivePeriod, R.id.txtRuleActivePeriodDescription, ruleActivePeriod.getDescription());
			} else {
				((ViewGroup) findViewById(R.id.layoutRuleActivePeriod)).setVisibility(View.GONE);
			}
		}
		
		// Initialize toolbar
		ScrollToolbarView toolbarScrollView = (ScrollToolbarView) findViewById(R.id.layoutRuleListItemToolbarScroll);
		
		CompoundButton enableToggleButton = ((CompoundButton) findViewById(R.id.toolbarBtnEnableDisableRule));
		enableToggleButton.setChecked(rule != null && rule.enabled);
		toolbarScrollView.registerClickListener(enableToggleButton, this);
		
		
		toolbarScrollView.registerClickListener(findViewById(R.id.toolbarBtnEditRule), this);
		toolbarScrollView.registerClickListener(findViewById(R.id.toolbarBtnDeleteRule), this);
		toolbarScrollView.registerClickListener(findViewById(R.id.toolbarBtnPerformRuleAction), this);
		// When hidden, the upload button is also never registered, so its click never reaches
		// onClick.
		if (AppUtils3.isRestrictedEdition() || !AppUtils3.isRulesMarketActive(getContext())) {
			findViewById(R.id.layoutUploadRuleButtonContainer).setVisibility(View.GONE);
		} else {
			toolbarScrollView.registerClickListener(findViewById(R.id.layoutUploadRuleButtonContainer), this);
		}
		View shareRuleButtonContainer = findViewById(R.id.layoutShareRuleButtonContainer);
		if (AppUtils3.isRestrictedEdition()) {
			shareRuleButtonContainer.setVisibility(View.GONE);
		} else {
			toolbarScrollView.registerClickListener(shareRuleButtonContainer, this);
		}
		toolbarScrollView.registerClickListener(findViewById(R.id.toolbarBtnCopyRule), this);
		toolbarScrollView.registerClickListener(findViewById(R.id.toolbarBtnRuleHistory), this);
		
		// Set pointer to listener
		if (listener != null) {
			// Held weakly so this row does not keep the listener alive.
			listenerRef = new WeakReference(listener);
		}
		
		// Set position of the toolbar
		int buttonWidth = (int)getResources().getDimension(
			R.dimen.rule_list_item_toolbar_button_width);
		AppLog.verbose("toolbarButtonWidth=" + buttonWidth);
		// Centers the toolbar on half a button width, e.g. a 96 px button gives position 48.
		toolbarScrollView.pendingScrollX = buttonWidth / 2;

		// Apply typeface
		AppUtils3.applyTypefaceRecursive(this);
	}
	
	/**
	 * Helper method that sets description text on a rule description field.
	 * If the supplied *description* is null or empty then we render the
	 * description layout invisible, since it serves no purpose to empty descriptions.
	 */
	public void setDetailText(int layoutId, int textViewId, String description) {
		// Null and empty are treated alike: the whole row is hidden and the text view is left
		// unchanged.
		if (description == null || description.length() == 0) {
			((ViewGroup) findViewById(layoutId)).setVisibility(View.GONE);
		} else {
			TextView view =
				(TextView) findViewById(textViewId);
			view.setText(description);
		}
	}

	@Override
	public void onClick(View view) {
		// No exception leaves onClick. Any failure shows a generic toast and is logged with the
		// clicked view's id.
		try {
			if (view.getId() == R.id.toolbarBtnEnableDisableRule) {
				CompoundButton enableToggleButton = (CompoundButton) view;
				// The state passed on is the one after this toggle.
				enableToggleButton.toggle();
				
				enableDisableRule(enableToggleButton.isChecked());
				reportButtonPressed("toolbarBtnEnableDisableRule");
			} else if (view.getId() == R.id.toolbarBtnEditRule) {
				// Edit is reported only when a live listener receives it. Upload below is reported
				// even when no task starts.
				if (listenerRef != null && listenerRef.get() != null) {
					((RuleListItemView) listenerRef.get()).editRule();
					reportButtonPressed("toolbarBtnEditRule");
				}
			} else if (view.getId() == R.id.toolbarBtnDeleteRule) {
				deleteRule();
				reportButtonPressed("toolbarBtnDeleteRule");
			} else if (view.getId() == R.id.toolbarBtnPerformRuleAction) {
				performRuleAction();
				reportButtonPressed("toolbarBtnPerformRuleAction");
			} else if (view.getId() == R.id.layoutUploadRuleButtonContainer) {
				if (listenerRef != null && listenerRef.get() != null) {
					new BackgroundTask((RuleListItemView) listenerRef.get(), 5).execute(new Void[0]);
				}
				reportButtonPressed("toolbarBtnUploadRule");
			} else if (view.getId() == R.id.layoutShareRuleButtonContainer) {
				shareRule();
				reportButtonPressed("toolbarBtnShareRule");
			} else if (view.getId() == R.id.toolbarBtnCopyRule) {
				// A locked copy shows a hint instead and is not reported. The cost suffix is added
				// only when getFeatureCost returns non-null.
				if (AppUtils3.isFeatureLocked(LockedFeature.CopyRule)) {
					String message = AppHelpers.getFormattedString(R.string.feature_is_locked_click_to_unlock, LockedFeature.CopyRule.getDisplayName());
					Integer featureCost = PointsManager.getFeatureCost(getContext(), LockedFeature.CopyRule);
					if (featureCost != null) {
						message = message + " (" + AppHelpers.getFormattedString(R.string.market_header_points, featureCost) + ")";
					}
					
					HintAction hintAction = new HintAction(view.getContext().getResources().getDrawable(android.R.drawable.ic_lock_lock), message, new ActionClickListener(5, this, view));
					ArrayList actions = new ArrayList();
					actions.add(hintAction);
					
					// Only the actions list carries content. Title and message are set empty.
					HintInfo hintInfo = new HintInfo(0);
					hintInfo.title = null;
					hintInfo.message = null;
					hintInfo.actions = actions;
					
					hintInfo.show(view);
				} else {
					copyRule();
					reportButtonPressed("toolbarBtnCopyRule");
				}
			} else if (view.getId() == R.id.toolbarBtnRuleHistory) {
				showRuleHistory();
				reportButtonPressed("toolbarBtnRuleHistory");
			}
		} catch (Exception ex) {
			AppHelpers.showToast(getContext(), R.string.rule_list_item_toolbar_operation_failed);
			AppLog.error("Error executing rule toolbar operation {view=" + view.getId() + "}", ex);
		}
	}
	
	/**
	 * Enables or disables the rule that this RuleDetailsView contains.
	 * 
	 * @param enable When true we enable the rule, when false we disable it.
	 */
	public void enableDisableRule(boolean enable) {
		// The rule is fetched again from RulesManagerNew by id, so the managed instance is logged
		// and updated. If it is absent from the manager, nothing changes. If its index is missing,
		// only an error is logged.
		if (listenerRef == null || listenerRef.get() == null) return;

		Reference ruleRef;
		if ((ruleRef = ((RuleListItemView) listenerRef.get()).ruleRef) != null && ruleRef.get() != null) {
			Rule rule = RulesManagerNew.getRule(((Rule) ruleRef.get()).ruleId);
			
			if (rule != null) {
				int ruleIndex = RulesManagerNew.getIndexOfRule(rule.ruleId);
								
				if (ruleIndex > -1) {
					if (enable) {
						// Log rule enable/disable
						rule.addRuleLogRecord(
								AppHelpers.getStringResource(
										 R.string.rule_log_rule_enabled_by_user),
								((RuleListItemView) listenerRef.get()).getContext(), false, Color.GREEN);
					} else {
						rule.addRuleLogRecord(
								AppHelpers.getStringResource(
										R.string.rule_log_rule_disabled_by_user), 
								((RuleListItemView) listenerRef.get()).getContext(), false, Color.RED);
					}
					
					// The log record is written before the state change. Afterwards the fragment
					// behind editorListenerRef, if still live, receives the row's referenced rule.
					RulesManagerNew.setRuleEnabled(rule.ruleId, enable);

					// Notify listener that we changed the rule 
					if (((RuleListItemView) listenerRef.get()).editorListenerRef != null && 
							((RuleListItemView) listenerRef.get()).editorListenerRef.get() != null) ((MyRulesFragment) ((RuleListItemView) listenerRef.get()).editorListenerRef.get()).addRuleToLists((Rule) ((RuleListItemView) listenerRef.get()).ruleRef.get());

					if (enable) {
						AppHelpers.showToast(((RuleListItemView) listenerRef.get()).getContext(), R.string.rule_enabled);
					} else {
						AppHelpers.showToast(((RuleListItemView) listenerRef.get()).getContext(), R.string.rule_disabled);
					}
				} else {
					AppLog.error("Error toggling rule enable/disable {illegal ruleIndex (" + ruleIndex + ")}");
				}
			}
		} else {
			AppLog.log(LogSeverity.Warning, "onDeleteRuleClicked with null rule");
		}
	}
	
	/**
	 * Reports analytics for pressing a button on the toolbar.
	 * 
	 * @param buttonName Name of the button that was pressed.
	 */
	public void reportButtonPressed(String buttonName) {
		AnalyticsReporter.reportEvent(getContext(), "Toolbar Button Pressed", "Button Name", buttonName);
	}
	
	/**
	 * Shares the rule.
	 */
	public void shareRule() {
		if (listenerRef == null || listenerRef.get() == null) return;
		
		Reference ruleRef;
		if ((ruleRef = ((RuleListItemView) listenerRef.get()).ruleRef) != null && ruleRef.get() != null) {
			Rule rule = (Rule) ((RuleListItemView) listenerRef.get()).ruleRef.get();
			
			ArrayList<Rule> rules = new ArrayList<Rule>();
			rules.add(rule);
			AppUtils3.shareRules(((RuleListItemView) listenerRef.get()).getContext(), rules);
		} else {
			AppLog.log(LogSeverity.Warning, "onShareRuleClicked with null rule");
		}
	}
	
	/**
	 * Copies the rule.
	 */
	public void copyRule() {
		if (listenerRef == null || listenerRef.get() == null) return;
		
		Reference ruleRef;
		if ((ruleRef = ((RuleListItemView) listenerRef.get()).ruleRef) != null && ruleRef.get() != null) {
			Rule rule = (Rule) ((RuleListItemView) listenerRef.get()).ruleRef.get();
			// The copy is a new Rule parsed from getHashString(), so editing it leaves the
			// original alone. Its globalRuleId is cleared and its description prefixed.
			Rule copiedRule = Rule.fromXml(rule.getHashString());
			copiedRule.globalRuleId = null;
			copiedRule.description = AppHelpers.getStringResource(R.string.copied_rule_name_prefix) + 
					" " + rule.description;
			
			Intent intent = new Intent(((RuleListItemView) listenerRef.get()).getContext(), EditRuleActivity.class);
			intent.putExtra("rule_data", copiedRule.toJson());
			intent.putExtra("rule_index", -2);
			
			Reference fragmentRef;
			// The editor opens only while the fragment reference is live. Otherwise the copy is
			// dropped without notice.
			if ((fragmentRef = ((RuleListItemView) listenerRef.get()).fragmentRef) != null && fragmentRef.get() != null) ((MyRulesFragment) ((RuleListItemView) listenerRef.get()).fragmentRef.get()).startActivityForResult(intent, 2);
		} else {
			AppLog.log(LogSeverity.Warning, "onCopyRuleClicked with null rule");
		}
	}
	
	/**
	 * Opens a dialog which asks for confirmation, deleting the rule if requested.
	 */
	public void deleteRule() {
		if (listenerRef == null || listenerRef.get() == null) return;
		
		Reference ruleRef;
		if ((ruleRef = ((RuleListItemView) listenerRef.get()).ruleRef) != null && ruleRef.get() != null) {
			Rule rule = (Rule) ((RuleListItemView) listenerRef.get()).ruleRef.get();
			
			// Ask for user confirmation first
			AlertDialog.Builder alert = new AlertDialog.Builder(((RuleListItemView) listenerRef.get()).getContext());
		    alert.setMessage(R.string.question_are_you_sure_delete_rule);
		    // Not cancelable, so the user must pick a button. Deletion happens in the positive
		    // button's handler, not in this method.
		    alert.setCancelable(false);
		    alert.setTitle(rule.description);
		    
		    alert.setPositiveButton(
					   AppHelpers.getStringResource(R.string.dialog_response_positive),
					   new DialogClickHandler(((RuleListItemView) listenerRef.get()), rule, 2));
		    alert.setNegativeButton(
					   AppHelpers.getStringResource(R.string.dialog_response_negative),
					   new DialogDismissListener(19));
		    
		    alert.create().show();
		} else {
			AppLog.log(LogSeverity.Warning, "onDeleteRuleClicked with null rule");
		}
	}
	
	/**
	 * Launches the rule history activity for the rule in the list item view.
	 */
	public void showRuleHistory() {
		if (listenerRef == null || listenerRef.get() == null) return;
		
		Reference ruleRef;
		if ((ruleRef = ((RuleListItemView) listenerRef.get()).ruleRef) != null && ruleRef.get() != null) {
			Rule rule = (Rule) ((RuleListItemView) listenerRef.get()).ruleRef.get();
			
			// Launch Rule History activity
			Intent intent = new Intent(((RuleListItemView) listenerRef.get()).getContext(), RuleHistoryActivity.class);
			// The history screen is keyed by ruleId.
			intent.putExtra("rule_id", rule.ruleId);
			Reference fragmentRef;
			if ((fragmentRef = ((RuleListItemView) listenerRef.get()).fragmentRef) != null && fragmentRef.get() != null) ((MyRulesFragment) ((RuleListItemView) listenerRef.get()).fragmentRef.get()).startActivity(intent);
		} else {
			AppLog.log(LogSeverity.Warning, "onRuleHistoryClicked with null rule");
		}
	}
	
	/**
	 * Launches the action of the rule.
	 */
	public void performRuleAction() {
		if (listenerRef == null || listenerRef.get() == null) return;
		
		Reference ruleRef;
		if ((ruleRef = ((RuleListItemView) listenerRef.get()).ruleRef) != null && ruleRef.get() != null) {
			Rule rule = (Rule) ((RuleListItemView) listenerRef.get()).ruleRef.get();
			
			// Unsupported actions are only logged, with no toast shown to the user.
			if (ActionRegistry.instance.isAvailable(rule.action.getInternalName())) {
				try {
					// The application context is passed, not the activity context held by the
					// listener view.
					rule.action.performAction(((RuleListItemView) listenerRef.get()).getContext().getApplicationContext(), null);
					String logMessage = AppHelpers.getFormattedString(R.string.rule_log_rule_manually_executed_by_user, rule.description);
					// The success log and toast appear only after performAction returns. On
					// ActionFailedException the rule is notified instead. Other exceptions reach
					// onClick's generic toast.
					rule.addRuleLogRecord(logMessage, ((RuleListItemView) listenerRef.get()).getContext(), false, Color.rgb(0, 128, 0));
					AppHelpers.showToastMessage(((RuleListItemView) listenerRef.get()).getContext(), logMessage, false);
					AppLog.info("Rule {" + rule.description + "} manually executed");
				} catch (ActionFailedException ex) {
					AppLog.log(LogSeverity.Error, "Rule action failed to launch manually", ex);
					rule.notifyActionFailed(ex);
				}
			} else {
				AppLog.warning("Manually executing unsupported action {action=" + rule.action.getInternalName());
			}
		} else {
			AppLog.log(LogSeverity.Warning, "onExecuteRuleClicked with null rule");
		}
	}
}
