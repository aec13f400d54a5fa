/*
 * Checkbox listener for a CallbackLinearLayout's day-of-week choice. Kind 0 handles an "any day"
 * box: checking it hides the individual days layout and unchecking it shows the layout again. Any
 * other kind handles a single day and only signals the change. Both kinds pass null to the
 * layout's listener as the change signal.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.data.DataConsumer;

public final class DaysCheckListener implements CompoundButton.OnCheckedChangeListener {


	public final int kind;
	public final CallbackLinearLayout owner;

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		switch (this.kind) {
			case 0 -> this.onAnyDayCheckedChange(compoundButton, checked);
			default -> this.onDayCheckedChange(compoundButton, checked);
		}
	}

	private void onAnyDayCheckedChange(CompoundButton compoundButton, boolean checked) {
		final CallbackLinearLayout callbackLayout = owner;
		final ViewGroup daysLayout = (ViewGroup) callbackLayout.findViewById(R.id.layoutDaysOfWeek);
		// The logic is inverted: the per-day boxes are visible only while this box is unchecked.
		if (!checked) {
			daysLayout.setVisibility(View.VISIBLE);
		} else {
			daysLayout.setVisibility(View.GONE);
		}
		DataConsumer listener = callbackLayout.listener;
		// The listener is read at event time, so one assigned after this object was built is still
		// reached, and a null listener is skipped.
		if (null != listener) listener.visit(null);
	}

	private void onDayCheckedChange(CompoundButton compoundButton, boolean checked) {
		final CallbackLinearLayout callbackLayout = owner;
		DataConsumer listener = callbackLayout.listener;
		if (null != listener) listener.visit(null);
	}

	public DaysCheckListener(CallbackLinearLayout owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

}
