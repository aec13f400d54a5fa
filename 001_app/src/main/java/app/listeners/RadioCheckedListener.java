/*
 * One RadioGroup listener shared by several editors. The mode says what the target is and how the
 * checked id maps onto its state. Each branch casts the target to its expected type, updates
 * visibility, preferences or the bound model from checkedId, and then stores or signals the change
 * as that mode requires. Ids that a branch does not handle are ignored, except in the contact
 * mode, which still hides all three browse layouts and notifies its listener. Any mode outside 0
 * to 3 takes the default branch, the event-name picker.
 */
package app.listeners;

import DorneRio.BaseClasses.ContactWrapper;
import app.ui.LaunchIntentField;
import DorneRio.mainPackage.R;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ixriNor.mainPackage.SettingsActivity;

import app.core.AppUtils;
import app.core.AppLog;
import app.data.DataConsumer;
import app.data.ListOfValues;
import app.ui.ContactFieldView;
import app.ui.EditDataFieldsView;
import app.ui.LaunchIntentEditorView;
import app.ui.LorvivelEventView;

public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    // Selects which kind of owner the target is and how a checked radio button is handled
    public final int mode;
    public final KeyEvent.Callback target;

    public RadioCheckedListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        KeyEvent.Callback view = this.target;
        switch (this.mode) {
            case 0:
                SettingsActivity settings = (SettingsActivity) view;
                // Mode 0: the language filter option is stored in the SettingsCollection
                // preferences as 1 for selected languages or 0 for app and device languages.
                if (checkedId == R.id.optSelectedLanguages) {
                    settings.selectedLanguagesDetails.setVisibility(View.VISIBLE);
                    AppUtils.setPref(settings, "SettingsCollection", settings.getString(R.string.setting_filter_market_rules_by_language_option), 1);
                    String marketRulesLanguages = (String) AppUtils.getPref(settings, "SettingsCollection", settings.getString(R.string.setting_filter_market_rules_selected_languages), null);
                    // Choosing selected languages when none are saved yet, null or empty, opens
                    // the languages dialog at once.
                    if (marketRulesLanguages == null || marketRulesLanguages.length() == 0) {
                        SettingsActivity.showLanguagesDialog(settings);
                        return;
                    }
                    return;
                } else if (checkedId == R.id.optAppAndDeviceLanguages) {
                    settings.selectedLanguagesDetails.setVisibility(View.GONE);
                    AppUtils.setPref(settings, "SettingsCollection", settings.getString(R.string.setting_filter_market_rules_by_language_option), 0);
                    return;
                } else {
                    return;
                }
            case 1:
                // Mode 1: each browse layout is visible only while its own option is checked, so
                // at most one of the three shows.
                View layoutBrowseContact = ((ContactFieldView) view).findViewById(R.id.layoutBrowseContact);
                if (R.id.optSelectedContact == checkedId) {
                    layoutBrowseContact.setVisibility(View.VISIBLE);
                } else {
                    layoutBrowseContact.setVisibility(View.GONE);
                }
                View layoutBrowsePhoneNo = ((ContactFieldView) view).findViewById(R.id.layoutBrowsePhoneNo);
                if (R.id.optSelectedPhoneNo == checkedId) {
                    layoutBrowsePhoneNo.setVisibility(View.VISIBLE);
                } else {
                    layoutBrowsePhoneNo.setVisibility(View.GONE);
                }
                View txtManualPhoneNumberLayout = ((ContactFieldView) view).findViewById(R.id.txtManualPhoneNumberLayout);
                if (R.id.optManualPhoneNo == checkedId) {
                    txtManualPhoneNumberLayout.setVisibility(View.VISIBLE);
                } else {
                    txtManualPhoneNumberLayout.setVisibility(View.GONE);
                }
                // The fixed contact kinds store no value; selected contact and selected phone
                // restore the fallback value kept on the view and refresh its label.
                if (R.id.optAllContacts == checkedId) {
                    ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.All;
                    ((ContactFieldView) view).contactField.contactValue = null;
                } else if (R.id.optLastCaller == checkedId) {
                    ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.LastCaller;
                    ((ContactFieldView) view).contactField.contactValue = null;
                } else if (R.id.optLastSMS == checkedId) {
                    ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.LastSMS;
                    ((ContactFieldView) view).contactField.contactValue = null;
                } else if (R.id.optUnknownContact == checkedId) {
                    ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.UnknownContact;
                    ((ContactFieldView) view).contactField.contactValue = null;
                } else if (R.id.optSelectedContact == checkedId) {
                    ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.SelectedContact;
                    ((ContactFieldView) view).contactField.contactValue = ((ContactFieldView) view).contactFallback;
                    ((ContactFieldView) view).updateContactName();
                } else if (R.id.optSelectedPhoneNo == checkedId) {
                    ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.SelectedPhoneNumber;
                    ((ContactFieldView) view).contactField.contactValue = ((ContactFieldView) view).phoneFallback;
                    ((ContactFieldView) view).updatePhoneNumber();
                } else if (R.id.optManualPhoneNo == checkedId) {
                    // Manual entry takes the typed number, or null when the box is empty, the same
                    // rule as MultiTextWatcher mode 4.
                    EditText txtManualPhoneNumber = (EditText) ((ContactFieldView) view).findViewById(R.id.txtManualPhoneNumber);
                    if (txtManualPhoneNumber.getText().toString().length() > 0) {
                        ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.ManualPhoneNo;
                        ((ContactFieldView) view).contactField.contactValue = txtManualPhoneNumber.getText().toString();
                    } else {
                        ((ContactFieldView) view).contactField.contactType = ContactWrapper.ContactType.ManualPhoneNo;
                        ((ContactFieldView) view).contactField.contactValue = null;
                    }
                }
                // The phone-field consumer is notified for any checked id, even one that no branch
                // above matched.
                DataConsumer listener = ((ContactFieldView) view).phoneField;
                if (listener != null) {
                    listener.visit(null);
                    return;
                }
                return;
            case 2:
                AppLog.verbose("LOV Value changed {id=" + checkedId + "}");
                // Mode 2: if the lookup finds no button, or the group's tag is not a ListOfValues,
                // nothing changes.
                RadioButton selectedRadioButton = (RadioButton) group.findViewById(checkedId);
                if (selectedRadioButton != null && ListOfValues.class.isInstance(group.getTag())) {
                    ListOfValues lov = ListOfValues.class.cast(group.getTag());
                    // The button's visible text is mapped back to a stored value through the
                    // list's descriptions, and the edit is then committed.
                    lov.setValue(lov.getValueForDescription(selectedRadioButton.getText().toString()));
                    ((EditDataFieldsView) view).commitChanges();
                    return;
                }
                return;
            case 3:
                // Mode 3: while no rule is bound, the choice is ignored.
                if (((LaunchIntentEditorView) view).rule == null) {
                    return;
                }
                // Only the activity and broadcast buttons change the intent type, and each change
                // is announced with notifyChanged.
                if (R.id.radioIntentTypeActivity == checkedId) {
                    ((LaunchIntentEditorView) view).rule.intentType = LaunchIntentField.IntentType.Activity;
                    ((LaunchIntentEditorView) view).rule.notifyChanged();
                    return;
                } else if (R.id.radioIntentTypeBroadcast == checkedId) {
                    ((LaunchIntentEditorView) view).rule.intentType = LaunchIntentField.IntentType.Broadcast;
                    ((LaunchIntentEditorView) view).rule.notifyChanged();
                    return;
                } else {
                    return;
                }
            default:
                LorvivelEventView eventView = (LorvivelEventView) view;
                eventView.getClass();
                // Default: checkedId is looked up in eventNames, and an id with no name changes
                // nothing. For a known id, startAuthentication(false) is called before the new
                // name is stored and announced.
                String eventName = (String) LorvivelEventView.eventNames.get(checkedId);
                if (eventName != null) {
                    eventView.startAuthentication(false);
                    eventView.lorvivelField.value = eventName;
                    eventView.lorvivelField.notifyChanged();
                    return;
                }
                return;
        }
    }
}
