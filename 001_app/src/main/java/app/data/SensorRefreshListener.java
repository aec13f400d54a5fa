/*
 * Passed by SensorDescriptor's static initializer to AppUtils.registerLocaleListener, so each run
 * rebuilds the label-keyed state maps.
 */
package app.data;

import app.core.Callback;
import app.core.AppLog;

/**
 * Rebuilds the sensor descriptors when notified.
 */
public final class SensorRefreshListener implements Callback {
    @Override
    public final void run() {
        AppLog.verbose("Refreshing sensor state name");
        SensorDescriptor.initSensors();
    }
}
