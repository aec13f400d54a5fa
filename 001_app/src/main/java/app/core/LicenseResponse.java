/*
 * Holds one license reply, set once in the constructor: the signed payload, its response code, and
 * flags for retry and cache origin.
 */
package app.core;

public final class LicenseResponse {
    public final boolean isRetryable;
    public final boolean isCached;
    public final int responseCode;
    public final String signedData;

    public LicenseResponse(String signedData, int responseCode, boolean isRetryable, boolean isCached) {
        this.isRetryable = isRetryable;
        this.isCached = isCached;
        this.responseCode = responseCode;
        this.signedData = signedData;
    }
}
