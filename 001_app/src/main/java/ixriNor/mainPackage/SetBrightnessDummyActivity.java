/*
 * Applies the brightness mode and level from its intent to the system settings and to its own
 * window. The window can appear over the lock screen, and the activity closes itself through
 * DelayedFinishThread.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import app.listeners.DelayedFinishThread;

import app.core.AppLog;


public class SetBrightnessDummyActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        AppContextHolder.appContext = getApplicationContext();

        // These flags let the window show over the keyguard and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        try {
            ContentResolver cResolver = getContentResolver();
            // The current level is the default when the intent has no level. If the setting is
            // missing, getInt throws, which is caught below, and no change is made.
            int currentBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);

            // Defaults to 1, which is SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
            int tempMode = getIntent().getIntExtra("screen_brightness_mode", 1);
            int brightnessLevel = getIntent().getIntExtra("screen_brightness", currentBrightness);

            AppLog.debug("SetBrightnessDummyActivity: Setting brightness {Mode=" + tempMode + "; Level=" + brightnessLevel + "}");

            // The stored level is written only in manual mode. In automatic mode only the mode
            // setting and the window change.
            if (tempMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightnessLevel);
            }

            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, tempMode);

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Window brightness runs from 0 to 1, so the 0–255 level is scaled: 128 gives about
            // 0.502.
            layoutParams.screenBrightness = brightnessLevel / (float) 255;
            getWindow().setAttributes(layoutParams);
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error setting brightness", ex);
        }

        // Started outside the try, so the activity closes even when setting the brightness failed.
        new DelayedFinishThread(this).start();
    }
}
