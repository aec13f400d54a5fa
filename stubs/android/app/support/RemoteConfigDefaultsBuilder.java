// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package app.support;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigDefaultsBuilder {
    public JSONObject configs = new JSONObject();

    public RemoteConfigDefaults build() throws JSONException {
        return new RemoteConfigDefaults(new JSONObject(configs.toString()));
    }
}
