package bridelio;

import android.media.session.MediaSessionManager;
import android.webkit.TracingConfig;

/** 
 * Factory methods for framework media session and webkit tracing objects.
 */
public abstract class MediaFactory{

	/**
	 * Creates a {@code TracingConfig.Builder} instance.
	 * @return a new {@code TracingConfig.Builder}
	 */
	public static TracingConfig.Builder newTracingConfigBuilder() {
		return new TracingConfig.Builder();
	}

	/**
	 * Creates a {@code MediaSessionManager.RemoteUserInfo} instance.
	 * @param pid the process id
	 * @param uid the uid
	 * @param packageName the package name of the remote user
	 * @return a new {@code MediaSessionManager.RemoteUserInfo}
	 */
	public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(final int pid, final int uid, final String packageName) {
		// The framework constructor takes the package name first, then pid and uid, unlike this
		// method's parameter order.
		return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
	}
}
