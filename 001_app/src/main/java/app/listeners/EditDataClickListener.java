/*
 * Handles the two buttons of EditDataActivity. Kind 0 cancels, and any other kind validates the
 * edited item and returns it serialized.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppHelpers;
import app.data.TriggerInfo;
import app.ui.EditDataFieldsView;

import ixriNor.mainPackage.EditDataActivity;

public final class EditDataClickListener implements View.OnClickListener {
    public final int kind;
    public final EditDataActivity activity;

    public EditDataClickListener(EditDataActivity activity, int kind) {
        this.kind = kind;

        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        switch (kind) {
        case 0:
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            break;
        default:
            ViewGroup layoutContainer = (ViewGroup) activity.findViewById(R.id.layoutEditDataContainer);
            Class EDFVCclass = EditDataFieldsView.class;
            View child = layoutContainer.getChildAt(0);
            // Only an EditDataFieldsView as the first child is asked to update the data from its
            // views before validation. Any other layout is validated as it is.
            if (EDFVCclass.isInstance(child)) {
                EditDataFieldsView fields = (EditDataFieldsView) child;
                fields.updateDataFromViews();
            }
            TriggerInfo validationInfo = activity.validatedItem.getDescriptor();
            // The descriptor's supported flag is the validation result, and its label is the error
            // text. On failure the activity stays open so the user can correct the input.
            boolean validationSucceeded = validationInfo.supported;
            if (validationSucceeded) {
                Intent dataIntent = new Intent();
                // The caller reads the serialized item from the extra_edited_data_config extra.
                dataIntent.putExtra("extra_edited_data_config", activity.validatedItem.serialize());
                activity.setResult(Activity.RESULT_OK, dataIntent);
                activity.finish();
            } else {
                String validationError = validationInfo.label;
                AppHelpers.showErrorDialog(activity, validationError);
            }
            break;
        }
    }
}
