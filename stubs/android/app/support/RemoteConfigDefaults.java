// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package app.support;

import org.json.JSONObject;

/** A set of config values. */
public class RemoteConfigDefaults {
    public final JSONObject configs;

    RemoteConfigDefaults(JSONObject configs) {
        this.configs = configs;
    }

    public static RemoteConfigDefaultsBuilder newBuilder() {
        return new RemoteConfigDefaultsBuilder();
    }
}
