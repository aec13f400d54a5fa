/*
 * Sends each message to logcat under one tag and, when the log_file setting is on, also appends a
 * timestamped line to a text file created once per process in the app's external files directory.
 * The level methods all funnel into the two log overloads, which flatten newlines, pick the logcat
 * call by severity ordinal, then call writeToFile. Debug output depends on the includeDebugInfo
 * preference read at class load or on AppUtils3.isDebugMode(); verbose output depends on debug
 * mode alone. logFile and logFileFailed are shared static state that every write reads.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Logs to logcat under the tag "DorneRio" and, when enabled, appends to a per-run file in the
 * app's external files directory.
 */
public abstract class AppLog
{

    /**
     * Null until the first file write (or createLogFile) builds it; afterwards every write appends
     * to this same file.
     */
    public static File logFile = null;
    /**
     * Set after any write failure and never cleared, so file logging stays off for the rest of the
     * process while logcat output continues.
     */
    public static boolean logFileFailed = false;

    /**
     * Runs once when the class is first used; with no app context yet, includeDebugInfo keeps its
     * default false and the preference is not read again here.
     */
    static
    {
        Context c = AppContextHolder.appContext;

        if (c != null)
        {
            boolean debugInfoPref = (boolean) AppUtils.getPref(c, "SettingsCollection", "includeDebugInfoInLog", false);
            AppLog.includeDebugInfo = debugInfoPref;
        }
    }

    public static boolean includeDebugInfo;

    /**
     * Does nothing when there is no app context or a file already exists. The name is the current
     * local time as year.month.day_hour;minute;second plus .txt, so files from different runs sort
     * by start time.
     */
    public static void createLogFile() throws IOException
    {
        if (AppContextHolder.appContext != null)
        {
            if (AppLog.logFile == null)
            {
                Time currentTime = new Time();
                currentTime.setToNow();
                String timestamp = currentTime
                        .format("%Y.%m.%d_%H;%M;%S");
                String filename = timestamp + ".txt";
                AppLog.logFile = new File(AppContextHolder.appContext.getExternalFilesDir(null), filename);
                AppLog.logFile.createNewFile();
            }
        }
    }

    public static void debug(String message)
    {
        // Either the stored preference or debug mode turns debug lines on; otherwise the message
        // is dropped before any logcat or file output.
        boolean debug = AppLog.includeDebugInfo || AppUtils3.isDebugMode();

        if (debug)
        {
            AppLog.log(LogServices.LogSeverity.Debug, message);
        }
    }

    public static void debug(String message, Exception exception)
    {
        boolean debug = AppLog.includeDebugInfo || AppUtils3.isDebugMode();

        if (debug)
        {
            AppLog.log(LogServices.LogSeverity.Debug, message, exception);
        }
    }

    public static void error(String message)
    {
        AppLog.log(LogServices.LogSeverity.Error, message);
    }

    public static void error(String message, Exception exception)
    {
        AppLog.log(LogServices.LogSeverity.Error, message, exception);
    }

    public static void info(String message)
    {
        AppLog.log(LogServices.LogSeverity.Info, message);
    }

    public static void verbose(String message)
    {
        // Unlike debug, the includeDebugInfo preference has no effect here.
        boolean debug = AppUtils3.isDebugMode();

        if (debug)
        {
            AppLog.log(LogServices.LogSeverity.Verbose, message);
        }
    }

    public static void warning(String message)
    {
        AppLog.log(LogServices.LogSeverity.Warning, message);
    }


    public static void warning(String message, Throwable throwable)
    {
        AppLog.log(LogServices.LogSeverity.Warning, message, throwable);
    }

    public static void log(LogServices.LogSeverity severity, String message)
    {
        // Line breaks become semicolons so each entry stays on one line in the file, e.g. a line
        // break between a and b is written as a;b; carriage returns are left as they are.
        message = message.replaceAll("\n", ";");

        // Severities in declaration order: verbose, debug, info, warning, error
        switch (severity.ordinal())
        {
            case 0:
                android.util.Log.v("DorneRio", message);
                break;
            case 1:
                android.util.Log.d("DorneRio", message);
                break;
            case 2:
                android.util.Log.i("DorneRio", message);
                break;
            case 3:
                android.util.Log.w("DorneRio", message);
                break;
            case 4:
                android.util.Log.e("DorneRio", message);
                break;
        }

        // An ordinal outside 0 to 4 skips logcat but still reaches the file.
        AppLog.writeToFile(severity, message);
    }

    public static void log(LogServices.LogSeverity severity, String message, Throwable throwable)
    {
        message = message.replaceAll("\n", ";");

        switch (severity.ordinal())
        {
            case 0:
                android.util.Log.v("DorneRio", message, throwable);
                break;
            case 1:
                android.util.Log.d("DorneRio", message, throwable);
                break;
            case 2:
                android.util.Log.i("DorneRio", message, throwable);
                break;
            case 3:
                android.util.Log.w("DorneRio", message, throwable);
                break;
            case 4:
                android.util.Log.e("DorneRio", message, throwable);
                break;
        }

        // Only the message reaches the file; the throwable's stack trace goes to logcat alone.
        AppLog.writeToFile(severity, message);
    }

    /**
     * This and the wrappers below up to e() add no behavior: each forwards to log, info, warning,
     * error, debug or verbose, so filtering and file output follow those methods.
     */
    public static void logException(LogServices.LogSeverity severity, String message, Throwable throwable)
    {
        AppLog.log(severity, message, throwable);
    }

    public static void logMessage(LogServices.LogSeverity severity, String message)
    {
        AppLog.log(severity, message);
    }

    public static void logMessage(String message)
    {
        AppLog.info(message);
    }

    public static void logInfo(String message)
    {
        AppLog.info(message);
    }

    public static void logWarning(String message)
    {
        AppLog.warning(message);
    }

    public static void warn(String message)
    {
        AppLog.warning(message);
    }

    public static void logError(String message, Exception exception)
    {
        AppLog.error(message, exception);
    }

    public static void exception(String message, Exception exception)
    {
        AppLog.error(message, exception);
    }

    public static void d(String message)
    {
        AppLog.debug(message);
    }

    public static void v(String message)
    {
        AppLog.verbose(message);
    }

    public static void w(String message)
    {
        AppLog.warning(message);
    }

    public static void e(String message)
    {
        AppLog.error(message);
    }

    public static void writeToFile(LogServices.LogSeverity severity, String message)
    {
        if (!AppLog.logFileFailed)
        {
            // The setting is read again on every call, so switching it takes effect from the next
            // message.
            boolean logToFile = AppUtils3.getBooleanSetting(R.bool.log_file, false);

            if (logToFile)
            {
                try
                {
                    if (AppLog.logFile == null)
                    {
                        AppLog.createLogFile();
                    }

                    // Opened in append mode for each message and closed in the finally block, so
                    // no handle stays open between writes; if logFile is still null because there
                    // was no app context, this throws and file logging is turned off below.
                    OutputStream out = new FileOutputStream(AppLog.logFile, true);

                    try
                    {
                        Time now = new Time();
                        now.setToNow();
                        String timestamp = now
                                .format("%Y.%m.%d_%H;%M;%S");
                        // Line format is timestamp, severity name in brackets, message, newline;
                        // getBytes uses the platform default charset.
                        out.write((timestamp + " [" + severity.toString() + "] " + message + "\n").getBytes());
                        out.flush();
                    }
                    finally
                    {
                        out.close();
                    }
                }
                catch (Exception e)
                {
                    // Reports straight to logcat rather than through log(), so the failure cannot
                    // re-enter writeToFile.
                    android.util.Log.e("DorneRio", "Error writing to log file", e);
                    AppLog.logFileFailed = true;
                }
            }
        }

    }
}
