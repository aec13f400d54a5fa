package analytics;

import android.os.Bundle;

/**
 * Logs a named analytics event with its origin and parameters.
 */
public interface AnalyticsEventLogger {
    void logEvent(String origin, String name, Bundle params);
}
