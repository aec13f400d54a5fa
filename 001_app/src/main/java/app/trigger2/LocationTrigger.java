/*
 * Describes a location trigger: which fields the editor offers, what a summary row and a masked
 * export show, and whether the stored settings are complete. getSubItems shows the provider and
 * sampling fields only when Google Play Services reports anything other than SUCCESS.
 * getDescriptor checks the fields in a fixed order and reports the first problem it finds. Several
 * getters return resource ids, or a string built from one, and two of them return null when
 * AppUtils3.isKddi() is true.
 */
package app.trigger2;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.DataFieldDescriptor;
import app.data.LocationValue;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;


import java.util.ArrayList;

public final class LocationTrigger extends SerializableData {

    /**
     * Fields are set by name: the strings passed to the descriptors must match these field names
     * exactly.
     */
    public boolean arrivedAtLocation;
    public LocationValue location;
    public boolean useGPS;
    public boolean allowCoarseAccuracy;
    public TimeInterval locationSamplingRate;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        items.add(new DataFieldDescriptor("location", R.string.data_field_desc_location_trigger_data_location, R.string.data_field_display_name_location_trigger_data_location));
        ActionUtils.addRequiredApp("arrivedAtLocation", R.string.data_field_desc_location_trigger_data_arrived_at_location, R.string.data_field_display_name_location_trigger_data_arrived_at_location, items);
        Context context = AppContextHolder.appContext;
        // Provider options are only offered when Google Play Services is not available
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            items.add(new DataFieldDescriptor("useGPS", R.string.data_field_desc_location_trigger_data_use_g_p_s, R.string.data_field_display_name_location_trigger_data_use_g_p_s));
            items.add(new DataFieldDescriptor("allowCoarseAccuracy", R.string.data_field_desc_location_trigger_data_allow_coarse_accuracy, R.string.data_field_display_name_location_trigger_data_allow_coarse_accuracy));
            ActionUtils.addRequiredApp("locationSamplingRate", R.string.data_field_desc_location_trigger_data_location_sampling_rate, R.string.data_field_display_name_location_trigger_data_location_sampling_rate, items);
        }
        return items;
    }

    @Override
    public final Integer getSortOrder() {
        // Returns a drawable resource id, not a computed position.
        return R.drawable.ic_trigger_location;
    }

    @Override
    public final Integer getTimeout() {
        // When AppUtils3.isKddi() is true, null is returned in place of the help message resource.
        if (AppUtils3.isKddi())
            return null;

        return R.string.data_help_message_location_trigger;
    }

    @Override
    public final String[] getChoices() {
        // A one-element array holding the resolved text of the help URL string resource.
        return new String[]{AppHelpers.getStringResource(R.string.data_help_message_location_trigger_url)};
    }

    @Override
    public final Integer getIconId() {
        if (AppUtils3.isKddi())
            return null;

        return R.string.trigger_display_name_location_trigger;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        ArrayList<SensorStateBase> result = new ArrayList<>();
        // The location is dereferenced here, so this row can only be built once a location has
        // been set; the final true marks the row as sensitive.
        result.add(new SensorStateBase(R.string.data_field_desc_location_trigger_data_location, R.string.location_sensitive_field_header, "location", this.location.getDisplayString(), true));
        return result;
    }

    @Override
    public final String maskSensitiveValue(String fieldName) {
        // compareTo == 0 means exact, case-sensitive equality; only "location" gets its serialized
        // form, and every other field name is replaced by the "[_-_]" marker.
        if (fieldName.compareTo("location") == 0)
            return this.location.serialize(true);

        return "[_-_]";
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        // A null location and an undefined location both give the same "must select location"
        // error.
        if (this.location == null)
            return new TriggerInfo(R.string.must_select_location, false, false);

        if (this.location.isUndefined())
            return new TriggerInfo(R.string.must_select_location, false, false);

        // The radius is only checked when the location is enabled, so a NaN radius on a disabled
        // location passes.
        if (this.location.enabled) {
            if (Float.isNaN(this.location.radius))
                return new TriggerInfo(R.string.must_enter_positive_proximity, false, false);
        }

        // This check runs even when getSubItems hid the provider fields, so the stored values
        // still count; with both false, validation fails.
        if (!this.useGPS && !this.allowCoarseAccuracy)
            return new TriggerInfo(R.string.must_select_at_least_one_location_provider, false, false);

        // Zero passes, so a 0 ms sampling rate is accepted, while a null or negative interval is
        // rejected.
        if (this.locationSamplingRate == null || this.locationSamplingRate.toMilliseconds() < 0)
            return new TriggerInfo(R.string.illegal_time_interval, false, false);

        return TriggerInfo.EMPTY;
    }
}
