package app.core;

public final class LicenseCheckRetry implements Runnable {
    /**
     * 600000 ms is 10 minutes.
     */
    public final int delayMillis = 600000;

    @Override // java.lang.Runnable
    public final void run() {
        try {
            Thread.currentThread().setName("scheduledLicenseCheckRetry");
            Logger2.debug("a21");
            // An interrupt ends the wait early, and the license check still runs.
            Thread.sleep(this.delayMillis);
        } catch (Exception unused) {
        }
        Logger2.debug("a22");
        LicenseManager.performLicenseCheck(kotlin.collections.a_2.a);
    }
}
