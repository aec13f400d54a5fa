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
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.DorneRioWidgetProvider;
import ixriNor.mainPackage.MessagesFromServiceToApp;
import ixriNor.mainPackage.RuleHistoryActivity;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.UnlockFeaturesActivity;
import ixriNor.mainPackage.UserDetailsActivity;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Provider;

import actions.PluginAction;
import billing.ApiClient;
import billing.PurchaseEntry;
import billing.PurchaseItem;
import billing.ResponseKey;
import callbacks.BoundCallback;
import clocks.Defaults;
import clocks.TimeSource;
import components.ComponentFactoryBuilder;
import eventbus.ConstantProvider;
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
import core.PurchaseConsumer;
import app.core.StatusListener;
import app.core.UnlockListener;
import crashreport.BreadcrumbTask;
import crashreport.CallStateTrigger;
import crashreport.CrashReporter;
import crashreport.CrashlyticsTasks;
import crashreport.ExceptionReportTask;
import app.database.DorneRioDbHelper;
import dialogs.DialogBuilder;
import hint.HintCallback;
import app.ui.AppMarketLinkTask;
import app.ui.EditRulePartView;
import app.ui.ListItemView;
import editor.ResultCallback;
import app.ui.RuleItemViewHolder;
import app.ui.RuleListItemView;
import app.ui.SelectionListener;
import app.ui.UnlockFeatureTask;
import app.callback.Listener;
import eventsource.TaskProvider;
import factories.ProviderFactory;
import formatters.CountValueFormatter;
import app.version.Dispatcher;
import inject.Providers;
import listeners.ActionClickListener;
import mailcap.DebugLog;
import mailcap.MailcapFile;
import app.market.MarketRuleView;
import app.data.ActionDescriptor;
import privileged.ContextLoaderAction;
import registry.ActionRegistry;
import app.requests.ActivityResultHelper;
import responses.ResponseHandler;
import app.automation.ui.ActivityResultHandler;
import app.automation.ui.DispatchHandler;
import rules.RuleMenuHolder;
import rules.RuleStatsHolder;
import app.tasks.ActionRunnable;
import transport.runtime.ComponentProvider;
import scheduling.PriorityConfig;
import scheduling.SchedulerSettings;
import serialization.ObjectSerializer;
import serialization.SerializerConfig;
import settings.SettingsSync;
import app.tasks2.DispatchTask;
import transport.Clocks;
import transport.ComponentBuilder;
import transport.ExecutorFactory;
import app.trigger3.ConditionRuleItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenericHandler implements ResultCallback, StatusListener, HintCallback, ActivityResultCallback, Provider, TaskProvider, Listener, OnCompleteListener, PairsCallback, SelectionListener, IAxisValueFormatter, UnlockListener {
   public static MailcapFile defaultMailcap;
   public static GenericHandler instance;
   // Selects which of the callback behaviours this instance provides.
   public final int kind;
   // Object the callbacks work on; its type depends on kind.
   public Object target;

   public GenericHandler(int kind) {
      this.kind = kind;
   }

   /**
    * Example: name "open" with one entry a=1 gives {"name":"open","parameters":{"a":1}}.
    */
   public static String eventToJson(String name, Bundle params) throws JSONException {
      JSONObject event = new JSONObject();
      JSONObject parameters = new JSONObject();
      // A null params throws NullPointerException. JSONObject.put with a null value removes the
      // key, so null-valued entries are left out.
      for (String key : params.keySet()) {
         parameters.put(key, params.get(key));
      }

      event.put("name", name);
      event.put("parameters", parameters);
      return event.toString();
   }

   public static MailcapContentHandler createContentHandler(String className) {
      if (DebugLog.isEnabled()) {
         DebugLog.debug("    got content-handler");
      }

      if (DebugLog.isEnabled()) {
         DebugLog.debug("      class " + className);
      }

      try {
         // The context class loader is tried first. Without one, this class's own loader is used.
         ClassLoader loader = (ClassLoader) AccessController.doPrivileged(new ContextLoaderAction(1));
         if (loader == null) {
            loader = GenericHandler.class.getClassLoader();
         }

         Class handlerClass;
         try {
            handlerClass = loader.loadClass(className);
         } catch (Exception e) {
            // Any failure of the chosen loader retries with Class.forName, which uses this class's
            // loader.
            handlerClass = Class.forName(className);
         }

         // A class that loads but is not a MailcapContentHandler throws ClassCastException to the
         // caller. Only the three checked exceptions below turn into null.
         if (handlerClass != null) {
            return (MailcapContentHandler) handlerClass.newInstance();
         }
         return null;
      } catch (IllegalAccessException e) {
         if (DebugLog.isEnabled()) {
            DebugLog.error("Can't load DCH " + className, e);
         }
         return null;
      } catch (ClassNotFoundException e) {
         if (DebugLog.isEnabled()) {
            DebugLog.error("Can't load DCH " + className, e);
         }
         return null;
      } catch (InstantiationException e) {
         if (DebugLog.isEnabled()) {
            DebugLog.error("Can't load DCH " + className, e);
         }
         return null;
      }
   }

   // Collects mailcap files from the home directory, the Java home, class path resources and the built-in defaults.
   public static GenericHandler getInstance() {
      // Built once and cached in instance. Later calls return the same object and do not scan the
      // files again.
      if (instance == null) {
         GenericHandler handler = new GenericHandler(0);
         ArrayList list = new ArrayList<>(5);
         // Index 0 is always null. Both search loops skip null slots, so it never matches, and
         // every loaded file sits at index 1 or later.
         list.add(null);
         DebugLog.debug("MailcapCommandMap: load HOME");

         try {
            String home = System.getProperty("user.home");
            if (home != null) {
               // For home "/home/u" this gives "/home/u/.mailcap". A missing or unreadable file
               // adds nothing.
               String path = new StringBuilder(home).append(File.separator).append(".mailcap").toString();
               MailcapFile file = null;
               try {
                  file = new MailcapFile(path);
               } catch (IOException e) {
                  // no readable mailcap file here
               }

               if (file != null) {
                  list.add(file);
               }
            }
         } catch (SecurityException e) {
            // access to the home directory denied
         }

         DebugLog.debug("MailcapCommandMap: load SYS");

         try {
            // If java.home is unset, String.valueOf gives "null" and the path starts with that
            // text.
            StringBuilder builder = new StringBuilder(String.valueOf(System.getProperty("java.home")));
            String separator = File.separator;
            String path = builder.append(separator).append("lib").append(separator).append("mailcap").toString();
            MailcapFile file = null;
            try {
               file = new MailcapFile(path);
            } catch (IOException e) {
               // no readable mailcap file here
            }

            if (file != null) {
               list.add(file);
            }
         } catch (SecurityException e) {
            // access to the Java home denied
         }

         DebugLog.debug("MailcapCommandMap: load JAR");
         // Set only when a class path resource was parsed. A URL that opens to null or fails does
         // not count.
         boolean anyLoaded = false;

         try {
            ClassLoader loader = (ClassLoader) AccessController.doPrivileged(new ContextLoaderAction(1));
            if (loader == null) {
               loader = GenericHandler.class.getClassLoader();
            }

            URL[] urls;
            if (loader != null) {
               urls = (URL[]) AccessController.doPrivileged(new LoaderResourcesAction(loader));
            } else {
               urls = (URL[]) AccessController.doPrivileged(new SystemResourcesAction());
            }

            if (urls != null) {
               if (DebugLog.isEnabled()) {
                  DebugLog.debug("MailcapCommandMap: getResources");
               }

               // Each URL is handled on its own. An IOException or SecurityException for one is
               // logged and the loop goes on to the next.
               for (int i = 0; i < urls.length; i++) {
                  URL url = urls[i];
                  if (DebugLog.isEnabled()) {
                     DebugLog.debug("MailcapCommandMap: URL " + url);
                  }

                  InputStream stream = null;
                  try {
                     stream = kotlin.collections.a_2.p(url);
                     if (stream != null) {
                        list.add(new MailcapFile(stream));
                        anyLoaded = true;
                        if (DebugLog.isEnabled()) {
                           DebugLog.debug("MailcapCommandMap: successfully loaded mailcap file from URL: " + url);
                        }
                     } else if (DebugLog.isEnabled()) {
                        DebugLog.debug("MailcapCommandMap: not loading mailcap file from URL: " + url);
                     }
                  } catch (IOException e) {
                     if (DebugLog.isEnabled()) {
                        DebugLog.error("MailcapCommandMap: can't load " + url, e);
                     }
                  } catch (SecurityException e) {
                     if (DebugLog.isEnabled()) {
                        DebugLog.error("MailcapCommandMap: can't load " + url, e);
                     }
                  } finally {
                     if (stream != null) {
                        try {
                           stream.close();
                        } catch (IOException e) {
                           // ignored
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            if (DebugLog.isEnabled()) {
               DebugLog.error("MailcapCommandMap: can't load mailcap", e);
            }
         }

         // "/mailcap" is read only when no class path resource loaded, so it never adds to
         // resources already found.
         if (!anyLoaded) {
            if (DebugLog.isEnabled()) {
               DebugLog.debug("MailcapCommandMap: !anyLoaded");
            }

            MailcapFile file = loadMailcap("/mailcap");
            if (file != null) {
               list.add(file);
            }
         }

         DebugLog.debug("MailcapCommandMap: load DEF");
         // The class lock loads the defaults file at most once and shares it with every handler
         // built here. If loading returns null, the next build tries again.
         synchronized (GenericHandler.class) {
            if (defaultMailcap == null) {
               defaultMailcap = loadMailcap("mailcap.default");
            }
         }

         MailcapFile defaults = defaultMailcap;
         if (defaults != null) {
            list.add(defaults);
         }

         // toArray fills this exact-size array in insertion order. The search order is therefore
         // home, Java home, class path resources or "/mailcap", then defaults, and an earlier
         // file's handler wins over a later one's.
         MailcapFile[] files = new MailcapFile[list.size()];
         handler.target = files;
         handler.target = (MailcapFile[]) list.toArray(files);
         instance = handler;
      }

      return instance;
   }

   /**
    * Returns null when the resource is absent, unreadable or denied. The stream is closed in every
    * case.
    */
   public static MailcapFile loadMailcap(String name) {
      InputStream stream = null;
      try {
         stream = kotlin.collections.a_2.h(name);
         if (stream != null) {
            MailcapFile file = new MailcapFile(stream);
            if (DebugLog.isEnabled()) {
               DebugLog.debug("MailcapCommandMap: successfully loaded mailcap file: " + name);
            }
            return file;
         }

         if (DebugLog.isEnabled()) {
            DebugLog.debug("MailcapCommandMap: not loading mailcap file: " + name);
         }
      } catch (IOException e) {
         if (DebugLog.isEnabled()) {
            DebugLog.error("MailcapCommandMap: can't load " + name, e);
         }
      } catch (SecurityException e) {
         if (DebugLog.isEnabled()) {
            DebugLog.error("MailcapCommandMap: can't load " + name, e);
         }
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               // ignored
            }
         }
      }

      return null;
   }

   /**
    * Throws if the list is empty. Only the first item's id is read.
    */
   public String getFirstId() {
      return ((PurchaseItem) ((zzbw) this.target).get(0)).getId();
   }

   @Override
   public void onPartSelected(RuleItemViewHolder holder, ActionDescriptor descriptor) {
      this.handlePermissions(holder, descriptor);
   }

   @Override
   public void onPartUnlocked(RuleItemViewHolder holder, ActionDescriptor descriptor) {
      // The view's context must be an Activity. A ClassCastException or any other failure is
      // logged, not thrown.
      try {
         ((Activity) ((EditRulePartView) this.target).getContext())
            .runOnUiThread(new UnlockFeatureTask(this, holder, descriptor));
      } catch (Exception e) {
         AppLog.log(LogSeverity.Error, "Error after unlocking feature from EditRulePartView", e);
      }
   }

   @Override
   public void registerHandler(CallStateTrigger trigger) {
      this.target = trigger;
      if (Log.isLoggable("FirebaseCrashlytics", 3)) {
         Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
      }
   }

   @Override
   public void onUnlocked(LockedFeature feature, int value) {
      this.notifyFeatureUnlocked();
   }

   @Override
   public void onInitialized(boolean success) {
      // A failed start stops the service. Success leaves it running.
      if (!success) {
         ((DorneRioService) this.target).stopSelf();
      }
   }

   @Override
   public void onPluginsLoaded(ArrayList actions, ArrayList triggers) {
      Context triggerContext = kotlin.collections.a_2.a;
      int version = DorneRioDbHelper.version;
      LogSeverity severity = LogSeverity.Error;

      try {
         // The delete and the inserts share one batch, so trigger rows are replaced as a set. An
         // empty list leaves no trigger rows.
         ArrayList<ContentProviderOperation> operations = new ArrayList<>();
         operations.add(ContentProviderOperation.newDelete(DorneRioDbHelper.tableUri(triggerContext, "t_available_plugin"))
            .withSelection("type='Trigger'", null).build());
         // An element of another type throws here, before the batch is applied, so the failure is
         // logged and no trigger rows change.
         for (ConditionRuleItem trigger : (ArrayList<ConditionRuleItem>) triggers) {
            ContentValues values = new ContentValues();
            values.put("type", "Trigger");
            values.put("package", trigger.getPackageName());
            values.put("class", trigger.getClassName());
            values.put("metadata", trigger.metadata.toString());
            operations.add(ContentProviderOperation.newInsert(DorneRioDbHelper.tableUri(triggerContext, "t_available_plugin")).withValues(values).build());
         }

         triggerContext.getContentResolver().applyBatch(triggerContext.getString(R.string.content_provider_authority), operations);
      } catch (Exception e) {
         AppLog.log(severity, "Error setting available plugin triggers", e);
      }

      // Actions get their own batch, so a failure with triggers does not stop the actions being
      // written.
      Context actionContext = kotlin.collections.a_2.a;

      try {
         ArrayList<ContentProviderOperation> operations = new ArrayList<>();
         operations.add(ContentProviderOperation.newDelete(DorneRioDbHelper.tableUri(actionContext, "t_available_plugin"))
            .withSelection("type='Action'", null).build());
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

      // These refreshes and the callback run even if both batches failed.
      ActionRegistry.refresh();
      SettingsSync.sync();
      RulesManagerNew.refreshRulesWithPlugins();
      MessagesFromServiceToApp.sendRefreshPluginsMessage(kotlin.collections.a_2.a);
      DorneRioWidgetProvider.refreshWidgets();
      // target may be null here, and then no caller is notified.
      PairsCallback callback = (PairsCallback) this.target;
      if (callback != null) {
         callback.onPluginsLoaded(actions, triggers);
      }
   }

   @Override
   public void onChartData(HashMap map, boolean success) {
      // Kind 1 stores JSON only on success and keeps the old value otherwise. Other kinds clear
      // chartDataJson when map is null and keep the old value if conversion fails.
      switch (this.kind) {
         case 1:
            if (success) {
               try {
                  JSONObject json = HistoryChartView.toJson(map);
                  ((RuleStatsHolder) this.target).rulesPerDayJson = json.toString();
               } catch (JSONException e) {
                  AppLog.log(LogSeverity.Error, "Error converting rules per day map to json", e);
               }
            }
            return;
         default:
            RuleHistoryActivity activity = (RuleHistoryActivity) this.target;
            try {
               if (map != null) {
                  activity.chartDataJson = HistoryChartView.toJson(map).toString();
               } else {
                  activity.chartDataJson = null;
               }
            } catch (JSONException e) {
               AppLog.log(LogSeverity.Error, "Failed serializing chart data", e);
            }
            return;
      }
   }

   @Override
   public Object get() {
      TimeSource clock = (TimeSource) ((Provider) this.target).get();
      HashMap map = new HashMap<>();
      Priority defaultPriority = Priority.DEFAULT;
      Set defaultFlags = Collections.emptySet();
      if (defaultFlags == null) {
         throw new NullPointerException("Null flags");
      }

      // 30000 ms is 30 s, and 86400000 ms is 24 h.
      Long defaultDelay = 30000L;
      Long defaultMaxDelay = 86400000L;
      map.put(defaultPriority, new PriorityConfig(defaultDelay, defaultMaxDelay, defaultFlags));
      Priority highestPriority = Priority.HIGHEST;
      Set highestFlags = Collections.emptySet();
      if (highestFlags == null) {
         throw new NullPointerException("Null flags");
      }

      // HIGHEST waits 1000 ms (1 s), with the same 24 h ceiling.
      Long highestDelay = 1000L;
      Long highestMaxDelay = 86400000L;
      map.put(highestPriority, new PriorityConfig(highestDelay, highestMaxDelay, highestFlags));
      Priority lowPriority = Priority.VERY_LOW;
      if ((Set) Collections.emptySet() == null) {
         throw new NullPointerException("Null flags");
      }

      // VERY_LOW uses 24 h for both values and also carries the DEVICE_IDLE flag.
      Long lowDelay = 86400000L;
      Long lowMaxDelay = 86400000L;
      SchedulerConfig.Flag[] flags = {SchedulerConfig.Flag.DEVICE_IDLE};
      Set lowFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(flags)));
      if (lowFlags == null) {
         throw new NullPointerException("Null flags");
      }

      map.put(lowPriority, new PriorityConfig(lowDelay, lowMaxDelay, lowFlags));
      if (clock == null) {
         throw new NullPointerException("missing required property: clock");
      }

      // Throws if Priority has a value not put in the map. The three puts above cover only
      // DEFAULT, HIGHEST and VERY_LOW.
      if (map.keySet().size() < Priority.values().length) {
         throw new IllegalStateException("Not all priorities have been configured");
      }

      new HashMap<>();
      return new SchedulerSettings(clock, map);
   }

   // The axis value is a number of days; it is converted to milliseconds for formatting.
   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      // The multiply is done in float, whose 24-bit significand limits precision. Near day 19000
      // (about 1.64e12 ms) neighbouring floats are 131072 ms apart, so times round to about two
      // minutes. Example: 2.5 days gives 216000000 ms.
      return ((SimpleDateFormat) this.target).format(new Date((long) (value * 8.64E7F)));
   }

   @Override
   public void onEvent(String name, Bundle params) {
      CallStateTrigger trigger = (CallStateTrigger) this.target;
      // With no trigger stored by registerHandler, events are dropped.
      if (trigger != null) {
         try {
            String breadcrumb = "$A$:" + eventToJson(name, params);
            CrashReporter reporter = trigger.core;
            // Milliseconds since the reporter's startTime, passed along with the breadcrumb text.
            long elapsed = System.currentTimeMillis() - reporter.startTime;
            reporter.workers.common.submit(new BreadcrumbTask(reporter, elapsed, breadcrumb, 0));
         } catch (JSONException e) {
            Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
         }
      }
   }

   @Override
   public void onDisconnected() {
      ((DorneRioService) this.target).stopSelf();
   }

   @Override
   public void onConnected() {
   }

   /**
    * Every error code stops the service.
    */
   @Override
   public void onError(int code) {
      ((DorneRioService) this.target).stopSelf();
   }

   @Override
   public void onSetupFinished(boolean success) {
      if (!success) {
         ((DorneRioService) this.target).stopSelf();
      }
   }

   @Override
   public void onItemSelected(int item) {
      LogSeverity severity = LogSeverity.Warning;
      // Kind 4 and kind 12 share item numbers. Item 0 exists only for kind 4 and item 99 only for
      // kind 12, and numbers not checked do nothing.
      switch (this.kind) {
         case 4: {
            ComponentActivity activity = (UnlockFeaturesActivity) this.target;
            if (item == 0) {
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
               ActivityLauncher.launch(activity, new Dispatcher(this, 4));
            }
            return;
         }
         case 12: {
            View header = (MarketHeaderView) this.target;
            if (1 == item) {
               AppHelpers.showToast(header.getContext(), R.string.invite_points_are_granted_on_install);
               int state = MarketHeaderView.state;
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
               int state = MarketHeaderView.state;
               ActivityLauncher.launch((Activity) header.getContext(), new Dispatcher(this, 12));
            } else if (99 == item) {
               AppHelpers.showInfoDialog(header.getContext(), R.string.download_rule_instructions);
            }
            return;
         }
         default:
            PointsManager.handlePointsAction((Activity) ((ListItemView) ((RuleItemViewHolder) ((RuleMenuHolder) ((ActionClickListener) ((DispatchHandler) this.target).target).primary).viewHolder).itemView).getContext(), item);
            return;
      }
   }

   @Override
   public void onUnlockConfirmed(LockedFeature feature, int value) {
      this.notifyFeatureUnlocked();
   }

   public ComponentBuilder buildComponent() {
      // Fails fast with IllegalStateException naming android.content.Context when no context was
      // given.
      Context context = (Context) this.target;
      if (context == null) {
         String message = Context.class.getCanonicalName() + " must be set";
         throw new IllegalStateException(message);
      }

      ComponentBuilder builder = new ComponentBuilder();
      builder.executorProvider = Providers.of(Clocks.LOCAL);
      ConstantProvider contextConstant = new ConstantProvider(context);
      builder.constantProvider = contextConstant;
      ProviderFactory contextFactory = new ProviderFactory(contextConstant, 0);
      builder.contextProvider = Providers.of(new ActivityLauncher(contextConstant, contextFactory, 14, false));
      ConstantProvider constant = builder.constantProvider;
      builder.guardProvider = new ProviderFactory(constant, 1);
      Provider clockProvider = builder.clockProvider = Providers.of(new Dispatcher(constant, 15));
      ProviderFactory guardProvider = builder.guardProvider;
      Provider storeProvider = Providers.of(new ExecutorFactory(guardProvider, clockProvider));
      builder.storeProvider = storeProvider;
      GenericHandler defaultsHandler = new GenericHandler();
      ConstantProvider componentConstant = builder.constantProvider;
      ComponentProvider componentProvider = new ComponentProvider(componentConstant, storeProvider, defaultsHandler);
      Provider executorProvider = builder.executorProvider;
      Provider contextProvider = builder.contextProvider;
      ExecutorFactory scheduler = new ExecutorFactory(executorProvider, contextProvider, componentProvider, storeProvider, storeProvider);
      ResponseHandler responseHandler = Defaults.responseHandler;
      CountValueFormatter countFormatter = Defaults.countFormatter;
      ComponentFactoryBuilder factoryBuilder = new ComponentFactoryBuilder();
      factoryBuilder.constantProvider = componentConstant;
      factoryBuilder.contextProvider = contextProvider;
      factoryBuilder.storeProvider = storeProvider;
      factoryBuilder.componentProvider = componentProvider;
      factoryBuilder.clockProvider = executorProvider;
      factoryBuilder.guardProvider = storeProvider;
      factoryBuilder.responseHandler = responseHandler;
      factoryBuilder.countFormatter = countFormatter;
      factoryBuilder.dispatchProvider = storeProvider;
      ComponentProvider runtimeComponents = new ComponentProvider(executorProvider, storeProvider, componentProvider, storeProvider);
      builder.runtimeProvider = Providers.of(new ExecutorFactory(scheduler, factoryBuilder, runtimeComponents));
      return builder;
   }

   @Override
   public void onActivityResult(Object output) {
      ActivityResult result = (ActivityResult) output;
      ProxyBillingActivityV2 activity = (ProxyBillingActivityV2) this.target;
      Intent data = result.getData();
      Bundle bundle;
      // data may be null, so bundle can stay null for a successful result. A bundle is created
      // only to carry the error details of a non-OK result.
      if (data == null) {
         bundle = null;
      } else {
         bundle = data.getExtras();
      }

      // -1 is Activity.RESULT_OK
      if (result.getResultCode() != -1) {
         if (bundle == null) {
            bundle = new Bundle();
         }

         zzc.zzo("ProxyBillingActivityV2", "External offer flow finished with resultCode: " + result.getResultCode());
         bundle.putInt("INTERNAL_LOG_ERROR_REASON", zzjd.ERROR_IN_ACTIVITY_RESULT.zza());
         bundle.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS",
            "External offer flow finished with error resultCode: " + result.getResultCode());
      }

      // The response code is read from data whatever the activity result code was.
      int responseCode = zzc.zzi(data, "ProxyBillingActivityV2").a;
      ResultReceiver receiver = activity.n;
      if (receiver != null) {
         receiver.send(responseCode, bundle);
      } else {
         zzc.zzo("ProxyBillingActivityV2", "External offer flow result receiver is null");
      }

      if (responseCode != 0) {
         zzc.zzo("ProxyBillingActivityV2", "External offer flow finished with billing responseCode: " + responseCode);
      }

      // The activity finishes on every path, including when the receiver is missing.
      activity.finish();
   }

   @Override
   public void onComplete(Task task) {
      boolean successful = task.isSuccessful();
      DispatchTask request = (DispatchTask) this.target;
      // A failed task or a null result reports -1 to the listener instead of a level.
      if (successful && task.getResult() != null) {
         int level = DataMapItem.fromDataItem((DataItem) task.getResult()).getDataMap().getInt("battery_level");
         ((BatteryLevelListener) request.argument).onBatteryLevelChanged(level);
         return;
      }

      ((BatteryLevelListener) request.argument).onBatteryLevelChanged(-1);
   }

   @Override
   public boolean onUnlockFailed(LockedFeature feature, int reason) {
      // 3: not enough points to unlock the feature
      if (reason == 3) {
         ActionClickListener listener = (ActionClickListener) this.target;
         DialogBuilder dialog = PointsManager.buildDialog(((View) listener.view).getContext(), new Dispatcher(this, 22));
         dialog.message = AppHelpers.formatString(R.string.feature_unlock_failed_not_enough_points, feature.getDisplayName());
         dialog.build().show((View) listener.view);
         // True tells the caller the failure was handled by the dialog. Every other reason returns
         // false.
         return true;
      }
      return false;
   }

   // Searches the primary entries of all mailcap files first, then their fallback entries.
   public synchronized MailcapContentHandler findContentHandler(String mimeType) {
      if (DebugLog.isEnabled()) {
         DebugLog.debug("MailcapCommandMap: createDataContentHandler for " + mimeType);
      }

      if (mimeType != null) {
         // Locale.ENGLISH keeps lowercasing independent of the device locale, which could
         // otherwise change letters such as 'I'.
         mimeType = mimeType.toLowerCase(Locale.ENGLISH);
      }

      for (int i = 0; i < ((MailcapFile[]) this.target).length; i++) {
         if (((MailcapFile[]) this.target)[i] != null) {
            if (DebugLog.isEnabled()) {
               DebugLog.debug("  search DB #" + i);
            }

            HashMap typeMap = ((MailcapFile[]) this.target)[i].typeMap;
            Map entries = (Map) typeMap.get(mimeType);
            int subtypeStart = mimeType.indexOf('/') + 1;
            if (!mimeType.substring(subtypeStart).equals("*")) {
               Map wildcardEntries = (Map) typeMap.get(String.valueOf(mimeType.substring(0, subtypeStart)).concat("*"));
               if (wildcardEntries != null) {
                  if (entries != null) {
                     // Entries for the exact type and for its wildcard are merged, with the exact
                     // type passed first.
                     entries = MailcapFile.mergeEntries(entries, wildcardEntries);
                  } else {
                     entries = wildcardEntries;
                  }
               }
            }

            if (entries != null) {
               List handlers = (List) entries.get("content-handler");
               if (handlers != null) {
                  // Only the first listed class name is tried. If it cannot be loaded, the search
                  // moves on to the next file, not the next name.
                  MailcapContentHandler handler = createContentHandler((String) handlers.get(0));
                  if (handler != null) {
                     return handler;
                  }
               }
            }
         }
      }

      // Fallback entries are read only after every file's primary entries failed to give a
      // handler, so a primary entry in a later file beats a fallback entry in an earlier one.
      for (int i = 0; i < ((MailcapFile[]) this.target).length; i++) {
         if (((MailcapFile[]) this.target)[i] != null) {
            if (DebugLog.isEnabled()) {
               DebugLog.debug("  search fallback DB #" + i);
            }

            HashMap fallbackTypeMap = ((MailcapFile[]) this.target)[i].fallbackTypeMap;
            Map entries = (Map) fallbackTypeMap.get(mimeType);
            int subtypeStart = mimeType.indexOf('/') + 1;
            if (!mimeType.substring(subtypeStart).equals("*")) {
               Map wildcardEntries = (Map) fallbackTypeMap.get(String.valueOf(mimeType.substring(0, subtypeStart)).concat("*"));
               if (wildcardEntries != null) {
                  if (entries != null) {
                     entries = MailcapFile.mergeEntries(entries, wildcardEntries);
                  } else {
                     entries = wildcardEntries;
                  }
               }
            }

            if (entries != null) {
               List handlers = (List) entries.get("content-handler");
               if (handlers != null) {
                  MailcapContentHandler handler = createContentHandler((String) handlers.get(0));
                  if (handler != null) {
                     return handler;
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Output written before an IOException is still returned.
    */
   public String serialize(Object value) {
      StringWriter writer = new StringWriter();
      try {
         SerializerConfig config = (SerializerConfig) this.target;
         ObjectSerializer serializer = new ObjectSerializer(writer, config.indentString, config.newLine, config.colon, config.comma);
         serializer.write(value);
         serializer.dumpException();
         serializer.out.flush();
      } catch (IOException e) {
         // writing to a StringWriter
      }
      return writer.toString();
   }

   public void handlePermissions(RuleItemViewHolder holder, ActionDescriptor descriptor) {
      ArrayList permissions = descriptor.getPermissions();
      EditRulePartView view = (EditRulePartView) this.target;
      // Null permissions means nothing is required. If a permission is missing, the part is not
      // selected and the request goes to the callback, or a toast is shown when none is set.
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
      // When selectBuilder returns false, the broadcast tells listeners that editing the part is
      // done.
      if (!view.selectBuilder(descriptor)) {
         view.getContext().sendBroadcast(new Intent("EditRulePartDone"));
      }
   }

   public void notifyFeatureUnlocked() {
      // The item view's context must be an Activity. Any failure is logged, not thrown.
      try {
         ((Activity) ((RuleListItemView) ((ActionClickListener) this.target).primary).getContext())
            .runOnUiThread(new AppMarketLinkTask(this, 1));
      } catch (Exception e) {
         AppLog.log(LogSeverity.Error, "Error after unlocking feature from CopyRule", e);
      }
   }

   public void onRatingSubmitted(boolean submitted) {
      ActionClickListener listener = (ActionClickListener) this.target;
      if (submitted) {
         AppHelpers.showToast(((MarketRuleView) ((DispatchTask) ((ActionRunnable) listener.primary).extra).argument).getContext(), R.string.rule_rating_submitted_successfully);
         ((MarketRuleView) ((DispatchTask) ((ActionRunnable) listener.primary).extra).argument).updateRatings();
         ((MarketRuleView) ((DispatchTask) ((ActionRunnable) listener.primary).extra).argument).populateComments();
      } else {
         AppHelpers.showToast(((MarketRuleView) ((DispatchTask) ((ActionRunnable) listener.primary).extra).argument).getContext(), R.string.rule_rating_submit_failed);
      }
   }

   public void consumePendingPurchases(ResponseKey result, List purchases) {
      LogSeverity severity = LogSeverity.Error;
      StringBuilder builder = new StringBuilder("IAP.consumePendingPurchases.BillingClient.onQueryPurchasesResponse [")
         .append(result.code).append(", ").append(purchases).append(", hasCallback=");
      PurchaseConsumer consumer = (PurchaseConsumer) this.target;
      ActivityLauncher launcher = consumer.launcher;
      AppLog.logInfo(builder.append((Dispatcher) launcher.callback != null).append("]").toString());

      try {
         // A non-zero result code or an empty list skips consuming but still reaches the finally
         // block.
         if (result.code == 0 && purchases.size() > 0) {
            // One count per purchase. The wait ends when the count reaches zero or after one
            // minute.
            CountDownLatch latch = new CountDownLatch(purchases.size());
            for (PurchaseEntry purchase : (List<PurchaseEntry>) purchases) {
               JSONObject json = purchase.json;
               // "token" is preferred, with "purchaseToken" as its fallback.
               String token = json.optString("token", json.optString("purchaseToken"));
               if (token == null) {
                  throw new IllegalArgumentException("Purchase token must be set");
               }

               DispatchHandler params = new DispatchHandler(4);
               params.target = token;
               ((ApiClient) launcher.client).consume(params, new BoundCallback(this, purchase, latch, 4, false));
            }

            try {
               // On timeout, await returns false and the code goes on without waiting for
               // unfinished consumes.
               latch.await(1L, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
               AppLog.log(severity, "Timeout waiting to consume purchases", e);
            }
         }
      } catch (Exception e) {
         AppLog.log(severity, "Unexpected error while trying to consume purchase", e);
      } finally {
         // Runs on every path. The waiting callback is completed and the client is disconnected
         // and cleared, so a later call needs a new client.
         Dispatcher callback = (Dispatcher) launcher.callback;
         if (callback != null) {
            callback.complete();
         }

         ((ApiClient) launcher.client).disconnect();
         launcher.client = null;
      }
   }

   public void handleUncaughtException(com.google.firebase.crashlytics.internal.settings.a_2 settings, Thread thread, Throwable error) {
      com.google.firebase.crashlytics.internal.common.a_2 crashlytics = (com.google.firebase.crashlytics.internal.common.a_2) this.target;
      // Holding the lock serialises concurrent uncaught exceptions, so each waits for its report
      // task before the next starts.
      synchronized (crashlytics) {
         String message = "Handling uncaught exception \"" + error + "\" from thread " + thread.getName();
         if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", message, null);
         }

         long currentTimeMillis = System.currentTimeMillis();
         Task task = crashlytics.e.a.b(new ExceptionReportTask(crashlytics, currentTimeMillis, error, thread, settings));
         try {
            // Blocks the crashing thread until the report task ends or throws. A timeout and any
            // other failure are only logged.
            CrashlyticsTasks.await(task);
         } catch (TimeoutException e) {
            Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
         } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
         }
      }
   }

   /**
    * Kind 6 keeps the dispatcher's target list.
    */
   public GenericHandler(Dispatcher dispatcher) {
      this.kind = 6;
      this.target = (zzbw) dispatcher.target;
   }

   public GenericHandler(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Kind 11 takes the shared Defaults.responseHandler.
    */
   public GenericHandler() {
      this.kind = 11;
      ResponseHandler handler = Defaults.responseHandler;
      this.target = handler;
   }

   public GenericHandler(Field field) {
      this.kind = 24;
      this.target = field;
      // setAccessible(true) lets later reflective reads and writes reach the field even when it is
      // private.
      field.setAccessible(true);
   }
}
