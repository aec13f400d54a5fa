package licensing;

import android.util.Log;

/**
 * Ends a check the licensing service didn't answer in time.
 */
public final class LicenseTimeoutTask implements Runnable {
    public final LicenseChecker checker;
    public final LicenseValidator request;

    public LicenseTimeoutTask(LicenseChecker checker, LicenseValidator request) {
        this.checker = checker;
        this.request = request;
    }

    @Override
    public void run() {
        Log.i("LicenseChecker", "Check timed out.");
        checker.cancelRequest(request);
        LicenseChecker.handleTimeout(checker, request);
    }
}
