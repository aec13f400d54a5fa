/*
 * Editor view that loads a weather field's settings into its controls. setLocation keeps the item
 * as data. It then sets, in order, the forecast slider and label, the location radios and
 * fixed-location panel, the temperature filter controls and the condition checkboxes, recording
 * each condition group's checked values in conditionStates. The view fields and conditionStates
 * must already be assigned, since setLocation uses them without checks. WeatherRadioChangeListener
 * writes radio changes back into the same data object.
 */
package app.ui;

import DorneRio.Views.WeatherConditionGroupView;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppHelpers;
import app.data.ConfigurableItem;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 *  UI for editing weather-related data.
 */
public final class WeatherDataEditorView extends LinearLayout implements CellLocationHolder, ConditionEditable {

    public WeatherDataFieldView data;
    public SeekBar intervalSlider;
    public TextView forecastTime;
    public RadioGroup locationGroup;
    public RadioButton myLocationButton, fixedLocationButton;
    public RelativeLayout fixedLocationPanel;
    public TextView fixedLocationText;
    public ImageButton editButton;
    public CheckBox filterEnabled;
    public LinearLayout filterPanel;

    public RadioGroup filterGroup;
    public RadioButton filterAboveButton, filterBelowButton, filterEqualsButton;
    public EditText thresholdInput;
    public RadioGroup unitGroup;
    public RadioButton celsiusButton, fahrenheitButton;
    public CheckBox conditionsEnabled;
    public LinearLayout conditionsPanel;

    /**
     * Maps a condition group's type to that group's checked values, filled in by setLocation.
     */
    public Hashtable conditionStates;

    public WeatherDataEditorView(Context context) {
        super(context);
    }

    @Override
    public final ConfigurableItem getLocation() {
        return this.data;
    }

    @Override
    public final void setLocation(ConfigurableItem item) {
        this.data = (WeatherDataFieldView) item;

        // set labels
        this.intervalSlider.setProgress((this.data.forecastTime - 3) / 3);
        // Must run after data is set, since the label reads data.forecastTime.
        this.updateForecastTimeLabel();

        // set location labels
        if (WeatherDataFieldView.LocationType.MyLocation == this.data.locationType) {
            this.fixedLocationPanel.setVisibility(View.GONE);
            this.myLocationButton.setChecked(true);
        } else if (WeatherDataFieldView.LocationType.FixedLocation == this.data.locationType) {
            this.fixedLocationText.setText(this.data.fixedLocation.getDisplayString());
            // The location object is kept as the text view's tag along with its display string.
            this.fixedLocationText.setTag(this.data.fixedLocation);
            this.fixedLocationPanel.setVisibility(View.VISIBLE);

            // set button state
            this.fixedLocationButton.setChecked(true);
        }

        // set filter labels
        this.filterEnabled.setChecked(this.data.useTemperatureFilter);
        // Unit, ratio and threshold are loaded only when the temperature filter is on.
        if (this.data.useTemperatureFilter) {

            // set unit
            if (WeatherDataFieldView.TemperatureType.Celsius == this.data.temperatureType) {
                this.celsiusButton.setChecked(true);
            } else {
                // Any temperature type other than Celsius selects Fahrenheit.
                this.fahrenheitButton.setChecked(true);
            }

            // set ratio
            if (WeatherDataFieldView.TemperatureFilterRatio.Above == this.data.temperatureFilterRatio) {
                this.filterAboveButton.setChecked(true);
            } else if (WeatherDataFieldView.TemperatureFilterRatio.Below == this.data.temperatureFilterRatio) {
                this.filterBelowButton.setChecked(true);
            } else if (WeatherDataFieldView.TemperatureFilterRatio.Equals == this.data.temperatureFilterRatio) {
                this.filterEqualsButton.setChecked(true);
            }

            // set value
            if (!Double.isNaN(this.data.temperatureFilterValue)) {
                // A NaN threshold leaves the input as the layout has it, so no number is shown.
                this.thresholdInput.setText(String.valueOf(this.data.temperatureFilterValue));
            }
        }

        this.conditionsEnabled.setChecked(this.data.useConditionFilter);
        if (this.data.useConditionFilter) {
            for (int i = 0; i < this.conditionsPanel.getChildCount(); i++) {
                if (WeatherConditionGroupView.class.isInstance(this.conditionsPanel.getChildAt(i))) {
                    final WeatherConditionGroupView conditionView = (WeatherConditionGroupView) this.conditionsPanel.getChildAt(i);
                    final ArrayList checked = this.data.weatherConditions;
                    // Listener callbacks are held off while boxes are checked in code, and turned
                    // back on afterwards.
                    conditionView.suppressListener = true;
                    // Each stored condition must be an Integer. An id equal to the group's own
                    // type checks the group box. Any other id is looked up as a child view tag,
                    // and a match also makes the items container visible.
                    for (Object checkedId : checked) {
                        Integer id = (Integer) checkedId;
                        if (Integer.valueOf(conditionView.group.type).equals(id)) {
                            conditionView.groupCheckBox.setChecked(true);
                        } else {
                            View itemView = conditionView.findViewWithTag(id);
                            if (null != itemView) {
                                ((CheckBox) itemView).setChecked(true);

                                if (conditionView.itemsContainer.getVisibility() != View.VISIBLE) {
                                    conditionView.itemsContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    conditionView.suppressListener = false;
                    // update state
                    this.conditionStates.put(conditionView.group.type, conditionView.getCheckedValues());
                }
            }
        }
    }

    public final void updateForecastTimeLabel() {
        // With a forecastTime of 6, the placeholder receives 6 followed by a space and the hours
        // unit string.
        this.forecastTime.setText(AppHelpers.getFormattedString(R.string.nooly_weather_filter_forecast_time, this.data.forecastTime + " " + AppHelpers.getStringResource(R.string.enum_time_unit_hours)));
    }
}
