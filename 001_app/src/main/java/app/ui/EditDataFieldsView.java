/*
 * Builds an editing form for a SerializableData object by reflecting over its fields and creating
 * one editor widget per field, then writes the widgets' contents back into that same object.
 * populateFieldsView picks an editor for each field descriptor, first by primitive type name and
 * otherwise by the runtime class of the field's current value. It records each editor view against
 * its reflected Field in viewToFieldMap. updateDataFromViews later walks that map, turns every
 * view's state into a string and hands it to the data object's setFieldValue. commitChanges runs
 * that read-back and passes the updated object to the weakly held listener, and child editors can
 * reach it through visit.
 */
package app.ui;

import DorneRio.BaseClasses.CalendarEventFilter;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.BaseClasses.NoolyWeatherFilter;
import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.Services.LogServices;
import DorneRio.Views.LocationFieldView;
import DorneRio.Views.TimeIntervalView;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import app.automation.ui.ActionClickListener;
import app.automation.ui.CheckedChangeListener;
import app.collections.CustomSensorLov;
import app.collections.SensorLov;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.PermissionListCallback;
import app.data.CalendarFilter;
import app.data.CellLocationSnapshot;
import app.data.CellTower;
import app.data.ConfigurableItem;
import app.data.ContactSelection;
import app.data.CustomField;
import app.data.DataConsumer;
import app.data.DataFieldDescriptor;
import app.data.BrowseField;
import app.data.GmailLabelValue;
import app.data.IndexedFieldDescriptor;
import app.data.IndexedSerializableData;
import app.data.ListOfValues;
import app.data.LocationValue;
import app.data.LongArrayValue;
import app.data.NamedCellLocationSet;
import app.data.SensorDescriptor;
import app.data.SensorState;
import app.data.SensorTrigger;
import app.data.SerializableData;
import app.data.StringValue;
import app.data.StringWithKeywords;
import app.data.TimeInterval;
import app.data.Version;
import app.data.WeatherSettings;
import app.data.WeekSchedule;
import app.listeners.MultiTextWatcher;
import app.listeners.RadioCheckedListener;
import app.tasks.BackgroundTask2;
import app.tasks.MultiActionReceiver;
import v5.PendingPostQueue;

/**
 * Form container that both renders the field editors and collects their values. It is also a
 * DataConsumer, so anything that delivers data to it through visit triggers a full commit.
 */
public final class EditDataFieldsView extends LinearLayout implements DataConsumer {
    /**
     * Weakly held DataConsumer that receives the edited object on commit. If it is null or its
     * target has been collected, commitChanges does nothing, and holding the form does not keep
     * the consumer reachable.
     */
    public WeakReference listenerRef;
    /**
     * Passed unchanged into the cell-location and label editors' constructors; this class never
     * calls it itself.
     */
    public PermissionListCallback dataManager;
    /**
     * The object being edited. It is set by populateFieldsView and changed in place by
     * updateDataFromViews, so the listener receives this same instance with the edited values
     * written into it.
     */
    public SerializableData currentData;
    /**
     * Maps each registered editor view to the reflected Field it edits. The key's class, or the
     * class of its tag, decides how updateDataFromViews reads it back, so a new editor must be
     * registered under a key that one of those branches recognises. It is null before the first
     * populateFieldsView call and replaced by a fresh table on each one.
     */
    public Hashtable viewToFieldMap;
    /**
     * Receiver for the plugin description refresh broadcast. It is created and registered at most
     * once per form, the first time a plugin field is built, and unregistered in
     * onDetachedFromWindow.
     */
    public MultiActionReceiver pluginChangedReceiver;

    /**
     * Static entry point that commits the given form; it has the same effect as calling
     * commitChanges on it.
     */
    public static void commitEdits(EditDataFieldsView view) {
        view.commitChanges();
    }

    /**
     * Boolean editor. The checkbox is both the editing control and the map key, so
     * updateDataFromViews reads it back as "true" or "false" from its checked state. If reflection
     * fails, the checkbox starts unchecked and the error is only logged.
     */
    public final ViewGroup createBooleanField(DataFieldDescriptor field, SerializableData data, Field fi) {
        ViewGroup booleanContainer = (ViewGroup)View.inflate(getContext(), R.layout.view_edit_data_field_boolean, null);
        boolean value = false;
        try {
            value = fi.getBoolean(data);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", e);
        }
        // bindField receives true here, as it does for the string editor; every other editor
        // passes false.
        AppUtils3.bindField(booleanContainer, field, true);
        CheckBox ck = (CheckBox)booleanContainer.findViewById(R.id.chkBooleanFieldValue);
        ck.setChecked(value);
        // The listener is attached only after setChecked, so restoring the stored value does not
        // reach it as a change.
        ck.setOnCheckedChangeListener(new CheckedChangeListener(this, 3));
        TextView txtDescription = (TextView)booleanContainer.findViewById(R.id.lblBooleanFieldDescription);
        txtDescription.setText(field.getDescription());
        viewToFieldMap.put(ck, fi);
        return booleanContainer;
    }

    /**
     * Contact editor: a header followed by a ContactFieldView whose radio buttons offer only the
     * contact types allowed by the ContactSelection. The view keeps the ContactSelection itself in
     * contactField, and updateDataFromViews saves contactField's string form. Whatever the view
     * writes into that object is therefore what gets stored.
     */
    public final LinearLayout createContactField(DataFieldDescriptor field, SerializableData data, Field fi) {
        Context context = getContext();
        LinearLayout fieldWrapper = new LinearLayout(context);
        fieldWrapper.setOrientation(LinearLayout.VERTICAL);
        ContactSelection contactSelection = null;
        try {
            contactSelection = (ContactSelection)fi.get(data);
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        ViewGroup contactHeader = createHeader(field, false);
        fieldWrapper.addView(contactHeader);
        Context viewContext = getContext();
        // The same forwarder is handed to the contact view through its phoneField slot.
        ChangeForwarder listener = new ChangeForwarder(this);
        ContactFieldView contactView = new ContactFieldView(viewContext);
        contactView.contactFallback = null;
        contactView.phoneFallback = null;
        contactView.contactField = contactSelection;
        contactView.phoneField = listener;
        // Inflating with contactView as the root attaches the layout's children to contactView, so
        // the findViewById calls on contactView below resolve the radio buttons, browse buttons
        // and manual number box.
        ViewGroup contactContainer = (ViewGroup)View.inflate(viewContext, R.layout.view_edit_data_field_browse_contact, contactView);
        RadioGroup contactTypesGrp = (RadioGroup)contactContainer.findViewById(R.id.radioGroupContactTypeSelection);
        contactTypesGrp.setOnCheckedChangeListener(new RadioCheckedListener(contactView, 1));
        // Every option starts hidden. The loop below shows again only the ones listed in
        // contactTypes, so an allowed list with a single entry leaves a single visible choice.
        int index = 0;
        while (index < contactTypesGrp.getChildCount()) {
            contactTypesGrp.getChildAt(index).setVisibility(View.GONE);
            index++;
        }
        // selectBtnId carries over between iterations. It becomes positive only once some type has
        // matched, and the visibility call is skipped while it is still 0.
        int selectBtnId = 0;
        for (ContactWrapper.ContactType contactType : contactSelection.contactTypes) {
            if (ContactWrapper.ContactType.All == contactType)
                selectBtnId = R.id.optAllContacts;
            else if (ContactWrapper.ContactType.SelectedContact == contactType) {
                ImageButton btnBrowse = (ImageButton)contactView.findViewById(R.id.btnBrowseContact);
                // The browse listeners are wired only when their contact type is allowed; the
                // integer argument separates the contact browse button (1) from the phone number
                // one (0) inside the shared listener class.
                ContactPickerClickListener browseListener = new ContactPickerClickListener(contactView, 1);
                btnBrowse.setOnClickListener(browseListener);
                contactView.updateContactName();
                selectBtnId = R.id.optSelectedContact;
            } else if (ContactWrapper.ContactType.SelectedPhoneNumber == contactType) {
                ImageButton btnBrowse = (ImageButton)contactView.findViewById(R.id.btnBrowsePhoneNo);
                ContactPickerClickListener browseListener = new ContactPickerClickListener(contactView, 0);
                btnBrowse.setOnClickListener(browseListener);
                contactView.updatePhoneNumber();
                selectBtnId = R.id.optSelectedPhoneNo;
            } else if (ContactWrapper.ContactType.LastCaller == contactType)
                selectBtnId = R.id.optLastCaller;
            else if (ContactWrapper.ContactType.LastSMS == contactType)
                selectBtnId = R.id.optLastSMS;
            else if (ContactWrapper.ContactType.ManualPhoneNo == contactType) {
                EditText txtManualNumber = (EditText)contactView.findViewById(R.id.txtManualPhoneNumber);
                // The manual number box gets its watcher only when manual entry is an allowed
                // type.
                txtManualNumber.addTextChangedListener(new MultiTextWatcher(contactView, 4));
                selectBtnId = R.id.optManualPhoneNo;
            } else if (ContactWrapper.ContactType.UnknownContact == contactType)
                selectBtnId = R.id.optUnknownContact;
            if (selectBtnId > 0)
                contactView.findViewById(selectBtnId).setVisibility(View.VISIBLE);
        }
        // The button to select is chosen from the stored contactType, defaulting to the
        // all-contacts option when the type is All or matches no branch. For a selected contact or
        // phone number, contactValue becomes the fallback before the display refresh, so the name
        // or number shown comes from the saved value.
        ContactWrapper.ContactType contactType = contactSelection.contactType;
        selectBtnId = R.id.optAllContacts;
        if (ContactWrapper.ContactType.SelectedContact == contactType) {
            contactView.contactFallback = contactSelection.contactValue;
            contactView.updateContactName();
            selectBtnId = R.id.optSelectedContact;
        } else if (ContactWrapper.ContactType.SelectedPhoneNumber == contactType) {
            contactView.phoneFallback = contactSelection.contactValue;
            contactView.updatePhoneNumber();
            selectBtnId = R.id.optSelectedPhoneNo;
        } else if (ContactWrapper.ContactType.LastCaller == contactType)
            selectBtnId = R.id.optLastCaller;
        else if (ContactWrapper.ContactType.ManualPhoneNo == contactType) {
            selectBtnId = R.id.optManualPhoneNo;
            ((EditText)contactView.findViewById(R.id.txtManualPhoneNumber)).setText(contactSelection.contactValue);
        } else if (ContactWrapper.ContactType.LastSMS == contactType)
            selectBtnId = R.id.optLastSMS;
        else if (ContactWrapper.ContactType.UnknownContact == contactType)
            selectBtnId = R.id.optUnknownContact;
        RadioButton btnDefaultSelect = (RadioButton)contactView.findViewById(selectBtnId);
        // Selecting the default button is deferred by posting a task to the button, so it runs on
        // the UI thread after this build pass rather than during it.
        btnDefaultSelect.post(new BackgroundTask2(btnDefaultSelect, 28));
        fieldWrapper.addView(contactView);
        viewToFieldMap.put(contactView, fi);
        return fieldWrapper;
    }

    /**
     * Browse editor: the field's display value beside a browse button. The BrowseField is stored
     * as the button's tag and gets a weak reference to the field view. Because the button is the
     * map key, updateDataFromViews reaches its tag branch and saves the BrowseField's string form.
     */
    public final ViewGroup createBrowseField(DataFieldDescriptor field, SerializableData data, Field fi) {
        String value = "";
        BrowseField pickerField = null;
        try {
            pickerField = (BrowseField)fi.get(data);
            // A null BrowseField leaves the displayed value as the empty string set above.
            if (pickerField != null)
                value = pickerField.getDisplayValue();
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        ViewGroup fieldView = (ViewGroup)View.inflate(getContext(), R.layout.view_edit_data_field_browse, null);
        AppUtils3.bindField(fieldView, field, false);
        ImageButton btnLaunchActivity = (ImageButton)fieldView.findViewById(R.id.btnBrowse);
        // A weak reference lets the BrowseField reach its view without keeping it reachable once
        // the form is gone.
        pickerField.viewRef = new WeakReference<>(fieldView);
        btnLaunchActivity.setTag(pickerField);
        // The button image comes from the BrowseField's getViewType.
        btnLaunchActivity.setImageResource(pickerField.getViewType());
        btnLaunchActivity.setOnClickListener(new ActionClickListener(this, 7));
        TextView txtValue = (TextView)fieldView.findViewById(R.id.lblBrowseFieldValue);
        txtValue.setText(value);
        viewToFieldMap.put(btnLaunchActivity, fi);
        return fieldView;
    }

    /**
     * Calendar filter editor: a header above a CalendarEventFilterView built from the stored
     * CalendarFilter. Any exception, including a failed cast, is logged and null is returned,
     * which populateFieldsView treats as adding nothing.
     */
    public final LinearLayout createListField(DataFieldDescriptor field, SerializableData data, Field fi) {
        try {
            CalendarFilter listValues = (CalendarFilter)fi.get(data);
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            CalendarEventFilterView editor = new CalendarEventFilterView(getContext(), listValues, new ChangeForwarder(this));
            ViewGroup header = createHeader(field, false);
            container.addView(header);
            container.addView(editor);
            viewToFieldMap.put(editor, fi);
            return container;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", e);
            return null;
        }
    }

    /**
     * Editor for a ConfigurableItem that builds its own widget. The item's listener is set to a
     * ChangeForwarder before the widget is created, and the widget is then placed inside the
     * inflated placeholder layout. Read-back happens in the CellLocationHolder branch of
     * updateDataFromViews, which saves the label of the widget's location.
     */
    public final PlaceholderLayout createCustomViewField(DataFieldDescriptor field, SerializableData data, Field fi) {
        try {
            ConfigurableItem customField = (ConfigurableItem)fi.get(data);
            Context context = getContext();
            customField.listener = new ChangeForwarder(this);
            CellLocationHolder customView = customField.createWidget(context);
            // The widget is handed the item itself through setLocation.
            customView.setLocation(customField);
            PlaceholderLayout customContainer = new PlaceholderLayout(getContext());
            View.inflate(getContext(), R.layout.view_edit_data_field_custom_field, customContainer);
            customContainer.setOrientation(LinearLayout.VERTICAL);
            ViewGroup placeHolderLayout = (ViewGroup)customContainer.findViewById(R.id.layoutCustomViewPlaceholder);
            placeHolderLayout.addView((View)customView);
            // The shared counter AppHelpers.maxFileSize is incremented and used as the widget's
            // view id, so each custom widget built this way gets a different id. For example, a
            // counter at 41 gives the id 42.
            AppHelpers.maxFileSize++;
            ((View)customView).setId(AppHelpers.maxFileSize);
            AppUtils3.bindField(customContainer, field, false);
            // The widget, not the outer container, is the map key.
            viewToFieldMap.put(customView, fi);
            return customContainer;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", e);
            return null;
        }
    }

    /**
     * Decimal editor for double and float fields. It reuses the string editor, so the EditText is
     * the map key and its text is what gets saved. getDouble widens a float field, so a float NaN
     * also blanks the box.
     */
    public final ViewGroup createDecimalField(DataFieldDescriptor field, SerializableData data, Field fi) {
        ViewGroup fieldView = createStringField(field, data, fi);
        EditText txtValue = (EditText)fieldView.findViewById(R.id.txtEditTextField);
        try {
            double value = fi.getDouble(data);
            // These extreme and non-finite values show as an empty box. For example, NaN or
            // Double.MAX_VALUE give "", while 2.5 keeps the "2.5" that createStringField already
            // put in.
            if (Double.MIN_VALUE == value || Double.MAX_VALUE == value || Double.isNaN(value) || Double.isInfinite(value))
                txtValue.setText("");
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        // The decimal input type allows a fractional point but no sign, since
        // TYPE_NUMBER_FLAG_SIGNED is not set.
        txtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return fieldView;
    }

    /**
     * Header with a title line and a description line. An empty title hides the title view. The
     * description is hidden when the caller asks for that or when it is empty; the keyword editor
     * passes true because it shows the description as its text hint instead.
     */
    public final ViewGroup createHeader(DataFieldDescriptor field, boolean hideDescription) {
        ViewGroup headerContainer = (ViewGroup)View.inflate(getContext(), R.layout.view_data_field_header, null);
        TextView txtTitle = (TextView)headerContainer.findViewById(R.id.lblFieldTitle);
        if (field.getTitle().length() == 0)
            txtTitle.setVisibility(View.GONE);
        else
            txtTitle.setText(field.getTitle());
        TextView txtDescription = (TextView)headerContainer.findViewById(R.id.lblFieldDescription);
        if (!hideDescription && field.getDescription().length() != 0) {
            txtDescription.setText(field.getDescription());
        } else {
            txtDescription.setVisibility(View.GONE);
        }
        return headerContainer;
    }

    /**
     * Integer editor used for byte, short and int fields. getInt widens byte and short, so their
     * values can never equal the int extremes and are always shown. Only an int holding
     * Integer.MIN_VALUE or Integer.MAX_VALUE starts blank. The input type allows digits only, with
     * no sign.
     */
    public final ViewGroup createIntegerField(DataFieldDescriptor field, SerializableData data, Field fi) {
        ViewGroup fieldView = createStringField(field, data, fi);
        EditText txtValue = (EditText)fieldView.findViewById(R.id.txtEditTextField);
        try {
            int value = fi.getInt(data);
            if (Integer.MIN_VALUE == value || Integer.MAX_VALUE == value)
                txtValue.setText("");
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        txtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        return fieldView;
    }

    /**
     * Options editor. For a single-choice list, each description becomes a radio button, and the
     * one equal to the current description is checked. For a multi-choice list, the radio group is
     * hidden and one checkbox per entry, tagged with its key, is added to the outer container. In
     * both cases the map key carries the ListOfValues as its tag, so updateDataFromViews saves the
     * list's string form. If the value is null, no map entry is made and the field is never
     * written back.
     */
    public final ViewGroup createOptionsField(DataFieldDescriptor field, SerializableData data, Field fi) {
        ListOfValues listOfValues = null;
        try {
            listOfValues = ListOfValues.class.cast(fi.get(data));
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        ViewGroup fieldContainer = (ViewGroup)View.inflate(getContext(), R.layout.view_edit_data_field_lov, null);
        AppUtils3.bindField(fieldContainer, field, false);
        if (listOfValues != null) {
            RadioGroup lovContainer = (RadioGroup)fieldContainer.findViewById(R.id.grpLOVValues);
            if (!listOfValues.multiSelect) {
                for (Iterator iter = listOfValues.getDescriptions(); iter.hasNext();) {
                    String description = (String)iter.next();
                    RadioButton radioBtn = (RadioButton)View.inflate(getContext(), R.layout.view_radio_button, null);
                    radioBtn.setText(description);
                    lovContainer.addView(radioBtn);
                    String selectedDescription = listOfValues.getDescription();
                    // compareTo returning 0 is an exact string match here; a null description or a
                    // null current selection leaves every button unchecked.
                    if (description != null && selectedDescription != null && description.compareTo(selectedDescription) == 0)
                        radioBtn.setChecked(true);
                }
                lovContainer.setTag(listOfValues);
                // The radio group carries the list as its tag, so its listener and the read-back
                // both work through that one ListOfValues object.
                lovContainer.setOnCheckedChangeListener(new RadioCheckedListener(this, 2));
                listOfValues.observer = new PendingPostQueue(this, lovContainer);
                viewToFieldMap.put(lovContainer, fi);
            } else {
                // The checkboxes are not map keys; only fieldContainer is registered. Their states
                // reach the saved value only through what ToggleSelectionListener does with the
                // shared ListOfValues.
                lovContainer.setVisibility(View.GONE);
                for (Iterator iter = listOfValues.getLOV().entrySet().iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String item = (String)entry.getValue();
                    CheckBox chkOption = (CheckBox)View.inflate(getContext(), R.layout.view_checkbox, null);
                    chkOption.setText(item);
                    chkOption.setTag(entry.getKey());
                    fieldContainer.addView(chkOption);
                    // An entry starts checked only if selectedValues exists and contains that
                    // entry's key.
                    if (listOfValues.selectedValues != null && listOfValues.selectedValues.contains(entry.getKey()))
                        chkOption.setChecked(true);
                    chkOption.setOnCheckedChangeListener(new ToggleSelectionListener(this, 0, listOfValues));
                }
                fieldContainer.setTag(listOfValues);
                viewToFieldMap.put(fieldContainer, fi);
            }
        }
        return fieldContainer;
    }

    /**
     * Location editor: a LocationFieldView that starts with an empty LocationValue and is then
     * given the stored one. updateDataFromViews reads back the view's location field with
     * serialize(false).
     */
    public final LocationFieldView createLocationField(DataFieldDescriptor field, SerializableData data, Field fi) {
        Context context = getContext();
        ChangeForwarder listener = new ChangeForwarder(this);
        LocationValue location = null;
        LocationFieldView locationView = new LocationFieldView(context);
        locationView.location = new LocationValue();
        // The listener stays null through init and is attached afterwards, so the forwarder is
        // only connected once the view is set up.
        locationView.listener = null;
        locationView.init(context);
        locationView.listener = listener;
        AppUtils3.bindField((ViewGroup)locationView, field, false);
        try {
            location = (LocationValue)fi.get(data);
            // If the cast fails, the view keeps the empty LocationValue created above.
            locationView.setLocation(location);
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        viewToFieldMap.put(locationView, fi);
        return locationView;
    }

    /**
     * NFC tag editor. getContext must return an Activity; otherwise the cast throws, and the
     * exception is logged and null returned. On read-back the tag id is saved only when tagId and
     * confirmedTagId are both set and equal; otherwise the value passed to setFieldValue is null.
     */
    public final NfcTagIdRecorderView createNfcTagField(DataFieldDescriptor field, SerializableData data, Field fi) {
        try {
            StringValue tagValue = (StringValue)fi.get(data);
            Activity context = (Activity)getContext();
            ChangeForwarder listener = new ChangeForwarder(this);
            NfcTagIdRecorderView nfcTagField = new NfcTagIdRecorderView(context);
            // All recorder state is cleared before the layout is inflated into the view. The
            // listener is attached only after showTag has displayed the stored value.
            nfcTagField.tagId = null;
            nfcTagField.confirmedTagId = null;
            nfcTagField.showingDisabledMessage = false;
            nfcTagField.activityRef = null;
            nfcTagField.listener = null;
            View.inflate(context, R.layout.view_nfc_tag_id_recorder, nfcTagField);
            // The Activity is held only through a weak reference.
            nfcTagField.activityRef = new WeakReference<>(context);
            nfcTagField.showTag(tagValue);
            nfcTagField.listener = listener;
            AppUtils3.bindField((ViewGroup)nfcTagField, field, false);
            viewToFieldMap.put(nfcTagField, fi);
            return nfcTagField;
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
            return null;
        }
    }

    /**
     * Plugin editor. The CustomField supplies an arbitrary view, which is wrapped in a
     * ValueLinearLayout. The wrapper's value holds the id given to the plugin view.
     * updateDataFromViews uses that id to find the view again, calls its public no-argument
     * getFieldValue method by reflection and saves the result's string form.
     */
    public final ValueLinearLayout createPluginField(DataFieldDescriptor field, SerializableData data, Field fi) {
        try {
            CustomField customField = (CustomField)fi.get(data);
            Context context = getContext();
            ValueLinearLayout customContainer = null;
            View customView = customField.createView();
            customContainer = new ValueLinearLayout(context);
            View.inflate(context, R.layout.view_edit_data_field_plugin_custom_view, customContainer);
            customContainer.setOrientation(LinearLayout.VERTICAL);
            ViewGroup pluginContainer = (ViewGroup)customContainer.findViewById(R.id.layoutCustomViewPlaceholder);
            pluginContainer.addView(customView);
            // The counter is incremented once and the result is used twice: if it held 41, both
            // the wrapper's value and the plugin view's id become 42.
            customContainer.value = ++AppHelpers.maxFileSize;
            customView.setId(AppHelpers.maxFileSize);
            AppUtils3.bindField(customContainer, field, false);
            viewToFieldMap.put(customContainer, fi);
            // One receiver serves every plugin field on the form. It is registered only for the
            // first plugin field, and later calls skip registration.
            if (pluginChangedReceiver == null) {
                pluginChangedReceiver = new MultiActionReceiver(this, 15);
                IntentFilter filter = new IntentFilter("com.lorlara.plugin.REFRESH_DESCRIPTION");
                AppUtils.registerReceiverCompat(getContext(), pluginChangedReceiver, filter);
            }
            return customContainer;
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error creating plugin custom field view", error);
            return null;
        }
    }

    /**
     * Text editor, also the base for the numeric editors. The current value is shown through
     * toString, and a null value shows an empty box. For a field the data object marks as
     * sensitive, the box is left empty and the flag is cleared on the data object instead. The
     * EditText itself is the map key, so its text is the string handed to setFieldValue.
     */
    public final ViewGroup createStringField(DataFieldDescriptor field, SerializableData data, Field fi) {
        ViewGroup fieldContainer = (ViewGroup)View.inflate(getContext(), R.layout.view_edit_data_field_string, null);
        String displayText = "";
        try {
            Object fieldData = fi.get(data);
            if (fieldData != null)
                if (!data.isSensitiveField(fi.getName()))
                    displayText = fieldData.toString();
                else
                    data.setFieldSensitive(fi.getName(), false);
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        AppUtils3.bindField(fieldContainer, field, true);
        TextInputLayout textLayout = (TextInputLayout)fieldContainer.findViewById(R.id.txtEditTextFieldLayout);
        // The description becomes the TextInputLayout hint rather than a separate label.
        textLayout.setHint(field.getDescription());
        EditText txtValue = (EditText)fieldContainer.findViewById(R.id.txtEditTextField);
        txtValue.setText(displayText);
        // The watcher is added after setText, so the initial text is not reported to it.
        txtValue.addTextChangedListener(new MultiTextWatcher(this, 5));
        viewToFieldMap.put(txtValue, fi);
        return fieldContainer;
    }

    /**
     * Unregisters the plugin receiver when the form leaves the window. Any exception from
     * unregistering is ignored, for example the IllegalArgumentException Android throws for a
     * receiver that is not registered, so the superclass call still runs.
     */
    @Override
    public final void onDetachedFromWindow() {
                        try {
                                if (pluginChangedReceiver != null) {
                                        getContext().unregisterReceiver(pluginChangedReceiver);
                                        AppLog.verbose("Unregistering plugin field changed receiver");
                                }
                        } catch (Exception ignored) {}
                        super.onDetachedFromWindow();
                }

    /**
     * Keyword text editor: a header without its description, because the description becomes the
     * hint, above a KeywordSelector. The stored value is shown through toDisplayTags. On read-back
     * the edited text is converted with StringWithKeywords.toInternalTags, so the box holds the
     * display form while the saved value is the internal form.
     */
    public final LinearLayout createKeywordsField(DataFieldDescriptor field, SerializableData data, Field fi) {
        try {
            StringWithKeywords keywords = (StringWithKeywords)fi.get(data);
            Context context = getContext();
            LinearLayout linearContainer = new LinearLayout(context);
            linearContainer.setOrientation(LinearLayout.VERTICAL);
            Context viewContext = getContext();
            ChangeForwarder listener = new ChangeForwarder(this);
            ViewGroup keywordContainer = null;
            KeywordSelector keywordSelector = new KeywordSelector(viewContext);
            // selectionListener is null while the layout is inflated and the text is set, and only
            // afterwards points at the forwarder.
            keywordSelector.selectionListener = null;
            keywordContainer = (ViewGroup)View.inflate(viewContext, R.layout.view_string_with_keywords, keywordSelector);
            ImageButton btnAddKeyword = (ImageButton)keywordContainer.findViewById(R.id.btnAddKeyword);
            // The selector itself handles clicks on the add-keyword button.
            btnAddKeyword.setOnClickListener(keywordSelector);
            EditText txtValue = (EditText)keywordContainer.findViewById(R.id.txtEditedText);
            txtValue.setText(keywords.toDisplayTags());
            txtValue.addTextChangedListener(new MultiTextWatcher(keywordSelector, 8));
            keywordSelector.selectionListener = listener;
            TextInputLayout layout = (TextInputLayout)keywordContainer.findViewById(R.id.txtEditedTextLayout);
            layout.setHint(field.getDescription());
            ViewGroup header = createHeader(field, true);
            linearContainer.addView(header);
            linearContainer.addView((View)keywordSelector);
            // The selector, not the outer container, is the map key.
            viewToFieldMap.put(keywordSelector, fi);
            return linearContainer;
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
            return null;
        }
    }

    /**
     * Time interval editor: a TimeIntervalView initialised with Minutes and 0.0, then given the
     * stored unit and amount. On read-back, updateDataFromViews joins the view's selectedUnit and
     * value with ";". For example, a unit whose string form is "Minutes" with a value of 2.5 gives
     * "Minutes;2.5".
     */
    public final LinearLayout createTimeIntervalField(DataFieldDescriptor field, SerializableData data, Field fi) {
        Context context = getContext();
        LinearLayout fieldWrapper = new LinearLayout(context);
        fieldWrapper.setOrientation(LinearLayout.VERTICAL);
        TimeInterval timeInterval = null;
        try {
            timeInterval = (TimeInterval)fi.get(data);
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        ViewGroup fieldHeader = createHeader(field, false);
        fieldWrapper.addView(fieldHeader);
        Context viewContext = getContext();
        ChangeForwarder listener = new ChangeForwarder(this);
        TimeIntervalView timeView = new TimeIntervalView(viewContext);
        timeView.selectedUnit = TimeUnitEnum.Minutes;
        timeView.value = 0.0;
        // The listener is null during init and attached afterwards, so the forwarder is connected
        // only once the view is set up.
        timeView.listener = null;
        timeView.init(viewContext);
        timeView.listener = listener;
        // The unit is applied and the display refreshed before the amount is set. The amount is
        // then written into the text box with Double.toString, so an amount of 1 shows as "1.0".
        timeView.selectedUnit = timeInterval.unit;
        timeView.refreshDisplay();
        timeView.value = timeInterval.amount;
        ((EditText)timeView.findViewById(R.id.txtTimeValue)).setText(Double.toString(timeView.value));
        fieldWrapper.addView(timeView);
        viewToFieldMap.put(timeView, fi);
        return fieldWrapper;
    }

    /**
     * Weekly time editor for a WeekSchedule: a time picker, an every-day checkbox and seven day
     * checkboxes in Sunday-to-Saturday order, matching days[0] to days[6]. The container's
     * selected flag carries the enabled state. updateDataFromViews rebuilds a fresh WeekSchedule
     * from these controls rather than reading the stored object.
     */
    public final CallbackLinearLayout createTimeField(DataFieldDescriptor field, SerializableData data, Field fi) {
        CallbackLinearLayout container = null;
        WeekSchedule timeValue = null;
        try {
            timeValue = (WeekSchedule)fi.get(data);
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        Context context = getContext();
        final ChangeForwarder listener = new ChangeForwarder(this);
        container = new CallbackLinearLayout(context);
        container.listener = null;
        View.inflate(context, R.layout.view_edit_data_field_time, container);
        TimePicker tmrPicker = (TimePicker)container.findViewById(R.id.timePickerTimeOfDay);
        // The picker follows the device's 12 or 24 hour setting.
        tmrPicker.setIs24HourView(DateFormat.is24HourFormat(container.getContext()));
        tmrPicker.setCurrentHour(timeValue.time.hour);
        tmrPicker.setCurrentMinute(timeValue.time.minute);
        tmrPicker.setOnTimeChangedListener(new TimeChangeListener(container));
        CheckBox chkEveryDay = (CheckBox)container.findViewById(R.id.chkEveryDay);
        // Every day counts as all seven days set; the loop stops at the first unset day.
        boolean allDays = true;
        int i = 0;
        while (i < 7) {
            if (!timeValue.days[i]) {
                allDays = false;
                break;
            }
            i++;
        }
        chkEveryDay.setChecked(allDays);
        // Listeners are attached after the stored states are restored, so the initial setChecked
        // calls do not trigger them.
        chkEveryDay.setOnCheckedChangeListener(new DaysCheckListener(container, 0));
        container.selected = timeValue.enabled;
        ViewGroup layoutRecurrence = (ViewGroup)container.findViewById(R.id.layoutRecurrence);
        // When enabled, the recurrence section shows with the repeat title. The per-day row
        // appears only if at least one day is unset, and only then are the day checkboxes restored
        // from days. For example, all days set except Sunday shows the row with Sunday unchecked
        // and the other six checked.
        if (timeValue.enabled) {
            AppUtils3.setFieldTitleAndDescription(layoutRecurrence, AppHelpers.getStringResource(R.string.repeat), null);
            layoutRecurrence.setVisibility(View.VISIBLE);
            ViewGroup layoutEveryDay = (ViewGroup)container.findViewById(R.id.layoutDaysOfWeek);
            int index = 0;
            while (index < 7) {
                if (!timeValue.days[index]) {
                    layoutEveryDay.setVisibility(View.VISIBLE);
                    // The order of this array, Sunday to Saturday, is the index order of days.
                    int[] chkDays = new int[]{R.id.chkSunday,R.id.chkMonday,R.id.chkTuesday,R.id.chkWednesday,R.id.chkThursday,R.id.chkFriday,R.id.chkSaturday};
                    int counter = 0;
                    while (counter < timeValue.days.length) {
                        CheckBox chkDay = (CheckBox)container.findViewById(chkDays[counter]);
                        chkDay.setChecked(timeValue.days[counter]);
                        counter++;
                    }
                    break;
                }
                index++;
            }
            // Every day selected: the per-day checkboxes stay hidden
            if (index >= 7)
                layoutEveryDay.setVisibility(View.GONE);
        } else {
            // When disabled, the day checkboxes keep their layout defaults, since they are
            // restored only in the enabled branch.
            layoutRecurrence.setVisibility(View.GONE);
        }
        // Every day checkbox gets a listener, whether or not its row is visible.
        int[] chkSpecificDays = new int[]{R.id.chkSunday,R.id.chkMonday,R.id.chkTuesday,R.id.chkWednesday,R.id.chkThursday,R.id.chkFriday,R.id.chkSaturday};
        int index = 0;
        while (index < 7) {
            int resId = chkSpecificDays[index];
            CheckBox chkSpecificDay = (CheckBox)container.findViewById(resId);
            chkSpecificDay.setOnCheckedChangeListener(new DaysCheckListener(container, 1));
            index++;
        }
        // The forwarder is attached last, after all initial state is in place.
        container.listener = listener;
        AppUtils3.bindField(container, field, false);
        viewToFieldMap.put(container, fi);
        return container;
    }

    /**
     * Range editor driven by a Version object. patch is the current position, major is shown as
     * the low label, and minor is both the high label and the seek bar's maximum. The Version is
     * kept as the seek bar's tag, and updateDataFromViews saves the tag's string form, so a move
     * is saved only as far as the listener writes it into that object.
     */
    public final ViewGroup createValuesRangeField(DataFieldDescriptor field, SerializableData data, Field fi) {
        Context context = getContext();
        ViewGroup fieldContainer = (ViewGroup)View.inflate(context, R.layout.view_edit_data_field_values_range, null);
        AppUtils3.bindField(fieldContainer, field, false);
        Version optionsRecord = null;
        try {
            optionsRecord = (Version)fi.get(data);
        } catch (Exception error) {
            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
        }
        TextView txtCurrentValue = (TextView)fieldContainer.findViewById(R.id.txtCurrentValue);
        TextView txtMinValue = (TextView)fieldContainer.findViewById(R.id.txtMinValue);
        TextView txtMaxValue = (TextView)fieldContainer.findViewById(R.id.txtMaxValue);
        // With entries present, the current label is the entry at index patch and the low and high
        // labels are hidden. Otherwise the numbers are shown: major 1, minor 10 and patch 4 show
        // "1", "10" and "4", with the bar at 4 of 10.
        if (optionsRecord.entries != null) {
            txtCurrentValue.setText((CharSequence)optionsRecord.entries.get(optionsRecord.patch));
            txtMinValue.setVisibility(View.INVISIBLE);
            txtMaxValue.setVisibility(View.INVISIBLE);
        } else {
            txtCurrentValue.setText(String.valueOf(optionsRecord.patch));
            txtMinValue.setText(String.valueOf(optionsRecord.major));
            txtMaxValue.setText(String.valueOf(optionsRecord.minor));
        }
        SeekBar seekBar = (SeekBar)fieldContainer.findViewById(R.id.rangeSeekBar);
        seekBar.setMax(optionsRecord.minor);
        seekBar.setProgress(optionsRecord.patch);
        seekBar.setTag(optionsRecord);
        // The listener also gets the field container, which holds the value labels.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0, fieldContainer));
        viewToFieldMap.put(seekBar, fi);
        return fieldContainer;
    }

    /**
     * Reads every view back into currentData and then hands it to the listener, in that order, so
     * the listener sees the edited values. With no live listener, nothing is read back at all.
     */
    public final void commitChanges() {
        if (listenerRef != null && listenerRef.get() != null) {
            updateDataFromViews();
            ((DataConsumer)listenerRef.get()).visit(currentData);
        }
    }

    // Builds one editor view per data field, chosen by the field's type
    public final void populateFieldsView(Context context, SerializableData data) {
        // For null data nothing is built and the previous views and map stay as they were, but the
        // typeface and RTL fixes at the end still run.
        if (data != null) {
            currentData = data;
            ViewGroup fieldsContainer = (ViewGroup)findViewById(R.id.layoutEditDataFieldsContainer);
            // Old editors are removed and the map is replaced, so entries from an earlier
            // population are dropped and never written back.
            fieldsContainer.removeAllViews();
            AppLog.verbose("populateFieldsView(" + data.serialize() + ")");
            ListIterator iter = data.getSubItems().listIterator();
            viewToFieldMap = new Hashtable();
            while (iter.hasNext()) {
                DataFieldDescriptor field = (DataFieldDescriptor)iter.next();
                try {
                    Field fi;
                    // Indexed descriptors look the Field up by index, which needs data to be an
                    // IndexedSerializableData. Other descriptors use Class.getField, which finds
                    // only public fields.
                    if (IndexedFieldDescriptor.class.isInstance(field)) {
                        IndexedFieldDescriptor indexedField = (IndexedFieldDescriptor)field;
                        fi = ((IndexedSerializableData)data).getFieldByIndex(Integer.valueOf(indexedField.index));
                    } else {
                        fi = data.getClass().getField(field.getFieldName());
                    }
                    // Primitives are matched by type name. Everything else is matched by the class
                    // of the current value, so a null object value falls through to the plain
                    // string editor. When a value is an instance of more than one listed class,
                    // the order of these checks decides its editor.
                    String typeName = fi.getType().getName();
                    Object fieldValue = fi.get(data);
                    View fieldView;
                    if (boolean.class.getName().equals(typeName)) {
                        fieldView = createBooleanField(field, data, fi);
                    } else if (byte.class.getName().equals(typeName)) {
                        fieldView = createIntegerField(field, data, fi);
                    } else if (char.class.getName().equals(typeName)) {
                        // A char field reuses the string editor, capped at one character.
                        fieldView = createStringField(field, data, fi);
                        ((EditText)fieldView.findViewById(R.id.txtEditTextField))
                                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                    } else if (double.class.getName().equals(typeName)) {
                        fieldView = createDecimalField(field, data, fi);
                    } else if (float.class.getName().equals(typeName)) {
                        fieldView = createDecimalField(field, data, fi);
                    } else if (int.class.getName().equals(typeName)) {
                        fieldView = createIntegerField(field, data, fi);
                    } else if (long.class.getName().equals(typeName)) {
                        // A long field gets an inline version of the integer editor, because
                        // getInt cannot read a long; Long.MIN_VALUE or Long.MAX_VALUE start blank,
                        // and the input allows digits only.
                        fieldView = createStringField(field, data, fi);
                        EditText txtValue = (EditText)fieldView.findViewById(R.id.txtEditTextField);
                        try {
                            long value = fi.getLong(data);
                            if (Long.MIN_VALUE == value || Long.MAX_VALUE == value)
                                txtValue.setText("");
                        } catch (Exception error) {
                            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
                        }
                        txtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (short.class.getName().equals(typeName)) {
                        fieldView = createIntegerField(field, data, fi);
                    } else if (BrowseField.class.isInstance(fieldValue)) {
                        fieldView = createBrowseField(field, data, fi);
                    } else if (ListOfValues.class.isInstance(fieldValue)) {
                        fieldView = createOptionsField(field, data, fi);
                    } else if (Version.class.isInstance(fieldValue)) {
                        fieldView = createValuesRangeField(field, data, fi);
                    } else if (LocationValue.class.isInstance(fieldValue)) {
                        fieldView = createLocationField(field, data, fi);
                    } else if (TimeInterval.class.isInstance(fieldValue)) {
                        fieldView = createTimeIntervalField(field, data, fi);
                    } else if (ContactSelection.class.isInstance(fieldValue)) {
                        fieldView = createContactField(field, data, fi);
                    } else if (WeekSchedule.class.isInstance(fieldValue)) {
                        fieldView = createTimeField(field, data, fi);
                    } else if (SensorTrigger.class.isInstance(fieldValue)) {
                        // The sensor, cell-location, weather, vibration-pattern and label editors
                        // are built inline. Each registers its own view as the map key, and a
                        // failure leaves fieldView null, so nothing is added for that field.
                        try {
                            SensorTrigger triggerSensor = (SensorTrigger)fi.get(data);
                            fieldView = new SensorEditor(getContext(), triggerSensor, new ChangeForwarder(this));
                            viewToFieldMap.put(fieldView, fi);
                        } catch (Exception error) {
                            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
                            fieldView = null;
                        }
                    } else if (StringWithKeywords.class.isInstance(fieldValue)) {
                        fieldView = createKeywordsField(field, data, fi);
                    } else if (CalendarFilter.class.isInstance(fieldValue)) {
                        fieldView = createListField(field, data, fi);
                    } else if (CellLocationSnapshot.class.isInstance(fieldValue)) {
                        try {
                            CellLocationSnapshot snapshots = (CellLocationSnapshot)fi.get(data);
                            fieldView = new CellIdEditorView(getContext(), snapshots, new ChangeForwarder(this), dataManager);
                            viewToFieldMap.put(fieldView, fi);
                        } catch (Exception error) {
                            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
                            fieldView = null;
                        }
                    } else if (StringValue.class.isInstance(fieldValue)) {
                        fieldView = createNfcTagField(field, data, fi);
                    } else if (WeatherSettings.class.isInstance(fieldValue)) {
                        try {
                            WeatherSettings filterValue = (WeatherSettings)fi.get(data);
                            fieldView = new WeatherFilterView(getContext(), filterValue, new ChangeForwarder(this));
                            // These inline editors are bound with false, like most of the create
                            // methods.
                            AppUtils3.bindField((ViewGroup) fieldView, field, false);
                            viewToFieldMap.put(fieldView, fi);
                        } catch (Exception error) {
                            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
                            fieldView = null;
                        }
                    } else if (LongArrayValue.class.isInstance(fieldValue)) {
                        try {
                            LongArrayValue pattern = (LongArrayValue)fi.get(data);
                            fieldView = new VibratePatternEditorView(getContext(), pattern, new ChangeForwarder(this));
                            AppUtils3.bindField((ViewGroup) fieldView, field, false);
                            viewToFieldMap.put(fieldView, fi);
                        } catch (Exception error) {
                            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
                            fieldView = null;
                        }
                    } else if (GmailLabelValue.class.isInstance(fieldValue)) {
                        try {
                            GmailLabelValue labelValue = (GmailLabelValue)fi.get(data);
                            fieldView = new GmailLabelEditor(getContext(), labelValue, new ChangeForwarder(this), dataManager);
                            AppUtils3.bindField((ViewGroup) fieldView, field, false);
                            viewToFieldMap.put(fieldView, fi);
                        } catch (Exception error) {
                            AppLog.log(LogServices.LogSeverity.Error, "Error casting field", error);
                            fieldView = null;
                        }
                    } else if (CustomField.class.isInstance(fieldValue)) {
                        fieldView = createPluginField(field, data, fi);
                    } else if (ConfigurableItem.class.isInstance(fieldValue)) {
                        fieldView = createCustomViewField(field, data, fi);
                    } else {
                        fieldView = createStringField(field, data, fi);
                    }
                    // Each added editor is followed by a 1-pixel, full-width separator in
                    // half-transparent grey, alpha 128 of 255.
                    if (fieldView != null) {
                        fieldsContainer.addView(fieldView);
                        View separator = new View(getContext());
                        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        separator.setBackgroundColor(Color.argb(128, 128, 128, 128));
                        fieldsContainer.addView(separator);
                    }
                } catch (Exception error) {
                    // A failure for one field is logged with its field name and the loop moves on,
                    // so one bad field does not stop the rest of the form.
                    AppLog.error("EditDataActivity.addFieldToView {field=" + field.getFieldName() + "}", error);
                }
            }
            // The cast requires the context to be an Activity; the gravity fix runs only when
            // AppUtils reports it is needed.
            Activity activity = (Activity)getContext();
            if (activity != null && AppUtils.isRtlFixRequired(activity)) {
                AppUtils.fixViewGravity(fieldsContainer);
            }
            // The don't-show-again dialog takes its message id from getTimeout, its title id from
            // getIconId and its icon id from getSortOrder, plus the getChoices items. It is shown
            // only when all three ids are non-null.
            Integer messageId = data.getTimeout();
            Integer titleId = data.getIconId();
            String[] noticeItems = data.getChoices();
            Integer iconId = data.getSortOrder();
            if (titleId != null && messageId != null && iconId != null) {
                AppHelpers.showDontShowAgainDialog(context, titleId, messageId, iconId, noticeItems);
            }
        }
        // This also runs for null data, and again casts the context to an Activity.
        AppUtils3.applyTypefaceRecursive(this);
        AppUtils.fixRtlView((Activity)context, R.layout.view_edit_data);
    }

    /**
     * Writes every registered view's state back into currentData. Each map entry yields one
     * string, chosen by the view's class or its tag's class in a fixed order, and that string goes
     * to setFieldValue with the field's type name. Hashtable iteration order is unspecified, so
     * fields are written in no set order. A view matching no branch writes "", and branches that
     * produce nothing pass null.
     */
    public final void updateDataFromViews() {
        Field fi = null;
        if (viewToFieldMap == null) {
            try {
                // Before any populateFieldsView call the map is null, so this only logs.
                // Serializing the data for the message is guarded separately because it may throw.
                AppLog.warning("m_viewsToFieldsMap is null in updateEditedDataFromViews {Data=" + currentData.serialize() + "}");
            } catch (Exception error) {
                AppLog.log(LogServices.LogSeverity.Error, "m_viewsToFieldsMap is null in updateEditedDataFromViews", error);
            }
        } else {
            for (Iterator iter = viewToFieldMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry)iter.next();
                String gsonValue = null;
                fi = (Field)entry.getValue();
                View tagView = (View)entry.getKey();
                // EditText and CheckBox are tested before any tag-based branch, so text and
                // boolean editors are read from their own state even if they carry a tag.
                if (EditText.class.isInstance(tagView)) {
                    EditText txtValue = (EditText)tagView;
                    gsonValue = txtValue.getText().toString();
                } else if (CheckBox.class.isInstance(tagView)) {
                    CheckBox ckValue = (CheckBox)tagView;
                    gsonValue = Boolean.toString(ckValue.isChecked());
                } else if (BrowseField.class.isInstance(tagView.getTag())) {
                    gsonValue = tagView.getTag().toString();
                } else if (ListOfValues.class.isInstance(tagView.getTag())) {
                    gsonValue = tagView.getTag().toString();
                } else if (SeekBar.class.isInstance(tagView)) {
                    // The range editor reaches this branch because its Version tag matches neither
                    // tag check above; the saved value is the Version's string form.
                    SeekBar rangeSeekBar = (SeekBar)tagView;
                    gsonValue = rangeSeekBar.getTag().toString();
                } else if (LocationFieldView.class.isInstance(tagView)) {
                    LocationFieldView locationView = (LocationFieldView)tagView;
                    // The location is serialized with false as its argument.
                    gsonValue = locationView.location.serialize(false);
                } else if (TimeIntervalView.class.isInstance(tagView)) {
                    TimeIntervalView intervalView = (TimeIntervalView)tagView;
                    gsonValue = intervalView.selectedUnit.toString() + ";" + Double.toString(intervalView.value);
                } else if (ContactFieldView.class.isInstance(tagView)) {
                    ContactFieldView contactView = (ContactFieldView)tagView;
                    // The ContactSelection the view has been editing is saved in its string form.
                    gsonValue = contactView.contactField.toString();
                } else if (CallbackLinearLayout.class.isInstance(tagView)) {
                    CallbackLinearLayout timeView = (CallbackLinearLayout)tagView;
                    // The week schedule is built fresh: hour and minute come from the picker, and
                    // enabled comes from the container's selected flag. days is all true when
                    // every-day is checked, otherwise it is copied from the seven checkboxes. For
                    // example, every-day unchecked with only Monday and Friday checked gives
                    // false, true, false, false, false, true, false.
                    WeekSchedule timeValue = new WeekSchedule();
                    TimePicker tmrPicker = (TimePicker)timeView.findViewById(R.id.timePickerTimeOfDay);
                    timeValue.time.hour = tmrPicker.getCurrentHour().intValue();
                    timeValue.time.minute = tmrPicker.getCurrentMinute().intValue();
                    timeValue.enabled = timeView.selected;
                    boolean[] daysArray = new boolean[7];
                    CheckBox chkEveryDay = (CheckBox)timeView.findViewById(R.id.chkEveryDay);
                    if (chkEveryDay.isChecked()) {
                        int i = 0;
                        while (i < 7) {
                            daysArray[i] = true;
                            i++;
                        }
                    } else {
                        int[] chkSpecificDays = new int[]{R.id.chkSunday, R.id.chkMonday, R.id.chkTuesday, R.id.chkWednesday,
                            R.id.chkThursday, R.id.chkFriday, R.id.chkSaturday};
                        int j = 0;
                        while (j < 7) {
                            int resId = chkSpecificDays[j];
                            CheckBox chkSpecificDay = (CheckBox)timeView.findViewById(resId);
                            daysArray[j] = chkSpecificDay.isChecked();
                            j++;
                        }
                    }
                    int k = 0;
                    while (k < 7) {
                        // daysArray is copied element by element into the fresh schedule's own
                        // days array.
                        timeValue.days[k] = daysArray[k];
                        k++;
                    }
                    gsonValue = timeValue.toString();
                } else if (SensorEditor.class.isInstance(tagView)) {
                    SensorEditor sensorView = (SensorEditor)tagView;
                    // The sensor trigger is rebuilt from the editor. If the type spinner's
                    // description maps to no type, the lookup or cast throws, sensorType becomes
                    // null, and the trigger is saved without sampling, sensitivity, time or state.
                    SensorTrigger triggerSensor = new SensorTrigger();
                    try {
                        String sensorDescription = sensorView.typeSpinner.getSelectedItem().toString();
                        triggerSensor.sensorType = (Integer)sensorView.typeAdapter.getValueForDescription(sensorDescription);
                        triggerSensor.valid = true;
                    } catch (Exception e) {
                        triggerSensor.sensorType = null;
                    }
                    if (triggerSensor.sensorType != null) {
                        // SensorLov(0) maps the sampling spinner's description to its rate. A
                        // trigger time that does not parse becomes -1.0.
                        SensorLov lovSamplingRates = new SensorLov(0);
                        String itemSampling = sensorView.samplingSpinner.getSelectedItem().toString();
                        triggerSensor.samplingRate = (Integer)lovSamplingRates.getValueForDescription(itemSampling);
                        triggerSensor.sensitivity = sensorView.sensitivityBar.getProgress();
                        try {
                            triggerSensor.time = Double.valueOf(sensorView.triggerTimeField.getText().toString());
                        } catch (Exception e) {
                            triggerSensor.time = -1.0;
                        }
                        SensorDescriptor sensorDesc = SensorDescriptor.getByType(triggerSensor.sensorType);
                        // The values array length is taken from the descriptor's samplingRate.
                        // With no state selected, the state name stays "UNKNOWN_SENSOR_STATE" and
                        // the values stay all zero.
                        float[] values = new float[sensorDesc.samplingRate];
                        String stateName = "UNKNOWN_SENSOR_STATE";
                        if (sensorView.stateSpinner.getSelectedItem() != null) {
                            String itemState = sensorView.stateSpinner.getSelectedItem().toString();
                            if (CustomSensorLov.getRecordLabel().compareTo(itemState) == 0) {
                                stateName = CustomSensorLov.recordLabel;
                                // Recorded values fill the array by position; an entry that is
                                // missing or not a Float becomes Float.MIN_VALUE.
                                for (int i = 0; i < values.length; i++) {
                                    try {
                                        values[i] = ((Float)sensorView.recordedValues.get(i)).floatValue();
                                    } catch (Exception e) {
                                        values[i] = Float.MIN_VALUE;
                                    }
                                }
                            } else if (CustomSensorLov.getManualLabel().compareTo(itemState) == 0) {
                                stateName = CustomSensorLov.manualLabel;
                                // Manual values are parsed from the inputs by position, and an
                                // empty or unparsable box becomes Float.MIN_VALUE. For example,
                                // inputs "1.5", "", "3" with a length of 3 give 1.5,
                                // Float.MIN_VALUE and 3.0.
                                for (int i = 0; i < values.length; i++) {
                                    try {
                                        values[i] = Float.valueOf(((EditText)sensorView.manualValueInputs.get(i)).getText().toString());
                                    } catch (Exception e) {
                                        values[i] = Float.MIN_VALUE;
                                    }
                                }
                            } else {
                                // Any other label is a predefined state. Its values come from the
                                // state list built for this sensor type, and its name from the
                                // descriptor's states map, keyed by the same label.
                                CustomSensorLov lovSensorStates = new CustomSensorLov(triggerSensor.sensorType);
                                values = ((SensorState)lovSensorStates.getValueForDescription(itemState)).values;
                                stateName = ((SensorState)sensorDesc.states.get(itemState)).stateName;
                            }
                        }
                        // The state type is looked up from the descriptor by the chosen state
                        // name, and the trigger is marked enabled only on this path.
                        triggerSensor.state = new SensorState(stateName, values, sensorDesc.getStateType(stateName));
                        triggerSensor.enabled = true;
                    }
                    gsonValue = triggerSensor.toString();
                } else if (KeywordSelector.class.isInstance(tagView)) {
                    KeywordSelector selector = (KeywordSelector)tagView;
                    EditText editValue = (EditText)selector.findViewById(R.id.txtEditedText);
                    gsonValue = StringWithKeywords.toInternalTags(editValue.getText().toString());
                } else if (CalendarEventFilterView.class.isInstance(tagView)) {
                    CalendarEventFilterView filterView = (CalendarEventFilterView)tagView;
                    // The calendar filter is saved as five ";"-separated parts: all-events,
                    // use-title, exact-match, status and title. An unrecognised spinner label
                    // keeps BusyAndAvailable. An empty title is written as the marker !NULL!, so
                    // all-events on with both title options off saves "true;false;false;" followed
                    // by the status and ";!NULL!".
                    CalendarEventFilter.CalendarEventStatusFilter eventStatus = CalendarEventFilter.CalendarEventStatusFilter.BusyAndAvailable;
                    boolean allEvents = ((CheckBox)filterView.findViewById(R.id.chkAllEvents)).isChecked();
                    boolean useTitle = ((CheckBox)filterView.findViewById(R.id.chkUseTitleFilter)).isChecked();
                    boolean exact = ((CheckBox)filterView.findViewById(R.id.chkTitleFilterExactMatch)).isChecked();
                    Spinner spinElementSelector = (Spinner)filterView.findViewById(R.id.spinShowMeAsFilter);
                    String selectedItem = (String)spinElementSelector.getSelectedItem();
                    if (selectedItem.compareTo(CalendarEventFilterView.BUSY_OR_AVAILABLE_LABEL) == 0) {
                        eventStatus = CalendarEventFilter.CalendarEventStatusFilter.BusyAndAvailable;
                    } else if (selectedItem.compareTo(CalendarEventFilterView.BUSY_LABEL) == 0) {
                        eventStatus = CalendarEventFilter.CalendarEventStatusFilter.OnlyBusy;
                    } else if (selectedItem.compareTo(CalendarEventFilterView.AVAILABLE_LABEL) == 0) {
                        eventStatus = CalendarEventFilter.CalendarEventStatusFilter.onlyAvailable;
                    }
                    EditText txtTitle = (EditText)filterView.findViewById(R.id.txtTitleFilter);
                    String calendarTitle = txtTitle.getText().toString();
                    if (calendarTitle == null || calendarTitle.length() <= 0) {
                        calendarTitle = "!NULL!";
                    }
                    gsonValue = allEvents + ";" + useTitle + ";" + exact + ";" + eventStatus + ";" + calendarTitle;
                } else if (CellIdEditorView.class.isInstance(tagView)) {
                    CellIdEditorView editorView = (CellIdEditorView)tagView;
                    // The cell snapshot is rebuilt. locationId is set only when a named set is
                    // selected and its id is not -1. Only valid CellTower entries read from
                    // CellInfoView children are added, and other children of the cell layout are
                    // skipped.
                    CellLocationSnapshot snapshots = new CellLocationSnapshot();
                    Spinner spinLocationsList = (Spinner)editorView.findViewById(R.id.spinSelectCellLocation);
                    NamedCellLocationSet namedLocation = (NamedCellLocationSet)spinLocationsList.getSelectedItem();
                    if (namedLocation != null && -1 != namedLocation.locationId) {
                        snapshots.locationId = namedLocation.locationId;
                    }
                    ViewGroup layoutCell = (LinearLayout)editorView.findViewById(R.id.layoutCellEditorCellsInfo);
                    int index = 0;
                    while (index < layoutCell.getChildCount()) {
                        View cellView = layoutCell.getChildAt(index);
                        if (CellInfoView.class.isInstance(cellView)) {
                            CellTower cell = ((CellInfoView)cellView).readCellLocation();
                            if (cell != null && cell.isValid()) {
                                snapshots.cells.add(cell);
                            }
                        }
                        index++;
                    }
                    gsonValue = snapshots.toString().toString();
                } else {
                    if (NfcTagIdRecorderView.class.isInstance(tagView)) {
                        // The NFC value stays null unless the recorded and confirmed tag ids are
                        // both present and equal.
                        NfcTagIdRecorderView nfcTagView = (NfcTagIdRecorderView)tagView;
                        if (nfcTagView.tagId != null && nfcTagView.confirmedTagId != null && nfcTagView.tagId.equals(nfcTagView.confirmedTagId)) {
                            gsonValue = nfcTagView.tagId;
                        }
                    } else if (WeatherFilterView.class.isInstance(tagView)) {
                        WeatherFilterView filterView = (WeatherFilterView)tagView;
                        // The weather filter is rebuilt from its controls. The update interval is
                        // the UPDATE_INTERVALS entry at the seek bar's position. A fixed location
                        // is taken from the coordinates label's tag only when the current-location
                        // box is unchecked.
                        WeatherSettings filterValue = new WeatherSettings();
                        SeekBar seekBar = (SeekBar)filterView.findViewById(R.id.seekForecastTime);
                        filterValue.updateIntervalMinutes = WeatherSettings.UPDATE_INTERVALS[seekBar.getProgress()];
                        CheckBox chkLocation = (CheckBox)filterView.findViewById(R.id.chkUseCurrentLocation);
                        filterValue.locationAvailable = chkLocation.isChecked();
                        if (!chkLocation.isChecked()) {
                            TextView txtCoordinates = (TextView)filterView.findViewById(R.id.txtLocationCoordinates);
                            filterValue.location = (LocationValue)txtCoordinates.getTag();
                        }
                        CheckBox chkTemperatureFilter = (CheckBox)filterView.findViewById(R.id.chkUseTemperatureFilter);
                        filterValue.temperatureFilterEnabled = chkTemperatureFilter.isChecked();
                        // Temperature settings are read only while that filter is enabled. A
                        // threshold that does not parse is logged and becomes 0.0. A radio group
                        // with no matching selection leaves that setting as the fresh object has
                        // it.
                        if (true == chkTemperatureFilter.isChecked()) {
                            RadioGroup radioGroupTemperatureFilter = (RadioGroup)filterView.findViewById(R.id.radioGroupTemperatureFilter);
                            if (R.id.optTemperatureFilterAbove == radioGroupTemperatureFilter.getCheckedRadioButtonId()) {
                                filterValue.temperatureFilterRatio = NoolyWeatherFilter.TemperatureFilterRatio.Above;
                            } else if (R.id.optTemperatureFilterBelow == radioGroupTemperatureFilter.getCheckedRadioButtonId()) {
                                filterValue.temperatureFilterRatio = NoolyWeatherFilter.TemperatureFilterRatio.Below;
                            } else if (R.id.optTemperatureFilterEquals == radioGroupTemperatureFilter.getCheckedRadioButtonId()) {
                                filterValue.temperatureFilterRatio = NoolyWeatherFilter.TemperatureFilterRatio.Equals;
                            }
                            EditText temperatureTextBox = (EditText)filterView.findViewById(R.id.txtTemperatureFilterValue);
                            try {
                                filterValue.temperatureThreshold = Double.parseDouble(temperatureTextBox.getText().toString());
                            } catch (Exception e) {
                                AppLog.warning("Error parsing temperature value {" + temperatureTextBox.getText().toString() + "}");
                                filterValue.temperatureThreshold = 0.0;
                            }
                            RadioGroup radioGroupTemperatureType = (RadioGroup)filterView.findViewById(R.id.radioGroupTemperatureType);
                            if (R.id.optTemperatureTypeFahrenheit == radioGroupTemperatureType.getCheckedRadioButtonId()) {
                                filterValue.temperatureType = NoolyWeatherFilter.TemperatureType.Fahrenheit;
                            } else if (R.id.optTemperatureTypeCelsius == radioGroupTemperatureType.getCheckedRadioButtonId()) {
                                filterValue.temperatureType = NoolyWeatherFilter.TemperatureType.Celsius;
                            }
                        }
                        CheckBox chkPrecipitationFilter = (CheckBox)filterView.findViewById(R.id.chkUsePrecipitationFilter);
                        filterValue.precipitationFilterEnabled = chkPrecipitationFilter.isChecked();
                        // Precipitation settings are read only while that filter is enabled.
                        // Simple mode collects the checked strength ids and advanced mode the
                        // checked type ids, each through collectCheckedIds.
                        if (chkPrecipitationFilter.isChecked()) {
                            RadioGroup radioGroupPrecipitationType = (RadioGroup)filterView.findViewById(R.id.radioGroupPrecipitationFilterType);
                            if (R.id.optPrecipitationFilterTypeSimple == radioGroupPrecipitationType.getCheckedRadioButtonId()) {
                                filterValue.precipitationFilterMode = NoolyWeatherFilter.PrecipitationFilterMode.Simple;
                                filterValue.simpleFilterCodes = filterView.collectCheckedIds(WeatherFilterView.precipitationStrengthIds);
                            } else if (R.id.optPrecipitationFilterTypeAdvanced == radioGroupPrecipitationType.getCheckedRadioButtonId()) {
                                filterValue.precipitationFilterMode = NoolyWeatherFilter.PrecipitationFilterMode.Advanced;
                                filterValue.advancedFilterCodes = filterView.collectCheckedIds(WeatherFilterView.precipitationTypeIds);
                            }
                        }
                        gsonValue = filterValue.toString();
                    } else if (VibratePatternEditorView.class.isInstance(tagView)) {
                        // The vibration pattern takes each segment's duration in child order and
                        // joins them with a trailing ";"; for example, segments of 100 and 250
                        // give "100;250;". With no segments the value stays null.
                        VibratePatternEditorView patternView = (VibratePatternEditorView)tagView;
                        ViewGroup layoutElements = (LinearLayout)patternView.findViewById(R.id.layoutVibratePatternSegmentsPlaceholder);
                        if (layoutElements.getChildCount() > 0) {
                            long[] intervals = new long[layoutElements.getChildCount()];
                            int index = 0;
                            while (index < layoutElements.getChildCount()) {
                                VibratePatternSegmentView segmentView = (VibratePatternSegmentView)layoutElements.getChildAt(index);
                                intervals[index] = segmentView.duration;
                                index++;
                            }
                            long[] value = intervals.clone();
                            if (value.length > 0) {
                                gsonValue = "";
                                int arrayLength = value.length;
                                int i = 0;
                                while (i < arrayLength) {
                                    long interval = value[i];
                                    gsonValue = gsonValue + interval + ";";
                                    i++;
                                }
                            }
                        }
                    } else if (GmailLabelEditor.class.isInstance(tagView)) {
                        GmailLabelEditor editorView = (GmailLabelEditor)tagView;
                        // The editor's selectedAccount is saved in its string form.
                        GmailLabelValue value = editorView.selectedAccount;
                        gsonValue = value.toString();
                    } else if (ValueLinearLayout.class.isInstance(tagView)) {
                        // Finds the plugin view by the id stored in value and calls its public
                        // no-argument getFieldValue by reflection. If the view is missing, the
                        // method does not exist or it returns null, the error is logged and null
                        // is saved.
                        ValueLinearLayout containerView = (ValueLinearLayout)tagView;
                        try {
                            View customView = containerView.findViewById(containerView.value);
                            Method method = customView.getClass().getMethod("getFieldValue", new Class[0]);
                            gsonValue = method.invoke(customView).toString();
                        } catch (Exception e) {
                            AppLog.log(LogServices.LogSeverity.Error, "Error getting value of custom view field", e);
                        }
                    } else if (CellLocationHolder.class.isInstance(tagView)) {
                        // The configurable widget is saved as its location's label.
                        gsonValue = ((CellLocationHolder)tagView).getLocation().getLabel();
                    } else {
                        gsonValue = "";
                    }
                }
                // A write failure is logged at debug level for that field only, and the loop goes
                // on with the next entry.
                try {
                    currentData.setFieldValue(fi.getType().getName(), gsonValue, fi);
                } catch (Exception err) {
                    AppLog.debug("Error setting field value", err);
                }
            }
        }
    }

    /**
     * The delivered data is ignored. Receiving it commits the whole form, reading every view back
     * and forwarding currentData to the listener.
     */
    @Override
    public final void visit(SerializableData serializableData) {
        commitChanges();
    }

    /**
     * The constructor does no setup; viewToFieldMap stays null until populateFieldsView runs.
     */
    public EditDataFieldsView(Context context) {
        super(context);
    }
}
