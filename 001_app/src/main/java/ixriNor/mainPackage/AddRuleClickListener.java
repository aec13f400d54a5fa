/*
 * Handles the click that adds the notification dialog's rule. It first checks that each required
 * package is installed and stops with an error at the first missing one. A rule whose action,
 * trigger or cancel-trigger data has sensitive fields is sent as JSON to EditRuleActivity, started
 * for result with request code 1. Any other rule is added at once, logged in green, reported on a
 * background thread and confirmed with a toast, and then the dialog is dismissed.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import app.listeners.RuleNotificationDialog;

import app.core.AppUtils;
import app.core.RuleDownloadReporter;
import app.core.AppHelpers;

public final class AddRuleClickListener implements View.OnClickListener {
  public final RuleNotificationDialog dialog;

  public final String[] requiredApps;

  public AddRuleClickListener(RuleNotificationDialog dialog, String[] requiredApps) {
    this.dialog = dialog;
    this.requiredApps = requiredApps;
  }

  @Override
  public final void onClick(View v) {
    // A null list skips the install check entirely.
    if (requiredApps != null) {
      for (String app : requiredApps) {
        if (!AppUtils.isPackageInstalled(dialog.activity.getApplicationContext(), app)) {
          AppHelpers.showErrorFromResource(dialog.activity, R.string.not_all_required_apps_are_installed);
          return;
        }
      }
    }

    Rule rule = dialog.rule;
    // Each part's data is null-checked before it is asked, because the action, trigger or cancel
    // trigger may carry no data.
    if ((rule.action.data != null && rule.action.data.hasSensitiveFields())
            || (rule.trigger.data != null && rule.trigger.data.hasSensitiveFields())
            || (rule.cancelTrigger != null && rule.cancelTrigger.data != null && rule.cancelTrigger.data.hasSensitiveFields())) {
      int ruleIndexToBeEdited = Integer.MIN_VALUE;
      final RuleNotificationHandlerActivity activity = dialog.activity;
      Intent intent = new Intent(activity, EditRuleActivity.class);
      if (rule != null) {
        intent.putExtra("rule_data", rule.toJson());
        intent.putExtra("rule_index", ruleIndexToBeEdited);
        activity.startActivityForResult(intent, 1);
      }
    } else {
      RulesManagerNew.addRule(rule);
      int rule_log_color = Color.GREEN;
      Context context = dialog.getContext();
      rule.addRuleLogRecord(dialog.activity.getString(R.string.rule_log_rule_created), context, false, rule_log_color);
      new Thread(new RuleDownloadReporter(dialog.activity.getApplicationContext(), dialog.activity.ruleGlobalId, dialog.activity.ruleNotificationType)).start();
      dialog.activity.logDownloadRequested();
      AppHelpers.showToast(dialog.getContext(), R.string.rule_notification_message_rule_added_to_your_rules);
      dialog.dismiss();
    }
  }
}
