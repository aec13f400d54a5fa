// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package app.support;

import android.util.Log;

/** Reads a key from the activated values, else from the defaults. */
public class RemoteConfigValues {
    public final RemoteConfigSource primarySource;
    public final RemoteConfigSource fallbackSource;

    public RemoteConfigValues(RemoteConfigSource primarySource, RemoteConfigSource fallbackSource) {
        this.primarySource = primarySource;
        this.fallbackSource = fallbackSource;
    }

    public static String getString(RemoteConfigSource source, String key) {
        RemoteConfigDefaults values = source.getCached();
        return values == null || !values.configs.has(key) ? null : values.configs.optString(key);
    }

    public void notifyListeners(String key, RemoteConfigDefaults values) {
    }

    public static void logMissingValue(String key, String type) {
        Log.w("FirebaseRemoteConfig", "No value of type '" + type + "' exists for parameter key '" + key + "'.");
    }
}
