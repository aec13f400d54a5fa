/*
 * Asks the user to rate the app, either by opening the store link directly or through an in-app
 * review prompt. The in-app path is throttled: it goes ahead only when a remotely configured
 * number of days has passed since a time stored in preferences, which defaults to the install
 * time. Play Store builds then request the Play review flow and record the current time. Builds
 * flagged by the samsung boolean resource broadcast a review request to that store and wait for
 * its answer through a shared static receiver, and other builds only log.
 */
package app.core;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import ixriNor.mainPackage.RemoteConfigServices;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.Locale;

public abstract class RateAppDialog {

    /**
     * Singleton broadcast receiver for receiving results from in app rate dialog triggered by samsung store
     */
    public static final SystemEventReceiver samsungReviewReceiver = new SystemEventReceiver(1);

    /**
     * When fallbackToMarketLink is true the market link opens at once, with no time check and no
     * timestamp update. Any exception from either path is caught and logged as a warning.
     */
    public static void showRateDialog(Activity activity, boolean fallbackToMarketLink) {
        try {
            if (fallbackToMarketLink) {
                AppUtils2.openUrl(activity, activity.getString(R.string.rate_app_market_link, activity.getPackageName()));
            } else {
                // Only show rate dialog every X days (remote config)
                long firstInstallTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
                // With no stored value the install time is used, so the first prompt waits a full
                // threshold after install.
                long lastShownTime = (Long) AppUtils.getPref(activity, "SettingsCollection", "lastTimeRateDialogShown", firstInstallTime);
                // Example: the default of 30 days gives 30 * 24 * 60 * 60 * 1000 = 2,592,000,000
                // ms.
                long remoteConfigLongMs = RemoteConfigServices.getRemoteConfigLong(30L, "show_rate_dialog_time_threshold_days", activity) * 24 * 60 * 60 * 1000L;
                long millisPassedSinceLastShown = System.currentTimeMillis() - lastShownTime;
                // Example: last shown 10 days ago gives about 864,000,000 ms, which is under
                // 2,592,000,000, so the method logs and returns.
                if (millisPassedSinceLastShown < remoteConfigLongMs) {
                    AppLog.info("Rate app dialog requested, but not enough time has passed since last time it was shown [" + lastShownTime + "," + millisPassedSinceLastShown + "]");
                    return;
                }

                if (AppUtils3.isPlayStoreBuild()) { // Use google play in app rating API when possible
                    requestInAppReview(activity);
                    // The timestamp is stored right after the request is made, before the review
                    // flow completes, so the next check counts from this moment.
                    AppUtils.setPref(activity, "SettingsCollection", "lastTimeRateDialogShown", System.currentTimeMillis());
                } else if (AppUtils3.getBooleanSetting(R.bool.samsung, false)) { // Samsung - Use custom API to show samsung app rating popup
                    showSamsungRateDialog(activity);
                } else { // others - not supported
                    AppLog.log(LogServices.LogSeverity.Info, "Rate dialog requested but not supported");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Can't find when app was installed", e);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Unexpected error when trying to show rate app dialog", e);
        }
    }

    /**
     * Reads an integer from the store app's metadata. A positive value registers the shared
     * receiver and broadcasts a review request, while a zero value or a missing store app is only
     * logged.
     */
    public static void showSamsungRateDialog(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo samsungAppsInfo = pm.getApplicationInfo("com.sec.android.app.samsungapps", PackageManager.GET_META_DATA);
            // A missing key yields the default 0, which takes the unsupported branch.
            int versionCode = samsungAppsInfo.metaData.getInt("com.sec.android.app.samsungapps.review.inappReview", 0);

            if (versionCode > 0) { // In app rating is only supported by newer Samsung Store versions
                // The receiver is registered on the application context, so it is not tied to this
                // activity's lifetime.
                Context appContext = activity.getApplicationContext();

                // Look for the response from samsung dialog
                AppUtils.registerReceiverCompat(appContext, samsungReviewReceiver, new IntentFilter("com.sec.android.app.samsungapps.RESPONSE_INAPP_REVIEW_AUTHORITY"));

                // Trigger samsung rate dialog
                Intent reviewIntent = new Intent("com.sec.android.app.samsungapps.REQUEST_INAPP_REVIEW_AUTHORITY");
                // setPackage limits delivery of the broadcast to the store app alone.
                reviewIntent.setPackage("com.sec.android.app.samsungapps");
                // The store is given this app's package name under the callerPackage extra.
                reviewIntent.putExtra("callerPackage", activity.getPackageName());
                activity.sendBroadcast(reviewIntent);
            } else {
                AppLog.log(LogServices.LogSeverity.Warning, "Samsung Store version too old. does not support in-app review");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Samsung store not found. can't show rate dialog for Samsung");
        }
    }

    /**
     * The listener runs on success and on failure alike.
     */
    public static void requestInAppReview(Activity activity) {
        AppLog.log(LogServices.LogSeverity.Info, "Attempting to show Google Play rate app dialog");
        Context context = activity.getApplicationContext();

        // Falls back to the activity itself when no application context is returned.
        if (context == null) {
            context = activity;
        }
        // The review library fails the request by itself when the Play Store is missing or not the
        // official one.
        ReviewManager reviewManager = ReviewManagerFactory.create(context);
        Task task = reviewManager.requestReviewFlow();
        // ActivityLauncher with code 21 receives the finished request and gets both the manager
        // and the activity, which the review library needs to launch the flow.
        task.addOnCompleteListener(new ActivityLauncher(reviewManager, activity, 21, false));
    }
}
