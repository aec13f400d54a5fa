package app.core;

import ixriNor.mainPackage.AppContextHolder;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import app.automation.ui.SortComparator;
import filters.CrashFileFilter;

/**
 * A {@link java.lang.Thread.UncaughtExceptionHandler} implementation, which saves a crash report into the app's files
 * directory, keeps only the newest reports and then dispatches exception handling to the previous exception handler.
 */
public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReportHandler(final Context context, final Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {

        // Logged before any report work, so the trace reaches logcat even if saving the report
        // fails below.
        Log.e("DorneRio", "DorneRio uncaughtException", ex);

        if (AppContextHolder.appContext == null)
            AppContextHolder.appContext = context.getApplicationContext();

        AppUtils.logCrashlyticsInfo();

        // Failures in the pending task, saving or pruning are only logged, so the exception is
        // still passed on at the end.
        try {
            // Run the additional exception task
            if (AppUtils.pendingTask != null) {
                try {
                    AppUtils.pendingTask.run();
                } catch (Exception additionalException) {
                    AppUtils.logCrashlyticsError("Error running additional exception handler", additionalException);
                }
            }

            // Get time date string
            Time time = new Time();
            time.setToNow();
            // Names have one-second resolution, so two crashes within the same second map to the
            // same file name.
            String time_str = time.format("%Y-%m-%d-%H.%M.%S");

            // Construct the full path for the new log file
            String FNAME = context.getFilesDir().getAbsolutePath() + "/crash_" +
                    time_str + ".txt";

            // Save the log into the file
            AppUtils2.saveLogcat(context, FNAME);

            // Cleanup some of the old log files if there are too many
            final int MAX_ALLOWED_LOG_FILES = 5;
            // listFiles returns null when the directory cannot be read, which the null check below
            // allows for.
            File[] fileList = context.getFilesDir().listFiles(new CrashFileFilter(2));
            // Example: with 8 reports, the loop deletes the first 3 after sorting, leaving the
            // newest 5.
            if (fileList != null && fileList.length > MAX_ALLOWED_LOG_FILES) {
                // Sort so that the oldest reports come first
                Arrays.sort(fileList, new SortComparator(3));

                // Delete oldest files so that we'll have only the configured amount left
                for (int i = 0; i < (fileList.length - MAX_ALLOWED_LOG_FILES); ++i) {
                    AppLog.debug("Deleting old crash report (" + fileList[i].getName() + ")");
                    // The result of delete() is ignored; a file that cannot be removed stays until
                    // a later crash prunes again.
                    fileList[i].delete();
                }
            }
        } catch (Exception fatal) {
            AppUtils.logCrashlyticsError("Error handling crash files logs", fatal);
        }

        // "Bad notification" crashes are only logged and not passed on
        if (ex != null && ex.getMessage() != null && ex.getMessage().contains("Bad notification posted from package")) {
            // The original exception is kept as the cause of the logged wrapper.
            AppUtils.logCrashlyticsError(ex.getMessage(), new Exception(ex));
        }
        // Let the previous handler take care of the uncaught exception
        else if (defaultHandler != null) {
            // Not reached for "Bad notification" crashes, nor when there is no previous handler;
            // the exception then ends here.
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
