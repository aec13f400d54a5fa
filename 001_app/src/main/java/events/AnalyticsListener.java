package events;

import android.os.Bundle;

/**
 * Receives analytics events given as a bundle of parameters.
 */
public interface AnalyticsListener {
    void logEvent(Bundle bundle);
}
