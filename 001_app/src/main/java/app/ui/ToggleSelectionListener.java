/*
 * Handles a checkbox toggle for one of two containers, chosen by mode. Mode 0 adds or removes the
 * button's tag in a ListOfValues and then commits the EditDataFieldsView. Any other mode switches
 * a WeatherFilterView between current location and a chosen location, then notifies it.
 */
package app.ui;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.core.GisServices;
import app.data.ListOfValues;
import app.data.WeatherSettings;

public final class ToggleSelectionListener implements CompoundButton.OnCheckedChangeListener
{
    public final int mode;
    public final ViewGroup container;
    /**
     * Used only by mode 0, where it must be a ListOfValues.
     */
    public final Object target;
    
    // variant control argument pattern
    
    public ToggleSelectionListener(ViewGroup container, int mode, Object target) {
        this.mode = mode;
        this.container = container;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            
            
        default:
            WeatherFilterView container = (WeatherFilterView) this.container;
            View locationLayout = container.findViewById(R.id.layoutSelectLocation);
            if (isChecked) {
                // Checked means use the current location, so the picker is hidden and the last
                // known position is checked against the supported region. A warning dialog appears
                // only when a position exists and lies outside that region.
                locationLayout.setVisibility(View.GONE);
                Location lastKnownLocation = GisServices.getLastKnownLocation(AppContextHolder.appContext, true);
                if (lastKnownLocation != null && !WeatherSettings.isWithinRegion(lastKnownLocation.getLatitude(),
                        lastKnownLocation.getLongitude())) {
                    AppHelpers.showInfoDialog(container.getContext(), R.string.nooly_weather_trigger_validation_warning_current_location_out_of_range);
                }
            } else {
                locationLayout.setVisibility(View.VISIBLE);
            }

            // Runs for both states, so the filter sees every toggle.
            container.notifyChanged();
            break;
        case 0:
                EditDataFieldsView fieldsView = (EditDataFieldsView)this.container;
                ListOfValues LOV = (ListOfValues)this.target;
                if(isChecked) {
                    Object innerTag = buttonView.getTag();
                    // The button's tag is the value added or removed, so each option button needs
                    // its value set as its tag.
                    LOV.addSelectedValue(innerTag);
                }else {
                    Object innerTag = buttonView.getTag();
                    synchronized (LOV) {
                        // Unchecking is only allowed on a multi-select list; otherwise it throws
                        // instead of removing. Removal happens under the list's lock, and
                        // ArrayList.remove drops only the first equal entry.
                        if (!LOV.multiSelect) {
                            throw new IllegalStateException("Trying to remove selected value to non-multi-select LOV");
                        }
                        ArrayList selectedValues = LOV.selectedValues;
                        if (selectedValues != null) {
                            selectedValues.remove(innerTag);
                        }
                    }
                }
                fieldsView.commitChanges();
                break;
        }
    }
}
