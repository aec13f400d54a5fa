/*
 * Builds an EditRulePartView by wrapping the given trigger in a SelectorItem, passing this object
 * twice and 0. getTitle ignores itemCount and always returns the action string resource.
 */
package app.automation.ui;

import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppHelpers;
import app.data.BaseTrigger;
import app.ui.EditRulePartView;
import app.ui.SelectorItem;

public class ActionAdapter extends PermissionRequestFragment {

    @Override
    public final EditRulePartView createPart(Context context, BaseTrigger target) {
        return new SelectorItem(context, target, this, this, 0);
    }

    @Override
    public final String getTitle(int itemCount) {
        return AppHelpers.getStringResource(R.string.action);
    }
}
