/*
 * Wraps one market rule record received as JSON, parsing its embedded rule configuration and
 * deciding whether the rule can run on this device. The constructor parses the rule, attaches its
 * global id and sets supported to false up front for records that cannot be parsed or that lack
 * parts a few app-related trigger and action types need. isSupported settles the remaining cases
 * lazily against the action and trigger registries and caches the answer. collectItems gathers
 * what the rule's parts report they need, without duplicates.
 */
package app.market;

import DorneRio.BaseClasses.Rule;
import app.data.ActivePeriod.ActivePeriodType;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import actions.BuiltInActionBuilder;
import actiondata.CompositeActionData;
import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;
import app.data.Action;
import app.data.Trigger;
import app.tasks.CompositeAction;
import app.trigger.CompositeTrigger;
import app.trigger2.CompositeTriggerData;
import app.trigger3.BuiltInTriggerBuilder;
import app.trigger3.TriggerDescriptor;
import app.data.ActionDescriptor;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;

import java.util.AbstractCollection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RuleWrapper {
	public final Rule rule;
	public final JSONObject ruleJson;
	public boolean featured = false;
	/**
	 * Null means not yet decided; isSupported fills it in once and returns the cached value after
	 * that.
	 */
	public Boolean supported = null;

	public RuleWrapper(JSONObject json) {
		ruleJson = json;
		rule = Rule.fromXml(AppUtils3.getJsonString(json, "RuleConfig"));
		if (rule != null) {
			// Long.MIN_VALUE marks a rule without a global id, and getGlobalRuleId also returns it
			// when no rule was parsed.
			long globalRuleId = Long.MIN_VALUE;
			try {
				globalRuleId =
						(ruleJson.has("GlobalRuleId") && (!ruleJson.isNull("GlobalRuleId"))) ?
								ruleJson.getLong("GlobalRuleId") : Long.MIN_VALUE;
			} catch (JSONException e) {
				AppLog.log(LogServices.LogSeverity.Error, "Error getting {GlobalRuleId} from JSON", e);
			}
			rule.globalRuleId = globalRuleId;
			// Left undecided so that isSupported checks the registries on first use.
			supported = null;
		} else {
			supported = false;
		}
		
		// Special case for the app status trigger
		String triggerType = AppUtils3.getJsonString(ruleJson, "TriggerTypeInternalName");
		// A record of this trigger type whose rule or trigger failed to load is marked unsupported
		// right away.
		if ((triggerType != null) && (triggerType.compareTo("Application Status Trigger") == 0)) {
			if ((rule == null) || (rule.trigger == null)) {
				supported = false;
				AppHelpers.getStringResource(R.string.unsupported_trigger_description);
			}
			else
				rule.trigger.getDisplayName();
		}
		
		// Special case for the app start/stop actions
		String actionType = AppUtils3.getJsonString(ruleJson, "ActionTypeInternalName");
		if ((actionType != null) && 
			((actionType.compareTo("Start Application Action") == 0) || 
		 	 (actionType.compareTo("Kill Application Action") == 0))) {
			// The start and kill application action types are rejected the same way when the rule
			// or its action is missing.
			if ((rule == null) || (rule.action == null)) {
				supported = false;
				AppHelpers.getStringResource(R.string.unsupported_action_description);
			}
			else
				rule.action.getDisplayName();
		}
	}

	/**
	 * Gathers the packages of the apps the trigger, action and cancel trigger need. Start and end triggers
	 * count only when the active period type is Triggers. The result is empty when rule is null.
	 */
	public ArrayList collectItems() {
		ArrayList permissions = new ArrayList();

		if (rule != null) {
			// Collect the items of the different parts of the rule
			if (rule.trigger != null) {
				ArrayList tempList = rule.trigger.getExtraPermissions();
				if ((tempList != null) && (tempList.size() > 0))
					permissions.addAll(tempList);
			}
			if (rule.action != null) {
				ArrayList tempList = rule.action.getRequiredApps();
				if ((tempList != null) && (tempList.size() > 0))
					permissions.addAll(tempList);
			}
			if (rule.cancelTrigger != null) {
				ArrayList tempList = rule.cancelTrigger.getExtraPermissions();
				if ((tempList != null) && (tempList.size() > 0))
					permissions.addAll(tempList);
			}
			if ((rule.activePeriod != null) && (rule.activePeriod.activePeriodType == ActivePeriodType.Triggers)) {
				if (rule.activePeriod.startTrigger != null) {
					ArrayList tempList = rule.activePeriod.startTrigger.getExtraPermissions();
					if ((tempList != null) && (tempList.size() > 0))
						permissions.addAll(tempList);
				}
				if (rule.activePeriod.endTrigger != null) {
					ArrayList tempList = rule.activePeriod.endTrigger.getExtraPermissions();
					if ((tempList != null) && (tempList.size() > 0))
						permissions.addAll(tempList);
				}
			}

			// Remove duplicates, keeping the first occurrence of each item
			int i = 0;
			// Removes later copies by comparing each item's index with its last index; e.g. [a, b,
			// a, c, b] becomes [a, b, c, b] after index 2 is removed, then [a, b, c] after index 3
			// is removed. The index does not advance after a removal because an item may occur
			// more than twice.
			while (i < permissions.size()) {
				int lastIndex = permissions.lastIndexOf(permissions.get(i));
				if (lastIndex > i) {
					permissions.remove(lastIndex);
					continue;
				}
				i++;
			}
		}

		return permissions;
	}

	public long getGlobalRuleId() {
		return ((rule != null) ? rule.globalRuleId : Long.MIN_VALUE);
	}
	
	@SuppressWarnings("unchecked")
	public boolean isSupported() {
		// Checks the action type first and the trigger type only if the action passes; a missing
		// builder or an unavailable or locked builder ends the check with false.
		if (supported == null) {
			try {
				String actionType = AppUtils3.getJsonString(ruleJson, "ActionTypeInternalName");
				ActionDescriptor actionBuilder = ActionRegistry.instance.getBuilder(actionType);
				if (actionBuilder == null)
					supported = false;
				else {
					// The non-short-circuit & evaluates both isAvailable and isLocked.
					supported = actionBuilder.isAvailable() & !actionBuilder.isLocked();
								
					if (supported)
						if (BuiltInActionBuilder.class.isInstance(actionBuilder)) {
							supported = false;
							if (rule != null) {
								CompositeAction ca = (CompositeAction) rule.action;
								if (ca != null) {
									AbstractCollection<Action> actions = ((CompositeActionData) ca.data).actions;
									if ((actions != null) && (actions.size() > 0)) {
										supported = true;
										for (Action action : actions) {
											if (action == null) {
												supported = false;
												break;
											}
										}
									}
								}
							}
						}
					
					if (supported) {
						String triggerType = AppUtils3.getJsonString(ruleJson, "TriggerTypeInternalName");
						// actionBuilder is reused here to hold the trigger builder.
						actionBuilder = TriggerRegistry.instance.getBuilder(triggerType);
						if (actionBuilder == null)
							supported = false;
						else {
							supported = actionBuilder.isAvailable() & !actionBuilder.isLocked();
									
							// Built-in trigger builders and trigger descriptors get the same
							// treatment: the rule's trigger must hold a non-empty list with no
							// null entries.
							if (supported && (BuiltInTriggerBuilder.class.isInstance(actionBuilder) || TriggerDescriptor.class.isInstance(actionBuilder))) {
								supported = false;
								if (rule != null) {
									CompositeTrigger ct = (CompositeTrigger) rule.trigger;
									if (ct != null) {
										AbstractCollection<Trigger> triggers = ((CompositeTriggerData) ct.data).triggers;
										if ((triggers != null) && (triggers.size() > 0)) {
											supported = true;
											for (Trigger trigger : triggers) {
												if (trigger == null) {
													supported = false;
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				// Any exception, including a failed cast of the rule's action or trigger, makes
				// the rule count as supported.
				AppLog.error("Error determing if rule is supported. assuming YES {ruleConfig=" + AppUtils3.getJsonString(ruleJson, "RuleConfig") + "}", e);
				supported = true;
			}
		}
		
		return supported;
	}
}
