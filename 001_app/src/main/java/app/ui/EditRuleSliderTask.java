/*
 * Holds a slider and a trigger or action so that execute can show it later: kind 0 casts value to
 * Trigger for showTrigger, and any other kind casts it to Action for showAction.
 */
package app.ui;

import DorneRio.Views.EditRuleSlider;

import app.data.Action;
import app.data.BaseTrigger;
import app.data.Trigger;

public final class EditRuleSliderTask
{
	public final BaseTrigger value;
	public final EditRuleSlider slider;
	public final int kind;

	public EditRuleSliderTask(EditRuleSlider slider, BaseTrigger value, int kind)
	{
		this.kind = kind;

		this.slider = slider;
		this.value = value;
	}

	public final void execute()
	{
		switch (kind)
		{
			case 0:
			{
				slider.showTrigger((Trigger) value);
				return;
			}
			default:
			{
				slider.showAction((Action) value);
				return;
			}
		}

	}
}
