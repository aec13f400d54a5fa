/*
 * Logging contract for tagged text messages and tagged exceptions.
 */
package app.core;

public interface MessageLogger {
    void logMessage(String tag, String message);

    void logError(String tag, Exception error);
}
