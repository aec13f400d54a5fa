package analytics;

/**
 * Marks an object that provides analytics logging.
 */
public interface AnalyticsProvider {
}
