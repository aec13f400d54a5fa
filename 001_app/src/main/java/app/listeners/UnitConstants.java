/*
 * Holds a flag that is true exactly when debug mode is off, and the "Minutes" unit label.
 */
package app.listeners;

import app.core.AppUtils3;

public abstract class UnitConstants {
    public static final boolean loggingEnabled = !AppUtils3.isDebugMode();

    public static final String minutesUnit;

    static {
        minutesUnit = "Minutes";
    }
}
