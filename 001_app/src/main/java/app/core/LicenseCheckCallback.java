/*
 * Each method ends the current license check by releasing the shared LicenseManager binding, and
 * most also record an outcome in LicenseManager.licenseStatus: 2 for a cached or granted license,
 * 1000 for no service found. The error path sets no status and instead queues a LicenseCheckRetry
 * on the single-thread license executor.
 */
package app.core;

import DorneRio.Services.LogServices;

import android.util.Log;

import licensing.LicenseCheckerCallback;

/**
 * Receives the results of the license check, stores the resulting status and releases the licensing service.
 */
public final class LicenseCheckCallback implements LicenseCheckerCallback {

    /**
     * Sets status 2 after logging the prior patch-check result, then releases the binding so that
     * a later check starts fresh.
     */
    public final void abortWithStatusTwo() {
        AppUtils.logEventType4("Status(2, " + LicenseManager.isPatcherAbsent() + ")");
        LicenseManager.licenseStatus = 2;
        unbindLicenseService();
    }

    /**
     * The retry is submitted after unbinding, so it runs against a cleared licenseChecker and
     * licenseCallback.
     */
    public final void handleErrorAndUnbind(int errcode) {
        AppLog.warning("a8 {" + errcode + "}");
        unbindLicenseService();
        LicenseManager.licenseExecutor.execute(new LicenseCheckRetry());
    }

    /**
     * Locks on the checker, the same monitor performLicenseCheck holds while binding, so unbinding
     * cannot interleave with setup; an already-unbound service is only logged, and the handler's
     * looper is quit either way.
     */
    public static void unbindLicenseService() {
        if (LicenseManager.licenseChecker != null) {
            synchronized (LicenseManager.licenseChecker) {
                if (LicenseManager.licenseChecker.service != null) {
                    try {
                        LicenseManager.licenseChecker.context.unbindService(LicenseManager.licenseChecker);
                    } catch (IllegalArgumentException e) {
                        Log.e("LicenseChecker", "Unable to unbind from licensing service (already unbound)");
                    }
                    LicenseManager.licenseChecker.service = null;
                }
                LicenseManager.licenseChecker.handler.getLooper().quit();
            }
            LicenseManager.licenseChecker = null;
        }
        LicenseManager.licenseCallback = null;
    }

    /**
     * Used when no licensing service resolves; status 1000 is set after the binding is released.
     */
    public final void markRetryLater() {
        AppLog.log(LogServices.LogSeverity.Info, "a6");
        unbindLicenseService();
        LicenseManager.licenseStatus = 1000;
    }
}
