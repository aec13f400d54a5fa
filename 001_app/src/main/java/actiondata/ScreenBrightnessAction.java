/*
 * Holds the settings for a screen brightness action: whether automatic brightness is used, and a
 * brightness value whose range and current level are packed into one Version. The constructor sets
 * the range to fixed bounds and, when an application context is available, takes the current level
 * from the system setting. getSubItems describes both fields for editing, and getDescriptor
 * reports no validation message.
 */
package actiondata;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.provider.Settings;

import app.core.AppLog;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.data.Version;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Screen brightness data
 */
public final class ScreenBrightnessAction extends SerializableData {
    /**
     * Minimal value
     */
    public static final int MINIMUM_BRIGHTNESS = 1;

    /**
     * Should we use automatic brightness?
     */
    public boolean useAutomaticBrightness;

    /**
     * Brightness value to set.
     * Major version = minimum brightness, minor version = maximum brightness, patch version = current brightness.
     */
    public Version screenBrightness;

    public ScreenBrightnessAction() {
        Version brightness = new Version();
        brightness.major = MINIMUM_BRIGHTNESS;
        // This is the upper bound of the range, so the range runs from 1 to 255, as the field's
        // comment describes.
        brightness.minor = 255;
        this.screenBrightness = brightness;

        Context context = AppContextHolder.appContext;
        // With no context in the holder, no read is attempted and patch stays as the new Version
        // left it.
        if (context != null) {
            try {
                this.screenBrightness.patch = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception ex) {
                // A failed read is logged as a warning and not rethrown, so construction still
                // succeeds and patch stays unchanged.
                AppLog.log(LogServices.LogSeverity.Warning, "Error getting Settings.System.SCREEN_BRIGHTNESS", ex);
            }
        }

        this.useAutomaticBrightness = false;
    }

    @Override
    public TriggerInfo getDescriptor() {
        // Returns no message whatever the field values are.
        return TriggerInfo.EMPTY;
    }

    @Override
    public ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> subItems = new ArrayList<DataFieldDescriptor>();

        subItems.add(new DataFieldDescriptor("useAutomaticBrightness", R.string.data_field_desc_set_screen_brightness_action_data_use_automatic_brightness, R.string.data_field_display_name_set_screen_brightness_action_data_use_automatic_brightness));
        // The brightness field goes to ActionUtils.addRequiredApp together with the list, while
        // the flag above is added directly.
        ActionUtils.addRequiredApp("screenBrightness", R.string.data_field_desc_set_screen_brightness_action_data_screen_brightness, R.string.data_field_display_name_set_screen_brightness_action_data_screen_brightness, subItems);

        return subItems;
    }
}
