/*
 * Checks, on each broadcast it receives, whether the app's service process is running. If it is,
 * the monitor is scheduled again; if not, the service is started.
 */
package ixriNor.mainPackage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.core.AppLog;
import app.core.AppUtils3;


public class ServiceMonitorReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The shared context is overwritten on every broadcast.
        AppContextHolder.appContext = context.getApplicationContext();
        boolean started = false;

        ActivityManager manager = (ActivityManager) (context.getApplicationContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        // Integer.MAX_VALUE asks for the full list of running services.
        List<ActivityManager.RunningServiceInfo> processes = manager.getRunningServices(Integer.MAX_VALUE);

        // Now get the process list
        if (processes != null) {
            // The name depends on isFreeVersion() and must equal the process name the service runs
            // under.
            String processName = AppUtils3.isFreeVersion() ? "com.dornerio.service" : "com.automateitpro.service";
            // Read out the process names
            for (int i = 0; i < processes.size(); i++) {
                String name = processes.get(i).process;
                if (processName.equals(name) &&
                        processes.get(i).pid != 0) {
                    // Only the running path schedules the monitor again. The restart path leaves
                    // that to the service startup.
                    DorneRioService.scheduleServiceMonitor(context.getApplicationContext());
                    started = true;
                    break;
                }
            }
        }

        if (!started) {
            AppLog.debug("Restarting killed service...");
            DorneRioServiceStartup.startDorneRioService(context, false, false);
        } else {
            AppLog.verbose("Service is running. no need to start it");
        }
    }
}
