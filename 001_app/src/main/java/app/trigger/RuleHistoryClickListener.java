/*
 * One Trigger class implements three triggers, chosen by the type fixed at construction. Type 0
 * follows the global mobile_data setting, type 1 matches posted notifications against app, title,
 * ticker and text filters, and any other type watches all system, secure and global settings.
 * onStartListening keeps the registered observer or receiver in the observer field, and
 * onStopListening unregisters it by the same type. Start and stop must therefore run on the same
 * instance. isSupported checks the current state: the setting value for type 0, the active
 * notifications for type 1, and false otherwise.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.core.NotificationUtils;
import app.core.TextBuilders;
import app.data.BrowseField;
import app.data.SerializableData;
import app.data.SettingObserver;
import app.data.Trigger;
import app.tasks.ActionUtils;
import app.tasks.MultiActionReceiver;
import app.trigger2.MobileDataStateTrigger;
import app.trigger2.NotificationTrigger;
import ixriNor.mainPackage.NotificationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared implementation of the mobile data state (0), notification (1) and setting changed (other) triggers
 */
public final class RuleHistoryClickListener extends Trigger {

    /**
     * Selects the branch in every switch below: 0 is mobile data, 1 is notification, and any other
     * value is setting changed.
     */
    public final int type;

    // Registered content observer or broadcast receiver
    public Object observer;

    /**
     * For any type other than 0 or 1, createData returns null, so the setting changed variant ends
     * up with null data.
     */
    public RuleHistoryClickListener(int type) {
        this.type = type;
        // data was created by BaseTrigger before the type was known.
        this.data = createData();
    }

    /**
     * Returns toString of whatever the extras hold under the key, so styled text comes back as
     * plain text. Returns null when the key is absent or its value is null.
     */
    public static String getExtraString(StatusBarNotification notification, String key) {
        Object value = notification.getNotification().extras.get(key);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    private final void update(Context context) {}

    @Override
    public final void onStartListening(Context context) {
        switch (type) {
            case 0:
                // Listen to changes of the mobile data setting
                observer = new SettingObserver(this, new Handler(Looper.getMainLooper()), 0);
                // notifyForDescendants is false, so only the exact mobile_data URI is observed.
                context.getContentResolver()
                        .registerContentObserver(Settings.Global.getUriFor("mobile_data"), false, (SettingObserver) observer);
                return;
            case 1:
                // Notification access is required to get the posted notifications
                if (!NotificationUtils.isNotificationListenerEnabled(context)) {
                    // Shows the access request, but registration below continues whether or not
                    // access is granted.
                    NotificationUtils.showNotificationAccessRequest(context,
                            R.string.notification_access_required_for_notification_trigger_message,
                            R.drawable.ic_trigger_notification, true);
                }
                observer = new MultiActionReceiver(this, 10);
                // The application context is used here and in onStopListening, so both calls reach
                // the same LocalBroadcastManager instance.
                LocalBroadcastManager.getInstance(context.getApplicationContext())
                        .registerReceiver((MultiActionReceiver) observer,
                                new IntentFilter("com.lorlara.dornerio.NOTIFICATION_POSTED"));
                return;
            default:
                // Listen to changes of any system, secure or global setting
                observer = new SettingChangedObserver(new Handler(Looper.getMainLooper()));
                // One observer is registered on all three settings tables, with descendants
                // included, so a change to any individual setting is reported.
                context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                        (SettingChangedObserver) observer);
                context.getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true,
                        (SettingChangedObserver) observer);
                context.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true,
                        (SettingChangedObserver) observer);
                return;
        }
    }

    @Override
    public final void onStopListening(Context context) {
        switch (type) {
            case 0:
                // Only this branch catches unregister failures; they are logged as a warning, and
                // stopping does not throw.
                try {
                    if (observer != null) {
                        context.getContentResolver().unregisterContentObserver((SettingObserver) observer);
                        // Clearing the field makes a repeated stop call a no-op.
                        observer = null;
                    }
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Warning, "Error while stop listening to setting change", e);
                }
                return;
            case 1:
                if (observer != null) {
                    LocalBroadcastManager.getInstance(context.getApplicationContext())
                            .unregisterReceiver((MultiActionReceiver) observer);
                    observer = null;
                }
                return;
            default:
                if (observer != null) {
                    // A single unregister removes the observer from all three registrations made
                    // in onStartListening.
                    context.getContentResolver().unregisterContentObserver((SettingChangedObserver) observer);
                    observer = null;
                }
                return;
        }
    }

    /**
     * Applies the filters in the order app, title, ticker, text, and stops narrowing once one
     * fails. A filter that is null or empty passes. Every text test is a case-insensitive
     * substring match. For example, a title filter "mail" matches the title "New Mail". The cast
     * assumes type 1 data.
     */
    public boolean matchesNotification(StatusBarNotification notification) {
        NotificationTrigger data = (NotificationTrigger) this.data;
        boolean matches;

        // Check the application that posted the notification
        BrowseField applicationsBrowseIntent = data.applicationsBrowseIntent;
        if (applicationsBrowseIntent != null && applicationsBrowseIntent.value != null) {
            // Parses the stored component in "package/class" form; only the package part is
            // compared with the notification's package.
            ComponentName name = ComponentName.unflattenFromString(applicationsBrowseIntent.value);
            AppLog.verbose("Notification check (package=" + notification.getPackageName() + ")");
            matches = name.getPackageName().equals(notification.getPackageName());
        } else {
            matches = true;
        }

        // Check the title
        if (matches) {
            String notificationTitle = data.notificationTitle;
            if (notificationTitle != null && notificationTitle.length() > 0) {
                String title = getExtraString(notification, "android.title");
                AppLog.verbose("Notification check (notificationTitle=" + title + ")");
                // Either the normal title or the big title is enough to pass the title filter.
                boolean titleMatches = title != null && title.length() > 0
                        && title.toLowerCase().contains(data.notificationTitle.toLowerCase());
                String bigTitle = getExtraString(notification, "android.title.big");
                AppLog.verbose("Notification check (notificationTitleBig=" + bigTitle + ")");
                boolean bigTitleMatches = bigTitle != null && bigTitle.length() > 0
                        && bigTitle.toLowerCase().contains(data.notificationTitle.toLowerCase());
                matches = titleMatches || bigTitleMatches;
            }
        }

        // Check the ticker
        if (matches) {
            String notificationTicker = data.notificationTicker;
            if (notificationTicker != null && notificationTicker.length() > 0) {
                String ticker;
                // tickerText may be null, so it is converted only when present.
                if (notification.getNotification().tickerText != null) {
                    ticker = notification.getNotification().tickerText.toString();
                } else {
                    ticker = null;
                }
                AppLog.verbose("Notification check (notificationTicker=" + ticker + ")");
                // When a ticker filter is set, a missing or empty ticker fails the match.
                if (ticker != null && ticker.length() != 0) {
                    matches = ticker.toLowerCase().contains(data.notificationTicker.toLowerCase());
                } else {
                    matches = false;
                }
            }
        }

        // Check the text, sub text, big text and first text line
        if (matches) {
            String notificationText = data.notificationText;
            if (notificationText != null && notificationText.length() > 0) {
                String text = getExtraString(notification, "android.text");
                AppLog.verbose("Notification check (notificationText=" + text + ")");
                boolean textMatches = text != null && text.length() > 0
                        && text.toLowerCase().contains(data.notificationText.toLowerCase());
                String subText = getExtraString(notification, "android.subText");
                AppLog.verbose("Notification check (notificationSubText=" + subText + ")");
                boolean subTextMatches = subText != null && subText.length() > 0
                        && subText.toLowerCase().contains(data.notificationText.toLowerCase());
                String bigText = getExtraString(notification, "android.bigText");
                AppLog.verbose("Notification check (notificationBigText=" + bigText + ")");
                boolean bigTextMatches = bigText != null && bigText.length() > 0
                        && bigText.toLowerCase().contains(data.notificationText.toLowerCase());
                // Only the first entry of the text lines array is checked; later lines are
                // ignored.
                CharSequence[] lines = (CharSequence[]) notification.getNotification().extras
                        .get("android.textLines");
                boolean firstLineMatches;
                if (lines != null && lines.length > 0) {
                    String firstLine = lines[0].toString();
                    AppLog.verbose("Notification check (firstLine=" + firstLine + ")");
                    firstLineMatches = firstLine.toLowerCase().contains(data.notificationText.toLowerCase());
                } else {
                    firstLineMatches = false;
                }
                // Any one of the four text sources is enough to pass the text filter.
                matches = textMatches || subTextMatches || bigTextMatches || firstLineMatches;
            }
        }

        // Logs the whole extras bundle, whatever the result, to show what was compared.
        AppLog.verbose("Notification check (extras=" + notification.getNotification().extras + ")");
        return matches;
    }

    @Override
    public final SerializableData createData() {
        switch (type) {
            case 0:
                return new MobileDataStateTrigger();
            case 1:
                return new NotificationTrigger();
            default:
                return null;
        }
    }

    @Override
    public final String getDisplayName() {
        switch (type) {
            case 0:
                // The boolean picks the enabled or disabled description; it does not read the live
                // setting.
                return ((MobileDataStateTrigger) this.data).dataEnabled
                        ? AppHelpers.getStringResource(R.string.trigger_desc_mobile_data_state_trigger_enabled)
                        : AppHelpers.getStringResource(R.string.trigger_desc_mobile_data_state_trigger_disabled);
            case 1:
                {
                    // Collects one phrase per configured filter, in the order app, title, text,
                    // ticker, which differs from the order used in matchesNotification.
                    ArrayList<String> parts = new ArrayList<>();
                    NotificationTrigger data = (NotificationTrigger) this.data;

                    BrowseField applicationsBrowseIntent = data.applicationsBrowseIntent;
                    if (applicationsBrowseIntent != null && applicationsBrowseIntent.value != null) {
                        ComponentName name = ComponentName.unflattenFromString(applicationsBrowseIntent.value);
                        parts.add(AppHelpers.getFormattedString(R.string.trigger_desc_notification_trigger_app,
                                AppUtils.getAppName(AppContextHolder.appContext, name.getPackageName())));
                    }
                    String notificationTitle = data.notificationTitle;
                    if (notificationTitle != null && notificationTitle.length() > 0) {
                        parts.add(AppHelpers.getFormattedString(R.string.trigger_desc_notification_trigger_title,
                                data.notificationTitle));
                    }
                    String notificationText = data.notificationText;
                    if (notificationText != null && notificationText.length() > 0) {
                        parts.add(AppHelpers.getFormattedString(R.string.trigger_desc_notification_trigger_text,
                                data.notificationText));
                    }
                    String notificationTicker = data.notificationTicker;
                    if (notificationTicker != null && notificationTicker.length() > 0) {
                        parts.add(AppHelpers.getFormattedString(R.string.trigger_desc_notification_trigger_ticker,
                                data.notificationTicker));
                    }

                    String description;
                    if (parts.size() > 0) {
                        // Join the parts with the "and" term and capitalize the first letter
                        String connectTerm = AppHelpers
                                .getStringResource(R.string.trigger_desc_composite_and_trigger_connect_trigger_term)
                                .toLowerCase();
                        // The connector is appended only once joined already has text, so it falls
                        // between parts and never before the first one.
                        String joined = "";
                        for (String part : parts) {
                            if (joined.length() > 0) {
                                joined = TextBuilders.concatFour(joined, " ", connectTerm, " ");
                            }
                            joined = ActionUtils.concat(joined, part);
                        }
                        // Upper-cases only the first character and leaves the rest as built, so
                        // "from mail and title hi" becomes "From mail and title hi".
                        description = joined.substring(0, 1).toUpperCase() + joined.substring(1);
                    } else {
                        // With no filter set, every notification matches, and the description says
                        // so.
                        description = AppHelpers.getStringResource(R.string.trigger_desc_notification_trigger_all);
                    }
                    return description;
                }
            default:
                return AppHelpers.getStringResource(R.string.trigger_desc_setting_changed_trigger_default);
        }
    }

    @Override
    public final int getTitleResId() {
        switch (type) {
            case 0:
                return R.string.trigger_display_name_mobile_data_state_trigger;
            case 1:
                return R.string.trigger_display_name_notification_trigger;
            default:
                return R.string.trigger_display_name_setting_changed_trigger;
        }
    }

    @Override
    public final String getInternalName() {
        switch (type) {
            case 0:
                return "Mobile Data State Trigger";
            case 1:
                return "Notification Trigger";
            default:
                return "Setting Changed Trigger";
        }
    }

    @Override
    public final boolean isEnabled() {
        // The setting changed variant reports itself as disabled.
        switch (type) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public ArrayList getExtraPermissions() {
        switch (type) {
            case 1:
                {
                    BrowseField applicationsBrowseIntent = ((NotificationTrigger) data).applicationsBrowseIntent;
                    if (applicationsBrowseIntent != null && applicationsBrowseIntent.value != null) {
                        ComponentName name = ComponentName.unflattenFromString(applicationsBrowseIntent.value);
                        ArrayList<String> packageNames = new ArrayList<>();
                        packageNames.add(name.getPackageName());
                        return packageNames;
                    }
                    return null;
                }
            default:
                return super.getExtraPermissions();
        }
    }

    @Override
    public final boolean isSupported() {
        switch (type) {
            case 0:
                {
                    // Defaults to -1 when the setting cannot be read, so -1 marks a failure and is
                    // logged as an error below.
                    int mobileData = Settings.Global.getInt(AppContextHolder.appContext.getContentResolver(),
                            "mobile_data", -1);
                    AppLog.verbose("MOBILE_DATA (" + mobileData + ")");
                    if (mobileData > -1) {
                        boolean dataEnabled = ((MobileDataStateTrigger) data).dataEnabled;
                        // && binds tighter than ||. For example, dataEnabled true with setting 1
                        // gives true, and dataEnabled true with setting 0 gives false.
                        if (dataEnabled && mobileData == 1 || !dataEnabled && mobileData == 0) {
                            return true;
                        }
                    } else {
                        AppLog.log(LogServices.LogSeverity.Error, "Error getting MOBILE_DATA setting value");
                    }
                    return false;
                }
            case 1:
                {
                    // Check whether any of the currently posted notifications matches
                    Context context = AppContextHolder.appContext;
                    ConcurrentHashMap notifications;
                    // Active notifications are read only while listener access is granted;
                    // otherwise the result is false.
                    if (NotificationUtils.isNotificationListenerEnabled(context)) {
                        notifications = NotificationListener.activeNotifications;
                    } else {
                        notifications = null;
                    }
                    if (notifications != null) {
                        Iterator iterator = notifications.values().iterator();
                        while (iterator.hasNext()) {
                            // Stops at the first matching notification.
                            if (matchesNotification((StatusBarNotification) iterator.next())) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public final boolean isListening() {
        switch (type) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * Unlike the type constructor, this one does not call createData, so it keeps whatever data
     * the base class set.
     */
    public RuleHistoryClickListener() {
        this.type = 0;
        observer = null;
    }
}
