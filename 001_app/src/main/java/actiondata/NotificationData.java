/*
 * Holds a notification's title, text, sound, vibrate and light flags, and an optional launch
 * intent. It validates these values and lists them as editor fields. getDescriptor checks in a
 * fixed order (title, then text, then intent) and returns the first failure, so a missing title
 * hides any text error. The intent is validated only when its action has non-blank text, which
 * makes the intent optional. getSubItems lists the five plain fields, then intentInfo through
 * ActionUtils.addRequiredApp.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;
import app.ui.LaunchIntentField;

import java.util.ArrayList;

public final class NotificationData extends SerializableData {
    /**
     * getDescriptor treats both null and "" as missing. Whitespace-only text such as " " is not
     * trimmed, so it passes.
     */
    public String notificationText = null;

    public String notificationTitle = null;

    public boolean useSound = false;

    public boolean vibrate = false;

    public boolean flashLights = false;

    /**
     * Starts as an empty LaunchIntentField rather than null, so getDescriptor can read
     * intentInfo.action without first checking intentInfo itself.
     */
    public LaunchIntentField intentInfo = new LaunchIntentField();

    @Override
    public final TriggerInfo getDescriptor() {

        if (notificationTitle == null) {
            return new TriggerInfo(R.string.must_have_notification_title, false, false);
        }

        // Only the exact empty string fails here; the title is not trimmed before the comparison.
        if (notificationTitle.compareTo("") == 0) {
            return new TriggerInfo(R.string.must_have_notification_title, false, false);
        }

        if (notificationText == null) {
            return new TriggerInfo(R.string.must_have_notification_text, false, false);
        }

        // Same rule as the title: "" fails, but a single space would be accepted.
        if (notificationText.compareTo("") == 0) {
            return new TriggerInfo(R.string.must_have_notification_text, false, false);
        }

        // Example: an action of "  " trims to length 0, so the intent is skipped and EMPTY is
        // returned. An action of "x" would hand the result to validate() instead.
        if ((intentInfo.action != null) && (intentInfo.action.trim().length() > 0)) {
            return intentInfo.validate();
        }

        return TriggerInfo.EMPTY;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();

        // The additions set the editor order: title, text, sound, vibrate, flash lights, then the
        // launch intent.
        items.add(new DataFieldDescriptor("notificationTitle",
                                                R.string.data_field_desc_notification_action_data_notification_title,
                                                R.string.data_field_display_name_notification_action_data_notification_title));
        items.add(new DataFieldDescriptor("notificationText",
                                                R.string.data_field_desc_notification_action_data_notification_text,
                                                R.string.data_field_display_name_notification_action_data_notification_text));
        items.add(new DataFieldDescriptor("useSound",
                                                R.string.data_field_desc_notification_action_data_use_sound,
                                                R.string.data_field_display_name_notification_action_data_use_sound));
        items.add(new DataFieldDescriptor("vibrate",
                                                R.string.data_field_desc_notification_action_data_vibrate,
                                                R.string.data_field_display_name_notification_action_data_vibrate));
        items.add(new DataFieldDescriptor("flashLights",
                                                R.string.data_field_desc_notification_action_data_flash_lights,
                                                R.string.data_field_display_name_notification_action_data_flash_lights));

        // Launch Intent

        ActionUtils.addRequiredApp(
            "intentInfo",
            R.string.data_field_desc_launch_intent_action_data_intent_info,
            R.string.data_field_display_name_launch_intent_action_data_intent_info,
            items);

        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems(){
        // No summary rows are provided; null is returned rather than an empty list.
        return null;
    }
}
