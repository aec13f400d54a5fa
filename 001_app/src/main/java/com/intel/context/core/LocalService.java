package com.intel.context.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.loader.ProviderLoader;
import com.intel.context.provider.ProviderRegistry;
import com.intel.context.provider.cxx.cdf.NativeLayerAccess;
import com.intel.context.statemanager.ContextListenerApi;
import com.intel.context.statemanager.StateManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * This class implements a Service to operate as if it were a part of this
 * process.
 */
public class LocalService extends Service implements ILocalService {
	/**
	 * Log tag built from the fully qualified class name.
	 */
	private static final String TAG = LocalService.class.getName();

	// Provides access to the service
	private static ServiceConnector2 serviceConnection = null;

	/**
	 * Set in onCreate and cleared in onDestroy. getInstance therefore returns null whenever no
	 * service object is alive.
	 */
	private static ILocalService instance = null;
	/**
	 * Set by startService and never cleared, so it keeps the last client context even after
	 * stopService.
	 */
	private static Context appContext = null;

	// Context that made the pending or current binding
	private static Context bindContext = null;

	// determines if native libraries need to be copied from the package to the
	// files directory
	// (which needs to happen only once)
	private static boolean nativeLibsPending = true;

	// Binder returned to bound clients
	private final IBinder binder = new LocalBinder();

	// Contains and manages the currently active Providers
	private ProviderRegistry providerRegistry;

	// StateManager
	private ContextListenerApi stateManager = null;

	/**
	 * Attempt to bind to the service. This should be called in the OnCreate
	 * method of an Activity All attempts to retrieve data through a Provider
	 * should occur in an activity superior to the one which calls this method
	 * 
	 * @param context
	 *            the context of the client application
	 * @param callback
	 *            ServiceStartCallback
	 * @return True if it is possible to bind to the service, otherwise False
	 */
	public static synchronized boolean startService(final Context context,
			ServiceStartCallback callback) {
		// Stored before DataLooper.init, so getAppContext returns this context even when init
		// fails.
		appContext = context;
		// If init fails, no binding is attempted and the callback is never invoked.
		if (!DataLooper.init(context.getApplicationContext(), 0, 0)) {
			Log.e(TAG, "Local Service failed");
			return false;
		}

		// Has this instance been set up previously, during this process?
		// In this case, simply return the service
		if (serviceConnection != null && serviceConnection.isConnected()) {
			callback.onSuccess(serviceConnection.getService());
			return true;
		}

		// Release a binding that has not connected yet before replacing it
		if (serviceConnection != null && bindContext != null) {
			try {
				bindContext.unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				// Not registered any more, e.g. the system unbound it when that activity was destroyed
			}
		}

		// Attempt to bind with the local service, and receive the service
		// object back via callback
		serviceConnection = new ServiceConnector2(callback);
		bindContext = context;

		// The service is started as well as bound, so it keeps running after unbinding until
		// stopService is called.
		Intent serviceIntent = new Intent(context, LocalService.class);
		context.startService(serviceIntent);

		return context.bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Attempt to stop the service gracefully. This should be called in the
	 * OnDestroy method of an activity.
	 */
	public static synchronized void stopService(Context context) {
		// Does nothing if startService never got this far or stopService already ran.
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			context.stopService(new Intent(context, LocalService.class));

			// Cleared so that the next startService builds a fresh connection.
			serviceConnection = null;
		}
	}

	/**
	 * Enable the Provider for a specific ContextType with provided Bundle
	 * configuration parameters
	 * 
	 * @param contextType
	 *            The ContextType to obtain data for
	 * @param configuration
	 *            Contains configuration options for the Provider
	 * @throws ProviderEnableException
	 *             The provider could not be enabled
	 */
	@Override
	public final synchronized void enableProvider(ContextType contextType,
			Bundle configuration) throws ProviderEnableException,
			ContextProviderException {
		// Valid only between onCreate and onDestroy. Outside that window providerRegistry is null.
		providerRegistry
				.enable(getApplicationContext(), contextType, configuration);
	}

	/**
	 * Disable a Provider for a specific ContextType
	 * 
	 * @param contextType
	 *            The ContextType to produce data for
	 */
	@Override
	public final synchronized void disableProvider(ContextType contextType) {
		providerRegistry.disable(contextType);
	}

	/**
	 * Disable all enabled Providers
	 */
	@Override
	public final synchronized void disableProviders() {
		providerRegistry.disableAll();
	}

	/**
	 * Check if any Providers are running
	 * 
	 * @return True if any Providers are running, or False is no Providers are
	 *         running
	 */
	@Override
	public final synchronized boolean isProvidersRunning() {
		// Static registry query that does not use the providerRegistry field, so it does not
		// depend on this instance's lifecycle.
		return ProviderRegistry.isAnyRunning();
	}

	/**
	 * Check if a Provider is running for a ContextType
	 * 
	 * @param contextType
	 *            The ContextType to check
	 * @return True if a Provider is running for the specified ContextType, or
	 *         False if it is not running
	 */
	@Override
	public final synchronized boolean isProviderRunning(ContextType contextType) {
		// Static registry query, like isProvidersRunning.
		return ProviderRegistry.isRunning(contextType);
	}

	/**
	 * @return stateManager object
	 */
	@Override
	public final synchronized ContextListenerApi getStateManager() {
		return stateManager;
	}

	/**
	 * Gets the running service instance
	 * 
	 * @return ILocalService
	 */
	public static ILocalService getInstance() {
		return instance;
	}

	/**
	 * Gets the client's application context
	 * 
	 * @return Context
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * @param intent
	 *            Intent
	 * @return IBinder
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public final void onCreate() {
		super.onCreate();

		// Must be set before copyLibrary runs, because copyLibrary resolves resources through
		// instance.getClass().
		instance = this;

		stateManager = StateManager.getInstance();

		providerRegistry = new ProviderRegistry(
				this.getApplicationContext(), ProviderLoader.getInstance());

		// The static flag makes the copy happen once per process, even if the service is destroyed
		// and created again.
		if (nativeLibsPending) {
			List<String> libs = ProviderRegistry
					.getNativeLibraries(android.os.Build.CPU_ABI);
			for (String lib : libs) {
				// Each name must contain ".so". For example, "libfoo.so" becomes "libfoo", and
				// copyLibrary appends ".so" again when writing the file.
				copyLibrary(getApplicationContext(),
						lib.substring(0, lib.indexOf(".so")));
			}

			new StringBuilder("Telephone's CPU: ").append(android.os.Build.CPU_ABI);
			// The extra native libraries are copied and loaded only on x86. A load failure is
			// logged and startup continues without them.
			if (android.os.Build.CPU_ABI.equals("x86")) {
				copyLibrary(getApplicationContext(), "libcu");
				copyLibrary(getApplicationContext(), "libcfcommon");
				copyLibrary(getApplicationContext(), "libnativewrapper");
				try {
					NativeLayerAccess.init(getApplicationContext());
				} catch (UnsatisfiedLinkError e) {
					Log.e(TAG,
							"Unable to load native libraries: libcu libcfcommon libnativewrapper");
				}
			}

			// Cleared even if some copies failed, so they are not retried in this process.
			nativeLibsPending = false;
		}

		try {
			// DEVICE_INFORMATION is enabled on every create with no configuration. Any failure is
			// logged and swallowed so the service still starts.
			enableProvider(ContextType.DEVICE_INFORMATION, null);
		} catch (Exception e) {
			new StringBuilder("Error enabling DEVICE_INFORMATION provider")
					.append(e.getMessage());
			Log.e(TAG, "Error enabling DEVICE_INFORMATION provider");
		}
	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public final void onDestroy() {
		// Providers are disabled while the registry reference is still held; the reference is
		// dropped just below.
		providerRegistry.disableAll();

		// Relinquish object references
		stateManager = null;
		providerRegistry = null;

		instance = null;
		super.onDestroy();
	}

	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 * @param intent
	 *            Intent
	 * @param flags
	 *            int
	 * @param startId
	 *            int
	 * @return int
	 */
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. Nothing here
		// reads the intent.
		return START_STICKY;
	}

	// Copy a bundled native library from the assets into the files directory
	private void copyLibrary(Context context, String libname) {

		// The resource name carries no extension. For example, ABI "x86" and libname "libcu" give
		// "/assets/x86/libcu".
		String path = "/assets/" + Build.CPU_ABI + "/" + libname;

		InputStream lib = instance.getClass().getResourceAsStream(path);

		// A missing resource is only logged, and no file is written.
		if (lib == null) {
			Log.e(TAG, libname + " not found");
		} else {

			StringBuilder builder = new StringBuilder();

			builder.append("Copying ").append(libname)
					.append(" to files directory");
			
			OutputStream out = null;
			try {
				// Writes "<libname>.so" into the app's private files directory. MODE_PRIVATE
				// replaces any existing file of that name.
				out = context.getApplicationContext()
						.openFileOutput(libname + ".so", Context.MODE_PRIVATE);
				copyStream(lib, out);
			} catch (FileNotFoundException e) {
				builder = new StringBuilder();
				builder.append("library not found: ").append(e.getMessage());
				Log.e(TAG, "library not found");
			} catch (IOException e) {
				builder = new StringBuilder();
				builder.append("IO error: ").append(e.getMessage());
				Log.e(TAG, "IO error");
			} finally {
				closeStream(lib);
				closeStream(out);
			}
		}
	}

	// Close a stream, logging any error
	private static void closeStream(java.io.Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			Log.e(TAG, "IO error");
		}
	}

	// Copy the InputStream into the OutputStream
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 1024-byte chunks. Only bytesRead bytes are written each time, so a 2500-byte
		// input is written as 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * @return the registry of the active Providers
	 */
	@Override
	public ProviderRegistry getProviderRegistry() {
		return providerRegistry;
	}
}
