/*
 * Holds a sensor trigger's settings: sensor type, sampling rate, sensitivity, time and an optional
 * reference SensorState. It converts them to and from tag-delimited text such as
 * "<SENSOR_TYPE>1</SENSOR_TYPE><SAMPLING_RATE>3</SAMPLING_RATE>…". deserialize sets enabled and
 * valid together, and toString writes "NULL" unless both are true, so a failed read serializes
 * back as "NULL". The state's id is resolved through SensorDescriptor's registry, so that registry
 * must contain the sensor type before a stored state can be read.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.core.AppHelpers;
import app.core.AppLog;

import java.util.HashMap;

public final class SensorTrigger {
    /**
     * enabled and valid are false after construction, and only deserialize changes them, always
     * together.
     */
    public boolean enabled;
    public SensorState state;
    public Integer sensorType;
    public int samplingRate;
    public int sensitivity;
    public double time;
    public boolean valid;

    public SensorTrigger()
    {
        // These defaults remain when deserialize receives "NULL" or returns before reading the
        // numeric tags.
        this.samplingRate = 3;
        this.sensitivity = 5;
        this.time = 1.0;
        this.enabled = false;
        this.valid = false;
    }

    /**
     * "NULL" leaves every field untouched. The type comes from SENSOR_TYPE, or else from
     * SENSOR_NAME matched against the device's sensors. After that SAMPLING_RATE, SENSITIVITY and
     * TIME must be present and numeric, because valueOf throws on a missing or non-numeric value.
     */
    public void deserialize(String sensorDefinition) {
        String sensorTypeText = null;
        if ("NULL".compareTo(sensorDefinition) != 0) {
            sensorTypeText = AppHelpers.substringBetween("<SENSOR_TYPE>", "</SENSOR_TYPE>", sensorDefinition);
            if (sensorTypeText != null) {
                this.sensorType = Integer.valueOf(sensorTypeText);
            }
            else {
                // Without a type tag, the sensor is found by name among all device sensors.
                final String sensorName = AppHelpers.substringBetween("<SENSOR_NAME>", "</SENSOR_NAME>", sensorDefinition);
                if (sensorName == null) {
                    AppLog.log(LogServices.LogSeverity.Warning, "Can't deserialize sensor type for {sensor name is empty}");
                    this.enabled = (this.valid = false);
                    return;
                }
                // Reading the registry makes sure the sensor descriptors are initialized
                final HashMap sensors = SensorDescriptor.sensors;
                // Look up the sensor type by the sensor's name
                Integer typeByName = null;
                final Context context = AppContextHolder.appContext;
                if (context != null) {
                    // The first sensor whose name matches exactly, case-sensitively, supplies the
                    // type; with no context, typeByName stays null and the read fails below.
                    for (final Sensor sensor : ((SensorManager)context.getApplicationContext().getSystemService("sensor")).getSensorList(Sensor.TYPE_ALL)) {
                        if (sensor.getName().compareTo(sensorName) == 0) {
                            typeByName = sensor.getType();
                            break;
                        }
                    }
                }
                this.sensorType = typeByName;
                if (this.sensorType == null) {
                    AppLog.warning("Can't deserialize sensor type for {" + sensorName + "}");
                    this.enabled = (this.valid = false);
                    return;
                }
            }
            this.samplingRate = Integer.valueOf(AppHelpers.substringBetween("<SAMPLING_RATE>", "</SAMPLING_RATE>", sensorDefinition));
            this.sensitivity = Integer.valueOf(AppHelpers.substringBetween("<SENSITIVITY>", "</SENSITIVITY>", sensorDefinition));
            this.time = Double.valueOf(AppHelpers.substringBetween("<TIME>", "</TIME>", sensorDefinition));
            final String stateName = AppHelpers.substringBetween("<STATE_NAME>", "</STATE_NAME>", sensorDefinition);
            final String stateValues = AppHelpers.substringBetween("<STATE_VALUES>", "</STATE_VALUES>", sensorDefinition);
            if (stateName != null && stateValues != null) {
                // A sensorType not registered in SensorDescriptor makes getByType return null,
                // which leaves the trigger disabled and invalid.
                if (SensorDescriptor.getByType(this.sensorType) == null) {
                    AppLog.warning("Can't deserialize sensor state for sensor type {" + this.sensorType + "}");
                    this.enabled = (this.valid = false);
                    return;
                }
                // Gives -1, -2 or -3 for the record, manual or unknown names, or otherwise the
                // state's label resource id.
                final int stateType = SensorDescriptor.getByType(this.sensorType).getStateType(stateName);
                // Each piece is parsed as a float; toString ends every value with ';', e.g.
                // "0.0;0.0;9.80665;".
                final String[] splitString = AppHelpers.splitString(stateValues, ";");
                final float[] arr = new float[splitString.length];
                for (int i = 0; i < arr.length; ++i) {
                    arr[i] = Float.valueOf(splitString[i]);
                }
                this.state = new SensorState(stateName, arr, stateType);
            }
            // A trigger without state tags is still valid and enabled, since the state part is
            // optional.
            this.valid = true;
            this.enabled = true;
        }
    }

    @Override
    public String toString() {
        if (!this.enabled || !this.valid) {
            return "NULL";
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("<SENSOR_TYPE>" + this.sensorType + "</SENSOR_TYPE>");
        sb.append("<SAMPLING_RATE>" + this.samplingRate + "</SAMPLING_RATE>");
        sb.append("<SENSITIVITY>" + this.sensitivity + "</SENSITIVITY>");
        sb.append("<TIME>" + this.time + "</TIME>");
        // A null state leaves out both state tags, which deserialize reads as having no state.
        if (this.state != null) {
            sb.append("<STATE_NAME>" + this.state.stateName + "</STATE_NAME>");
            final StringBuilder stringBuilder = new StringBuilder("<STATE_VALUES>");
            final SensorState state = this.state;
            final StringBuilder valuesText = new StringBuilder();
            for (int i = 0; i < state.values.length; ++i) {
                valuesText.append(state.values[i] + ";");
            }
            sb.append(stringBuilder.append(valuesText.toString()).append("</STATE_VALUES>").toString());
        }
        return sb.toString();
    }
}
