package DorneRio.Views;

import DorneRio.BaseClasses.LocationAddress;
import DorneRio.BaseClasses.PropertyField;
import DorneRio.BaseClasses.ValidationResult;
import DorneRio.mainPackage.R;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds the settings of a weather trigger and stores them as one semicolon-separated string, whose
 * slot order serialize and deserialize must share.
 */
public class WeatherDataField extends PropertyField {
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

	/** The location of this weather data trigger */
	private LocationAddress location = null;
	/** The interval between retrievals of weather info */
	private int interval = 12;
	/** The type of location to use */
	private LocationType locationType = LocationType.MyLocation;
	/** Should we use temperature filters? */
	private boolean temperatureEnabled = true;
	/** What weather conditions should we filter? */
	private ArrayList<Integer> weatherConditions = new ArrayList<Integer>();
	/** The filter ratio we must use while filtering temperatures */
	private TemperatureFilterRatio temperatureFilterRatio = TemperatureFilterRatio.Below;
	/** The temperature type used by the temperature filter */
	private TemperatureType temperatureType = TemperatureType.Celsius;
	/** The target temperature to be filtered upon */
	private double temperature = Double.NaN;
	/** Use weather conditions filtering? */
	private boolean weatherConditionsEnabled = false;

	
	/* (non-Javadoc)
	 * @see DorneRio.BaseClasses.PropertyField#createView(android.content.Context)
	 */
	@Override
	protected PropertyFieldView createView(Context context) {
		return new WeatherDataFieldView(context);
	}

	/**
	 * 	The data for weather data properties looks like this:
	 * 		[interval];[location];[filtering on temperature enabled];[filtering on temperature ratio];[filtering on temperature unit];
	 * 		[filtering on temperature value];[filtering on weather condition];[list of weather conditions comma separated]
	 * 	deserialize("") does nothing.
	 */
	@Override
	public String serialize() {
		String locationValue = null;
		// Use GPS? Or saved location?
		if (LocationType.MyLocation == locationType) {
			// The enum name is the exact text deserialize compares slot 1 against.
			locationValue = LocationType.MyLocation.name();
		} else if (this.location != null) {
			locationValue = this.location.serialize(false);	
		} 
			
		// Conditions are joined with commas and no trailing comma, so [3, 7] becomes "3,7". An
		// empty or null list gives "", which leaves the string ending in ";".
		String weatherConditionsValue = "";
		if (null != weatherConditions) {
			for (int i = 0; i < weatherConditions.size(); i++) {
				if (i > 0) {
					weatherConditionsValue = weatherConditionsValue + ",";
				}
				weatherConditionsValue = weatherConditionsValue + weatherConditions.get(i);
			}
		}		

		// Slot order must match the indexes read in deserialize. Example:
		// "12;MyLocation;true;Below;Celsius;25.0;true;3,7". An unset temperature is written as
		// "NaN", which Double.parseDouble reads back as NaN.
		return  interval + ";" +
				locationValue + ";" +
				temperatureEnabled + ";" +
				temperatureFilterRatio.name() + ";" +
				temperatureType.name() + ";" +
				temperature + ";" +
				weatherConditionsEnabled + ";" +
				weatherConditionsValue;		
	}

	/* (non-Javadoc)
	 * @see DorneRio.BaseClasses.PropertyField#deserialize(java.lang.String)
	 */
	@Override
	public void deserialize(String value) {
		// On null or empty input every field keeps its current value.
		if ((value != null) && (value.length() > 0)) {
	        String[] valueSplits = value.split(";");
	        
	        // Fewer than seven slots throws ArrayIndexOutOfBoundsException. A non-numeric interval
	        // throws NumberFormatException.
	        interval = Integer.parseInt(valueSplits[0]);

	        // Any text other than the MyLocation name is taken as a serialized fixed address.
	        if (valueSplits[1].equals(LocationType.MyLocation.name())) {
	        	locationType = LocationType.MyLocation;
	        } else {
	        	locationType = LocationType.FixedLocation;
	
	        	LocationAddress locationAddress = new LocationAddress();
	        	locationAddress.deserialize(valueSplits[1]);
	        	this.location = locationAddress;
	        }
	        
	        temperatureEnabled = Boolean.parseBoolean(valueSplits[2]);
	        // When the filter is off, slots 3 to 5 are ignored, so the current ratio, unit and
	        // temperature are kept.
	        if (temperatureEnabled) {
	        	temperatureFilterRatio = TemperatureFilterRatio.valueOf(valueSplits[3]);
	        	temperatureType = TemperatureType.valueOf(valueSplits[4]);
	        	temperature = Double.parseDouble(valueSplits[5]);
	        }
	        
	        weatherConditionsEnabled = Boolean.parseBoolean(valueSplits[6]);
	        // String.split drops trailing empty strings, so an empty condition list leaves only
	        // seven slots. When this filter is off or the slot is missing, the current list is
	        // kept.
	        if ((weatherConditionsEnabled) && valueSplits.length > 7) {
	        	ArrayList<Integer> newList = new ArrayList<Integer>();
	        	String[] weatherConditionsSplits = valueSplits[7].split(",");
	        	for (String weatherCondition : weatherConditionsSplits) {
	        		// A non-numeric entry throws NumberFormatException.
	        		newList.add(Integer.valueOf(weatherCondition));
	        	}
	        	weatherConditions = newList;
	        }
		}
	}

	/**
	 * @return the user selected location
	 */
	public LocationAddress getLocation() {
		return location;
	}

	/**
	 * @return the user selected interval
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * @return the user selected location type
	 */
	public LocationType getLocationType() {
		return locationType;
	}

	/**
	 * @return the user selected weather conditions
	 */
	public ArrayList<Integer> getWeatherConditions() {
		// Returns the live list, so changes made through it show up in the next serialize.
		return weatherConditions;
	}

	/**
	 * @return the user selected temperature filter ratio
	 */
	public TemperatureFilterRatio getTemperatureFilterRatio() {
		return temperatureFilterRatio;
	}
	
	/**
	 * @return the user selected temperature type
	 */
	public TemperatureType getTemperatureType() {
		return temperatureType;
	}

	/**
	 * @return the user selected temperature
	 */
	public double getTemperature() {
		return temperature;
	}

	/**
	 * @return true if the temperature filtering is enabled
	 */
	public boolean isTemperatureEnabled() {
		return temperatureEnabled;
	}

	/**
	 * @return true if the weather conditions filter is enabled
	 */
	public boolean isWeatherConditionsEnabled() {
		return weatherConditionsEnabled;
	}

	/**
	 * @param location the user selected location
	 */
	public void setLocation(LocationAddress location) {
		this.location = location;
	}

	/**
	 * @param interval the user selected interval
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * @param locationType the user selected location type
	 */
	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	/**
	 * @param weatherConditions the user selected weather conditions
	 */
	public void setWeatherConditions(ArrayList<Integer> weatherConditions) {
		this.weatherConditions = weatherConditions;
	}

	/**
	 * @param temperatureFilterRatio the user selected ratio
	 */
	public void setTemperatureFilterRatio(TemperatureFilterRatio temperatureFilterRatio) {
		this.temperatureFilterRatio = temperatureFilterRatio;
	}

	/**
	 * @param temperatureEnabled true if the temperature filter is enabled
	 */
	public void setTemperatureEnabled(boolean temperatureEnabled) {
		this.temperatureEnabled = temperatureEnabled;
	}

	/**
	 * @param temperatureType the user selected temperature type
	 */
	public void setTemperatureType(TemperatureType temperatureType) {
		this.temperatureType = temperatureType;
	}
	
	/**
	 * @param temperature the user selected temperature
	 */
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	
	/**
	 * @param weatherConditionsEnabled true if the weather conditions filter is enabled
	 */
	public void setWeatherConditionsEnabled(boolean weatherConditionsEnabled) {
		this.weatherConditionsEnabled = weatherConditionsEnabled;		
	}
	
	/**
	 * Validates that the data is correct so that it might be saved
	 * @return the result of the validation
	 */
	public ValidationResult validate() {
		// Check that the location is set
		if ((LocationType.FixedLocation == locationType) && 
			((null == location) || (location.isEmpty()))) {
			// The checks run in order and only the first failure is reported. A fixed location
			// needs an address that is set and not empty.
			return new ValidationResult(false,
										false,
										R.string.nooly_weather_trigger_validation_error_must_select_location);
		}

		// At least one of the two filters must be on.
		if ((!temperatureEnabled) && (!weatherConditionsEnabled)) {
			return new ValidationResult(false,
										false,
										R.string.weather_trigger_validation_error_must_select_filter);
		}
		
		// NaN is the default and marks a temperature that was never set.
		if ((temperatureEnabled) && (Double.isNaN(temperature))) {
			return new ValidationResult(false,
										false,
										R.string.weather_trigger_validation_error_mo_temperature_set);
		}
		
		if ((weatherConditionsEnabled) && weatherConditions.size() == 0) {
			return new ValidationResult(false,
										false,
										R.string.weather_trigger_validation_error_must_select_at_least_one_weather_condition);
		}
		
		return ValidationResult.valid();
	}
}
