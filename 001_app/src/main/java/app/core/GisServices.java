package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.data.FlagHolder;
import app.tasks.ActionUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A class to hold static helper methods that deals with finding a geo location of the device 
 */
public abstract class GisServices {
	public static final Object locationLock = new Object();
	public static GoogleApiClient apiClient;
	
	public static String formatAddress(Address address) {
		String description = "";
		
		if (address.getMaxAddressLineIndex() > -1) {
			description += address.getAddressLine(0);
		}
	
		if (address.getLocality() != null && !address.getLocality().equals(address.getAddressLine(0))) {
			description = ActionUtils.newBuilder(description).append((description.length() > 0) ? ", " : "").append(address.getLocality()).toString();
		}
	
		if (address.getCountryName() != null) {
			description = ActionUtils.newBuilder(description).append((description.length() > 0) ? ", " : "").append(address.getCountryName()).toString();
		}
				
		return description;
	}
	
	// Get the index of a country in the countries code list
	public static int getCountryIndex(Context context, String countryCode) {
		if (context != null && context != null && countryCode != null && countryCode.length() > 0) {
			String[] countryCodes2 = context.getResources().getStringArray(R.array.countries_code_2);
			
			for (int index = 0; index < countryCodes2.length; index++) {
				if (countryCodes2[index].compareToIgnoreCase(countryCode) == 0) {
					return index;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Tries to locate the user country using the following sequence:<br>
	 * 1. SIM country<br>
	 * 2. Mobile network<br>
	 * 3. Last location
	 */
	public static String getCountryCode(Context context) {
		// First value from SIM data
		TelephonyManager telephonyManager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// First try getting the country from the SIM card 
			String simCountry = telephonyManager.getSimCountryIso();
			if (simCountry != null && simCountry.length() > 0) {
				AppLog.debug("CountryCode: {SIM:" + simCountry + "}");
				return simCountry.toUpperCase();
			} 
			
			// If no proper country data from the SIM, try getting the country of the network provider
			String networkCountry = telephonyManager.getNetworkCountryIso();
			if (networkCountry != null && networkCountry.length() > 0) {
				AppLog.debug("CountryCode: {Network:" + networkCountry + "}");
				return networkCountry.toUpperCase();
			}
		}
		
		// If still no country value found, try getting last location from the device (without requesting it!)
		Location deviceLastLocation = GisServices.getLastKnownLocation(context, true);
		
		// If no location from the device, get location from Google Play Services location provider (without requesting it!)
		if (deviceLastLocation == null) {
			deviceLastLocation = GisServices.getLastLocationFromPlayServices(context);
		}
		
		// Try getting the country code from the location
		if (deviceLastLocation != null) {
			Geocoder geocoder = new Geocoder(context);
			try {
				List<Address> addresses = geocoder.getFromLocation(deviceLastLocation.getLatitude(), deviceLastLocation.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					Address lastKnownAddress = addresses.get(0);
					String countryCode = lastKnownAddress.getCountryCode();
					
					AppLog.debug("CountryCode: {Location:" + countryCode + "}");
					
					return countryCode.toUpperCase();
				}
			} catch (Exception error) {
				AppLog.log(LogSeverity.Warning, "Error getting country code by location", error);
			}
		}
		
		AppLog.debug("CountryCode: {UNKNOWN}");
		
		return null;
	}
	
	/**
	 * Get location from system location provider. This method will block thread until location is received or timeout occur(according to app preferences)<br>
	 * Requires location permissions
	 * 
	 * @param provider Location provider. You can find a list of available providers by calling <code>getProviders(boolean)</code> on <code>LocationManager</code>
	 * @return A <code>Location</code> object contains the current location, or null if failed to get location
	 */
	@SuppressWarnings("deprecation")
	public static Location getLocationFromProvider(Context context, String provider) {
		if (context == null) {
			return null;
		}
		
		if (!hasLocationPermissions(context)) {
			return null;
		}
		
		LocationManager locationManager = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location newLocation = new Location(provider);
		FlagHolder locationReceived = new FlagHolder(false);
		if (locationManager.isProviderEnabled(provider)) {
			Object waitLock = new Object();
			LocationWaiter waiter = new LocationWaiter(newLocation, locationReceived, waitLock);
			locationManager.requestLocationUpdates(provider, 0, 0.0f, waiter, Looper.getMainLooper());
			synchronized (waitLock) {
				int providerRequestUpdateTimeout = 30;
				try {
					providerRequestUpdateTimeout = (Integer)AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_location_provider_request_update_timeout_sconds), Integer.valueOf(30));
				} catch (Exception e) {
					AppLog.log(LogSeverity.Warning, "Error reading location provider request update timeout setting", e);
				}
				try {
					waitLock.wait(providerRequestUpdateTimeout * 1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			locationManager.removeUpdates(waiter);
		}
		
		return (locationReceived.enabled ? newLocation : null);
	}
	
	/**
	 * Returns the last known location from Google Play Services location provider. May return a null value if no location found or location service not available.<br>
	 * May block the calling thread for up to 10 seconds while connecting to the location service.<br>
	 * Requires location permissions
	 *  
	 * @return Location object or null if no location available 
	 */
	public static Location getLastLocationFromPlayServices(Context context) {
		if (!hasLocationPermissions(context)) {
			return null;
		}
		
		// Check if device support Google Play services location provider
		boolean locationClientAvailable = false;
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
        	AppLog.log(LogSeverity.Warning, "Google Play location services are not available on the device");
        } else {			
			// Request location if necessary
			if (hasLocationPermissions(context)) {
		        // Get a client
		        if (apiClient == null) {
		        	apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(new ApiConnectionCallbacks()).addOnConnectionFailedListener(new ApiConnectionFailedListener()).build();
		        }
		        
				// Request location updates if client is not connected
				if (!apiClient.isConnected()) {
					apiClient.connect();
					
					// Block until client is connected (or timeout)
					synchronized (locationLock) {
			            try {
							locationLock.wait(10000);
						} catch (Exception error) {
							AppLog.log(LogSeverity.Error, "Error connnecting to location services", error);
						}
					}
				}
				
				// Check if client successfully connected
				locationClientAvailable = apiClient.isConnected();
			}
		}
		
		// Get last location from client
        Location lastLocation = locationClientAvailable ? LocationServices.FusedLocationApi.getLastLocation(apiClient) : null; 

        return lastLocation;
	}
	
	/**
	 * Returns the last known location from the device. Might return null if no location found.<br>
	 * This method will not block the calling thread. 
	 * Requires location permissions
	 * 
	 * @param allowCoarse Indicate whether should allow coarse (i.e. passive provider) location information 
	 * @return Location object or null if no location found
	 */
	public static Location getLastKnownLocation(Context context, boolean allowCoarse) {
		if (context == null) {
			return null;
		}
		
		if (!hasLocationPermissions(context)) {
			return null;
		}
		
		LocationManager locationManager = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = null;
		
		if (locationManager != null) {
			// Try getting last location from location providers
			if (allowCoarse) {
				lastLocation = getLastKnownLocationFromProvider(locationManager, LocationManager.PASSIVE_PROVIDER);	
			} else {
				lastLocation = getLastKnownLocationFromProvider(locationManager, LocationManager.GPS_PROVIDER);
			}

			if (lastLocation != null) {
				AppLog.debug("GISServices:getLastKnownLocation Last location found is {" + lastLocation.toString() + "}");
			} else {
				AppLog.warning("GISServices:getLastKnownLocation No last location found {allowCoarseLocation=" + allowCoarse + "}");
			}
		}
		
		return lastLocation;
	}
	
	public static Location getLastKnownLocationFromProvider(LocationManager locationManager, String provider) {
		if (!hasLocationPermissions(AppContextHolder.appContext)) {
			return null;
		}
		
		Location providerLocation = null; 
		
		if (locationManager.getProvider(provider) != null) {
			try {
				providerLocation = locationManager.getLastKnownLocation(provider);
			} catch (Exception e) {
				// This exception can occur if the provider does not exist, even though getProvider() returned a value
				AppLog.error("Error getting last known location for provider {" + provider + "}");			
			}
		}
		
		return providerLocation;
	}
	
	public static String getLocationDescription(Context context, Location location) {
		String locationDescription = null;
		
		if (location != null) {
			try {
				Locale locale = Locale.getDefault();
				AppLog.debug("Getting location address using locale (" + locale.toString() + ")");
				Geocoder geocoder = new Geocoder(context, locale);
				
				List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					locationDescription = formatAddress(addresses.get(0));							
				}
			} catch (Exception error) {
				AppLog.error("Error getting location description (" + location + ")", error);
			}		
		}
		
		return locationDescription;
	}

	public static Class<?> getLocationPickerClass(Context context) {
		Class<?> locationPickerClass = null;
		
		if (isGoogleMapsV2Supported(context)) {
			locationPickerClass = ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity.class;
		}
			
		if (locationPickerClass == null) {
			AppLog.log(LogSeverity.Warning, "No map view component found. can't show location picker");
		}
		
		return locationPickerClass;
	}
	
	public static boolean hasLocationPermissions(Context context) {
    	List<String> permissions = new ArrayList<String>();
    	permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    	permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        	permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    	}
    	
		boolean hasPermissions = PermissionsHelper.hasAllPermissions(context, new ArrayList<String>(permissions));
		if (!hasPermissions) {
			AppLog.debug("No ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
		}
		
		return hasPermissions;
	}
	
	public static boolean isGoogleMapsV2Supported(Context context) {
		try {
			// Check if device have Google Play service installed
			int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);			

			if (playServicesAvailable == ConnectionResult.SUCCESS) {
	            ActivityManager activityManager = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
				ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
				
				 // Device support Google Maps v2 only if OpenGl ES v2 is supported
				if (configurationInfo.reqGlEsVersion >= 0x20000) { 
					return true;
				}
			} 
		} catch (Exception error) {
			AppLog.log(LogSeverity.Error, "Error checking if Google Maps v2 is supported on device", error);
		}

		return false;
	}
}
