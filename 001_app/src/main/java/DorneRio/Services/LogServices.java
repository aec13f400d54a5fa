/*
 * Static logger with five severities, where every public entry point funnels into one of two
 * logToLogcat overloads and then writeToLogFile. Verbose output needs debug mode. Debug output
 * needs debug mode or the includeDebugInfoInLog setting, which the static initializer loads and
 * setDebugInfoEnabled can change. The log file is created lazily under the app's external files
 * directory on the first write. One failed write turns file logging off for the rest of the
 * process.
 */
package DorneRio.Services;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioUtils;

import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Every entry goes to logcat under the tag "DorneRio". When the log-file setting allows it, the
 * entry is also appended to a file.
 */
public class LogServices {

    /**
     * The static initializer sets this only if an application context exists at class load;
     * calling loadDebugSetting later picks up the saved value.
     */
    public static boolean debugInfoEnabled;
    private static File logFile;
    private static boolean fileLoggingFailed;

    private static void createLogFile() throws IOException {
        // Without an application context no file is made and logFile stays null. The
        // FileOutputStream on a null file then throws, which writeToLogFile treats as a failure
        // that disables file logging.
        if (AppContextHolder.appContext != null) {
            if (logFile == null) {
                Time todayDate = new Time();
                todayDate.setToNow();
                // The name comes from the time of the first write, with semicolons between the
                // time fields, giving one file per process.
                String todayText = todayDate.format("%Y.%m.%d_%H;%M;%S");
                logFile = new File(AppContextHolder.appContext.getExternalFilesDir(null),
                        todayText + ".txt");
                logFile.createNewFile();

            }
        }
    }

    public static void debug(String message) {
        if (debugInfoEnabled || VersionConfig.isDebugMode()) {
            logToLogcat(LogSeverity.Debug, message);
        }
    }

    public static void debug(String message, Throwable e) {
        if (debugInfoEnabled || VersionConfig.isDebugMode()) {
            logToLogcat(LogSeverity.Debug, message, e);
        }
    }

    public static void error(String message) {
        logToLogcat(LogSeverity.Error, message);
    }

    public static void error(String message, Throwable e) {
        logToLogcat(LogSeverity.Error, message, e);
    }

    public static void info(String message) {
        logToLogcat(LogSeverity.Info, message);
    }

    public static void loadDebugSetting() {
        if (AppContextHolder.appContext != null) {
            debugInfoEnabled = DorneRioUtils.getSetting(
                    AppContextHolder.appContext,
                    "SettingsCollection",
                    "includeDebugInfoInLog", false);
        }
    }

    private static void logToLogcat(LogSeverity severity, String message) {
        // Newlines become semicolons so each entry stays on one line in logcat and in the file.
        // message must not be null, or replaceAll throws.
        String fixedMessage = message.replaceAll("\n", ";");
        switch (severity) {
            case Verbose:
                Log.v("DorneRio", fixedMessage);
                break;
            case Debug:
                Log.d("DorneRio", fixedMessage);
                break;
            case Info:
                Log.i("DorneRio", fixedMessage);
                break;
            case Warning:
                Log.w("DorneRio", fixedMessage);
                break;
            case Error:
                Log.e("DorneRio", fixedMessage);
                break;
        }

        writeToLogFile(severity, (fixedMessage));
    }

    private static void logToLogcat(LogSeverity severity, String message, Throwable e) {
        String fixedMessage = message.replaceAll("\n", ";");
        switch (severity) {
            case Verbose:
                Log.v("DorneRio", fixedMessage, e);
                break;
            case Debug:
                Log.d("DorneRio", fixedMessage, e);
                break;
            case Info:
                Log.i("DorneRio", fixedMessage, e);
                break;
            case Warning:
                Log.w("DorneRio", fixedMessage, e);
                break;
            case Error:
                Log.e("DorneRio", fixedMessage, e);
                break;
        }

        // Only the message reaches the file; the throwable's stack trace goes to logcat alone.
        writeToLogFile(severity, (fixedMessage));
    }

    private static void writeToLogFile(LogSeverity severity, String message) {
        if (fileLoggingFailed) return;
        if (!VersionConfig.isLogFileEnabled()) return;

        OutputStream outputStream = null;
        try {
            if (logFile == null) {
                createLogFile();
            }

            // Opens in append mode for each entry, so no stream stays open between calls.
            outputStream = new FileOutputStream(logFile, true);
            Time now = new Time();
            now.setToNow();
            String nowText = now.format("%Y.%m.%d_%H;%M;%S");

            // Each line holds the time, the bracketed severity name and the message, as in
            // "[Warning] text". getBytes uses the platform default charset.
            outputStream.write((nowText + " [" + severity.toString() + "] " + message + "\n").getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Log.e("DorneRio", "Error writing to log file", e);
            fileLoggingFailed = true;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * These logX aliases delegate directly to the short forms and share their gating.
     */
    public static void logDebug(String message) {
        debug(message);
    }

    public static void logDebug(String message, Throwable e) {
        debug(message, e);
    }

    public static void logVerbose(String message) {
        verbose(message);
    }

    public static void logWarning(String message) {
        warning(message);
    }

    public static void logError(String message, Throwable e) {
        error(message, e);
    }

    public static void setDebugInfoEnabled(boolean debugInfoEnabled) {
        LogServices.debugInfoEnabled = debugInfoEnabled;
    }

    public static void verbose(String message) {
        if (VersionConfig.isDebugMode()) {
            logToLogcat(LogSeverity.Verbose, message);
        }
    }

    public static void verbose(String message, Throwable e) {
        if (VersionConfig.isDebugMode()) {
            logToLogcat(LogSeverity.Verbose, message, e);
        }
    }

    public static void warning(String message) {
        logToLogcat(LogSeverity.Warning, message);
    }

    public static void warning(String message, Throwable e) {
        logToLogcat(LogSeverity.Warning, message, e);
    }

    public enum LogSeverity {
        Verbose,
        Debug,
        Info,
        Warning,
        Error;
    }

    static {
        // Runs once on first use of the class, before any logging call.
        loadDebugSetting();
    }

}
