/*
 * Rule-editor tab for the trigger part: its title is the trigger string resource, and each
 * BaseTrigger is shown as a SelectorItem that receives this fragment for two of its arguments,
 * with the constant 1.
 */
package app.automation.ui;

import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppHelpers;
import app.data.BaseTrigger;
import app.ui.EditRulePartView;
import app.ui.SelectorItem;

public class TriggerTabFragment extends PermissionRequestFragment {

    @Override
    public final String getTitle(int position) {
        return AppHelpers.getStringResource(R.string.trigger);
    }

    @Override
    public final EditRulePartView createPart(Context context, BaseTrigger part) {
        return new SelectorItem(context, part, this, this, 1);
    }
}
