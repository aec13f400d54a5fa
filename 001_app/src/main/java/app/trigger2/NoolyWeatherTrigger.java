/*
 * Describes a weather trigger whose settings live in one WeatherSettings object. getItems and
 * getDescriptor both branch on locationAvailable: when it is false, a fixed location from the
 * settings is shown and validated; when it is true, the device's last known location is checked
 * against the supported region instead. getDescriptor returns hard errors for missing filters and
 * locations, but only a warning when the current location lies outside the region.
 */
package app.trigger2;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.NoolyWeatherFilter;
import DorneRio.mainPackage.R;

import android.location.Location;

import app.core.GisServices;
import app.data.DataFieldDescriptor;
import app.data.LocationValue;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.data.WeatherSettings;
import app.tasks.ActionUtils;


import java.util.ArrayList;

public final class NoolyWeatherTrigger extends SerializableData {

    public WeatherSettings weatherFilter;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp("weatherFilter", R.string.data_field_desc_nooly_weather_trigger_data_weather_filter, R.string.data_field_display_name_nooly_weather_trigger_data_weather_filter, items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        // Returns a row only for a fixed location; when locationAvailable is true there is nothing
        // to show and null is returned.
        if (!this.weatherFilter.locationAvailable) {
            ArrayList<SensorStateBase> result = new ArrayList<>();
            result.add(new SensorStateBase(R.string.data_field_desc_nooly_weather_trigger_data_weather_filter_location, R.string.data_field_display_name_nooly_weather_trigger_data_weather_filter_location, "weatherFilterLocation", this.weatherFilter.location.getDisplayString(), true));
            return result;
        }
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // At least one of the precipitation and temperature filters must be on.
        if (!this.weatherFilter.precipitationFilterEnabled && !this.weatherFilter.temperatureFilterEnabled)
            return new TriggerInfo(R.string.nooly_weather_trigger_validation_error_must_select_filter, false, false);  

        if (this.weatherFilter.precipitationFilterEnabled) {
            // Each mode has its own code list, so only the list for the active mode counts. For
            // example, Simple mode with an empty simpleFilterCodes fails even if
            // advancedFilterCodes has entries.
            if ((this.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Simple && this.weatherFilter.simpleFilterCodes.size() == 0) || 
                (this.weatherFilter.precipitationFilterMode == NoolyWeatherFilter.PrecipitationFilterMode.Advanced && this.weatherFilter.advancedFilterCodes.size() == 0))
            {
                return new TriggerInfo(R.string.nooly_weather_trigger_validation_error_must_select_at_least_one_precipitation, false, false);
            }
        }

        if (!this.weatherFilter.locationAvailable) {
            LocationValue filterLocation = this.weatherFilter.location;

            if (filterLocation == null || filterLocation.isUndefined())
                return new TriggerInfo(R.string.nooly_weather_trigger_validation_error_must_select_location, false, false);

            // A defined location can still be rejected if its coordinates fall outside the area
            // that isWithinRegion accepts.
            if (!this.weatherFilter.isWithinRegion(filterLocation.latitude, filterLocation.longitude))
                return new TriggerInfo(R.string.nooly_weather_trigger_validation_error_selected_location_out_of_range, false, false);
        }
        else {
            // If no last known location is available, the region check is skipped and the trigger
            // validates.
            Location lastKnownLocation = GisServices.getLastKnownLocation(AppContextHolder.appContext, true);

            if (lastKnownLocation != null) {
                // Unlike the errors above, this result sets both flags to true, so an out-of-range
                // current location does not block the trigger the way the other checks do.
                if (!this.weatherFilter.isWithinRegion(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()))
                    return new TriggerInfo(R.string.nooly_weather_trigger_validation_warning_current_location_out_of_range, true, true);
            }
        }

        return TriggerInfo.EMPTY;
    }
}
