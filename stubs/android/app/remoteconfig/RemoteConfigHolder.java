// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package app.remoteconfig;

import android.content.Context;

import app.support.RemoteConfigCache;
import app.support.RemoteConfigValues;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import remoteconfig.RemoteConfigSettings;

/** One namespace's config: its default, fetched and activated values. */
public class RemoteConfigHolder {
    public final Context context;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final RemoteConfigCache defaultConfigs = new RemoteConfigCache();
    public final RemoteConfigCache fetchedConfigs = new RemoteConfigCache();
    public final RemoteConfigCache activatedConfigs = new RemoteConfigCache();
    public final RemoteConfigValues values = new RemoteConfigValues(activatedConfigs, defaultConfigs);
    public RemoteConfigSettings settings = new RemoteConfigSettings();

    public RemoteConfigHolder(Context context) {
        this.context = context;
    }

    /** No config server is reachable from here: the fetch fails. */
    public Task<Void> fetch() {
        return Tasks.forException(new IOException("No remote config server"));
    }
}
