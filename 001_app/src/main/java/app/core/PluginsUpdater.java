/*
 * Keeps the content provider's table of available plugins in step with what a package reports, and
 * counts event subscriptions in the map shared through LorvivelTrigger. When plugins are loaded,
 * the package's trigger rows and then its action rows are each replaced in their own batch, after
 * which registries, rules and widgets are refreshed. A subscription update raises the count for
 * its event; a subscription error queries the package's current subscriptions and passes the
 * answer to an ActivityLauncher through a DispatchTask or a PollTimerTask. packageName, null after
 * the no-argument constructor, keys both the deletes and that query.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import app.database.DorneRioDbHelper;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.LorvivelApiClient;
import com.lorvivel.sdk.service.LorvivelServices;
import app.subscription.PollTimerTask;
import app.subscription.SubscriptionCallback;
import app.tasks2.DispatchTask;
import app.trigger.LorvivelTrigger;
import app.trigger.ValueLabel;
import app.trigger3.ConditionRuleItem;
import actions.PluginAction;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;

import ixriNor.mainPackage.DorneRioWidgetProvider;
import ixriNor.mainPackage.MessagesFromServiceToApp;
import ixriNor.mainPackage.RulesManagerNew;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the available plugin triggers and actions of a package up to date and subscribes to Lorvivel events.
 */
public final class PluginsUpdater implements PairsCallback, SubscriptionCallback
{
	// -----------------------[ FIELDS ]-----------------------
	public String packageName;
	
	// -----------------------[ CONSTRUCTORS ]-----------------------
	public PluginsUpdater(String packageName) {
		this.packageName = packageName;
	}

	public PluginsUpdater() {
	}
	
  /**
   * Counts interest in an event under the lock on the shared map: the first call stores a new
   * ValueLabel with the name, each later call sets number to 1 if it is null or adds one, and any
   * name passed on a later call is ignored.
   */
  public static void subscribeToLorvivelEvent(String eventId, String name) {
    synchronized (LorvivelTrigger.subscriptions) {
    	ValueLabel vl = (ValueLabel) LorvivelTrigger.subscriptions.get(eventId);
    	
    	if (vl == null) {
    		LorvivelTrigger.subscriptions.put(eventId, new ValueLabel(name));
    	} else {
    		if (vl.number == null) {
    			vl.number = 1;
    		} else {
    			vl.number = vl.number + 1;
    		}
    	}
  	      
      AppLog.debug("subscribeToLorvivelEvent (" + eventId + ", " + LorvivelTrigger.subscriptions.get(eventId) + ")");
    }
  }
	  
	//-----------------------[ Interface methods & inner classes ]-----------------------	
  
  @Override
  public void onSubscriptionUpdate(String eventId, String eventName) {
    subscribeToLorvivelEvent(eventId, eventName);
  }

  @Override
  public void onSubscriptionError(int code, String eventId) {
  	LorvivelApiClient apiClient = LorvivelTrigger.apiClient;
  	// Code 27, this updater and the failed event id go to the launcher, which receives whichever
  	// answer arrives.
  	final ActivityLauncher callback = new ActivityLauncher(27, this, eventId); 
  	
    // Throws when not connected; the answers (a RemoteException as error 14) arrive on the main thread
    LorvivelServices.SubscriptionsAPI.getSubscriptions(apiClient, packageName, new GetSubscriptionsCallbacks() {
      @Override
      public void onSuccess(List<AppSubscription> subscriptions) {
        // run() is called directly, so the task works on the thread that delivers the callback
        // instead of starting a new one.
        new DispatchTask(2, callback, subscriptions).run();
      }

      @Override
      public void onFailure(Bundle resultData, int errorCode) {
        new PollTimerTask(callback, errorCode, 0).run();
      }
    });
  }
  
	@Override
	public void onPluginsLoaded(ArrayList actions, ArrayList triggers) {
		ContentProviderOperation.Builder builder = null;
		ArrayList<ContentProviderOperation> operations = null;
		int defaultValue = DorneRioDbHelper.defaultValue;
		
		// Process triggers
		Context context = AppContextHolder.appContext;
		try {				
			operations = new ArrayList<ContentProviderOperation>();

			// Delete the package's existing triggers
			builder = ContentProviderOperation.newDelete(DorneRioDbHelper.tableUri(context, "t_available_plugin"));
		    // Deleting first in the same batch makes the inserts below replace this package's
		    // trigger rows instead of adding duplicates; action rows are left alone.
		    builder.withSelection("type='Trigger' AND package=?", new String[] { packageName });
		    operations.add(builder.build());

			// Re-build available plugin triggers
			for (Iterator<ConditionRuleItem> iterator = triggers.iterator(); iterator.hasNext();) {
				// The list is raw, so an element of another type throws ClassCastException here,
				// and since applyBatch has not run yet, none of the trigger changes are applied.
				ConditionRuleItem trigger = iterator.next();

				ContentValues availablePluginValues = new ContentValues();
				availablePluginValues.put("type", "Trigger");
				// Package and class come from each item, not from packageName, so an item naming
				// another package is inserted but was not matched by the delete.
				availablePluginValues.put("package", trigger.getPackageName());
				availablePluginValues.put("class", trigger.getClassName());
				availablePluginValues.put("metadata", trigger.config.toString());

				// Add trigger to pending operation
				builder = ContentProviderOperation.newInsert(DorneRioDbHelper.tableUri(context, "t_available_plugin"));
				builder.withValues(availablePluginValues);
				operations.add(builder.build());
			}

			// Perform as single batch
            context.getContentResolver().applyBatch(context.getString(R.string.content_provider_authority), operations);
        } catch (Exception error) {
            // Failures are only logged: the action batch below still runs, and the refreshes at
            // the end happen whether or not either batch succeeded.
            AppLog.log(LogSeverity.Error, "Error setting available plugin triggers", error);                        
		}	
		context = AppContextHolder.appContext;
		try {				
			// A new list keeps the already applied trigger operations out of the action batch.
			operations = new ArrayList<ContentProviderOperation>();

			// Delete the package's existing actions
			builder = ContentProviderOperation.newDelete(DorneRioDbHelper.tableUri(context, "t_available_plugin"));
		    builder.withSelection("type='Action' AND package=?", new String[] { packageName });
		    operations.add(builder.build());

			// Re-build available plugin actions
			for (Iterator<PluginAction> iterator = actions.iterator(); iterator.hasNext();) {
				PluginAction action = iterator.next();

				ContentValues availablePluginValues = new ContentValues();
				availablePluginValues.put("type", "Action");
				availablePluginValues.put("package", action.getPackageName());
				availablePluginValues.put("class", action.getClassName());
				availablePluginValues.put("metadata", action.config.toString());

				// Add action to pending operation
				builder = ContentProviderOperation.newInsert(DorneRioDbHelper.tableUri(context, "t_available_plugin"));
				builder.withValues(availablePluginValues);
				operations.add(builder.build());
			}

			// Perform as single batch
            context.getContentResolver().applyBatch(context.getString(R.string.content_provider_authority), operations);
        } catch (Exception error) {
            AppLog.log(LogSeverity.Error, "Error setting available plugin actions", error);                        
		}	
		
    	// Refresh registries
    	ActionRegistry.refresh();
    	TriggerRegistry.refresh();

        // Refresh all rules that might use the plugin
    	RulesManagerNew.refreshRulesWithPlugins();
    	
    	// Update widgets with plugin actions
    	MessagesFromServiceToApp.sendRefreshPluginsMessage(AppContextHolder.appContext);
    	
    	// Update available automations count in widgets
        DorneRioWidgetProvider.refreshWidgets();
	}
}
