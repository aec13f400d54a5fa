/*
 * Decides whether to start DorneRioService and, if so, requests it. It first fills the shared
 * application context when none is set. On beta builds it then requires a stored value equal to a
 * SHA-1 hex of the device's android_id. Boot starts follow the start-on-boot setting and manual
 * starts always proceed. Other starts proceed only when no manual-stop flag is cached; that flag
 * is set when boot start is off and cleared on each start.
 */
package app.listeners;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.AppLog;
import androidx.core.content.ContextCompat;
import app.tasks.ActionUtils;

import ixriNor.mainPackage.DorneRioService;
import ixriNor.mainPackage.DorneRioServiceStartup;

import java.security.MessageDigest;


public final class ServiceStarter implements Runnable {
    public final boolean alarm;
    public final boolean boot;
    public final Context context;
    public final boolean manual;

    public ServiceStarter(Context context, boolean boot, boolean manual, boolean alarm) {
        this.context = context;
        this.boot = boot;
        this.manual = manual;
        this.alarm = alarm;
    }

    @Override
    public final void run() {
        boolean shouldStart = false;
        Context appContext = AppContextHolder.appContext;
        Context context = this.context;
        // Only an unset shared context is filled; an existing one is kept.
        if (appContext == null) {
            AppContextHolder.appContext = context.getApplicationContext();
        }
        boolean boot = this.boot;
        boolean manual = this.manual;
        boolean alarm = this.alarm;
        AppLog.debug("Start Service Called {Boot=" + boot + ", Manual=" + manual + ", Alarm=" + alarm + "}");
        if (context.getResources().getBoolean(R.bool.beta)) {
            String string = context.getString(R.string.setting_device_hash_for_beta);
            Object pref = AppUtils.getPref(context, "SettingsCollection", string, null);
            // A beta build with no stored hash never starts the service.
            if (pref == null) {
                AppLog.debug("Beta version service is not started. Beta not activated by user");
                return;
            }
            string = Settings.Secure.getString(context.getContentResolver(), "android_id");
            String str = null;
            if (string != null) {
                try {
                    MessageDigest instance = MessageDigest.getInstance("SHA-1");
                    instance.update(string.getBytes());
                    byte[] digest = instance.digest();
                    StringBuffer stringBuffer = new StringBuffer();
                    for (byte b : digest) {
                        // Each byte is written in hex without zero padding, so bytes 0x0A and 0xFF
                        // give "aff", not "0aff". The stored value must use the same form to
                        // match.
                        stringBuffer.append(Integer.toHexString(b & 255));
                    }
                    str = stringBuffer.toString();
                } catch (Exception e) {
                    // If hashing throws, the error is logged and str stays null.
                    ActionUtils.logError("Error creating string hash {", string, "}", e);
                }
            }
            // Any difference between the stored value and the computed hash stops the start.
            if (((String) pref).compareTo(str) != 0) {
                AppLog.debug("Beta version service is not started. Beta not activated by user");
                return;
            }
        }
        if (boot) {
            Object startOnBootPref = AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_start_service_on_boot), Boolean.valueOf(true));
            boolean startOnBoot = ((Boolean) startOnBootPref).booleanValue();
            if (!startOnBoot) {
                AppUtils2.putCachedValue(context, "DorneRio.Service.ManualStop", Boolean.valueOf(true));
            }
            // This reads as (startOnBoot && isKddi()) ? isBootStartAllowed(context) : startOnBoot.
            // With the setting on and isKddi true, isBootStartAllowed decides. With the setting on
            // otherwise, the result is true; with the setting off, it is false.
            shouldStart = startOnBoot && AppUtils3.isKddi() ? AppHelpers.isBootStartAllowed(context) : startOnBoot;
        } else if (manual || AppUtils2.getCachedValue(context, "DorneRio.Service.ManualStop") == null) {
            shouldStart = true;
        }
        if (shouldStart) {
            AppUtils2.removeCachedValue(context, "DorneRio.Service.ManualStop");
            // duringBoot is a static set before the start request, so it records whether this
            // start came from boot.
            DorneRioServiceStartup.duringBoot = boot;
            Intent intent = new Intent(context, DorneRioService.class);
            AppLog.debug("DorneRioServiceStartup::initialize (alarm=" + alarm + ")");
            // From API 26 the start goes through ContextCompat.startForegroundService instead of
            // a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppLog.debug("DorneRioServiceStartup::initialize (startForegroundService...)");
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
            // This is logged once the request is made, not once the service is running.
            AppLog.log(LogServices.LogSeverity.Info, "Requesting Service startup succeeded");
        }
    }
}
