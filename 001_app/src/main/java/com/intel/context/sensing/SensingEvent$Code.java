package com.intel.context.sensing;

/**
 * Code to send.
 */
public enum SensingEvent$Code {
    /**
     * Sensor says it is started.
     */
    SERVICE_STARTED,
    /**
     * Sensor says it is stopped.
     */
    SERVICE_STOPPED,
    /**
     * Provider said it is user enabled.
     */
    PROVIDER_ENABLED,
    /**
     * Provider said it is user disabled.
     */
    PROVIDER_DISABLED
}
