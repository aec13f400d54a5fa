/*
 * Broadcast receiver that runs a Nigel sensor action through NigelServiceManager, using the sensor
 * name and value taken from the intent extras.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppLog;
import app.core.NigelServiceManager;


/**
 * Handles intents that ask to execute a Nigel sensor with a given value.
 */
public class ExecuteNigelSensorHandler extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {

        try {
            // The shared application context is overwritten on every broadcast.
            AppContextHolder.appContext = context.getApplicationContext();
            final String sensorName = intent.getStringExtra("extra_sensor_name");
            final String sensorValue = intent.getStringExtra("extra_sensor_value");
            // Both extras are required; if either is missing, nothing runs and an error is logged.
            if ((null != sensorName) && (null != sensorValue)) {
                AppLog.debug("Executing Nigel sensor [" + sensorName + ": " + sensorValue + "]");
                NigelServiceManager.executeSensorAction(context, sensorName, sensorValue);
            } else {
                AppLog.error("Can't execute Nigel sensor"
                        + " [" + sensorName + ": " + sensorValue + "]");
            }
        } catch (final Exception e) {
            // Any exception is caught and logged, so a failing sensor action does not propagate
            // out of onReceive.
            AppLog.log(LogServices.LogSeverity.Error, "Error executing Nigel sensor", e);
        }
    }
}
