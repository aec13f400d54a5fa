/*
 * Seek bar listener with two modes chosen by kind. Kind 0 writes the progress into the Version
 * held in the bar's tag, shows the matching entry or the plain number in a label inside payload,
 * and makes the container commit its changes. Any other kind treats payload as a string array,
 * formats the entry at the progress index into the forecast time label, and notifies the
 * WeatherFilterView container. Touch start and stop are routed by kind but have no effect.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppHelpers;
import app.data.Version;

import java.util.ArrayList;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {


	public final int kind;
	public final ViewGroup container;
	public final Object payload;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (this.kind) {
			case 0 -> this.onBarEventB(seekBar, progress);
			default -> this.onBarEventC(seekBar, progress);
		}
	}

	private void onBarEventB(SeekBar seekBar, int progress) {
		// The bar must carry a Version tag. fromUser is ignored, so programmatic progress changes
		// overwrite patch as well.
		final Version current = (Version) seekBar.getTag();
		current.patch = progress;
		// In kind 0, payload is the view that holds the value label, while container must be an
		// EditDataFieldsView and receives the commit.
		final ViewGroup container = (ViewGroup) this.payload;
		final TextView currentValueView = (TextView) container.findViewById(R.id.txtCurrentValue);
		final ArrayList values = current.entries;
		if (null != values) {
			// With entries present, progress is used as an index: progress 2 shows the third
			// entry, so the bar's maximum must stay below the list size.
			currentValueView.setText((CharSequence) values.get(progress));
		} else {
			final String text = String.valueOf(progress);
			currentValueView.setText(text);
		}
		((EditDataFieldsView) this.container).commitChanges();
	}

	private void onBarEventC(SeekBar seekBar, int weatherForecastTime) {
		final String[] values = (String[]) payload;
		// Progress is used as an index into payload, so the array needs at least max + 1 strings.
		final String formatted = AppHelpers.getFormattedString(R.string.nooly_weather_filter_forecast_time, values[weatherForecastTime]);
		final WeatherFilterView weather = (WeatherFilterView) container;
		final TextView forecastTimeLabel = (TextView) weather.findViewById(R.id.txtForecastTime);
		forecastTimeLabel.setText(formatted);
		weather.notifyChanged();
	}

	private void onBarEventA(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		switch (this.kind) {
			case 0 -> this.onBarEventD(seekBar);
			default -> {
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (this.kind) {
			case 0 -> this.onBarEventD(seekBar);
			default -> {
			}
		}
	}

	private void onBarEventD(SeekBar seekBar) {
	}

	public SeekBarListener(ViewGroup container, int kind, Object payload) {
		this.kind = kind;
		this.container = container;
		this.payload = payload;
	}

}
