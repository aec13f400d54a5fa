/*
 * Radio group listener for the weather filter view. Kind 0 switches between the precipitation
 * strength section and the precipitation type section. Kind 1 and every other kind only report the
 * change. Each path ends with the owner's notifyChanged.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.view.View;
import android.widget.RadioGroup;

public final class FilterTypeListener implements RadioGroup.OnCheckedChangeListener {


	public final int kind;
	public final WeatherFilterView owner;

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int option) {
		switch (this.kind) {
			case 0 -> this.onPrecipitationFilterType(radioGroup, option);
			case 1 -> this.onTemperatureFilterType(radioGroup, option);
			default -> this.onPrecipitationType(radioGroup, option);
		}
	}

	private void onPrecipitationFilterType(RadioGroup radioGroup, int option) {
		final WeatherFilterView weather = owner;
		final View precipitationStrength = weather.findViewById(R.id.layoutPrecipitationStrength);
		final View precipitationType = weather.findViewById(R.id.layoutPrecipitationType);
		// Only the simple option shows the strength section. Any other checked id, including -1
		// when the group is cleared, shows the type section instead.
		if (R.id.optPrecipitationFilterTypeSimple == option) {
			precipitationStrength.setVisibility(View.VISIBLE);
			precipitationType.setVisibility(View.GONE);
		} else {
			precipitationStrength.setVisibility(View.GONE);
			precipitationType.setVisibility(View.VISIBLE);
		}
		weather.notifyChanged();
	}

	private void onTemperatureFilterType(RadioGroup radioGroup, int checkedId) {
		final WeatherFilterView weather = owner;
		weather.notifyChanged();
	}

	private void onPrecipitationType(RadioGroup radioGroup, int checkedId) {
		final WeatherFilterView weather = owner;
		weather.notifyChanged();
	}

	public FilterTypeListener(WeatherFilterView owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

}
