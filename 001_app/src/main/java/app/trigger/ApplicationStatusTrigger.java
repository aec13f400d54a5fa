/*
 * Detects when a chosen app comes to or leaves the foreground and reports it by posting message 1
 * to a handler. On start it takes one of two paths. If the hidden ActivityManagerNative API
 * exists, it registers a watcher through reflection. Otherwise it polls: it asks for usage access,
 * starts two shared SystemTrigger listeners, adds itself to the static registeredTriggers list and
 * starts a shared 200 ms timer while the screen is on. checkActivityUsage finds the newest
 * non-ignored app in usage stats, compares it with the configured component and flips wasActive on
 * each change. The static fields are shared by all instances, so each onStartListening must be
 * balanced by an onStopListening for registeredCount to reach zero and the timer to be cancelled.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.NotificationHelper;
import app.data.ApplicationAction;
import app.data.SerializableData;
import app.data.Trigger;
import app.data.TriggerListener;
import ipc.IActivityWatcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class ApplicationStatusTrigger extends Trigger implements TriggerListener {

    /**
     * Shared by all instances. It is created while the screen is on and some instance is polling.
     * It is cancelled when the last polling instance stops or when a sender named "Screen Off
     * Trigger" reaches onTriggerLaunched.
     */
    public static Timer screenTimer = null;
    /**
     * Holds the instances currently in polling mode. Adds and removes lock on the list itself, and
     * contains/remove match by instanceId through equals.
     */
    public static final ArrayList<ApplicationStatusTrigger> registeredTriggers = new ArrayList<>();
    /**
     * Created only while null, by the first instance that starts polling, and started with that
     * instance as listener. Later instances reuse it, and onStopListening does not touch it.
     */
    public static SystemTrigger secondaryPoller;
    public static SystemTrigger primaryPoller;
    /**
     * Counts polling registrations alongside registeredTriggers. onStopListening and
     * onTriggerLaunched use it to decide whether the timer may run, so each registration must be
     * balanced by one onStopListening.
     */
    public static int registeredCount;
    /**
     * Set by the first onStartListening only. checkActivityUsage reads it only when a usage stat
     * belongs to this app's own package.
     */
    public Context context = null;
    public ActivityWatcherImpl activityWatcher = null;
    /**
     * Built once, by the first instance created while AppContextHolder.appContext is set.
     * checkActivityUsage skips stats of these packages, and skips this app's own stats when its
     * top task's base component is in ignoredComponents.
     */
    public static ArrayList ignoredPackages;
    public static ArrayList ignoredComponents;
    public CallbackHandler handler = null;
    /**
     * Unique for each created instance. equals compares only this value, so two instances never
     * compare equal even when their data is identical.
     */
    public final int instanceId;
    /**
     * True while the configured package was the newest non-ignored app at the last accepted check.
     * checkActivityUsage may notify only when this flips.
     */
    public boolean wasActive;
    /**
     * Epoch milliseconds of the newest accepted usage. Long.MIN_VALUE means not yet checked, and
     * the first check replaces it with the boot time.
     */
    public long lastCheckTime;
    public static int instanceCounter = 0;

    public ApplicationStatusTrigger() {
        super();
        context = null;
        activityWatcher = null;
        handler = null;
        wasActive = false;
        lastCheckTime = Long.MIN_VALUE;
        instanceId = instanceCounter++;
        // The lists are built only while AppContextHolder.appContext is non-null. If it is null, a later instance builds
        // them, and until then ignoredPackages stays null.
        if (ignoredComponents == null && AppContextHolder.appContext != null) {
            // Initializing list of ignored components only once for all
            // instances
            ignoredComponents = new ArrayList();
            ignoredComponents.add(new ComponentName(AppContextHolder.appContext.getPackageName(),
                    "ixriNor.mainPackage.SetBrightnessDummyActivity"));
            ignoredComponents.add(new ComponentName(AppContextHolder.appContext.getPackageName(),
                    "ixriNor.mainPackage.ShowPopupActivity"));
            ignoredComponents.add(new ComponentName(AppContextHolder.appContext.getPackageName(),
                    "ixriNor.mainPackage.SendEmailDummyActivity"));
            ignoredComponents.add(new ComponentName("com.lorlara.automateitcameraplugin", "com.lorlara.automateitcameraplugin.DummyCameraActivity"));
            ignoredComponents.add(new ComponentName("com.lorlara.automateitfacebookplugin", "com.lorlara.automateitfacebookplugin.FacebookLoginDummyActivity"));
            ignoredComponents.add(new ComponentName("com.lorlara.automateitflashlightplugin", "com.lorlara.automateitflashlightplugin.ControlFlashlightActivity"));
            ignoredPackages = new ArrayList();
            ignoredPackages.add("com.android.systemui");
        }

    }

    /**
     * Returns quietly when app ops report MODE_ALLOWED for usage stats on this app's uid. If the
     * check reports anything else or throws, it posts a notification whose tap opens the usage
     * access settings screen. Exceptions from that second part other than
     * ActivityNotFoundException reach the caller.
     */
    public static void checkUsageAccess(Context context) {
        try {
            boolean granted = false;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    info.uid, info.packageName);
            granted = (mode == AppOpsManager.MODE_ALLOWED);
            if (granted) {
                AppLog.debug("Application trigger has usage stats access");
                return;
            }

        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error checking if app has usage access", e);
        }
        AppLog.log(LogServices.LogSeverity.Info, "No usage stats received. most likely no access by user");

        try {
            // Ask the user to grant usage access
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The fixed request code 7 together with FLAG_UPDATE_CURRENT lets repeated calls reuse
            // one PendingIntent instead of creating new ones.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            int longAdvice = R.string.usage_stats_access_required_message;
            int shortAdvice = R.string.usage_stats_access_required_short_message;
            // When no activity resolves the settings intent, only the advice text changes; the
            // notification is still posted with the same tap action.
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                // The usage access settings screen isn't available on this device
                longAdvice = R.string.usage_stats_access_required_not_supported_message;
                shortAdvice = R.string.usage_stats_access_required_not_supported_short_message;
            }

            NotificationCompat.Builder builder = NotificationHelper.createChannelBuilder(context, "Application Status Trigger", NotificationManager.IMPORTANCE_HIGH);
            builder.setWhen(System.currentTimeMillis())
                    .setTicker(AppHelpers.getStringResource(R.string.usage_stats_access_required_ticker))
                    .setContentTitle(AppHelpers.getStringResource(R.string.usage_stats_access_required_title))
                    .setContentText(AppHelpers.getStringResource(shortAdvice))
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_trigger_application))
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(
                            AppHelpers.getStringResource(R.string.usage_stats_access_required_title))
                            .bigText(AppHelpers.getStringResource(longAdvice)));
            Notification notif = builder.build();
            // Sound, vibration and lights are added straight onto the built notification's
            // defaults.
            notif.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

            NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id Integer.MAX_VALUE - 7 makes each call replace the previous
            // notification, and setOnlyAlertOnce keeps the replacement from alerting again.
            manager.notify(Integer.MAX_VALUE - 7, notif);

        } catch (ActivityNotFoundException e) {
            AppLog.log(LogServices.LogSeverity.Error, "Can't launch apps with usage access activity", e);
        }
    }

    /**
     * Probes by reflection for ActivityManagerNative.getDefault() and for a public
     * registerActivityWatcher(IActivityWatcher) on the object it returns. Any failure, including a
     * null result from getDefault, yields false and logs a warning. onStartListening and
     * onStopListening both repeat this probe to choose their path.
     */
    static public boolean isActivityWatcherSupported() {
        boolean ret = true;
        try {
            final Class<?> activityManagerNativeClass =
                    Class.forName("android.app.ActivityManagerNative");

            final Method getDefaultMethod =
                    activityManagerNativeClass.getDeclaredMethod("getDefault", new Class[]{});

            final Object am = getDefaultMethod.invoke(null, new Object[]{});

            am.getClass().getMethod("registerActivityWatcher", IActivityWatcher.class);

        } catch (Exception e) {
            ret = false;
            AppLog.log(LogServices.LogSeverity.Warning, "Application status trigger is not supported on device");
        }

        return ret;
    }

    @Override
    public boolean isCustomTrigger() {
        return true;
    }

    /**
     * Start triggering
     */
    @Override
    public void onStartListening(Context c) {
        try {
            // Keeps the first context even when a later call passes a different one; the watcher
            // below is still built with the new one.
            if (context == null) context = c;

            if (isActivityWatcherSupported()) {
                // A second start on the watcher path first unregisters the old watcher, so one
                // instance holds at most one registered watcher.
                if (activityWatcher != null) {
                    onStopListening(c);
                }

                final Class<?> activityManagerNativeClass =
                        Class.forName("android.app.ActivityManagerNative");

                final Method getDefaultMethod =
                        activityManagerNativeClass.getDeclaredMethod("getDefault", new Class[]{});

                final Object am = getDefaultMethod.invoke(null, new Object[]{});

                Method method = am.getClass().getMethod("registerActivityWatcher", IActivityWatcher.class);

                activityWatcher = new ActivityWatcherImpl(this, c);

                method.invoke(am, activityWatcher);
            } else {
                // Polling path. The access check, and its notification when access is missing, run
                // on every start, not only the first.
                checkUsageAccess(c);
                if (primaryPoller == null) {
                    primaryPoller = new SystemTrigger(6);
                    primaryPoller.startListening(this, context);
                }

                if (secondaryPoller == null) {
                    secondaryPoller = new SystemTrigger(5);
                    secondaryPoller.startListening(this, context);
                }

                synchronized (registeredTriggers) {
                    registeredTriggers.add(this);
                    registeredCount++;
                }

                // With the screen off, no timer starts here; onTriggerLaunched starts it later on
                // screen on. The task first runs after 200 ms and then every 200 ms, on the
                // Timer's own thread.
                if (AppUtils3.isScreenOn(context) && screenTimer == null) {
                    screenTimer = new Timer();
                    screenTimer.schedule(new TimerTaskRunner(),
                            200, 200);
                }
            }

            // Created last on both paths. If anything above throws, the catch skips this line and
            // the handler keeps its old value (null on a first start), so notifyActivity drops
            // events.
            handler = new CallbackHandler(this);
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error registering activity monitor", ex);
        }
    }

    /**
     * Stop triggering
     */
    @Override
    public void onStopListening(Context c) {
        // Re-probes support so that stop follows the same path start took, as long as the probe
        // result hasn't changed between the calls.
        if (isActivityWatcherSupported()) {

            if (activityWatcher != null) {
                try {

                    final Class<?> activityManagerNativeClass =
                            Class.forName("android.app.ActivityManagerNative");

                    final Method getDefaultMethod =
                            activityManagerNativeClass.getDeclaredMethod("getDefault");

                    final Object am = getDefaultMethod.invoke(null, new Object[]{});

                    Method method = am.getClass().getMethod("unregisterActivityWatcher", IActivityWatcher.class);

                    method.invoke(am, activityWatcher);

                    // Cleared only after a successful unregister. If unregistering fails, the
                    // watcher stays set and the next onStartListening tries again through
                    // onStopListening.
                    activityWatcher = null;
                } catch (Exception ex) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error stop listening to activity status trigger", ex);
                }
            }
        }else {
            // contains runs outside the lock, and only the removal is synchronized. Because equals
            // matches by instanceId, only this instance is removed.
            if (registeredTriggers != null && registeredTriggers.contains(this)) {
                synchronized (registeredTriggers) {
                    registeredTriggers.remove(this);
                    registeredCount--;
                }
            }

            // Only the last polling instance to stop cancels the timer; primaryPoller and
            // secondaryPoller are left as they are.
            if (registeredCount == 0) {
                if (screenTimer != null) {
                    if (screenTimer != null) {
                        screenTimer.cancel();
                        screenTimer = null;
                    }
                }
            }
        }

        // Drops messages that notifyActivity queued but the handler has not yet handled, so
        // nothing is delivered after stop. Once the handler is released, later notifyActivity
        // calls do nothing until the next start.
        if (handler != null) {
            handler.removeMessages(1);
        }

        handler = null;
    }

    /**
     * Picks the non-ignored package with the latest lastTimeUsed after lastCheckTime and advances
     * lastCheckTime to it. It then compares that package with the configured app to detect
     * activation and deactivation edges. It returns without touching wasActive when usage access
     * is denied, when no stats come back or when nothing newer was used.
     */
    public void checkActivityUsage() {
        UsageStatsManager usageStatsManager =
                (UsageStatsManager) AppContextHolder.appContext
                        .getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        // Query usage since the last check (initially since boot), with a 400 ms margin
        if (Long.MIN_VALUE == lastCheckTime) {
            // Wall-clock time minus time since boot gives the boot instant in epoch ms. For
            // example, now = 1,000,000 and elapsedRealtime = 300,000 give 700,000.
            lastCheckTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        }

        final UsageStats mostRecentUsageStats;
        try {
            final List<UsageStats> stats =
                    usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                            lastCheckTime - 400, System.currentTimeMillis());

            if (null == stats) {
                return;
            }

            UsageStats localRecentUsageStats = null;

            // lastCheckTime rises inside the loop, so each stat is compared with the newest one
            // accepted so far. Starting from 1000, stats at 1500, 1200 and 1800 accept 1500,
            // reject 1200 and end on 1800.
            for (final UsageStats usageStats : stats) {
                String packageName = usageStats.getPackageName();
                boolean ignore = false;
                if (ignoredPackages != null && ignoredPackages.contains(packageName)) {
                    ignore = true;
                } else if (packageName.equals(AppContextHolder.appContext.getPackageName())) {
                    // Our own package is ignored while one of its helper activities is on top
                    List<ActivityManager.AppTask> appTasks = ((ActivityManager) context.getApplicationContext()
                            .getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks();
                    if (appTasks != null && appTasks.size() > 0) {
                        try {
                            ComponentName component = appTasks.get(0).getTaskInfo().baseIntent.getComponent();
                            // If ignoredComponents is still null, the exception is caught below
                            // and logged, and the stat is not ignored.
                            if (ignoredComponents.contains(component)) {
                                ignore = true;
                            } else {
                                Context appContext = AppContextHolder.appContext;
                                if (appContext != null) {
                                    try {
                                        // Also ignored when the top task's package has no launch
                                        // intent.
                                        if (appContext.getPackageManager()
                                                .getLaunchIntentForPackage(component.getPackageName()) == null) {
                                            ignore = true;
                                        }
                                    } catch (Exception e) {
                                        // Not ignored when the launch intent can't be checked
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppLog.log(LogServices.LogSeverity.Warning, "Can't check if need to ignore app task", e);
                        }
                    }
                }

                // The comparison is strictly greater, so a stat used exactly at lastCheckTime is
                // not taken again; the 400 ms margin only widens the query window.
                if (!ignore && usageStats.getLastTimeUsed() > lastCheckTime) {
                    lastCheckTime = usageStats.getLastTimeUsed();
                    localRecentUsageStats = usageStats;
                }
            }

            if (null == localRecentUsageStats) {
                return;
            }

            mostRecentUsageStats = localRecentUsageStats;
        } catch (SecurityException e) {
            // Denied usage access shows up as a SecurityException. It is passed to
            // AppUtils.logEventType5 and the check ends.
            AppUtils.logEventType5("DorneRio does not have required permission to check for USAGE_STATS");
            return;
        }

        AppLog.verbose("checkActivityLollipop:recentAppUsed ("
                + mostRecentUsageStats.getPackageName() + ", "
                + mostRecentUsageStats.getLastTimeUsed() + ")");
        // Check if allowed - check internal data to see if the application
        // equals the one we're supposed to specify
        app.trigger2.ApplicationStatusTrigger data = (app.trigger2.ApplicationStatusTrigger) this.data;
        String appName = mostRecentUsageStats.getPackageName();

        if (data != null && data.applicationsBrowseIntent != null &&
                data.applicationsBrowseIntent.value != null) {
            // The stored value is a flattened component, but only its package is compared, so any
            // activity of that app counts. A value that can't be parsed ends the check.
            ComponentName currentApp = ComponentName.unflattenFromString(data.applicationsBrowseIntent.value);
            if (currentApp == null) {
                return;
            }
            // wasActive follows every change, but notifyActivity runs only on the edge that
            // applicationActivated selects. With applicationActivated false, the app coming
            // forward only sets wasActive. The next check where another app is newest clears it
            // and notifies.
            if (currentApp.getPackageName().equals(appName)) {
                if (!wasActive) {
                    wasActive = true;
                    if (data.applicationActivated) {
                        notifyActivity(currentApp);
                    }
                }
            } else {
                if (wasActive) {
                    wasActive = false;
                    if (!data.applicationActivated) {
                        notifyActivity(currentApp);
                    }
                }
            }
        }
    }

    /**
     * Posts message 1 with the component to the handler. With no handler, before start or after
     * stop, the event is dropped.
     */
    public void notifyActivity(ComponentName componentName) {
        if (handler != null) {
            Message message = handler.obtainMessage(1, componentName);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onTriggerLaunched(Trigger sender) {
        // compareTo returning 0 tests string equality of the sender's internal name. Screen on
        // restarts the 200 ms timer only while a polling instance is registered; screen off
        // cancels it whatever the count.
        if ("Screen On Trigger".compareTo(sender.getInternalName()) == 0) {
            if (screenTimer == null && registeredCount > 0) {
                screenTimer = new Timer();
                screenTimer.schedule(new TimerTaskRunner(),
                        200, 200);
            }
        } else if ("Screen Off Trigger".compareTo(sender.getInternalName()) == 0) {
            if (screenTimer != null) {
                screenTimer.cancel();
                screenTimer = null;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two ApplicationStatusTrigger objects are equal only when their instanceId values match;
        // any other type goes to the superclass.
        if (o != null && ApplicationStatusTrigger.class.isInstance(o)) {
            ApplicationStatusTrigger other = (ApplicationStatusTrigger) o;
            return this.instanceId == other.instanceId;
        }

        return super.equals(o);
    }

    @Override
    public SerializableData createData() {
        return new app.trigger2.ApplicationStatusTrigger();
    }

    @Override
    public String getDisplayName() {
        app.trigger2.ApplicationStatusTrigger data = (app.trigger2.ApplicationStatusTrigger) this.data;

        // Chooses the activated or deactivated text and fills it with the app's display value.
        // Without data, the default text is used.
        if (data != null) {
            String appName = data.applicationsBrowseIntent.getDisplayValue();

            if (data.applicationActivated) {
                return AppHelpers.getFormattedString(R.string.trigger_desc_application_status_trigger_activated,
                        appName);
            } else {
                return AppHelpers.getFormattedString(R.string.trigger_desc_application_status_trigger_deactivated,
                        appName);
            }
        }

        return AppHelpers.getStringResource(R.string.trigger_desc_application_status_trigger_default);
    }

    @Override
    public int getTitleResId() {
        return R.string.trigger_display_name_application_status_trigger;
    }

    /**
     * Get internal name of item.
     */
    @Override
    public String getInternalName() {
        return "Application Status Trigger";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Lists the configured app's package. "a.b/.Main" gives "a.b". "a.b" has no '/', so
     * unflattenFromString fails and the value is taken as-is. A value that has a '/' but still
     * won't parse is logged and gives an empty list. Returns null when there is no value, or on
     * any exception.
     */
    @Override
    public ArrayList getExtraPermissions() {
        try {
            ApplicationAction data = (app.trigger2.ApplicationStatusTrigger) this.data;
            if (data != null && data.applicationsBrowseIntent != null && data.applicationsBrowseIntent.value != null) {
                ComponentName currentApp = ComponentName.unflattenFromString(data.applicationsBrowseIntent.value);
                ArrayList extras = new ArrayList();
                if (currentApp != null) {
                    extras.add(currentApp.getPackageName());
                } else if (data.applicationsBrowseIntent.value.indexOf('/') == -1) {
                    extras.add(data.applicationsBrowseIntent.value);
                } else {
                    AppUtils.logEventType6("Failed getting required apps for ApplicationStatusTrigger [" + data.applicationsBrowseIntent.value + "]");
                }

                return extras;
            }
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting required apps for ApplicationStatusTrigger", ex);
        }

        return null;
    }

    @Override
    public boolean isSupported() {
        app.trigger2.ApplicationStatusTrigger data = (app.trigger2.ApplicationStatusTrigger) this.data;

        // True when the last observed state matches the configured one: the app active with
        // applicationActivated true, or inactive with it false. False without data.
        return data != null && wasActive == data.applicationActivated;
    }

    @Override
    public boolean isListening() {
        return true;
    }
}
