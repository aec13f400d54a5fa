/*
 * Time picker listener that ignores the chosen hour and minute and just passes null to its
 * CallbackLinearLayout's current listener, if one is set, to signal that the time changed.
 */
package app.ui;

import android.widget.TimePicker;

import app.data.DataConsumer;

public final class TimeChangeListener implements TimePicker.OnTimeChangedListener {
	public final CallbackLinearLayout owner;

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		DataConsumer listener = owner.listener;
		if (null != listener) listener.visit(null);
	}

	public TimeChangeListener(CallbackLinearLayout owner) {
		this.owner = owner;
	}
}
