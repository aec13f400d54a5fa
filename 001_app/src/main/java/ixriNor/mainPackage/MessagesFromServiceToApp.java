/*
 * Sends refresh commands to the app process and handles them there. The static senders first look
 * for the app's process name in the running-process list, and broadcast a type code to this
 * package only when it is found. onReceive turns each code into work. Rule and plug-in refreshes
 * become queued tasks, and log records and messages become EventBus events. A navigation index is
 * posted as a LocationEvent, which MarketSearchActivity.onEventRefreshMarketScore subscribes to.
 */
package ixriNor.mainPackage;

import DorneRio.Tasks.DorneRioTaskIntentService;
import DorneRio.mainPackage.R;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.TimedString;

import events.LocationEvent;
import events.RuleMessageEvent;

import java.util.List;

import app.core.AppLog;

import org.greenrobot.eventbus.EventBus;

import events.RuleHistoryEvent;


public class MessagesFromServiceToApp extends BroadcastReceiver {
    private static final String PERMISSION_SERVICE_TO_APP_MESSAGE = "com.lorlara.dornerio.SERVICE_TO_APP_MESSAGE";
    private static final String SERVICE_MESSAGE_EXTRA_TYPE        = "extra_msg_type";

    private static final String MESSAGE_EXTRA_DATA = "extra_data";

    private static final int SERVICE_MESSAGE_TYPE_REFRESH_RULES      = 1;
    private static final int SERVICE_MESSAGE_TYPE_REFRESH_RULE_LOG   = 2;
    private static final int SERVICE_MESSAGE_TYPE_ADD_RULE_LOG_MSG   = 3;
    private static final int SERVICE_MESSAGE_TYPE_REFRESH_PLUGINS    = 4;
    private static final int SERVICE_MESSAGE_TYPE_REFRESH_NAV_BAR    = 5;

    /**
     * Compares each running process name with the process_name_app string resource; a null process
     * list counts as not running.
     */
    public static boolean isAppProcessRunning(Context ctx)
    {
        ActivityManager actvityManager = (ActivityManager)ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = actvityManager.getRunningAppProcesses();
        String app_process_name = ctx.getString(R.string.process_name_app);

        if (processes != null)
            for (ActivityManager.RunningAppProcessInfo process : processes)
                if (process.processName.equals(app_process_name))
                    return true;
        return false;
    }

    /**
     * Sends message to indicate application process
     * that it should refresh rule plug-ins.
     */
    public static void sendRefreshPluginsMessage(Context ctx)
    {
        // Nothing is sent when the context is null or the app process is not running.
        if (ctx != null && isAppProcessRunning(ctx))
        {
            AppLog.debug("App process is running. sending refresh plugins message");

            Intent intent = new Intent(PERMISSION_SERVICE_TO_APP_MESSAGE);
            // The literal 4 equals SERVICE_MESSAGE_TYPE_REFRESH_PLUGINS.
            intent.putExtra(SERVICE_MESSAGE_EXTRA_TYPE, 4);
            intent.setPackage(ctx.getPackageName());

            ctx.sendBroadcast(intent);
        }
    }

    /**
     * Sends message to indicate application process
     * that it should refresh rules.
     */
    public static void sendRefreshRulesMessage(Context ctx)
    {
        if (ctx != null && isAppProcessRunning(ctx))
        {
            AppLog.debug("App process is running. sending refresh rules message");

            Intent intent = new Intent(PERMISSION_SERVICE_TO_APP_MESSAGE);
            // The literal 1 equals SERVICE_MESSAGE_TYPE_REFRESH_RULES.
            intent.putExtra(SERVICE_MESSAGE_EXTRA_TYPE, 1);
            intent.setPackage(ctx.getPackageName());

            ctx.sendBroadcast(intent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // -1 matches no branch, so an intent without the type extra is only logged.
        int msgType  = intent.getIntExtra(SERVICE_MESSAGE_EXTRA_TYPE, -1);

        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = context.getApplicationContext();
        }
        AppLog.debug("Handling service to app message {msgType=" + msgType + "}");

        if (SERVICE_MESSAGE_TYPE_REFRESH_RULES == msgType)
        {
            DorneRioTaskIntentService.enqueueTask(context.getApplicationContext(),2);
        }
        else if (SERVICE_MESSAGE_TYPE_REFRESH_RULE_LOG == msgType)
        {
            // Read the timed string
            String serialized = intent.getStringExtra(MESSAGE_EXTRA_DATA);
            // A missing data extra skips the update; otherwise the string is parsed into a
            // TimedString and posted as the record of a RuleHistoryEvent.
            if (serialized != null)
            {
                // Parse into timed string
                TimedString timedString = TimedString.parse(serialized);

                // Notify the UI of the new timed string
                EventBus eventBus = EventBus.getDefault();
                RuleHistoryEvent event = new RuleHistoryEvent(5);
                event.record = timedString;
                eventBus.post(event);
            }
        }
        else if (SERVICE_MESSAGE_TYPE_ADD_RULE_LOG_MSG == msgType)
        {
            // Read the message string
            String message = intent.getStringExtra(MESSAGE_EXTRA_DATA);
            // A missing message posts nothing.
            if (message != null)
            {
                // Notify the UI of the new message
                EventBus eventBus = EventBus.getDefault();
                RuleMessageEvent event = new RuleMessageEvent(6);
                event.message = message;
                eventBus.post(event);
            }
        }
        else if (SERVICE_MESSAGE_TYPE_REFRESH_PLUGINS == msgType) {
            // A plug-in refresh queues task 3 and then task 2, the same task a plain rules refresh
            // queues.
            DorneRioTaskIntentService.enqueueTask(context, 3);

            DorneRioTaskIntentService.enqueueTask(context.getApplicationContext(), 2);
        }
        else if (SERVICE_MESSAGE_TYPE_REFRESH_NAV_BAR == msgType) {
            int navBarIndex = intent.getIntExtra(MESSAGE_EXTRA_DATA, -1);
            // Only indices of zero or more are posted; the -1 default from a missing extra is
            // dropped.
            if (navBarIndex > -1) {
                EventBus.getDefault().post(new LocationEvent(navBarIndex));
            }
        }
    }


}
