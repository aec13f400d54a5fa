/*
 * Maps one integer action type to a built-in automation action and all of its metadata. Each
 * overridden method switches on the same final actionType, so a type's factory result, internal
 * name, string and icon resources, category, permissions, visibility and availability line up by
 * case number. Types 0 through 28 have explicit cases, and the factory and display switches send
 * any other value to their default branch. createInstance is the only method with side effects:
 * for some types it reads AppContextHolder.appContext, runs root checks, may disable the keyguard
 * and registers a receiver. The availability and visibility answers query device features, root
 * access, debug mode and edition on every call, so they can change between calls.
 */
package actions;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import builders.ActionFeature;
import app.collections.AccountsLov;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.tasks.ActionUtils;
import tasks.BuiltInAction;
import app.tasks.CompositeAction;
import app.tasks.MultiActionReceiver;
import app.tasks.OpenUrlAction;
import app.tasks.SystemSettingAction;

import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;

import ixriNor.mainPackage.DorneRioServiceStartup;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds no state beyond actionType, so two builders made with the same number answer every method
 * the same way, apart from the device checks they run.
 */
public final class BuiltInActionBuilder extends ActionFeature {
    /**
     * Read by every switch below and never changed after construction. Values 0 through 28 have
     * their own cases; any other value, negative ones included, takes the default branches.
     */
    public final int actionType;

    /**
     * Any int is accepted without a range check. An out-of-range value such as 99 behaves as the
     * default type: it builds BuiltInAction(25) and reports the internal name
     * "SetWallpaperAction".
     */
    public BuiltInActionBuilder(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Returns a new action object on each call. The BuiltInAction constructor argument follows its
     * own numbering rather than actionType: type 6 builds BuiltInAction(5), type 8 builds
     * BuiltInAction(6) and type 28 builds BuiltInAction(24). Adding or moving a type therefore
     * means editing both numbers together.
     */
    @Override
    public final Object createInstance() {
        switch(this.actionType) {
            case 0:
                // Type 0 builds the composite container, whose category and locked feature are
                // also special-cased in getCategory and getLockedFeature.
                return new CompositeAction();
            case 1:
                return new BuiltInAction(0);
            case 2:
                return new BuiltInAction(1);
            case 3:
                return new BuiltInAction(2);
            case 4:
                return new BuiltInAction(3);
            // isAvailable applies the same gating to type 5: it requires either an exported
            // settings widget or root access, on top of a "gps" location provider.
            case 5: {
                BuiltInAction action = new BuiltInAction(4);
                Context context = AppContextHolder.appContext;
                // The root check runs only when the settings widget is not exported
                // (short-circuit). With no Context in AppContextHolder.appContext, nothing is checked and the plain
                // action is still returned.
                if (context != null && !AppUtils2.isSettingsWidgetExported(context)) {
                    // Root check result is not used here
                    AppUtils3.hasRootAccess();
                }
                return action;
            }
            case 6:
                return new BuiltInAction(5);
            // For this type, creating the action can change device state as well as build an
            // object.
            case 7: {
                // When AppContextHolder.appContext is null, the action is returned with no screen-lock change and no
                // receiver.
                SystemSettingAction action = new SystemSettingAction(0);
                if (AppContextHolder.appContext != null) {
                    // The keyguard is disabled only while the static
                    // SystemSettingAction.keyguardLock is still null and isScreenLockDisabled()
                    // reports true. Because the field is static, every SystemSettingAction shares
                    // it, so once any code sets it, later creations skip this step.
                    if (SystemSettingAction.keyguardLock == null && SystemSettingAction.isScreenLockDisabled()) {
                        SystemSettingAction.disableKeyguard(AppContextHolder.appContext);
                        AppLog.logMessage("Disabling screen lock on action creation");
                    }
                    // A USER_PRESENT receiver is registered only in the service process. It is
                    // kept in action.stateHolder so the action holds a reference to it. Each call
                    // registers another receiver.
                    if (DorneRioServiceStartup.isServiceProcess()) {
                        // USER_PRESENT is the platform broadcast that is sent when the user
                        // unlocks the device.
                        IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
                        MultiActionReceiver receiver = new MultiActionReceiver(action, 0);
                        // The receiver is built around the action and then stored on it, so the
                        // two reference each other. The link is set before registration, so it is
                        // already in place when the first broadcast can arrive.
                        action.stateHolder = receiver;
                        AppUtils.registerReceiverCompat(AppContextHolder.appContext, receiver, filter);
                    }
                }
                return action;
            }
            case 8:
                return new BuiltInAction(6);
            case 9:
                return new BuiltInAction(7);
            case 10:
                return new BuiltInAction(8);
            case 11:
                return new BuiltInAction(9);
            case 12:
                return new BuiltInAction(10);
            case 13:
                return new BuiltInAction(11);
            case 14:
                return new OpenUrlAction();
            case 15:
                return new BuiltInAction(12);
            case 16:
                return new BuiltInAction(13);
            case 17:
                return new BuiltInAction(14);
            case 18:
                return new BuiltInAction(15);
            case 19:
                return new BuiltInAction(16);
            case 20: {
                // For the airplane-mode action, stateHolder takes an execution mode that is chosen
                // once, at creation, from root access and a file check.
                SystemSettingAction action = new SystemSettingAction(1);
                // Normal is the result whenever AppContextHolder.appContext is null or root access is missing; only the
                // rooted path below replaces it.
                action.stateHolder = SystemSettingAction.ToggleAirplaneExecutionMode.Normal;
                if (AppContextHolder.appContext != null && AppUtils3.hasRootAccess()) {
                    boolean exists;
                    // Whether settings.jar exists under /system/framework decides between the
                    // root-based mode and Unsupported. Any exception from the lookup is logged as
                    // a warning and treated as the file being absent.
                    try {
                        if (AppContextHolder.appContext != null) {
                            exists = new File("/system/framework/settings.jar").exists();
                        } else {
                            exists = false;
                        }
                    } catch (Exception e) {
                        AppLog.log(LogServices.LogSeverity.Warning, "Error checking for settings.jar", e);
                        exists = false;
                    }
                    // Traces: a rooted device with the file present gives SettingsAsRoot. A rooted
                    // device where the file is absent, or where the check threw, gives
                    // Unsupported. Without root the mode stays Normal. isAvailable likewise
                    // reports type 20 only with root access.
                    if (exists) {
                        action.stateHolder = SystemSettingAction.ToggleAirplaneExecutionMode.SettingsAsRoot;
                    } else {
                        action.stateHolder = SystemSettingAction.ToggleAirplaneExecutionMode.Unsupported;
                    }
                }
                return action;
            }
            case 21:
                return new BuiltInAction(17);
            // Type 22 builds BuiltInAction(19). As with type 5, the object returned does not
            // depend on the outcome of the root check.
            case 22: {
                BuiltInAction action = new BuiltInAction(19);
                if (AppContextHolder.appContext != null) {
                    // Root check result is not used here
                    AppUtils3.hasRootAccess();
                }
                return action;
            }
            case 23:
                return new BuiltInAction(20);
            case 24:
                return new BuiltInAction(21);
            case 25:
                // Type 25 uses the no-argument SystemSettingAction constructor, unlike types 7 and
                // 20, which pass 0 and 1.
                return new SystemSettingAction();
            case 26:
                return new BuiltInAction(22);
            case 27:
                return new BuiltInAction(23);
            case 28:
                return new BuiltInAction(24);
            // Reached by any actionType outside 0 to 28, including 29, the value that
            // getRequiredPermissions pairs with the wallpaper permission.
            default:
                return new BuiltInAction(25);
        }
    }

    /**
     * Returns fixed literal names that do not depend on the device locale, unlike the resource IDs
     * from the next two methods. The default branch again covers every value outside 0 to 28.
     */
    @Override
    public final String getInternalName() {
        switch(this.actionType) {
            case 0:
                return "[Composite Action]";
            case 1:
                return "Car Mode Action";
            case 2:
                return "Dial Phone Number Action";
            case 3:
                return "[Do Nothing Action]";
            case 4:
                return "Enable/Disable Background Data Action";
            case 5:
                return "Enable/Disable GPS Action";
            case 6:
                return "Enable/Disable Rule Action";
            case 7:
                return "Enable/Disable Screen Lock Action";
            case 8:
                return "Enable/Disable Screen Rotation Action";
            case 9:
                return "Enable/Disable Sync Action";
            case 10:
                return "Go To Sleep Action";
            case 11:
                return "Kill Application Action";
            case 12:
                return "Launch Home Screen Action";
            case 13:
                return "Launch Intent Action";
            case 14:
                return "Open URL Action";
            case 15:
                return "Play Sound Action";
            case 16:
                return "Reboot Device Action";
            case 17:
                return "RunShortcutAction";
            case 18:
                return "Send Gmail Action";
            case 19:
                return "Send SMS Action";
            case 20:
                return "Set Airplane Mode Action";
            case 21:
                return "Set Bluetooth State Action";
            case 22:
                return "Set Network Mode Action";
            case 23:
                return "Set Screen Brightness Action";
            case 24:
                return "Set Screen Timeout Action";
            case 25:
                return "Set Sound Mode Action";
            case 26:
                return "Set Speakerphone State Action";
            case 27:
                return "Set Volume Action";
            case 28:
                return "Set Volume For Single Stream Action";
            default:
                return "SetWallpaperAction";
        }
    }

    /**
     * Returns a string resource ID, not text. getDisplayNameResId below follows the same case
     * order, using the matching display-name resources.
     */
    @Override
    public final int getDescriptionResId() {
        switch(this.actionType) {
            case 0:
                return R.string.action_desc_composite_action_default;
            case 1:
                return R.string.action_desc_car_mode_action_default;
            case 2:
                return R.string.action_desc_dial_phone_number_action_default;
            case 3:
                return R.string.action_desc_do_nothing_action_default;
            case 4:
                return R.string.action_desc_enable_disable_background_data_action_default;
            case 5:
                return R.string.action_desc_enable_disable_gps_action_default;
            case 6:
                return R.string.action_desc_enable_disable_rule_action_default;
            case 7:
                return R.string.action_desc_enable_disable_screen_lock_action_default;
            case 8:
                return R.string.action_desc_enable_disable_screen_rotation_action_default;
            case 9:
                return R.string.action_desc_enable_disable_sync_action_default;
            case 10:
                return R.string.action_desc_go_to_sleep_action_default;
            case 11:
                return R.string.action_desc_kill_application_action_default;
            case 12:
                return R.string.action_desc_launch_home_screen_action_default;
            case 13:
                return R.string.action_desc_launch_intent_action_default;
            case 14:
                return R.string.action_desc_open_url_action_default;
            case 15:
                return R.string.action_desc_play_sound_action_default;
            case 16:
                return R.string.action_desc_reboot_device_action_default;
            case 17:
                return R.string.action_desc_run_shortcut_action_default;
            case 18:
                return R.string.action_desc_send_gmail_action_default;
            case 19:
                return R.string.action_desc_send_sms_action_default;
            case 20:
                return R.string.action_desc_set_airplane_mode_action_default;
            case 21:
                return R.string.action_desc_set_bluetooth_state_action_default;
            case 22:
                return R.string.about;
            case 23:
                return R.string.action_desc_set_screen_brightness_action_default;
            case 24:
                return R.string.action_desc_set_screen_timeout_action_default;
            case 25:
                return R.string.action_desc_set_sound_mode_action_default;
            case 26:
                return R.string.action_desc_set_speakerphone_state_action_default;
            case 27:
                return R.string.action_desc_set_volume_action_default;
            case 28:
                return R.string.action_desc_set_volume_for_single_stream_action_default;
            default:
                return R.string.action_desc_set_wallpaper_action_default;
        }
    }

    /**
     * Uses action_display_name_* resources in the same case order as the descriptions, keyed by
     * the same type numbers as getInternalName.
     */
    @Override
    public final int getDisplayNameResId() {
        switch(this.actionType) {
            case 0:
                return R.string.action_display_name_composite_action;
            case 1:
                return R.string.action_display_name_car_mode_action;
            case 2:
                return R.string.action_display_name_dial_phone_number_action;
            case 3:
                return R.string.action_display_name_do_nothing_action;
            case 4:
                return R.string.action_display_name_enable_disable_background_data_action;
            case 5:
                return R.string.action_display_name_enable_disable_gps_action;
            case 6:
                return R.string.action_display_name_enable_disable_rule_action;
            case 7:
                return R.string.action_display_name_enable_disable_screen_lock_action;
            case 8:
                return R.string.action_display_name_enable_disable_screen_rotation_action;
            case 9:
                return R.string.action_display_name_enable_disable_sync_action;
            case 10:
                return R.string.action_display_name_go_to_sleep_action;
            case 11:
                return R.string.action_display_name_kill_application_action;
            case 12:
                return R.string.action_display_name_launch_home_screen_action;
            case 13:
                return R.string.action_display_name_launch_intent_action;
            case 14:
                return R.string.action_display_name_open_url_action;
            case 15:
                return R.string.action_display_name_play_sound_action;
            case 16:
                return R.string.action_display_name_reboot_device_action;
            case 17:
                return R.string.action_display_name_run_shortcut_action;
            case 18:
                return R.string.action_display_name_send_gmail_action;
            case 19:
                return R.string.action_display_name_send_sms_action;
            case 20:
                return R.string.action_display_name_set_airplane_mode_action;
            case 21:
                return R.string.action_display_name_set_bluetooth_state_action;
            case 22:
                return R.string.about;
            case 23:
                return R.string.action_display_name_set_screen_brightness_action;
            case 24:
                return R.string.action_display_name_set_screen_timeout_action;
            case 25:
                return R.string.action_display_name_set_sound_mode_action;
            case 26:
                return R.string.action_display_name_set_speakerphone_state_action;
            case 27:
                return R.string.action_display_name_set_volume_action;
            case 28:
                return R.string.action_display_name_set_volume_for_single_stream_action;
            default:
                return R.string.action_display_name_set_wallpaper_action;
        }
    }

    /**
     * Types 3, 4, 10 and 22 fall under Debug. This matches isAvailable, where types 3, 4 and 22
     * need debug mode and type 10 is never available.
     */
    @Override
    public final DorneRioBuilder.ActionTriggerCategory getCategory() {
        switch(this.actionType) {
            case 0:
                // A composite action reports the Locked category while isLocked() returns true, so
                // the same type moves between categories as that result changes.
                return this.isLocked() ? DorneRioBuilder.ActionTriggerCategory.Locked : DorneRioBuilder.ActionTriggerCategory.Composite;
            case 1:
                return DorneRioBuilder.ActionTriggerCategory.More;
            case 2:
                return DorneRioBuilder.ActionTriggerCategory.PhoneAndMessaging;
            case 3:
                return DorneRioBuilder.ActionTriggerCategory.Debug;
            case 4:
                return DorneRioBuilder.ActionTriggerCategory.Debug;
            case 5:
                return DorneRioBuilder.ActionTriggerCategory.Location;
            case 6:
                return DorneRioBuilder.ActionTriggerCategory.More;
            case 7:
                // Uses the same lock-dependent category as type 0. Types 0 and 7 are also the only
                // types that getLockedFeature maps to a feature.
                return this.isLocked() ? DorneRioBuilder.ActionTriggerCategory.Locked : DorneRioBuilder.ActionTriggerCategory.Screen;
            case 8:
                return DorneRioBuilder.ActionTriggerCategory.Screen;
            case 9:
                return DorneRioBuilder.ActionTriggerCategory.Data;
            case 10:
                return DorneRioBuilder.ActionTriggerCategory.Debug;
            case 11:
                return DorneRioBuilder.ActionTriggerCategory.Apps;
            case 12:
                return DorneRioBuilder.ActionTriggerCategory.Screen;
            case 13:
                return DorneRioBuilder.ActionTriggerCategory.More;
            case 14:
                return DorneRioBuilder.ActionTriggerCategory.Apps;
            case 15:
                return DorneRioBuilder.ActionTriggerCategory.Sound;
            case 16:
                return DorneRioBuilder.ActionTriggerCategory.System;
            case 17:
                return DorneRioBuilder.ActionTriggerCategory.Apps;
            case 18:
                return DorneRioBuilder.ActionTriggerCategory.PhoneAndMessaging;
            case 19:
                return DorneRioBuilder.ActionTriggerCategory.PhoneAndMessaging;
            case 20:
                return DorneRioBuilder.ActionTriggerCategory.Data;
            case 21:
                return DorneRioBuilder.ActionTriggerCategory.Bluetooth;
            case 22:
                return DorneRioBuilder.ActionTriggerCategory.Debug;
            case 23:
                return DorneRioBuilder.ActionTriggerCategory.Screen;
            case 24:
                return DorneRioBuilder.ActionTriggerCategory.Screen;
            case 25:
                return DorneRioBuilder.ActionTriggerCategory.Sound;
            case 26:
                return DorneRioBuilder.ActionTriggerCategory.Sound;
            case 27:
                return DorneRioBuilder.ActionTriggerCategory.Sound;
            case 28:
                return DorneRioBuilder.ActionTriggerCategory.Sound;
            default:
                return DorneRioBuilder.ActionTriggerCategory.Screen;
        }
    }

    /**
     * Each Debug-category type (3, 4, 10 and 22) uses the shared debug icon. getSmallIconResId
     * keeps the same case numbers and returns the *_small drawables.
     */
    @Override
    public final Integer getIconResId() {
        switch(this.actionType) {
            case 0:
                return R.drawable.ic_action_composite;
            case 1:
                return R.drawable.ic_action_car_mode;
            case 2:
                return R.drawable.ic_action_call;
            case 3:
                return R.drawable.ic_trigger_action_debug;
            case 4:
                return R.drawable.ic_trigger_action_debug;
            case 5:
                return R.drawable.ic_action_gps;
            case 6:
                return R.drawable.ic_action_enable_disable_rule;
            case 7:
                return R.drawable.ic_action_screen_lock;
            case 8:
                return R.drawable.ic_action_rotate;
            case 9:
                return R.drawable.ic_action_sync;
            case 10:
                return R.drawable.ic_trigger_action_debug;
            case 11:
                return R.drawable.ic_action_application_kill;
            case 12:
                return R.drawable.ic_action_home_screen;
            case 13:
                return R.drawable.ic_action_launch_intent;
            case 14:
                return R.drawable.ic_action_open_url;
            case 15:
                return R.drawable.ic_action_play_sound;
            case 16:
                return R.drawable.ic_action_boot;
            case 17:
                return R.drawable.ic_action_run_shortcut;
            case 18:
                return R.drawable.ic_action_send_gmail;
            case 19:
                return R.drawable.ic_action_sms;
            case 20:
                return R.drawable.ic_action_airplane;
            case 21:
                return R.drawable.ic_action_bluetooth;
            case 22:
                return R.drawable.ic_trigger_action_debug;
            case 23:
                return R.drawable.ic_action_brightness;
            case 24:
                return R.drawable.ic_action_screen_timeout;
            case 25:
                return R.drawable.ic_action_sound_mode;
            case 26:
                return R.drawable.ic_action_speaker;
            case 27:
                return R.drawable.ic_action_set_volume;
            case 28:
                return R.drawable.ic_action_set_volume_single;
            default:
                return R.drawable.ic_action_set_wallpaper;
        }
    }

    /**
     * Only types 0 and 7 name a locked feature; every other type, out-of-range values included,
     * takes the superclass answer.
     */
    @Override
    public VersionConfig.LockedFeature getLockedFeature() {
        switch(this.actionType) {
            case 0:
                return VersionConfig.LockedFeature.CompositeAction;
            case 7:
                return VersionConfig.LockedFeature.EnableDisableScreenLockAction;
            default:
                return super.getLockedFeature();
        }
    }

    /**
     * Types that need several permissions get a new ArrayList, filled in a fixed order, on each
     * call. Types that need one go through ActionUtils.singletonList, and unlisted types fall back
     * to the superclass list.
     */
    @Override
    public ArrayList getRequiredPermissions() {
        switch(this.actionType) {
            // Types 2 and 19 both add READ_CONTACTS and differ only in their first permission:
            // CALL_PHONE for type 2 and SEND_SMS for type 19.
            case 2: {
                ArrayList permissions = new ArrayList();
                permissions.add("android.permission.CALL_PHONE");
                permissions.add("android.permission.READ_CONTACTS");
                return permissions;
            }
            case 7:
                return ActionUtils.singletonList("android.permission.DISABLE_KEYGUARD");
            case 8:
                return ActionUtils.singletonList("android.permission.WRITE_SETTINGS");
            case 19: {
                ArrayList permissions = new ArrayList();
                permissions.add("android.permission.SEND_SMS");
                permissions.add("android.permission.READ_CONTACTS");
                return permissions;
            }
            case 23:
                return ActionUtils.singletonList("android.permission.WRITE_SETTINGS");
            case 24:
                return ActionUtils.singletonList("android.permission.WRITE_SETTINGS");
            // Type 25 lists three names: WRITE_SETTINGS, a permission name outside the
            // android.permission namespace, and notification-policy access. Types 27 and 28 repeat
            // the last two.
            case 25: {
                ArrayList permissions = new ArrayList();
                permissions.add("android.permission.WRITE_SETTINGS");
                permissions.add("dornerio.permission.NOTIFICATION_ACCESS");
                permissions.add("android.permission.ACCESS_NOTIFICATION_POLICY");
                return permissions;
            }
            case 27: {
                ArrayList permissions = new ArrayList();
                permissions.add("dornerio.permission.NOTIFICATION_ACCESS");
                permissions.add("android.permission.ACCESS_NOTIFICATION_POLICY");
                return permissions;
            }
            case 28: {
                ArrayList permissions = new ArrayList();
                permissions.add("dornerio.permission.NOTIFICATION_ACCESS");
                permissions.add("android.permission.ACCESS_NOTIFICATION_POLICY");
                return permissions;
            }
            // Only an actionType of exactly 29 gets SET_WALLPAPER. In the other switches 29 has no
            // case of its own and takes the default branch.
            case 29:
                return ActionUtils.singletonList("android.permission.SET_WALLPAPER");
            default:
                return super.getRequiredPermissions();
        }
    }

    /**
     * Uses the same case numbers as getIconResId and returns the *_small variant for each type.
     */
    @Override
    public final Integer getSmallIconResId() {
        switch(this.actionType) {
            case 0:
                return R.drawable.ic_action_composite_small;
            case 1:
                return R.drawable.ic_action_car_mode_small;
            case 2:
                return R.drawable.ic_action_call_small;
            case 3:
                return R.drawable.ic_trigger_action_debug_small;
            case 4:
                return R.drawable.ic_trigger_action_debug_small;
            case 5:
                return R.drawable.ic_action_gps_small;
            case 6:
                return R.drawable.ic_action_enable_disable_rule_small;
            case 7:
                return R.drawable.ic_action_screen_lock_small;
            case 8:
                return R.drawable.ic_action_rotate_small;
            case 9:
                return R.drawable.ic_action_sync_small;
            case 10:
                return R.drawable.ic_trigger_action_debug_small;
            case 11:
                return R.drawable.ic_action_application_kill_small;
            case 12:
                return R.drawable.ic_action_home_screen_small;
            case 13:
                return R.drawable.ic_action_launch_intent_small;
            case 14:
                return R.drawable.ic_action_open_url_small;
            case 15:
                return R.drawable.ic_action_play_sound_small;
            case 16:
                return R.drawable.ic_action_boot_small;
            case 17:
                return R.drawable.ic_action_run_shortcut_small;
            case 18:
                return R.drawable.ic_action_send_gmail_small;
            case 19:
                return R.drawable.ic_action_sms_small;
            case 20:
                return R.drawable.ic_action_airplane_small;
            case 21:
                return R.drawable.ic_action_bluetooth_small;
            case 22:
                return R.drawable.ic_trigger_action_debug_small;
            case 23:
                return R.drawable.ic_action_brightness_small;
            case 24:
                return R.drawable.ic_action_screen_timeout_small;
            case 25:
                return R.drawable.ic_action_sound_mode_small;
            case 26:
                return R.drawable.ic_action_speaker_small;
            case 27:
                return R.drawable.ic_action_set_volume_small;
            case 28:
                return R.drawable.ic_action_set_volume_single_small;
            default:
                return R.drawable.ic_action_set_wallpaper_small;
        }
    }

    /**
     * Type 25 is the only type that forces true; every other type defers to the superclass.
     */
    @Override
    public boolean requiresSpecialHandling() {
        switch(this.actionType) {
            case 25:
                return true;
            default:
                return super.requiresSpecialHandling();
        }
    }

    /**
     * Type 3 is shown only in debug mode, the same test that isAvailable applies to it; other
     * types defer to the superclass.
     */
    @Override
    public boolean isVisible() {
        switch(this.actionType) {
            case 3:
                return AppUtils3.isDebugMode();
            default:
                return super.isVisible();
        }
    }

    @Override
    public final boolean isAvailable() {
        // The Context in AppContextHolder.appContext may be null. Cases that need it (5 and 21) then report unavailable
        // rather than throwing.
        switch(this.actionType) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                // Types 2 and 19 ask the inherited hasHardwareFeature for
                // "android.hardware.telephony", so devices without that feature report both types
                // as unavailable.
                return this.hasHardwareFeature("android.hardware.telephony");
            case 3:
                return AppUtils3.isDebugMode();
            case 4:
                return AppUtils3.isDebugMode();
            case 5: {
                Context context = AppContextHolder.appContext;
                boolean supported = false;
                if (context != null) {
                    try {
                        // The GPS toggle needs a "gps" location provider plus either an exported
                        // settings widget or root access; the root check runs only when the widget
                        // is not exported. Any exception raised while querying the location
                        // service is logged as an error and leaves supported false.
                        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService("location");
                        if (locationManager.getAllProviders().contains("gps")
                                && (AppUtils2.isSettingsWidgetExported(AppContextHolder.appContext) || AppUtils3.hasRootAccess())) {
                            supported = true;
                        }
                    } catch (Exception e) {
                        AppLog.log(LogServices.LogSeverity.Error, "EnableDisableGPSActionBuilder.isSuppertedOnDevice", e);
                    }
                }
                return supported;
            }
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 9:
                return true;
            case 10:
                // Type 10 is never offered, whatever the device.
                return false;
            case 11:
                // Types 11, 16 and 20 depend on root access alone.
                return AppUtils3.hasRootAccess();
            case 12:
                return true;
            case 13:
                // Types 13, 14 and 17 are withheld when AppUtils3.isRestrictedEdition() reports
                // true.
                return !AppUtils3.isRestrictedEdition();
            case 14:
                return !AppUtils3.isRestrictedEdition();
            case 15:
                return true;
            case 16:
                return AppUtils3.hasRootAccess();
            case 17:
                return !AppUtils3.isRestrictedEdition();
            case 18:
                // A new AccountsLov is built on every call. The type is available only when it
                // holds at least one entry, so zero accounts means unavailable.
                return (new AccountsLov()).size() > 0;
            case 19:
                return this.hasHardwareFeature("android.hardware.telephony");
            case 20:
                return AppUtils3.hasRootAccess();
            case 21: {
                Context context = AppContextHolder.appContext;
                // The null test comes first, so a missing Context yields false instead of a
                // NullPointerException from getPackageManager.
                return context != null && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth");
            }
            case 22:
                // Both conditions must hold; when debug mode is off, the root check is not run at
                // all.
                return AppUtils3.isDebugMode() && AppUtils3.hasRootAccess();
            case 23:
                return true;
            case 24:
                return true;
            case 25:
                return true;
            case 26:
                return true;
            case 27:
                return true;
            case 28:
                return true;
            default:
                // Every value outside 0 to 28 lands here. It is available unless
                // Build.MANUFACTURER equals "Amazon" ignoring case, so both "amazon" and "AMAZON"
                // give false.
                return !Build.MANUFACTURER.equalsIgnoreCase("Amazon");
        }
    }
}
