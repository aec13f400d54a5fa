/*
 * Writes radio-group changes from the weather editor back into its data object, with the group
 * chosen by the mode given at construction. Mode 0 is the location group, mode 1 the temperature
 * filter ratio, and any other mode the temperature unit. Each branch maps the checked id to an
 * enum value and then calls notifyChanged on the data.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.view.View;
import android.widget.RadioGroup;

public final class WeatherRadioChangeListener implements RadioGroup.OnCheckedChangeListener {
    private static final int MODE_LOCATION_GROUP = 0;
    private static final int MODE_FILTER_GROUP = 1;
    public final int mode;
    public final WeatherDataEditorView view;

    public WeatherRadioChangeListener(WeatherDataEditorView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {

        switch (mode) {

            case MODE_LOCATION_GROUP: {
                WeatherDataEditorView v = view;
                if (R.id.radioWeatherLocationFixed == i) {
                    // Choosing a fixed location also shows the fixed-location panel; My Location
                    // hides it.
                    v.fixedLocationPanel.setVisibility(View.VISIBLE);
                    v.data.locationType = WeatherDataFieldView.LocationType.FixedLocation;
                } else if (R.id.radioWeatherLocationMyLocation == i) {
                    v.fixedLocationPanel.setVisibility(View.GONE);
                    v.data.locationType = WeatherDataFieldView.LocationType.MyLocation;
                }
                // notifyChanged runs even when the id matches neither button, such as -1 when the
                // group is cleared, and the location type is then left unchanged.
                v.data.notifyChanged();
            }
            break;

            case MODE_FILTER_GROUP: {
                WeatherDataEditorView v = view;
                if (R.id.optTemperatureFilterAbove == i) {
                    v.data.temperatureFilterRatio = WeatherDataFieldView.TemperatureFilterRatio.Above;
                } else if (R.id.optTemperatureFilterBelow == i) {
                    v.data.temperatureFilterRatio = WeatherDataFieldView.TemperatureFilterRatio.Below;
                } else if (R.id.optTemperatureFilterEquals == i) {
                    v.data.temperatureFilterRatio = WeatherDataFieldView.TemperatureFilterRatio.Equals;
                }
                v.data.notifyChanged();
            }
            break;

            default: {
                WeatherDataEditorView v = view;
                // The id is compared against the Fahrenheit button first, then Celsius; any other
                // id leaves the unit unchanged.
                if (R.id.optTemperatureTypeFahrenheit == i) {
                    v.data.temperatureType = WeatherDataFieldView.TemperatureType.Fahrenheit;
                } else if (R.id.optTemperatureTypeCelsius == i) {
                    v.data.temperatureType = WeatherDataFieldView.TemperatureType.Celsius;
                }
                v.data.notifyChanged();
            }
            break;
        }
    }
}
