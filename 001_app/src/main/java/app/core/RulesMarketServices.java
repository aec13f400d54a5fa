/*
 * Wraps the rules market web methods: reading rules, user details, points and ratings, submitting
 * ratings, feedback and purchases, and handling the activity results these flows produce. The
 * user's identity is the email stored under SettingsCollection, so most calls return null or zero
 * or throw UserNotRegisteredException when it is missing. Blocking network work runs through
 * AppUtils web helpers or on background threads and async tasks. The rule editor is opened with
 * request code 1, and handleMarketActivityResult turns that result into an added or updated rule;
 * a cancel there reports failed points using the static pendingPoints.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.Rule;
import DorneRio.Market.UserNotRegisteredException;
import DorneRio.Services.LogServices;
import DorneRio.Services.NoNetworkException;
import DorneRio.Services.WebAccessServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.automation.ui.ActivityResultHandler;
import app.listeners.ActionClickListener;
import app.listeners.DialogCancelListener;
import app.market.RuleWrapper;
import app.market.UserJsonWrapper;
import app.requests.ActivityResultHelper;
import app.support.RuleShareTask;
import app.subscription.FailedDownloadReporter;
import app.tasks.ActionUtils;
import app.tasks2.DispatchTask;
import app.version.Dispatcher;
import app.dispatch.GenericHandler;

import ixriNor.mainPackage.EditRuleActivity;
import ixriNor.mainPackage.MessagesFromServiceToApp;
import ixriNor.mainPackage.RulesManagerNew;
import ixriNor.mainPackage.UserDetailsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client side calls to the rules market server web services.
 */
public abstract class RulesMarketServices {
    /**
     * Points owed for the rule being downloaded; read on editor cancel and passed to
     * reportFailedDownload, which reports nothing unless it is positive.
     */
    public static int pendingPoints;
    public static int pointsCache;

    /**
     * Keeps list order; an empty list gives an empty array.
     */
    public static JSONArray convertArrayListToJson(ArrayList<String> p_arrayList) {
        JSONArray jsonArray = new JSONArray();
        for (String item : p_arrayList) {
            jsonArray.put(item);
        }
        return jsonArray;
    }

    /**
     * Prefers the device ID from PointsManager and falls back to the Android ID; a lookup failure
     * is swallowed, so the result can be null.
     */
    public static String getUserIdentifier(Context p_context) {
        String result = null;
        result = PointsManager.getDeviceId(false);
        if (null == result) {
            try {
                result = Settings.Secure.getString(p_context.getContentResolver(), "android_id");
            } catch (Exception e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Blocks the calling thread until the registration activity's result handler notifies kvSync,
     * so it must not run on the main thread, where that result is delivered. The email is read
     * again afterwards and stays null if the user did not register.
     */
    public static String ensureUserEmail(Activity activity) {
        String email = getUserEmail(activity);
        if (null == email) {
            // prompt for user registration
            Object kvSync = new Object();
            Intent userCreationIntent = new Intent(activity, UserDetailsActivity.class);
            int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(kvSync, 6));
            activity.startActivityForResult(userCreationIntent, requestCode);
            synchronized (kvSync) {
                try {
                    // wait until the registration result arrives
                    kvSync.wait();
                } catch (InterruptedException e) {
                    // ignored
                }
            }
            email = getUserEmail(activity);
        }
        return email;
    }

    /**
     * Sends a GET with a 15 second timeout and no progress dialog; it is not cached, and a missing
     * network throws NoNetworkException to the caller.
     */
    public static JSONObject fetchRecommendedRules(Context context) throws NoNetworkException {
        // provide recommended rules if available
        WebAccessServices.WebAccessRequest.WebMethod method = WebAccessServices.WebAccessRequest.WebMethod.GET;
        WebRequest webRequest = new WebRequest();
        webRequest.timeoutMs = 15000;
        webRequest.webMethod = method;
        webRequest.methodCategory = "DorneRioRulesMarket";
        webRequest.methodName = "getRecommendedRules";
        webRequest.titleId = 0;
        webRequest.messageToShowId = 0;
        webRequest.data = null;
        webRequest.throwNoNetworkException = true;
        webRequest.files = null;
        webRequest.params = null;
        webRequest.url = null;
        webRequest.cacheRequest = false;
        JSONObject json = webRequest.execute(context);
        return json;
    }

    /**
     * Requests one page of 20 rows starting at startRow and appends parsed rules to the caller's
     * list; for startRow 40 it sends StartRow=40 and RowCount=20. It returns the server's
     * TotalRows, or 0 on a null response or any error.
     */
    public static int fetchRulesPage(String methodName, int startRow, ArrayList<RuleWrapper> rules, boolean showProgress) {
        int totalRows = 0;
        Context context = AppContextHolder.appContext;
        String email = getUserEmail(context);
        try {
            // Zero resource ids mean no progress dialog is shown.
            final int titleId = showProgress ? R.string.market_server_action_title_retrieve_rules : 0;
            final int messageId = showProgress ? R.string.market_server_action_message_retrieve_rules : 0;
            JSONObject json = AppUtils.webGetJsonSafe("DorneRioRulesMarket", methodName, titleId, messageId,
                    "StartRow", Integer.toString(startRow),
                    "RowCount", Integer.toString(20),
                    "UserEmail", email);
            if (json != null) {
                // Rules are read only when rows were fetched, but TotalRows is still read, so an
                // empty page still reports the full count. Rules added before a JSON error stay in
                // the list.
                if (json.getInt("FetchedRows") > 0) {
                    JSONArray jsonRulesArray = json.getJSONArray("Rules");
                    for (int i = 0; i < jsonRulesArray.length(); i++) {
                        rules.add(new RuleWrapper(jsonRulesArray.getJSONObject(i)));
                    }
                }
                totalRows = json.getInt("TotalRows");
            }
        } catch (JSONException e) {
            AppLog.error("Error getting value from JSON response {" + methodName + "}", e);
        } catch (Exception e) {
            ActionUtils.logError("Error calling getRules {", methodName, "}", e);
        }
        return totalRows;
    }

    /**
     * Returns the raw response wrapped only when the server says the user is registered;
     * unregistered users and every failure give null.
     */
    public static UserJsonWrapper fetchUserDetails(String email, boolean showProgress) {
        try {
            final int titleId = showProgress ? R.string.market_server_action_title_get_user_details : 0;
            final int messageId = showProgress ? R.string.market_server_action_message_get_user_details : 0;
            JSONObject json = AppUtils.webGetJsonSafe("DorneRioRulesMarket", "getUserDetails", titleId, messageId, "UserEmail", email);
            if (json != null && json.getBoolean("IsUserRegistered")) {
                UserJsonWrapper wrapper = new UserJsonWrapper();
                wrapper.json = json;
                return wrapper;
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error calling getUserDetails", e);
        }
        return null;
    }

    /**
     * Return codes: 0 when no email is stored; the cached preference value when not forced and one
     * was saved (-2 marks never saved); -1 when a background refresh has started and the result
     * will reach finished; -2 when no context is given.
     */
    public static int fetchUserPoints(Context context, boolean p_force, ResultCallback finished) {
        String userEmail = getUserEmail(context);
        if (userEmail == null) {
            return 0;
        }
        if (context != null) {
            int points = (Integer) AppUtils.getPref(context, "SettingsCollection",
                    context.getString(R.string.setting_rules_market_user_account_points), -2);
            if (!p_force && (points != -2)) {
                return points;
            } else {
                // Refresh value from server
                Thread pointsFetchThread = new Thread(new DispatchTask(25, finished, userEmail));
                pointsFetchThread.start();
                return -1;
            }
        }
        return -2;
    }

    /**
     * A null context or an unset preference gives null, which callers treat as not registered.
     */
    public static String getUserEmail(Context context) {
        String email = null;
        if (context != null) {
            email = (String) AppUtils.getPref(context, "SettingsCollection",
                    context.getString(R.string.setting_rules_market_user_account_email), null);
        }
        return email;
    }

    /**
     * Returns a Dispatcher holding the response JSON only when the server reports an existing
     * rating; no rating and any failure give null.
     */
    public static Dispatcher fetchUserRuleRating(long globalRuleId, String email) throws UserNotRegisteredException {
        if (email == null) {
            throw new UserNotRegisteredException();
        }
        try {
            JSONObject getUserRuleRatingResult = AppUtils.webGetJsonSafe("DorneRioRulesMarket", "getUserRuleRating",
                    R.string.market_server_action_title_get_user_rule_rating,
                    R.string.market_server_action_message_get_user_rule_rating,
                    "GlobalRuleId", Long.toString(globalRuleId),
                    "UserEmail", email);
            if (getUserRuleRatingResult != null) {
                if (AppUtils3.getJsonBoolean(getUserRuleRatingResult, "UserHasRating")) {
                    Dispatcher dispatcher = new Dispatcher(14, false);
                    dispatcher.target = getUserRuleRatingResult;
                    return dispatcher;
                }
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Failed to parse JSON response when getting user rule rating", e);
        }

        return null;
    }

    /**
     * Handlers are tried in order: the Facebook callback manager, then the handlers registered
     * with ActivityResultHelper such as the one from ensureUserEmail, and only then request code 1
     * from openRuleEditor. The first that claims the result stops the rest.
     */
    public static void handleMarketActivityResult(final Context p_context, final int p_requestCode,
                                                  final Intent p_data, final int p_resultCode) {
        AppLog.debug("RulesMarketServices.handleMarketActivityResult() called with: p_requestCode = [" +
                p_requestCode + "], p_resultCode = [" + p_resultCode + "], p_data = [" +
                p_data + "], p_context = [" + p_context + "]");
        final boolean resultHandledByFacebookCallback = FacebookService.getCallbackManager().onActivityResult(p_requestCode,
                p_resultCode, p_data);
        AppLog.debug("RulesMarketServices.handleMarketActivityResult() resultHandledByFacebookCallback = [" +
                resultHandledByFacebookCallback + "]");
        if (resultHandledByFacebookCallback) {
            return;
        }
        boolean resultWasHandled = ActivityResultHelper.handleActivityResult(p_requestCode, p_resultCode, p_data);
        AppLog.verbose("RulesMarketServices.handleMarketActivityResult {activityResultWasHandled=" + resultWasHandled + "}");
        if (resultWasHandled) {
            return;
        }

        // Request code 1 is the rule editor opened for a downloaded rule
        if (Activity.RESULT_OK == p_resultCode && 1 == p_requestCode) {

            // An unparsable rule_data extra ends handling with no change and no toast.
            Rule rule = Rule.fromJson(p_data.getStringExtra("rule_data"));
            if (rule == null) {
                return;
            }

            int ruleIndex = p_data.getIntExtra("rule_index", -1);
            int isFromRecommendation = p_data.getIntExtra("is_from_recommendation", -1);

            // When editing an existing rule, its stored ruleId is carried over so updateRule
            // replaces it in place; index -1 appends the rule as new.
            if (ruleIndex > -1 && RulesManagerNew.getRules() != null) {
                rule.ruleId = RulesManagerNew.getRules().get(ruleIndex).ruleId;
            }
            if (ruleIndex > -1) {
                RulesManagerNew.updateRule(ruleIndex, rule);
            } else {
                RulesManagerNew.addRule(rule);
            }
            MessagesFromServiceToApp.sendRefreshRulesMessage(p_context);
            AppHelpers.showToast(p_context.getApplicationContext(), R.string.rule_downloaded_successfully);

            // An absent is_from_recommendation extra defaults to -1, meaning a market download: it
            // gets a magenta download log entry and the share offer, while a recommended rule gets
            // a green created entry only.
            if (isFromRecommendation == -1) {
                rule.addRuleLogRecord(AppHelpers.getStringResource(R.string.rule_log_downloaded_from_market), rule.context, false, Color.MAGENTA);
                // Open dialog asking if user wants to share the rule
                if (Activity.class.isInstance(p_context)) {
                    final Dialog dialog = new Dialog(p_context);
                    dialog.setContentView(R.layout.dlg_share_market_rule);

                    TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
                    if (null != titleView) {
                        titleView.setSingleLine(false);
                    }

                    String message = AppHelpers.getFormattedString(R.string.share_rule_to_gain_points, rule.description);
                    dialog.setTitle(message);
                    final CheckBox chkShareOnFacebook = (CheckBox) dialog.findViewById(R.id.chkShareUploadedRuleToFacebook);
                    // Both share checkboxes start from their saved preferences, defaulting to
                    // checked.
                    chkShareOnFacebook
                            .setChecked((Boolean) AppUtils
                                    .getPref(p_context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_share_on_facebook), true));
                    final CheckBox chkShareOnTwitter = (CheckBox) dialog.findViewById(R.id.chkShareUploadedRuleToTwitter);
                    chkShareOnTwitter
                            .setChecked((Boolean) AppUtils
                                    .getPref(p_context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_share_on_twitter), true));

                    Button shareRuleButton = (Button) dialog.findViewById(R.id.btnShareRuleDlgRight);
                    shareRuleButton.setText(R.string.share_rule);
                    shareRuleButton.setOnClickListener(new ShareDialogClickListener(p_context, chkShareOnFacebook, chkShareOnTwitter, rule, dialog));

                    Button shareRuleLaterButton = (Button) dialog.findViewById(R.id.btnShareRuleDlgLeft);
                    shareRuleLaterButton.setText(R.string.share_rule_later);
                    shareRuleLaterButton.setOnClickListener(new ActionClickListener(p_context, dialog));

                    // One listener is wired to both checkboxes so the share button reacts to
                    // either.
                    ButtonEnabler btnSender = new ButtonEnabler(chkShareOnFacebook, chkShareOnTwitter, shareRuleButton);
                    chkShareOnFacebook.setOnCheckedChangeListener(btnSender);
                    chkShareOnTwitter.setOnCheckedChangeListener(btnSender);
                    dialog.setOnCancelListener(new DialogCancelListener(p_context, 2));
                    dialog.show();
                }
            } else {
                rule.addRuleLogRecord(AppHelpers.getStringResource(R.string.rule_log_rule_created), rule.context, false, Color.GREEN);
            }
        } else if (Activity.RESULT_CANCELED == p_resultCode && 1 == p_requestCode) {
            // A cancel from the rule editor reports the pending points as a failed download before
            // telling the user.
            reportFailedDownload(p_context, pendingPoints);
            AppHelpers.showToast(p_context.getApplicationContext(), R.string.rule_download_canceled_by_user);
        }
    }

    /**
     * Result codes: 0 on success, the server's ErrorCode on rejection, 5 when no email is stored,
     * 6 with no network, and 100 for a null server response or any other error.
     */
    public static int provisionPurchase(Context context, String purchaseAmount, JSONObject json, String signature) {
        int result = 100;
        try {
            String email = getUserEmail(context);
            JSONObject jsonPurchaseDetails = new JSONObject();
            if (email != null) {
                jsonPurchaseDetails.put("UserEmail", email);
                jsonPurchaseDetails.put("Signature", signature);
                // The purchaseAmount argument is sent as PurchaseDataRaw next to the parsed
                // purchase JSON and signature.
                jsonPurchaseDetails.put("PurchaseDataRaw", purchaseAmount);
                jsonPurchaseDetails.put("PurchaseDataJson", json);
                JSONObject provisionResult = AppUtils.webPostJson("DorneRioRulesMarket", "provisionPointsPurchase", jsonPurchaseDetails);
                if (provisionResult != null) {
                    boolean isSuccess = provisionResult.getBoolean("Success");
                    if (isSuccess) {
                        result = 0;
                    } else {
                        int errorCode = provisionResult.getInt("ErrorCode");
                        result = errorCode;
                        AppLog.error("IAP: Error provisioning points purchase to server {" + errorCode + ", " + provisionResult.getString("Error") + "}");
                    }
                }
            } else {
                AppLog.log(LogServices.LogSeverity.Error, "IAP: Can't provision purchase to server since user is not registered to rules market");
                result = 5;
            }
        } catch (NoNetworkException e) {
            result = 6;
            AppLog.log(LogServices.LogSeverity.Error, "IAP: No network provisioning points purchase to server", e);
        } catch (Exception e) {
            result = 100;
            AppLog.log(LogServices.LogSeverity.Error, "IAP: Unexpected error provisioning points purchase to server", e);
        }
        return result;
    }

    /**
     * Reports a canceled download of a rule that required points.
     */
    public static void reportFailedDownload(Context context, int pointsRequiredToDownload) {
        // Zero or negative points report nothing; the report is posted on a new thread so the
        // caller does not wait on the network, and a missing email is only logged.
        try {
            if (pointsRequiredToDownload > 0) {
                String email = RulesMarketServices.getUserEmail(context);
                if (email != null) {
                    JSONObject jsonUserPointsDetails = new JSONObject();
                    jsonUserPointsDetails.put("PointsRequiredToDownload", pointsRequiredToDownload);
                    jsonUserPointsDetails.put("UserEmail", email);
                    Thread failedDownloadThread = new Thread(new FailedDownloadReporter(jsonUserPointsDetails, pointsRequiredToDownload, 4));
                    failedDownloadThread.start();
                } else {
                    AppLog.log(LogServices.LogSeverity.Error, "Error getting user registered email when trying to report failed download");
                }
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error reporting of failed download", e);
        }
    }

    /**
     * Posts the feedback with the current time in milliseconds; cacheRequest is true here, unlike
     * fetchRecommendedRules. JSON and network errors are logged and not passed on.
     */
    public static void sendRuleFeedback(Context context, int recommendationId, int feedback) {
        JSONObject json = new JSONObject();
        try {
            json.put("recommendationId", recommendationId);
            json.put("feedback", feedback);
            json.put("feedbackTimestamp", System.currentTimeMillis());
            WebAccessServices.WebAccessRequest.WebMethod method = WebAccessServices.WebAccessRequest.WebMethod.POST;
            WebRequest webRequest = new WebRequest();
            webRequest.timeoutMs = 15000;
            webRequest.webMethod = method;
            webRequest.methodCategory = "Learn";
            webRequest.methodName = "ruleRecommendationFeedback";
            webRequest.titleId = 0;
            webRequest.messageToShowId = 0;
            webRequest.data = json;
            webRequest.throwNoNetworkException = true;
            webRequest.files = null;
            webRequest.params = null;
            webRequest.url = null;
            webRequest.cacheRequest = true;
            webRequest.execute(context);
        } catch (JSONException | NoNetworkException e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error reporting rule recommendation feedback", e);
        }
    }

    /**
     * Throws before any work when the email is null. The comment and rating come from the
     * dispatcher's JSON target, and the actual post runs in MarketAsyncTask; a failure while
     * preparing reports false to the callback right away.
     */
    public static void submitRuleRating(Dispatcher dispatcher, RuleWrapper wrapper, String email,
                                        Activity activity, GenericHandler callback) throws UserNotRegisteredException {
        if (email == null) {
            throw new UserNotRegisteredException();
        }
        try {
            AsyncTask submissionTask = new MarketAsyncTask(wrapper, callback, activity);
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("UserEmail", email);
            jsonParams.put("GlobalRuleId", wrapper.getGlobalRuleId());
            jsonParams.put("Comment", AppUtils3.getJsonString((JSONObject) dispatcher.target, "Comment"));
            jsonParams.put("Rating", AppUtils3.getJsonInt((JSONObject) dispatcher.target, "Rating"));
            submissionTask.execute(new JSONObject[]{jsonParams});
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error submitting rule user rating", e);
            callback.onRatingSubmitted(false);
        }
    }

    /**
     * Waits at most ten seconds for the share thread; after that the call returns while sharing
     * may still run, so calling it on the main thread can stall the UI for that long.
     */
    public static void shareRuleAndWait(Activity activity, long ruleId, int facebookAndTwitter) {
        Thread thread = new Thread(new RuleShareTask(activity, ruleId, facebookAndTwitter), "ShareRuleThread");
        thread.start();
        // wait for a moment hoping that the post will be shared
        try {
            thread.join(10000L);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error sharing rule to rules market server", e);
        }
    }

    /**
     * A null rule starts nothing; request code 1 is the one handleMarketActivityResult treats as
     * the rule editor.
     */
    public static void openRuleEditor(Activity activity, Rule rule, int ruleIndex) {
        Intent intent = new Intent(activity.getApplicationContext(), EditRuleActivity.class);
        if (null != rule) {
            intent.putExtra("rule_data", rule.toJson());
            intent.putExtra("rule_index", ruleIndex);
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Joins tags with commas and no spaces, so ["a","b"] gives "a,b" and an empty list gives "".
     */
    public static String joinStrings(ArrayList<String> pTags) {
        StringBuilder builder = new StringBuilder();
        for (String tag : pTags) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(tag);
        }
        return builder.toString();
    }
}
