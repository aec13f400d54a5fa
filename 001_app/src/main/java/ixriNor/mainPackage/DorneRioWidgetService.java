package ixriNor.mainPackage;

import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;

import app.listeners.WidgetUpdateTask;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;


/**
 * DorneRio widget service implementation. The service will be in use any
 * time an update request for a widget is sent. The service will take the
 * widgets update request and initiate a rule action if required.
 */
public class DorneRioWidgetService extends Service
{
   public final static int unsetValue = 0;

   /**
    * @see android.app.Service#onBind(android.content.Intent)
    */
   @Override
   public IBinder onBind(Intent intent)
   {
      // No binding, we only want start commands
      return null;
   }

   /**
    * @see android.app.Service#onCreate()
    */
   @Override
   public void onCreate()
   {
      // Call base
      super.onCreate();

      // Make context available
      if (AppContextHolder.appContext == null)
      {
         AppContextHolder.appContext = getApplicationContext();
      }
   }

   /**
    * @see android.app.Service#onStartCommand(Intent, int, int)
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Every failure below is logged as a warning, and the service still returns
      // START_NOT_STICKY. A missing "widget_id" extra arrives as 0, which performRuleAction treats
      // as no widget to refresh.
      try
      {
         // Log the request:
         AppLog.debug("DorneRioWidgetService.onStartCommand() called with: " + "intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");

         // Does the message actually exists?
         if (null != intent)
         {
            // What is the request for the service to do?
            if ("DorneRio.Widget.HandleClick".equals(intent.getAction()))
            {
               // Handle widget clicked requested
               handleWidgetClicked(intent.getIntExtra("widget_id", 0), intent.getStringExtra("widget_config"));
            }
            else if ("DorneRio.Widget.UpdateWidget".equals(intent.getAction()))
            {
               // Handle widget update requested
               AppUtils.updateWidgets(this, intent.getIntArrayExtra("widget_ids"));
            }
            else if ("DorneRio.Widget.DeleteWidget".equals(intent.getAction()))
            {
               // Handle widget deleted requested
               removeWidgetConfigs(intent.getIntArrayExtra("widget_ids"));
            }
            else
            {
               // Dunno what happened here
               AppLog.warning("Unknown widget action. intent = [" + intent + "]");
            }
         }
      }
      catch (Exception e)
      {
         AppLog.log(LogServices.LogSeverity.Warning, "DorneRioWidgetService.onStartCommand() failed", e);
      }

      // We don't want to start the service again if it is killed by the OS.
      return Service.START_NOT_STICKY;
   }

   /**
    * Clean up widget configuration fields from the settings storage. This handler is responsible
    * for cleaning up the data stored in the preferences for that widget. This is important in order
    * to make sure widget configuration storage values do not pile up after all widgets are removed.
    * We purge them by removing values from the setting collection during the widget onDelete event.
    *
    * @param widgetIds
    *       A list of widgets that are being removed. If set to null, nothing is done.
    */
   public final void removeWidgetConfigs(int[] widgetIds)
   {
      // Is this a request to remove a single widget?
      if (widgetIds != null)
      {
         // Loop over all of the widgets provided, we need to see if any of the settings need to be removed
         for (int widgetId : widgetIds)
         {
            // Each ID has its own try, so one failed removal does not stop the rest. The key
            // "WIDGET_<id>" matches the one written by DorneRioWidgetConfiguration.
            try
            {
               // Try and delete the preference
               AppUtils.removePref(this, "DorneRioWidgetPreference", "WIDGET_" + widgetId);

               // Report
               AppLog.debug("Removed widget config {widgetId=" + widgetId + "}");
            }
            catch (Exception e)
            {
               AppLog.error("Error removing widget config {widgetId=" + widgetId + "}");
            }
         }
      }

   }

   /**
    * Handle widget click event. This code will initiate a request to enable/disable the rule or perform its
    * action.
    *
    * @param widgetId
    *       The widget ID, used to refresh its UI
    * @param widgetConfig
    *       The configuration string
    */
   public final void handleWidgetClicked(int widgetId, String widgetConfig)
   {
      // Log
      AppLog.info("DorneRioWidgetService.handleWidgetClicked() called with: " + "widgetId = [" + widgetId + "], widgetConfig = [" + widgetConfig + "]");

      // When the rules are already loaded, the action runs now. Otherwise it is not run here, and
      // the ID and config are handed to WidgetUpdateTask. Exceptions from performRuleAction, such
      // as those from a malformed config, end up in the catch below.
      try
      {
         // Are the rules loaded?
         if (RulesManagerNew.loadRulesFromDB(this, false, new WidgetUpdateTask(this, widgetId, widgetConfig)))
         {
            // Handle the widget clicked element:
            performRuleAction(widgetId, widgetConfig);
         }

      }
      catch (Exception e)
      {
         // Log the failure
         AppLog.log(LogServices.LogSeverity.Error, "Error handling widget clicked", e);
      }
   }

   /**
    * Perform the action which is associated with the widget clicked based on the widget configuration.
    *
    * @param widgetId
    *       The widget identifier. It can be used in order to refresh the widget implementation
    * @param widgetConfig
    *       The widget configuration. It is being used to understand what state to switch the widget
    */
   public final void performRuleAction(int widgetId, String widgetConfig)
   {
      // Get the rule ID
      String[] configSplitParts = widgetConfig.split(";");
      // Config format is <ruleId>;<IconIndex>;<ActionIndex>;<ShowRuleNameFlag>. For "17;2;1;true",
      // field 0 gives rule "17" and field 2 gives action 1 (toggle). Fewer than three fields, or a
      // non-numeric action, throws to the caller.
      Rule rule = RulesManagerNew.getRule(configSplitParts[0]);

      // Did we find the widget rule?
      if (null != rule)
      {
         // What action to perform?
         switch (Integer.valueOf(configSplitParts[2]))
         {
            // Action indexes other than 0, 1 and 2 match no case and do nothing.
            case 0: // Perform the rule action
            {
               // Only ActionFailedException is handled here. The history record and the toast are
               // written only when performAction returns normally.
               try
               {
                  // Run the rule action:
                  rule.action.performAction(this, null);

                  // Log this action on the rule history, show message and log:
                  rule.addRuleLogRecord(getString(R.string.rule_log_rule_executed_by_widget), this, false, Color.GREEN);

                  // Show message
                  AppHelpers.showToastMessage(this, String.format(getString(R.string.widget_rule_executed), rule.description), false);
               }
               catch (ActionFailedException e)
               {
                  // Log the failure
                  AppLog.log(LogServices.LogSeverity.Error, "Rule action failed to launch from widget", e);

                  // Let the rule handle failure
                  rule.notifyActionFailed(e);
               }

               break;
            }

            case 1: // Enable/Disable the rule
            {
               // Start by saving the new enabled/disabled state:
               RulesManagerNew.setRuleEnabled(rule.ruleId, !rule.enabled);

               // State names and colors:
               String ruleState;
               // Green marks an enable and red a disable in the rule history entry.
               int rule_log_color = Color.GREEN;
               // rule.enabled is read after setRuleEnabled, and the enabled branch starts
               // listening, so this code expects the Rule instance to hold the new state by now.
               if (rule.enabled)
               {
                  // Set the state name and start listening for events
                  ruleState = getString(R.string.widget_rule_enabled);

                  // Enabling the rule, we can start listening for events
                  rule.startListening(getApplicationContext());
               }
               else
               {
                  // Set the state name
                  ruleState = getString(R.string.widget_rule_disabled);
                  rule_log_color = Color.RED;

                  // Disabling the rule, stop listening for events
                  rule.stopListening(getApplicationContext());
               }

               // Log the operation in the rule's history:
               rule.addRuleLogRecord(getString(R.string.widget_rule_enabled_disabled_to_log, ruleState), this, false, rule_log_color);

               // Push a message to the main application to refresh the rules.
               MessagesFromServiceToApp.sendRefreshRulesMessage(this);

               // Update the widget to reflect the new state
               if (0 != widgetId)
               {
                  // Update the widget display
                  AppUtils.updateWidgetDisplay(this, AppWidgetManager.getInstance(this), widgetId, widgetConfig);
               }
               else
               {
                  // Unexpected widget identifier
                  AppLog.log(LogServices.LogSeverity.Error, "Error refreshing widget display after toggling enable/disable");
               }

               // Log and show a message
               AppHelpers.showToastMessage(this, getString(R.string.widget_rule_enabled_disabled_to_user, rule.description, ruleState), false);

               break;
            }

            case 2: // Show the rule history
            {
               // Just start the activity showing the hisotry
               AppLog.debug("Showing rule history from widget {ruleId=" + rule.ruleId + "}");

               // Start the history activity
               Intent intent = new Intent("AUTOMATE_IT_RULE_HISTORY", Uri.EMPTY, getApplicationContext(), RuleHistoryActivity.class);
               // Required because a Service context has no activity task to start into.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               // RuleHistoryActivity receives the rule under the "rule_id" extra.
               intent.putExtra("rule_id", rule.ruleId);
               startActivity(intent);

               break;
            }
         }
      }
      else
      {
         // Log wasn't found:
         AppLog.warning("Widget rule not found (" + widgetConfig + ")");

         // Show that the rule couldn't be found
         AppHelpers.showToastMessage(this, getString(R.string.widget_rule_not_found), false);
      }
   }
}
