// Stand-in for Firebase Remote Config (firebase-config is not served here; a remote-config service is not rebuilt).
// The app names the library's internals under these names. No config server is reachable: a fetch fails, and
// the values are the defaults the app stores.
package app.support;

/** Where a value can come from. */
public interface RemoteConfigSource {
    RemoteConfigDefaults getCached();
}
