// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package remoteconfig;

import android.content.Context;

import app.remoteconfig.RemoteConfigHolder;

import java.util.HashMap;
import java.util.Map;

/** Hands out one config per namespace. */
public class RemoteConfigComponent {
    private final Context context;
    private final Map<String, RemoteConfigHolder> configs = new HashMap<>();

    public RemoteConfigComponent(Context context) {
        this.context = context;
    }

    public synchronized RemoteConfigHolder getConfig(String namespace) {
        RemoteConfigHolder holder = configs.get(namespace);
        if (holder == null) {
            holder = new RemoteConfigHolder(context);
            configs.put(namespace, holder);
        }
        return holder;
    }
}
