/*
 * Shows and edits a weather filter: forecast time, location source, a temperature condition and a
 * precipitation condition. The constructor inflates the layout and copies each WeatherSettings
 * field into its control, attaching listeners and showing or hiding the sub-layouts that match
 * each enabled flag and mode. Two static tables map numeric precipitation codes to checkbox ids:
 * setCheckedIds checks boxes from a list of codes, and collectCheckedIds turns checked boxes back
 * into codes. Every precipitation checkbox reports to this view, which forwards to changeListener
 * with a null argument. changeListener is assigned last, so check changes made while the view is
 * being set up are not passed on.
 */
package app.ui;

import DorneRio.BaseClasses.NoolyWeatherFilter;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppHelpers;
import app.data.DataConsumer;
import app.data.LocationValue;
import app.data.WeatherSettings;
import app.listeners.MultiTextWatcher;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A view that allows selecting/configuring a nooly weather filter.
 */
public final class WeatherFilterView extends RelativeLayout implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Listener that is called whenever the view changes.
	 */
	public DataConsumer changeListener = null;

	/**
	 * Mapping between simple precipitation strength codes and view ids.
	 */
	public static final Hashtable<Integer, Integer> precipitationStrengthIds;

	/**
	 * Mapping between advanced precipitation types and view ids.
	 */
	public static final Hashtable<Integer, Integer> precipitationTypeIds;

	/**
	 * Static constructor.
	 */
	static {
		// Simple mode uses strength codes 0 through 5, one checkbox each.
		precipitationStrengthIds = new Hashtable<Integer, Integer>();
		precipitationStrengthIds.put(0, R.id.chkPrecipitationStrength0);
		precipitationStrengthIds.put(1, R.id.chkPrecipitationStrength1);
		precipitationStrengthIds.put(2, R.id.chkPrecipitationStrength2);
		precipitationStrengthIds.put(3, R.id.chkPrecipitationStrength3);
		precipitationStrengthIds.put(4, R.id.chkPrecipitationStrength4);
		precipitationStrengthIds.put(5, R.id.chkPrecipitationStrength5);

		// Advanced mode uses type codes 1 to 19 and 27 to 32; codes 20 to 26 have no checkbox, so
		// they are never checked by setCheckedIds or returned by collectCheckedIds.
		precipitationTypeIds = new Hashtable<Integer, Integer>();
		precipitationTypeIds.put(1, R.id.chkPrecipitationType1);
		precipitationTypeIds.put(2, R.id.chkPrecipitationType2);
		precipitationTypeIds.put(3, R.id.chkPrecipitationType3);
		precipitationTypeIds.put(4, R.id.chkPrecipitationType4);
		precipitationTypeIds.put(5, R.id.chkPrecipitationType5);
		precipitationTypeIds.put(6, R.id.chkPrecipitationType6);
		precipitationTypeIds.put(7, R.id.chkPrecipitationType7);
		precipitationTypeIds.put(8, R.id.chkPrecipitationType8);
		precipitationTypeIds.put(9, R.id.chkPrecipitationType9);
		precipitationTypeIds.put(10, R.id.chkPrecipitationType10);
		precipitationTypeIds.put(11, R.id.chkPrecipitationType11);
		precipitationTypeIds.put(12, R.id.chkPrecipitationType12);
		precipitationTypeIds.put(13, R.id.chkPrecipitationType13);
		precipitationTypeIds.put(14, R.id.chkPrecipitationType14);
		precipitationTypeIds.put(15, R.id.chkPrecipitationType15);
		precipitationTypeIds.put(16, R.id.chkPrecipitationType16);
		precipitationTypeIds.put(17, R.id.chkPrecipitationType17);
		precipitationTypeIds.put(18, R.id.chkPrecipitationType18);
		precipitationTypeIds.put(19, R.id.chkPrecipitationType19);
		precipitationTypeIds.put(27, R.id.chkPrecipitationType27);
		precipitationTypeIds.put(28, R.id.chkPrecipitationType28);
		precipitationTypeIds.put(29, R.id.chkPrecipitationType29);
		precipitationTypeIds.put(30, R.id.chkPrecipitationType30);
		precipitationTypeIds.put(31, R.id.chkPrecipitationType31);
		precipitationTypeIds.put(32, R.id.chkPrecipitationType32);
	}

	/**
	 * Basic constructor.
	 */
	public WeatherFilterView(final Context context, final WeatherSettings filter,
			final DataConsumer listener) {
		super(context);

		// Everything below calls findViewById on the inflated children, so inflation must come
		// first.
		inflate(context, R.layout.view_nooly_weather_filter, this);

		final SeekBar llTime = (SeekBar) findViewById(R.id.seekForecastTime);
		final String[] values = getContext().getResources().getStringArray(
				R.array.nooly_weather_filter_forecast_time_values);
		// The maximum is the last array index, so progress can index values directly: five entries
		// give a range of 0 to 4.
		llTime.setMax(values.length - 1);
		llTime.setOnSeekBarChangeListener(new SeekBarListener(this, 1, values));

		// The index is used both for the seek bar and for values[value], so findIntervalIndex must
		// return a number between 0 and values.length - 1.
		final int value = filter.findIntervalIndex();
		llTime.setProgress(value);
		((TextView) findViewById(R.id.txtForecastTime)).setText(AppHelpers
				.getFormattedString(R.string.nooly_weather_filter_forecast_time,
						values[value]));

		((ImageButton) findViewById(R.id.btnSetLocation))
				.setOnClickListener(new ClickListener(this, 1));

		final CheckBox chkUseCurrentLocation = (CheckBox) findViewById(R.id.chkUseCurrentLocation);
		// The listener is attached before setChecked, so it runs during construction if that call
		// changes the box's state.
		chkUseCurrentLocation.setOnCheckedChangeListener(new ToggleSelectionListener(this, 1,
				filter));
		final boolean useCurrentLocation = filter.locationAvailable;
		chkUseCurrentLocation.setChecked(useCurrentLocation);
		final View layoutSelectLocation = findViewById(R.id.layoutSelectLocation);
		// The manual location section is shown only when the current location is not used.
		if (!useCurrentLocation) {
			layoutSelectLocation.setVisibility(View.VISIBLE);
		} else {
			layoutSelectLocation.setVisibility(View.GONE);
		}

		final TextView txtLocationCoordinates = (TextView) findViewById(R.id.txtLocationCoordinates);
		final LocationValue location = filter.location;
		// The LocationValue is kept as the view's tag and may be null; null shows the "not
		// defined" text.
		txtLocationCoordinates.setTag(location);
		if (location != null) {
			txtLocationCoordinates.setText(location.getDisplayString());
		} else {
			txtLocationCoordinates
					.setText(R.string.trigger_desc_location_not_defined);
		}

		final CheckBox chkUseTemperatureFilter = (CheckBox) findViewById(R.id.chkUseTemperatureFilter);
		chkUseTemperatureFilter
				.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
		final boolean useTemperatureFilter = filter.temperatureFilterEnabled;
		chkUseTemperatureFilter.setChecked(useTemperatureFilter);

		final NoolyWeatherFilter.TemperatureFilterRatio ratio = filter.temperatureFilterRatio;
		// A ratio matching none of the three values leaves every temperature radio button
		// unchecked.
		if (ratio == NoolyWeatherFilter.TemperatureFilterRatio.Above) {
			((RadioButton) findViewById(R.id.optTemperatureFilterAbove))
					.setChecked(true);
		} else if (ratio == NoolyWeatherFilter.TemperatureFilterRatio.Below) {
			((RadioButton) findViewById(R.id.optTemperatureFilterBelow))
					.setChecked(true);
		} else if (ratio == NoolyWeatherFilter.TemperatureFilterRatio.Equals) {
			((RadioButton) findViewById(R.id.optTemperatureFilterEquals))
					.setChecked(true);
		}
		((RadioGroup) findViewById(R.id.radioGroupTemperatureFilter))
				.setOnCheckedChangeListener(new FilterTypeListener(this, 1));
		final EditText txtTemperatureFilterValue = (EditText) findViewById(R.id.txtTemperatureFilterValue);
		// The watcher is added after setText, so filling in the stored threshold (e.g. 20.0 shown
		// as "20.0") does not trigger it.
		txtTemperatureFilterValue.setText(Double.toString(filter.temperatureThreshold));
		txtTemperatureFilterValue.addTextChangedListener(new MultiTextWatcher(this,
				7));

		final NoolyWeatherFilter.TemperatureType temperatureType = filter.temperatureType;
		// Any type other than Celsius, null included, selects Fahrenheit.
		if (temperatureType == NoolyWeatherFilter.TemperatureType.Celsius) {
			((RadioButton) findViewById(R.id.optTemperatureTypeCelsius))
					.setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.optTemperatureTypeFahrenheit))
					.setChecked(true);
		}
		((RadioGroup) findViewById(R.id.radioGroupTemperatureType))
				.setOnCheckedChangeListener(new FilterTypeListener(this, 2));

		final View layoutTemperatureFilter = findViewById(R.id.layoutTemperatureFilter);
		if (useTemperatureFilter) {
			layoutTemperatureFilter.setVisibility(View.VISIBLE);
		} else {
			layoutTemperatureFilter.setVisibility(View.GONE);
		}

		final CheckBox chkUsePrecipitationFilter = (CheckBox) findViewById(R.id.chkUsePrecipitationFilter);
		chkUsePrecipitationFilter
				.setOnCheckedChangeListener(new CheckChangeListener(this, 0));

		((RadioGroup) findViewById(R.id.radioGroupPrecipitationFilterType))
				.setOnCheckedChangeListener(new FilterTypeListener(this, 0));

		// Both listeners for this section are attached before the stored state is applied.
		final boolean usePrecipitationFilter = filter.precipitationFilterEnabled;
		chkUsePrecipitationFilter.setChecked(usePrecipitationFilter);

		final View layoutPrecipitationFilter = findViewById(R.id.layoutPrecipitationFilter);
		if (usePrecipitationFilter) {
			layoutPrecipitationFilter.setVisibility(View.VISIBLE);
		} else {
			layoutPrecipitationFilter.setVisibility(View.GONE);
		}

		final View layoutPrecipitationStrength = findViewById(R.id.layoutPrecipitationStrength);
		final View layoutPrecipitationType = findViewById(R.id.layoutPrecipitationType);

		final NoolyWeatherFilter.PrecipitationFilterMode precipitationFilterType = filter.precipitationFilterMode;
		// A mode that is neither Simple nor Advanced leaves both sub-layouts at their inflated
		// visibility and neither radio button checked.
		if (NoolyWeatherFilter.PrecipitationFilterMode.Simple == precipitationFilterType) {
			layoutPrecipitationStrength.setVisibility(View.VISIBLE);
			layoutPrecipitationType.setVisibility(View.GONE);

			((RadioButton) findViewById(R.id.optPrecipitationFilterTypeSimple))
					.setChecked(true);
		} else if (NoolyWeatherFilter.PrecipitationFilterMode.Advanced == precipitationFilterType) {
			layoutPrecipitationStrength.setVisibility(View.GONE);
			layoutPrecipitationType.setVisibility(View.VISIBLE);

			((RadioButton) findViewById(R.id.optPrecipitationFilterTypeAdvanced))
					.setChecked(true);
		}

		// The stored code lists are applied after the mode is set, and setCheckedIds also
		// registers this view as each box's listener.
		this.setCheckedIds(filter.simpleFilterCodes, precipitationStrengthIds);
		this.setCheckedIds(filter.advancedFilterCodes, precipitationTypeIds);

		(findViewById(R.id.txtPoweredByNooly))
				.setOnClickListener(new ClickListener(this, 0));

		// Assigned only now, so every notifyChanged call made while the controls above were being
		// set finds a null listener and does nothing.
		changeListener = listener;
	}

	/**
	 * Return the list of filter codes whose check boxes are checked.
	 */
	public final ArrayList collectCheckedIds(Hashtable<Integer, Integer> ids) {
		// The result is a raw list of Integer codes in the table's iteration order, not sorted by
		// code; an empty list means no box is checked.
		final ArrayList result = new ArrayList();

		final Set<Map.Entry<Integer, Integer>> set = ids.entrySet();
		// Each mapped checkbox is looked up in turn, so every id in the table must exist in the
		// inflated layout.
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			final Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) iterator
					.next();
			final CheckBox chkBox = (CheckBox) findViewById(entry.getValue());
			if (chkBox.isChecked()) {
				final int id = chkBox.getId();
				Integer value = null;
				// Maps the checked box's id back to its code by scanning the table; the box was
				// found under that id, so a key is found.
				for (final Map.Entry<Integer, Integer> entry2 : ids.entrySet()) {
					if (entry2.getValue() == id) {
						value = entry2.getKey();
						break;
					}
				}
				result.add(value);
			}
		}

		return result;
	}

	/**
	 * Set the list of checked ids.
	 */
	public final void setCheckedIds(final ArrayList values,
			final Hashtable<Integer, Integer> ids) {
		// Every mapped box is set explicitly, so a box whose code is not listed is unchecked
		// rather than left as before.
		final Set<Map.Entry<Integer, Integer>> set = ids.entrySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			final Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) iterator
					.next();
			final CheckBox chkBox = (CheckBox) findViewById(entry.getValue());
			chkBox.setOnCheckedChangeListener(this);
			// A null list unchecks every box. contains uses equals, so the list must hold Integer
			// codes: a Long 3 would not match the key 3.
			if ((values != null) && values.contains(entry.getKey())) {
				chkBox.setChecked(true);
			} else {
				chkBox.setChecked(false);
			}
		}
	}

	/**
	 * Called whenever the user changes a check box value.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton checkbox,
			final boolean checked) {
		// Any precipitation checkbox toggled by the user notifies the change listener; which box
		// changed and its new state are not passed on.
		notifyChanged();
	}

	/**
	 * Called by change listeners to notify about change.
	 */
	public final void notifyChanged() {
		// Without a listener, which is the case until the constructor ends, the change is dropped.
		if (changeListener != null) {
			changeListener.visit(null);
		}
	}
}
