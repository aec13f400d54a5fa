// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package app.support;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Holds one set of values. */
public class RemoteConfigCache implements RemoteConfigSource {
    private RemoteConfigDefaults cached;

    public synchronized Task<RemoteConfigDefaults> put(RemoteConfigDefaults values) {
        cached = values;
        return Tasks.forResult(values);
    }

    public synchronized Task<RemoteConfigDefaults> get() {
        return Tasks.forResult(cached);
    }

    @Override
    public synchronized RemoteConfigDefaults getCached() {
        return cached;
    }
}
