/*
 * Runs one of many small jobs chosen by an integer kind, casting the shared target to the type
 * that kind expects. The jobs include speaking text, switching screens to their no-network
 * layouts, calling market web services, firing triggers, reconnecting location and activity
 * clients, and handling a license check timeout. Some kinds do network work and return their
 * results through runOnUiThread, a DispatchTask or a UI-thread post, so they must not run on the
 * UI thread themselves. Kind 14 also makes this object the HintCallback of a points menu, so
 * onItemClick later reads the same target. A target of the wrong type for a kind ends in a
 * ClassCastException.
 */
package app.tasks;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Market.MarketHeaderView;
import DorneRio.Services.LogServices;
import DorneRio.Services.NoNetworkException;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;

import ixriNor.mainPackage.MarketSearchActivity;
import ixriNor.mainPackage.ShowMarketRuleDetailsActivity;
import ixriNor.mainPackage.UnlockFeaturesActivity;
import ixriNor.mainPackage.UserDetailsActivity;

import actiondata.TextToSpeechActionData;

import app.listeners.ActionClickListener;
import app.listeners.SettingsClickListener;

import app.collections.TextToSpeechLanguagesLov;

import app.core.ActivityLauncher;
import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.PointsManager;
import app.core.RulesMarketServices;
import app.core.SharePostRunnable;
import app.core.ShareDialogClickListener;


import app.version.Dispatcher;

import app.tasks2.DispatchTask;
import app.automation.ui.DispatchHandler;


import app.market.RuleTask;
import app.market.RuleWrapper;
import app.market.ThreadedClickListener;

import app.ui.InstallUrlRunnable;
import app.ui.LockedFeatureView;
import app.ui.RequiredAppRow;

import app.trigger.ActivityRecognitionTrigger;
import app.trigger.ForecastListener;
import app.trigger.LocationTriggerFused;
import app.trigger.NoolyResponse;
import app.trigger.SensorTrigger;
import app.trigger.UsbConnectionStateTrigger;
import app.trigger.WearBatteryLevelTrigger;
import app.trigger.WeatherTrigger2;

import app.data.Trigger;




import app.ads.AdvertisingIdManager;
import app.ads.PixelSendTask;


import app.defaults.DefaultRulesHolder;

import licensing.LicenseChecker;
import licensing.LicenseTimeoutTask;

import hint.HintCallback;
import hint.HintInfo;


import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask2 implements Runnable, HintCallback {
    /**
     * The object each kind works on; its runtime type must match what the chosen branch casts it
     * to, e.g. a MarketSearchActivity for kind 4 or a WeatherTrigger2 for kind 21.
     */
    public Object target;
    /**
     * Selects the branch in run; values with no case of their own, such as 1 or 3, fall to
     * default.
     */
    public final int taskType;

    public BackgroundTask2(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            case 0:
                try {
                    // Kind 0 speaks text through the TextToSpeech engine that the
                    // SystemSettingAction keeps in stateHolder; nothing is spoken when the data,
                    // its text or the engine is null.
                    TextToSpeechActionData pValues = (TextToSpeechActionData) ((SystemSettingAction) this.target).data;
                    if (pValues != null && pValues.TextToSpeak != null && ((SystemSettingAction) this.target).stateHolder != null) {
                        if (pValues.Language != null) {
                            // Wait until all supported languages have been added to the list
                            while (pValues.Language.size() < (TextToSpeechLanguagesLov.initializing ? Integer.MAX_VALUE : TextToSpeechLanguagesLov.supportedLanguages == null ? Integer.MAX_VALUE : TextToSpeechLanguagesLov.supportedLanguages.size())) {
                                try {
                                    AppLog.debug("TextToSpeechAction waiting for languages to be initialized... (" + pValues.Language.size() + "/" + (TextToSpeechLanguagesLov.initializing ? Integer.MAX_VALUE : TextToSpeechLanguagesLov.supportedLanguages == null ? Integer.MAX_VALUE : TextToSpeechLanguagesLov.supportedLanguages.size()) + ")");
                                    // Polls every 100 ms; while initialization runs or the
                                    // supported list is null the bound is Integer.MAX_VALUE, so
                                    // the loop only ends once the language list has as many
                                    // entries as the supported list.
                                    Thread.sleep(100);
                                } catch (Exception ex) {
                                }
                            }
                            // Only the part before the first underscore becomes the locale, so a
                            // stored value "en_US" sets Locale "en" and drops the country.
                            if (pValues.Language.getSingleValue() != null) {
                                AppLog.debug("TextToSpeechAction setting language to speak {" + (String) pValues.Language.getSingleValue() + "}");
                                ((TextToSpeech) ((SystemSettingAction) this.target).stateHolder).setLanguage(new Locale(((String) pValues.Language.getSingleValue()).split("_", 2)[0]));
                            }
                        }
                        AppLog.debug("TextToSpeechAction Speak text {" + pValues.TextToSpeak + "}");
                        // The current time in milliseconds becomes the utterance id, the value an
                        // UtteranceProgressListener later receives in its callbacks.
                        String utteranceId = String.valueOf(System.currentTimeMillis());
                        Bundle params = new Bundle();
                        // Routes the speech to the notification audio stream rather than the
                        // default stream.
                        params.putInt("streamType", AudioManager.STREAM_NOTIFICATION);
                        // QUEUE_ADD appends behind any utterance already playing instead of
                        // interrupting it; SUCCESS only means the text was queued, not that it was
                        // spoken.
                        if (((TextToSpeech) ((SystemSettingAction) this.target).stateHolder).speak(pValues.TextToSpeak.getDisplayValue(AppContextHolder.appContext), TextToSpeech.QUEUE_ADD, params, utteranceId) == TextToSpeech.SUCCESS) {
                            AppLog.debug("TextToSpeechAction Speak text added to queue {" + pValues.TextToSpeak + "}");
                        } else {
                            AppLog.debug("TextToSpeechAction Speak text failed adding to queue {" + pValues.TextToSpeak + "}");
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a wrong cast, is logged and swallowed so the calling
                    // thread goes on.
                    AppLog.log(LogServices.LogSeverity.Error, "Error speaking text", e);
                }
                return;
            case 2:
                ActivityLauncher.openMarketScreen(14);
                return;
            // Kind 4 leaves only the no-network layout of the market search screen visible and
            // hides the search inputs, results and header.
            case 4:
                ((MarketSearchActivity) this.target).noNetworkLayout.setVisibility(View.VISIBLE);
                ((MarketSearchActivity) this.target).searchParametersContainer.setVisibility(View.GONE);
                ((MarketSearchActivity) this.target).searchResultsContainer.setVisibility(View.GONE);
                ((MarketSearchActivity) this.target).marketHeader.setVisibility(View.GONE);
                return;
            case 5:
                try {
                    // Kind 5 fetches a rule recommendation for the settings screen; a missing
                    // network ends in a toast rather than an exception.
                    AppHelpers.fetchRuleRecommendation(((SettingsClickListener) this.target).activity);
                    return;
                } catch (NoNetworkException e) {
                    AppHelpers.showToast(((SettingsClickListener) this.target).activity, R.string.action_failed_reason_no_network);
                    return;
                }
            case 6:
                RuleWrapper ruleWrapper = null;
                try {
                    // Kind 6 loads a market rule's details by its global id; a null response or
                    // any exception leaves ruleWrapper null, and then nothing further happens.
                    JSONObject ruleDetailsString = AppUtils.webGetJsonSafe("DorneRioRulesMarket", "getRuleDetails", R.string.market_server_action_title_get_rule_details, R.string.market_server_action_message_get_rule_details, new String[]{"GlobalRuleId", ((ShowMarketRuleDetailsActivity) this.target).ruleGlobalId});
                    if (ruleDetailsString != null) {
                        ruleWrapper = new RuleWrapper(ruleDetailsString);
                    }
                } catch (Exception ex) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error calling getRuleById", ex);
                }
                // On success the wrapper goes to the details activity's UI thread through
                // DispatchTask kind 9, since views may only be changed there.
                if (ruleWrapper != null) {
                    AppLog.debug("ShowMarketRuleDetailsActivity.ruleDetails: " + ruleWrapper.toString());
                    ((ShowMarketRuleDetailsActivity) this.target).runOnUiThread(new DispatchTask(this, ruleWrapper, 9, false));
                    return;
                }
                return;
            case 7:
                // Kind 7 rebuilds the unlock-features list from scratch, one LockedFeatureView per
                // LockedFeature constant, so running it again does not duplicate rows.
                AppLog.debug("populateFeaturesList(B" + Thread.currentThread().getId() + ")");
                ((UnlockFeaturesActivity) this.target).featuresList.removeAllViews();
                for (VersionConfig.LockedFeature feature : VersionConfig.LockedFeature.values()) {
                    ((UnlockFeaturesActivity) this.target).featuresList.addView(new LockedFeatureView(((UnlockFeaturesActivity) this.target), feature, new DispatchHandler(this, 3)));
                }
                Integer promoID = null;
                // The entry under key "bf" of the promo code table is passed on; a missing table
                // or entry passes -1 instead.
                Hashtable<String, Object> informationOptions = PointsManager.loadPromoCodes();
                if (informationOptions != null) {
                    promoID = (Integer) informationOptions.get("bf");
                }
                UnlockFeaturesActivity.updateBonusFeatures((UnlockFeaturesActivity) this.target, promoID == null ? -1 : promoID.intValue());
                return;
            // Kind 8 shows the points progress indicator of the UnlockFeaturesActivity that the
            // Dispatcher wraps.
            case 8:
                ((UnlockFeaturesActivity) ((Dispatcher) this.target).target).pointsProgress.setVisibility(View.VISIBLE);
                return;
            // Kind 9 swaps the user details screen to its no-network layout.
            case 9:
                ((ViewGroup) ((UserDetailsActivity) this.target).findViewById(R.id.layoutNoNetworkConnection)).setVisibility(View.VISIBLE);
                ((ViewGroup) ((UserDetailsActivity) this.target).findViewById(R.id.layoutUserDetails)).setVisibility(View.GONE);
                return;
            case 12:
                // Kind 12 blocks until TextToSpeechLanguagesLov finishes initializing, then fills
                // the language values and picks a default; the flag is rechecked after each
                // wake-up because wait can return without a notify.
                AppLog.verbose("TextToSpeechLanguagesLOV.initLOVValues.WaitStart");
                synchronized (TextToSpeechLanguagesLov.initLock) {
                    try {
                        // An interrupt leaves the loop at once, so the values may then be added
                        // while initialization still runs.
                        while (TextToSpeechLanguagesLov.initializing) {
                            TextToSpeechLanguagesLov.initLock.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
                AppLog.verbose("TextToSpeechLanguagesLOV.initLOVValues.WaitEnd");
                ((TextToSpeechLanguagesLov) this.target).addLanguageValues();
                ((TextToSpeechLanguagesLov) this.target).selectDefaultLanguage();
                return;
            // Kind 13 opens the market points menu and records in preferences that it has been
            // shown; a failed write is only logged.
            case 13:
                ((MarketHeaderView) this.target).showPointsMenu();
                try {
                    AppUtils.setPref(((MarketHeaderView) this.target).getContext(), "SettingsCollection", ((MarketHeaderView) this.target).getContext().getString(R.string.setting_market_points_menu_shown), true);
                    return;
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error storing setting_market_points_menu_shown", e);
                    return;
                }
            case 14:
                // Kind 14 tells the user a rule download needs more points: the menu is built with
                // this object as callback, so a picked item reaches onItemClick, and a copy of it
                // is shown anchored at the download button.
                HintInfo pointsMenu = PointsManager.buildMenuItems(((RuleTask) ((Dispatcher) this.target).target).panel.getContext(), this);
                pointsMenu.message = ((RuleTask) ((Dispatcher) this.target).target).panel.getContext().getString(R.string.rule_download_failed_insufficient_points_to_download_rule);
                pointsMenu.copy().show(((RuleTask) ((Dispatcher) this.target).target).panel.downloadRuleButton);
                return;
            case 15:
                // Kind 15 reports a market comment as spam; success stays false unless the server
                // answers with ReportSpamSuccess true, so a null response or any exception leads
                // to the error message.
                boolean success = false;
                Context context = ((ThreadedClickListener) this.target).panel.getContext();
                long globalRuleId = ((ThreadedClickListener) this.target).panel.ruleItem.getGlobalRuleId();
                // The listener's index is what gets sent as CommentUserId.
                int commentUserId = ((ThreadedClickListener) this.target).index;
                try {
                    String userEmail = RulesMarketServices.getUserEmail(context);
                    JSONObject jsonParams = new JSONObject();
                    // The email is only added when known; the rule id and comment user id are
                    // always sent.
                    if (userEmail != null) {
                        jsonParams.put("UserEmail", userEmail);
                    }
                    jsonParams.put("GlobalRuleId", globalRuleId);
                    jsonParams.put("CommentUserId", commentUserId);
                    JSONObject response = AppUtils.webPostJsonSafe("DorneRioRulesMarket", "reportSpamCommentFromApp", 0, 0, jsonParams);
                    if (response != null) {
                        success = response.getBoolean("ReportSpamSuccess");
                    }
                } catch (Exception ex) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error reporting spam comment to server", ex);
                }
                if (success) {
                    // The result message is posted through the panel's context, which must be an
                    // Activity here.
                    AppHelpers.postToUiThread((Activity) ((ThreadedClickListener) this.target).panel.getContext(), R.string.comment_reported_as_spam);
                    return;
                } else {
                    AppHelpers.postToUiThread((Activity) ((ThreadedClickListener) this.target).panel.getContext(), R.string.error_reporting_spam_comment);
                    return;
                }
            case 16:
                // Kind 16 posts to each checked network: the Twitter post runs on its own thread
                // while the Facebook post runs on the activity's UI thread.
                Thread twitterThread = null;
                if (((ShareDialogClickListener) this.target).twitterBox.isChecked()) {
                    twitterThread = new Thread(new SharePostRunnable(this, 0));
                    twitterThread.start();
                }
                if (((ShareDialogClickListener) this.target).facebookBox.isChecked()) {
                    ((Activity) ((ShareDialogClickListener) this.target).context).runOnUiThread(new SharePostRunnable(this, 1));
                }
                if (twitterThread != null) {
                    try {
                        // Waits at most 15000 ms (15 s) for the Twitter thread before the dialog
                        // is dismissed; the Facebook post is not awaited, and an interrupt just
                        // ends the wait.
                        twitterThread.join(15000);
                    } catch (InterruptedException e) {
                    }
                }
                ((ShareDialogClickListener) this.target).dialog.dismiss();
                return;
            case 17:
                // Kind 17 shows the soft keyboard for the EditText target; with no input method
                // service it does nothing.
                InputMethodManager manager = (InputMethodManager) ((EditText) this.target).getContext().getApplicationContext().getSystemService("input_method");
                if (manager != null) {
                    manager.showSoftInput((EditText) this.target, 0);
                    return;
                }
                return;
            case 18:
                try {
                    // Kind 18 sets the shared loading dialog's text to the target string; any
                    // exception, such as one from a null dialog, is ignored.
                    DefaultRulesHolder.loadingDialog.setMessage((String) this.target);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 19:
                // Kind 19 reconnects the activity recognition client, logging its connection state
                // first and, in debug mode, also writing it to the trigger's record; with no
                // client it does nothing.
                if (((ActivityRecognitionTrigger) this.target).googleApiClient != null) {
                    String message = "ActivityRecognitionTrigger: reconnectGoogleApiClient() called with: m_googleApiClient.isConnected = [" + ((ActivityRecognitionTrigger) this.target).googleApiClient.isConnected() + "], m_googleApiClient.isConnecting = [" + ((ActivityRecognitionTrigger) this.target).googleApiClient.isConnecting() + "]";
                    AppLog.debug(message);
                    if (AppUtils3.isDebugMode()) {
                        ((ActivityRecognitionTrigger) this.target).logRecord(message, -65536, false);
                    }
                    ((ActivityRecognitionTrigger) this.target).connectClient(((ActivityRecognitionTrigger) this.target).googleApiClient);
                    return;
                }
                return;
            case 20:
                // Kind 20 does the same for the fused location client, adding the count of active
                // location triggers to the message.
                if (((LocationTriggerFused) this.target).googleApiClient != null) {
                    String message = "LocationTriggerFused: reconnectGoogleApiClient() called with: mGoogleApiClient.isConnected = [" + ((LocationTriggerFused) this.target).googleApiClient.isConnected() + "], mGoogleApiClient.isConnecting = [" + ((LocationTriggerFused) this.target).googleApiClient.isConnecting() + "], mActiveLocationTriggers = [" + LocationTriggerFused.activeTriggers.get() + "]";
                    AppLog.debug(message);
                    if (AppUtils3.isDebugMode()) {
                        ((LocationTriggerFused) this.target).logRecord(message, -65536, false);
                    }
                    ((LocationTriggerFused) this.target).googleApiClient.connect();
                    return;
                }
                return;
            case 21:
                // Kind 21 fetches a forecast and notifies every pending listener; only the first
                // element of the response array is used, and an empty array gives no callback at
                // all.
                AppLog.debug("Checking for weather update");
                try {
                    String requestUrl = WeatherTrigger2.buildRequestUrl(((WeatherTrigger2) this.target));
                    if (requestUrl != null) {
                        AppLog.debug("Nooly request URL {" + requestUrl + "}");
                        JSONArray requestResponse = new JSONArray(AppUtils.getUrlContent(requestUrl));
                        if (requestResponse.length() > 0) {
                            NoolyResponse noolyResponse = new NoolyResponse(((WeatherTrigger2) this.target), (JSONObject) requestResponse.get(0));
                            if (((WeatherTrigger2) this.target).pendingListeners != null) {
                                Iterator<ForecastListener> it = ((WeatherTrigger2) this.target).pendingListeners.iterator();
                                while (it.hasNext()) {
                                    it.next().onSuccess(noolyResponse);
                                }
                            }
                        }
                    } else {
                        // With a null URL the listeners get no callback and are cleared below.
                        AppLog.log(LogServices.LogSeverity.Warning, "Nooly request URL is null");
                    }
                } catch (NoNetworkException nwEx) {
                    // A missing network and any other error both send onFailure to the pending
                    // listeners, each with its own message.
                    AppLog.warning("Nooly weather service is unavailable (" + nwEx.getMessage() + ")");
                    if (((WeatherTrigger2) this.target).pendingListeners != null) {
                        Iterator<ForecastListener> it = ((WeatherTrigger2) this.target).pendingListeners.iterator();
                        while (it.hasNext()) {
                            it.next().onFailure(AppHelpers.getStringResource(R.string.nooly_fail_reason_no_network_when_accessing_service));
                        }
                    }
                } catch (Exception ex) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error while getting weather from nooly", ex);
                    if (((WeatherTrigger2) this.target).pendingListeners != null) {
                        Iterator<ForecastListener> it = ((WeatherTrigger2) this.target).pendingListeners.iterator();
                        while (it.hasNext()) {
                            it.next().onFailure(AppHelpers.getStringResource(R.string.nooly_fail_reason_unknown));
                        }
                    }
                }
                // Listeners are cleared and the worker thread reference reset whatever the
                // outcome, after any callbacks have run.
                if (((WeatherTrigger2) this.target).pendingListeners != null) {
                    ((WeatherTrigger2) this.target).pendingListeners.clear();
                    ((WeatherTrigger2) this.target).pendingListeners = null;
                }
                ((WeatherTrigger2) this.target).workerThread = null;
                return;
            // Kind 22 marks the sensor trigger launched and cancels its delayed callback before
            // notifying, caching the last event's values under the trigger's key when a context is
            // set.
            case 22:
                ((SensorTrigger) this.target).triggerLaunched = true;
                ((SensorTrigger) this.target).cancelDelayedCallback();
                if (((SensorTrigger) this.target).context != null) {
                    AppUtils2.putCachedValue(((SensorTrigger) this.target).context, ((SensorTrigger) this.target).getLastEventKey(), ((SensorTrigger) this.target).lastEvent.values);
                }
                ((SensorTrigger) this.target).listener.onTriggerLaunched((Trigger) this.target);
                return;
            // Kind 23 checks whether USB is connected and fires the trigger on a matching change.
            case 23:
                // Sticky battery broadcast, read without registering a receiver
                Intent batteryIntent = AppUtils.registerReceiverCompat(AppContextHolder.appContext, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                UsbConnectionStateTrigger receiver = (UsbConnectionStateTrigger) this.target;
                boolean isUsbConnected = UsbConnectionStateTrigger.isUsbConnected(batteryIntent);
                // Fires only when the USB state changed since the last run, trigger data exists,
                // and the new state equals the data's isConnected; e.g. stored false, now true and
                // data expecting true fires, while data expecting false does not.
                if (!(receiver.usbConnected == isUsbConnected || receiver.data == null || isUsbConnected != ((app.trigger2.UsbConnectionStateTrigger) receiver.data).isConnected)) {
                    receiver.listener.onTriggerLaunched(receiver);
                }
                // The new state is stored in every case, so each change is seen once.
                receiver.usbConnected = isUsbConnected;
                return;
            // Kind 24 passes the wear battery trigger straight to its listener.
            case 24:
                ((WearBatteryLevelTrigger) this.target).listener.onTriggerLaunched((Trigger) this.target);
                return;
            case 27:
                // Kind 27 runs when a license check times out: the pending request is cancelled
                // before the timeout handling runs for it.
                Log.i("LicenseChecker", "Check timed out.");
                SecureRandom random = LicenseChecker.secureRandom;
                ((LicenseTimeoutTask) this.target).checker.cancelRequest(((LicenseTimeoutTask) this.target).request);
                LicenseChecker.handleTimeout(((LicenseTimeoutTask) this.target).checker, ((LicenseTimeoutTask) this.target).request);
                return;
            // Kind 28 checks the target RadioButton.
            case 28:
                ((RadioButton) this.target).setChecked(true);
                return;
            default:
                // Each kind without its own case shows the market app not found dialog, reaching
                // the RequiredAppRow's context through the DispatchTask, InstallUrlRunnable and
                // ActionClickListener chain.
                AppHelpers.showErrorDialog(((RequiredAppRow) ((ActionClickListener) ((InstallUrlRunnable) ((DispatchTask) this.target).target).runner.owner).primary).getContext(), AppHelpers.getStringResource(R.string.market_app_not_found));
                return;
        }
    }

    /**
     * The points menu that kind 14 shows for a market rule: a picked item runs its points action
     * from the rule panel's activity.
     */
    @Override
    public void onItemClick(int id) {
        PointsManager.handlePointsAction((Activity) ((RuleTask) ((Dispatcher) this.target).target).panel.getContext(), id);
    }
}
