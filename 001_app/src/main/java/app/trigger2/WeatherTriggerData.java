/*
 * Validates the filters of a weather trigger held in one WeatherDataFieldView. getDescriptor
 * checks in order: a fixed location must be defined, at least one of the temperature and condition
 * filters must be on, an enabled temperature filter needs a number, and an enabled condition
 * filter needs at least one condition. The first failing check decides the message, and getItems
 * returns null.
 */
package app.trigger2;

import app.ui.WeatherDataFieldView.LocationType;
import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.LocationValue;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;
import app.ui.WeatherDataFieldView;

import java.util.ArrayList;

/**
 * Holds weather trigger data.
 *
 */
public final class WeatherTriggerData extends SerializableData {
    public WeatherDataFieldView weatherFilter;

    @Override
    public final ArrayList getSubItems() {
        ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();
        ActionUtils.addRequiredApp("weatherFilter", 
						R.string.data_field_desc_nooly_weather_trigger_data_weather_filter, 
						R.string.data_field_display_name_nooly_weather_trigger_data_weather_filter, 
						result);
        return result;
    }

    @Override
    public final ArrayList getItems() {
    	return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // The location is checked only for FixedLocation, and other location types skip it.
        if (LocationType.FixedLocation == weatherFilter.locationType) {
            LocationValue location = weatherFilter.fixedLocation;
            if (location == null || location.isUndefined()) {
                return new TriggerInfo(R.string.nooly_weather_trigger_validation_error_must_select_location, false, false);
            }
        }

    	// With both filters off, validation stops here regardless of their values.
    	if (!weatherFilter.useTemperatureFilter && !weatherFilter.useConditionFilter) {
			return new TriggerInfo(R.string.weather_trigger_validation_error_must_select_filter,
					false, false);
		}
    	
    	// Only NaN fails here; any other double, including 0 or a negative value, passes. Example:
    	// a temperature filter set to NaN fails even if conditions are also chosen.
    	if (weatherFilter.useTemperatureFilter && 
    		Double.isNaN(weatherFilter.temperatureFilterValue)) {
			return new TriggerInfo(R.string.weather_trigger_validation_error_mo_temperature_set, false, false);
    	}
    	
    	// The condition list is only inspected when the condition filter is on.
    	if (weatherFilter.useConditionFilter && weatherFilter.weatherConditions.size() == 0) {
			return new TriggerInfo(R.string.weather_trigger_validation_error_must_select_at_least_one_weather_condition,
					false, false);
    	}
    	
		return TriggerInfo.EMPTY;
    }
}
