// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package remoteconfig;

import app.remoteconfig.RemoteConfigHolder;

import java.util.concurrent.Callable;

/** Applies the settings to the config (kind 0). */
public class FetchCallable implements Callable<Void> {
    private final RemoteConfigHolder holder;
    private final RemoteConfigSettings settings;

    public FetchCallable(int kind, RemoteConfigHolder holder, RemoteConfigSettings settings) {
        this.holder = holder;
        this.settings = settings;
    }

    @Override
    public Void call() {
        holder.settings = settings;
        return null;
    }
}
