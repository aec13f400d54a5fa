/*
 * Keeps a static registry, keyed by Android sensor type, of the supported sensors the device
 * actually has. Each entry holds samplingRate (used when formatting as the count of value fields),
 * a string-array resource describing those fields, and a map of named reference states.
 * initSensors builds the registry once from the static initializer when an application context
 * already exists, and again whenever the SensorRefreshListener registered there runs, because
 * state map keys are labels read from the current resources. getByType and getFieldDescription
 * read the registry, and getStateType maps a stored state name to its label resource id or to
 * negative codes.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.collections.CustomSensorLov;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class SensorDescriptor {
    /**
     * Maps Integer sensor type to SensorDescriptor; stays null if no application context existed
     * when the class was initialized.
     */
    public static HashMap sensors;
    /**
     * Keyed by the label text that addState reads, mapping to SensorState; the TreeMap keeps the
     * states sorted by that label.
     */
    public TreeMap states;
    public int sensorType;
    public int metadataResId;
    public int samplingRate;
    public boolean active;
    public boolean sensitive;

    static {
        // Without an application context no sensor is registered and no listener is added.
        if(AppContextHolder.appContext != null) {
            initSensors();
            AppUtils.registerLocaleListener(new SensorRefreshListener());
        }
    }

    /**
     * Adds a one-value state only when the sensor's maximum range is strictly above the value. For
     * example, a light sensor with a maximum of 10000 lux gets Dark, Cloudy, Full moon and
     * Sunrise, but not Overcast sky (10000 is not below the maximum), Shade, Sunlight or Sunlight
     * (Max).
     */
    public static void addStateIfInRange(final SensorDescriptor sensorDescriptor, final Sensor sensor, final String stateName, final int labelResId, final float value) {
        if (sensorDescriptor != null && sensor != null && sensor.getMaximumRange() > value) {
            sensorDescriptor.addState(stateName, new float[] { value }, labelResId);
        }
    }

    /**
     * Registers nothing and returns null when the device has no default sensor of this type;
     * otherwise the new descriptor replaces any earlier one for the same type.
     */
    public static SensorDescriptor register(final int sensorType, final int samplingRate, final int metadataResId, final boolean sensitive) {
        if (findSensor(sensorType) != null) {
            final SensorDescriptor sensorDescriptor = new SensorDescriptor();
            sensorDescriptor.sensorType = sensorType;
            sensorDescriptor.samplingRate = samplingRate;
            sensorDescriptor.metadataResId = metadataResId;
            sensorDescriptor.active = true;
            sensorDescriptor.sensitive = sensitive;
            sensorDescriptor.states = new TreeMap();
            SensorDescriptor.sensors.put(sensorType, sensorDescriptor);
            return sensorDescriptor;
        }
        return null;
    }

    /**
     * Null when no application context is set or the device has no default sensor of the type;
     * "sensor" is the system service name for the SensorManager.
     */
    public static Sensor findSensor(final int sensorType) {
        final Context context = AppContextHolder.appContext;
        if (context != null) {
            return ((SensorManager)context.getApplicationContext().getSystemService("sensor")).getDefaultSensor(sensorType);
        }
        return null;
    }

    public static SensorDescriptor getByType(final int sensorType) {
        if (SensorDescriptor.sensors.containsKey(sensorType)) {
            return (SensorDescriptor)SensorDescriptor.sensors.get(sensorType);
        }
        return null;
    }

    /**
     * index picks an entry in the sensor's metadata string array. Any failure, such as an
     * unregistered type, an index past the array or a missing context, is logged, and the
     * placeholder is returned instead, e.g. "{sensorType=1, index=2}".
     */
    public static String getFieldDescription(final int sensorType, final int index) {
        String description = "{sensorType=" + sensorType + ", index=" + index + "}";
        try {
            description = AppContextHolder.appContext.getResources().getStringArray(((SensorDescriptor)SensorDescriptor.sensors.get(sensorType)).metadataResId)[index];
        }
        catch (Exception ex) {
            AppLog.error("Error getting sensor field description " + description, ex);
        }
        return description;
    }

    /**
     * On a re-run each existing state is set to null and its map is cleared, and then the registry
     * itself is cleared and replaced by a new map, so the rebuild starts from nothing.
     */
    public static void initSensors() {
        if (SensorDescriptor.sensors != null) {
            for (final Integer type : (Set<Integer>) SensorDescriptor.sensors.keySet()) {
                final TreeMap states = ((SensorDescriptor)SensorDescriptor.sensors.get(type)).states;
                for (final String label : (Set<String>) states.keySet()) {
                    states.put(label, null);
                }
                states.clear();
            }
            SensorDescriptor.sensors.clear();
        }
        SensorDescriptor.sensors = new HashMap();
        // Accelerometer reference states are standard-gravity vectors of 9.80665 m/s² along ±z
        // (face up or down) and ±y (standing), with all zeros for free fall.
        final SensorDescriptor accelerometer = register(Sensor.TYPE_ACCELEROMETER, 3, R.array.sensor_metadata_ACCELEROMETER, true);
        if (accelerometer != null) {
            accelerometer.addState("Face up", new float[] { 0.0f, 0.0f, 9.80665f }, R.string.sensor_state_face_up);
            accelerometer.addState("Face down", new float[] { 0.0f, 0.0f, -9.80665f }, R.string.sensor_state_face_down);
            accelerometer.addState("Standing up", new float[] { 0.0f, 9.80665f, 0.0f }, R.string.sensor_state_standing_up);
            accelerometer.addState("Standing upside down", new float[] { 0.0f, -9.80665f, 0.0f }, R.string.sensor_state_standing_upside_down);
            accelerometer.addState("Free fall", new float[] { 0.0f, 0.0f, 0.0f }, R.string.sensor_state_free_fall);
        }
        final SensorDescriptor proximity = register(Sensor.TYPE_PROXIMITY, 1, R.array.sensor_metadata_PROXIMITY, false);
        if (proximity != null) {
            // Far uses the proximity sensor's own maximum range and Near uses 0; findSensor is not
            // null here because register succeeded only after finding this sensor.
            proximity.addState("Far", new float[] { findSensor(Sensor.TYPE_PROXIMITY).getMaximumRange() }, R.string.sensor_state_far);
            proximity.addState("Near", new float[] { 0.0f }, R.string.sensor_state_near);
        }
        final SensorDescriptor light = register(Sensor.TYPE_LIGHT, 1, R.array.sensor_metadata_LIGHT, false);
        if (light != null) {
            final Sensor sensor = findSensor(Sensor.TYPE_LIGHT);
            addStateIfInRange(light, sensor, "Dark", R.string.sensor_state_dark, 0.001f);
            addStateIfInRange(light, sensor, "Cloudy", R.string.sensor_state_cloudy, 100.0f);
            addStateIfInRange(light, sensor, "Full moon", R.string.sensor_state_full_moon, 0.25f);
            addStateIfInRange(light, sensor, "Overcast sky", R.string.sensor_state_overcast_sky, 10000.0f);
            addStateIfInRange(light, sensor, "Shade", R.string.sensor_state_shade, 20000.0f);
            addStateIfInRange(light, sensor, "Sunlight", R.string.sensor_state_sunlight, 110000.0f);
            addStateIfInRange(light, sensor, "Sunlight (Max)", R.string.sensor_state_sunlight_max, 120000.0f);
            addStateIfInRange(light, sensor, "Sunrise", R.string.sensor_state_sunrise, 400.0f);
        }
        // These types are registered with an empty state map.
        register(Sensor.TYPE_GRAVITY, 3, R.array.sensor_metadata_GRAVITY, true);
        register(Sensor.TYPE_GYROSCOPE, 3, R.array.sensor_metadata_GYROSCOPE, true);
        register(Sensor.TYPE_LINEAR_ACCELERATION, 3, R.array.sensor_metadata_LINEAR_ACCELERATION, true);
        register(Sensor.TYPE_MAGNETIC_FIELD, 3, R.array.sensor_metadata_MAGNETIC_FIELD, true);
        register(Sensor.TYPE_ORIENTATION, 3, R.array.sensor_metadata_ORIENTATION, true);
        register(Sensor.TYPE_ROTATION_VECTOR, 3, R.array.sensor_metadata_ROTATION_VECTOR, true);
        register(Sensor.TYPE_TEMPERATURE, 1, R.array.sensor_metadata_TEMPERATURE, true);
        register(Sensor.TYPE_PRESSURE, 1, R.array.sensor_metadata_PRESSURE, false);
    }

    /**
     * The key is the label in the current language, so two states with the same label text
     * overwrite each other; the label resource id becomes the state's stateId, which
     * SensorState.getDisplayName resolves.
     */
    public final void addState(final String stateName, final float[] values, final int labelResId) {
        final String label = AppHelpers.getStringResource(labelResId);
        this.states.put(label, new SensorState(stateName, values, labelResId));
    }

    /**
     * Matches on the fixed literal stateName rather than the label key, so a saved name still
     * resolves after the keys change language. The custom record and manual labels give -1 and -2,
     * and a null state map or no match gives -3; SensorState.getDisplayName understands all three
     * codes.
     */
    public final int getStateType(final String stateName) {
        if (this.states != null) {
            if (CustomSensorLov.recordLabel.compareTo(stateName) == 0) {
                return -1;
            }
            if (CustomSensorLov.manualLabel.compareTo(stateName) == 0) {
                return -2;
            }
            for (final Map.Entry entry : (Set<Map.Entry>) this.states.entrySet()) {
                if (((SensorState)entry.getValue()).stateName.compareTo(stateName) == 0) {
                    return ((SensorState)entry.getValue()).stateId;
                }
            }
        }
        return -3;
    }
}
