// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package app.remoteconfig;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.support.RemoteConfigDefaults;

import java.util.List;

/** Activates the fetched values when they are newer than the activated ones (kind 0). */
public class RemoteConfigContinuation implements Continuation<List<Task<?>>, Task<Boolean>> {
    private final RemoteConfigHolder holder;
    private final Task<?> fetched;
    private final Task<?> activated;

    public RemoteConfigContinuation(RemoteConfigHolder holder, Task<?> fetched, Task<?> activated, int kind) {
        this.holder = holder;
        this.fetched = fetched;
        this.activated = activated;
    }

    @Override
    public Task<Boolean> then(Task<List<Task<?>>> task) {
        if (!fetched.isSuccessful() || fetched.getResult() == null || fetched.getResult() == activated.getResult()) {
            return Tasks.forResult(false);
        }
        holder.activatedConfigs.put((RemoteConfigDefaults) fetched.getResult());
        return Tasks.forResult(true);
    }
}
