/*
 * Watches one device sensor and launches the trigger while its readings stay inside a sensitivity
 * band around the stored state values. Starting to listen finds the sensor by type, restores
 * whether it had already fired from a cached copy of the last launching values, and registers this
 * object for events. Each in-band event either launches at once or posts a delayed runnable on a
 * Handler. Once readings leave the band, the pending delay is cancelled and the launched flag and
 * cache entry are cleared. The cache key combines rule id, sensor name and state values, and
 * stopping removes it and unregisters.
 */
package app.trigger;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

import app.collections.CustomSensorLov;
import app.collections.SensorLov;
import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.AppLog;
import app.data.SensorDescriptor;
import app.data.SerializableData;
import app.data.Trigger;
import app.tasks.ActionUtils;
import app.tasks.BackgroundTask2;

/**
 * The trigger is its own SensorEventListener, so the same instance is registered with and
 * unregistered from the SensorManager.
 */
public final class SensorTrigger extends Trigger implements SensorEventListener {
    /**
     * Runnable posted on handler for a delayed launch; it is set and cleared together with
     * handler.
     */
    public BackgroundTask2 delayedRunnable;
    public Context context;
    /**
     * Most recent in-band reading; its values are cached when the trigger launches immediately.
     */
    public SensorEvent lastEvent;
    /**
     * Non-null only while a delayed launch is pending; onSensorChanged checks this so it never
     * schedules a second one.
     */
    public Handler handler;
    public Sensor sensor;
    public SensorManager sensorManager;
    /**
     * Whether the trigger has fired during the current stay inside the band; onStartListening sets
     * it to false before registering the listener.
     */
    public Boolean triggerLaunched;

    @Override  // SensorEventListener
    public void onAccuracyChanged(Sensor p_sensor, int p_accuracy) {
    }

    @Override
    public boolean isCustomTrigger() {
        return true;
    }

    @Override
    public void onStartListening(Context context) {
        this.context = context;
        // Clears any delay left from an earlier session, so an old runnable is removed before the
        // launched flag is reset.
        cancelDelayedCallback();
        this.triggerLaunched = false;
        // "sensor" is the value of Context.SENSOR_SERVICE.
        this.sensorManager = (SensorManager) context.getApplicationContext().getSystemService("sensor");
        app.trigger2.SensorTrigger sensorData = (app.trigger2.SensorTrigger)this.data;
        LogServices.LogSeverity _warning = LogServices.LogSeverity.Warning;
        // Returning here leaves sensor null, so onStopListening later skips the cache removal and
        // the unregister call.
        if (sensorData == null || sensorData.sensorData == null) {
            AppLog.log(_warning, "Sensor trigger data is invalid");
            return;
        }
        Sensor _temp = null;
        SensorManager _manager = this.sensorManager;
        if (_manager != null) {
            List<Sensor> sensors = _manager.getSensorList(Sensor.TYPE_ALL);
            // The loop never breaks, so when several sensors share the configured type the last
            // one listed is used.
            for (Sensor sensor : sensors) {
                if (sensor.getType() == sensorData.sensorData.sensorType.intValue()) {
                    _temp = sensor;
                }
            }
        } else {
            AppLog.log(_warning, "Trying to get sensor by trigger data when sensor services is uninitialized");
        }
        if (_temp != null) {
            // sensor must be set before getLastEventKey and isWithinThreshold run, because both
            // fall back when it is null.
            this.sensor = _temp;
            String lastEventValuesKey = getLastEventKey();
            Object lastEventValuesObj = AppUtils2.getCachedValue(this.context, lastEventValuesKey);
            if (lastEventValuesObj != null) {
                // A cached value means the trigger launched in an earlier session; if those values
                // are still in the band, it counts as already launched and does not fire again on
                // the first matching event.
                this.triggerLaunched = isWithinThreshold((float[]) lastEventValuesObj);
                AppLog.debug(ActionUtils.newBuilderTriple("lastEventValuesObj (", lastEventValuesKey, ") is NOT null {active=").append(this.triggerLaunched).append("}").toString());
            } else {
                AppLog.debug("lastEventValuesObj (" + lastEventValuesKey + ") is null");
            }
            // The stored sampling rate is passed as registerListener's sampling-period argument.
            this.sensorManager.registerListener(this, this.sensor, sensorData.sensorData.samplingRate);
            return;
        }
        AppLog.log(_warning, "Can't find sensor defined in trigger data");
    }

    @Override
    public void onStopListening(Context context) {
        // Cancels the pending delay first, so no delayed launch is left queued after the listener
        // is gone.
        cancelDelayedCallback();
        // Synchronized on this like the reset in onSensorChanged, so the flag reset and cache
        // removal do not interleave with that path.
        synchronized (this) {
            this.triggerLaunched = false;
            if (this.sensor != null) {
                // The key is built from sensor, so it must be removed before sensor is cleared
                // below.
                AppUtils2.removeCachedValue(context, getLastEventKey());
            }
        }
        if (sensor != null && this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
            this.sensor = null;
            this.sensorManager = null;
        }
    }

    @Override
    public String getInternalName() {
        return "Sensor Trigger";
    }

    @Override
    public int getTitleResId() {
        return R.string.trigger_display_name_sensor_trigger;
    }

    @Override
    public String getDisplayName() {
        // Picks one of six strings: not supported when valid is false, a preset-state or
        // custom-state text each with or without delay, or the default when data or state is
        // missing, when a manual or record state has no sensor type, or when anything throws.
        app.trigger2.SensorTrigger _data = (app.trigger2.SensorTrigger)this.data;
        if (_data != null) {
            try {
                if (!_data.sensorData.valid) {
                    return AppHelpers.getStringResource(R.string.sensor_not_supported_on_device);
                }
                if (_data.sensorData.state != null) {
                    // One decimal place, e.g. a time of 3 becomes "3.0"; no Locale is passed, so
                    // the decimal separator follows the default locale.
                    String _time = String.format("%.1f", _data.sensorData.time);

                    // Preset states are described by their display name. The manual and record
                    // states show their formatted values instead.
                    if ((_data.sensorData.state.stateName.compareTo(CustomSensorLov.manualLabel) != 0) && (_data.sensorData.state.stateName.compareTo(CustomSensorLov.recordLabel) != 0)) {
                        Integer sensorNumber = _data.sensorData.sensorType;
                        HashMap sensors = SensorDescriptor.sensors;
                        String sensorName = null;
                        if (sensorNumber != null) {
                            // The sensor name comes from describe on the type number and stays
                            // null when the type is null.
                            SensorLov sensorLov = new SensorLov(1);
                            sensorName = sensorLov.describe(sensorNumber);
                        }
                        // A positive delay selects the text that includes the formatted time; zero
                        // or a negative delay selects the no-delay text.
                        if (_data.sensorData.time > 0) {
                            return AppHelpers.getFormattedString(R.string.trigger_desc_sensor_trigger, sensorName, _data.sensorData.state.getDisplayName().toUpperCase(), _data.sensorData.sensitivity, _time);
                        } else {
                            return AppHelpers.getFormattedString(R.string.trigger_desc_sensor_trigger_no_delay, sensorName, _data.sensorData.state.getDisplayName().toUpperCase(), _data.sensorData.sensitivity);
                        }
                    } else if (_data.sensorData.sensorType != null) {
                        // Manual and record states render their own values for this sensor type
                        // instead of a state name.
                        String stateValue = _data.sensorData.state.formatValues(_data.sensorData.sensorType);
                        Integer sensorNumber = _data.sensorData.sensorType;
                        String sensorName = null;
                        if (sensorNumber != null) {
                            SensorLov sensorLov = new SensorLov(1);
                            sensorName = sensorLov.describe(sensorNumber);
                        }
                        if (_data.sensorData.time > 0) {
                            return AppHelpers.getFormattedString(R.string.trigger_desc_sensor_trigger_custom_state, sensorName, stateValue, _data.sensorData.sensitivity, _time);
                        } else {
                            return AppHelpers.getFormattedString(R.string.trigger_desc_sensor_trigger_custom_state_no_delay, sensorName, stateValue,_data.sensorData.sensitivity);
                        }
                    }
                }
            } catch (Exception exception) {
                AppLog.log(LogServices.LogSeverity.Error,"Error getting sensor trigger description", exception);
            }
        }
        return AppHelpers.getStringResource(R.string.trigger_desc_sensor_trigger_default);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override  // SensorEventListener
    public void onSensorChanged(SensorEvent event) {
        try {
            // Inside the band, remember the event and launch only if not already launched and no
            // delay is pending. Outside, cancel the delay and re-arm.
            if (isWithinThreshold(event.values)) {
                this.lastEvent = event;
                if (!this.triggerLaunched && this.handler == null) {
                    double delaySec = ((app.trigger2.SensorTrigger)data).sensorData.time;
                    // Seconds become milliseconds with truncation, e.g. 1.5 gives 1500 ms, while
                    // 0.0004 gives 0 and falls through to the immediate launch.
                    long delayMS = (long) (delaySec * 1000);
                    if (delayMS > 0) {
                        AppLog.debug("Scheduling delayed execution for sensor trigger {sensor=" + event.sensor.getName() + ", values=" + valuesToString(event.values) + ", timestamp=" + event.timestamp + ", delayMS=" + delayMS + "}");
                        // new Handler() binds to the calling thread's Looper;
                        // cancelDelayedCallback must remove the runnable through this same
                        // handler.
                        this.handler = new Handler();
                        this.delayedRunnable = new BackgroundTask2(this,22);
                        this.handler.postDelayed(this.delayedRunnable, delayMS);
                        return;
                    }
                    // Marks the trigger launched before notifying, so further in-band events do
                    // not fire it again.
                    this.triggerLaunched = true;
                    cancelDelayedCallback();
                    if (this.context != null) {
                        String lastEventValuesKey = getLastEventKey();
                        // The cached values let onStartListening restore the launched state after
                        // listening restarts.
                        AppUtils2.putCachedValue(this.context, lastEventValuesKey, this.lastEvent.values);
                    }
                    this.listener.onTriggerLaunched(this);
                }
            } else {
                // Leaving the band before the delay ends cancels the launch, so a reading must
                // stay in the band for the whole delay.
                if (this.handler != null) {
                    AppLog.debug("Canceling timer for sensor trigger {sensor=" + event.sensor.getName() + "values=" + valuesToString(event.values) + ", timestamp=" + event.timestamp + "}");
                    cancelDelayedCallback();
                }
                // Re-arms the trigger: after this reset, the next in-band reading can launch or
                // schedule again.
                synchronized (this) {
                    if (this.triggerLaunched) {
                        AppLog.debug("Reset triggerLaunched indication for sensor trigger {sensor=" + event.sensor.getName() + "values=" + valuesToString(event.values) + ", timestamp=" + event.timestamp + "}");
                        this.triggerLaunched = false;
                        String lastEventValuesKey = getLastEventKey();
                        AppUtils2.removeCachedValue(this.context, lastEventValuesKey);
                    }
                }

            }
        } catch (Exception e) {
            AppLog.error("Error while receiving sensor event {p_event.sensor=" + event.sensor.getName() + ", p_event.accuracy=" + event.accuracy + "}", e);
        }
    }

    @Override
    public SerializableData createData() {
        // Wraps a new sensor settings object, so sensorData is non-null on freshly created data.
        app.trigger2.SensorTrigger trigger = new app.trigger2.SensorTrigger();
        trigger.sensorData = new app.data.SensorTrigger();

        return trigger;
    }

    @Override
    public boolean isSupported() {
        // Reports true once launched or while a delayed launch is pending.
        return this.triggerLaunched || this.handler != null;
    }

    @Override
    public boolean isListening() {
        return true;
    }

    public String getLastEventKey() {
        app.trigger2.SensorTrigger _data = (app.trigger2.SensorTrigger)this.data;
        // Example: rule 7, sensor "Accel", static values {0, 9.8} give
        // "DorneRio.SensorTrigger.7.Accel.0.0;9.8;". Without data, a state or a resolved sensor,
        // every call for the same rule gets the same fallback key.
        String lastEventValuesKey = "DorneRio.SensorTrigger." + getRuleId() + ".";
        if (_data == null || _data.sensorData == null || _data.sensorData.state == null || this.sensor == null) {
            lastEventValuesKey = ActionUtils.join(lastEventValuesKey, "ERROR");
            AppLog.log(LogServices.LogSeverity.Error, "Error getting last handled sensor event key for sensor trigger");
            return lastEventValuesKey;
        }
        lastEventValuesKey = ActionUtils.newBuilder(lastEventValuesKey).append(this.sensor.getName()).append(".").append(valuesToString(_data.sensorData.state.values)).toString();
        return lastEventValuesKey;
    }

    public boolean isWithinThreshold(float[] values) {
        app.trigger2.SensorTrigger _data = (app.trigger2.SensorTrigger)this.data;
        if (_data == null || _data.sensorData == null || sensor == null) {
            return false;
        }
        // The band half-width is sensitivity percent of the sensor's maximum range. For example,
        // sensitivity 10 on a range of 20 gives an offset of 2, so a state value of 9.8 accepts
        // readings from 7.8 to 11.8 inclusive.
        float sensorRange = sensor.getMaximumRange();
        float sensorSensitivity = _data.sensorData.sensitivity * 0.01f;
        float offset = sensorSensitivity * sensorRange;
        // Only the first N values are compared, where N is the descriptor's samplingRate field;
        // any one of them outside the band fails the check.
        SensorDescriptor descriptor = SensorDescriptor.getByType(sensor.getType());
        for (int i = 0; i < descriptor.samplingRate; i++) {
            if (values[i] > _data.sensorData.state.values[i] + offset || values[i] < _data.sensorData.state.values[i] - offset) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when no delay is pending; otherwise it removes the posted runnable and clears
     * both fields so a new delay can be scheduled.
     */
    public void cancelDelayedCallback() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.delayedRunnable);
            this.handler = null;
            this.delayedRunnable = null;
        }
    }

    /**
     * Appends each value followed by a semicolon, e.g. {1.0, -2.5} gives "1.0;-2.5;", and an empty
     * array gives an empty string.
     */
    public static String valuesToString(float[] values) {
        StringBuilder _builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            _builder.append(values[i] + ";");
        }
        return _builder.toString();
    }
}
