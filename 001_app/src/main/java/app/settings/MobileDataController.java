/*
 * Changes radio settings for an automation action picked by mode: 0 switches GPS, 1 enables,
 * disables or toggles mobile data, and any other mode flips preferred_network_mode. GPS and data
 * changes go through NetworkSettingCommands, which asks buildSettingCommand for a shell "settings
 * put" line. That object's inherited executeRootCommands is then called. Current data state is
 * read by reflection on ConnectivityManager, with TelephonyManager as the fallback.
 */
package app.settings;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Actions.automateitextension.MessageHandler;
import DorneRio.Services.LogServices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.core.AppLog;
import app.tasks.ActionUtils;

public final class MobileDataController {
    public final int mode;

    public MobileDataController(int mode) {
        this.mode = mode;
    }

    public static String buildSettingCommand(MessageHandler.SettingType type, String key, String value) {
        String typeName;
        StringBuilder builder = new StringBuilder("settings put ");

        // Maps the enum's declaration position to a settings namespace; any ordinal past 1 becomes
        // system, so reordering the enum changes the command.
        switch (type.ordinal()) {
            case 0:  // secure
                typeName = "secure";
                break;
            case 1:  // global
                typeName = "global";
                break;
            default:
                typeName = "system";
                break;
        }

        // e.g. secure, location_providers_allowed and +gps give "settings put secure
        // location_providers_allowed +gps".
        ActionUtils.appendFour(builder, typeName, " ", key, " ");
        String command = builder.append(value).toString();

        // The command is returned as is only when an application context is set and
        // /system/framework/settings.jar exists. Otherwise, or if the check throws, it is wrapped
        // in an echo that prints it without running it.
        boolean isValid = false;
        try {
            if (AppContextHolder.appContext != null) {
                File f = new File("/system/framework/settings.jar");
                isValid = f.exists();
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error checking for settings.jar", e);
        }

        if (isValid) {
            return command;
        } else {
            return ActionUtils.joinThree("echo \"can't run command ", command, "\"");
        }
    }

    public static boolean isMobileDataEnabled(Context context) throws Exception {
        try {
            ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
            // getDeclaredMethod throws rather than returning null, so a missing method arrives as
            // NoSuchMethodException and takes the TelephonyManager route.
            Method method = connectivityManager.getClass().getDeclaredMethod("getMobileDataEnabled");
            if (method != null) {
                return (Boolean) method.invoke(connectivityManager);
            }
        } catch (NoSuchMethodException e) {
            return isDataEnabledTelephony(context);
        } catch (IllegalAccessException e) {
            return isDataEnabledTelephony(context);
        } catch (IllegalArgumentException e) {
            return isDataEnabledTelephony(context);
        } catch (InvocationTargetException e) {
            return isDataEnabledTelephony(context);
        }

        throw new Exception("Failed getting current mobile data state");
    }

    public static boolean isDataEnabledTelephony(Context context) throws Exception {
        try {
            TelephonyManager tm =
                (TelephonyManager)context.getApplicationContext().getSystemService("phone");
            // A null TelephonyManager, or any reflection failure (which is logged), ends in the
            // exception below; the toggle branch of handleCommand catches it.
            if (tm != null) {
                Method method = tm.getClass().getDeclaredMethod("getDataEnabled");
                if (method != null) {
                    return (Boolean) method.invoke(tm);
                }
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting mobile data state", e);
        }

        throw new Exception("Failed getting current mobile data state (TM)");
    }

    public void handleCommand(Context context, String param) {
        boolean enabled;
        switch (mode) {
            // param goes through Boolean.parseBoolean, so only a case-insensitive "true" enables
            // GPS; null or any other text disables it.
            case 0:
                // GPS mode
                enabled = Boolean.parseBoolean(param);
                AppLog.debug("Setting GPS state to [" + enabled + "]");
                NetworkSettingCommands gpsCommands = new NetworkSettingCommands(this, enabled, 0);
                gpsCommands.executeRootCommands();
                break;
            // Only the exact, case-sensitive strings Enable, Disable and Toggle act; null and
            // other values are logged and change nothing.
            case 1:
                // Mobile data mode
                if (param == null) {
                    AppLog.log(LogServices.LogSeverity.Warning, "No mobile data mode provided");
                } else if ("Enable".equals(param)) {
                    setMobileData(true);
                } else if ("Disable".equals(param)) {
                    setMobileData(false);
                } else if ("Toggle".equals(param)) {
                    try {
                        // Toggle reads the live state first; if both reflection routes fail, the
                        // error is logged and data is left as it was.
                        boolean current = isMobileDataEnabled(context);
                        setMobileData(!current);
                    } catch (Exception e) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error toggling mobile data", e);
                    }
                } else {
                    AppLog.warning("Unrecognized mobile data action requested (" + param + ")");
                }
                break;
            default:
                // Network mode toggle
                AppLog.debug("Handling set network mode message (" + param + ")");
                // -1 is the default when the setting is absent; only 0 maps to 1, so every other
                // value, -1 included, writes 0. e.g. old 2 gives new 0, old 0 gives new 1.
                int oldMode = android.provider.Settings.Secure.getInt(
                    context.getContentResolver(), "preferred_network_mode", -1);

                int newMode = (oldMode == 0) ? 1 : 0;
                // This write happens before the su step and is not undone if that step fails.
                android.provider.Settings.Secure.putInt(
                    context.getContentResolver(), "preferred_network_mode", newMode);

                Process su = null;
                try {
                    // Commands go to the su process's standard input, each ending in a newline;
                    // "exit" ends the shell so waitFor can return.
                    su = Runtime.getRuntime().exec("su");
                    DataOutputStream os = new DataOutputStream(su.getOutputStream());
                    os.writeBytes("echo -n " + newMode + " > /data/misc/rild_ril.prefer.network.select-type\n");
                    os.flush();
                    os.writeBytes("exit\n");
                    os.flush();
                    su.waitFor();
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error,
                        "error setting data/misc/rild_ril.prefer.network.select-type", e);
                } finally {
                    if (su != null) {
                        su.destroy();
                    }
                }

                int updatedMode = android.provider.Settings.Secure.getInt(
                    context.getContentResolver(), "preferred_network_mode", -1);
                AppLog.debug("Handling set network mode message (before: " + oldMode + ", after: " + updatedMode + ")");

                TelephonyManager tm =
                    (TelephonyManager)context.getApplicationContext().getSystemService("phone");
                AppLog.debug("getNetworkType: " + tm.getNetworkType());
                break;
        }
    }

    /**
     * Both directions go through a kind-1 NetworkSettingCommands, which sets global mobile_data to
     * 1 or 0.
     */
    public void setMobileData(boolean enabled) {
        AppLog.debug("Setting data state to [" + enabled + "]");
        new NetworkSettingCommands(this, enabled, 1).executeRootCommands();
    }
}
