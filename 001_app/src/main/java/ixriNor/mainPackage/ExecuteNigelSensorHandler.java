package ixriNor.mainPackage;

import DorneRio.Services.LogServices$LogSeverity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.Logger2;
import app.core.NigelServiceManager;

import kotlin.collections.a_2;

/**
 * Handles intents that ask to execute a Nigel sensor with a given value.
 */
public class ExecuteNigelSensorHandler extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {

        try {
            a_2.a = context.getApplicationContext();
            final String sensorName = intent.getStringExtra("extra_sensor_name");
            final String sensorValue = intent.getStringExtra("extra_sensor_value");
            if ((null != sensorName) && (null != sensorValue)) {
                Logger2.debug("Executing Nigel sensor [" + sensorName + ": " + sensorValue + "]");
                NigelServiceManager.executeSensorAction(context, sensorName, sensorValue);
            } else {
                Logger2.error("Can't execute Nigel sensor"
                        + " [" + sensorName + ": " + sensorValue + "]");
            }
        } catch (final Exception e) {
            Logger2.log(LogServices$LogSeverity.Error, "Error executing Nigel sensor", e);
        }
    }
}
