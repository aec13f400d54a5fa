// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package app.callbacks;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.support.RemoteConfigDefaults;

/** Maps a stored set of values to an empty result (kind 8). */
public class RemoteConfigMapper implements SuccessContinuation<RemoteConfigDefaults, Void> {
    public RemoteConfigMapper(int kind) {
    }

    @Override
    public Task<Void> then(RemoteConfigDefaults result) {
        return Tasks.forResult(null);
    }
}
