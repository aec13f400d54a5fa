package app.collections;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.core.AppLog;
import app.data.ListOfValues;
import app.data.SensorDescriptor;

/*
 * This class exposes either the sensor sampling rates or the sensors available on the device
 */
public final class SensorLov extends ListOfValues
{
	// 0 - sampling rates, otherwise - available sensors
	public final int mode;
		
	/**
	 * Mode 0 offers sampling rates. Any other value lists the device's sensors.
	 */
	public SensorLov(int mode) {
		this.mode = mode;
	}

	@Override
	public Object parseValue(String rawValue)
	{
		// Every branch parses the same way, so all modes expect decimal text and throw
		// NumberFormatException otherwise.
		switch (mode) {
		
			// This LOV exposes all type of available sensors
			case 1:
				return Integer.valueOf(rawValue);

			// This LOV exposes all sensor sampling rates
			case 0:
				return Integer.valueOf(rawValue);
		}
		return Integer.valueOf(rawValue);
	}

	@Override
	public void loadValues()
	{
		switch (mode) {
		
			// This LOV exposes all type of available sensors
			default:
				// Without a context, no sensors are listed.
				Context ctx = AppContextHolder.appContext;
				if (ctx != null)
				{
					SensorManager sensorManager = (SensorManager)ctx.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
					for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL))
					{
						// Only sensor types known to SensorDescriptor are offered. The type is the
						// value and the device's sensor name is the label.
						if (SensorDescriptor.getByType(sensor.getType()) != null)
						{
							addValue(sensor.getType(), sensor.getName());
							AppLog.verbose("Found sensor: "+sensor.getName()+", "+sensor.getType());
						}
					}
				}
				break;
				
			// This LOV exposes all sensor sampling rates
			case 0:
				// Values are the platform SensorManager delay constants.
				addSortedValue(SensorManager.SENSOR_DELAY_NORMAL, R.string.lov_sensor_sampling_rate_normal);
				addSortedValue(SensorManager.SENSOR_DELAY_UI, R.string.lov_sensor_sampling_rate_fast);
				addSortedValue(SensorManager.SENSOR_DELAY_GAME, R.string.lov_sensor_sampling_rate_faster);
				addSortedValue(SensorManager.SENSOR_DELAY_FASTEST, R.string.lov_sensor_sampling_rate_fastest);
				break;

		}
			
	}

	@Override
	public boolean shouldCacheValues() {
		// Only mode 1 disables caching. Mode 0 and every other mode use the base class default.
		switch (mode) {
		
			// This LOV exposes all available sensors - not cached
			case 1:
				return false;
				
			default:
				return super.shouldCacheValues();
		}
	}
}
