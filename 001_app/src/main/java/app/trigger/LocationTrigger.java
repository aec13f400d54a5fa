/*
 * Turns location fixes into trigger firings for a rule that fires on arriving at, or leaving, a
 * configured place. onStartListening creates one provider listener for each enabled provider (GPS,
 * network or both) and hands each listener this trigger. computeRegion classifies a fix as inside,
 * outside or unknown. handleRegionChange then fires once per entry or exit, remembering each
 * firing in a cached flag keyed by rule and location. The flag is cleared when the opposite
 * transition is seen or when listening stops, which re-arms the trigger. createData fills a new
 * configuration from saved settings, and getDisplayName renders that configuration as text.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.GisServices;
import app.core.AppLog;
import app.core.TextBuilders;
import app.data.LocationValue;
import app.data.SerializableData;
import app.data.TimeInterval;
import app.data.Trigger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method that reads the configuration casts data to app.trigger2.LocationTrigger, so data
 * must hold that type or be null.
 */
public class LocationTrigger extends Trigger
{
    public static int instanceCount;

    /** Whether a location is inside the region, outside it, or not yet known. */
    public enum IsLocationInsideRegion { Yes, No, Unknown }
    
    /**
     * Provider listeners keyed by provider name. The map is null until the first start, and
     * removeProviderListeners empties it but does not null it.
     */
    public HashMap<String, LocationProviderListener> mListeners = null;
    /**
     * True between a start that passed its checks and the next call to removeProviderListeners.
     */
    public boolean mListening = false;

    // ===============
    // Debugging stuff
    // ===============
    public static String describeRegion(IsLocationInsideRegion region)
    {
        // Unknown and any other value share the same label.
        switch (region)
        {
            case Yes:
                return AppHelpers.getStringResource(R.string.enum_is_inside_proximity_region_yes);

            case No:
                return AppHelpers.getStringResource(R.string.enum_is_inside_proximity_region_no);

            case Unknown:
            default:
                return AppHelpers.getStringResource(R.string.enum_is_inside_proximity_region_unknown);
        }
    }
    
    public static String buildMapsUrl(Location location)
    {
        // Latitude and longitude are formatted to six decimals. Replacing commas keeps a dot as
        // the decimal separator in locales that write 52.520008 as 52,520008.
        return TextBuilders.joinFour(
            "https://maps.google.com/maps?q=",
            String.format("%.6f", location.getLatitude()).replaceAll(",", "."), 
            ",",
            String.format("%.6f", location.getLongitude()).replaceAll(",", ".")
        );
    }

    public static int providerColor(String provider)
    {
        // GPS fixes get one color and every other provider gets another.
        if (provider.equals(LocationManager.GPS_PROVIDER))
            return 0xff00ffff; // Aqua
        else
            return 0xffffffff; // White
    }
    
    // ===================
    // Trigger listeners 
    // ===================
    
    /**
     * Start listening for location changes
     */
    @Override
    public void onStartListening(Context context)
    {
        // Sanity checks
        if (! GisServices.hasLocationPermissions(context))
        {
            // Without location permission nothing is changed: any earlier listeners stay
            // registered.
            AppLog.log(LogSeverity.Warning, "No permissions for LocationTrigger");
            return;
        }
        
        Context appContext = context.getApplicationContext();
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        app.trigger2.LocationTrigger t = (app.trigger2.LocationTrigger) this.data;

        // A missing location manager, missing configuration or unsupported descriptor also returns
        // before the old listeners are removed.
        if ((locationManager == null) || (t == null) || (!t.getDescriptor().supported))
            return;

        // Removing the old listeners first means a repeated start never leaves two listeners for
        // one provider.
        removeProviderListeners();
        // Set only after the removal, because removeProviderListeners clears this flag.
        mListening = true;
        mListeners = new HashMap<String, LocationProviderListener>();

        ArrayList<String> providersToListenTo = new ArrayList<String>();
        // When neither GPS nor coarse accuracy is enabled, the list stays empty and the trigger is
        // marked listening while receiving nothing.
        if (t.useGPS)
            providersToListenTo.add(LocationManager.GPS_PROVIDER);

        if (t.allowCoarseAccuracy)
            providersToListenTo.add(LocationManager.NETWORK_PROVIDER);
        
        for (String provider : providersToListenTo)
        {
            LocationProviderListener listener = new LocationProviderListener(this, provider, this, context);
            // Each listener is put in the map before it starts, so removeProviderListeners can
            // still stop it if starting throws partway through the loop.
            mListeners.put(provider, listener);
            listener.startLocationUpdates();
            AppLog.info("LocationTrigger.startListening: requestLocationUpdates {" + provider + "}");
        }        
    }


	/**
	 * Stop listening for location changes and clear event registration (if any)
	 */
	@Override
	public void onStopListening(Context context)
    {
        // Removing the listeners and then the cached firing flag re-arms the trigger. After the
        // next start, already being inside (or outside) the region counts as a new event.
        removeProviderListeners();
        clearRegisteredLocation(context);
    }
	
    
    /**
     * Fires at most once per transition, using the cached flag under getRegisteredLocationKey as
     * the record of a firing. Example with arrivedAtLocation true: no flag and Yes stores the flag
     * and notifies the listener; flag present and Yes again does nothing; flag present and No
     * clears the flag, so the next Yes fires again. Unknown never changes the state.
     */
    public final void handleRegionChange(app.trigger2.LocationTrigger t, IsLocationInsideRegion newRegion)
    {
        Context context = AppContextHolder.appContext; 
        String key = getRegisteredLocationKey();
        
        // A null key, from a missing configuration or a failed serialization, is treated as not
        // yet fired.
        if ((key != null) && (AppUtils2.getCachedValue(context, key) != null))
        {
            // We've already fired event for this trigger/rule/location => need to wait for going out of region, then clear event
            AppLog.verbose("LocationTrigger: location registered");
            
            // Leaving after an arrival firing, or entering after a leave firing, re-arms the
            // trigger.
            if (((t.arrivedAtLocation) && (IsLocationInsideRegion.No == newRegion)) ||
                ((!t.arrivedAtLocation) && (IsLocationInsideRegion.Yes == newRegion)))
            {
                clearRegisteredLocation(AppContextHolder.appContext);
            }
        }
        else
        {
            // We haven't fired event for this rule/trigger/location yet. condition might apply, need to check if should register event
            AppLog.verbose("LocationTrigger: no registered location");

            if (((t.arrivedAtLocation) && (IsLocationInsideRegion.Yes == newRegion)) ||
                ((!t.arrivedAtLocation) && (IsLocationInsideRegion.No == newRegion)))
            {
                // The flag is written before the listener is notified, so a later fix in the same
                // region finds it set.
                AppUtils2.putCachedValue(AppContextHolder.appContext, getRegisteredLocationKey(), Boolean.TRUE);
                listener.onTriggerLaunched(this);
            }            
        }
    }

    /**
     * Return key used for storing trigger's 'registered location' in cache
     */
    public final String getRegisteredLocationKey()
    {
        // Returns null when there is no configuration or when building the key throws, for example
        // if location is null. Callers then skip the cache.
        app.trigger2.LocationTrigger t = (app.trigger2.LocationTrigger) this.data;
        try
        {
            if (t != null)
            {
                // Key is "DorneRio.Location.<rule id>.<serialized location>". A rule whose
                // location changes starts with no fired state under the new key.
                String key = "DorneRio.Location." + getRuleId();
                key += "." + t.location.serialize(false);
                AppLog.verbose("getTriggerRegisteredLocationKey: {" + key + "}");
                return key;
            }
        }
        catch (Exception e)
        {
            AppLog.log(LogSeverity.Error, "Error getting trigger registered location key", e);
        }

        return null;
    }


    public final void removeProviderListeners()
    {
        // Cleared even when there are no listeners to stop.
        mListening = false;

        if (mListeners != null)
        {
            // Every listener is stopped before the map is emptied.
            for (LocationProviderListener listener : mListeners.values())
                listener.stopLocationUpdates(true);
            
            mListeners.clear();
        }
    }
    

    public final void clearRegisteredLocation(Context context)
    {
        String key = getRegisteredLocationKey();
        if (key != null)
        {
            AppLog.verbose("Removing RegisteredLocationKey {" + key + "}");
            // With the flag gone, the next matching region counts as a new firing.
            AppUtils2.removeCachedValue(context, key);
        }
    }
    
    /**
     * Check whether the given location is inside the configured location's proximity region
     */
    public final IsLocationInsideRegion computeRegion(Location location)
    {
        // Unknown is kept for a null location, and for a fix whose accuracy band straddles the
        // radius.
        IsLocationInsideRegion isLocationInsideProximityRegion = IsLocationInsideRegion.Unknown;
        
        if (location != null)
        {
            app.trigger2.LocationTrigger t = (app.trigger2.LocationTrigger) this.data;

            // Distance in meters from the fix to the configured point, which is built using the
            // fix's provider name.
            float distance = location.distanceTo(t.location.toLocation(location.getProvider()));

            // In radius mode a fix counts only when its whole accuracy circle lies on one side of
            // the boundary. Example with radius 400 and accuracy 50: distance 300 gives 350 < 400,
            // so Yes; distance 500 gives 450 > 400, so No; distance 380 gives 430 and 330, so the
            // result stays Unknown.
            if (!t.location.enabled)
            {
                // Zero radius
                // Returns "YES" only if current location is basically the same as the requested
                if (distance < 0.000001) 
                    isLocationInsideProximityRegion = IsLocationInsideRegion.Yes;
                else 
                    isLocationInsideProximityRegion = IsLocationInsideRegion.No;
            }
            else
            {
                // Regular radius
                if ((distance + location.getAccuracy()) < t.location.radius)
                    isLocationInsideProximityRegion = IsLocationInsideRegion.Yes;
                else if ((distance - location.getAccuracy()) > t.location.radius)
                    isLocationInsideProximityRegion = IsLocationInsideRegion.No;
            }
        }

        return isLocationInsideProximityRegion;
    }
    
    
    // ==============================
    // SerializableData API overrides
    // ==============================

	@Override
	public final SerializableData createData()
	{
		// Builds a default configuration. The location is the last known fix if there is one,
		// otherwise an empty LocationValue. Sampling rate, radius and provider choices come from
		// saved settings, falling back to 10 minutes, 400 meters and both providers on.
		app.trigger2.LocationTrigger t = new app.trigger2.LocationTrigger();
		
        t.location = null;
        t.locationSamplingRate = null;
        // A new trigger fires on arrival by default.
        t.arrivedAtLocation = true;
        
        // Try to initialize location with last known location
        Context context = AppContextHolder.appContext; 
        Location locationLastKnown = null;
        if (context != null)
            locationLastKnown = GisServices.getLastKnownLocation(context, true);
        if (locationLastKnown == null)
            t.location = new LocationValue();
        else
            t.location = new LocationValue(locationLastKnown);
        
        // Initialize values from DorneRio settings
        
        t.locationSamplingRate = new TimeInterval();
        // Radius mode is on by default, so computeRegion uses the accuracy-aware test.
        t.location.enabled = true; 
        if (context != null)
        {
            // Stored settings are cast directly to Float, String and Boolean. The unit string must
            // match a TimeUnitEnum constant name, or valueOf throws.
            t.locationSamplingRate.amount = ((Float) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_location_sampling_rate_value), 10f)).floatValue();
             
            t.locationSamplingRate.unit = TimeUnitEnum.valueOf(
                    ((String) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_location_sampling_rate_time_unit), "Minutes"))
            );

            t.location.radius = ((Float) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_proximity_radius_value), 400f)).floatValue();
            t.allowCoarseAccuracy = ((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_use_coarse_location), true)).booleanValue();
            t.useGPS = ((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_use_gps), true)).booleanValue();
        }
        else
        {
            // Without an app context, the same values used as settings fallbacks are applied
            // directly.
            AppLog.log(LogSeverity.Warning, "Initializing location trigger values NOT from application settings");
            t.locationSamplingRate.amount = 10;
            t.locationSamplingRate.unit = TimeUnitEnum.Minutes;
            t.location.radius = 400f; 
            t.allowCoarseAccuracy = true;
            t.useGPS = true;
        }
        
		return t;
	}

	
    @Override
    public final String getDisplayName()
    {
        app.trigger2.LocationTrigger t = (app.trigger2.LocationTrigger) this.data;
        // The sampling rate is shown with one decimal: 10 minutes becomes 10.0 followed by the
        // localized unit name.
        String strLocationSampling = String.format("%.1f %s",
                t.locationSamplingRate.amount, TimeInterval.getLocalizedUnitName(t.locationSamplingRate.unit));
        String strGpsAccuracy = AppHelpers.getStringResource(R.string.trigger_desc_accuracy_not_defined);
        // The accuracy text covers both providers, GPS only or network only, and keeps the
        // not-defined text when neither is enabled.
        if (t.allowCoarseAccuracy || t.useGPS)
        {
            if (t.allowCoarseAccuracy && t.useGPS)
                strGpsAccuracy = AppHelpers.getStringResource(R.string.trigger_desc_accuracy_fine_and_coarse);
            else if (!t.allowCoarseAccuracy && t.useGPS)
                strGpsAccuracy = AppHelpers.getStringResource(R.string.trigger_desc_accuracy_fine_only);
            else if (t.allowCoarseAccuracy && !t.useGPS)
                strGpsAccuracy = AppHelpers.getStringResource(R.string.trigger_desc_accuracy_coarse_only);
        }

        String location;
        // A field marked sensitive is shown as a placeholder instead of the real location.
        if ((t.location != null) && (!t.location.isUndefined()))
            location = t.isSensitiveField("location") ? AppHelpers.getStringResource(R.string.sensitive_field_value) : t.location.getDisplayString();
        else
            location = AppHelpers.getStringResource(R.string.trigger_desc_location_not_defined);

        // Four text variants are chosen by radius mode and direction. In radius mode, another pair
        // is used when Play services are available, and that pair omits sampling rate and
        // accuracy.
        if (t.location.enabled)
        {
            // Regular radius
            String radius = Float.toString(t.location.radius);

            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContextHolder.appContext) == ConnectionResult.SUCCESS)
            {
                // Optimized
                if (t.arrivedAtLocation)
                    return AppHelpers.getFormattedString(R.string.trigger_desc_location_trigger_entering_region_optimized, radius, location);
                else
                    return AppHelpers.getFormattedString(R.string.trigger_desc_location_trigger_exiting_region_optimized, radius, location);
            }
            else
            {
                //Non-Optimized  
                if (t.arrivedAtLocation)
                    return AppHelpers.getFormattedString(R.string.trigger_desc_location_trigger_entering_region, radius, location, strLocationSampling, strGpsAccuracy);
                else
                    return AppHelpers.getFormattedString(R.string.trigger_desc_location_trigger_exiting_region, radius, location, strLocationSampling, strGpsAccuracy);
            }
        }
        else
        {
            // No radius
            if (t.arrivedAtLocation)
                return AppHelpers.getFormattedString(R.string.trigger_desc_location_trigger_arriving, location, strLocationSampling, strGpsAccuracy);
            else
                return AppHelpers.getFormattedString(R.string.trigger_desc_location_trigger_leaving, location, strLocationSampling, strGpsAccuracy);
        }
	}


    @Override
    public final int getTitleResId()
    {
        return R.string.trigger_display_name_location_trigger;
    }


    @Override
    public final String getInternalName()
    {
        return "Location Trigger";
    }


	@Override
	public final boolean isEnabled()
	{
		return true;
	}


	@Override
	public final boolean isListening() 
	{
		return true;
	}

	
    @Override
    public final boolean isSupported()
    {
        // Returns whether the last known fix already satisfies the trigger: Yes when arriving, or
        // No when leaving. A missing context, configuration, location manager or last fix gives
        // false.
        Context context = AppContextHolder.appContext;
    	if (context != null)
	    {
	        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	        app.trigger2.LocationTrigger t = (app.trigger2.LocationTrigger) this.data;

	        if ((t == null) || (locationManager == null))
	            return false;
	        
		    // The last known fix is looked up using the configuration's coarse-accuracy choice.
		    Location myLocation = GisServices.getLastKnownLocation(AppContextHolder.appContext, t.allowCoarseAccuracy);

            if (myLocation != null)
            {
                IsLocationInsideRegion currentLocationRegion = computeRegion(myLocation);
                if (((t.arrivedAtLocation) && (IsLocationInsideRegion.Yes == currentLocationRegion)) ||
                        ((!t.arrivedAtLocation) && (IsLocationInsideRegion.No == currentLocationRegion)))
                {
                    return true;
                }
            }
	    } else {
	    	AppLog.log(LogSeverity.Warning, "LocationTrigger:isActive - Gloabl App context is null");
	    }
    	
		return false;    	
    }
}
