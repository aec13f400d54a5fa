/*
 * Routes an activity result back into the UI object that asked for it. Each instance pairs an
 * owner object with a case number, and onActivityResult casts the owner to the type that case
 * expects, then writes the returned Intent extras into that owner's fields and views.
 * RulesStatsTask passes the id returned by ActivityResultHelper.addHandler as the request code of
 * SettingsHelper.launch, and case 11 stores that id in accountListenerId. The cases cover the
 * onboarding hint, market and feature-unlock refreshes, sharing, contact and phone picks, Google
 * account choice, map locations, shortcuts, triggers and weather locations. The two final fields
 * are the only state.
 */
package app.automation.ui;

import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.Views.LocationFieldView;
import DorneRio.Views.TriggerPickerView;
import DorneRio.mainPackage.R;

import android.app.Activity;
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
     * Selects the branch of onActivityResult and so the type that target must have; any value
     * outside 0 to 15 falls to the weather-location branch.
     */
    public final int caseId;
    /**
     * The owner the result is written back to; each branch casts it, so a target that does not
     * match caseId throws ClassCastException.
     */
    public final Object target;

    /**
     * Only stores the owner and the case; callers register the instance themselves through
     * ActivityResultHelper.addHandler.
     */
    public ActivityResultHandler(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        // Case 0 ignores the result code. RulesStatsTask.onPostExecute registers it when the rule
        // count is zero, and once the settings screen returns it shows the guideline hint anchored
        // on the dashboard's myRulesCard.
        if (caseId == 0) {
            AppLog.verbose("Onboarding completed. launch tour guide");
            RulesStatsTask statsTask = (RulesStatsTask) this.target;
            String guideline = statsTask.fragment.getString(R.string.default_rules_imported_look_at_my_rules_guideline);
            // The dismiss listener is a DispatchHandler of case 0 wrapping this handler; the hint
            // has no title, no actions and no delay.
            DispatchHandler dismissListener = new DispatchHandler(this, 0);
            HintInfo hintInfo = new HintInfo(0);
            hintInfo.title = null;
            hintInfo.message = guideline;
            hintInfo.delay = 0;
            hintInfo.dismissListener = dismissListener;
            hintInfo.actions = null;
            hintInfo.show(statsTask.fragment.myRulesCard);
        } else if (caseId == 1) {
            // Only a successful result reloads the market data and refreshes the page; a cancel
            // leaves the fragment as it is.
            if (Activity.RESULT_OK == resultCode) {
                RulesMarketFragment rulesMarketFragment = (RulesMarketFragment) this.target;
                new DataLoaderTask(rulesMarketFragment, 0).execute(new Void[0]);
                rulesMarketFragment.refreshPageItems();
            }
        } else if (caseId == 2) {
            if (Activity.RESULT_OK == resultCode) {
                // The owner is a GenericHandler whose own target is the UnlockFeaturesActivity;
                // the features list is rebuilt before the points display is set from
                // fetchUserPoints.
                GenericHandler genericHandler = (GenericHandler) this.target;
                UnlockFeaturesActivity unlockFeaturesActivity = (UnlockFeaturesActivity) genericHandler.target;
                unlockFeaturesActivity.populateFeaturesList2();
                genericHandler = (GenericHandler) this.target;
                ((UnlockFeaturesActivity) genericHandler.target).setPointsDisplay(RulesMarketServices.fetchUserPoints((UnlockFeaturesActivity) genericHandler.target, false, new Dispatcher((UnlockFeaturesActivity) genericHandler.target, 5)));
            }
        } else if (caseId == 3) {
            ((DialogClickHandler) this.target).panel.shareOnTwitter();
        } else if (caseId == 4) {
            ((DialogClickHandler) this.target).panel.shareOnFacebook();
        } else if (caseId == 5) {
            // Case 5 ignores the result code and data and passes the user email read for the same
            // activity to shareInvite.
            String email = RulesMarketServices.getUserEmail(((DialogClickListener) this.target).activity);
            AppUtils2.shareInvite(((DialogClickListener) this.target).activity, email);
        } else if (caseId == 6) {
            // Wakes every thread waiting on the target's monitor; notifyAll must run while that
            // monitor is held, hence the synchronized block, or it throws
            // IllegalMonitorStateException.
            synchronized (this.target) {
                this.target.notifyAll();
            }
        } else if (caseId == 7) {
            if (Activity.RESULT_OK == resultCode) {
                // This DialogClickHandler is the one in this package, not the app.market class
                // used by cases 3 and 4. A new UnlockFeatureTask is built from the stored task's
                // feature, context and listener and executed, and the stored task is left as it
                // is.
                UnlockFeatureTask unlockFeatureTask = (UnlockFeatureTask) ((app.automation.ui.DialogClickHandler) this.target).target;
                new UnlockFeatureTask(unlockFeatureTask.feature, unlockFeatureTask.context, unlockFeatureTask.listener).execute(new Void[0]);
            }
        } else if (caseId == 8) {
            // Logged for every result; the edited config is applied only on RESULT_OK with a
            // non-null Intent.
            AppLog.verbose("editData.onActivityResult (" + resultCode + "," + data + ")");
            if (Activity.RESULT_OK == resultCode && data != null) {
                String editedConfig = data.getStringExtra("extra_edited_data_config");
                CompositeItemView compositeItemView = (CompositeItemView) this.target;
                // The item's data is rebuilt from the returned config string and then passed to
                // visit, so the view redraws from the new values.
                compositeItemView.item.data.deserialize(editedConfig);
                compositeItemView.visit(compositeItemView.item.data);
            }
        } else if (caseId == 9) {
            ContactWrapper.ContactType contactType = ContactWrapper.ContactType.SelectedPhoneNumber;
            ContactPickerClickListener contactPickerClickListener = (ContactPickerClickListener) this.target;
            // Case 9 does not check the result code; a null Intent, as a cancel gives, returns
            // before anything is changed or notified.
            if (data == null) {
                return;
            }
            Uri contactUri = data.getData();
            ContactFieldView contactFieldView = contactPickerClickListener.owner;
            Cursor cursor = null;
            try {
                // Reads column data1 of the first row at the returned URI into phoneFallback and
                // stores it in contactField as SelectedPhoneNumber. A null cursor or an empty
                // result throws and lands in the catch.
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
                // On any failure the selection keeps the SelectedPhoneNumber type, but its value
                // becomes the localized error string, so the field shows an error instead of the
                // old number.
                ContactSelection contactSelection = contactPickerClickListener.owner.contactField;
                String errorText = AppHelpers.getStringResource(R.string.error);
                contactSelection.contactType = contactType;
                contactSelection.contactValue = errorText;
            }
            // The phone number view is refreshed and phoneField is notified on both the success
            // and the failure path.
            ContactFieldView ownerView = contactPickerClickListener.owner;
            ownerView.updatePhoneNumber();
            DataConsumer dataConsumer = contactPickerClickListener.owner.phoneField;
            if (dataConsumer != null) {
                dataConsumer.visit(null);
            }
        } else if (caseId == 10) {
            ContactWrapper.ContactType contactType = ContactWrapper.ContactType.SelectedContact;
            ContactPickerClickListener contactPickerClickListener = (ContactPickerClickListener) this.target;
            if (data == null) {
                return;
            }
            AppLog.verbose("Browse contact result: " + data.toString());
            // A missing contacts permission is only logged as a warning; contactFallback then
            // keeps whatever it held before, and that value is applied below if it is not null.
            try {
                ContactFieldView contactFieldView = contactPickerClickListener.owner;
                contactFieldView.contactFallback = AppUtils3.getSelectedContactLookupKey(contactFieldView.getContext(), data);
            } catch (PermissionsServices.NoPermissionsException e) {
                AppLog.log(LogServices.LogSeverity.Warning, "No permission to get selected contact lookup key", e);
            }
            ContactFieldView contactFieldView = contactPickerClickListener.owner;
            String lookupKey = contactFieldView.contactFallback;
            // A null lookup key leaves contactField unchanged, but phoneField is still notified.
            if (lookupKey != null) {
                ContactSelection contactSelection = contactFieldView.contactField;
                contactSelection.contactType = contactType;
                contactSelection.contactValue = lookupKey;
                contactFieldView.updateContactName();
            }
            DataConsumer dataConsumer = contactPickerClickListener.owner.phoneField;
            if (dataConsumer != null) {
                dataConsumer.visit(null);
            }
        } else if (caseId == 11) {
            // Logs the result Intent as a URI string, or notes that none came back.
            AppLog.debug(data != null ? data.toUri(1) : "No account selected?");
            GmailLabelEditor gmailLabelEditor = (GmailLabelEditor) this.target;
            if (data != null) {
                String accountName = data.getStringExtra("authAccount");
                TextView accountText = (TextView) gmailLabelEditor.findViewById(R.id.txtSelectedGoogleAccount);
                // The account is stored only when txtSelectedGoogleAccount is found; the text also
                // gets a non-null tag and a GmailLabelValue with a null second argument.
                if (accountText != null) {
                    accountText.setText(accountName);
                    accountText.setTag(new Object());
                    gmailLabelEditor.selectedAccount = new GmailLabelValue(accountName, null);
                }
            }
            // Labels are reloaded even when no account came back. A fresh case 11 handler is then
            // registered and its id kept in accountListenerId for the next account pick.
            gmailLabelEditor.loadLabels();
            gmailLabelEditor.accountListenerId = ActivityResultHelper.addHandler(new ActivityResultHandler(gmailLabelEditor, 11));
        } else if (caseId == 12) {
            LocationFieldView locationFieldView = (LocationFieldView) this.target;
            // Case 12 returns on a null Intent, so a cancelled pick keeps the old location and
            // skips the listener.
            if (data == null) {
                return;
            }
            // A missing extra defaults to the current coordinate scaled by 1,000,000 and truncated
            // to int; for example, a latitude of 32.1234567 defaults to 32123456. The radius
            // likewise defaults to the current radius.
            int latitude = data.getIntExtra("GeoPoint.Latitude", (int) (locationFieldView.location.latitude * 1000000.0d));
            int longitude = data.getIntExtra("GeoPoint.Longitude", (int) (locationFieldView.location.longitude * 1000000.0d));
            LocationValue locationValue = new LocationValue(latitude, longitude);
            locationValue.radius = data.getFloatExtra("ProximityRadius", locationFieldView.location.radius);
            locationFieldView.setLocation(locationValue);
            DataConsumer listener = locationFieldView.listener;
            if (listener != null) {
                listener.visit(null);
            }
        } else if (caseId == 13) {
            // The coordinates text view's tag holds the current LocationValue and supplies the
            // defaults; a null tag makes both defaults 0.
            ClickListener clickListener = (ClickListener) this.target;
            TextView textView = (TextView) clickListener.owner.findViewById(R.id.txtLocationCoordinates);
            LocationValue currentLocation = (LocationValue) textView.getTag();
            double longitude = 0.0d;
            int latitude = data.getIntExtra("GeoPoint.Latitude", (int) ((currentLocation != null ? currentLocation.latitude : 0.0d) * 1000000.0d));
            if (currentLocation != null) {
                longitude = currentLocation.longitude;
            }
            // The picked point is stored with enabled set to false and radius 0. It is written to
            // both the text and its tag, so the next pick starts from it, and then the owner is
            // notified.
            LocationValue newLocation = new LocationValue(latitude, data.getIntExtra("GeoPoint.Longitude", (int) (longitude * 1000000.0d)));
            newLocation.enabled = false;
            newLocation.radius = 0.0f;
            textView.setText(newLocation.getDisplayString());
            textView.setTag(newLocation);
            clickListener.owner.notifyChanged();
        } else if (caseId == 14) {
            // Case 14 acts only on RESULT_OK. The icon comes from the first extra present in this
            // order: an icon Bitmap, an icon resource, a base64 string, and otherwise there is no
            // icon.
            if (Activity.RESULT_OK == resultCode) {
                AppLog.debug("Shortcut selected: " + data.toUri(1));
                ActionClickListener clickListener = (ActionClickListener) this.target;
                Context context = ((ShortcutFieldView) clickListener.target).getContext();
                boolean hasExtra = data.hasExtra("android.intent.extra.shortcut.ICON");
                LogServices.LogSeverity logSeverity = LogServices.LogSeverity.Error;
                BitmapDrawable bitmapDrawable;
                if (hasExtra) {
                    Bitmap bitmap = (Bitmap) data.getParcelableExtra("android.intent.extra.shortcut.ICON");
                    if (bitmap != null) {
                        AppLog.verbose("Get shortcut icon by bitmap");
                        bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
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
                            // The resource name is looked up with null type and package, so it
                            // must be fully qualified. A missing package, an unknown name or a
                            // drawable that is not a BitmapDrawable throws, which leaves no icon.
                            Resources resourcesForApplication = context.getPackageManager().getResourcesForApplication(packageName);
                            int identifier = resourcesForApplication.getIdentifier(resourceName, null, null);
                            bitmapDrawable = (BitmapDrawable) resourcesForApplication.getDrawable(identifier);
                        } catch (Exception e) {
                            ActionUtils.logError("Error getting shortcut icon by resource (", resourceName, ")", e);
                            bitmapDrawable = null;
                        }
                    } else {
                        AppLog.log(logSeverity, "Error getting shortcut icon by resource");
                        bitmapDrawable = null;
                    }
                } else if (data.hasExtra("shortcut_icon_base64")) {
                    // Flag 0 is Base64.DEFAULT; if the bytes are not an image, decodeByteArray
                    // returns null and the drawable wraps no bitmap.
                    byte[] iconBytes = Base64.decode(data.getStringExtra("shortcut_icon_base64"), 0);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                    bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                } else {
                    bitmapDrawable = null;
                }
                ShortcutFieldView shortcutFieldView = (ShortcutFieldView) clickListener.target;
                TextView shortcutInfoText = (TextView) shortcutFieldView.findViewById(R.id.txtShortcutInfo);
                // A null drawable clears the text's left icon, but the field's icon is replaced
                // only when a drawable was built, so the field can keep its earlier icon.
                shortcutInfoText.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                String shortcutName = data.getStringExtra("android.intent.extra.shortcut.NAME");
                shortcutInfoText.setText(shortcutName);
                Intent shortcutIntent = (Intent) data.getParcelableExtra("android.intent.extra.shortcut.INTENT");
                // The shortcut Intent becomes both the text's tag and the field's intent, and the
                // name becomes the label, before the field is notified.
                shortcutInfoText.setTag(shortcutIntent);
                ShortcutField shortcutField = shortcutFieldView.field;
                shortcutField.intent = shortcutIntent;
                shortcutField.label = shortcutName;
                if (bitmapDrawable != null) {
                    shortcutField.icon = bitmapDrawable.getBitmap();
                }
                shortcutField.notifyChanged();
            }
        } else if (caseId == 15) {
            if (Activity.RESULT_OK == resultCode) {
                // Case 15 parses trigger_data as JSON. A parse failure sets the trigger to null,
                // and an absent extra keeps the current trigger; setTrigger is called in both
                // cases to refresh the view.
                String triggerData = data.getStringExtra("trigger_data");
                TriggerPickerView triggerPickerView = (TriggerPickerView) this.target;
                if (triggerData != null) {
                    BaseTrigger baseTrigger = null;
                    try {
                        baseTrigger = BaseTrigger.fromJson(new JSONObject(triggerData));
                    } catch (Exception e) {
                    }
                    triggerPickerView.trigger = (Trigger) baseTrigger;
                }
                triggerPickerView.setTrigger(triggerPickerView.trigger);
            }
            // Logged for every result code, including cancels.
            AppLog.verbose("TriggerPickerView:onClick:onActivityResult {p_resultCode=" + resultCode + ", p_data=" + data + '}');
        } else {
            // Every caseId not matched above lands here. It does the same location pick as case
            // 13, but the defaults and the result use the weather editor's fixedLocationText and
            // its WeatherDataFieldView's fixedLocation.
            ActionClickListener clickListener = (ActionClickListener) this.target;
            LocationValue currentLocation = (LocationValue) ((WeatherDataEditorView) clickListener.target).fixedLocationText.getTag();
            double longitude = 0.0d;
            int latitude = data.getIntExtra("GeoPoint.Latitude", (int) ((currentLocation != null ? currentLocation.latitude : 0.0d) * 1000000.0d));
            if (currentLocation != null) {
                longitude = currentLocation.longitude;
            }
            LocationValue newLocation = new LocationValue(latitude, data.getIntExtra("GeoPoint.Longitude", (int) (longitude * 1000000.0d)));
            newLocation.enabled = false;
            newLocation.radius = 0.0f;
            WeatherDataEditorView weatherDataEditorView = (WeatherDataEditorView) clickListener.target;
            weatherDataEditorView.fixedLocationText.setText(newLocation.getDisplayString());
            weatherDataEditorView.fixedLocationText.setTag(newLocation);
            WeatherDataFieldView weatherDataFieldView = weatherDataEditorView.data;
            weatherDataFieldView.fixedLocation = newLocation;
            weatherDataFieldView.notifyChanged();
        }
    }
}
