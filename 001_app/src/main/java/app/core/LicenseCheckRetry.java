/*
 * Worker-thread runnable that waits ten minutes (600000 ms) and then reruns the license check with
 * the app context.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
public final class LicenseCheckRetry implements Runnable {
    public final int delayMillis = 600000;

    @Override // java.lang.Runnable
    public final void run() {
        try {
            Thread.currentThread().setName("scheduledLicenseCheckRetry");
            AppLog.debug("a21");
            // An interrupt or other exception ends the wait early, and the check below still runs.
            Thread.sleep(this.delayMillis);
        } catch (Exception unused) {
        }
        AppLog.debug("a22");
        LicenseManager.performLicenseCheck(AppContextHolder.appContext);
    }
}
