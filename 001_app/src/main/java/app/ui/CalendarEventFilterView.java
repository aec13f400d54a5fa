/*
 * Builds a calendar-event filter form from a CalendarFilter: an all-events checkbox, a
 * title-filter checkbox, a three-entry busy/available spinner, a title text box and an exact-match
 * checkbox. The constructor inflates the layout, copies each initial value into its widget, and
 * only then attaches listeners, so setting the initial values reports nothing. The two checkboxes
 * that control layout visibility use this view as their listener. The spinner, text box and
 * exact-match box report through separate listener objects built with this view and a code.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import app.automation.ui.CheckedChangeListener;
import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.CalendarFilter;
import app.data.DataConsumer;
import app.listeners.ItemSelectionListener;
import app.listeners.MultiTextWatcher;

import java.util.ArrayList;
import java.util.List;

public final class CalendarEventFilterView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Resolved once when the class loads. Their order in the options list below makes them spinner
     * positions 0, 1 and 2.
     */
    public static final String BUSY_OR_AVAILABLE_LABEL = AppHelpers.getStringResource(R.string.enum_calendar_event_status_busy_or_available);
    public static final String BUSY_LABEL = AppHelpers.getStringResource(R.string.enum_calendar_event_status_busy);
    public static final String AVAILABLE_LABEL = AppHelpers.getStringResource(R.string.enum_calendar_event_status_available);

    /**
     * Assigned as the constructor's last step and set to null in finalize. While it is null,
     * onCheckedChanged skips the notification.
     */
    public DataConsumer listener = null;

    public CalendarEventFilterView (final Context context, final CalendarFilter initialValue, final ChangeForwarder listener)
    {
        super(context);

        inflate (context, R.layout.view_calendar_event_filter, this);

        final CompoundButton allEventsCheckbox = (CheckBox) findViewById(R.id.chkAllEvents);
        // The checked state is set before the listener is attached near the end of the
        // constructor, so it does not trigger onCheckedChanged.
        allEventsCheckbox.setChecked(initialValue.matchAll);
        final CheckBox filterTitlesCheckbox = (CheckBox) findViewById(R.id.chkUseTitleFilter);
        filterTitlesCheckbox.setChecked(initialValue.filterByTitle);
        final Spinner spinner = (Spinner) findViewById(R.id.spinShowMeAsFilter);

        final List<String> options = new ArrayList<>();
        options.add (BUSY_OR_AVAILABLE_LABEL);
        options.add (BUSY_LABEL);
        options.add (AVAILABLE_LABEL);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPrompt(context.getString(R.string.show_me_as_title));

        String selectedLabel;
        // Ordinal 1 gives the busy label and 2 the available label. Ordinal 0, or any other
        // ordinal, gives busy-or-available. For ordinal 2 the spinner ends on position 2.
        switch (initialValue.statusFilter.ordinal()) {
            case 1:
                selectedLabel = BUSY_LABEL;
                break;
            case 2:
                selectedLabel = AVAILABLE_LABEL;
                break;
            default:
                selectedLabel = BUSY_OR_AVAILABLE_LABEL;
                break;
        }

        // Selection is by label text, so it has to follow setAdapter, which supplies the labels.
        AppUtils3.selectSpinnerItem(spinner, selectedLabel);

        spinner.setOnItemSelectedListener(new ItemSelectionListener(this, 1));

        // Event title
        final EditText titleFilterText = (EditText)findViewById(R.id.txtTitleFilter);
        final String filter = initialValue.filterText;
        // A null filter text is shown as an empty field.
        if (filter != null) {
            titleFilterText.setText(filter);
        } else {
            titleFilterText.setText("");
        }
        titleFilterText.addTextChangedListener(new MultiTextWatcher(this, 2));

        final CheckBox exactMatchCheckbox = (CheckBox) findViewById(R.id.chkTitleFilterExactMatch);
        exactMatchCheckbox.setChecked(initialValue.exactMatch);

        exactMatchCheckbox.setOnCheckedChangeListener(new CheckedChangeListener (this, 2));

        // Applies the initial checkbox states to the filter sections before any checkbox listener
        // is attached.
        updateVisbility ();

        allEventsCheckbox.setOnCheckedChangeListener(this);
        filterTitlesCheckbox.setOnCheckedChangeListener(this);

        this.listener = listener;
    }

    /**
     * With all-events checked, the whole event filter is hidden and the title section is left as
     * it was. Otherwise the event filter is shown and the title section follows the title
     * checkbox. For example, both boxes unchecked shows the event filter without the title fields.
     */
    public final void updateVisbility () {
        final CompoundButton allEventsCheckbox = (CheckBox) findViewById(R.id.chkAllEvents);
        final CompoundButton filterTitlesCheckbox = (CheckBox) findViewById(R.id.chkUseTitleFilter);
        final RelativeLayout eventFilterLayout = (RelativeLayout) findViewById(R.id.layoutEventFilter);
        if (allEventsCheckbox.isChecked()) {
            eventFilterLayout.setVisibility(View.GONE);
        } else {
            eventFilterLayout.setVisibility(View.VISIBLE);
            final RelativeLayout eventTitleFilterLayout = (RelativeLayout) findViewById(R.id.layoutEventTitleFilter);
            if (filterTitlesCheckbox.isChecked())
                eventTitleFilterLayout.setVisibility(View.VISIBLE);
            else
                eventTitleFilterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finalize () {
        // Detaches the two visibility listeners and drops the change listener. Any exception
        // thrown along the way is ignored.
        try {
            ((CheckBox) findViewById(R.id.chkAllEvents)).setOnCheckedChangeListener(null);
            ((CheckBox) findViewById(R.id.chkUseTitleFilter)).setOnCheckedChangeListener(null);
            this.listener = null;
        }
        catch (Exception ex) {
            // Ignored
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateVisbility ();
        if (listener != null) {
            listener.visit (null);
        }
    }
}
