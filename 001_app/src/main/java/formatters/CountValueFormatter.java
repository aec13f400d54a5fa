package formatters;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Axis label formatter chosen by kind. Kind 12 labels the rules-history chart's count axis with
 * whole numbers.
 */
public final class CountValueFormatter implements IAxisValueFormatter {

    public final int kind;

    public CountValueFormatter(int kind, byte unused) {
        this.kind = kind;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Integer.toString(Math.round(value));
    }
}
