package app.listeners;

import android.app.KeyguardManager;

import app.core.AppLog;

import ixriNor.mainPackage.StartApplicationActionActivity;

/**
 * Result of StartApplicationActionActivity's request to dismiss the keyguard: once it is
 * dismissed (or could not be, for example when there is none) the application is started; when
 * the user cancels, the activity just closes.
 */
public final class RuleHistoryLauncher extends KeyguardManager.KeyguardDismissCallback {
    public final StartApplicationActionActivity activity;

    public RuleHistoryLauncher(StartApplicationActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissSucceeded() {
        AppLog.debug("StartApplicationActionActivity: keyguard dismissed");
        StartApplicationActionActivity.startApplicationFromIntent(activity);
    }

    @Override
    public void onDismissError() {
        AppLog.debug("StartApplicationActionActivity: keyguard dismiss error");
        StartApplicationActionActivity.startApplicationFromIntent(activity);
    }

    @Override
    public void onDismissCancelled() {
        AppLog.debug("StartApplicationActionActivity: keyguard dismiss cancelled");
        activity.finish();
    }
}
