/*
 * Extends the application data with an applicationActivated flag that is true by default.
 * getSubItems keeps the parent's fields and appends the flag after them, getItems returns null,
 * and getTitleResource returns the browse-intent description string.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.ApplicationAction;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class ApplicationStatusTrigger extends ApplicationAction
{
    public boolean applicationActivated;

    public ApplicationStatusTrigger()
    {
        this.applicationActivated = true;
    }

    public final ArrayList getItems()
    {
        return null;
    }

    public final ArrayList getSubItems() {
        // Parent fields come first; the flag is appended to that same list.
        ArrayList subItems = super.getSubItems();
        ActionUtils.addRequiredApp("applicationActivated", R.string.data_field_desc_application_status_trigger_data_application_activated, R.string.data_field_display_name_application_status_trigger_data_application_activated, subItems);
        return subItems;
    }

    public final int getTitleResource()
    {
        return R.string.data_field_desc_application_status_trigger_data_application_browse_intent;
    }
}
