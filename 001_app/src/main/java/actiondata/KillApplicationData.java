/*
 * Defines an ApplicationAction whose only change is its title resource, the kill-application
 * browse description string.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.ApplicationAction;

public final class KillApplicationData extends ApplicationAction {
    @Override
    public final int getTitleResource() {
        return R.string.data_field_desc_name_kill_application_action_data_application_browse_intent;
    }
}
