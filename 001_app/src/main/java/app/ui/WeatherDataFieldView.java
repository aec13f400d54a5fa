/*
 * Holds the settings of a weather condition: location, forecast time, an optional temperature
 * filter and an optional weather condition filter. createWidget builds the editor view from a
 * layout and wires each control to a listener tagged with a mode number, and the
 * WeatherDataEditorView it creates carries the panels and data those listeners touch. getLabel
 * writes the settings into one semicolon-separated string and setValue reads that string back, so
 * the two must keep the same field order.
 */
package app.ui;

import DorneRio.Views.WeatherConditionGroupView;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.automation.ui.ActionClickListener;
import app.data.ConfigurableItem;
import app.data.LocationValue;
import app.listeners.MultiSeekBarListener;
import app.listeners.MultiTextWatcher;
import app.tasks.ActionUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public final class WeatherDataFieldView extends ConfigurableItem {
    /**
     * The types of locations supported.
     */
    public enum LocationType {
        /** Current location of the device */
        MyLocation,
        /** A fixed, user selected location */
        FixedLocation
    }

    /** The type of filter to use for the temperature value */
    public enum TemperatureFilterRatio {
        /** The temperature is above the selected value */
        Above,
        /** The temperature is below the selected value */
        Below,
        /** The temperature is exactly the selected value */
        Equals
    }

    /** The temperature units to use for the selected temperature value */
    public enum TemperatureType {
        /** Degree Celsius */
        Celsius,
        /** Degree Fahrenheit */
        Fahrenheit
    }

    /**
     * When MyLocation, fixedLocation is neither written by getLabel nor changed by setValue.
     */
    public LocationType locationType;
    public LocationValue fixedLocation;
    /**
     * Holds Integer condition codes, as setValue fills it from the comma-separated eighth field.
     */
    public ArrayList weatherConditions;
    public int forecastTime;
    public boolean useTemperatureFilter;
    public TemperatureFilterRatio temperatureFilterRatio;
    public TemperatureType temperatureType;
    /**
     * Travels together with temperatureFilterRatio and temperatureType as the fourth to sixth
     * fields of the string.
     */
    public double temperatureFilterValue;
    public boolean useConditionFilter;

    @Override
    public final CellLocationHolder createWidget(final Context context) {
        WeatherDataEditorView view = new WeatherDataEditorView(context);
        // The condition state table is created before inflation and wiring, so it exists before
        // any listener below can fire.
        view.conditionStates = new Hashtable<>();
        // Inflating with the view as root attaches the layout's children to it, which is why the
        // findViewById lookups that follow succeed.
        View.inflate(context, R.layout.view_custom_field_weather, (ViewGroup) view);
        // 1 is the vertical orientation value.
        view.setOrientation(1);
        view.forecastTime = (TextView) view.findViewById(R.id.txtForecastTime);
        view.intervalSlider = (SeekBar) view.findViewById(R.id.seekForecastTime);
        view.locationGroup = (RadioGroup) view.findViewById(R.id.radioGroupWeatherLocation);
        view.myLocationButton = (RadioButton) view.findViewById(R.id.radioWeatherLocationMyLocation);
        view.fixedLocationButton = (RadioButton) view.findViewById(R.id.radioWeatherLocationFixed);
        view.fixedLocationPanel = (RelativeLayout) view.findViewById(R.id.layoutSelectLocation);
        view.fixedLocationText = (TextView) view.findViewById(R.id.txtLocationCoordinates);
        view.editButton = (ImageButton) view.findViewById(R.id.btnSetLocation);
        view.filterEnabled = (CheckBox) view.findViewById(R.id.chkUseTemperatureFilter);
        view.filterPanel = (LinearLayout) view.findViewById(R.id.layoutTemperatureFilter);
        view.filterGroup = (RadioGroup) view.findViewById(R.id.radioGroupTemperatureFilter);
        view.filterAboveButton = (RadioButton) view.findViewById(R.id.optTemperatureFilterAbove);
        view.filterBelowButton = (RadioButton) view.findViewById(R.id.optTemperatureFilterBelow);
        view.filterEqualsButton = (RadioButton) view.findViewById(R.id.optTemperatureFilterEquals);
        view.thresholdInput = (EditText) view.findViewById(R.id.txtTemperatureFilterValue);
        view.unitGroup = (RadioGroup) view.findViewById(R.id.radioGroupTemperatureType);
        view.fahrenheitButton = (RadioButton) view.findViewById(R.id.optTemperatureTypeFahrenheit);
        view.celsiusButton = (RadioButton) view.findViewById(R.id.optTemperatureTypeCelsius);
        view.conditionsEnabled = (CheckBox) view.findViewById(R.id.chkUseWeatherConditionFilter);
        view.conditionsPanel = (LinearLayout) view.findViewById(R.id.layoutWeatherConditionFilter);
        // isInEditMode is true in the layout preview, where this measuring is skipped.
        if (!view.isInEditMode()) {
            // Indent the filter panels by the width of a checkbox
            final int padding = view.getResources().getDimensionPixelSize(R.dimen.padding_medium);
            final View checkbox = View.inflate(context, R.layout.view_checkbox, (ViewGroup) null);
            // Zero measure specs mean unspecified, so the checkbox reports its natural width; the
            // right margin is the medium padding. Example: a 48 pixel checkbox with 16 pixels
            // padding gives margins 48, 0, 16, 0.
            checkbox.measure(0, 0);
            final int leftmargin = checkbox.getMeasuredWidth();
            // The cast needs the panels' parent to supply margin layout parameters;
            // setLayoutParams is called again so the changed margins take effect.
            final ViewGroup.MarginLayoutParams filterParams = (ViewGroup.MarginLayoutParams) view.filterPanel.getLayoutParams();
            filterParams.setMargins(leftmargin, 0, padding, 0);
            view.filterPanel.setLayoutParams((ViewGroup.LayoutParams) filterParams);
            final ViewGroup.MarginLayoutParams conditionsParams = (ViewGroup.MarginLayoutParams) view.conditionsPanel.getLayoutParams();
            conditionsParams.setMargins(leftmargin, 0, padding, 0);
            view.conditionsPanel.setLayoutParams((ViewGroup.LayoutParams) conditionsParams);
        }
        view.intervalSlider.setOnSeekBarChangeListener(new MultiSeekBarListener(view, 4));
        view.filterEnabled.setOnCheckedChangeListener(new VisibilityCheckedListener(view, 0));
        view.conditionsEnabled.setOnCheckedChangeListener(new VisibilityCheckedListener(view, 1));
        // The three WeatherRadioChangeListener instances differ only by mode: 0 for the location
        // group, 1 for the filter direction group, 2 for the unit group.
        view.locationGroup.setOnCheckedChangeListener(new WeatherRadioChangeListener(view, 0));
        view.editButton.setOnClickListener(new ActionClickListener(view, 14));
        view.thresholdInput.addTextChangedListener(new MultiTextWatcher(view, 10));
        view.filterGroup.setOnCheckedChangeListener(new WeatherRadioChangeListener(view, 1));
        view.unitGroup.setOnCheckedChangeListener(new WeatherRadioChangeListener(view, 2));
        // Only direct children of the conditions panel are checked; a WeatherConditionGroupView
        // nested deeper gets no dataSource.
        for (int i = 0; i < view.conditionsPanel.getChildCount(); ++i) {
            final View child = view.conditionsPanel.getChildAt(i);
            if (WeatherConditionGroupView.class.isInstance(child)) {
                ((WeatherConditionGroupView) child).dataSource = view;
            }
        }
        return (CellLocationHolder) view;
    }

    // Serializes the settings as semicolon-separated fields; conditions are comma-separated
    @Override
    public final String getLabel() {
        String position = null;
        if (LocationType.MyLocation == this.locationType) {
            position = "MyLocation";
        }
        else if (this.fixedLocation != null) {
            position = this.fixedLocation.serialize(false);
        }
        // The loop places a comma before every code except the first.
        String conditions = "";
        if (this.weatherConditions != null) {
            for (int i = 0; i < this.weatherConditions.size(); ++i) {
                if (i > 0) {
                    conditions = ActionUtils.join(conditions, ",");
                }
                conditions = ActionUtils.newBuilder(conditions).append(this.weatherConditions.get(i)).toString();
            }
        }
        return this.forecastTime + ";" + position + ";" + this.useTemperatureFilter + ";" + this.temperatureFilterRatio.name() + ";" + this.temperatureType.name() + ";" + this.temperatureFilterValue + ";" + this.useConditionFilter + ";" + conditions;
    }

    // Parses the format produced by getLabel
    @Override
    public final void setValue(final String string) {
        // Null or empty input leaves every field unchanged.
        if (string != null && string.length() > 0) {
            // The input needs at least seven fields or the indexing below throws. String.split
            // drops trailing empty strings, so a string ending in a semicolon because it has no
            // conditions yields exactly seven parts.
            final String[] parts = string.split(";");
            this.forecastTime = Integer.parseInt(parts[0]);
            // Any text other than MyLocation is taken as a fixed location and passed to
            // LocationValue.setFromString, replacing fixedLocation with a new object.
            if (parts[1].equals("MyLocation")) {
                this.locationType = LocationType.MyLocation;
            }
            else {
                this.locationType = LocationType.FixedLocation;
                final LocationValue value = new LocationValue();
                value.setFromString(parts[1]);
                this.fixedLocation = value;
            }
            // The assignment stores the flag and its value decides the branch; parseBoolean gives
            // true only for true in any letter case. When false, the fourth to sixth fields are
            // skipped and the previous ratio, unit and value stay.
            if (this.useTemperatureFilter = Boolean.parseBoolean(parts[2])) {
                this.temperatureFilterRatio = TemperatureFilterRatio.valueOf(parts[3]);
                this.temperatureType = TemperatureType.valueOf(parts[4]);
                this.temperatureFilterValue = Double.parseDouble(parts[5]);
            }
            // The eighth part is read only when the condition filter is on and the part exists;
            // otherwise weatherConditions keeps its earlier list.
            if ((this.useConditionFilter = Boolean.parseBoolean(parts[6])) && parts.length > 7) {
                final ArrayList conditions = new ArrayList();
                String[] split;
                for (int length = (split = parts[7].split(",")).length, i = 0; i < length; ++i) {
                    final String condition = split[i];
                    // Example: 3;MyLocation;true;Above;Celsius;25.0;true;1,2 gives forecast time
                    // 3, my location, the Above filter at 25.0 Celsius, and conditions [1, 2]. A
                    // code that is not an integer throws NumberFormatException.
                    conditions.add(Integer.valueOf(condition));
                }
                // The list is replaced as a whole, so earlier codes are not merged with the new
                // ones.
                this.weatherConditions = conditions;
            }
        }
    }
}
