package app.ads;

/**
 * Told whether the advertising id could be read.
 */
public interface AdvertisingIdListener {
    void onIdAvailable();

    void onIdUnavailable();
}
