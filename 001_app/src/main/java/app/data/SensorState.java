/*
 * Describes one reference state of a sensor: a fixed name, its values, and stateId, which is
 * either the label's string resource id or one of the codes -1 (record), -2 (manual) and -3
 * (unknown) that SensorDescriptor.getStateType returns. getDisplayName turns that id into text,
 * and formatValues lists the values next to their field descriptions.
 */
package app.data;

import java.text.DecimalFormat;

import app.collections.CustomSensorLov;
import app.core.AppHelpers;
import app.tasks.ActionUtils;

public final class SensorState {
    public final int stateId;
    public final String stateName;
    public final float[] values;

    public SensorState(final String s, final float[] array, final int n) {
        this.stateName = s;
        this.stateId = n;
        this.values = array;
    }

    public final String getDisplayName() {
        if (-2 == this.stateId) {
            return CustomSensorLov.getManualLabel();
        }
        if (-1 == this.stateId) {
            return CustomSensorLov.getRecordLabel();
        }
        if (-3 == this.stateId) {
            return "Unknown State";
        }
        return AppHelpers.getStringResource(this.stateId);
    }

    /**
     * n is the sensor type. The method writes one line per value, stopping at the descriptor's
     * samplingRate, e.g. an accelerometer state {0, 0, 9.80665} gives three lines "[0.00] ",
     * "[0.00] ", "[9.81] ", each followed by its field description. An unregistered type gives "".
     */
    public final String formatValues(final int n) {
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        final SensorDescriptor byType = SensorDescriptor.getByType(n);
        String s = "";
        if (byType != null) {
            int n2 = 0;
            while (true) {
                if (n2 >= this.values.length) {
                    break;
                }
                if (n2 >= byType.samplingRate) {
                    break;
                }
                if (s.length() > 0) {
                    s = s.concat("\n");
                }
                s = ActionUtils.newBuilderPair(s, "[").append(decimalFormat.format(this.values[n2])).append("] ").append(SensorDescriptor.getFieldDescription(n, n2)).toString();
                ++n2;
            }
        }
        return s;
    }
}
