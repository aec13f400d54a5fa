package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import app.tasks.PluginAction;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.automation.ui.DeferredAction;

import app.data.ActionDescriptor;

import java.util.ArrayList;
import java.util.Locale;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;


import app.trigger.PluginTrigger;

/**
 * This is the 'configuration' activity for widgets. It is launched whenever a widget is created
 * by the user and allows him to select the rule to show on that widget.
 */
public class DorneRioWidgetConfiguration extends AppCompatActivity
                  implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
   /**
    * Initial value of mWidgetId. It equals AppWidgetManager.INVALID_APPWIDGET_ID (0), so a launch
    * without extras is treated as a bad identifier.
    */
   public final static int unsetValue = 0;

   /**
    * Set once in onCreate from the launching intent. It becomes part of the preference key
    * "WIDGET_<id>", which DorneRioWidgetService removes again, and it is returned to the host in
    * onClick.
    */
   public int mWidgetId = unsetValue;
   /**
    * Locale in effect before AppUtils.applyLocale runs. It stays null when the widget ID is
    * invalid, so onConfigurationChanged skips the reload in that case.
    */
   public Locale savedLocale = null;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Call base
      super.onCreate(savedInstanceState);

      // Make context available
      if (AppContextHolder.appContext == null)
      {
         AppContextHolder.appContext = getApplicationContext();
      }

      // Set activity
      AppContextHolder.setCurrentActivity(this);

      // Set the required result for non-valid sessions from users
      setResult(android.app.Activity.RESULT_CANCELED);

      // Verify that we are indeed called for the intent we expect:
      Bundle extras = getIntent().getExtras();
      // RESULT_CANCELED is already set above, so any finish before onClick succeeds reports
      // cancellation and the host does not add the widget. With no extras, mWidgetId keeps
      // unsetValue.
      if (extras != null)
      {
         mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      }

      // Test the widget ID:
      if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
      {
         // Couldn't get widget ID, bail out (don't even run onResume events):
         AppLog.log(LogServices.LogSeverity.Error, "Can't create widget. bad identifier provided");

         // Close widget
         finish();
      }
      else
      {
         // Remember the current locale
         savedLocale = getBaseContext().getResources().getConfiguration().locale;

         // Apply current locale
         AppUtils.applyLocale(this);

         // Load widget configuration form
         setContentView(R.layout.frm_widget_configuration);

         // Bind the button event:
         Button ok = findViewById(R.id.btnWidgetConfigOK);
         ok.setOnClickListener(this);

         // Try to load the rules:
         if(RulesManagerNew.loadRulesFromDB(this, false, new DeferredAction(this, 5)))
         {
            // A true return means the rules are already in memory, so the views are built now. On
            // false, initViews is not called here; the DeferredAction passed in is the route the
            // javadoc of initViews describes.
            AppLog.debug("Rules already loaded. showing activity");

            // Initialize UI:
            initViews();
         }

      }

      AppUtils3.isLorrivia();
   }

   /**
    * @see android.content.ComponentCallbacks2#onConfigurationChanged(Configuration)
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);

      // Only the language is compared, so a change of country alone does not trigger a reload.
      if (null != savedLocale && !newConfig.locale.getLanguage().equals(savedLocale.getLanguage()))
      {

         // Is reloading required?
         Boolean bUseLocale = (Boolean) AppUtils.getPref(this, "SettingsCollection", getString(R.string.setting_use_locale_language), true);

         // Reload only if requested for
         if (bUseLocale)
         {
            // Runs the whole setup again under the new configuration, replacing the layout,
            // listeners and savedLocale. A null bundle is passed, so no saved state is restored.
            onCreate(null);
         }
      }
   }

   /**
    * This method will initialize all the values and setup the display correctly. This method will usually be invoked
    * when the activity is created, however, it should is also 'deferred action' handler which may be called by
    * the deferred actions mechanism of {@link RulesManagerNew}.
    */
   public final void initViews()
   {
      // Start the service if it is not already started
      DorneRioServiceStartup.startDorneRioService(getApplicationContext(), false, false);

      // Try to get the rules list
      ArrayList<Rule> localRules = RulesManagerNew.getRules();
      // An empty or missing list ends the activity with RESULT_CANCELED still set.
      if (null != localRules && localRules.size() > 0)
      {
         // Setup the rules list:
         Spinner rulesSpinner = findViewById(R.id.spinWidgetConfigRule);

         // Load all of the rules
         ArrayList<CharSequence> rules = new ArrayList<>();
         // Entries are added in list order, so a spinner position is also an index into
         // RulesManagerNew.getRules(). getSelectedRule depends on that.
         for (Rule rule : localRules)
         {
            rules.add(rule.description);
         }

         // Bind rules to adapter:
         ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, rules);
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         rulesSpinner.setAdapter(adapter);
         rulesSpinner.setPromptId(R.string.widget_config_rule_selection_title);

         // Attach item selection event to update preview
         rulesSpinner.setOnItemSelectedListener(this);

         // Load the rule actions
         Spinner actionSpinner = findViewById(R.id.spinWidgetConfigAction);
         // Positions in this array are stored as the action field of the config and read by
         // updatePreview and DorneRioWidgetService.performRuleAction: 0 performs the action, 1
         // toggles enabled, 2 shows history. Reordering the array changes what saved widgets do.
         ArrayAdapter adapterActions = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.widget_config_actions));
         adapterActions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         actionSpinner.setAdapter(adapterActions);
         actionSpinner.setPromptId(R.string.widget_config_action_title);

         // Also attach event:
         actionSpinner.setOnItemSelectedListener(this);

         // Load the icons
         Spinner iconsSpinner = findViewById(R.id.spinWidgetConfigIcon);
         // Positions are stored as the icon field: 0 uses the action icon, 1 the trigger icon and
         // 2 the app icon. Any other position leaves the preview icon as it was.
         ArrayAdapter adapterIcons = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.widget_config_icons));
         adapterIcons.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         iconsSpinner.setAdapter(adapterIcons);
         iconsSpinner.setPromptId(R.string.widget_config_icon_title);

         // Also attach event:
         iconsSpinner.setOnItemSelectedListener(this);

         // Build the preview
         CheckBox showRuleNameCheckbox = findViewById(R.id.chkWidgetConfigShowRuleName);
         // Checked before the listener is attached, so this call does not trigger updatePreview.
         // The preview is built explicitly below.
         showRuleNameCheckbox.setChecked(true);
         showRuleNameCheckbox.setOnCheckedChangeListener(this);

         // Initialize the preview
         updatePreview();

         // Fix RTL layouts
         AppUtils.fixRtlView(this, R.id.mainLayoutWidgetConfig);
      }
      else
      {
         // Show error message and close widget
         AppHelpers.showToastMessage(this, getString(R.string.widget_no_rules_defined), false);
         finish();
      }
   }

   /**
    * @see android.app.Activity#onStop()
    */
   @Override
   public void onStop()
   {
      // Call base
      super.onStop();

      // Detach events
      Button ok = findViewById(R.id.btnWidgetConfigOK);
      ok.setOnClickListener(null);

      Spinner rulesSpinner = findViewById(R.id.spinWidgetConfigRule);
      rulesSpinner.setOnItemSelectedListener(null);

      Spinner actionSpinner = findViewById(R.id.spinWidgetConfigAction);
      actionSpinner.setOnItemSelectedListener(null);

      Spinner iconSpinner = findViewById(R.id.spinWidgetConfigIcon);
      iconSpinner.setOnItemSelectedListener(null);

      // Clean up preview:
      ImageView previewIcon = findViewById(R.id.imgWidgetConfigPreviewIcon);
      if (previewIcon.getDrawable() != null)
      {
         previewIcon.getDrawable().setCallback(null);
      }

      if (null != previewIcon.getBackground())
      {
         previewIcon.getBackground().setCallback(null);
      }

      ImageView previewActionIcon = findViewById(R.id.imgWidgetConfigPreviewActionIcon);
      if (previewActionIcon.getDrawable() != null)
      {
         previewActionIcon.getDrawable().setCallback(null);
      }

      if (null != previewActionIcon.getBackground())
      {
         previewActionIcon.getBackground().setCallback(null);
      }

      CheckBox showRuleNameCheckbox = findViewById(R.id.chkWidgetConfigShowRuleName);
      showRuleNameCheckbox.setOnCheckedChangeListener(null);

      // Pairs with reportActivityStart in onStart.
      AnalyticsReporter.reportActivityStop(this);

      // Clear activity
      AppContextHolder.clearCurrentActivity(this);
   }

   /**
    * @see android.app.Activity#onStart()
    */
   @Override
   public void onStart()
   {
      // Call base
      super.onStart();

      AnalyticsReporter.reportActivityStart(this);
   }

   /**
    * @see android.app.Activity#onResume()
    */
   @Override
   public void onResume()
   {
      // Set activity
      AppContextHolder.setCurrentActivity(this);

      // Call base
      super.onResume();
   }

   /**
    * @see View.OnClickListener#onClick(View)
    */
   @Override
   public void onClick(View v)
   {
      // What item has been pressed?
      if (v.getId() == R.id.btnWidgetConfigOK)
      {
         // Try to find the rule:
         Rule selectedRule = getSelectedRule((Spinner) findViewById(R.id.spinWidgetConfigRule));
         // Null when the selected position has no matching rule. The activity then stays open and
         // shows only a toast.
         if (null != selectedRule)
         {
            // Store all the data in the <ruleId>;<IconIndex>;<ActionIndex>;<ShowRuleNameFlag> format:
            Spinner actionSpinner = findViewById(R.id.spinWidgetConfigAction);
            int selectedActionId = actionSpinner.getSelectedItemPosition();

            Spinner iconSpinner = findViewById(R.id.spinWidgetConfigIcon);
            int selectedIconId = iconSpinner.getSelectedItemPosition();

            CheckBox showRuleNameCheckbox = findViewById(R.id.chkWidgetConfigShowRuleName);
            // Example: rule ID 17, icon position 2, action position 1 and a checked box give
            // "17;2;1;true". The service splits on ';' and reads field 0 as the rule ID and field
            // 2 as the action, so a rule ID containing ';' would shift the fields.
            boolean showRuleName = showRuleNameCheckbox.isChecked();

            // Compose config
            String widgetConfig = selectedRule.ruleId + ";" + selectedIconId + ";" + selectedActionId + ";" + showRuleName;

            // Save value to preferences
            AppUtils.setPref(this, "DorneRioWidgetPreference", "WIDGET_" + mWidgetId, widgetConfig);

            // Log
            AppLog.info("Widget created successfully {widgetId=" + mWidgetId + ", config=" + widgetConfig + "}");

            // Updating the widget via the service
            int[] widgetIds = {mWidgetId};
            // The action string and the "widget_ids" extra must match what
            // DorneRioWidgetService.onStartCommand checks. The service then calls
            // AppUtils.updateWidgets for this single ID.
            Intent updateIntent = new Intent(this, DorneRioWidgetService.class);
            updateIntent.setAction("DorneRio.Widget.UpdateWidget");
            updateIntent.putExtra("widget_ids", widgetIds);
            startService(updateIntent);

            // Report back to the home screen that the widget was created:
            Intent resultValue = new Intent();
            // The host keeps the widget only when RESULT_OK comes back with the same
            // EXTRA_APPWIDGET_ID.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
         }
         else
         {
            // Show error message
            AppHelpers.showToastMessage(this, getString(R.string.error_creating_widget_rule_not_found), false);

            // Log
            AppLog.log(LogServices.LogSeverity.Error, "Unexpected error creating widget. Rule not found");
         }
      }
   }

   /**
    * @see AdapterView.OnItemSelectedListener#onNothingSelected(AdapterView)
    */
   @Override
   public void onNothingSelected(AdapterView<?> parent)
   {
      // Ignore
   }

   /**
    * Handle selected rule update event.
    *
    * @see AdapterView.OnItemSelectedListener#onItemSelected(AdapterView, View, int, long)
    */
   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
   {
      // When selecting rule update the preview
      updatePreview();
   }

   /**
    * @see CompoundButton.OnCheckedChangeListener#onCheckedChanged(CompoundButton, boolean)
    */
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
   {
      // When enabling/disabling checkbox update the preview
      updatePreview();
   }

   /**
    * Try to get the rule which is selected by the user.
    *
    * @param spinner
    *       The Spinner item which it the one in use
    * @return The selected rule
    */
   public static Rule getSelectedRule(Spinner spinner)
   {
      Rule rule = null;

      try
      {
         ArrayList<Rule> rules = RulesManagerNew.getRules();
         // Any failure is caught below and yields null. This covers a null list, position -1
         // (AdapterView.INVALID_POSITION when nothing is selected), and a position past the end of
         // the list.
         rule = rules.get(spinner.getSelectedItemPosition());
      }
      catch (Exception e)
      {
         AppLog.log(LogServices.LogSeverity.Error, "Error getting selected rule from RulesManager", e);
      }

      return rule;
   }


   /**
    * Update the widget display preview.
    */
   public final void updatePreview()
   {
      // Icon resource to show, -1 when none:
      int imageIndex = -1;
      Spinner rulesSpinner = findViewById(R.id.spinWidgetConfigRule);

      // Update the icon display
      Spinner iconsSpinner = findViewById(R.id.spinWidgetConfigIcon);
      int selectedIconId = iconsSpinner.getSelectedItemPosition();

      Drawable customIcon = null;
      // imageIndex stays -1 unless a drawable resource is chosen. Plugin actions and triggers
      // supply a Drawable in customIcon instead.
      switch (selectedIconId)
      {
         case 0: // Uses the action
            // A null rule leaves both imageIndex and customIcon unset.
            Rule rule = getSelectedRule(rulesSpinner);
            if(rule != null)
            {
               if (PluginAction.class.isInstance(rule.action))
               {
                  // Get the plugin icon
                  customIcon = ((PluginAction) rule.action).getIcon(this);
               }
               else
               {
                  // Get the internal icon
                  imageIndex = rule.action.getIconResource();
               }
            }

            break;

         case 1: // Uses the trigger
            Rule selectedRule = getSelectedRule(rulesSpinner);
            if(selectedRule != null)
            {
               if (PluginTrigger.class.isInstance(selectedRule.trigger))
               {
                  PluginTrigger pluginTrigger = (PluginTrigger) selectedRule.trigger;
                  customIcon = pluginTrigger.getIcon(this);
               }
               else
               {
                  ActionDescriptor triggerBuilder = selectedRule.trigger.getTriggerBuilder();
                  // Non-plugin triggers without a builder fall back to the generic "no trigger"
                  // icon.
                  if (triggerBuilder != null)
                  {
                     imageIndex = triggerBuilder.getIconResource();
                  }
                  else
                  {
                     imageIndex = R.drawable.ic_trigger_none;
                  }
               }
            }

            break;

         case 2: // Uses the DorneRio icon
            imageIndex = R.drawable.widget_app_icon;
            break;

         default: // Other entries only look up the rule
            getSelectedRule(rulesSpinner);
            break;
      }

      // Update the rule preview:
      ImageView img = findViewById(R.id.imgWidgetConfigPreviewIcon);
      // A resource ID takes precedence over customIcon. When neither was set, the view keeps
      // whatever image it showed before.
      if (-1 != imageIndex)
      {
         // Set the image to use by the widget
         img.setImageResource(imageIndex);
      }
      else if (null != customIcon)
      {
         // Use the custom drawable
         img.setImageDrawable(customIcon);
      }

      // Update the preview for actions
      Spinner actionSpinner = findViewById(R.id.spinWidgetConfigAction);

      // Get the selection icon
      int selectedActionId = actionSpinner.getSelectedItemPosition();
      // Reset so the icon choice above cannot leak into the action preview. Action positions other
      // than 0 to 2 leave the action icon unchanged.
      imageIndex = -1;

      // Which one is selected?
      switch (selectedActionId)
      {
         case 0: // Perform the attached rule action
            imageIndex = R.drawable.ic_widget_action_icon_perform_action;
            break;

         case 1: // Enable/disable the rule
            Rule selectedRule = getSelectedRule(rulesSpinner);
            // The preview shows what a click would do: an enabled rule gets the disable icon,
            // while a disabled or missing rule gets the enable icon.
            if (null != selectedRule && selectedRule.enabled)
            {
               imageIndex = R.drawable.ic_widget_action_icon_disable;
            }
            else
            {
               imageIndex = R.drawable.ic_widget_action_icon_enable;
            }
            break;

         case 2: // Show rule history
            imageIndex = R.drawable.ic_widget_action_icon_rule_history;
            break;
      }

      // Did we find a image index?
      if (-1 != imageIndex)
      {
         // Set the image to use by the widget
         ImageView actionImg = findViewById(R.id.imgWidgetConfigPreviewActionIcon);
         actionImg.setImageResource(imageIndex);
      }

      CheckBox showRuleNameCheckbox = findViewById(R.id.chkWidgetConfigShowRuleName);
      TextView ruleNameText = findViewById(R.id.lblWidgetConfigPreviewRuleName);

      // Show the rule name?
      if (showRuleNameCheckbox.isChecked())
      {
         ruleNameText.setVisibility(View.VISIBLE);
         // Shows the selected rule description from the list built in initViews.
         ruleNameText.setText(rulesSpinner.getSelectedItem().toString());
      }
      else
      {
         // INVISIBLE rather than GONE keeps the label's space, so the preview layout does not
         // shift.
         ruleNameText.setVisibility(View.INVISIBLE);
      }
   }
}
