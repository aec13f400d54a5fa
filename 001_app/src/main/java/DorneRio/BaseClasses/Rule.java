/*
 * Models an automation rule that pairs a trigger with an action, with an optional execution delay,
 * a cancel trigger for that delay, an active period and a popup setting. Rules are rebuilt from a
 * tag-delimited string, a JSON string or a database cursor, and written back by serialize and
 * toJson. Once startListening has stored a context and registered the rule with its trigger,
 * onTriggerLaunched either runs execute at once or hands the rule to DelayedExecutionService.
 * checkActivePeriod enforces the active period, either by scheduling exact alarms that this same
 * object receives in onReceive or by listening to start and end triggers. stopListening tears all
 * of this down and clears the stored context.
 */
package DorneRio.BaseClasses;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import app.registry.ActionRegistry;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import androidx.core.app.NotificationCompat;

import ixriNor.mainPackage.DorneRioServiceStartup;
import ixriNor.mainPackage.DelayedExecutionService;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.MessagesFromServiceToApp;

import app.registry.TriggerRegistry;

import app.data.RuleActivationListener;
import app.data.ActivePeriod;
import app.data.TimeInterval;
import app.data.Trigger;
import app.data.Persistable;
import app.data.BaseTrigger;
import app.data.Startable;
import app.data.TriggerListener;
import app.data.Action;

import app.core.AppUtils;
import app.core.NotificationHelper;
import app.core.WearServices;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils3;
import app.core.AnalyticsReporter;

import app.database.DorneRioDbHelper;

import rules.RuleListUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Serves three roles at once: the BroadcastReceiver for its own per-rule activate and deactivate
 * alarm actions, the TriggerListener its trigger calls back, and a Startable whose start re-plans
 * those alarms from scratch.
 */
public class Rule extends BroadcastReceiver implements Persistable, TriggerListener, Startable {
	/**
	 * Treated as non-null throughout: serialize, equals, getHashString and execute dereference
	 * trigger and action without checks. fromXml and fromCursor therefore return null instead of
	 * building a Rule when either one fails to parse.
	 */
	public final Trigger trigger;
	public final Action action;

	public String description;
	public boolean enabled;
	/**
	 * Keys everything per rule: alarm action names, log rows, the delayed-execution cancel request
	 * and the active flag kept by ActivePeriod. Not final, but changing it after alarms are
	 * scheduled would leave them under the old name.
	 */
	public String ruleId;
	/**
	 * Optional; it is written by serialize and toJson only when non-null, and it is ignored by
	 * equals and getHashString.
	 */
	public Long globalRuleId;
	/**
	 * When non-null, onTriggerLaunched schedules the rule through DelayedExecutionService instead
	 * of calling execute directly.
	 */
	public final TimeInterval delayExecution;
	/**
	 * Only used together with delayExecution. serialize and the cursor loader handle it only
	 * inside the delay branch.
	 */
	public final Trigger cancelTrigger;
	public final ActivePeriod activePeriod;
	public final ShowPopupSetting showPopup;

	/**
	 * Set only by startListening when the rule actually starts listening, and cleared at the end
	 * of stopListening. execute does nothing while it is null. startListening reads a non-null
	 * value as "already listening with this context".
	 */
	public Context context = null;
	/**
	 * A non-null listener means the matching active-period trigger already has a listener.
	 * listenStartTrigger and listenEndTrigger create one only while the field is null, and
	 * stopListening resets both fields.
	 */
	public TriggerListener startListener = null;
	public TriggerListener endListener = null;

    /**
     * Created by the constructor only when a cancel trigger exists. onTriggerLaunched registers it
     * on cancelTrigger each time a delayed run is scheduled.
     */
    public DelayedExecutionCancelListener triggerListener = null;

    /**
     * execute maps Default to showToastMessage(..., true) and Yes to showToastMessage(..., false),
     * and shows no toast for No. Only non-Default values are written by serialize.
     */
    public enum ShowPopupSetting {
		Default,
		Yes,
		No
	}

	public Rule(Trigger trigger, Action action, String description, boolean enabled, String ruleId,
                TimeInterval delayExecution, ActivePeriod activePeriod, Trigger cancelTrigger,
                Long globalRuleId, ShowPopupSetting showPopup) {
		this.trigger = trigger;
		this.action = action;
		this.description = description;
		this.enabled = enabled;
		this.delayExecution = delayExecution;
		this.cancelTrigger = cancelTrigger;
		this.activePeriod = activePeriod;
		this.globalRuleId = globalRuleId;
		// Normalising null to Default keeps toJson's showPopup.name() and the identity comparisons
		// in execute and equals from seeing null.
		if (showPopup == null) {
			this.showPopup = ShowPopupSetting.Default;
		} else {
			this.showPopup = showPopup;
		}

		// A missing id is replaced by the current System.nanoTime() value as a decimal string, so
		// rules created without an id still get distinct alarm and log keys within a run.
		if (ruleId == null) {
			this.ruleId = String.valueOf(System.nanoTime());
		} else {
			this.ruleId = ruleId;
		}

		// Listener used to cancel a delayed execution when the cancel trigger fires
		if (cancelTrigger != null)
		    triggerListener = new DelayedExecutionCancelListener(this);
	}

	/**
	 * Produces the tag-delimited form that fromXml parses back. Optional parts are left out rather
	 * than written empty, and an absent tag makes fromXml fall back to null or Default. A rule
	 * with no delay, no active period and the Default popup yields only the five fixed elements:
	 * Trigger, Action, Description, Enabled and RuleID.
	 */
	@Override
	public final String serialize() {
		String retValue = "";

		retValue += "<Trigger>" + trigger.serialize() + "</Trigger>";
		retValue += "<Action>" + action.serialize() + "</Action>";
		retValue += "<Description>" + description + "</Description>";
		retValue += "<Enabled>" + Boolean.toString(enabled) + "</Enabled>";
		retValue += "<RuleID>" + ruleId + "</RuleID>";

		if (globalRuleId != null) {
			retValue += "<GlobalRuleId>" + globalRuleId + "</GlobalRuleId>";
		}

		if (delayExecution != null) {
			retValue += "<DelayExecution>" + delayExecution.toString() + "</DelayExecution>";

            // The cancel trigger is written only when a delay exists and the
            // CancelDelayedExecutionByTrigger feature is unlocked. With the lock on, a set cancel
            // trigger is dropped from the output.
            if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CancelDelayedExecutionByTrigger) == false) {
                if(this.cancelTrigger != null)
                    retValue += "<DelayExecutionCancelTrigger>" + this.cancelTrigger.serialize() + "</DelayExecutionCancelTrigger>";
            }
		}

		// An always-active period, or any period while RuleActivePeriod is locked, is not written.
		// Reading it back through fromXml then yields a null activePeriod, which checkActivePeriod
		// treats as always active.
		if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod) == false
                && activePeriod != null && activePeriod.isAlwaysActive() == false) {
			retValue += "<ActiveDetails>" + activePeriod.toString() + "</ActiveDetails>";
		}

		if (showPopup != null && ShowPopupSetting.Default != showPopup) {
			retValue += "<ShowPopup>" + showPopup.toString() + "</ShowPopup>";
		}

		return retValue;
	}

	/**
	 * Unlike serialize, consults no feature locks, writes showPopup even when Default, and writes
	 * the active period whenever it is non-null. On any exception it logs and returns null, so
	 * callers must handle a null result.
	 */
	public final String toJson() {
        try {
			JSONObject json = new JSONObject();
			json.put("trigger", trigger.toJson());
			json.put("action", action.toJson());
			json.put("ruleId", ruleId);
			json.put("description", description);
			json.put("enabled", enabled);
			json.put("showPopup", showPopup.name());

			if (globalRuleId != null) {
				json.put("globalRuleId", globalRuleId);
			}

			if (delayExecution != null) {
				json.put("delayExecutionInterval", delayExecution.toString());

				if (this.cancelTrigger != null) {
					json.put("triggerUsedToCancelDelayedExecution", cancelTrigger.toJson());
				}
			}

			if (activePeriod != null) {
				json.put("ruleActiveDetails", activePeriod.toString());
			}

			return json.toString();
		} catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error serializing rule", ex);
		}
		return null;
	}
	
	/**
	 * Trigger and action are both decoded through BaseTrigger.fromJson and then cast. The
	 * getString and getBoolean calls for ruleId, description, enabled and showPopup throw when a
	 * key is missing. An unknown showPopup name makes valueOf throw too, so any of these cases
	 * logs and returns null.
	 */
	public static Rule fromJson(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			Trigger trigger = (Trigger) BaseTrigger.fromJson(json.getJSONObject("trigger"));
			Action action = (Action) BaseTrigger.fromJson(json.getJSONObject("action"));
			String ruleId = json.getString("ruleId");
			String description = json.getString("description");
			boolean enabled = json.getBoolean("enabled");
			ShowPopupSetting showPopup = ShowPopupSetting.valueOf(json.getString("showPopup"));

			Long globalRuleId = null;
			if (json.has("globalRuleId")) {
				globalRuleId = json.getLong("globalRuleId");
			}

			TimeInterval delayExecution = null;
			Trigger cancelTrigger = null;
			if (json.has("delayExecutionInterval")) {
				delayExecution = new TimeInterval();
				delayExecution.deserialize(json.getString("delayExecutionInterval"));

				// Mirrors toJson: the cancel trigger is looked for only when a delay interval is
				// present.
				if (json.has("triggerUsedToCancelDelayedExecution")) {
					cancelTrigger = (Trigger) BaseTrigger.fromJson(json.getJSONObject("triggerUsedToCancelDelayedExecution"));
				}
			}

			ActivePeriod activePeriod = null;
			if (json.has("ruleActiveDetails")) {
				activePeriod = new ActivePeriod();
				activePeriod.deserialize(json.getString("ruleActiveDetails"));
			}

			return new Rule(trigger, action, description, enabled, ruleId, delayExecution,
                    activePeriod, cancelTrigger, globalRuleId, showPopup);
		} catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error deserializing rule", ex);
		}
		
		return null;
	}
	
	/**
	 * Returns a left arrow for Hebrew locales (both the legacy "iw" code and "he") so that pair
	 * descriptions read right to left. Every other locale, and a null context, gets the right
	 * arrow.
	 */
	public static String getArrowSymbol(Context context) {
		if (context != null) {
			Locale defaultLocale = context.getResources().getConfiguration().locale;

			if (defaultLocale.getLanguage().equalsIgnoreCase("iw") || defaultLocale.getLanguage().equalsIgnoreCase("he")) {
				return "\u2190";
			}
		}

		return "\u2192";
	}

	/**
	 * Builds text such as "<trigger name> → <action name>" from each part's display name. Trigger
	 * and action must be non-null.
	 */
	public static String describePair(Context context, Trigger trigger, Action action) {
		String triggerDescription = trigger.getDisplayName();
		String actionDescription = action.getDisplayName();

		return triggerDescription + " " + getArrowSymbol(context) + " " + actionDescription;
	}

    /**
     * The columns hold each part's inner markup without its outer tag. Each value is wrapped in
     * its tag and then pulled out again with substringBetween, so the same parsers as fromXml
     * apply. A missing trigger or action logs a warning and returns null. Optional columns are
     * read in their own try blocks, so a bad or missing value falls back to null or Default
     * without losing the rule.
     */
    public static Rule fromCursor(Cursor cursor) {
        try {
            String allTriggerDetails = cursor.getString(cursor.getColumnIndex("trigger"));
            allTriggerDetails = "<Trigger>" + allTriggerDetails + "</Trigger>";
            Trigger trigger = null;
            String triggerXml = AppHelpers.substringBetween("<Trigger>", "</Trigger>", allTriggerDetails);
            if (triggerXml != null) {
                trigger = Trigger.deserialize(triggerXml);
            }

            if(trigger == null) {
                AppLog.warning("Failed loading rule trigger {" + allTriggerDetails + "}");
                return null;
            }

            String allActionDetails = cursor.getString(cursor.getColumnIndex("action"));
            allActionDetails = "<Action>" + allActionDetails + "</Action>";
            Action action = null;
            String actionXml = AppHelpers.substringBetween("<Action>", "</Action>", allActionDetails);
            if (actionXml != null) {
                action = Action.deserialize(actionXml);
            }

            if(action == null) {
                AppLog.warning("Failed loading rule action {" + allActionDetails + "}");
                return null;
            }

            String ruleId = cursor.getString(cursor.getColumnIndex("id"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            // Boolean.valueOf yields true only for "true" in any letter case; a null or any other
            // stored text loads the rule as disabled.
            boolean enabled = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("enabled")));

            Long globalRuleId = null;
            try {
                // A NULL global_id leaves the id null. A failure while reading it is swallowed so
                // that the rule still loads.
                if (!cursor.isNull(cursor.getColumnIndex("global_id")) )
                    globalRuleId = cursor.getLong(cursor.getColumnIndex("global_id"));

            } catch (Exception ex) {
                // Ignored
            }

            // Stays Default when the column is NULL or holds a name that valueOf rejects.
            ShowPopupSetting showPopup = ShowPopupSetting.Default;
			try {
				String showPopupStr = cursor.getString(cursor.getColumnIndex("show_popup"));
				if (showPopupStr != null) {
					showPopup = ShowPopupSetting.valueOf(showPopupStr);
				}
			} catch (Exception ex) {
				// Ignored
			}

            TimeInterval delayExecution = null;
            Trigger cancelTrigger = null;
            try {
                String allDelayExecution = cursor.getString(cursor.getColumnIndex("delayed_execution"));
                // The cancel trigger is read only inside this branch, so a stored cancel trigger
                // without a stored delay is ignored.
                if (allDelayExecution != null) {
                	allDelayExecution = AppHelpers.substringBetween("<DelayExecution>", "</DelayExecution>",
                    		"<DelayExecution>" + allDelayExecution + "</DelayExecution>");
                    if (allDelayExecution != null) {
                        delayExecution = new TimeInterval();
                        delayExecution.deserialize(allDelayExecution);
                    }

                    // The cancel trigger is only read when a delayed execution is stored
                    try {
                        String cancelTriggerXML = cursor.getString(cursor.getColumnIndex("delayed_execution_cancel_by_trigger"));
                        if (cancelTriggerXML != null) {
                        	cancelTriggerXML = AppHelpers.substringBetween("<DelayExecutionCancelTrigger>", "</DelayExecutionCancelTrigger>",
                            		"<DelayExecutionCancelTrigger>" + cancelTriggerXML + "</DelayExecutionCancelTrigger>");

                            // With CancelDelayedExecutionByTrigger locked, a stored cancel trigger
                            // is not loaded and the field stays null.
                            if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CancelDelayedExecutionByTrigger) == false
                                    && cancelTriggerXML != null) {
                                cancelTrigger = Trigger.deserialize(cancelTriggerXML);
                            }
                        }
                    } catch (Exception ex) {
                        // A broken cancel trigger is dropped on its own; the delay that was
                        // already parsed is kept.
                        cancelTrigger = null;
                    }
                }

            } catch (Exception ex) {
                // Reached when reading or parsing the delay itself throws. The rule then loads
                // with no delay, and the cancel trigger stays as it was before the failure.
                delayExecution = null;
            }

            ActivePeriod activePeriod = null;
            try {
            	String allActivePeriodDetails = cursor.getString(cursor.getColumnIndex("active_period"));
            	if (allActivePeriodDetails != null) {
                	allActivePeriodDetails = "<ActiveDetails>" + allActivePeriodDetails + "</ActiveDetails>";
                    // Wrapped in ActiveDetails so that parseActivePeriod, which also honours the
                    // RuleActivePeriod lock, can be shared with fromXml.
                    activePeriod = parseActivePeriod(allActivePeriodDetails);
                }

            } catch (Exception ex) {
                // A failure here only logs a warning, and the rule loads with a null active
                // period, that is, always active.
                AppLog.log(LogServices.LogSeverity.Warning, "Failed loading rule active period from DB", ex);
            }

            return new Rule(trigger, action, description, enabled, ruleId, delayExecution, activePeriod,
                    cancelTrigger, globalRuleId, showPopup);

        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error loading rule", ex);
        }

        return null;
    }

    /**
     * The inverse of serialize, with each field found by its tag. A missing trigger or action
     * returns null without logging. Any other exception, such as a non-numeric GlobalRuleId making
     * Long.valueOf throw, logs an error and also returns null.
     */
    public static Rule fromXml(String xmlData) {

        try {
            String ruleId = AppHelpers.substringBetween("<RuleID>", "</RuleID>", xmlData);
            String globalRuleIdString = AppHelpers.substringBetween("<GlobalRuleId>", "</GlobalRuleId>", xmlData);
            Long globalRuleId = null;
            if(globalRuleIdString != null) {
                globalRuleId = Long.valueOf(globalRuleIdString);
            }
            String allTriggerDetails = AppHelpers.substringBetween("<Trigger>", "</Trigger>", xmlData);
            Trigger trigger = null;
            if (allTriggerDetails != null) {
                trigger = Trigger.deserialize(allTriggerDetails);
            }

            if(trigger == null) {
                return null;
            }

            String allActionDetails = AppHelpers.substringBetween("<Action>", "</Action>", xmlData);
            Action action = null;
            if (allActionDetails != null) {
                action = Action.deserialize(allActionDetails);
            }

            if(action == null) {
                return null;
            }

            String description = AppHelpers.substringBetween("<Description>", "</Description>", xmlData);
            // A missing Enabled tag gives a null string, and Boolean.valueOf(null) is false, so
            // the rule loads disabled.
            boolean enabled = Boolean.valueOf(AppHelpers.substringBetween("<Enabled>", "</Enabled>", xmlData));

            TimeInterval delayExecution = null;
            String allDelayExecution = AppHelpers.substringBetween("<DelayExecution>", "</DelayExecution>", xmlData);

            if (allDelayExecution != null) {
                delayExecution = new TimeInterval();
                delayExecution.deserialize(allDelayExecution);
            }

            // Unlike fromCursor and fromJson, the cancel trigger is read whether or not a
            // DelayExecution tag was found.
            Trigger cancelTrigger = null;
            String cancelTriggerXML = AppHelpers.substringBetween(
                    "<DelayExecutionCancelTrigger>", "</DelayExecutionCancelTrigger>", xmlData);

            if ((AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CancelDelayedExecutionByTrigger) == false)
                    && cancelTriggerXML != null) {
                cancelTrigger = Trigger.deserialize(cancelTriggerXML);
            }

            ActivePeriod activePeriod = parseActivePeriod(xmlData);

            String showPopupStr = AppHelpers.substringBetween("<ShowPopup>", "</ShowPopup>", xmlData);
            ShowPopupSetting showPopup = ShowPopupSetting.Default;
			// An unrecognised popup name logs a warning and keeps Default instead of failing the
			// whole rule.
			if (showPopupStr != null) {
				try {
					showPopup = ShowPopupSetting.valueOf(showPopupStr);
				} catch (Exception ex) {
	                AppLog.log(LogServices.LogSeverity.Warning, "Failed loading show popup setting for rule. using default", ex);
				}
			}

            return new Rule(trigger, action, description, enabled, ruleId, delayExecution, activePeriod,
                    cancelTrigger, globalRuleId, showPopup);

        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error loading rule", ex);
        }

        return null;
    }

	/**
	 * Returns null when the ActiveDetails tag is absent or RuleActivePeriod is locked. With the
	 * lock on, every loaded rule is therefore treated as always active by checkActivePeriod.
	 */
	public static ActivePeriod parseActivePeriod(String allRuleDetailsXML) {
		String allActiveDetails = AppHelpers.substringBetween("<ActiveDetails>", "</ActiveDetails>", allRuleDetailsXML);
		ActivePeriod activePeriod = null;
		if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod) == false && allActiveDetails != null) {
		    activePeriod = new ActivePeriod();
            activePeriod.deserialize(allActiveDetails);
        }
		return activePeriod;
	}

    /**
     * Compares trigger, action, description, delay, cancel trigger, active period and enabled.
     * Also compares showPopup. ruleId and globalRuleId are ignored, so copies with different ids
     * compare equal.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean retValue = false;

        if(Rule.class.isInstance(obj)) {
            Rule rule = (Rule) obj;
            Trigger rhsTrigger = rule.trigger;

            if (trigger.equals(rhsTrigger)
                    && action.equals(rule.action)
                    && description.equals(rule.description)) {

                // Comparing delay execution
                TimeInterval rhsDelayExecution = rule.delayExecution;
                // Each optional part matches only when both sides are null, or both are non-null
                // and equal; a null on one side only makes the rules unequal.
                if((delayExecution == null && rhsDelayExecution == null)
                        || (delayExecution != null && rhsDelayExecution != null && delayExecution.equals(rhsDelayExecution))) {

                    // Comparing cancel delay execution trigger settings
                    Trigger rhsCancelDelayExecutionTrigger = rule.cancelTrigger;
                    if((cancelTrigger == null && rhsCancelDelayExecutionTrigger == null)
                            || (cancelTrigger != null && rhsCancelDelayExecutionTrigger != null && cancelTrigger.equals(rhsCancelDelayExecutionTrigger))) {

                        // Comparing rule active period setting
                        ActivePeriod rhsActivePeriod = rule.activePeriod;
                        if (((activePeriod == null && rhsActivePeriod == null)
                                || (activePeriod != null && rhsActivePeriod != null && activePeriod.equals(rhsActivePeriod)))
                                && this.enabled == rule.enabled
                                && this.showPopup == rule.showPopup) {
                            retValue = true;
                        }
                    }
                }
            }
        }
        
        return retValue;
    }

    /**
     * Built from getHashString, which, like equals, leaves out ruleId and globalRuleId, so copies
     * that differ only in their ids hash alike.
     */
    @Override
	public final int hashCode() {
		return AppUtils.sumCharCodes(getHashString());
	}

	/**
	 * Trigger and action are copied through a serialize/deserialize round trip, so the clone gets
	 * its own instances. Delay, cancel trigger and active period are shared by reference with the
	 * original. The clone keeps the same ruleId, so it targets the same alarms and log rows, while
	 * its context and listeners start out null.
	 */
	@Override
	public final Object clone() {
	    Trigger clonedTrigger = Trigger.deserialize(trigger.serialize());
	    Action clonedAction = Action.deserialize(action.serialize());
	    TimeInterval clonedDelayExecution = delayExecution;
	    Trigger clonedCancelTrigger = cancelTrigger;
	    ActivePeriod clonedActivePeriod = activePeriod;
	    return new Rule(clonedTrigger, clonedAction, description, enabled, ruleId, clonedDelayExecution, clonedActivePeriod, clonedCancelTrigger, globalRuleId, showPopup);
	}
	
	public final String getHashString() {
		String retValue = "";

		// Same content as serialize(), without the rule ids
		retValue += "<Trigger>" + trigger.serialize() + "</Trigger>";
		retValue += "<Action>" + action.serialize() + "</Action>";
		retValue += "<Description>" + description + "</Description>";
		retValue += "<Enabled>" + Boolean.toString(enabled) + "</Enabled>";

        if (delayExecution != null) {
            retValue += "<DelayExecution>" + delayExecution.toString() + "</DelayExecution>";

            // Feature locks apply here as in serialize, so with a lock on, two rules that differ
            // only in cancel trigger or active period produce the same string.
            if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.CancelDelayedExecutionByTrigger) == false) {
                if(cancelTrigger != null)
                    retValue += "<DelayExecutionCancelTrigger>" + cancelTrigger.serialize() + "</DelayExecutionCancelTrigger>";
            }
        }

        if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod) == false
                && activePeriod != null && activePeriod.isAlwaysActive() == false) {
            retValue += "<ActiveDetails>" + activePeriod.toString() + "</ActiveDetails>";
        }

        if (showPopup != null && ShowPopupSetting.Default != showPopup) {
            retValue += "<ShowPopup>" + showPopup.toString() + "</ShowPopup>";
        }

        return retValue;
    }

	/**
	 * Called back by the trigger that startListening registered. An unknown trigger name is only
	 * logged. With no delay the action runs on the calling thread. Any exception from execute or
	 * from scheduling is logged rather than passed back to the trigger.
	 */
	@Override
	public final void onTriggerLaunched(Trigger trigger) {
		if (this.action != null) {
		    String triggerInternalName = trigger.getInternalName();
			if (TriggerRegistry.instance.isAvailable(triggerInternalName)) {
                try {
                    if (delayExecution == null) {
                        execute();
                    } else {
                        // The cancel trigger is stopped and then started again, so each launch
                        // re-arms it with triggerListener. Without a context this step is skipped,
                        // but scheduling still goes ahead.
                        if (cancelTrigger != null && context != null) {
                        	cancelTrigger.onStopListening(context);
                        	cancelTrigger.startListening(triggerListener, context);
                        }

                        DelayedExecutionService.scheduleDelayedExecution(context, this);
                    }
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Rule.triggerLaunched error", e);
                }
            } else {
                AppLog.warning("Unsupported trigger launched {" + triggerInternalName + "}");
            }
		}
	}

	/**
	 * Inserts one row into t_rule_log, trims this rule's log to the history-size setting, and,
	 * when the app process is running, broadcasts message type 3 with the rule id so that the UI
	 * can refresh. isSilent is stored in the is_link column as "true" or "false". Errors and a
	 * null context are only logged, so callers never see a failure.
	 */
	public final void addRuleLogRecord(String message, Context context, boolean isSilent, int messageColor) {
        AppLog.info("Add Record To Rule Log {ruleId=" + ruleId + ", msg="  + message + "}");
        try {
            if (null != context) {
                Time now = new Time();
                now.setToNow();

                // Double quotes in the message are turned into single quotes before it is stored.
                message = message.replaceAll("\"", "'");
                String ruleIdToLog = ruleId;

                ContentValues cv = new ContentValues();
                cv.put("rule_id", ruleIdToLog);
                // Time.format2445 stores the local time in the compact RFC 2445 date-time form.
                cv.put("time", now.format2445());
                cv.put("color", messageColor);
                cv.put("is_link", Boolean.toString(isSilent));
                cv.put("message", message);

                ContentResolver cr = context.getContentResolver();
                cr.insert(DorneRioDbHelper.tableUri(context, "t_rule_log"), cv);

                // Falls back to 200 entries when the setting is absent. The trim runs right after
                // every insert, so the limit is applied at the moment each record is added.
                int ruleArchiveCount = (Integer) AppUtils.getPref(context,
                        "SettingsCollection", context.getString(R.string.setting_rule_history_size),
                        200);

                DorneRioDbHelper.trimRuleLogs(context, ruleId, ruleArchiveCount);

                if (MessagesFromServiceToApp.isAppProcessRunning(context)) {
                    AppLog.debug("App process is running. sending add rule log record");
                    Intent addRuleLogRecordIntent = new Intent("com.lorlara.dornerio.SERVICE_TO_APP_MESSAGE");
                    addRuleLogRecordIntent.putExtra("extra_msg_type", 3);
                    addRuleLogRecordIntent.putExtra("extra_data", ruleIdToLog);
                    // setPackage limits delivery of this broadcast to the app's own package.
                    addRuleLogRecordIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(addRuleLogRecordIntent);
                }
            } else {
                AppLog.log(LogServices.LogSeverity.Error, "Adding rule log record called with null context");
            }
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error adding rule record to log", ex);
        }
	}

	/**
	 * Needs this.context, which startListening sets. performAction runs first, so if it throws
	 * ActionFailedException nothing is marked or logged as triggered; notifyActionFailed records
	 * the failure instead. On success the rule is marked as triggered, a green log record is
	 * added, a wear message is sent if enabled, a toast is shown, and an analytics event and a log
	 * line are recorded.
	 */
	public final void execute() {
		BaseTrigger triggerRaw = trigger;
		if (this.context != null) {
            String internalActionName = action.getInternalName();
		    if (ActionRegistry.instance.isAvailable(internalActionName)) {
	            try {
                    action.performAction(context, this);
                    // Always this.context here, because the enclosing branch already checked it
                    // for null.
                    Context appContext = this.context != null ? this.context : AppContextHolder.appContext;

                    RuleListUtils.markRuleTriggered(appContext, ruleId);

                    String message = AppHelpers.getFormattedString(R.string.rule_log_rule_triggered, this.description);
                    
                    // Wear feedback is on unless the setting has been turned off explicitly, since
                    // the default is TRUE.
                    boolean sendWearFeedback = (Boolean)AppUtils.getPref(appContext,
                    		"SettingsCollection", appContext.getString(R.string.setting_wearable_feedback), Boolean.TRUE);
                    if (sendWearFeedback) {
                    	if (WearServices.isWearAppInstalled(appContext)) {
                    		WearServices.sendMessageInBackground(appContext, description, "DorneRio/wearable/ruleLaunched");
                    	}
                    }
                    
                    addRuleLogRecord(message, appContext, false, Color.GREEN);
                    
                    if (ShowPopupSetting.Default == showPopup) {
                    	AppHelpers.showToastMessage(appContext, message, true);
                    } else if (ShowPopupSetting.Yes == showPopup) {
                    	AppHelpers.showToastMessage(appContext, message, false);
                    }

                    String summary = triggerRaw.getSummary();
                    // Yields "Trigger:<summary>;" when the trigger has a summary, and an empty
                    // string otherwise.
                    StringBuilder param = new StringBuilder(summary != null ? ("Trigger:" + summary + ";") : "");
                    String paramString = param + "";
                    AnalyticsReporter.reportEvent(appContext, "Rule Triggered", new String[] {
                            "Trigger Name", triggerRaw.getInternalName(),
                            "Action Name", action.getInternalName(),
                            "Trigger-Action Pair", triggerRaw.getInternalName() + "-" + action.getInternalName(),
                            "param", paramString});

                    AppLog.info("Rule.triggerLaunched: {"
                            + "Rule=" + description
                            + ", Trigger=" + triggerRaw.getDisplayName()
                            + ", Action=" + action.getDisplayName() + "}");
                } catch (ActionFailedException afe) {
                    notifyActionFailed(afe);
                }
	        } else {
	        	AppLog.warning("Executing unsupported action {action=" + action.getInternalName());
	        }
		}
		else {
		    AppLog.log(LogServices.LogSeverity.Warning, "Trying to execute rule when m_context is null");
		}
	}

	/**
	 * Per-rule alarm action, e.g. ruleId "12345" gives "DorneRio.Rule.Activate.12345". The
	 * deactivate action is built inline elsewhere and must keep the same
	 * "DorneRio.Rule.Deactivate." prefix.
	 */
	public final String getActivateAction() {
		return "DorneRio.Rule.Activate." + ruleId;
	}

    /**
     * Concatenates the trigger's extra permissions with the action's required apps. Duplicates are
     * kept, and the result is an empty list when both sides give nothing.
     */
    public final ArrayList<String> getAllItems() {
        ArrayList<String> allPermissions = new ArrayList<String>();

        if (trigger != null) {
            ArrayList<String> triggerPermissions = trigger.getExtraPermissions();
            if ((triggerPermissions != null) && (triggerPermissions.size() > 0)) {
                allPermissions.addAll(triggerPermissions);
            }
        }

        if (action != null) {
            ArrayList<String> actionPermissions = action.getRequiredApps();
            if ((actionPermissions != null) && (actionPermissions.size() > 0)) {
                allPermissions.addAll(actionPermissions);
            }
        }

        return allPermissions;
    }

	/**
	 * Uses AppContextHolder.appContext instead of this.context, so it does not depend on the rule
	 * still listening. Adds a red log record, chosen by whether a failure reason is known, and
	 * then posts a high-importance notification. The notification opens the exception's intent, or
	 * MainActivity when there is none. All errors are swallowed after logging.
	 */
	public final void notifyActionFailed(ActionFailedException excp) {
		try {
			AppLog.log(LogServices.LogSeverity.Error, 
			        "Rule action failed to launch", excp);

			Context context = AppContextHolder.appContext;
	        String message;
	        if(excp.getFailureReason() == null) {
	            message = AppHelpers.getFormattedString(R.string.rule_log_action_failed_unknown_reason, excp.getFailedAction().getDisplayName());
	        } else {
	            message = AppHelpers.getFormattedString(R.string.rule_log_action_failed_with_known_reason, excp.getFailedAction().getDisplayName(), excp.getFailureReason());
	        }

	        addRuleLogRecord(message, context, false, Color.RED);

	        Intent contentIntent;
	        if (excp.getActionNotificationIntent() != null) {
	            contentIntent = excp.getActionNotificationIntent();
	        }
            else {
                contentIntent = new Intent(context, MainActivity.class);
            }

	        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Request code 1 is reused, so failures whose intents compare equal share one
	        // PendingIntent; FLAG_UPDATE_CURRENT replaces its extras with those of the latest
	        // failure.
	        PendingIntent pendingContentIntent = PendingIntent.getActivity(context, 1, contentIntent,
	                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	        NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(context, "Action Failed", NotificationManager.IMPORTANCE_HIGH);
	        builder.setWhen(System.currentTimeMillis())
				.setTicker(message)
				.setContentTitle(description)
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_stat_notification)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setOnlyAlertOnce(true)
				.setContentIntent(pendingContentIntent)
				.setStyle(new NotificationCompat.BigTextStyle()
						.setBigContentTitle(description)
						.bigText(message));

	        Drawable actionIcon = action.getIcon(context);
	        if (actionIcon != null) {
	        	// Only bitmap icons can become the large icon; any other drawable type leaves it
	        	// unset.
	        	if (actionIcon instanceof BitmapDrawable) {
					builder.setLargeIcon(((BitmapDrawable) actionIcon).getBitmap());
	        	}
	        }

	        Notification notification = builder.build();
	        // Sound, vibration and lights are added as defaults after build(), on top of whatever
	        // the channel builder configured.
	        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

	        NotificationManager nm = (NotificationManager)context.getApplicationContext()
	        		.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Uses the current millisecond time, cut to an int, as the id, so successive failures
	        // normally get distinct ids and show as separate notifications.
	        nm.notify((int) System.currentTimeMillis(), notification);
		} catch (Exception e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error handling failed action", e);
		}
	}

	/**
	 * Returns whether the rule is active now; a null period, or a type other than the two handled,
	 * counts as active. For TimeFrame periods it also schedules the next activate alarm (inactive
	 * and enabled) or deactivate alarm (active). For Triggers periods it listens to the end
	 * trigger (active) or to the start trigger (inactive and enabled).
	 */
	public final boolean checkActivePeriod(Context context) {
		if (activePeriod != null) {
			ActivePeriod.ActivePeriodType activePeriodType = activePeriod.activePeriodType;
			if (ActivePeriod.ActivePeriodType.TimeFrame == activePeriodType) {
				boolean isRuleActive = activePeriod.isActiveNow(ruleId);
                AppLog.verbose("Check if rule is active {"
                        + "ruleId=" + ruleId
                        + ", isRuleActiveNow=" + isRuleActive + "}");

				if (isRuleActive == false) {

					// Calculating the next active time for the rule
					
					if (enabled) {
						Time now = new Time();
						now.setToNow();

						// An always active period is scheduled for now
						Time nextAlarmTime = now;

						if (false == activePeriod.isAlwaysActive()) {
							boolean startsLaterToday = false;
							// activeDays is indexed by Time.weekDay, so index 0 is Sunday.
							if (activePeriod.activeDays[now.weekDay]) {
								Time todayStartTime = new Time();
								// Time.set(second, minute, hour, monthDay, month, year) builds
								// today's start time with zero seconds; normalize then fills in
								// the derived fields.
								todayStartTime.set(0, activePeriod.startTime.minute, activePeriod.startTime.hour,
										now.monthDay, now.month, now.year);
								todayStartTime.normalize(true);

								// All-day periods never take this branch, so on an all-day
								// period's inactive day the search below looks at the following
								// days instead.
								if (!activePeriod.allDay && now.before(todayStartTime)) {
									nextAlarmTime = todayStartTime;
									startsLaterToday = true;
								}
							}

							if (!startsLaterToday) {
								boolean nextActiveDayFound = false;
								// Example: now is Friday (weekDay 5) and only Monday is active.
								// i=1 checks Saturday (6), i=2 checks Sunday (0), and i=3 checks
								// Monday (1), which matches, so the alarm is set for monthDay+3.
								// normalize rolls that over month ends. i runs up to 7, so when
								// today is the only active day the search lands on the same
								// weekday one week later.
								for (int i = 1; i <= 7; ++i) {
									if (activePeriod.activeDays[(now.weekDay + i) % 7]) {
										nextAlarmTime = new Time();
										if (activePeriod.allDay) {
											// The date-only set puts the alarm at the start of
											// that day, because an all-day period begins at
											// midnight.
											nextAlarmTime.set(now.monthDay + i, now.month, now.year);
										} else {
											nextAlarmTime.set(0, activePeriod.startTime.minute, activePeriod.startTime.hour,
													now.monthDay + i, now.month, now.year);
										}

										nextAlarmTime.normalize(true);
										
										nextActiveDayFound = true;
										break;
									}
								}

								if (nextActiveDayFound == false) {
									AppLog.warning("Can't find nextActiveTime for rule {"
                                                + "now=" + now.format2445()
                                                + ", ActiveDetails=" + activePeriod.toString() + "}");
									// Reached only when no day of the week is active; in that case
									// no activate alarm is scheduled.
									nextAlarmTime = null;
								}
							}
						}

						if (nextAlarmTime != null) {
							scheduleAlarm(context, nextAlarmTime, getActivateAction());
						}
					}
				} else {
					// Active branch: finds when the current active stretch ends, so that a
					// deactivate alarm can be scheduled.
					Time nextSleepTime = null;
					Time now = new Time();
					now.setToNow();
					if (false == activePeriod.isAlwaysActive()) {
						if (!activePeriod.allDay) {
							Time startTime = new Time();
							startTime.set(0, activePeriod.startTime.minute, activePeriod.startTime.hour,
									now.monthDay, now.month, now.year);

							startTime.normalize(true);
							
							Time endTime = new Time();
							endTime.set(0, activePeriod.endTime.minute, activePeriod.endTime.hour,
									now.monthDay, now.month, now.year);
							
							endTime.normalize(true);

							// Same-day window, for example 09:00–17:00. When today is not active,
							// or now is at or after 17:00, the end is 17:00 on the next active
							// day; otherwise it is 17:00 today.
							if (startTime.before(endTime)) {
								if (!activePeriod.activeDays[now.weekDay] || !now.before(endTime)) {
									for (int i = 1; i <= 7; ++i) {
										if (activePeriod.activeDays[(now.weekDay + i) % 7]) {
											nextSleepTime = new Time();
											nextSleepTime.set(0, activePeriod.endTime.minute, activePeriod.endTime.hour,
													now.monthDay + i, now.month, now.year);

											nextSleepTime.normalize(true);
											break;
										}
									}
								} else {
									nextSleepTime = endTime;
								}
							} else {
								
								// Overnight window, for example 22:00–06:00. The stretch ending
								// this morning began yesterday, so yesterday's flag decides
								// whether today's end time applies. Sunday's previous day wraps to
								// 6, Saturday.
								int previousWeekDay = now.weekDay - 1;
								if (previousWeekDay == -1) {
									previousWeekDay = 6;
								}

								// Scheduling sleep next "End Time"
								if (!activePeriod.activeDays[previousWeekDay] || !now.before(endTime)) {
									// Here i starts at 0 and the date is monthDay+i+1, because an
									// overnight stretch ends on the day after its active start
									// day. With Wednesday active, i=0 gives Thursday at 06:00.
									for (int i = 0; i < 7; ++i) {
										if (activePeriod.activeDays[(now.weekDay + i) % 7]) {
											nextSleepTime = new Time();
											nextSleepTime.set(0, activePeriod.endTime.minute, activePeriod.endTime.hour,
													now.monthDay + i + 1, now.month, now.year);

											nextSleepTime.normalize(true);
											break;
										}
									}
								} else {
									nextSleepTime = endTime;
								}
							}
						} else {
							// All-day period: the rule goes inactive at midnight of the first
							// upcoming inactive day. When all seven days are active, nextSleepTime
							// stays null and only a warning is logged.
							for (int i = 1; i <= 7; ++i) {
								if (!activePeriod.activeDays[(now.weekDay + i) % 7]) {
									nextSleepTime = new Time();
									nextSleepTime.set(now.monthDay + i, now.month, now.year);

									nextSleepTime.normalize(true);
									break;
								}
							}
						}
						
						if (nextSleepTime == null) {
							AppLog.warning("Can't find nextInactiveTime for rule {"
                                        + "now=" + now.format2445()
                                        + ", ActiveDetails=" + activePeriod.toString() + "}");
						}
					}

					// Scheduling deactivation
					if (nextSleepTime != null) {
						scheduleAlarm(context, nextSleepTime, "DorneRio.Rule.Deactivate." + ruleId);
					}
				}

				// Called on every TimeFrame check. unregisterReceivers removes the rule from the
				// same TimeZoneChangeListener.listeners map.
				TimeZoneChangeListener.registerTimeZoneListener(this);
				
				return isRuleActive;
			} else if (ActivePeriod.ActivePeriodType.Triggers == activePeriodType) {
				// The active state for trigger-driven periods is looked up by ruleId from
				// ActivePeriod, whose flag stopListening clears through setRuleActive.
				boolean isRuleActive = activePeriod.isActiveNow(ruleId);
				if (isRuleActive) {
					// The rule is active. listening for triggers which will deactivate it 
					// (activePeriod.endTrigger)
					listenEndTrigger(context);
				} else {
					// The rule is NOT active. listening for triggers which will activate it 
					// (activePeriod.startTrigger)
					if (this.enabled) {
						listenStartTrigger(context);
					}
				}

				return isRuleActive;
			}
		}
		
		return true;
	}

	/**
	 * Receives the alarms that scheduleAlarm registered for this rule. Deactivation adds a yellow
	 * log record and calls stopListening, which also unregisters this receiver and clears the
	 * context. It then tells the app to refresh and re-runs checkActivePeriod, so the next
	 * activation alarm is scheduled.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().compareTo(getActivateAction()) == 0) {
			AppLog.info("Activating rule by intent {Intent=" + intent.toString() + "}");
			activate(context);
		} else if (intent.getAction().compareTo("DorneRio.Rule.Deactivate." + this.ruleId) == 0) {
            AppLog.info("Deactivating rule by intent {Intent=" + intent.toString() + "}");

			addRuleLogRecord(context.getString(R.string.rule_log_rule_active_period_ended), context, false, Color.YELLOW);
            stopListening(context);
            MessagesFromServiceToApp.sendRefreshRulesMessage(context);

			// Checking the active period again. the next operation needs to be scheduled
			checkActivePeriod(context);
		}
	}

	/**
	 * Undoes what checkActivePeriod and scheduleAlarm set up: the time zone registration, this
	 * receiver, and both per-rule alarms. The PendingIntents are rebuilt with the same action
	 * names and request code 0 that scheduleAlarm used, so they match the scheduled alarms.
	 * Exceptions are swallowed, so callers such as start always go on to checkActivePeriod.
	 */
	public final void unregisterReceivers(Context context) {
		try {
			WeakHashMap timeZoneListeners = TimeZoneChangeListener.listeners;
			if (timeZoneListeners != null) {
				// Synchronised on the map itself because a WeakHashMap is not thread-safe.
				synchronized (timeZoneListeners) {
					TimeZoneChangeListener.listeners.remove(this);
				}
			}

			context.unregisterReceiver(this);

			Intent activateIntent = new Intent(getActivateAction());
			PendingIntent pendingActivateIntent = PendingIntent.getBroadcast(context, 0, activateIntent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AppHelpers.cancelAlarm(context, pendingActivateIntent);

			Intent deactivateIntent = new Intent("DorneRio.Rule.Deactivate." + ruleId);
			PendingIntent pendingDeactivateIntent = PendingIntent.getBroadcast(context, 0, deactivateIntent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AppHelpers.cancelAlarm(context, pendingDeactivateIntent);

            AppLog.verbose("Unregistering rule broadcast receiver succedded {ruleId=" + ruleId + "}");
		} catch (Exception ex) {
			// Ignored
		}
	}

	/**
	 * Registers this object as a receiver for the action before setting the alarm, so the
	 * broadcast has a target when it fires. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
	 * for the same action, leaving at most one pending alarm per action name. Time.toMillis(true)
	 * ignores the DST flag when converting.
	 */
	public final void scheduleAlarm(Context context, Time alarmTime, String intentName) {
		IntentFilter filter = new IntentFilter(intentName);
		AppUtils.registerReceiverCompat(context, this, filter);

		Intent serviceIntent = new Intent(intentName);
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AppHelpers.setExactAlarmWhileIdle(context, AlarmManager.RTC_WAKEUP, alarmTime.toMillis(true), pendingIntent);

		AppLog.debug("Scheduled rule operation {"
                    + "time=" + alarmTime.format3339(false)
                    + ", Intent=" + intentName + "}");
	}

	@Override
	public final void start(Context context) {
		AppLog.debug("Timezone change. register rule operations {"
                + "ruleId=" + ruleId + "}");
		// Clears stale receivers and alarms first, so that checkActivePeriod schedules fresh ones
		// against the current clock and time zone.
		unregisterReceivers(context);
		checkActivePeriod(context);
	}
	
	/**
	 * Synchronised on activePeriod together with the null check, so that concurrent calls create
	 * at most one start listener. A new listener is created only after stopListening has set the
	 * field back to null.
	 */
	public final void listenStartTrigger(Context context) {
		if(activePeriod != null) {
			if(activePeriod.startTrigger != null) {
				synchronized (activePeriod) {
					if(startListener == null) {
						// 0: the listener activates the rule
						startListener = new RuleActivationListener(this, context, 0);
						activePeriod.startTrigger.startListening(startListener, context);
					}
				}
			} else {
                AppLog.log(LogServices.LogSeverity.Warning, "Can't start listening to rule active period start trigger. no start trigger or trigger not supported");
			}
		} else {
            AppLog.log(LogServices.LogSeverity.Warning, "Can't start listening to rule active period start trigger. no active period details");
		}
	}
	
	/**
	 * Same pattern as listenStartTrigger, applied to the end trigger and endListener.
	 */
	public final void listenEndTrigger(Context context) {
		if(activePeriod != null) {
			if(activePeriod.endTrigger != null) {
				synchronized (activePeriod) {
					if(endListener == null) {
						// 1: the listener deactivates the rule
						endListener = new RuleActivationListener(this, context, 1);
						activePeriod.endTrigger.startListening(endListener, context);
					}
				}
			} else {
                AppLog.log(LogServices.LogSeverity.Warning, "Can't start listening to rule active period end trigger. no end trigger or trigger not supported");
			}
		} else {
            AppLog.log(LogServices.LogSeverity.Warning, "Can't start listening to rule active period end trigger. no active period details");
		}
	}

	/**
	 * Acts only in the service process while the service is running, for an enabled rule with a
	 * non-null context. When the rule is already registered with a context whose toString matches,
	 * it does nothing, not even an active-period re-check. When the context differs, it stops the
	 * trigger on the old context first. checkActivePeriod can still veto the registration.
	 */
	public final void startListening(Context context) {
	    
		if(DorneRioServiceStartup.isServiceProcess()) {
	        if(DorneRioServiceStartup.isServiceRunning()) {
	            if (enabled && context != null) {
	            	boolean shouldStartListener = true;

	            	if (this.context != null) {
	            		if ((this.context.toString().compareTo(context.toString()) == 0)) {
		                	// The context was already registered and nothing changed. 
		                	// no need to register a trigger listener again
		                	shouldStartListener = false;
	            		} else {
	            			// Unregistering the trigger since it was registered with another context
		                    trigger.onStopListening(this.context);
	            		}
	            	}

	            	// Checking active period only if first check (shouldStartListener == true) says
	            	// that this rule should start listening
	            	if (shouldStartListener == true && activePeriod != null) {
	            		shouldStartListener = checkActivePeriod(context);
	            	}
	            	
	            	if(shouldStartListener == true) {
		            	// Stored before the trigger is registered, so that any later
		            	// onTriggerLaunched call finds a context for execute and for scheduling.
		            	this.context = context;
                        String triggerInternalName = trigger.getInternalName();
                        if (TriggerRegistry.instance.isAvailable(triggerInternalName)) {
                            trigger.startListening(this, context);

                        } else {
                            AppLog.warning("Start listening to unsupported Trigger {" + triggerInternalName + "}");
                        }

	            	}
	            }
	        }
		}
	}

	/**
	 * Stops the main trigger and both active-period triggers, drops the listeners, removes
	 * receivers and alarms, and clears the active flag. It then cancels any pending delayed run
	 * and finally clears the context. The active-period cleanup happens only when a period exists.
	 */
	public final void stopListening(Context context) {
		if (trigger != null && this.context != null) {
			trigger.onStopListening(context);
		}

		if(activePeriod != null) {
			if(activePeriod.startTrigger != null) {
				activePeriod.startTrigger.onStopListening(context);
			}
			
			if(activePeriod.endTrigger != null) {
				activePeriod.endTrigger.onStopListening(context);
			}
			
			// unregistering trigger listeners
			startListener = null;
			endListener = null;

			unregisterReceivers(context);

			// Clears the per-rule active flag kept by ActivePeriod, which isActiveNow reads for
			// trigger-driven periods.
			ActivePeriod.setRuleActive(ruleId, false);
		}

		// Must run before this.context is cleared, because cancelDelayedExecution does nothing
		// while the context is null.
		cancelDelayedExecution();

		this.context = null;
	}

    /**
     * Sends a cancel request carrying this rule's id to DelayedExecutionService and stops the
     * cancel trigger. It has no effect unless the rule still holds a context.
     */
    public final void cancelDelayedExecution() {
        if (context != null && delayExecution != null) {
        	String ruleId = this.ruleId;
        	Context context = this.context;

            Intent cancelDelayedExecutionIntent = new Intent(context, DelayedExecutionService.class);
            cancelDelayedExecutionIntent.setAction("com.lorlara.dornerio.DELAYED_EXECUTION_CANCEL");
            cancelDelayedExecutionIntent.putExtra("rule_id", ruleId);
            cancelDelayedExecutionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(cancelDelayedExecutionIntent);

        }

        if (this.context != null && cancelTrigger != null) {
            cancelTrigger.onStopListening(context);
        }
    }

    /**
     * Called from onReceive when the activate alarm fires. The yellow log record is added even for
     * a disabled rule. startListening re-runs checkActivePeriod, which schedules the matching
     * deactivate alarm. The refresh message is sent in both the enabled and the disabled case.
     */
    public final void activate(Context context) {
		addRuleLogRecord(context.getString(R.string.rule_log_rule_active_period_started), context, false, Color.YELLOW);

		if(enabled) {
			startListening(context);
		} else {
			AppLog.info("Ignore activating rule (rule is disabled) {ruleId=" + ruleId + "}");
		}

		// Notifies the app process to refresh its rules
        MessagesFromServiceToApp.sendRefreshRulesMessage(context);
	}
}
