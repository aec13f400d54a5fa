package app.settings;

import android.app.Activity;
import android.content.Intent;

import app.core.AppUtils;
import ixriNor.mainPackage.OnboardingActivity;

/**
 * Starts the onboarding flow. Without force it is shown only once; the settings button forces
 * it again.
 */
public final class SettingsHelper {

    public static final String SETTINGS_SET = "SettingsCollection";
    public static final String KEY_ONBOARDING_SHOWN = "onboarding_flow_shown";

    /**
     * Opens OnboardingActivity for result with requestCode (a negative code starts it without a
     * result). Returns whether it was started.
     */
    public static boolean launch(Activity activity, boolean force, int requestCode) {
        if (activity == null) {
            return false;
        }
        if (!force && ((Boolean) AppUtils.getPref(activity, SETTINGS_SET, KEY_ONBOARDING_SHOWN, Boolean.FALSE)).booleanValue()) {
            return false;
        }
        AppUtils.setPref(activity, SETTINGS_SET, KEY_ONBOARDING_SHOWN, Boolean.TRUE);
        Intent intent = new Intent(activity, OnboardingActivity.class);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        return true;
    }
}
