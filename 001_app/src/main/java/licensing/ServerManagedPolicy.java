package licensing;

import storage.PreferenceObfuscator;

/**
 * Remembers the last licence answer (obfuscated) and decides from it whether access is allowed:
 * a licence until its validity time, or a retry answer while within its retry limits.
 */
public final class ServerManagedPolicy {
    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;
    public static final int RETRY = 0x0123;
    private static final long MILLIS_PER_MINUTE = 60 * 1000;

    public PreferenceObfuscator preferences;
    public long lastResponseTime;
    public int lastResponse;
    public long validityTimestamp;
    public long retryUntil;
    public long maxRetries;
    public long retryCount;

    public void processServerResponse(int response) {
        if (response != RETRY) {
            retryCount = 0;
        } else {
            retryCount++;
        }
        preferences.putString("retryCount", Long.toString(retryCount));
        if (response != LICENSED) {
            validityTimestamp = 0;
            retryUntil = 0;
            maxRetries = 0;
            preferences.putString("validityTimestamp", "0");
            preferences.putString("retryUntil", "0");
            preferences.putString("maxRetries", "0");
        }
        lastResponseTime = System.currentTimeMillis();
        lastResponse = response;
        preferences.putString("lastResponse", Integer.toString(response));
        preferences.commit();
    }

    public boolean allowAccess() {
        long ts = System.currentTimeMillis();
        if (lastResponse == LICENSED) {
            return ts <= validityTimestamp;
        } else if (lastResponse == RETRY && ts < lastResponseTime + MILLIS_PER_MINUTE) {
            return ts <= retryUntil || retryCount <= maxRetries;
        }
        return false;
    }
}
