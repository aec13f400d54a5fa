/*
 * Bundles several simple built-in actions into one class, chosen by the kind integer given at
 * construction: 0 wifi state, 1 shutdown, 2 start application, 3 text to speech, 4 vibrate, and
 * any other value wear vibrate. Every overridden getter switches on kind with this same mapping,
 * so a new kind needs a matching case in each switch, or it falls into the wear vibrate defaults.
 * createInstance returns the task object for the kind, and isAvailable performs a per-kind device
 * check. Only kinds 2 and 3 override requiresSetup, and only kind 2 builds its own permission
 * list.
 */
package actions;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import app.tasks.SystemSettingAction;
import tasks.BuiltInAction;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;

import java.util.ArrayList;

import app.collections.TextToSpeechLanguagesLov;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppUtils3;

import builders.ActionFeature;


public final class StandardAction extends ActionFeature {

    /**
     * Fixed at construction. Any value outside 0 to 4, including negatives, behaves as wear
     * vibrate in every method.
     */
    public final int kind;

    public StandardAction(int kind) {
        super();

        this.kind = kind;
    }

    @Override
    public final Object createInstance() {
        switch(kind) {
            // Kinds 0, 1 and 4, plus the default, map to built-in tasks with distinct codes. Kind
            // 2 gets a start-application task and kind 3 a system setting task.
            case 0: return new BuiltInAction(26);
            case 1: return new BuiltInAction(27);
            case 2: return new app.tasks.StartApplicationAction();
            case 3: return new SystemSettingAction(3);
            case 4: return new BuiltInAction(28);
            default: return new BuiltInAction(29);
        }
    }

    @Override
    public final String getInternalName() {
        switch(kind) {
            case 0: return "Set Wifi State Action";
            case 1: return "Shutdown Device Action";
            case 2: return "Start Application Action";
            case 3: return "Text to Speach Action";
            case 4: return "Vibrate Action";
            default: return "Wear Vibrate Action";
        }
    }

    @Override
    public final int getDescriptionResId() {
        switch(kind) {
            case 0: return R.string.action_desc_set_wifi_state_action_default;
            case 1: return R.string.action_desc_shutdown_device_action_default;
            case 2: return R.string.action_desc_start_application_action_default;
            case 3: return R.string.trigger_desc_text_to_speech_trigger_default;
            case 4: return R.string.action_desc_vibrate_action_default;
            default: return R.string.action_desc_wear_vibrate_action_default;
        }
    }

    @Override
    public final int getDisplayNameResId() {
        switch (kind) {
            case 0: return R.string.action_display_name_set_wifi_state_action;
            case 1: return R.string.action_display_name_shutdown_device_action;
            case 2: return R.string.action_display_name_start_application_action;
            case 3: return R.string.trigger_display_name_text_to_speech_trigger;
            case 4: return R.string.action_display_name_vibrate_action;
            default: return R.string.action_display_name_wear_vibrate_action;
        }
    }

    @Override
    public final DorneRioBuilder.ActionTriggerCategory getCategory() {
        switch (kind) {
            case 0: return DorneRioBuilder.ActionTriggerCategory.Wifi;
            case 1: return DorneRioBuilder.ActionTriggerCategory.System;
            case 2: return DorneRioBuilder.ActionTriggerCategory.Apps;
            case 3: return DorneRioBuilder.ActionTriggerCategory.Sound;
            case 4: return DorneRioBuilder.ActionTriggerCategory.More;
            default: return DorneRioBuilder.ActionTriggerCategory.Wear;
        }
    }

    @Override
    public final Integer getIconResId() {
        switch (kind) {
            case 0: return R.drawable.ic_action_wifi;
            case 1: return R.drawable.ic_action_shutdown;
            case 2: return R.drawable.ic_action_application_start;
            case 3: return R.drawable.ic_action_text_to_speech;
            case 4: return R.drawable.ic_action_vibrate;
            default: return R.drawable.ic_action_wear_vibrate;
        }
    }

    @Override
    public ArrayList<String> getRequiredPermissions() {
        switch (kind) {
            case 2: {
                ArrayList<String> result = new ArrayList<>();
                // On API 29 (Q) and later, start application asks for USE_FULL_SCREEN_INTENT. On
                // older versions it returns an empty list rather than the base class list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result.add(Manifest.permission.USE_FULL_SCREEN_INTENT);
                }
                return result;
            }
            // All other kinds inherit the base class permission list.
            default: return super.getRequiredPermissions();
       }
    }

    @Override
    public final Integer getSmallIconResId() {
        switch (kind) {
            case 0: return R.drawable.ic_action_wifi_small;
            case 1: return R.drawable.ic_action_shutdown_small;
            case 2: return R.drawable.ic_action_application_start_small;
            case 3: return R.drawable.ic_action_text_to_speech_small;
            case 4: return R.drawable.ic_action_vibrate_small;
            default: return R.drawable.ic_action_wear_vibrate_small;
        }
    }

    @Override
    public boolean requiresSetup() {
        switch (kind) {
            // Start application and text to speech report that setup is needed. Other kinds defer
            // to the base class.
            case 2: return true;
            case 3: return true;
            default: return super.requiresSetup();
        }
    }

    @Override
    public final boolean isAvailable() {
        switch(kind) {
            case 0: {
                // A missing app context reports unavailable instead of throwing below.
                if (AppContextHolder.appContext == null) {
                    return false;
                }
                try {
                    // Check for Wifi hardware.
                    PackageManager pm = AppContextHolder.appContext.getPackageManager();
                    // Checks run in order: wifi hardware, then the wifi service, then the package
                    // test below. Any exception is logged and reported as unavailable.
                    if (!pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                        return false;
                    }
                    WifiManager wifiManager = (WifiManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager == null) {
                        return false;
                    }

                    // From Android Q on, other than Play Store builds need the hotspot and tethering plugin installed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !AppUtils3.isPlayStoreBuild()) {
                        // On those builds, availability equals whether that package is installed.
                        // Otherwise it is true.
                        return AppUtils.isPackageInstalled(AppContextHolder.appContext, "com.lorlara.automateithotspotandtetheringplugin");
                    }

                    return true;
                } catch (Exception ex) {
                    AppLog.logException(LogServices.LogSeverity.Error, "SetWifiStateActionBuilder.isSupportedOnDevice", ex);
                }
                return false;
            } case 1: {
                // Shutdown is offered only with root access.
                return AppUtils3.hasRootAccess();
            } case 2: {
                // Available unless AppUtils3.isKddi() returns true.
                return !AppUtils3.isKddi();
            } case 3: {
                // The language initialisation runs as a side effect of this check. Text to speech
                // is reported available regardless of its outcome.
                TextToSpeechLanguagesLov.initSupportedLanguages(false);
                return true;
            } case 4:{
                if (AppContextHolder.appContext == null) {
                    return false;
                }
                Vibrator vibrator = (Vibrator) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Available whenever a vibrator service object is returned. Whether the hardware
                // can actually vibrate is not checked.
                return vibrator != null;
            } default:
                return true;
        }
    }
}
