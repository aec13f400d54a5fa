/*
 * One TextWatcher shared by many screens. The mode given at construction says what kind of view or
 * activity the target is, and each callback casts the target to that type, so a mode that does not
 * match its target fails with ClassCastException. Most modes react only in afterTextChanged: they
 * parse or copy the edited text into the owner's model, then notify the owner's DataConsumer or
 * change method. Mode 6 also calls getExtraValue in beforeTextChanged, and mode 1 reacts only in
 * onTextChanged. Any mode outside 0 to 9 takes the default branch, the weather temperature filter.
 */
package app.listeners;

import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Views.TimeIntervalView;
import DorneRio.mainPackage.R;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;
import ixriNor.mainPackage.UserDetailsActivity;

import com.google.android.gms.maps.SupportMapFragment;

import app.data.DataConsumer;
import app.ui.CalendarEventFilterView;
import app.ui.CellIdEditorView;
import app.ui.ContactFieldView;
import app.ui.EditDataFieldsView;
import app.ui.IntentEditorHost;
import app.ui.KeywordSelector;
import app.ui.LaunchIntentEditorView;
import app.ui.ExtraRowView;
import app.ui.LaunchIntentField;
import app.ui.WeatherDataEditorView;
import app.ui.WeatherFilterView;

public final class MultiTextWatcher implements TextWatcher {
    // Selects which kind of owner view the target is and how its text changes are handled
    public final int mode;
    /**
     * The owner, cast according to mode; typing it as KeyEvent.Callback lets both activities and
     * views fit.
     */
    public final KeyEvent.Callback target;


    public MultiTextWatcher(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        KeyEvent.Callback view = this.target;
        switch (this.mode) {
            case 0:
                try {
                    // Mode 0: the text is a number for the picker map. The map is fetched
                    // asynchronously and MapReadyLocationListener applies the value; empty or
                    // non-numeric text is ignored.
                    float zoom = Float.valueOf(s.toString());
                    ((SupportMapFragment) ((LocationPickerGoogleMapsV2Activity) view).getSupportFragmentManager().findFragmentById(R.id.fragmentMap)).getMapAsync(new MapReadyLocationListener(this, zoom));
                } catch (NumberFormatException e) {
                }
                return;
            case 1:
                break;
            case 2:
                // Modes 2 and 3 only signal a change, passing null to the consumer; a null
                // consumer means nobody is told.
                DataConsumer listener = ((CalendarEventFilterView) view).listener;
                if (listener != null) {
                    listener.visit(null);
                }
                break;
            case 3:
                DataConsumer cellsChangedListener = ((CellIdEditorView) view).cellsChangedListener;
                if (cellsChangedListener != null) {
                    cellsChangedListener.visit(null);
                    return;
                }
                break;
            case 4:
                // Mode 4 treats any typed text as a manual phone number; clearing the box keeps
                // that type but stores a null value.
                if (s.toString().length() > 0) {
                    ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.ManualPhoneNo;
                    ((ContactFieldView) view).contactField.contactValue = s.toString();
                } else {
                    ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.ManualPhoneNo;
                    ((ContactFieldView) view).contactField.contactValue = null;
                }
                DataConsumer phoneListener = ((ContactFieldView) view).phoneField;
                if (phoneListener != null) {
                    phoneListener.visit(null);
                    return;
                }
                return;
            // Mode 5 commits the owner's data fields on each change.
            case 5:
                ((EditDataFieldsView) view).commitChanges();
                return;
            case 6:
                // Mode 6 applies the edit only when the row's parent is a LaunchIntentEditorView
                // with a rule bound; otherwise nothing is stored.
                IntentEditorHost parentEditor = ((ExtraRowView) view).parentEditor;
                if (parentEditor != null) {
                    ((ExtraRowView) view).getExtraValue();
                    LaunchIntentField rule = ((LaunchIntentEditorView) parentEditor).rule;
                    if (rule != null) {
                        // putExtra's result marks the row valid or invalid and the row is
                        // repainted. Extras stay allowed only if allExtrasValid holds and this row
                        // is valid; the non-short-circuit & evaluates both.
                        String extraName = ((ExtraRowView) view).getExtraName();
                        ((ExtraRowView) view).valid = rule.putExtra(((ExtraRowView) view).getExtraType(), extraName, ((ExtraRowView) view).getExtraValue());
                        ((ExtraRowView) view).updateBackground();
                        ((LaunchIntentEditorView) parentEditor).rule.setExtrasAllowed(((LaunchIntentEditorView) parentEditor).allExtrasValid() & ((ExtraRowView) view).valid);
                    }
                }
                return;
            // Mode 7 forwards the change to WeatherFilterView.notifyChanged.
            case 7:
                ((WeatherFilterView) view).notifyChanged();
                return;
            case 8:
                DataConsumer selectionListener = ((KeywordSelector) view).selectionListener;
                if (selectionListener != null) {
                    selectionListener.visit(null);
                    return;
                }
                return;
            case 9:
                // Mode 9 reads txtTimeValue from the view instead of the Editable. Empty or
                // unparseable text becomes 0.0, so "1.5" gives 1.5 and "abc" gives 0.0, and the
                // listener is then notified.
                EditText valueText = (EditText) ((TimeIntervalView) view).findViewById(R.id.txtTimeValue);
                String value = valueText.getText().toString();
                if (value.length() > 0) {
                    try {
                        ((TimeIntervalView) view).value = Double.valueOf(value);
                    } catch (Exception e) {
                        ((TimeIntervalView) view).value = 0.0;
                    }
                } else {
                    ((TimeIntervalView) view).value = 0.0;
                }
                DataConsumer intervalListener = ((TimeIntervalView) view).listener;
                if (intervalListener != null) {
                    intervalListener.visit(null);
                    return;
                }
                return;
            default:
                try {
                    // Default: an empty box or a bad number sets the temperature filter to NaN,
                    // while "-3.5" sets -3.5; the data is notified after either outcome.
                    if (s.toString().length() == 0) {
                        ((WeatherDataEditorView) view).data.temperatureFilterValue = Double.NaN;
                    } else {
                        ((WeatherDataEditorView) view).data.temperatureFilterValue = Double.parseDouble(s.toString());
                    }
                } catch (Exception e) {
                    ((WeatherDataEditorView) view).data.temperatureFilterValue = Double.NaN;
                }
                ((WeatherDataEditorView) view).data.notifyChanged();
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        KeyEvent.Callback view = this.target;
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return;
            case 6:
                ((ExtraRowView) view).getExtraValue();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        KeyEvent.Callback view = this.target;
        switch (this.mode) {
            case 0:
                return;
            case 1:
                // Mode 1: a null tag on txtNickname turns autoFillNickname off; a non-null tag
                // leaves it as it was.
                if (((UserDetailsActivity) view).findViewById(R.id.txtNickname).getTag() == null) {
                    ((UserDetailsActivity) view).autoFillNickname = false;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
