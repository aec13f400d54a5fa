/*
 * Click handler that switches the given EditRuleSlider to its Action tab whenever the view it is
 * attached to is clicked.
 */
package DorneRio.Views;

import android.view.View;

public final class ActionTabClickListener implements View.OnClickListener {
    public final EditRuleSlider slider;

    public ActionTabClickListener(EditRuleSlider slider) {
        this.slider = slider;
    }

    @Override
    public final void onClick(View view) {
        slider.showTab(EditRuleSlider.EditRuleTab.Action);
    }
}
