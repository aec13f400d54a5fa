/*
 * Describes 23 built-in trigger kinds through one builder class, with the int type choosing the
 * kind: 0 to 21 each have their own case and any other value falls to the default, the Wifi State
 * trigger. Every method is a switch on that same number, so createTrigger, getName, both string
 * resources, the category, both icons and the device check must agree on what each number means,
 * and a new kind needs a case in each switch. Permissions, deferral, locked features and
 * manual-only status cover only some numbers and leave the rest to TriggerBuilderBase. The device
 * checks that read the shared AppContextHolder.appContext each report unsupported while it is
 * null.
 */
package app.trigger3;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;


import app.core.AppUtils3;
import app.core.AppLog;
import app.core.WearPeerNotifier;

import app.tasks.ActionUtils;
import app.tasks.MultiActionReceiver;

import app.trigger.ApplicationStatusTrigger;
import app.trigger.BatteryTrigger;
import app.trigger.BluetoothDisconnectedTrigger;
import app.trigger.BootTrigger;
import app.trigger.CallStateTrigger;
import app.trigger.CompositeOrTrigger;
import app.trigger.ManualTrigger;
import app.trigger.RuleHistoryClickListener;
import app.trigger.NewGmailTrigger;
import app.trigger.RecurringEventTrigger;
import app.trigger.SmsWithTextTrigger;
import app.trigger.SystemStateTrigger;
import app.trigger.SystemTrigger;
import app.trigger.TimeTrigger;
import app.trigger.WearBatteryLevelTrigger;
import app.trigger.WearBatteryListener;
import app.trigger.WearGestureTrigger;
import app.trigger.WifiAvailableTrigger;

import builders.TriggerBuilderBase;

public final class BuiltInTriggerBuilder extends TriggerBuilderBase {
    /**
     * Fixed at construction and read by every switch below. It is never range-checked, so a value
     * such as 22 or -1 yields the Wifi State trigger's object, name, resources, icons and device
     * check.
     */
    public final int type;

    public BuiltInTriggerBuilder(int type) {
        this.type = type;
    }

    /**
     * Returns a new trigger object in every case, never a shared one. The cases that need more
     * than a constructor call set their fields before returning, so the caller gets an instance
     * that is ready to use.
     */
    @Override
    public final Object createTrigger() {
        // Several types share a trigger class and differ only by the constructor argument:
        // SystemTrigger 0, 4 and 6, SystemStateTrigger 0, 1 and 4, RuleHistoryClickListener 1 and 2, and
        // BatteryTrigger with and without 1. Those arguments must stay distinct per type.
        switch (type) {
            case 0: return new CompositeOrTrigger();
            case 1: return new SystemTrigger(0);
            case 2: return new ApplicationStatusTrigger();
            case 3: return new BatteryTrigger();
            case 4: return new BluetoothDisconnectedTrigger();
            case 5: return new BootTrigger();
            case 6: return new CallStateTrigger(true);
            case 7: return new SystemStateTrigger(0);
            case 8: return new SystemStateTrigger(1);
            case 9: return new ManualTrigger();
            case 10: return new SystemTrigger(4);
            case 11: {
                NewGmailTrigger trigger = new NewGmailTrigger();
                // The stored count starts at -1, below any real number of unread items.
                trigger.lastUnreadCount = -1;
                return trigger;
            }
            case 12: return new RuleHistoryClickListener(1);
            case 13: {
                BatteryTrigger trigger = new BatteryTrigger(1);
                // wasMatched is cleared after the BatteryTrigger(1) constructor has run, so the
                // trigger starts unmatched whatever that constructor set.
                trigger.wasMatched = false;
                return trigger;
            }
            case 14: return new RecurringEventTrigger();
            case 15: return new SmsWithTextTrigger(1);
            case 16: return new SystemTrigger(6);
            case 17: {
                RuleHistoryClickListener trigger = new RuleHistoryClickListener(2);
                // No observer is attached by this builder, and the field is nulled explicitly
                // after construction.
                trigger.observer = null;
                return trigger;
            }
            case 18: return new TimeTrigger();
            case 19: {
                WearBatteryLevelTrigger trigger = new WearBatteryLevelTrigger();
                trigger.lastBatteryLevel = -1;
                trigger.ruleLaunched = null;
                // The listener is given the trigger it belongs to, so it can only be built once
                // the trigger exists. After this line the trigger and its listener refer to each
                // other.
                trigger.batteryListener = new WearBatteryListener(trigger);
                return trigger;
            }
            case 20: {
                WearGestureTrigger trigger = new WearGestureTrigger();
                // The receiver wraps this trigger. The number passed with it, 12 here and 14 in
                // the Wi-Fi case, is handed unchanged to MultiActionReceiver, so each value must
                // stay with its own trigger type.
                trigger.receiver = new MultiActionReceiver(trigger, 12);
                return trigger;
            }
            case 21: {
                WifiAvailableTrigger trigger = new WifiAvailableTrigger();
                // The trigger starts with registered false, and its scan receiver is already built
                // around the trigger itself.
                trigger.registered = false;
                trigger.scanReceiver = new MultiActionReceiver(trigger, 14);
                return trigger;
            }
            // Any type outside 0 to 21 ends here and gets SystemStateTrigger(4), which getName
            // calls the Wifi State Trigger.
            default: return new SystemStateTrigger(4);
        }
    }

    /**
     * Returns a fixed English name rather than a localized resource; the localized texts come from
     * getDisplayNameResId and getDescriptionResId. Only case 0's name is wrapped in brackets.
     */
    @Override
    public final String getName() {
        switch (type) {
            case 0: return "[Composite OR Trigger]";
            case 1: return "Airplane Mode Changed Trigger";
            case 2: return "Application Status Trigger";
            case 3: return "Battery Level Trigger";
            case 4: return "Bluetooth Device Disconnected Trigger";
            case 5: return "Boot Trigger";
            case 6: return "Call State Trigger";
            case 7: return "Dock State Trigger";
            case 8: return "Headset Plug State Trigger";
            case 9: return "Manual Trigger";
            case 10: return "NFC Trigger";
            case 11: return "New Gmail Trigger";
            case 12: return "Notification Trigger";
            case 13: return "Power Connected Trigger";
            case 14: return "Recurring Event Trigger";
            case 15: return "SMS With Text Trigger";
            case 16: return "Screen On Trigger";
            case 17: return "Setting Changed Trigger";
            case 18: return "Time Trigger";
            case 19: return "Wear Battery Level Trigger";
            case 20: return "Wear Gesture Trigger";
            case 21: return "Wifi Network Available Trigger";
            default: return "Wifi State Trigger";
        }
    }

    /**
     * Maps each type to its default description string resource, using the same 0 to 21 numbering
     * and the same Wifi State default as getName.
     */
    @Override
    public final int getDescriptionResId() {
        switch (type) {
            case 0: return R.string.trigger_desc_composite_or_trigger_default;
            case 1: return R.string.trigger_desc_airplane_mode_changed_trigger_default;
            case 2: return R.string.trigger_desc_application_status_trigger_default;
            case 3: return R.string.trigger_desc_battery_level_trigger_default;
            case 4: return R.string.trigger_desc_bluetooth_device_disconnected_trigger_default;
            case 5: return R.string.trigger_desc_boot_trigger_default;
            case 6: return R.string.trigger_desc_call_state_trigger_default;
            case 7: return R.string.trigger_desc_dock_state_trigger_default;
            case 8: return R.string.trigger_desc_headset_plug_state_trigger_default;
            case 9: return R.string.trigger_desc_manual_trigger_default;
            case 10: return R.string.trigger_desc_nfc_trigger_default;
            case 11: return R.string.trigger_desc_new_gmail_trigger_default;
            case 12: return R.string.trigger_desc_notification_trigger_default;
            case 13: return R.string.trigger_desc_power_connected_trigger_default;
            case 14: return R.string.trigger_desc_recurring_event_trigger_default;
            case 15: return R.string.trigger_desc_sms_with_text_trigger_default;
            case 16: return R.string.trigger_desc_screen_on_trigger_default;
            case 17: return R.string.trigger_desc_setting_changed_trigger_default;
            case 18: return R.string.trigger_desc_time_trigger_default;
            case 19: return R.string.trigger_desc_wear_battery_trigger_default;
            case 20: return R.string.trigger_desc_wear_gesture_trigger_default;
            case 21: return R.string.trigger_desc_wifi_network_available_trigger_default;
            default: return R.string.trigger_desc_wifi_state_trigger_default;
        }
    }

    /**
     * Display-name resource for the type. For example, type 13 gives the power connected name,
     * which matches the Power Connected Trigger returned by getName.
     */
    @Override
    public final int getDisplayNameResId() {
        switch (type) {
            case 0: return R.string.trigger_display_name_composite_or_trigger;
            case 1: return R.string.trigger_display_name_airplane_mode_changed_trigger;
            case 2: return R.string.trigger_display_name_application_status_trigger;
            case 3: return R.string.trigger_display_name_battery_level_trigger;
            case 4: return R.string.trigger_display_name_bluetooth_device_disconnected_trigger;
            case 5: return R.string.trigger_display_name_boot_trigger;
            case 6: return R.string.trigger_display_name_call_state_trigger;
            case 7: return R.string.trigger_display_name_dock_state_trigger;
            case 8: return R.string.trigger_display_name_headset_plug_state_trigger;
            case 9: return R.string.trigger_display_name_manual_trigger;
            case 10: return R.string.trigger_display_name_nfc_trigger;
            case 11: return R.string.trigger_display_name_new_gmail_trigger;
            case 12: return R.string.trigger_display_name_notification_trigger;
            case 13: return R.string.trigger_display_name_power_connected_trigger;
            case 14: return R.string.trigger_display_name_recurring_event_trigger;
            case 15: return R.string.trigger_display_name_sms_with_text_trigger;
            case 16: return R.string.trigger_display_name_screen_on_trigger;
            case 17: return R.string.trigger_display_name_setting_changed_trigger;
            case 18: return R.string.trigger_display_name_time_trigger;
            case 19: return R.string.trigger_display_name_wear_battery_level_trigger;
            case 20: return R.string.trigger_display_name_wear_gesture_trigger;
            case 21: return R.string.trigger_display_name_wifi_network_available_trigger;
            default: return R.string.trigger_display_name_wifi_state_trigger;
        }
    }

    /**
     * Several types share a category; for example, types 7 to 10 all return More, and 21 and the
     * default both return Wifi.
     */
    @Override
    public final DorneRioBuilder.ActionTriggerCategory getCategory() {
        switch (type) {
            // Types 0 and 14 report Locked instead of their own category while isLocked() is true.
            // These are the same two types that getLockedFeature maps to a LockedFeature.
            case 0: return isLocked() ? DorneRioBuilder.ActionTriggerCategory.Locked : DorneRioBuilder.ActionTriggerCategory.Composite;
            case 1: return DorneRioBuilder.ActionTriggerCategory.Data;
            case 2: return DorneRioBuilder.ActionTriggerCategory.Apps;
            case 3: return DorneRioBuilder.ActionTriggerCategory.Power;
            case 4: return DorneRioBuilder.ActionTriggerCategory.Bluetooth;
            case 5: return DorneRioBuilder.ActionTriggerCategory.System;
            case 6: return DorneRioBuilder.ActionTriggerCategory.PhoneAndMessaging;
            case 7: return DorneRioBuilder.ActionTriggerCategory.More;
            case 8: return DorneRioBuilder.ActionTriggerCategory.More;
            case 9: return DorneRioBuilder.ActionTriggerCategory.More;
            case 10: return DorneRioBuilder.ActionTriggerCategory.More;
            case 11: return DorneRioBuilder.ActionTriggerCategory.PhoneAndMessaging;
            case 12: return DorneRioBuilder.ActionTriggerCategory.Apps;
            case 13: return DorneRioBuilder.ActionTriggerCategory.Power;
            case 14: return isLocked() ? DorneRioBuilder.ActionTriggerCategory.Locked : DorneRioBuilder.ActionTriggerCategory.Time;
            case 15: return DorneRioBuilder.ActionTriggerCategory.PhoneAndMessaging;
            case 16: return DorneRioBuilder.ActionTriggerCategory.Screen;
            // The Setting Changed type sits in Debug, and isSupportedOnDevice also limits it to
            // debug mode.
            case 17: return DorneRioBuilder.ActionTriggerCategory.Debug;
            case 18: return DorneRioBuilder.ActionTriggerCategory.Time;
            case 19: return DorneRioBuilder.ActionTriggerCategory.Wear;
            case 20: return DorneRioBuilder.ActionTriggerCategory.Wear;
            case 21: return DorneRioBuilder.ActionTriggerCategory.Wifi;
            default: return DorneRioBuilder.ActionTriggerCategory.Wifi;
        }
    }

    /**
     * Large icon resources, boxed as Integer. Each type has its own drawable, and
     * getSmallIconResId returns the matching variant whose name ends in _small.
     */
    @Override
    public final Integer getIconResId() {
        switch (type) {
            case 0: return R.drawable.ic_trigger_composite_or;
            case 1: return R.drawable.ic_trigger_airplane;
            case 2: return R.drawable.ic_trigger_application;
            case 3: return R.drawable.ic_trigger_battery;
            case 4: return R.drawable.ic_trigger_bluetooth_device_disconnected;
            case 5: return R.drawable.ic_trigger_boot;
            case 6: return R.drawable.ic_trigger_call;
            case 7: return R.drawable.ic_trigger_dock;
            case 8: return R.drawable.ic_trigger_headset;
            case 9: return R.drawable.ic_trigger_manual;
            case 10: return R.drawable.ic_trigger_nfc;
            case 11: return R.drawable.ic_trigger_new_gmail;
            case 12: return R.drawable.ic_trigger_notification;
            case 13: return R.drawable.ic_trigger_power_connected;
            case 14: return R.drawable.ic_trigger_recurring_event;
            case 15: return R.drawable.ic_trigger_sms_text;
            case 16: return R.drawable.ic_trigger_screen_on;
            case 17: return R.drawable.ic_trigger_action_debug;
            case 18: return R.drawable.ic_trigger_time;
            case 19: return R.drawable.ic_trigger_wear_battery;
            case 20: return R.drawable.ic_trigger_wear_gesture;
            case 21: return R.drawable.ic_trigger_wifi_network_available;
            default: return R.drawable.ic_trigger_wifi;
        }
    }

    /**
     * Only types 0 and 14 name a feature of their own; every other type keeps whatever
     * TriggerBuilderBase returns.
     */
    @Override // builders.TriggerBuilderBase
    public VersionConfig.LockedFeature getLockedFeature() {
        switch (this.type) {
            case 0: return VersionConfig.LockedFeature.CompositeOrTrigger;
            case 14: return VersionConfig.LockedFeature.RecurringEventTrigger;
            default: return super.getLockedFeature();
        }
    }

    /**
     * Lists the Android permission names the type needs. Types without a case return the base
     * class list.
     */
    @Override // builders.TriggerBuilderBase
    public ArrayList getRequiredPermissions() {
        switch (this.type) {
            case 4: {
                ArrayList permissions = new ArrayList();
                // BLUETOOTH_CONNECT exists only from API 31 (S). Below that, the Bluetooth type
                // returns an empty list rather than the base list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissions.add("android.permission.BLUETOOTH_CONNECT");
                }
                return permissions;
            }
            case 6: {
                ArrayList permissions = new ArrayList();
                // Call state asks for phone state plus contacts, which gives two entries on every
                // API level.
                permissions.add("android.permission.READ_PHONE_STATE");
                permissions.add("android.permission.READ_CONTACTS");
                return permissions;
            }
            // This is the mail package's own read permission, and isSupportedOnDevice checks that
            // the installed package declares that same permission.
            case 11: return ActionUtils.singletonList("com.google.android.gm.permission.READ_CONTENT_PROVIDER");
            case 12: return ActionUtils.singletonList("dornerio.permission.NOTIFICATION_ACCESS");
            case 15: {
                ArrayList permissions = new ArrayList();
                permissions.add("android.permission.RECEIVE_SMS");
                permissions.add("android.permission.READ_SMS");
                return permissions;
            }
            case 18: {
                ArrayList permissions = new ArrayList();
                // From API 31, exact alarms need SCHEDULE_EXACT_ALARM. On older releases the Time
                // type returns an empty list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissions.add("android.permission.SCHEDULE_EXACT_ALARM");
                }
                return permissions;
            }
            case 21: {
                // The list from ActionUtils.singletonList is appended to below, so it must be
                // mutable. On API 29 (Q) and above, the result holds two entries: coarse location
                // and background location.
                ArrayList permissions = ActionUtils.singletonList("android.permission.ACCESS_COARSE_LOCATION");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                }
                return permissions;
            }
            default: return super.getRequiredPermissions();
        }
    }

    @Override
    public final Integer getSmallIconResId() {
        switch (type) {
            case 0: return R.drawable.ic_trigger_composite_or_small;
            case 1: return R.drawable.ic_trigger_airplane_small;
            case 2: return R.drawable.ic_trigger_application_small;
            case 3: return R.drawable.ic_trigger_battery_small;
            case 4: return R.drawable.ic_trigger_bluetooth_device_disconnected_small;
            case 5: return R.drawable.ic_trigger_boot_small;
            case 6: return R.drawable.ic_trigger_call_small;
            case 7: return R.drawable.ic_trigger_dock_small;
            case 8: return R.drawable.ic_trigger_headset_small;
            case 9: return R.drawable.ic_trigger_manual_small;
            case 10: return R.drawable.ic_trigger_nfc_small;
            case 11: return R.drawable.ic_trigger_new_gmail_small;
            case 12: return R.drawable.ic_trigger_notification_small;
            case 13: return R.drawable.ic_trigger_power_connected_small;
            case 14: return R.drawable.ic_trigger_recurring_event_small;
            case 15: return R.drawable.ic_trigger_sms_text_small;
            case 16: return R.drawable.ic_trigger_screen_on_small;
            case 17: return R.drawable.ic_trigger_action_debug_small;
            case 18: return R.drawable.ic_trigger_time_small;
            case 19: return R.drawable.ic_trigger_wear_battery_small;
            case 20: return R.drawable.ic_trigger_wear_gesture_small;
            case 21: return R.drawable.ic_trigger_wifi_network_available_small;
            default: return R.drawable.ic_trigger_wifi_small;
        }
    }

    /**
     * Types 2, 3 and 18 (application status, battery level and time) report deferred; every other
     * type uses the base class answer.
     */
    @Override // builders.TriggerBuilderBase
    public boolean isDeferred() {
        switch (this.type) {
            case 2: return true;
            case 3: return true;
            case 18: return true;
            default: return super.isDeferred();
        }
    }

    /**
     * Only the Manual type overrides this, and its answer follows AppUtils3.isDebugMode():
     * manual-only in debug mode, and not otherwise.
     */
    @Override
    public boolean isManualOnly() {
        switch (type) {
            case 9:
                return AppUtils3.isDebugMode();

            default:
                return super.isManualOnly();
        }
    }

    /**
     * Types with no hardware or app dependency return true directly. The rest check a platform
     * feature, a system service or an installed package, and answer false when one of these is
     * missing.
     */
    @Override
    public final boolean isSupportedOnDevice() {
        // Severity used by the two Wi-Fi cases when they log a caught exception.
        LogServices.LogSeverity severity = LogServices.LogSeverity.Error;
        switch (this.type) {
            case 0: return true;
            case 1: return true;
            // The application status type is unsupported whenever AppUtils3.isKddi() returns true.
            case 2: return !AppUtils3.isKddi();
            case 3: return true;
            case 4: {
                Context context = AppContextHolder.appContext;
                // Reads the package manager straight from the shared context, so a null context
                // means unsupported rather than a NullPointerException.
                return context != null && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth");
            }
            case 5: return true;
            case 6:
                // The call state and SMS types both need the telephony feature, checked through
                // the inherited hasHardwareFeature.
                return hasHardwareFeature("android.hardware.telephony");
            case 7:
            case 8:
            case 9:
                return true;
            case 10: {
                // NFC support needs three things, checked in order: the hardware feature, a
                // non-null context, and a default NfcAdapter for that context. A null context is
                // also logged as a warning.
                if (!hasHardwareFeature("android.hardware.nfc")) {
                    return false;
                }
                Context context = AppContextHolder.appContext;
                if (context == null) {
                    AppLog.logMessage(LogServices.LogSeverity.Warning, "Error checking for NFC Adapter (Context=null)");
                    return false;
                }
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
                if (nfcAdapter != null) {
                    return true;
                }
                return false;
            }
            case 11: {
                Context context = AppContextHolder.appContext;
                if (context == null) {
                    return false;
                }
                try {
                    // Fetches the package's declared permissions and its content providers in one
                    // lookup. If the package is absent, the NameNotFoundException is caught below
                    // and the result is false.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gm",
                            PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
                    if (packageInfo.permissions == null) {
                        return false;
                    }
                    // The first declared permission named READ_CONTENT_PROVIDER with a level below
                    // 2 settles the answer by returning whether a provider matches. If there is no
                    // such entry, the loop ends and the result is false.
                    for (PermissionInfo permissionInfo : packageInfo.permissions) {
                        // Only a normal or dangerous read permission can be granted to this app
                        if ("com.google.android.gm.permission.READ_CONTENT_PROVIDER".equals(permissionInfo.name)
                                && permissionInfo.protectionLevel < 2) {
                            if (packageInfo.providers == null) {
                                return false;
                            }
                            boolean found = false;
                            // A provider counts when its authority is exactly
                            // com.google.android.gm and its readPermission equals the permission
                            // above; TextUtils.equals lets a null readPermission compare without
                            // throwing. For example, a single provider with that authority but no
                            // read permission leaves found false.
                            for (ProviderInfo providerInfo : packageInfo.providers) {
                                if (providerInfo != null && "com.google.android.gm".equals(providerInfo.authority)
                                        && TextUtils.equals("com.google.android.gm.permission.READ_CONTENT_PROVIDER",
                                        providerInfo.readPermission)) {
                                    found = true;
                                }
                            }
                            return found;
                        }
                    }
                    return false;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
            case 12:
            case 13:
            case 14:
                return true;
            case 15:
                return hasHardwareFeature("android.hardware.telephony");
            case 16:
                return true;
            case 17:
                // The Setting Changed type is offered only in debug mode.
                return AppUtils3.isDebugMode();
            case 18: return true;
            case 19: {
                // Both Wear types return true on every device.
                int role = WearPeerNotifier.ROLE;
                return true;
            }
            case 20: {
                int role = WearPeerNotifier.ROLE;
                return true;
            }
            case 21: {
                // The Wi-Fi network available type and the Wi-Fi state default run the same check:
                // a non-null context, the wifi hardware feature, and a non-null WifiManager from
                // the application context. They differ only in their log tag.
                Context context = AppContextHolder.appContext;
                if (context == null) {
                    return false;
                }
                try {
                    if (!context.getPackageManager().hasSystemFeature("android.hardware.wifi")) {
                        return false;
                    }
                    WifiManager wifiManager = (WifiManager) AppContextHolder.appContext.getApplicationContext().getSystemService("wifi");
                    if (wifiManager != null) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    AppLog.log(severity, "WifiNetworkAvailableTriggerBuilder.isSuppertedOnDevice", e);
                    return false;
                }
            }
            // Every type outside 0 to 21 is checked as the Wifi State type.
            default: {
                Context context = AppContextHolder.appContext;
                if (context == null) {
                    return false;
                }
                try {
                    if (!context.getPackageManager().hasSystemFeature("android.hardware.wifi")) {
                        return false;
                    }
                    WifiManager wifiManager = (WifiManager) AppContextHolder.appContext.getApplicationContext().getSystemService("wifi");
                    if (wifiManager != null) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    AppLog.log(severity, "WifiStateTriggerBuilder.isSuppertedOnDevice", e);
                    return false;
                }
            }
        }
    }
}
