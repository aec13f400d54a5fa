package licensing;

/**
 * Results of a licence check (app.core.LicenseCheckCallback). A refused licence is announced with
 * the "com.lorlara.dornerio.CHANGED" broadcast instead.
 */
public interface LicenseCheckerCallback {
    /** The policy allows access. */
    void abortWithStatusTwo();

    /** The check could not be made (an application error code). */
    void handleErrorAndUnbind(int errcode);

    /** No answer could be had; try again later. */
    void markRetryLater();
}
