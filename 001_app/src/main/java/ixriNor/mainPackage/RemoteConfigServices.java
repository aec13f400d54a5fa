/*
 * Fetches remote configuration in the background and reads cached values back from a private
 * "remote_config" file. onHandleWork checks for Play Services, initializes Firebase and hands a
 * fetch to the config's executor, and RemoteConfigFetchListener receives the result. The static
 * getters are independent of that fetch. Each call opens the file, parses it as one JSON object
 * and looks up a single key, falling back to the caller's default whenever the file or key is
 * missing.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.listeners.RemoteConfigFetchListener;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Tasks;

import remoteconfig.FetchCallable;
import remoteconfig.RemoteConfigComponent;
import app.remoteconfig.RemoteConfigHolder;
import remoteconfig.RemoteConfigSettings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;

import org.json.JSONObject;

public class RemoteConfigServices extends JobIntentService {
    /** Read by DorneRioApplication.onCreate so this class is initialized before its work is enqueued. */
    public static int initMarker;

    /**
     * Thirteen config key names, held per instance rather than statically.
     */
    public final String[] remoteConfigKeys = new String[]{
            "activity_recognition_trigger_inactive_fadeout_time_seconds",
            "location_request_min_distance",
            "location_request_low_power_interval",
            "location_request_no_power_interval",
            "min_time_diff_to_log_location_milliseconds",
            "min_supported_lorvivel_version_code",
            "rewarded_video_provider_order",
            "activity_recognition_trigger_min_confidence",
            "activity_recognition_trigger_detection_interval_millis",
            "min_days_before_start_show_ads_after_install",
            "ad_network",
            "show_rate_dialog_time_threshold_days",
            "rules_market_active",
    };

    /**
     * Parses the stored string as a decimal int. A missing key returns defaultValue silently,
     * while a value such as "12.5" or "abc" is logged as an error and also returns defaultValue.
     */
    public static int getRemoteConfigInt(Context context, String key, int defaultValue) {
        String value = getRemoteConfigString(context, key);
        if (value == null)
            return defaultValue;

        int intValue;
        try {
            intValue = Integer.parseInt(value);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting int value from remote config", e);
            return defaultValue;
        }

        return intValue;
    }

    /**
     * Works like the int getter but for long; note the parameter order, with the default first and
     * the context last.
     */
    public static long getRemoteConfigLong(long defaultValue, String key, Context context) {
        String value = getRemoteConfigString(context, key);
        if (value == null)
            return defaultValue;

        long longValue;
        try {
            longValue = Long.parseLong(value);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting long value from remote config", e);
            longValue = defaultValue;
        }

        return longValue;
    }

    /**
     * Returns null when the key is absent, the file is missing or empty, or its content is not
     * valid JSON, since each of those cases falls back to an empty JSONObject. Non-string values
     * come back in their text form, so a stored number 30 is returned as "30" for the numeric
     * getters to parse.
     */
    public static String getRemoteConfigString(Context context, String key) {
        JSONObject json;
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput("remote_config");
            // For a local file, available() gives the remaining byte count, and the whole file is
            // read in one call into a buffer of that size.
            if (inputStream.available() > 0) {
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                json = new JSONObject(new String(bytes));
                inputStream.close();
            } else {
                json = new JSONObject();
            }
        } catch (FileNotFoundException e) {
            // A missing file is the normal state before any config was saved, so it is not logged.
            json = new JSONObject();
        } catch (Exception e) {
            json = new JSONObject();
            AppLog.log(LogServices.LogSeverity.Warning, "Error loading remote configs to file", e);
        } finally {
            // The finally block closes the stream on every path, including when parsing failed
            // before the close above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return json.optString(key, null);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        AppLog.debug("RemoteConfigServices:onHandleWork START");
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                AppUtils.initFirebase(this);
                RemoteConfigHolder remoteConfigs = FirebaseApp.getInstance().get(RemoteConfigComponent.class).getConfig("firebase");

                RemoteConfigSettings settingsBuilder = new RemoteConfigSettings();
                // In debug mode the minimum fetch interval drops to 10 seconds so fresh values can
                // be fetched repeatedly; otherwise no interval is set here.
                if (AppUtils3.isDebugMode()) {
                    AppLog.log(LogServices.LogSeverity.Info, "RemoteConfigServices: setMinimumFetchIntervalInSeconds(10)");
                    settingsBuilder.setMinimumFetchIntervalInSeconds(10L);
                }
                RemoteConfigSettings settings = new RemoteConfigSettings(settingsBuilder);

                // Apply the settings on the config's executor and handle the result when done.
                FetchCallable fetchCallable = new FetchCallable(0, remoteConfigs, settings);
                // Tasks.call runs the callable on remoteConfigs.executor instead of this work
                // thread, so onHandleWork returns before the fetch finishes and the listener gets
                // the outcome.
                Tasks.call(remoteConfigs.executor, fetchCallable)
                        .addOnCompleteListener(new RemoteConfigFetchListener(this, remoteConfigs, 0));
            } else {
                // Without Play Services nothing is fetched, and the getters keep reading whatever
                // file is already stored.
                AppLog.log(LogServices.LogSeverity.Warning, "RemoteConfigServices: Play Services not available. can't refresh remote config (using default)");
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "RemoteConfigServices: unexpected error", e);
        }
    }
}
