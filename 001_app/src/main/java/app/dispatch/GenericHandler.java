/*
 * Acts as one shared callback object for many listener interfaces: the caller fixes an integer
 * kind and a target object, and each callback casts target to the type that callback expects.
 * Plugin discovery replaces the stored trigger and action rows through the content provider and
 * then refreshes registries, rules, the app and widgets. Other callbacks turn history maps into
 * chart JSON, format day-valued chart axes as dates, route points-menu choices, report a watch
 * battery level, and consume pending in-app purchases while blocking on a latch. Several service
 * status callbacks stop the service held in target.
 */
package app.dispatch;

import DorneRio.Market.MarketHeaderView;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.VersionConfig.LockedFeature;
import DorneRio.Views.HistoryChartView;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.DorneRioWidgetProvider;
import ixriNor.mainPackage.MessagesFromServiceToApp;
import ixriNor.mainPackage.RuleHistoryActivity;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.UnlockFeaturesActivity;
import ixriNor.mainPackage.UserDetailsActivity;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import actions.PluginAction;
import billing.ApiClient;
import billing.PurchaseEntry;
import billing.ResponseKey;
import callbacks.BoundCallback;
import app.core.ActivityLauncher;
import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.BatteryLevelListener;
import app.core.AppLog;
import app.core.PairsCallback;
import app.core.PermissionListCallback;
import app.core.PermissionsHelper;
import app.core.PointsManager;
import app.core.BillingConnector;
import app.core.StatusListener;
import app.core.UnlockListener;
import app.database.DorneRioDbHelper;
import hint.HintCallback;
import hint.HintInfo;
import app.ui.AppMarketLinkTask;
import app.ui.EditRulePartView;
import app.ui.ListItemView;
import app.ui.ResultCallback;
import app.ui.RuleItemViewHolder;
import app.ui.RuleDetailsView;
import app.ui.SelectionListener;
import app.ui.UnlockFeatureTask;
import app.version.Dispatcher;
import app.listeners.ActionClickListener;
import app.market.MarketRuleView;
import app.data.ActionDescriptor;
import app.registry.ActionRegistry;
import app.requests.ActivityResultHelper;
import app.automation.ui.ActivityResultHandler;
import app.automation.ui.DispatchHandler;
import app.automation.ui.DashboardFragment;
import app.tasks.FeatureListener;
import app.registry.TriggerRegistry;
import app.tasks2.DispatchTask;
import app.trigger3.ConditionRuleItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only onResultReady and onItemClick branch on kind; every other callback assumes target already
 * holds its one expected type, so a mismatched target fails with a ClassCastException when that
 * callback fires.
 */
public final class GenericHandler implements ResultCallback, StatusListener, HintCallback, OnCompleteListener, PairsCallback, SelectionListener, IAxisValueFormatter, UnlockListener {
   // Selects which of the callback behaviours this instance provides.
   public final int kind;
   // Object the callbacks work on; its type depends on kind.
   public Object target;

   /**
    * Leaves target null, so it must be assigned before any callback that casts it runs.
    */
   public GenericHandler(int kind) {
      this.kind = kind;
   }

   @Override
   public void onSelected(RuleItemViewHolder holder, ActionDescriptor descriptor) {
      // Selection goes through the permission check first; the holder is marked selected only
      // after all required permissions are held.
      this.handlePermissions(holder, descriptor);
   }

   @Override
   public void onDeselected(RuleItemViewHolder holder, ActionDescriptor descriptor) {
      // Posts the follow-up to the UI thread of the Activity that hosts the EditRulePartView; if
      // that view's context is not an Activity, the cast throws and the error is only logged.
      try {
         ((Activity) ((EditRulePartView) this.target).getContext())
            .runOnUiThread(new UnlockFeatureTask(this, holder, descriptor));
      } catch (Exception e) {
         AppLog.log(LogSeverity.Error, "Error after unlocking feature from EditRulePartView", e);
      }
   }

   @Override
   public void onFeatureUnlocked(LockedFeature feature, int value) {
      // Unlocking and dismissing the unlock prompt both end in the same UI refresh.
      this.notifyFeatureUnlocked();
   }

   @Override
   public void setLoading(boolean success) {
      // The service is stopped only when the result reports failure.
      if (!success) {
         ((DorneRioService) this.target).stopSelf();
      }
   }

   @Override
   public void onPluginsLoaded(ArrayList actions, ArrayList triggers) {
      // Triggers and actions are written in separate try blocks, so a failure writing one kind is
      // logged and the other kind is still written.
      Context triggerContext = AppContextHolder.appContext;
      int version = DorneRioDbHelper.defaultValue;
      LogSeverity severity = LogSeverity.Error;

      try {
         ArrayList<ContentProviderOperation> operations = new ArrayList<>();
         // The delete comes first in the same batch as the inserts, so all existing Trigger rows
         // are replaced; an empty trigger list leaves no Trigger rows at all.
         operations.add(ContentProviderOperation.newDelete(DorneRioDbHelper.tableUri(triggerContext, "t_available_plugin"))
            .withSelection("type='Trigger'", null).build());
         for (ConditionRuleItem trigger : (ArrayList<ConditionRuleItem>) triggers) {
            ContentValues values = new ContentValues();
            values.put("type", "Trigger");
            values.put("package", trigger.getPackageName());
            values.put("class", trigger.getClassName());
            // The plugin's config is stored as its string form in the metadata column.
            values.put("metadata", trigger.config.toString());
            operations.add(ContentProviderOperation.newInsert(DorneRioDbHelper.tableUri(triggerContext, "t_available_plugin")).withValues(values).build());
         }

         // The whole list of operations is handed to the provider in one applyBatch call under the
         // app's authority; any exception is logged and the action pass still runs.
         triggerContext.getContentResolver().applyBatch(triggerContext.getString(R.string.content_provider_authority), operations);
      } catch (Exception e) {
         AppLog.log(severity, "Error setting available plugin triggers", e);
      }

      Context actionContext = AppContextHolder.appContext;

      try {
         ArrayList<ContentProviderOperation> operations = new ArrayList<>();
         operations.add(ContentProviderOperation.newDelete(DorneRioDbHelper.tableUri(actionContext, "t_available_plugin"))
            .withSelection("type='Action'", null).build());
         // A list element that is not a PluginAction throws here; the exception is caught below
         // and none of this batch is applied.
         for (PluginAction action : (ArrayList<PluginAction>) actions) {
            ContentValues values = new ContentValues();
            values.put("type", "Action");
            values.put("package", action.getPackageName());
            values.put("class", action.getClassName());
            values.put("metadata", action.config.toString());
            operations.add(ContentProviderOperation.newInsert(DorneRioDbHelper.tableUri(actionContext, "t_available_plugin")).withValues(values).build());
         }

         actionContext.getContentResolver().applyBatch(actionContext.getString(R.string.content_provider_authority), operations);
      } catch (Exception e) {
         AppLog.log(severity, "Error setting available plugin actions", e);
      }

      // The refreshes run even if one or both writes failed, so they reload whatever the table now
      // holds.
      ActionRegistry.refresh();
      TriggerRegistry.refresh();
      RulesManagerNew.refreshRulesWithPlugins();
      MessagesFromServiceToApp.sendRefreshPluginsMessage(AppContextHolder.appContext);
      DorneRioWidgetProvider.refreshWidgets();
      // Forwards the same lists to target only when it is set.
      PairsCallback callback = (PairsCallback) this.target;
      if (callback != null) {
         callback.onPluginsLoaded(actions, triggers);
      }
   }

   @Override
   public void onResultReady(HashMap map, boolean success) {
      // Kind 1 fills a DashboardFragment; every other kind fills a RuleHistoryActivity.
      switch (this.kind) {
         case 1:
            // On failure the fragment keeps its previous chart data.
            if (success) {
               try {
                  JSONObject json = HistoryChartView.toJson(map);
                  ((DashboardFragment) this.target).chartData = json.toString();
               } catch (JSONException e) {
                  AppLog.log(LogSeverity.Error, "Error converting rules per day map to json", e);
               }
            }
            return;
         default:
            RuleHistoryActivity activity = (RuleHistoryActivity) this.target;
            try {
               // This branch ignores the success flag; a null map clears the chart data instead.
               if (map != null) {
                  activity.chartData = HistoryChartView.toJson(map).toString();
               } else {
                  activity.chartData = null;
               }
            } catch (JSONException e) {
               AppLog.log(LogSeverity.Error, "Failed serializing chart data", e);
            }
            return;
      }
   }

   // The axis value is a number of days; it is converted to milliseconds for formatting.
   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      // The multiply is done in double: in float, whose 24-bit significand rounds times near day
      // 19000 by about two minutes, a day's midnight fell into the day before. Example: 2.5 days
      // gives 216000000 ms.
      return ((SimpleDateFormat) this.target).format(new Date((long) (value * 8.64E7)));
   }

   @Override
   public void onStart() {
      ((DorneRioService) this.target).stopSelf();
   }

   @Override
   public void onError2() {
   }

   @Override
   public void onProgress(int code) {
      ((DorneRioService) this.target).stopSelf();
   }

   @Override
   public void setVisible(boolean success) {
      if (!success) {
         ((DorneRioService) this.target).stopSelf();
      }
   }

   @Override
   public void onItemClick(int item) {
      // Used only for the two rewarded-video log lines.
      LogSeverity severity = LogSeverity.Warning;
      switch (this.kind) {
         // Item codes 0 to 6 each map to one way of getting points: editing user details,
         // inviting, social shares, uploading rules, buying points or watching a video.
         case 4: {
            ComponentActivity activity = (UnlockFeaturesActivity) this.target;
            if (item == 0) {
               // addHandler returns the request code that routes the UserDetailsActivity result
               // back to a handler wrapping this object.
               int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 2));
               activity.startActivityForResult(new Intent(activity, UserDetailsActivity.class), requestCode);
            } else if (1 == item) {
               AppHelpers.showToast(activity, R.string.invite_points_are_granted_on_install);
               AppUtils2.showInviteDialog(activity);
            } else if (2 == item) {
               AppHelpers.showInfoDialog(activity, R.string.facebook_share_rules_on_rules_market_to_gain_points);
            } else if (3 == item) {
               AppHelpers.showInfoDialog(activity, R.string.twitter_share_rules_on_rules_market_to_gain_points);
            } else if (4 == item) {
               AppHelpers.showInfoDialog(activity, R.string.upload_rules_to_rules_market_to_gain_points);
            } else if (6 == item) {
               AppHelpers.showToast(activity, R.string.watch_video_to_gain_points);
               AppLog.log(severity, "Trying to show rewarded video on a non supporting device/app version");
            } else if (5 == item) {
               AnalyticsReporter.reportEvent(activity, "Purchase Points Clicked", "Click Source", "Add Points Button");
               // The Dispatcher carries this handler and kind 4 to the purchase flow launched
               // here.
               ActivityLauncher.launch(activity, new Dispatcher(this, 4));
            }
            return;
         }
         // Same menu for the market header, but with no item 0 and an extra item 99; the header's
         // context is cast to Activity where a dialog needs one.
         case 12: {
            View header = (MarketHeaderView) this.target;
            if (1 == item) {
               AppHelpers.showToast(header.getContext(), R.string.invite_points_are_granted_on_install);
               int state = MarketHeaderView.DEFAULT_POINTS;
               AppUtils2.showInviteDialog((Activity) header.getContext());
            } else if (2 == item) {
               AppHelpers.showInfoDialog(header.getContext(), R.string.facebook_share_rules_on_rules_market_to_gain_points);
            } else if (3 == item) {
               AppHelpers.showInfoDialog(header.getContext(), R.string.twitter_share_rules_on_rules_market_to_gain_points);
            } else if (4 == item) {
               AppHelpers.showInfoDialog(header.getContext(), R.string.upload_rules_to_rules_market_to_gain_points);
            } else if (6 == item) {
               AppHelpers.showToast(header.getContext(), R.string.watch_video_to_gain_points);
               Activity activity = (Activity) header.getContext();
               AppLog.log(severity, "Trying to show rewarded video on a non supporting device/app version");
            } else if (5 == item) {
               AnalyticsReporter.reportEvent(header.getContext(), "Purchase Points Clicked", "Click Source", "Rules Market Header");
               int state = MarketHeaderView.DEFAULT_POINTS;
               ActivityLauncher.launch((Activity) header.getContext(), new Dispatcher(this, 12));
            } else if (99 == item) {
               AppHelpers.showInfoDialog(header.getContext(), R.string.download_rule_instructions);
            }
            return;
         }
         default:
            // Reaches the Activity through a chain of casts from target down to a list item view's
            // context; a wrong type at any step throws, and nothing here catches it.
            PointsManager.handlePointsAction((Activity) ((ListItemView) ((RuleItemViewHolder) ((app.automation.ui.ActionClickListener) ((ActionClickListener) ((DispatchHandler) this.target).target).primary).target).itemView).getContext(), item);
            return;
      }
   }

   @Override
   public void onUnlockDismissed(LockedFeature feature, int value) {
      this.notifyFeatureUnlocked();
   }

   @Override
   public void onComplete(Task task) {
      // A successful task with a non-null result yields the battery_level int from the data item's
      // DataMap.
      boolean successful = task.isSuccessful();
      DispatchTask request = (DispatchTask) this.target;
      if (successful && task.getResult() != null) {
         int level = DataMapItem.fromDataItem((DataItem) task.getResult()).getDataMap().getInt("battery_level");
         ((BatteryLevelListener) request.argument).onBatteryLevelChanged(level);
         return;
      }

      ((BatteryLevelListener) request.argument).onBatteryLevelChanged(-1);
   }

   @Override
   public boolean handleUnlockError(LockedFeature feature, int reason) {
      // 3: not enough points to unlock the feature
      if (reason == 3) {
         // Only reason 3 is handled here: a points menu built with a kind 22 Dispatcher gets the
         // failure message and is shown as a copy anchored on the primary view; returning true
         // marks the error handled, any other reason returns false.
         ActionClickListener listener = (ActionClickListener) this.target;
         HintInfo dialog = PointsManager.buildMenuItems(((View) listener.primary).getContext(), new Dispatcher(this, 22));
         dialog.message = AppHelpers.getFormattedString(R.string.feature_unlock_failed_not_enough_points, feature.getDisplayName());
         dialog.copy().show((View) listener.primary);
         return true;
      }
      return false;
   }

   /**
    * A null permission list means nothing needs granting. When permissions are missing, the view's
    * callback is asked to request them, with a BoundCallback that keeps the holder and descriptor;
    * without a callback the user only sees a toast and the item stays unselected.
    */
   public void handlePermissions(RuleItemViewHolder holder, ActionDescriptor descriptor) {
      ArrayList permissions = descriptor.getPermissions();
      EditRulePartView view = (EditRulePartView) this.target;
      if (permissions != null && !PermissionsHelper.hasAllPermissions(view.getContext(), permissions)) {
         PermissionListCallback callback = view.callback;
         if (callback != null) {
            callback.onPermissionsResult(permissions, new BoundCallback(this, holder, descriptor, 8, false));
         } else {
            AppHelpers.showToastMessage(view.getContext(), view.getContext().getString(R.string.required_permission_not_granted), false);
         }
         return;
      }

      holder.setSelectedState(true);
      // When selectBuilder returns false, the EditRulePartDone broadcast signals that editing this
      // rule part is finished.
      if (!view.selectBuilder(descriptor)) {
         view.getContext().sendBroadcast(new Intent("EditRulePartDone"));
      }
   }

   public void notifyFeatureUnlocked() {
      // Posts the follow-up task to the UI thread of the Activity behind the RuleDetailsView; a
      // failed cast is only logged.
      try {
         ((Activity) ((RuleDetailsView) ((ActionClickListener) this.target).primary).getContext())
            .runOnUiThread(new AppMarketLinkTask(this, 1));
      } catch (Exception e) {
         AppLog.log(LogSeverity.Error, "Error after unlocking feature from CopyRule", e);
      }
   }

   /**
    * The MarketRuleView is reached through the FeatureListener's DispatchTask argument; on success
    * its ratings and comments are reloaded after the toast.
    */
   public void onRatingSubmitted(boolean submitted) {
      ActionClickListener listener = (ActionClickListener) this.target;
      if (submitted) {
         AppHelpers.showToast(((MarketRuleView) ((DispatchTask) ((FeatureListener) listener.primary).extra).argument).getContext(), R.string.rule_rating_submitted_successfully);
         ((MarketRuleView) ((DispatchTask) ((FeatureListener) listener.primary).extra).argument).updateRatings();
         ((MarketRuleView) ((DispatchTask) ((FeatureListener) listener.primary).extra).argument).populateComments();
      } else {
         AppHelpers.showToast(((MarketRuleView) ((DispatchTask) ((FeatureListener) listener.primary).extra).argument).getContext(), R.string.rule_rating_submit_failed);
      }
   }

   /**
    * Logs the query result first, then consumes each purchase only when the response code is 0 and
    * the list is non-empty. A null list throws at size() and is logged by the outer catch. The
    * finally block always notifies the callback, disconnects the client and clears it.
    */
   public void consumePendingPurchases(ResponseKey result, List purchases) {
      LogSeverity severity = LogSeverity.Error;
      StringBuilder builder = new StringBuilder("IAP.consumePendingPurchases.BillingClient.onQueryPurchasesResponse [")
         .append(result.responseCode).append(", ").append(purchases).append(", hasCallback=");
      BillingConnector consumer = (BillingConnector) this.target;
      ActivityLauncher launcher = consumer.billingHolder;
      // hasCallback records whether a Dispatcher waits to be notified when consumption ends.
      AppLog.logInfo(builder.append((Dispatcher) launcher.callback != null).append("]").toString());

      try {
         if (result.responseCode == 0 && purchases.size() > 0) {
            // The latch starts at the purchase count; each BoundCallback receives it, so the wait
            // below covers all consume calls issued in the loop.
            CountDownLatch latch = new CountDownLatch(purchases.size());
            for (PurchaseEntry purchase : (List<PurchaseEntry>) purchases) {
               JSONObject json = purchase.json;
               // The token is read from "token" and falls back to "purchaseToken" when that key is
               // absent.
               String token = json.optString("token", json.optString("purchaseToken"));
               if (token == null) {
                  throw new IllegalArgumentException("Purchase token must be set");
               }

               // The consume request gets the token wrapped in a kind 4 DispatchHandler.
               DispatchHandler params = new DispatchHandler(4);
               params.target = token;
               ((ApiClient) launcher.client).consume(params, new BoundCallback(this, purchase, latch, 4, false));
            }

            try {
               // Waits at most one minute; only an interruption is logged, and on timeout the
               // finally block runs with some consumes still pending.
               latch.await(1L, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
               AppLog.log(severity, "Timeout waiting to consume purchases", e);
            }
         }
      } catch (Exception e) {
         AppLog.log(severity, "Unexpected error while trying to consume purchase", e);
      } finally {
         Dispatcher callback = (Dispatcher) launcher.callback;
         if (callback != null) {
            callback.requestPermission();
         }

         ((ApiClient) launcher.client).disconnect();
         // The client reference is cleared after disconnecting.
         launcher.client = null;
      }
   }

   /**
    * Kind 6 takes over the Dispatcher's target rather than the Dispatcher itself.
    */
   public GenericHandler(Dispatcher dispatcher) {
      this.kind = 6;
      this.target = dispatcher.target;
   }

   public GenericHandler(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Kind 24 keeps a reflective field and makes it accessible, so later reads work even when the
    * field is not public.
    */
   public GenericHandler(Field field) {
      this.kind = 24;
      this.target = field;
      field.setAccessible(true);
   }
}
