package actiondata;

import DorneRio.mainPackage.R;

import app.data.ApplicationAction;

/**
 * Keeps ApplicationAction's behaviour except for the title, which comes from the start-application
 * string resource.
 */
public final class StartApplicationActionData extends ApplicationAction
{
    @Override
	public final int getTitleResource()
	{
		return R.string.data_field_desc_name_start_application_action_data_application_browse_intent;
	}
}
