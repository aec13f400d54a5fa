/*
 * Describes an activity-recognition trigger: the detected activities to watch, an optional
 * confidence level and a sampling rate. getSubItems lists the editable fields, and getDescriptor
 * checks the selection, rejecting an empty choice and reporting the first active activity whose
 * stripped value is also in the inactive list. getItems returns null, so the trigger adds no state
 * items.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.DetectedActivityLov;
import app.core.AppHelpers;
import app.data.DataFieldDescriptor;
import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.TriggerInfo;
import app.data.Version;
import app.tasks.ActionUtils;

import java.util.ArrayList;

final public class ActivityRecognitionTrigger extends SerializableData
{
    public DetectedActivityLov desiredActivity;
    public Version confidenceLevel;
    public TimeInterval samplingRate;
    /**
     * Four confidence thresholds, rising from 35 to 95 in steps of 20.
     */
    public final static int[] CONFIDENCE_LEVELS = {35, 55, 75, 95};

    public final ArrayList getItems()
    {
        return null;
    }

    public final ArrayList getSubItems() {
        ArrayList items = new ArrayList();
        int descResId = R.string.data_field_desc_activity_recognition_trigger_data_desired_activity;
        int nameResId = R.string.data_field_display_name_activity_recognition_trigger_data_desired_activity;
        // The desired-activity field is always listed first.
        DataFieldDescriptor descriptor = new DataFieldDescriptor(
                "desiredActivity", descResId, nameResId);
        items.add(descriptor);
        // The confidence field is listed only when app.trigger.ActivityRecognitionTrigger.isIntelEngine() is true.
        if (app.trigger.ActivityRecognitionTrigger.isIntelEngine())
        {
            int confidenceDescResId = R.string.data_field_desc_activity_recognition_trigger_data_confidence_level;
            int confidenceNameResId = R.string.data_field_display_name_activity_recognition_trigger_data_confidence_level;
            ActionUtils.addRequiredApp("confidenceLevel", confidenceDescResId, confidenceNameResId, items);
        }
        return items;
    }

    public final TriggerInfo getDescriptor()
    {
        // Expects desiredActivity to be set; a null or empty selection returns the no-activity
        // error before any pair check runs.
        if ((desiredActivity.selectedValues == null) || (desiredActivity.selectedValues.size() == 0))
            return new TriggerInfo(R.string.error_no_user_activity_selected, false, false);
        ArrayList inActiveActivities = desiredActivity.getInactiveActivities();
        // Each active activity is checked in turn and the loop returns at the first clash, so only
        // one pair is reported even when several exist.
        for (Integer activeActivity : desiredActivity.getActiveActivities())
        {
            // an activity may not be selected together with its counterpart
            Integer oppositeActivity = DetectedActivityLov.stripInactiveOffset(activeActivity);
            if (inActiveActivities.contains(oppositeActivity))
            {
                String oppositeName = desiredActivity.describe(oppositeActivity);
                int activityValue = activeActivity;
                // The active name is looked up under value plus 1000 when the value is below 1000,
                // so 3 is described as 1003; values of 1000 or more are used as they are.
                String activityName = desiredActivity.describe(activityValue < 1000 ? activityValue + 1000 : activityValue);
                String message = AppHelpers.capitalize(AppHelpers.getFormattedString(R.string.error_selected_active_and_inactive_activity, oppositeName, activityName));
                return new TriggerInfo(message, false, false);
            }
        }
        return TriggerInfo.EMPTY;
    }
    public final Integer getSortOrder()
    {
        return Integer.valueOf(R.drawable.ic_trigger_activity_recognition);
    }
}
