package reports;

import android.content.Context;

/**
 * What a bug report carries to the receiver that sends it once the plugins have added their logs:
 * the folder holding the collected files, the context, the user's description and the system info.
 */
public final class BugReportData {
    public final String logDirectory;
    public final Context context;
    public final String problemDescription;
    public final StringBuilder systemInfo;

    public BugReportData(String logDirectory, Context context, String problemDescription, StringBuilder systemInfo) {
        this.logDirectory = logDirectory;
        this.context = context;
        this.problemDescription = problemDescription;
        this.systemInfo = systemInfo;
    }
}
