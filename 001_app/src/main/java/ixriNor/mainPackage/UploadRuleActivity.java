/*
 * Prepares a rule for upload. onCreate parses the rule from the rule_data extra, flags every
 * trigger, action and cancel-trigger item as sensitive, builds a text preview, and lists each
 * group's items in its own section with one checkbox per item. When no section gets rows, the
 * whole sensitive area is hidden; otherwise a don't-show-again notice about sensitive data
 * appears. The upload button hands the rule and the typed story to a MarketAsyncTask and closes
 * the activity. The lifecycle methods report start and stop to analytics and set or clear the
 * current activity.
 */
package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.automation.ui.CheckedChangeListener;

import app.data.SensorStateBase;
import app.data.SerializableData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.dispatch.GenericHandler;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.MarketAsyncTask;

import app.tasks.ActionUtils;

import app.ui.CachedFieldView;

public class UploadRuleActivity extends BaseActivity
    implements View.OnClickListener {

  @Override
  public final void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // The shared context is filled only when it is empty, so an existing one is kept.
    if (AppContextHolder.appContext == null) {
      AppContextHolder.appContext = getApplicationContext();
    }
    setContentView(R.layout.frm_upload_rule);

    final Button btnUpload = (Button) findViewById(R.id.btnUploadRule);
    btnUpload.setOnClickListener(this);

    // Without this extra the rule stays null and neither the preview nor the field sections are
    // built.
    String json_user_rule = getIntent().getStringExtra("rule_data");
    if (json_user_rule != null) {
      rule = Rule.fromJson(json_user_rule);
      // These are declared here so that a group without data keeps a null list, which makes
      // addSensitiveFields hide that group's section.
      ArrayList<SensorStateBase> actionSensors = null;
      ArrayList<SensorStateBase> cancelDelayedSensors = null;

      this.setTitle(AppHelpers.getFormattedString(R.string.upload_rule_activity_title, rule.description));

      SerializableData triggerData = rule.trigger.data;
      ArrayList<SensorStateBase> triggerSensors = null;
      if (triggerData != null) {
        triggerSensors = triggerData.getItems();
        if (triggerSensors != null) {
          for (SensorStateBase sensor : triggerSensors) {
            // Every item in the group is flagged sensitive before any rows are built.
            rule.trigger.data.setSensitive(sensor, true);
          }
        }
      }

      SerializableData actionData = rule.action.data;
      if (actionData != null) {
        actionSensors = actionData.getItems();
        if (actionSensors != null) {
          for (SensorStateBase sensor : actionSensors) {
            rule.action.data.setSensitive(sensor, true);
          }
        }
      }

      SerializableData cancelDelayedData = null;
      // The cancel trigger is optional, so both it and its data are checked before use.
      if (rule.cancelTrigger != null && rule.cancelTrigger.data != null) {
        cancelDelayedData = rule.cancelTrigger.data;
        cancelDelayedSensors = cancelDelayedData.getItems();
        if (cancelDelayedSensors != null) {
          for (SensorStateBase sensor : cancelDelayedSensors) {
            rule.cancelTrigger.data.setSensitive(sensor, true);
          }
        }
      }

      updateDescriptionPreview();
      // These are kept as three separate calls so that each section's visibility is set even when
      // an earlier call returned false.
      boolean trigger_fields_shown = addSensitiveFields(triggerSensors, triggerData, R.id.layoutSensitiveTriggerFields);
      boolean action_fields_shown = addSensitiveFields(actionSensors, actionData, R.id.layoutSensitiveActionFields);
      boolean cancel_delayed_exec_fields_shown = addSensitiveFields(cancelDelayedSensors, cancelDelayedData, R.id.layoutSensitiveCancelDelayedExecutionbyTriggerFields);

      // The surrounding layout is hidden, and the notice skipped, only when all three sections
      // came back empty.
      if (!action_fields_shown && !trigger_fields_shown && !cancel_delayed_exec_fields_shown) {
        //No Sensitive fields at all
        final LinearLayout layoutSensitiveFields = (LinearLayout) findViewById(R.id.layoutSensitiveFields);
        layoutSensitiveFields.setVisibility(View.GONE);
      } else {
        AppHelpers.showDontShowAgainDialog(this, R.string.upload_rule, R.string.uploaded_rule_contains_sensitive_data, android.R.drawable.ic_secure, null);
      }
    }

    AppUtils3.isLorrivia();
  }

  /**
   * Fills the layout with the given viewId with one row per item and returns true. With null data,
   * or with a null or empty list, it hides that layout and returns false. For example, two trigger
   * items give two rows and true. Despite its name, the list parameter receives the trigger,
   * action and cancel lists alike.
   */
  public final boolean addSensitiveFields(ArrayList<SensorStateBase> actionSensors, SerializableData data, int viewId) {
    final ViewGroup viewSensitiveFieldsLayout = (ViewGroup) findViewById(viewId);
    if (data != null && actionSensors != null && actionSensors.size() > 0) {
      viewSensitiveFieldsLayout.setVisibility(View.VISIBLE);
      for (SensorStateBase sensor : actionSensors) {
        final CachedFieldView view = new CachedFieldView(UploadRuleActivity.this);
        // The row's controller stays null while the row is inflated and filled; a GenericHandler
        // is attached only after the view model is set.
        view.controller = null;
        View.inflate(UploadRuleActivity.this, R.layout.view_sensitive_field, view);
        // The row reaches the group data only through a weak reference, so the row alone does not
        // keep that data reachable.
        view.listenerRef = new WeakReference<SerializableData>(data);
        final TextView txtSensitiveFieldName = (TextView) view.findViewById(R.id.txtSensitiveFieldName);
        txtSensitiveFieldName.setText(sensor.getName());
        final TextView txtSensitiveFieldValue = (TextView) view.findViewById(R.id.txtSensitiveFieldValue);
        txtSensitiveFieldValue.setText(sensor.getDescription());
        final CheckBox chkSanitizeField = (CheckBox) view.findViewById(R.id.chkSanitizeField);
        // An unavailable item gets a disabled checkbox, a struck-through value and the
        // cant-be-shared colour on both texts.
        chkSanitizeField.setEnabled(sensor.isAvailable());
        chkSanitizeField.setOnCheckedChangeListener(new CheckedChangeListener(view, 5));
        if (!sensor.isAvailable()) {
          txtSensitiveFieldValue.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
          txtSensitiveFieldName.setTextColor(view.getResources().getColor(R.color.sensitive_field_cant_be_shared));
          txtSensitiveFieldValue.setTextColor(view.getResources().getColor(R.color.sensitive_field_cant_be_shared));
        }
        view.viewModel = sensor;
        view.controller = new GenericHandler(UploadRuleActivity.this, 5);
        viewSensitiveFieldsLayout.addView(view);
      }
    } else {
      viewSensitiveFieldsLayout.setVisibility(View.GONE);
      return false;
    }
    return true;
  }

  /**
   * Builds two lines, trigger and action, each written as a localized label, a colon and the
   * display name, and appends a third line for the cancel trigger when one exists. It reads rule
   * without a null check, so it must only run after rule is set.
   */
  public final void updateDescriptionPreview() {
    String ruleDescription = new StringBuilder()
            .append(getString(R.string.trigger)).append(": ")
            .append(rule.trigger.getDisplayName()).append("\n")
            .append(getString(R.string.action)).append(": ")
            .append(rule.action.getDisplayName()).toString();

    if (rule.cancelTrigger != null) {
      ruleDescription = ActionUtils.newBuilderPair(ruleDescription, "\n")
              .append(getString(DorneRio.mainPackage.R.string.cancel_delayed_execution_by_trigger)).append(": ")
              .append(rule.cancelTrigger.getDisplayName()).toString();
    }
    final TextView txtDescription = (TextView) findViewById(R.id.txtUploadedRuleDescriptionPreview);
    txtDescription.setText(ruleDescription);
  }

  /**
   * Set in onCreate from the rule_data extra; it stays null when the extra is missing.
   */
  public Rule rule = null;

  @Override
  public final void onClick(final View button) {
    if (R.id.btnUploadRule == button.getId()) {
      final EditText txtStory = (EditText) findViewById(R.id.txtUploadRuleStory);
      final Rule rule_ = rule;
      // The story is read at click time and passed to the task as its extra value.
      String description = txtStory.getText().toString();

      final MarketAsyncTask marketAsyncTask = new MarketAsyncTask();
      marketAsyncTask.target = this;
      marketAsyncTask.input = rule_;
      marketAsyncTask.extra = description;
      marketAsyncTask.execute();

      // The activity finishes right after starting the task and does not wait for it.
      finish();
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    AnalyticsReporter.reportActivityStop(this);
    // Pairs with setCurrentActivity in onResume.
    AppContextHolder.clearCurrentActivity(this);
  }

  @Override
  public final void onStart() {
    super.onStart();
    AnalyticsReporter.reportActivityStart(this);
  }

  @Override
  public final void onResume() {
    AppContextHolder.setCurrentActivity(this);
    super.onResume();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
