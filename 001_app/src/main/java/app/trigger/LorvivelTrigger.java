/*
 * Drives a trigger from events reported through a client API for the com.lorvivel.weave app.
 * onStartListening registers a package-change receiver and, when an event name is set, a
 * local-broadcast receiver, then subscribes to that event. onStopListening unregisters both and
 * schedules the unsubscribe ten seconds later, so a quick restart of the same event keeps the
 * remote subscription. Subscriptions live in a static table keyed by event name with a reference
 * count, so trigger instances watching the same event share one entry. Subscribe and unsubscribe
 * commands go through connectAndRun, which reuses or rebuilds the single static API client after
 * checking the app version; a missing or outdated app produces a notification instead.
 */
package app.trigger;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.lorvivel.sdk.service.LorvivelApiClient;

import ixriNor.mainPackage.RemoteConfigServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public final class LorvivelTrigger extends app.data.Trigger {
    /**
     * Maps event-name keys to string resource ids for getDisplayName. A key that is absent here is
     * still usable; it is shown through the unknown-event format instead.
     */
    public static final Hashtable eventNameResources = new Hashtable();

    static {
        eventNameResources.put("userArrivedToWork", Integer.valueOf(R.string.lorvivel_event_name_arrived_to_work));
        eventNameResources.put("userFinishedWalking", Integer.valueOf(R.string.lorvivel_event_name_finish_walking));
        eventNameResources.put("userWokeUp", Integer.valueOf(R.string.lorvivel_event_name_woke_up));
        eventNameResources.put("userArrivedAtActiveZone", Integer.valueOf(R.string.lorvivel_event_name_arrived_to_active_zone));
        eventNameResources.put("userFinishedDriving", Integer.valueOf(R.string.lorvivel_event_name_finished_driving));
        eventNameResources.put("userStartedDriving", Integer.valueOf(R.string.lorvivel_event_name_started_driving));
        eventNameResources.put("userStartedWalking", Integer.valueOf(R.string.lorvivel_event_name_started_walking));
        eventNameResources.put("userArrivedHome", Integer.valueOf(R.string.lorvivel_event_name_arrived_home));
        eventNameResources.put("userLeftWork", Integer.valueOf(R.string.lorvivel_event_name_left_work));
        eventNameResources.put("userLeftHome", Integer.valueOf(R.string.lorvivel_event_name_left_home));
        eventNameResources.put("userLeftActiveZone", Integer.valueOf(R.string.lorvivel_event_name_left_active_zone));
    }
    /**
     * Lowest accepted versionCode of the com.lorvivel.weave package. validateLorvivelApp overwrites it
     * from remote config and passes the current value as the fallback.
     */
    public static int minSupportedVersionCode = 402;
    /**
     * Event name to LorvivelSubscription, shared by every instance. Its monitor also guards client
     * creation in connectAndRun, so subscription changes and client replacement never interleave.
     * An existing entry gains one on each subscribe; unsubscribe lowers the count while it is
     * above 1, and at exactly 1 sends the removal command instead.
     */
    public static final Hashtable subscriptions = new Hashtable();
    /**
     * Single client shared by all instances. connectAndRun replaces it only when it is null or
     * neither connected nor connecting.
     */
    public static LorvivelApiClient apiClient = null;
    public LorvivelEventReceiver lorvivelEventReceiver;
    public LorvivelEventReceiver packageReceiver;
    /**
     * Event name to the main-looper Handler holding that name's pending delayed unsubscribe. Both
     * the schedule path in onStopListening and cancelDelayedUnsubscribe take this monitor, so a
     * name has at most one pending handler.
     */
    public static final HashMap delayedUnsubscribes = new HashMap();

    /**
     * Returns true only when a pending unsubscribe existed and was dropped.
     * removeCallbacksAndMessages(null) clears everything on that handler, which holds just this
     * one runnable because each schedule creates its own Handler.
     */
    public static boolean cancelDelayedUnsubscribe(String eventName) {
        synchronized (delayedUnsubscribes) {
            Handler handler = (Handler) delayedUnsubscribes.get(eventName);
            if (handler == null) {
                return false;
            }
            handler.removeCallbacksAndMessages(null);
            delayedUnsubscribes.remove(eventName);
            app.core.AppLog.debug("Canceled delayed unsubscribe of lorvivel event [" + eventName + "]");
            return true;
        }
    }

    @Override
    public final void onStartListening(final Context context) {
        // Created when null; onStopListening unregisters and nulls it, so each listening cycle
        // gets a fresh instance.
        if (this.packageReceiver == null) {
            this.packageReceiver = new LorvivelEventReceiver(this, 0);
        }
        // The package data scheme is needed for PACKAGE_ADDED and PACKAGE_FULLY_REMOVED to match,
        // because those broadcasts carry a package: data URI.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addDataScheme("package");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_FULLY_REMOVED");
        app.core.AppUtils.registerReceiverCompat(context, this.packageReceiver, intentFilter);
        app.trigger2.LorvivelTrigger lorvivelTrigger = (app.trigger2.LorvivelTrigger) this.data;
        if (lorvivelTrigger != null) {
            app.ui.LorvivelFieldFactory fieldFactory = lorvivelTrigger.m_data;
            // With no event name chosen, only the package receiver is registered and nothing is
            // subscribed.
            if (fieldFactory != null && fieldFactory.value != null) {
                if (this.lorvivelEventReceiver == null) {
                    this.lorvivelEventReceiver = new LorvivelEventReceiver(this, 1);
                }
                LocalBroadcastManager.getInstance(context).registerReceiver(this.lorvivelEventReceiver, new IntentFilter("com.lorlara.dornerio.LORVIVEL_EVENT_MESSAGE"));
                subscribeToEvent(context, lorvivelTrigger.m_data.value);
            }
        }
    }

    @Override
    public final void onStopListening(final Context context) {
        if (this.lorvivelEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this.lorvivelEventReceiver);
            this.lorvivelEventReceiver = null;
        }
        if (this.packageReceiver != null) {
            context.unregisterReceiver(this.packageReceiver);
            this.packageReceiver = null;
        }
        app.trigger2.LorvivelTrigger lorvivelTrigger = (app.trigger2.LorvivelTrigger) this.data;
        if (lorvivelTrigger != null) {
            app.ui.LorvivelFieldFactory fieldFactory = lorvivelTrigger.m_data;
            if (fieldFactory != null) {
                String value = fieldFactory.value;
                if (value != null) {
                    // The unsubscribe waits 10 s. If the same event restarts within that window,
                    // subscribeToEvent cancels it, and the remote subscription is neither torn
                    // down nor recreated. A name that already has an unsubscribe pending gets no
                    // second delayed one; this stop's unsubscribe runs at once instead.
                    boolean pending;
                    synchronized (delayedUnsubscribes) {
                        pending = delayedUnsubscribes.containsKey(value);
                        if (!pending) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            // The runnable fires on the main looper after 10000 ms; storing its
                            // handler under the event name is what lets subscribeToEvent find and
                            // cancel it.
                            handler.postDelayed(new app.tasks.FeatureListener(this, context, value, 13), 10000L);
                            delayedUnsubscribes.put(value, handler);
                            app.core.AppLog.debug("Scheduled delayed unsubscribe of lorvivel event [" + value + "]");
                        }
                    }
                    if (pending) {
                        unsubscribeFromEvent(this, context, value);
                    }
                }
            }
        }
    }

    public final void subscribeToEvent(Context context, String eventName) {
        // When a pending unsubscribe is cancelled, the earlier stop never decremented refCount and
        // the remote subscription is still active. So nothing else is done, and the count is not
        // raised a second time.
        if (!(eventName == null || cancelDelayedUnsubscribe(eventName))) {
            synchronized (subscriptions) {
                LorvivelSubscription subscription = (LorvivelSubscription) subscriptions.get(eventName);
                // No entry yet, so a subscription task with last argument 0 is sent through
                // connectAndRun. Without a stored access token, only a warning is logged and no
                // subscription is made.
                if (subscription == null) {
                    String accessToken = (String) app.core.AppUtils.getPref(context, "SettingsCollection", "LorvivelAccessToken", null);
                    if (accessToken == null) {
                        app.core.AppLog.log(LogServices.LogSeverity.Warning, "Trying to subscribe to Lorvivel event without valid access token");
                    } else {
                        app.core.AppLog.debug("Lorvivel access token found");
                        connectAndRun(context, new LorvivelSubscriptionTask(this, context, accessToken, eventName, 0));
                    }
                } else {
                    // A null refCount counts as 0, so the first increment gives 1. Example:
                    // refCount 2 becomes 3 when a third trigger starts for the same event, and no
                    // API call is made.
                    Integer refCount = subscription.refCount;
                    if (refCount == null) {
                        subscription.refCount = 1;
                    } else {
                        subscription.refCount = refCount.intValue() + 1;
                    }
                    app.core.AppLog.debug("subscribeToLorvivelEvent (" + eventName + ", " + subscriptions.get(eventName) + ")");
                }
            }
        }
    }

    /**
     * Static, so the trigger is passed explicitly; it is used only to reach connectAndRun.
     */
    public static void unsubscribeFromEvent(LorvivelTrigger lorvivelTrigger, Context context, String eventName) {
        if (eventName != null) {
            Hashtable hashtable = subscriptions;
            synchronized (hashtable) {
                LorvivelSubscription subscription = (LorvivelSubscription) hashtable.get(eventName);
                if (subscription != null) {
                    // At refCount 1 the last user is leaving, so the unsubscribe task with last
                    // argument 1 is sent and refCount is left as is. Above 1 it only decrements;
                    // for example, 3 becomes 2 with no API call. Without a stored token, the last
                    // unsubscribe sends nothing.
                    if (1 == subscription.refCount.intValue()) {
                        String accessToken = (String) app.core.AppUtils.getPref(context, "SettingsCollection", "LorvivelAccessToken", null);
                        if (accessToken != null) {
                            lorvivelTrigger.connectAndRun(context, new LorvivelSubscriptionTask(lorvivelTrigger, context, accessToken, eventName, 1));
                        }
                    } else {
                        Integer refCount = subscription.refCount;
                        if (refCount != null) {
                            subscription.refCount = refCount.intValue() - 1;
                        }
                        app.core.AppLog.debug("unsubscribeFromLorvivelEvent (" + eventName + ", " + hashtable.get(eventName) + ")");
                    }
                }
            }
        }
    }

    /**
     * Builds and connects a new client only when none exists or the current one is neither
     * connected nor connecting. A new client runs the command from its connection callbacks.
     * Waiting on a pending connection happens off the caller's thread and outside the lock.
     */
    public final void connectAndRun(final Context context, final Runnable runnable) {
        // The client's connect() needs a Looper thread; the service starts its rules on a worker thread
        if (Looper.myLooper() == null) {
            // Re-enters on the main thread, which always has a Looper, so the retry takes the
            // normal path.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connectAndRun(context, runnable);
                }
            });
            return;
        }
        synchronized (subscriptions) {
            // A client that is still connecting is reused rather than replaced, so this method
            // does not start a second connect attempt alongside a pending one.
            if (apiClient == null || !(apiClient.isConnected() || apiClient.isConnecting())) {
                if (validateLorvivelApp(context)) {
                    LorvivelApiClient.Builder apiClientBuilder = new LorvivelApiClient.Builder(context);
                    // Connection timeout of 10000 ms given to the client builder.
                    apiClientBuilder.setTimeout(10000L);
                    apiClientBuilder.addConnectionCallbacks(new LorvivelConnectionCallbacks(runnable));
                    apiClient = apiClientBuilder.build();
                    app.core.AppLog.info("Connecting to Lorvivel API...");
                    apiClient.connect();
                    return;
                } else {
                    // An unusable app leaves the command unrun; validateLorvivelApp has already
                    // posted its notification.
                    app.core.AppLog.warning("Trying to execute Lorvivel command with invalid/not-installed Lorvivel app");
                    return;
                }
            }
            if (apiClient.isConnected()) {
                executeCommand(runnable);
            } else if (apiClient.isConnecting()) {
                // Waits up to 10 seconds for the pending connection before running the command
                final Thread thread = new Thread(new app.listeners.BackgroundTask(5), "WaitForLorvivelConnect");
                // The handler is bound to the calling Looper thread, so the post-wait check and
                // the command run back on this thread and not on the waiting thread.
                final Handler handler = new Handler(Looper.myLooper());
                thread.start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // join returns after 10 s even if the wait thread is still running. If
                            // the client is not connected by then, the command is not run and
                            // nothing is logged. Only an interrupt of this thread reaches the catch.
                            thread.join(10000L);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the client may have been replaced, or
                                    // may have failed to connect, during the wait.
                                    if (apiClient != null && apiClient.isConnected()) {
                                        executeCommand(runnable);
                                    }
                                }
                            });
                        } catch (InterruptedException unused) {
                            app.core.AppLog.warning("Timeout while waiting for Lorvivel Api client connection");
                        }
                    }
                }).start();
            } else {
                app.core.AppLog.warning("Trying to execute Lorvivel command with disconnected Lorvivel Api client");
            }
        }
    }

    /**
     * Runs the command even when the client is null, after logging a warning. Any Exception thrown
     * by the command goes to the crash logger instead of propagating to connectAndRun's callers.
     */
    public static void executeCommand(Runnable runnable) {
        try {
            if (apiClient == null) {
                app.core.AppLog.warning("Executing Lorvivel command with null API client");
            } else {
                app.core.AppLog.debug("Executing Lorvivel command (Connected=" + apiClient.isConnected() + ", Connecting=" + apiClient.isConnecting() + ")");
            }
            runnable.run();
        } catch (Exception e) {
            app.core.AppUtils.logCrashlyticsException("Error executing Lorvivel command", e);
        }
    }

    /**
     * True only when com.lorvivel.weave is installed at a versionCode of at least
     * minSupportedVersionCode. Otherwise it posts a notification linking to the store. The
     * not-installed texts are the default; they switch to the update texts when an older version
     * is found.
     */
    public static boolean validateLorvivelApp(Context context) {
        Context applicationContext;
        LogServices.LogSeverity logSeverity = LogServices.LogSeverity.Warning;
        String reasonKey = "LorvivelAppNotInstalled";
        int titleResId = R.string.lorvivel_app_is_not_installed;
        int textResId = R.string.lorvivel_app_click_to_install;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which keeps
            // the not-installed texts and reason key.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.lorvivel.weave", 0);
            if (packageInfo != null) {
                // The remote value is written back into the static field, so later calls fall back
                // to the last fetched value rather than 402. Example: with a remote value of 410,
                // versionCode 405 fails and switches to the update texts.
                minSupportedVersionCode = RemoteConfigServices.getRemoteConfigInt(context, "min_supported_lorvivel_version_code", minSupportedVersionCode);
                if (packageInfo.versionCode >= minSupportedVersionCode) {
                    app.core.AppLog.debug("Lorvivel app is valid (version=" + packageInfo.versionCode + ")");
                    return true;
                }
                app.core.AppLog.warning("Lorvivel app requires update (version=" + packageInfo.versionCode + ")");
                reasonKey = "LorvivelAppUpdateRequired";
                titleResId = R.string.lorvivel_app_requires_update;
                textResId = R.string.lorvivel_app_click_to_update;
            }
        } catch (PackageManager.NameNotFoundException e) {
            app.core.AppLog.log(logSeverity, "Lorvivel app is not installed when trying to validate app version");
        } catch (Exception e) {
            // Any other failure also falls through to the notification with the not-installed
            // texts.
            app.core.AppLog.log(logSeverity, "Unexpected error validating Lorvivel app", e);
        }
        // The reason key fills two placeholders of the store-link format, so the link differs for
        // an install and an update.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(app.core.AppHelpers.getFormattedString(R.string.app_market_link_with_referrer, "com.lorvivel.weave", reasonKey, reasonKey)));
        applicationContext = context.getApplicationContext();
        // The request code equals the notification id below, so a repeated failure replaces the
        // same notification instead of adding another. FLAG_ONE_SHOT lets the intent fire once,
        // and FLAG_IMMUTABLE keeps its contents fixed.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 2147483639, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelName = "Lorvivel Trigger";
        NotificationCompat.Builder builder = app.core.NotificationHelper.createChannelBuilder(context, channelName, NotificationManager.IMPORTANCE_HIGH);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(app.core.AppHelpers.getStringResource(titleResId));
        builder.setContentTitle(app.core.AppHelpers.getStringResource(titleResId));
        builder.setContentText(app.core.AppHelpers.getStringResource(textResId));
        builder.setSmallIcon(R.drawable.ic_stat_notification);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_trigger_lorvivel));
        ((NotificationManager) applicationContext.getSystemService("notification")).notify(2147483639, builder.build());
        return false;
    }

    @Override
    public final ArrayList getExtraPermissions() {
        return app.tasks.ActionUtils.singletonList("com.lorvivel.weave");
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isSupported() {
        return false;
    }

    @Override
    public final boolean isListening() {
        return false;
    }

    @Override
    public final app.data.SerializableData createData() {
        app.trigger2.LorvivelTrigger lorvivelTrigger = new app.trigger2.LorvivelTrigger();
        // Attaches a new field factory, so m_data is non-null in freshly created data.
        lorvivelTrigger.m_data = new app.ui.LorvivelFieldFactory();
        return lorvivelTrigger;
    }

    @Override
    public final String getDisplayName() {
        app.trigger2.LorvivelTrigger lorvivelTrigger = (app.trigger2.LorvivelTrigger) this.data;
        if (lorvivelTrigger != null) {
            app.ui.LorvivelFieldFactory fieldFactory = lorvivelTrigger.m_data;
            if (fieldFactory != null) {
                String value = fieldFactory.value;
                if (value != null) {
                    // Known keys give their localized name. A non-null key missing from the table
                    // is passed raw into the unknown-event format. Missing data, factory or value
                    // gives the default description.
                    Integer nameResId = (Integer) eventNameResources.get(value);
                    if (nameResId != null) {
                        return app.core.AppHelpers.getStringResource(nameResId.intValue());
                    }
                    return app.core.AppHelpers.getFormattedString(R.string.trigger_desc_lorvivel_unknown_event, lorvivelTrigger.m_data.value);
                }
            }
        }
        return app.core.AppHelpers.getStringResource(R.string.trigger_desc_lorvivel_default);
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_lorvivel_trigger;
    }

    @Override
    public final String getInternalName() {
        return "Lorvivel Trigger";
    }

    @Override
    public final String getSummary() {
        return ((app.trigger2.LorvivelTrigger) this.data).m_data.value;
    }
}
