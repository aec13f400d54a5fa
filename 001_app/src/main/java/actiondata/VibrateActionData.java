/*
 * Holds a vibration pattern as a list of millisecond durations, and keeps older saved data
 * loadable, which stored a single duration in seconds. deserialize converts that old field into a
 * one-part pattern. getDescriptor requires at least one part, with every part between 0 and 1000
 * inclusive.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.LongArrayValue;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public class VibrateActionData extends SerializableData
{
	public LongArrayValue vibratePattern;
	/**
	 * The value -1 marks the old field as absent; any larger value loaded by deserialize triggers
	 * the upgrade and is then reset to -1.
	 */
	public double vibrateSeconds = -1;	// Backwards compatibility

	public VibrateActionData() {
        super();

        vibratePattern = new LongArrayValue();
		// A new instance holds a single 300 ms part, which already passes getDescriptor.
		vibratePattern.values = new long[] {DEFAULT_DURATION_MS_VIBRATE_SEGMENT}.clone();
    }

    @Override
	public final void deserialize(String p_rawData)
	{
		super.deserialize(p_rawData);

		// Upgrade old data format
		if (vibrateSeconds > -1) {
			long[] toLoad = new long[1];
			// Seconds become milliseconds capped at 1000, the same bound getDescriptor enforces:
			// 0.4 becomes 400, and 2.5 becomes 1000.
			toLoad[0] = Math.min(1000, (long) (vibrateSeconds * 1000));
			vibratePattern.values = toLoad;
			vibrateSeconds = -1;
		}
	}

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp(
                "vibratePattern",
                R.string.data_field_desc_vibrate_action_data_vibrate_pattern,
                R.string.data_field_display_name_vibrate_action_data_vibrate_pattern,
                itemsList);

        return itemsList;

    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
	public final TriggerInfo getDescriptor()
	{
		if (vibratePattern == null) {
			return new TriggerInfo(R.string.must_select_at_least_one_part_for_vibration_pattern, false, false);
		}

        if (vibratePattern.values == null || vibratePattern.values.length == 0) {
            return new TriggerInfo(R.string.must_select_at_least_one_part_for_vibration_pattern, false, false);
        }

        else {
            for (long part: vibratePattern.values) {
                // The first out-of-range part ends the check; 0 and 1000 themselves are accepted.
                if (part < 0 || part > 1000) {
                    return new TriggerInfo(R.string.must_be_in_range_for_vibration_time, false, false);
                }
            }
        }

        return TriggerInfo.EMPTY;
	}

	// Constants
	public static final long DEFAULT_DURATION_MS_PAUSE_SEGMENT = 100;
	public static final long DEFAULT_DURATION_MS_VIBRATE_SEGMENT = 300;
}
