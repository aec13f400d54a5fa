package app.rule;

import DorneRio.BaseClasses.Rule;

import android.text.TextUtils;

import app.data.Action;
import app.data.BaseTrigger;
import app.data.Trigger;

import org.json.JSONObject;

/**
 * A holder for an automation rule definition.
 * Contains the trigger and action of a {@link Rule} along with additional information attached to it, such as id, condition and image URLs.
 */
public final class RuleDefinition {

  public final String actionImageUrl;
  public Action action;
  public final int ruleId;
  public final String triggerImageUrl;
  public Trigger trigger;
  public Trigger when;

  /**
   * Builds a Rule only when both trigger and action are set, and returns null otherwise. The
   * description reads "trigger → action", the rule is created enabled, and the popup setting is
   * Default.
   */
  public final Rule toRule() {
    BaseTrigger trigger = this.trigger;
    if (trigger != null && this.action != null) {
      String description = trigger.getDescription() + " → " + this.action.getDescription();
      return new Rule(this.trigger, this.action, description, true, null, null, null, null, null, Rule.ShowPopupSetting.Default);
    }
    return null;
  }

  // Throws a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
    throw (T) th;
  }

  /**
   * Both fields are non-null after construction, because the constructor throws otherwise.
   */
  @Override
  public final String toString() {
    return trigger.serialize() + "->" + action.serialize();
  }

  /**
   * Creates instance from its JSON representation.
   *
   * It throws exception in case the trigger or action is missing or not deserializable to {@link Trigger} or {@link Action}.
   */
  public RuleDefinition(JSONObject rule) {
    // Any Throwable, including the checked Exception below, reaches the caller unchanged rather
    // than wrapped.
    try {
      // With a null fallback, a missing key yields null, so the trigger stays unset and the check
      // below fails.
      String serializedTrigger = rule.optString("trigger", null);
      if (serializedTrigger != null) {
        trigger = Trigger.deserialize(serializedTrigger);
      }

      String serializedAction = rule.optString("action", null);
      if (serializedAction != null) {
        action = Action.deserialize(serializedAction);
      }

      if (action == null || trigger == null) {
        throw new Exception(
            String.join("",
                "Trigger or action is invalid or not supported [trigger=",
                serializedTrigger,
                ", action=",
                serializedAction,
                "]"));
      }

      // Integer.MIN_VALUE marks a missing or non-numeric id.
      ruleId = rule.optInt("ruleId", Integer.MIN_VALUE);

      // Without a fallback, a missing key gives an empty string, which is skipped, so `when` stays
      // null.
      String serializedWhen = rule.optString("when");
      if (!TextUtils.isEmpty(serializedWhen)) {
        when = Trigger.deserialize(serializedWhen);
      }
      triggerImageUrl = rule.optString("triggerImageUrl", null);
      actionImageUrl = rule.optString("actionImageUrl", null);
    } catch (Throwable th) {
      throw rethrow(th);
    }
  }
}
