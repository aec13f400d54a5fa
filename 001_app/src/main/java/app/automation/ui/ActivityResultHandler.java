package app.automation.ui;

import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.Views.LocationFieldView;
import DorneRio.Views.TriggerPickerView;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import ixriNor.fragments.RulesMarketFragment;
import ixriNor.mainPackage.UnlockFeaturesActivity;

import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.DialogClickListener;
import app.core.RulesMarketServices;
import app.core.UnlockFeatureTask;
import app.data.ActivityResultListener;
import app.data.BaseTrigger;
import app.data.ContactSelection;
import app.data.DataConsumer;
import app.data.GmailLabelValue;
import app.data.LocationValue;
import app.data.Trigger;
import app.dispatch.GenericHandler;
import hint.HintInfo;
import app.market.DialogClickHandler;
import app.market.MarketRuleView;
import app.requests.ActivityResultHelper;
import app.tasks.ActionUtils;
import app.ui.CompositeItemView;
import app.ui.ContactFieldView;
import app.ui.ContactPickerClickListener;
import app.ui.GmailLabelEditor;
import app.ui.ClickListener;
import app.ui.ShortcutField;
import app.ui.ShortcutFieldView;
import app.ui.WeatherDataEditorView;
import app.ui.WeatherDataFieldView;
import app.version.Dispatcher;

import org.json.JSONObject;

/** Handles an activity result for the owner selected by {@link #caseId}. */
public final class ActivityResultHandler implements ActivityResultListener {
    /**
     * caseId picks the branch and fixes the runtime type of target. A target of another type fails
     * with ClassCastException in that branch's cast.
     */
    public final int caseId;
    public final Object target;

    /**
     * The owner object comes first and the case number second. This is the reverse of the field
     * order.
     */
    public ActivityResultHandler(Object obj, int i) {
        this.caseId = i;
        this.target = obj;
    }

    @Override
    public final void onActivityResult(int requestCode, Intent data) {
        if (caseId == 0) {
            AppLog.verbose("Onboarding completed. launch tour guide");
            RulesStatsTask statsTask = (RulesStatsTask) this.target;
            String string = statsTask.fragment.getString(R.string.default_rules_imported_look_at_my_rules_guideline);
            DispatchHandler dismissListener = new DispatchHandler(this, 0);
            HintInfo hintInfo = new HintInfo(0);
            hintInfo.title = null;
            hintInfo.message = string;
            hintInfo.delay = 0;
            hintInfo.dismissListener = dismissListener;
            hintInfo.actions = null;
            hintInfo.show(statsTask.fragment.myRulesCard);
        } else if (caseId == 1) {
            // The int argument is used as a result code. -1 is Activity.RESULT_OK, so the market
            // page refreshes only after a successful result.
            if (-1 == requestCode) {
                RulesMarketFragment rulesMarketFragment = (RulesMarketFragment) this.target;
                new DataLoaderTask(rulesMarketFragment, 0).execute(new Void[0]);
                rulesMarketFragment.refreshPageItems();
            }
        } else if (caseId == 2) {
            // The list and the points are reloaded only on RESULT_OK. Any other result leaves the
            // activity as it was.
            if (-1 == requestCode) {
                GenericHandler genericHandler = (GenericHandler) this.target;
                UnlockFeaturesActivity unlockFeaturesActivity = (UnlockFeaturesActivity) genericHandler.target;
                int i = UnlockFeaturesActivity.defaultFlag;
                unlockFeaturesActivity.populateFeaturesList2();
                genericHandler = (GenericHandler) this.target;
                ((UnlockFeaturesActivity) genericHandler.target).setPointsDisplay(RulesMarketServices.fetchUserPoints((UnlockFeaturesActivity) genericHandler.target, false, new Dispatcher((UnlockFeaturesActivity) genericHandler.target, 5)));
            }
        } else if (caseId == 3) {
            int i = MarketRuleView.ZERO;
            ((DialogClickHandler) this.target).panel.shareOnTwitter();
        } else if (caseId == 4) {
            int i2 = MarketRuleView.ZERO;
            ((DialogClickHandler) this.target).panel.shareOnFacebook();
        } else if (caseId == 5) {
            String email = RulesMarketServices.getUserEmail(((DialogClickListener) this.target).activity);
            AppUtils2.shareInvite(((DialogClickListener) this.target).activity, email);
        } else if (caseId == 6) {
            // Wakes every thread blocked in wait() on this same object. The monitor must be held,
            // or notifyAll throws IllegalMonitorStateException.
            synchronized (this.target) {
                this.target.notifyAll();
            }
        } else if (caseId == 7) {
            // On RESULT_OK, a new UnlockFeatureTask is built from the finished one's feature,
            // context and listener and run again.
            if (-1 == requestCode) {
                UnlockFeatureTask unlockFeatureTask = (UnlockFeatureTask) ((app.automation.ui.DialogClickHandler) this.target).target;
                new UnlockFeatureTask(unlockFeatureTask.feature, unlockFeatureTask.context, unlockFeatureTask.listener).execute(new Void[0]);
            }
        } else if (caseId == 8) {
            AppLog.verbose("editData.onActivityResult (" + requestCode + "," + data + ")");
            // A cancelled edit or a missing result intent leaves the item's value untouched.
            if (-1 == requestCode && data != null) {
                String stringExtra = data.getStringExtra("extra_edited_data_config");
                CompositeItemView compositeItemView = (CompositeItemView) this.target;
                compositeItemView.item.data.deserialize(stringExtra);
                compositeItemView.visit(compositeItemView.item.data);
            }
        } else if (caseId == 9) {
            ContactWrapper.ContactType contactType = ContactWrapper.ContactType.SelectedPhoneNumber;
            ContactPickerClickListener contactPickerClickListener = (ContactPickerClickListener) this.target;
            // Reads column "data1" from the first row of the picked URI. A null or empty cursor
            // throws here, and the catch stores the error string as the selected phone number.
            if (data == null) {
                return;
            }
            Uri contactUri = data.getData();
            ContactFieldView contactFieldView = contactPickerClickListener.owner;
            Cursor cursor = null;
            try {
                cursor = contactFieldView.getContext().getContentResolver().query(contactUri, new String[]{"data1"}, null, null, null);
                cursor.moveToFirst();
                contactFieldView.phoneFallback = cursor.getString(0);
                ContactSelection contactSelection = contactFieldView.contactField;
                String phoneNumber = contactFieldView.phoneFallback;
                contactSelection.contactType = contactType;
                contactSelection.contactValue = phoneNumber;
                cursor.close();
            } catch (Exception e) {
                ActionUtils.logError("Error getting selected phone number details {", contactUri != null ? contactUri.toString() : "null", "}", e);
                if (cursor != null) {
                    cursor.close();
                }
                ContactSelection contactSelection2 = contactPickerClickListener.owner.contactField;
                String stringResource = AppHelpers.getStringResource(R.string.error);
                contactSelection2.contactType = contactType;
                contactSelection2.contactValue = stringResource;
            }
            // Runs on both the success and the error path, so the field always shows what
            // contactField now holds.
            ContactFieldView contactFieldView2 = contactPickerClickListener.owner;
            int i3 = ContactFieldView.initialMode;
            contactFieldView2.updatePhoneNumber();
            DataConsumer dataConsumer = contactPickerClickListener.owner.phoneField;
            if (dataConsumer != null) {
                dataConsumer.visit(null);
            }
        } else if (caseId == 10) {
            ContactWrapper.ContactType contactType2 = ContactWrapper.ContactType.SelectedContact;
            ContactPickerClickListener contactPickerClickListener2 = (ContactPickerClickListener) this.target;
            if (data == null) {
                return;
            }
            AppLog.verbose("Browse contact result: " + data.toString());
            try {
                ContactFieldView contactFieldView2 = contactPickerClickListener2.owner;
                // Without contacts permission, contactFallback keeps its earlier value. A previous
                // lookup key is then applied again below.
                contactFieldView2.contactFallback = AppUtils3.getSelectedContactLookupKey(contactFieldView2.getContext(), data);
            } catch (PermissionsServices.NoPermissionsException e5) {
                AppLog.log(LogServices.LogSeverity.Warning, "No permission to get selected contact lookup key", e5);
            }
            ContactFieldView contactFieldView3 = contactPickerClickListener2.owner;
            String lookupKey = contactFieldView3.contactFallback;
            // With no lookup key, contactField keeps its previous selection.
            if (lookupKey != null) {
                ContactSelection contactSelection3 = contactFieldView3.contactField;
                contactSelection3.contactType = contactType2;
                contactSelection3.contactValue = lookupKey;
                contactFieldView3.updateContactName();
            }
            DataConsumer dataConsumer3 = contactPickerClickListener2.owner.phoneField;
            if (dataConsumer3 != null) {
                dataConsumer3.visit(null);
            }
        } else if (caseId == 11) {
            // toUri(1) is Intent.URI_INTENT_SCHEME, so the logged form includes the extras.
            AppLog.debug(data != null ? data.toUri(1) : "No account selected?");
            GmailLabelEditor gmailLabelEditor = (GmailLabelEditor) this.target;
            if (data != null) {
                String accountName = data.getStringExtra("authAccount");
                TextView textView3 = (TextView) gmailLabelEditor.findViewById(R.id.txtSelectedGoogleAccount);
                if (textView3 != null) {
                    textView3.setText(accountName);
                    textView3.setTag(new Object());
                    gmailLabelEditor.selectedAccount = new GmailLabelValue(accountName, null);
                }
            }
            // Labels are reloaded even when no account was returned. In that case selectedAccount
            // keeps its old value.
            gmailLabelEditor.loadLabels();
            // A fresh case-11 handler is registered on every result so the next account pick is
            // handled as well. Its id replaces the stored one.
            gmailLabelEditor.accountListenerId = ActivityResultHelper.addHandler(new ActivityResultHandler(gmailLabelEditor, 11));
        } else if (caseId == 12) {
            LocationFieldView locationFieldView = (LocationFieldView) this.target;
            // Coordinates are passed as int microdegrees. The fallback is the current location
            // scaled by 1,000,000 and truncated toward zero, e.g. 32.0853 becomes 32085300.
            if (data == null) {
                return;
            }
            int intExtra = data.getIntExtra("GeoPoint.Latitude", (int) (locationFieldView.location.latitude * 1000000.0d));
            int intExtra2 = data.getIntExtra("GeoPoint.Longitude", (int) (locationFieldView.location.longitude * 1000000.0d));
            LocationValue locationValue = new LocationValue(intExtra, intExtra2);
            // A missing radius extra keeps the current radius.
            locationValue.radius = data.getFloatExtra("ProximityRadius", locationFieldView.location.radius);
            locationFieldView.setLocation(locationValue);
            DataConsumer dataConsumer2 = locationFieldView.listener;
            if (dataConsumer2 != null) {
                dataConsumer2.visit(null);
            }
        } else if (caseId == 13) {
            ClickListener clickListener2 = (ClickListener) this.target;
            TextView textView = (TextView) clickListener2.owner.findViewById(R.id.txtLocationCoordinates);
            LocationValue locationValue2 = (LocationValue) textView.getTag();
            double d = 0.0d;
            // With no LocationValue in the tag, a missing extra falls back to 0 for that axis.
            int intExtra3 = data.getIntExtra("GeoPoint.Latitude", (int) ((locationValue2 != null ? locationValue2.latitude : 0.0d) * 1000000.0d));
            if (locationValue2 != null) {
                d = locationValue2.longitude;
            }
            LocationValue locationValue3 = new LocationValue(intExtra3, data.getIntExtra("GeoPoint.Longitude", (int) (d * 1000000.0d)));
            // The value only records coordinates: disabled and with zero radius. Both the label
            // and the tag take this same object.
            locationValue3.enabled = false;
            locationValue3.radius = 0.0f;
            textView.setText(locationValue3.getDisplayString());
            textView.setTag(locationValue3);
            clickListener2.owner.notifyChanged();
        } else if (caseId == 14) {
            if (-1 == requestCode) {
                AppLog.debug("Shortcut selected: " + data.toUri(1));
                ActionClickListener clickListener3 = (ActionClickListener) this.target;
                Context context2 = ((ShortcutFieldView) clickListener3.target).getContext();
                // Icon sources are tried in a fixed order: bitmap extra, icon resource, then
                // base64 string. Only the first extra present is used, so a null bitmap extra does
                // not fall through to the resource.
                boolean hasExtra = data.hasExtra("android.intent.extra.shortcut.ICON");
                LogServices.LogSeverity logSeverity = LogServices.LogSeverity.Error;
                BitmapDrawable bitmapDrawable;
                if (hasExtra) {
                    Bitmap bitmap = (Bitmap) data.getParcelableExtra("android.intent.extra.shortcut.ICON");
                    if (bitmap != null) {
                        AppLog.verbose("Get shortcut icon by bitmap");
                        bitmapDrawable = new BitmapDrawable(context2.getResources(), bitmap);
                    } else {
                        AppLog.log(logSeverity, "Error getting shortcut icon by bitmap");
                        bitmapDrawable = null;
                    }
                } else if (data.hasExtra("android.intent.extra.shortcut.ICON_RESOURCE")) {
                    Intent.ShortcutIconResource shortcutIconResource = (Intent.ShortcutIconResource) data.getParcelableExtra("android.intent.extra.shortcut.ICON_RESOURCE");
                    if (shortcutIconResource != null) {
                        AppLog.verbose("Get shortcut icon by resource");
                        String packageName = shortcutIconResource.packageName;
                        String resourceName = shortcutIconResource.resourceName;
                        try {
                            Resources resourcesForApplication = context2.getPackageManager().getResourcesForApplication(packageName);
                            int identifier = resourcesForApplication.getIdentifier(resourceName, null, null);
                            // A drawable that is not a BitmapDrawable, or an identifier of 0,
                            // throws. The catch turns either into no icon.
                            bitmapDrawable = (BitmapDrawable) resourcesForApplication.getDrawable(identifier);
                        } catch (Exception e4) {
                            ActionUtils.logError("Error getting shortcut icon by resource (", resourceName, ")", e4);
                            bitmapDrawable = null;
                        }
                    } else {
                        AppLog.log(logSeverity, "Error getting shortcut icon by resource");
                        bitmapDrawable = null;
                    }
                } else if (data.hasExtra("shortcut_icon_base64")) {
                    // Base64 flag 0 is DEFAULT. BitmapFactory returns null for bytes it cannot
                    // decode, which gives a drawable without a bitmap.
                    byte[] iconBytes = Base64.decode(data.getStringExtra("shortcut_icon_base64"), 0);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                    bitmapDrawable = new BitmapDrawable(context2.getResources(), bitmap);
                } else {
                    bitmapDrawable = null;
                }
                ShortcutFieldView shortcutFieldView = (ShortcutFieldView) clickListener3.target;
                TextView textView2 = (TextView) shortcutFieldView.findViewById(R.id.txtShortcutInfo);
                textView2.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                String shortcutName = data.getStringExtra("android.intent.extra.shortcut.NAME");
                textView2.setText(shortcutName);
                Intent parcelableExtra = (Intent) data.getParcelableExtra("android.intent.extra.shortcut.INTENT");
                textView2.setTag(parcelableExtra);
                ShortcutField shortcutField = shortcutFieldView.field;
                shortcutField.intent = parcelableExtra;
                shortcutField.label = shortcutName;
                // Without a drawable the field keeps its previous icon. The label and intent are
                // always replaced, even with null.
                if (bitmapDrawable != null) {
                    shortcutField.icon = bitmapDrawable.getBitmap();
                }
                shortcutField.notifyChanged();
            }
        } else if (caseId == 15) {
            if (-1 == requestCode) {
                String triggerData = data.getStringExtra("trigger_data");
                TriggerPickerView triggerPickerView = (TriggerPickerView) this.target;
                // A missing extra keeps the current trigger. Unparseable JSON sets it to null, and
                // setTrigger then receives null.
                if (triggerData != null) {
                    BaseTrigger baseTrigger = null;
                    try {
                        baseTrigger = BaseTrigger.fromJson(new JSONObject(triggerData));
                    } catch (Exception e42) {
                    }
                    triggerPickerView.trigger = (Trigger) baseTrigger;
                }
                triggerPickerView.setTrigger(triggerPickerView.trigger);
            }
            AppLog.verbose("TriggerPickerView:onClick:onActivityResult {p_resultCode=" + requestCode + ", p_data=" + data + '}');
        } else {
            // Catches every caseId other than 0–15. It assumes a ClickListener whose owner is a
            // WeatherDataEditorView.
            ActionClickListener clickListener2 = (ActionClickListener) this.target;
            LocationValue locationValue4 = (LocationValue) ((WeatherDataEditorView) clickListener2.target).fixedLocationText.getTag();
            double d2 = 0.0d;
            // Same microdegree scaling as the location cases above. A null tag falls back to 0.
            int intExtra4 = data.getIntExtra("GeoPoint.Latitude", (int) ((locationValue4 != null ? locationValue4.latitude : 0.0d) * 1000000.0d));
            if (locationValue4 != null) {
                d2 = locationValue4.longitude;
            }
            LocationValue locationValue5 = new LocationValue(intExtra4, data.getIntExtra("GeoPoint.Longitude", (int) (d2 * 1000000.0d)));
            locationValue5.enabled = false;
            locationValue5.radius = 0.0f;
            WeatherDataEditorView weatherDataEditorView = (WeatherDataEditorView) clickListener2.target;
            weatherDataEditorView.fixedLocationText.setText(locationValue5.getDisplayString());
            weatherDataEditorView.fixedLocationText.setTag(locationValue5);
            WeatherDataFieldView weatherDataFieldView = weatherDataEditorView.data;
            weatherDataFieldView.fixedLocation = locationValue5;
            // The field view is updated only after the label and tag both hold the new value.
            weatherDataFieldView.notifyChanged();
        }
    }
}
