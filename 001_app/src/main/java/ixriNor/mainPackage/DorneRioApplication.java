/*
 * Runs once per process start to set up shared services before any screen: it records the
 * application context, initializes Firebase, installs a crash handler in non-debuggable builds,
 * starts analytics when usage collection is enabled, enqueues the remote configuration job and
 * activates the Facebook SDK. Debug-mode builds also log the signing-key hashes. Failures in
 * analytics setup or hash calculation are logged and do not stop startup.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.core.app.JobIntentService;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.MessageDigest;

import app.core.AnalyticsReporter;
import app.core.AppUtils3;
import app.core.AppUtils;
import app.core.CrashReportHandler;
import app.core.AppLog;

public class DorneRioApplication extends MultiDexApplication implements Configuration.Provider {

    /**
     * Supplying a default WorkManager configuration through Configuration.Provider lets
     * WorkManager initialize itself on first use with these settings.
     */
    @Override
    public final Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

	/**
	 * Called when the app process starts, before any of its components is created.
	 */
	@Override
	public final void onCreate () {
		super.onCreate();
        // Assigned unconditionally here; activities and providers only fill it in when it is still
        // null.
        AppContextHolder.appContext = getApplicationContext();

		AppUtils.initFirebase(getApplicationContext());

		// Install crash report handler to catch all uncaught exceptions
        if ((this.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this.getApplicationContext(), oldHandler));
        }

		Context analyticsContext = getApplicationContext();
		try {
			if (AnalyticsReporter.isUsageDataCollectionEnabled()) {
				// getInstance is called for its side effect of creating the Firebase Analytics
				// instance; success is then judged by whether AnalyticsReporter returns an
				// analytics object.
				FirebaseAnalytics.getInstance(analyticsContext);
				if (AnalyticsReporter.getGoogleAnalytics() != null) {
					AppLog.debug("Analytics initialized successfully");
				} else {
					AppLog.logMessage(LogServices.LogSeverity.Warning, "Analytics failed initialization (Unknown error)");
				}
			}
		}
		catch (Exception e) {
			AppLog.log(LogServices.LogSeverity.Error, "Error initializing analytics services", e);
		}

		// Schedule the remote configuration job
		Context remoteConfigContext = getApplicationContext();
		// Makes sure RemoteConfigServices is initialized
		int initMarker = RemoteConfigServices.initMarker;
		AppLog.verbose("Before enqueueWork in RemoteConfigServices.init [class=" + RemoteConfigServices.class.getName()
				+ ", jobId=100]");
		// The job uses id 100 and an empty intent; JobIntentService requires every enqueue for the
		// same service class to use the same job id.
		JobIntentService.enqueueWork(remoteConfigContext,
				new ComponentName(remoteConfigContext.getPackageName(), RemoteConfigServices.class.getName()), 100,
				new Intent());

        // Initialize Facebook SDK before using Facebook services
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Activate app event with Facebook (for tracking installs and app launches)
        AppEventsLogger.activateApp(this);

		if (AppUtils3.isDebugMode()) {
			// Calculate hash-key for FB application
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 
					PackageManager.GET_SIGNATURES);
				// Each signing certificate is hashed with the "SHA" MessageDigest and logged in
				// Base64, one line per signature.
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					AppLog.verbose("KeyHash:" + android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT));
				}
			} 
			catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error calculating HashKey", e);
            }
		}
		
		AppLog.logMessage(LogServices.LogSeverity.Info, "DorneRio app initialized");
	}
}
