package ixriNor.mainPackage;

import DorneRio.Services.LogServices.LogSeverity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import app.listeners.RuleHistoryLauncher;

import app.core.AppLog;

import app.compat.ScreenWakeHelper;

/*
 * Starts the application intent passed by a start application action,
 * requesting the keyguard to be dismissed first where supported.
 */
public class StartApplicationActionActivity extends AppCompatActivity {

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From O_MR1 the helper is used to show over the lock screen; older versions only keep the
        // screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ScreenWakeHelper.showWhenLocked(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //Request the keyguard to be dismissed before starting the application
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager kgMgr = getSystemService(KeyguardManager.class);
            AppLog.debug("StartApplicationActionActivity [isKeyguardLocked:" + kgMgr.isKeyguardLocked() +
                    ",isDeviceLocked:" + kgMgr.isDeviceLocked() +
                    ",isDeviceSecure:" + kgMgr.isDeviceSecure() +
                    ",isKeyguardSecure:" + kgMgr.isKeyguardSecure() + "]");
            // asynchronous: it will either call onDismissSucceeded, onDismissCancelled or onDismissError
            kgMgr.requestDismissKeyguard(this, new RuleHistoryLauncher(this));
        } else {
            startApplicationFromIntent(this);
        }
    }

    /**
     * Static and takes the activity so callbacks can call it. It always finishes the activity:
     * when the extra is missing, and when the start fails.
     */
    public static void startApplicationFromIntent(StartApplicationActionActivity activity) {
        //start the intent that was associated with the action
        Intent actionIntentToStart = activity.getIntent().getParcelableExtra("application_intent");
        if (actionIntentToStart != null) {
            AppLog.verbose("StartApplicationActionActivity started with application intent " + actionIntentToStart.toUri(0));
            // -1 means the action was not started from a notification.
            int forNotificationId = activity.getIntent().getIntExtra("notification_id", -1);

            //if we were started from a notification, cancel it now
            if (forNotificationId != -1) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity.getApplicationContext());
                // The "start_application" tag must match the tag the notification was posted with,
                // or cancel removes nothing.
                notificationManager.cancel("start_application", forNotificationId);
                AppLog.verbose("Canceling notification " + forNotificationId);
            }

            try {
                //start the app represented by the action's intent
                activity.startActivity(actionIntentToStart);
            } catch (Exception exception) {
                // Logged as a warning and not rethrown, so the finish below still runs.
                AppLog.log(LogSeverity.Warning, "Failed starting activity by StartApplicationAction",
                        exception);
            }
        }

        //we are finished, close the activity
        activity.finish();
    }
}
