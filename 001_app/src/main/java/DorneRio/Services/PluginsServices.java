/*
 * Static helpers that let the host talk to separately installed plugin packages in two ways:
 * broadcasts, to discover their actions and triggers and to ask them to run setup, and reflection,
 * to load plugin classes through a package context for descriptions, custom field views and data
 * validation. Most helpers read the process-wide context in AppContextHolder, and the reflective
 * ones turn any failure into a logged null result. The plugins window lists package names from a
 * cache file, falling back to a built-in list. It refreshes that file from a web request in the
 * background, then reconciles the visible rows with the new list. The static savedOrientation
 * links the window's show and dismiss steps, which lock and then restore the activity's
 * orientation.
 */
package DorneRio.Services;

import ixriNor.mainPackage.AppContextHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import com.lorlara.automateitplugin.internal.DataFieldsSerializer;
import com.lorlara.automateitplugin.sdk.PluginDataFieldCollection;
import com.lorlara.automateitplugin.sdk.fields.CustomViewField;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.tasks.PluginAction;
import DorneRio.BaseClasses.PluginItem;
import DorneRio.BaseClasses.ValidationResult;
import app.trigger.PluginTrigger;
import app.ui.RequiredAppRow;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.PairsCallback;
import app.core.PluginsUpdater;
import app.dispatch.GenericHandler;
import app.registry.ActionRegistry;
import ixriNor.mainPackage.DorneRioWidgetProvider;
import ixriNor.mainPackage.MessagesFromServiceToApp;
import ixriNor.mainPackage.R;
import ixriNor.mainPackage.RulesManagerNew;
import app.trigger3.ConditionRuleItem;
import app.registry.TriggerRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PluginsServices
{
  // Plugin Types
  public enum PluginType
  {
    Action,
    Trigger
  }

  /**
   * Asks plugins for their action and trigger definitions with an ordered broadcast. The parsed
   * results go to the listener from the final result receiver, so the listener runs once, after
   * every matching receiver has had its turn.
   */
  private static void requestActionsAndTriggers(final String packageName, final PairsCallback listener)
  {
	  // Without a context nothing is sent and the listener is never called, so callers must not
	  // wait on it in that case.
	  if (null == AppContextHolder.appContext)
    {
  	  // No application context
      return;
    }

    final Intent intent = new Intent("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE");
    // A null package leaves the intent implicit, so every receiver of this action in any installed
    // plugin answers; a package name targets only that plugin's gateway component.
    if (null != packageName)
    {
      // Asking plugin for actions & triggers
      intent.setComponent(new ComponentName(packageName, "com.lorlara.automateitplugin.DorneRioPluginGateway"));
    }
    intent.putExtra("extra_msg_type", "msg_type_get_actions_and_triggers");
    // The null scheduler runs the result receiver on the main thread; the initial code is
    // RESULT_OK with no data or extras, so any extras seen at the end were added by plugin
    // receivers.
    AppContextHolder.appContext.sendOrderedBroadcast(intent, null, new BroadcastReceiver()
    {
      @Override
      public final void onReceive(Context context, Intent intent)
      {
        if (null != listener)
        {
          // Passing false reads the extras without creating an empty bundle, so a null here means
          // no receiver stored a response.
          Bundle bundle = getResultExtras(false);
          // The lists start empty and are passed even when nothing answered, so the listener
          // receives empty lists rather than null.
          final ArrayList<actions.PluginAction> actionsBuilders = new ArrayList<actions.PluginAction>();
          final ArrayList<ConditionRuleItem> triggersBuilders = new ArrayList<ConditionRuleItem>();
          if (null != bundle)
          {
            // Getting actions
            final List<String> actionsJson = bundle.getStringArrayList("extra_plugins_actions_response");
            if (null != actionsJson)
            {
              // Each JSON string becomes one builder, in response order; duplicates across plugins
              // are kept as separate entries.
              for (final String actionJson : actionsJson)
              {
                actionsBuilders.add(new actions.PluginAction(actionJson));
              }
            }

            // Getting triggers
            final List<String> triggersJson = bundle.getStringArrayList("extra_plugins_triggers_response");
            if (null != triggersJson)
            {
              for (final String triggerJson : triggersJson)
              {
                triggersBuilders.add(new ConditionRuleItem(triggerJson));
              }
            }
            LogServices.logDebug("getPluginActionsAndTriggersBuilders Triggers {" + triggersJson + "}");
            LogServices.logDebug("getPluginActionsAndTriggersBuilders Actions {" + actionsJson + "}");
          }
          else
          {
            LogServices.logDebug("No plugins found");
          }

          // Listener
          listener.onPluginsLoaded(actionsBuilders, triggersBuilders);
        }
      }
    }, null, android.app.Activity.RESULT_OK, null, null);
  }

  /**
   Perform refresh of specific plugin package
   @param packageName
     The plugin's package name
   */
  public static void refreshPlugin(final String packageName)
  {
    // Stores the package's answers, refreshes the registries, the rules using plugins, the UI and the widgets
    requestActionsAndTriggers(packageName, new PluginsUpdater(packageName));
  }

  /**
   Perform refresh of all installed plugins
   @param listener
     Listener to invoke when done refreshing plugins
   */
  public static void refreshAllPlugins(final PairsCallback listener)
  {
    // Stores all answers, refreshes the registries, the rules using plugins, the UI and the widgets, then tells the listener
    requestActionsAndTriggers(null, new GenericHandler(listener, 18));
  }

  /**
   * Both description getters share one reflective path and differ only in the method name looked
   * up on the plugin class, which must match the plugin's public method exactly.
   */
  public static String getActionDescription(final String packageName, final String className, final PluginItem pluginItem)
  {
    return getPluginDescription(packageName, className, pluginItem, "getActionDescription");
  }

  public static String getTriggerDescription(final String packageName, final String className, final PluginItem pluginItem)
  {
    return getPluginDescription(packageName, className, pluginItem, "getTriggerDescription");
  }

  /**
   * Builds the description by instantiating the plugin class inside the plugin's own package
   * context and calling the named method on it; the result is null whenever the reflective call
   * fails.
   */
  private static String getPluginDescription(final String packageName, final String className, final PluginItem pluginItem, final String methodName)
  {
    String description = null;

    // The else branch covers both a missing context and an uninstalled package, returning a
    // user-facing message instead of null.
    if ((null != AppContextHolder.appContext) && (true == AppUtils.isPackageInstalled(AppContextHolder.appContext, packageName)))
    {
      try
      {
        // Including code and ignoring security lets this context's class loader load classes from
        // the plugin's APK into this process.
        final Context pluginContext = AppContextHolder.appContext.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        final Class<?> pluginGatewayClass = pluginContext.getClassLoader().loadClass(className);
        // A new instance is created on each call through the class's no-argument constructor; no
        // instance is kept between calls.
        final Object pluginGatewayObject = pluginGatewayClass.newInstance();
        // The overload is picked by the item: null calls methodName(Context), otherwise
        // methodName(Context, String) receives the item's data fields serialized to a JSON string.
        if (null == pluginItem)
        {
          // No data yet - Get default description
          description = (String)pluginGatewayClass.getMethod(methodName, Context.class).invoke(pluginGatewayObject, pluginContext);
        }
        else
        {
          // Item has data - Get custom description
          final PluginDataFieldCollection fieldCollection = pluginItem.getPluginData();
          description = (String)pluginGatewayClass.getMethod(methodName, Context.class, String.class).invoke(pluginGatewayObject, pluginContext, DataFieldsSerializer.toJson(fieldCollection).toString());
        }
      }
      catch (Exception e)
      {
        // Any loading, lookup, invocation or cast failure leaves description null for the caller.
        LogServices.logDebug("Error getting plugin item description", e);
      }
    }
    else
    {
      // Plugin is uninstalled
      LogServices.logWarning("Requesting description of uninstalled plugin (" + packageName + ")");
      description = AppHelpers.getFormattedString(R.string.msg_plugin_not_installed, new Object[]{packageName});
    }
    return description;
  }

  /**
   * Instantiates the plugin class named by the field through its public constructor taking a
   * Context, passing the plugin context so the view resolves its resources from the plugin
   * package. Any failure, including a missing app context, is logged and yields null.
   */
  public static View createCustomFieldView(final String packageName, final CustomViewField fieldDescription)
  {
    View customView = null;
    try
    {
      final Context pluginContext = AppContextHolder.appContext.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
      final Class<?> pluginCustomViewClass = pluginContext.getClassLoader().loadClass(fieldDescription.getViewClassName());
      final Constructor<?> pluginCustomViewConstructor = pluginCustomViewClass.getConstructor(Context.class);
      customView = (View)pluginCustomViewConstructor.newInstance(pluginContext);
    }
    catch (Exception e)
    {
      LogServices.logDebug("Error creating custom field view", e);
    }
    return customView;
  }

  /**
   * Action variant: the package and the class both come from the action's plugin object.
   */
  public static void performSetup(final Context context, final PluginAction action)
  {
    performSetup(context, action.getPlugin().getPackageName(), action.getPlugin().getClassName());
  }

  /**
   * Trigger variant: the package comes from the trigger itself and the class name from its plugin
   * object.
   */
  public static void performSetup(final Context context, final PluginTrigger trigger)
  {
    performSetup(context, trigger.getPackageName(), trigger.getPlugin().getClassName());
  }

  /**
   * Fire-and-forget request: a normal broadcast gives no reply, so getting through here only means
   * the broadcast was sent, not that setup ran.
   */
  private static void performSetup(final Context context, final String pluginPackage, final String fullQualifiedClassName)
  {
    try
    {
      // Broadcasting setup request to the plugin package
      final Intent pluginMessageIntent = new Intent("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE");
      // Restricting delivery to the plugin's package keeps other plugins from receiving the
      // request; the class name extra tells the plugin which item to set up.
      pluginMessageIntent.setPackage(pluginPackage);
      pluginMessageIntent.putExtra("extra_msg_type", "msg_type_perform_setup");
      pluginMessageIntent.putExtra("extra_class_name", fullQualifiedClassName);
      context.sendBroadcast(pluginMessageIntent);
    }
    catch (Exception e)
    {
      LogServices.logDebug("Error performing setup for " + pluginPackage + "/" + fullQualifiedClassName, e);
    }
  }

  /**
   * Runs the plugin class's validateData(Context, String) in the plugin's package context and
   * copies its verdict into a host ValidationResult. Null is returned when validation could not be
   * run, which differs from an invalid result.
   */
  public static ValidationResult validatePluginData(final PluginItem pluginItem)
  {
    ValidationResult validationResult = null;
    try
    {
      final Context pluginContext = AppContextHolder.appContext.createPackageContext(pluginItem.getPluginPackage(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
      final Class<?> pluginClass = pluginContext.getClassLoader().loadClass(pluginItem.getPluginClass());
      final Object pluginClassObject = pluginClass.newInstance();

      // Items without data send a null JSON string, so the plugin receives null in that case.
      final String fieldCollectionJSON =
        null != pluginItem.getPluginData() ? DataFieldsSerializer.toJson(pluginItem.getPluginData()).toString() : null;

      // Executing plugin code
      final Object pluginValidationResultObject = pluginClass.getMethod("validateData", Context.class, String.class).invoke(pluginClassObject, pluginContext, fieldCollectionJSON);

      // Converting result
      final Method isValidMethod = pluginValidationResultObject.getClass().getMethod("isValid");
      // The result object's class comes from the plugin's class loader, so it is read by method
      // name through reflection instead of being cast to a host type.
      final Method getErrorMessageMethod = pluginValidationResultObject.getClass().getMethod("getErrorMessage");
      // A null isValid would throw when unboxed; that exception is caught below and the method
      // returns null.
      final boolean isValid = (Boolean)isValidMethod.invoke(pluginValidationResultObject);
      final String errorMessage = (String)getErrorMessageMethod.invoke(pluginValidationResultObject);
      validationResult = new ValidationResult(isValid, errorMessage);
    }
    catch (Exception e)
    {
      LogServices.logDebug("Error validating data for plugin " + pluginItem.getPluginPackage() + "/" + pluginItem.getPluginClass(), e);
    }
    return validationResult;
  }

  /**
   * Holds the orientation requested before the plugins window was shown, so the dismiss listener
   * can restore it; being static, it keeps only the value from the most recently shown window.
   */
  static int savedOrientation;
  
  /** Library plugins list */
  @SuppressLint("InflateParams")
  public static void showPluginsWindow(final Activity activity)
  {
    // Checking application version
    if (true == VersionConfig.isFreeVersion())
    {
      // Basic version not capable of plugins list
      new android.app.AlertDialog.Builder(activity).setMessage(activity.getString(R.string.msg_plugins_full_version_only)).setPositiveButton(android.R.string.ok, null).show();
    }
    else
    {
      // Opening full version plugins list
      final LayoutInflater inflater = LayoutInflater.from(activity);
      final View pluginsLibrayView =
        inflater.inflate(R.layout.plugins_library, null);
      final TableLayout tblPlugins =
        (TableLayout)pluginsLibrayView.findViewById(R.id.tblPlugins);
      // Rows are first built from the cached list, or from the built-in defaults when no cache can
      // be read, so the window has content before the network refresh finishes.
      final String[] plugins = getPluginPackages(activity);
      for (String plugin : plugins)
      {
        // Adding plugin from known plugins list
        final RequiredAppRow pluginLine = new RequiredAppRow(
          activity, plugin, "PluginsDialog");
        tblPlugins.addView(pluginLine);
      }

      // The 300 by 600 size is only a starting value; width and height are replaced after
      // measuring below.
      final PopupWindow window = new PopupWindow(pluginsLibrayView, 300, 600);
      window.setTouchable(true);
      window.setFocusable(true);
      window.setOutsideTouchable(false);

      final Display display = activity.getWindowManager().getDefaultDisplay();
      int screenW = 0;
      int screenH = 0;
      // Display.getSize exists from API 13; older releases fall back to the older width and height
      // getters.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
      {
        Point screenSize = new Point();
        display.getSize(screenSize);
        screenW = screenSize.x;
        screenH = screenSize.y;
      }
      else
      {
        screenW = display.getWidth();
        screenH = display.getHeight();
      }

      // Using 90% of the screen width and 85% of its height
      screenW *= 0.9;
      // Compound assignment truncates the double product back to int, e.g. a 1080 by 1920 screen
      // gives 972 by 1632, and a width of 1001 gives 900.
      screenH *= 0.85;

      LogServices.logVerbose("screen(w=" + screenW + ", h=" + screenH + ")");
      final View txtPluginsURL =
        pluginsLibrayView.findViewById(R.id.txtPluginsURL);
      // The URL text is measured first so its height can be subtracted from the height available
      // to the table.
      txtPluginsURL.measure(
        MeasureSpec.makeMeasureSpec(screenW, MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(screenH, MeasureSpec.AT_MOST));
      LogServices.logVerbose("txtPluginsURL" + "(" +
                    "w=" + txtPluginsURL.getMeasuredWidth() + ", " +
                    "h=" + txtPluginsURL.getMeasuredHeight() + ")");
      // The table may use at most the scaled screen height minus the URL text height, e.g. 1632 -
      // 100 = 1532.
      tblPlugins.measure(
        MeasureSpec.makeMeasureSpec(screenW, MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(screenH - txtPluginsURL.getMeasuredHeight(), MeasureSpec.AT_MOST));
      LogServices.logVerbose("tblPlugins" + "(" +
                    "w=" + tblPlugins.getMeasuredWidth() + ", " +
                    "h=" + tblPlugins.getMeasuredHeight() + ")");
      window.setWidth(screenW);
      // The window is 90% of the screen wide and as tall as its two measured parts together, so a
      // short plugin list gives a short window.
      window.setHeight(tblPlugins.getMeasuredHeight() + txtPluginsURL.getMeasuredHeight());

      window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.plugins_window_background));
      // Touches reported as ACTION_OUTSIDE dismiss the window and are consumed; all other events
      // return false and go on to the popup's normal handling.
      window.setTouchInterceptor(new OnTouchListener()
      {
        public boolean onTouch(View view, MotionEvent event)
        {
          boolean consumed = false;
          if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
          {
            window.dismiss();
            consumed = true;
          }
          return consumed;
        }
      });
      window.setAnimationStyle(R.style.PluginsWindowAnimation);

      final View view = activity.findViewById(android.R.id.content);
      // Showing is deferred to the content view's message queue, so it happens after the view is
      // attached and has a window token; any exception while showing is only logged.
      view.post(new Runnable()
      {
        public void run()
        {
          try
          {
            window.showAtLocation(view, android.view.Gravity.CENTER, 0, 0);
            // The current requested orientation is saved, then the activity is locked to whichever
            // of landscape or portrait it is in now, so the screen does not rotate while the
            // window is open.
            savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(
              (activity.getResources().getConfiguration().orientation ==
               Configuration.ORIENTATION_LANDSCAPE) ?
              ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
              ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }
          catch (Exception e)
          {
            LogServices.logDebug("Error showing plugins window", e);
          }
        }
      });
      // Restores the orientation saved when the window was shown.
      window.setOnDismissListener(new PopupWindow.OnDismissListener()
      {
        public void onDismiss()
        {
          activity.setRequestedOrientation(savedOrientation);
        }
      });

      // Updating cached plugins list asynchronously.
      new AsyncTask<Void, Void, Boolean>()
      {
        @Override
        protected Boolean doInBackground(Void... voids)
        {
          // Runs on a background thread; only the resulting flag reaches the UI thread.
          return fetchPluginsList();
        }

        @Override
        protected void onPostExecute(Boolean isValid)
        {
          // onPostExecute runs on the UI thread, so the table can be changed here; rows are
          // reconciled only when a fresh list was stored.
          if (true == isValid)
          {
            final String[] knownPlugins = getPluginPackages(activity);
            if (null != knownPlugins)
            {
              final List<String> pluginsList = Arrays.asList(knownPlugins);
              // The index advances only when a row is kept, because removing a row shifts the next
              // one into the same index.
              int currentViewIdx = 0;

              // Removing missing plugins
              while (currentViewIdx < tblPlugins.getChildCount())
              {
                final RequiredAppRow currentPluginView = (RequiredAppRow)tblPlugins.getChildAt(currentViewIdx);
                if (false == pluginsList.contains(currentPluginView.packageName))
                {
                  tblPlugins.removeViewAt(currentViewIdx);
                  LogServices.logDebug("Removing plugin from list (" + currentViewIdx + "," + currentPluginView.packageName + ")");
                }
                else
                {
                  currentViewIdx++;
                }
              }

              // Adding new plugins
              for (int pIdx = 0; pIdx < knownPlugins.length; pIdx++)
              {
                final String currentPlugin = knownPlugins[pIdx];

                // Each package is searched for among the current rows; missing ones are inserted
                // at index 0, so new packages a then b end up with b above a.
                boolean alreadyExists = false;
                for (int vIdx = 0; vIdx < tblPlugins.getChildCount(); vIdx++)
                {
                  if (true == ((RequiredAppRow)tblPlugins.getChildAt(vIdx)).packageName.equals(currentPlugin))
                  {
                    alreadyExists = true;
                    break;
                  }
                }

                if (false == alreadyExists)
                {
                  final RequiredAppRow newPlugin = new RequiredAppRow(activity, currentPlugin);
                  tblPlugins.addView(newPlugin, 0);
                  LogServices.logDebug("Adding plugin to list (" + currentPlugin + ")");

                  // Animating view
                  final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.plugin_added);
                  newPlugin.startAnimation(anim);
                }
              }
            }
          }
        }

        // Downloads the plugins list and writes its Plugins array to the cache file; returns true
        // only when the file was written.
        private Boolean fetchPluginsList()
        {
          // Renames the worker thread so it can be identified in logs and thread dumps.
          Thread.currentThread().setName("RefreshPluginsFromServerAsyncTask");
          try
          {
            final JSONObject pluginsLibraryJSON = AppUtils.webGetJson("Plugins", "getPluginsList", 0, 0, true, new String[0]);
            if (null != pluginsLibraryJSON)
            {
              LogServices.logDebug(pluginsLibraryJSON.toString());

              final File targetFile = getPluginsCacheFile(activity);
              // An absent file is created first; if creation fails nothing is written and the
              // method returns false.
              if ((true == targetFile.exists()) || (true == targetFile.createNewFile()))
              {
                final JSONArray knownPlugins = pluginsLibraryJSON.getJSONArray("Plugins");
                if (null != knownPlugins)
                {
                  final FileWriter pluginsFileWriter = new FileWriter(targetFile);
                  // The array is joined with its JSON quoting intact, e.g. ["a.b","c"] is stored
                  // as "a.b","c", which getPluginPackages unquotes when reading; the writer
                  // replaces any earlier contents.
                  pluginsFileWriter.write(knownPlugins.join(","));
                  pluginsFileWriter.close();
                  return true;
                }
              }
            }
          }
          catch (NoNetworkException nne)
          {
            LogServices.logWarning("No network while getting plugins list");
          }
          catch (org.json.JSONException je)
          {
            LogServices.logError("Error parsing plugins list response", je);
          }
          catch (java.io.IOException ioe)
          {
            LogServices.logError("Error storing cached plugins list response", ioe);
          }
          catch (Exception e)
          {
            LogServices.logError("Unexpected error handling plugins list response", e);
          }
          // Every failure path ends here, returning false so onPostExecute leaves the visible rows
          // untouched.
          return false;
        }

      }.execute();
    }
  }

  /**
   * The list lives in the app's cache directory, which the system may clear; readers then fall
   * back to the defaults.
   */
  protected final static File getPluginsCacheFile(final Context context)
  {
    final File cacheDir = context.getCacheDir();
    return new File(cacheDir, "plugins");
  }

  /**
   * Returns the package names from the cache file, or the built-in list when the file is absent or
   * cannot be read, so the result is never null.
   */
  public static String[] getPluginPackages(final Context context)
  {
    final File pluginsCacheFile = getPluginsCacheFile(context);
    if (true == pluginsCacheFile.exists())
    {
      try
      {
        // Reading contents of file
        final FileReader pluginsFileReader = new FileReader(pluginsCacheFile);
        // The buffer is sized from the file length and filled by a single read.
        final char[] contentsBuffer = new char[(int)pluginsCacheFile.length()];
        pluginsFileReader.read(contentsBuffer);
        pluginsFileReader.close();
        // Quotes are stripped and the text is split on commas, e.g. "a.b","c" gives [a.b, c]; an
        // empty file gives a single empty string.
        final String contents = String.valueOf(contentsBuffer);
        // Returning list of plugins
        return contents.replaceAll("\"", "").split(",");
      }
      catch (Exception e)
      {
        // Any read failure falls through to the built-in defaults below.
        LogServices.logDebug("Error getting plugins list from cached response. using default", e);
      }
    }

    // Default plugins
    return new String[]
    {
      "com.lorlara.automateitlifxplugin",
      "com.lorlara.automateitplugin.pressy",
      "com.lorlara.automateitscreenonoffplugin",
      "com.lorlara.automateithotspotandtetheringplugin",
      "com.lorlara.automateitshellplugin",
      "com.lorlara.automateitcameraplugin",
      "com.lorlara.automateitflashlightplugin",
      "com.lorlara.podcastaddictplugin"
    };
  }
}
