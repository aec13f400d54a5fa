package app.collections;

import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.data.ListOfValues;
import app.data.SensorDescriptor;
import app.data.SensorState;
import app.tasks.ActionUtils;

import java.util.Set;

/*
 * This class exposes constant set of sensor states
 */
public final class CustomSensorLov extends ListOfValues
{
	/**
	 * These fixed texts name the extra SensorState entries. The shown labels instead come from
	 * string resources through the getters below.
	 */
	public  static final String recordLabel = ActionUtils.join("[Custom]", " Record State");
	public static final String manualLabel = ActionUtils.join("[Custom]"," Manual (Advanced)");
	public final Integer sensorType;

    /**
     * Values load here only when a type is given. A null type leaves the list empty.
     */
    public CustomSensorLov (Integer sensorType) {
    	this.sensorType = sensorType;
        if (sensorType != null) {
        	loadValues();
        }
    }

    public static String getManualLabel() {
        return AppHelpers.getStringResource(R.string.lov_sensor_state_custom) + " " + AppHelpers.getStringResource(R.string.lov_sensor_state_manual);
    }

    public static String getRecordLabel() {
        return AppHelpers.getStringResource(R.string.lov_sensor_state_custom) + " " + AppHelpers.getStringResource(R.string.lov_sensor_state_record);
    }

	/**
	 * Returns null for any input, so entries here are never rebuilt from text.
	 */
	@Override
	public Object parseValue(String rawValue)
	{
		// Not needed
		return null;
	}

	@Override
	public void loadValues()
	{
		// If there is a sensor type - load its states and add record/manual states
		if (sensorType != null) {
			// An unknown sensor type yields no entries.
			SensorDescriptor sensor = SensorDescriptor.getByType(sensorType);
			if (sensor != null)
			{
				// First add all the existing states
				for (String state : (Set<String>) sensor.states.keySet()) {
					// Each state's object is the value and its name the label.
					addValue(sensor.states.get(state), state);
				}
				// This array of samplingRate zeros is shared by both extra states. A negative
				// samplingRate throws NegativeArraySizeException.
				float [] rate = new float[sensor.samplingRate];
				// The record state is offered only for active sensors. The manual state is always
				// added.
				if (sensor.active) {
					// Then there should be the record state
					addValue(new SensorState(recordLabel, rate, -1), getRecordLabel());
				}
				// Then there should also be a manual option
				addValue(new SensorState(manualLabel, rate, -2), getManualLabel());
			}
		}

	}
}
