/*
 * Reacts to one of two checkboxes of a WeatherDataEditorView. Mode 0 shows or hides the
 * temperature filter panel and stores the temperature filter flag, and any other mode does the
 * same for the conditions panel and the condition flag.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;

public final class VisibilityCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final WeatherDataEditorView itemView;

    public VisibilityCheckedListener(final WeatherDataEditorView itemView, final int mode) {
        super();
        this.mode = mode;
        this.itemView = itemView;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        switch (mode) {
            case 0: {
                if (b) {
                    itemView.filterPanel.setVisibility(View.VISIBLE);
                }
                else {
                    // GONE removes the panel from layout, so the rows below close up.
                    itemView.filterPanel.setVisibility(View.GONE);
                }
                // The flag is stored before notifyChanged, so anything notified reads the new
                // value.
                itemView.data.useTemperatureFilter = b;
                itemView.data.notifyChanged();
                break;
            }
            default: {
                if (b) {
                    itemView.conditionsPanel.setVisibility(View.VISIBLE);
                }
                else {
                    itemView.conditionsPanel.setVisibility(View.GONE);
                }
                itemView.data.useConditionFilter = b;
                itemView.data.notifyChanged();
                break;
            }
        }
    }
}
