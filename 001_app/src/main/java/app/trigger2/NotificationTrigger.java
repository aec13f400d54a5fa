/*
 * Describes a trigger on notifications posted by an app. It builds on ApplicationAction's field
 * list and adds title, text and ticker fields for matching. It shows no summary rows and always
 * passes validation.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.ApplicationAction;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class NotificationTrigger extends ApplicationAction {

    public String notificationTicker;
    public String notificationTitle;
    public String notificationText;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        // The parent's list comes first, so the application fields stay ahead of the notification
        // fields.
        ArrayList<DataFieldDescriptor> items = super.getSubItems();
        items.add(new DataFieldDescriptor("notificationTitle", R.string.data_field_desc_notification_action_data_notification_title, R.string.data_field_display_name_notification_action_data_notification_title));
        items.add(new DataFieldDescriptor("notificationText", R.string.data_field_desc_notification_action_data_notification_text, R.string.data_field_display_name_notification_action_data_notification_text));
        // The ticker field goes through ActionUtils.addRequiredApp, while title and text are added
        // as plain descriptors.
        ActionUtils.addRequiredApp("notificationTicker", R.string.data_field_desc_notification_data_notification_ticker, R.string.data_field_display_name_notification_data_notification_ticker, items);
        return items;
    }

    @Override
    public final int getTitleResource() { return R.string.data_field_desc_name_notification_trigger_data_application_browse_intent; }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // Empty title, text or ticker values are accepted.
        return TriggerInfo.EMPTY;
    }
}
