/*
 * Handles a tap on a rule notification: it reads a rule's configuration, story, author, required
 * apps, global id and notification type from the launching intent and shows them in a centered
 * RuleNotificationDialog. A result with request code 1 then decides the outcome. On RESULT_OK the
 * rule from "rule_data" is added and logged, a RuleDownloadReporter runs on its own thread and a
 * download event is reported; any other result reports a cancel. The activity finishes after
 * either outcome.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import app.listeners.DialogDismissListener;
import app.listeners.RuleNotificationDialog;

import app.core.AnalyticsReporter;
import app.core.AppLog;
import app.core.RuleDownloadReporter;


public class RuleNotificationHandlerActivity extends Activity {
  public static final int defaultResult = RESULT_CANCELED;

  public RuleNotificationDialog dialog = null;

  /**
   * Set from the intent in onCreate, with Long.MIN_VALUE meaning absent; analytics events are sent
   * only while it is non-null.
   */
  public Long ruleGlobalId;
  /**
   * Picks which analytics label, if any, is reported; with Unknown neither log method sends an
   * event.
   */
  public RuleNotificationType ruleNotificationType = RuleNotificationType.Unknown;

  public void logDownloadRequested() {
    String downloadRequestedAction = null;
    if (ruleNotificationType == RuleNotificationType.FeaturedRule) {
      downloadRequestedAction = "Download Featured Rule";
    } else if (ruleNotificationType == RuleNotificationType.RuleRecommendation) {
      downloadRequestedAction = "Download Recommended Rule";
    }

    if (downloadRequestedAction != null && ruleGlobalId != null) {
      AnalyticsReporter.reportEvent(this, downloadRequestedAction, "Rule Global Id", ruleGlobalId.toString());
    }
  }

  /**
   * The flag is reported in its string form; the result path in this class passes false.
   */
  public void logDownloadCanceled(Boolean wasNoThankssPressed) {
    String downloadRequestedAction = null;
    if (ruleNotificationType == RuleNotificationType.FeaturedRule) {
      downloadRequestedAction = "Download Featured Rule Canceled";
    } else if (ruleNotificationType == RuleNotificationType.RuleRecommendation) {
      downloadRequestedAction = "Download Recommended Rule Canceled";
    }

    if (downloadRequestedAction != null && ruleGlobalId != null) {
      AnalyticsReporter.reportEvent(this, downloadRequestedAction, "Rule Global Id", ruleGlobalId.toString(), "Cancel with No Thanks Button", wasNoThankssPressed.toString());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Other request codes are ignored and leave the activity open.
    if (1 == requestCode) {
      if (RESULT_OK == resultCode) {
        try {
          // Get the rule
          String ruleData = intent.getStringExtra("rule_data");
          // A null rule skips saving and reporting but still dismisses the dialog; any exception
          // in this block is logged and skips the dismiss.
          Rule rule = Rule.fromJson(ruleData);
          if (rule != null) {
            // Save the rule
            RulesManagerNew.addRule(rule);
            rule.addRuleLogRecord(getString(R.string.rule_log_rule_created), this, false, -16711936);
            // Reporting runs on a separate thread with the application context, keeping it off the
            // main thread.
            new Thread(new RuleDownloadReporter(getApplicationContext(), ruleGlobalId, ruleNotificationType)).start();

            logDownloadRequested();
          }

          // Remove the source dialog
          if (dialog != null) {
            dialog.dismiss();
          }
        } catch (Exception e) {
          AppLog.log(LogServices.LogSeverity.Error, "Error handling edit rule response for rule notification", e);
        }

      } else {
        logDownloadCanceled(false);
        if (dialog != null) {
          dialog.dismiss();
        }
      }
      // This sits outside the try, so the activity closes even when handling the result failed.
      finish();
    }
  }

  public static enum RuleNotificationType {
    Unknown, FeaturedRule, RuleRecommendation;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Ensure we have our context
    if (AppContextHolder.appContext == null) {
      AppContextHolder.appContext = this.getApplicationContext();
    }

    AppLog.debug("Handling rule notification clicked activity");

    try {
      String ruleConfig = getIntent().getStringExtra("extra_rule_config");
      String ruleStory = getIntent().getStringExtra("extra_rule_story");
      String ruleAuthor = getIntent().getStringExtra("extra_rule_author");
      String[] requiredApps = getIntent().getStringArrayExtra("extra_required_apps");

      ruleGlobalId = getIntent().getLongExtra("extra_rule_global_id", Long.MIN_VALUE);
      // The int extra indexes the enum in declared order, with 0 (Unknown) when it is absent; for
      // example 2 selects RuleRecommendation. An index past 2 throws, and the catch below then
      // closes the activity.
      ruleNotificationType = RuleNotificationType.values()[getIntent().getIntExtra("extra_rule_notification_type", 0)];

      // Without a global id no dialog is shown and the activity closes at once.
      if (Long.MIN_VALUE != ruleGlobalId) {
        dialog = new RuleNotificationDialog(this, this, ruleConfig, ruleStory, ruleAuthor, requiredApps);
        dialog.setOnDismissListener(new DialogDismissListener(RuleNotificationHandlerActivity.this, 0));

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
      } else {
        AppLog.log(LogServices.LogSeverity.Warning, "Rule notification activity started with rule that has no global rule id. aborting...");
        finish();
      }
    } catch (Exception e) {
      AppLog.log(LogServices.LogSeverity.Error, "Error loading rule for notification", e);
      finish();
    }
  }

  @Override
  public void onResume() {
    // Marked as the current activity before super.onResume, and cleared again in onStop.
    AppContextHolder.setCurrentActivity(this);

    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsReporter.reportActivityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    AnalyticsReporter.reportActivityStop(this);

    AppContextHolder.clearCurrentActivity(this);
  }
}
