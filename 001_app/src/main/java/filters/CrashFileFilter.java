package filters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter over the app's files dir. Kind 1 accepts the old per-rule log files
 * ("rule&lt;id&gt;.log"), kind 2 the crash reports ("crash_&lt;time&gt;.txt").
 */
public final class CrashFileFilter implements FilenameFilter {
    public final int kind;

    public CrashFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (kind == 1) {
            return name.startsWith("rule") && name.endsWith(".log");
        }
        return name.startsWith("crash_") && name.endsWith(".txt");
    }
}
