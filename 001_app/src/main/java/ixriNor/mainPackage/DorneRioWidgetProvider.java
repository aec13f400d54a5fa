package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;


/**
 * An implementation of an Android widget provider {@link android.appwidget.AppWidgetProvider}. The provider handles
 * widget presentations.
 *
 */
public class DorneRioWidgetProvider extends AppWidgetProvider
{
   public final static int unsetValue = 0;

   /**
    * @see android.appwidget.AppWidgetProvider#onUpdate(Context, AppWidgetManager, int[])
    */
   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
   {
      super.onUpdate(context, appWidgetManager, appWidgetIds);

      // Make context available:
      if (AppContextHolder.appContext == null)
      {
         AppContextHolder.appContext = context.getApplicationContext();
      }

      // Update all widgets:
      AppUtils.updateWidgets(context, appWidgetIds);

      AppUtils3.isLorrivia();
   }

   /**
    * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
    */
   @Override
   public void onDeleted(Context context, int[] appWidgetIds)
   {
      // The stored configs are removed by DorneRioWidgetService under the
      // "DorneRio.Widget.DeleteWidget" action, which reads "widget_ids". Both strings must match
      // that service.
      super.onDeleted(context, appWidgetIds);

      // Make context available
      if (AppContextHolder.appContext == null)
      {
         AppContextHolder.appContext = context.getApplicationContext();
      }

      // Send a request to remove the widget configs
      Intent intent = new Intent(context, DorneRioWidgetService.class);
      intent.setAction("DorneRio.Widget.DeleteWidget");
      intent.putExtra("widget_ids", appWidgetIds);

      // Start the service to remove the configs
      context.startService(intent);
   }

   /**
    * @see android.appwidget.AppWidgetProvider#onReceive(Context, Intent)
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Make context available:
      if (AppContextHolder.appContext == null)
      {
         AppContextHolder.appContext = context.getApplicationContext();
      }

      // Logged before super.onReceive, which dispatches to onUpdate and onDeleted.
      AppLog.verbose("DorneRioWidgetProvider.onReceive(" + intent.getAction() + ")");

      // Do the base work (which will call onUpdate if needed etc. etc. etc.)
      super.onReceive(context, intent);
   }

   /**
    * Updates all of the widgets currently registered for the application.
    */
   public static void refreshWidgets()
   {
      try
      {
         // Get the widget manager and use it to get all instances
         AppWidgetManager widgetManager = AppWidgetManager.getInstance(AppContextHolder.appContext);
         // All placed instances of this provider. With none, no update is run.
         int[] widgetIds = AppWidgetManager.getInstance(AppContextHolder.appContext).getAppWidgetIds(new ComponentName(AppContextHolder.appContext, DorneRioWidgetProvider.class));
         if (widgetIds.length > 0)
         {
            // A new provider instance is enough because onUpdate uses only its arguments and
            // static state.
            new DorneRioWidgetProvider().onUpdate(AppContextHolder.appContext, widgetManager, widgetIds);
         }
      }
      catch (Exception e)
      {
         // Failures are only logged, and callers get no signal.
         AppLog.log(LogServices.LogSeverity.Error, "Error refreshing widgets", e);
      }
   }
}
