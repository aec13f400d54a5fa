/*
 * Holds a URL to open and a run-in-background flag. It validates the URL and lists both values as
 * editor fields. getDescriptor returns the same url_is_invalid result for null, blank or
 * unparsable input, and EMPTY otherwise. getItems returns null.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public final class OpenUrlData extends SerializableData {
    public String urlToOpen;

    public boolean runInBackground;

    @Override
    public final TriggerInfo getDescriptor() {
        if (urlToOpen == null) {
            return new TriggerInfo(R.string.url_is_invalid, false, false);
        }

        // Whitespace-only text such as "   " fails here, before any parsing is attempted.
        if (urlToOpen.trim().length() == 0) {
            return new TriggerInfo(R.string.url_is_invalid, false, false);
        }

        try {
            // Only syntax is checked, and the URI object is discarded. java.net.URI accepts
            // relative forms, so "abc" passes, while "a b" contains a space and throws
            // URISyntaxException.
            new URI(urlToOpen);
            return TriggerInfo.EMPTY;
        } catch (URISyntaxException e) {
            return new TriggerInfo(R.string.url_is_invalid, false, false);
        }
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();

        items.add(new DataFieldDescriptor("urlToOpen",
                                                R.string.data_field_desc_open_url_action_data_url,
                                                R.string.data_field_display_name_open_url_action_data_url));
        // The run-in-background flag follows the URL field and is added through
        // ActionUtils.addRequiredApp.
        ActionUtils.addRequiredApp(
            "runInBackground",
            R.string.data_field_desc_open_url_action_data_run_in_background,
            R.string.data_field_display_name_open_url_action_data_run_in_background,
            items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems(){
        return null;
    }
}
