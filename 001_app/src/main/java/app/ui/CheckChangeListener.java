/*
 * Checkbox listener for the weather filter view. Kind 0 shows or hides the precipitation filter
 * section, and any other kind does the same for the temperature section. Each section is shown
 * while its box is checked, and both paths then call notifyChanged on the owner.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {


	public final int kind;
	public final WeatherFilterView owner;

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean allMatch) {
		switch (this.kind) {
			// The boolean is just the checked state; the two handlers name their parameters
			// differently but treat it the same way.
			case 0 -> this.onAllMatchChange(compoundButton, allMatch);
			default -> this.onAnyMatchChange(compoundButton, allMatch);
		}
	}

	private void onAnyMatchChange(CompoundButton compoundButton, boolean anyMatch) {
		final WeatherFilterView weather = owner;
		// The section is looked up again on every change rather than cached, so the owner's layout
		// must contain this id.
		final View layoutTemperature = weather.findViewById(R.id.layoutTemperatureFilter);
		if (anyMatch) {
			layoutTemperature.setVisibility(View.VISIBLE);
		} else {
			layoutTemperature.setVisibility(View.GONE);
		}
		// Notification follows the visibility change on both the checked and the unchecked path.
		weather.notifyChanged();
	}

	private void onAllMatchChange(CompoundButton compoundButton, boolean allMatch) {
		final WeatherFilterView weather = owner;
		final View layoutPrecipitation = weather.findViewById(R.id.layoutPrecipitationFilter);
		if (allMatch) {
			layoutPrecipitation.setVisibility(View.VISIBLE);
		} else {
			layoutPrecipitation.setVisibility(View.GONE);
		}
		weather.notifyChanged();
	}

	public CheckChangeListener(WeatherFilterView owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

}
