/*
 * Click handler that switches the given EditRuleSlider to its Rule tab whenever the attached view
 * is clicked.
 */
package DorneRio.Views;

import android.view.View;

public final class RuleTabClickListener implements View.OnClickListener {
    public final EditRuleSlider slider;

    public RuleTabClickListener(EditRuleSlider slider) {
        this.slider = slider;
    }

    @Override
    public final void onClick(View view) {
        slider.showTab(EditRuleSlider.EditRuleTab.Rule);
    }
}
