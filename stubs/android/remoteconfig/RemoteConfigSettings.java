// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package remoteconfig;

/** Fetch settings (and their builder, which has the same shape). */
public class RemoteConfigSettings {
    public long minimumFetchIntervalInSeconds = 12 * 60 * 60;

    public RemoteConfigSettings() {
    }

    public RemoteConfigSettings(RemoteConfigSettings builder) {
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public RemoteConfigSettings setMinimumFetchIntervalInSeconds(long seconds) {
        this.minimumFetchIntervalInSeconds = seconds;
        return this;
    }
}
