/*
 * Runs one of many small jobs, chosen by the integer kind, and reads each job's inputs from two
 * untyped slots whose types depend on that kind. Several kinds chain by building a new task of
 * another kind that keeps the current task as its argument, so the follow-up can reach the
 * parent's fields: kind 6 starts 8 on a new thread, 8 posts 7 to the UI thread, 14 posts 13, and
 * 12 posts 11. Kinds 8, 12, 14, 19 and 25 fetch from or post to the market server inline and then
 * hand UI work to runOnUiThread or to a callback. Each cast in run() assumes the creator stored
 * the matching types for that kind, and a mismatch throws ClassCastException.
 */
package app.tasks2;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.Rule;
import DorneRio.Market.UserJSONWrapper;
import DorneRio.Market.UserNotRegisteredException;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import app.tasks.FeatureListener;
import app.tasks.BackgroundTask;
import app.tasks.BackgroundTask2;

import app.subscription.SubscriptionCallback;

import actiondata.SendGmailData;

import app.automation.ui.DispatchHandler;
import app.automation.ui.RuleDetailsFragment;

import app.listeners.ActionWebViewClient;
import app.listeners.MarketSearchTask;

import app.version.Dispatcher;

import app.dispatch.GenericHandler;

import app.market.MarketRuleView;
import app.market.MarketRulesScrollView;
import app.market.RuleWrapper;
import app.market.UserJsonWrapper;

import app.core.ActivityLauncher;
import app.data.ActivityResultListener;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppUtils3;
import app.core.GisServices;
import app.core.GmailAction;
import app.core.LicenseResponse;
import app.core.AppLog;
import app.core.MarketAsyncTask;
import app.core.PluginsUpdater;
import app.core.PointsManager;
import app.core.ResultCallback;
import app.core.RulesMarketServices;

import app.requests.ActivityResultHelper;

import app.ui.LockedFeatureView;

import app.trigger.ActivityRecognitionExceptionHandler;
import app.trigger.ActivityRecognitionTrigger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ixriNor.fragments.MarketRulesListFragment;
import ixriNor.mainPackage.AuthorizeTwitterActivity;
import ixriNor.mainPackage.MarketSearchActivity;
import ixriNor.mainPackage.ReferralReceiver;
import ixriNor.mainPackage.SendEmailDummyActivity;
import ixriNor.mainPackage.ShowMarketRuleDetailsActivity;
import ixriNor.mainPackage.UnlockFeaturesActivity;
import ixriNor.mainPackage.UserDetailsActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.SubscriptionRequest;





import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;


import kotlin.coroutines.EmptyCoroutineContext;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

/**
 * Both slots are typed Object so that one Runnable class can carry every job. For example, kind 1
 * expects a Context in target and SendGmailData in argument, while kind 6 expects an ArrayList of
 * rules in target and a MarketSearchTask in argument.
 */
public final class DispatchTask implements Runnable {
    // Selects which of the tasks below run() performs
    public final int kind;
    /**
     * Unlike kind and argument, target is not final and can be reassigned after construction.
     */
    public Object target;
    public final Object argument;

    /**
     * This constructor takes the kind first, then target, then argument.
     */
    public DispatchTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * This constructor takes argument first and kind third. The chaining kinds use it to pass the
     * current task or activity as argument and a fetched value as target.
     */
    public DispatchTask(Object argument, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each case returns, so at most one body runs per call. Kinds that match no earlier switch
        // fall through to the default of the last switch.
        switch (this.kind) {
            case 1:
                // Kind 1: starts SendEmailDummyActivity with the sender, recipients, subject and
                // body as extras. Subject and body are resolved through getDisplayValue against
                // this context, and the sender is taken from the from field's single value.
                Context context = (Context) this.target;
                Intent intent = new Intent(context, SendEmailDummyActivity.class);
                SendGmailData sendGmailData = (SendGmailData) this.argument;
                intent.putExtra("extra_send_email_from", (String) sendGmailData.from.getSingleValue());
                intent.putExtra("extra_send_email_to", sendGmailData.emailRecipients);
                intent.putExtra("extra_send_email_subject", sendGmailData.emailSubject.getDisplayValue(context));
                intent.putExtra("extra_send_email_body", sendGmailData.emailText.getDisplayValue(context));
                // Intent.FLAG_ACTIVITY_NEW_TASK is required when the context that starts the
                // activity is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
        }
        switch (this.kind) {
            case 2:
                ActivityLauncher activityLauncher = (ActivityLauncher) this.target;
                // The getClass() calls here and in later cases discard their result. They only
                // throw NullPointerException when the reference is null.
                activityLauncher.getClass();
                // Kind 2: walks the list of active subscriptions. A null list makes this kind log
                // nothing and do nothing.
                List list = (List) this.argument;
                if (list != null) {
                    AppLog.verbose("Lorvivel active subscriptions (" + list.size() + ")");
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        AppSubscription appSubscription = (AppSubscription) it.next();
                        if (appSubscription != null) {
                            AppLog.verbose("Lorvivel active subscription: " + appSubscription.getEventName() + ":" + appSubscription.getIdentifier());
                            String subscriptionKey = appSubscription.getEventName();
                            // Only entries whose key equals subscribedId are passed on. Null keys
                            // are skipped, and every matching entry triggers its own
                            // subscribeToLorvivelEvent call.
                            if (subscriptionKey != null && subscriptionKey.equals((String) activityLauncher.subscribedId)) {
                                String subscriptionValue = appSubscription.getIdentifier();
                                PluginsUpdater pluginsUpdater = (PluginsUpdater) activityLauncher.updater;
                                pluginsUpdater.getClass();
                                // The static subscribe call receives subscribedId as the key and
                                // the matching subscription's identifier as the value.
                                PluginsUpdater.subscribeToLorvivelEvent((String) activityLauncher.subscribedId, subscriptionValue);
                            }
                        }
                    }
                    return;
                }
                return;
        }
        switch (this.kind) {
            case 3:
                // Kind 3: reports a subscription failure to the callback, always with code 14 and
                // with the event name of the failed request.
                String requestId = ((SubscriptionRequest) this.argument).getEventName();
                ((SubscriptionCallback) this.target).onSubscriptionError(14, requestId);
                return;
        }
        switch (this.kind) {
            case 4:
                // Kind 4: smoothly scrolls the fragment's rule-details ScrollView so that the top
                // edge of the given view group is in view.
                ViewGroup viewGroup = (ViewGroup) this.target;
                RuleDetailsFragment ruleDetailsFragment = (RuleDetailsFragment) this.argument;
                ((ScrollView) ruleDetailsFragment.getView().findViewById(R.id.scrollRuleDetails)).smoothScrollTo(0, viewGroup.getTop());
                return;
        }
        switch (this.kind) {
            case 5:
                // Kind 5: target is the redirect URL that the web view caught during the
                // authorization flow, and argument is the web view client whose target task holds
                // the owning activity and a Twitter client.
                String url = (String) this.target;
                ActionWebViewClient actionWebViewClient = (ActionWebViewClient) this.argument;
                try {
                    BackgroundTask backgroundTask = (BackgroundTask) actionWebViewClient.target;
                    ((AuthorizeTwitterActivity) backgroundTask.owner).getClass();
                    String oauthToken = Uri.parse(url).getQueryParameter("oauth_token");
                    ((AuthorizeTwitterActivity) backgroundTask.owner).getClass();
                    String oauthVerifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                    AppLog.verbose("oauth_token = [" + oauthToken + "], oauth_verifier = [" + oauthVerifier + "]");
                    // Both query parameters must be present. Only the verifier is exchanged for an
                    // access token, and the token and its secret are stored under TWITTER_PREFS
                    // before RESULT_OK is set.
                    if (oauthToken != null && oauthVerifier != null) {
                        AccessToken oAuthAccessToken = ((Twitter) backgroundTask.result).getOAuthAccessToken(oauthVerifier);
                        String token = oAuthAccessToken.getToken();
                        String tokenSecret = oAuthAccessToken.getTokenSecret();
                        AppLog.verbose("twitter token received");
                        AuthorizeTwitterActivity twitterActivity = (AuthorizeTwitterActivity) backgroundTask.owner;
                        AppUtils.setPref(twitterActivity, "TWITTER_PREFS", "TOKEN", token);
                        AppUtils.setPref(twitterActivity, "TWITTER_PREFS", "TOKEN_SECRET", tokenSecret);
                        ((AuthorizeTwitterActivity) backgroundTask.owner).setResult(Activity.RESULT_OK);
                    }
                } catch (Exception e) {
                    // Any failure, including one thrown by the token exchange, is only logged. The
                    // finally block finishes the activity on every path, so the caller sees
                    // RESULT_OK only when both values were saved.
                    AppUtils.logCrashlyticsError("Error fetching twitter access token", e);
                } finally {
                    ((AuthorizeTwitterActivity) ((BackgroundTask) actionWebViewClient.target).owner).finish();
                }
                return;
        }
        switch (this.kind) {
            case 6:
                // Kind 6: shows a page of search results. The ArrayList of rules is in target, and
                // argument carries the activity and the starting row of this page.
                MarketSearchTask marketSearchTask = (MarketSearchTask) this.argument;
                int startRow = marketSearchTask.startRow;
                MarketSearchActivity marketSearchActivity = marketSearchTask.activity;
                // The account header is fetched only for the first page (startRow 0) and only
                // while the no-network layout is hidden. The fetch runs as kind 8 on its own
                // thread with the activity as argument and the email as target.
                if (startRow == 0) {
                    if (marketSearchActivity.noNetworkLayout.getVisibility() != View.VISIBLE) {
                        marketSearchActivity.getClass();
                        String userEmail = RulesMarketServices.getUserEmail(marketSearchActivity);
                        if (userEmail != null) {
                            DispatchTask fetchUserTask = new DispatchTask(marketSearchActivity, userEmail, 8, false);
                            new Thread(fetchUserTask).start();
                        }
                    }
                }
                // While the no-network layout is visible, no results are shown and the search form
                // stays as it is.
                if (marketSearchActivity.noNetworkLayout.getVisibility() != View.VISIBLE) {
                    marketSearchActivity.searchParametersContainer.setVisibility(View.GONE);
                    marketSearchActivity.searchResultsContainer.setVisibility(View.VISIBLE);
                    // The results list is built once and kept in searchResults. Later pages, such
                    // as one with startRow 20, skip this block and only append through addRules.
                    if (marketSearchActivity.searchResults == null) {
                        MarketRulesListFragment.MarketRulesListMode marketRulesListMode = MarketRulesListFragment.MarketRulesListMode.SearchResults;
                        // Build the search results list and wire up its child views
                        MarketRulesScrollView marketRulesScrollView = new MarketRulesScrollView(marketSearchActivity);
                        // The new list starts with a shown count of zero. Its child views are
                        // looked up right after the layout is inflated into it, and the Show More
                        // button is wired back to the activity as its click listener.
                        marketRulesScrollView.shownCount = 0;
                        View.inflate(marketSearchActivity, R.layout.view_market_rules_list, marketRulesScrollView);
                        marketRulesScrollView.emptyMessage = (TextView) marketRulesScrollView.findViewById(R.id.txtNoRulesFromMarketMessage);
                        marketRulesScrollView.resultsContainer = (LinearLayout) marketRulesScrollView.findViewById(R.id.layoutMarketRules);
                        marketRulesScrollView.contentLayout = (RelativeLayout) marketRulesScrollView.findViewById(R.id.layoutShowMoreResultButtonContainer);
                        marketRulesScrollView.showMoreButton = (Button) marketRulesScrollView.findViewById(R.id.btnShowMoreResult);
                        marketRulesScrollView.progressBar = (ProgressBar) marketRulesScrollView.findViewById(R.id.pgnLoadMoreRules);
                        marketRulesScrollView.mode = marketRulesListMode;
                        AppUtils3.applyTypefaceRecursive(marketRulesScrollView);
                        marketSearchActivity.searchResults = marketRulesScrollView;
                        marketSearchActivity.searchResultsContainer.addView(marketRulesScrollView);
                        ((Button) marketSearchActivity.searchResults.findViewById(R.id.btnShowMoreResult)).setOnClickListener(marketSearchActivity);
                    }
                    marketSearchActivity.searchResults.addRules((ArrayList) this.target, null);
                    return;
                }
                return;
            case 7:
                // Kind 7: runs on the UI thread after kind 8. Its argument is that kind 8 task,
                // whose own argument is the search activity, and target holds the fetched user.
                DispatchTask parentTask = (DispatchTask) this.argument;
                UserJsonWrapper user = (UserJsonWrapper) this.target;
                ((MarketSearchActivity) parentTask.argument).marketHeader.setAccountInfo(user.getScore(), user.getEmail(), user.getNickname());
                ((MarketSearchActivity) parentTask.argument).marketHeader.setVisibility(View.VISIBLE);
                return;
            case 8:
                // Kind 8: fetches the user's details for the email in target on the current worker
                // thread. On success it posts kind 7 to the UI thread with this task as argument;
                // a null result leaves the header hidden.
                UserJsonWrapper userDetails = RulesMarketServices.fetchUserDetails((String) this.target, true);
                if (userDetails != null) {
                    DispatchTask showHeaderTask = new DispatchTask(this, userDetails, 7, false);
                    ((MarketSearchActivity) this.argument).runOnUiThread(showHeaderTask);
                    return;
                }
                return;
        }
        switch (this.kind) {
            case 9:
                // Kind 9: replaces the activity's content with a MarketRuleView for the wrapped
                // rule, with its extended details toggled. The activity comes from the load task's
                // target.
                BackgroundTask2 loadTask = (BackgroundTask2) this.argument;
                RuleWrapper ruleWrapper = (RuleWrapper) this.target;
                ShowMarketRuleDetailsActivity showMarketRuleDetailsActivity = (ShowMarketRuleDetailsActivity) loadTask.target;
                showMarketRuleDetailsActivity.getClass();
                MarketRuleView marketRuleView = new MarketRuleView(showMarketRuleDetailsActivity, ruleWrapper);
                marketRuleView.toggleExtendedDetails();
                ShowMarketRuleDetailsActivity ruleDetailsActivity = (ShowMarketRuleDetailsActivity) loadTask.target;
                ruleDetailsActivity.setContentView(marketRuleView);
                Rule rule = ruleWrapper.rule;
                String title;
                // When the wrapper has no rule, the title is set to null.
                if (rule != null) {
                    title = rule.description;
                } else {
                    title = null;
                }
                ruleDetailsActivity.setTitle(title);
                return;
            case 10:
                // Kind 10: target is a Hashtable that maps a feature to its points. Each
                // LockedFeatureView child of the features list gets the value stored under its own
                // feature and is then redrawn and laid out again.
                DispatchHandler dispatchHandler = (DispatchHandler) this.argument;
                try {
                    AppLog.debug("getPointsFromServerTask.setUnlockedFeaturesPoints(B" + Thread.currentThread().getId() + ")");
                    for (int i = 0; i < ((UnlockFeaturesActivity) dispatchHandler.target).featuresList.getChildCount(); i++) {
                        View childAt = ((UnlockFeaturesActivity) dispatchHandler.target).featuresList.getChildAt(i);
                        if (LockedFeatureView.class.isInstance(childAt)) {
                            LockedFeatureView lockedFeatureView = (LockedFeatureView) childAt;
                            // Children that are not LockedFeatureView are skipped. Any exception
                            // thrown while updating is logged and stops the loop, which can leave
                            // later views unchanged.
                            lockedFeatureView.points = (Integer) ((Hashtable) this.target).get(lockedFeatureView.feature);
                            lockedFeatureView.invalidate();
                            lockedFeatureView.requestLayout();
                        }
                    }
                } catch (Exception e) {
                    AppLog.debug("getPointsFromServerTask.setUnlockedFeaturesPoints(C" + Thread.currentThread().getId() + ")");
                    AppLog.log(LogServices.LogSeverity.Error, "Error setting points of unlocked service (UI)", e);
                }
                return;
            case 11:
                // Kind 11: runs on the UI thread after kind 12. Target is the LicenseResponse that
                // kind 12 built, and argument is that kind 12 task, whose argument is the activity
                // and whose target is the user.
                LicenseResponse licenseResponse = (LicenseResponse) this.target;
                // A set isRetryable flag leads to saving the user's email, date of birth and
                // gender to SettingsCollection and closing with RESULT_OK. Otherwise the
                // registration-failed error is shown and the activity stays open.
                if (licenseResponse.isRetryable) {
                    Context context = (UserDetailsActivity) ((DispatchTask) this.argument).argument;
                    String emailKey = context.getString(R.string.setting_rules_market_user_account_email);
                    AppUtils.setPref(context, "SettingsCollection", emailKey, ((UserJsonWrapper) ((DispatchTask) this.argument).target).getEmail());
                    // A missing date of birth removes the stored preference so that an earlier
                    // value does not linger. A present date is stored as epoch milliseconds from
                    // getTime().
                    if (((UserJsonWrapper) ((DispatchTask) this.argument).target).getDateOfBirth() == null) {
                        AppUtils.removePref((UserDetailsActivity) ((DispatchTask) this.argument).argument, "SettingsCollection", ((UserDetailsActivity) ((DispatchTask) this.argument).argument).getString(R.string.setting_rules_market_user_date_of_birth));
                    } else {
                        AppUtils.setPref((UserDetailsActivity) ((DispatchTask) this.argument).argument, "SettingsCollection", ((UserDetailsActivity) ((DispatchTask) this.argument).argument).getString(R.string.setting_rules_market_user_date_of_birth), ((UserJsonWrapper) ((DispatchTask) this.argument).target).getDateOfBirth().getTime());
                    }
                    // Gender is stored as its enum ordinal, which is the same numbering that kind
                    // 13 reads back when it sets the radio buttons.
                    AppUtils.setPref((UserDetailsActivity) ((DispatchTask) this.argument).argument, "SettingsCollection", ((UserDetailsActivity) ((DispatchTask) this.argument).argument).getString(R.string.setting_rules_market_user_gender), ((UserJsonWrapper) ((DispatchTask) this.argument).target).getGender().ordinal());
                    // The message is chosen in order. Non-null signedData is shown as it is.
                    // Otherwise isCached picks the "points added" text and a positive responseCode
                    // picks the "with points" text, each formatted with responseCode. Otherwise
                    // the plain success toast is shown.
                    if (licenseResponse.signedData != null) {
                        AppHelpers.showToastMessage(((UserDetailsActivity) ((DispatchTask) this.argument).argument).getApplicationContext(), licenseResponse.signedData, false);
                    } else if (licenseResponse.isCached) {
                        AppHelpers.showToastMessage(((UserDetailsActivity) ((DispatchTask) this.argument).argument).getApplicationContext(), AppHelpers.getFormattedString(R.string.user_registration_succeeded_points_added, (Object) Integer.valueOf(licenseResponse.responseCode)), false);
                    } else if (licenseResponse.responseCode > 0) {
                        AppHelpers.showToastMessage(((UserDetailsActivity) ((DispatchTask) this.argument).argument).getApplicationContext(), AppHelpers.getFormattedString(R.string.user_registration_succeeded_with_points, (Object) Integer.valueOf(licenseResponse.responseCode)), false);
                    } else {
                        AppHelpers.showToast(((UserDetailsActivity) ((DispatchTask) this.argument).argument).getApplicationContext(), R.string.user_registration_succeeded);
                    }
                    ((UserDetailsActivity) ((DispatchTask) this.argument).argument).setResult(Activity.RESULT_OK);
                    ((UserDetailsActivity) ((DispatchTask) this.argument).argument).finish();
                    return;
                }
                AppHelpers.showErrorFromResource(((UserDetailsActivity) ((DispatchTask) this.argument).argument).getApplicationContext(), R.string.user_registration_failed);
                return;
            case 12:
                // Kind 12: registers the user with the server from a worker thread. Target is the
                // user's JSON wrapper, and argument is the details activity.
                Activity activity = (UserDetailsActivity) this.argument;
                UserJsonWrapper userJsonWrapper2 = (UserJsonWrapper) this.target;
                LicenseResponse licenseResponse2 = null;
                try {
                    // Before posting, the request JSON gets the referral parameters, a DeviceId
                    // when an identifier exists, and a PromoCode when a stored one exists. A
                    // failed put is logged and registration continues without that field.
                    userJsonWrapper2.setParams(ReferralReceiver.loadReferralParams(activity));
                    String userIdentifier = RulesMarketServices.getUserIdentifier(activity);
                    JSONObject jSONObject = userJsonWrapper2.json;
                    try {
                        if (userIdentifier != null) {
                            jSONObject.put("DeviceId", userIdentifier);
                        }
                    } catch (JSONException e) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error setting device id in JSON", e);
                    }
                    // The promo code is read from the "code" entry of the stored table. A missing
                    // table or entry sends no PromoCode.
                    Hashtable promoCodes = PointsManager.loadPromoCodes();
                    String promoCode = null;
                    if (promoCodes != null) {
                        promoCode = (String) promoCodes.get("code");
                    }
                    if (promoCode != null) {
                        try {
                            userJsonWrapper2.json.put("PromoCode", promoCode);
                        } catch (JSONException e) {
                            AppLog.log(LogServices.LogSeverity.Error, "Error setting promo code in JSON", e);
                        }
                    }
                    // A null reply from the post becomes a failed response with no message and
                    // zero points.
                    JSONObject response = AppUtils.webPostJsonSafe("DorneRioRulesMarket", "registerUser", R.string.market_server_action_title_register_user, R.string.market_server_action_message_register_user, jSONObject);
                    if (response != null) {
                        // getBoolean throws when RegistrationSuccess is missing. The outer catch
                        // then turns that into the same failed response.
                        boolean registered = response.getBoolean("RegistrationSuccess");
                        String customMessage = response.optString("CustomMessage", null);
                        if (registered) {
                            int points = 0;
                            boolean pointsAdded = false;
                            if (response.has("Features")) {
                                JSONArray features = response.getJSONArray("Features");
                                // The unlocked features are joined with a trailing separator, so
                                // ["a","b"] is stored as "a|b|" and an empty array is stored as an
                                // empty string.
                                String unlockedFeatures = "";
                                for (int i = 0; i < features.length(); i++) {
                                    unlockedFeatures = unlockedFeatures + features.getString(i) + "|";
                                }
                                AppLog.verbose("Unlocked features [" + unlockedFeatures + "]");
                                AppUtils.setPref(activity, "SettingsCollection", AppContextHolder.appContext.getString(R.string.setting_unlock), unlockedFeatures);
                            }
                            // LastMsgSeq is saved only when the key is present and not JSON null.
                            if (response.has("LastMsgSeq") && !response.isNull("LastMsgSeq")) {
                                int lastMessageSeq = response.getInt("LastMsgSeq");
                                AppUtils.setPref(activity, "SettingsCollection", AppContextHolder.appContext.getString(R.string.setting_last_server_message_seq), lastMessageSeq);
                            }
                            // PointsAdded takes precedence over InitialPoints. For example, a
                            // reply with PointsAdded 50 and InitialPoints 100 yields 50 with the
                            // added flag set, and a reply with neither yields 0.
                            if (response.has("PointsAdded")) {
                                points = response.getInt("PointsAdded");
                                pointsAdded = true;
                            } else if (response.has("InitialPoints")) {
                                points = response.getInt("InitialPoints");
                            }
                            // The constructor gets the server's custom message, the point count,
                            // the registration result and whether points were added.
                            licenseResponse2 = new LicenseResponse(customMessage, points, true, pointsAdded);
                        } else {
                            licenseResponse2 = new LicenseResponse(customMessage, 0, false, false);
                        }
                    } else {
                        licenseResponse2 = new LicenseResponse(null, 0, false, false);
                    }
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error registering user", e);
                    licenseResponse2 = new LicenseResponse(null, 0, false, false);
                }
                // Kind 11 is always posted, even after an exception, so the activity always gets
                // either a success or a failure outcome.
                activity.runOnUiThread(new DispatchTask(this, licenseResponse2, 11, false));
                return;
            case 13:
                // Kind 13: fills the details form on the UI thread with what kind 14 fetched.
                // Target may be null when no account was found.
                DispatchTask parentTask = (DispatchTask) this.argument;
                Spinner spinner = (Spinner) ((UserDetailsActivity) parentTask.argument).findViewById(R.id.spinUserCountry);
                UserDetailsActivity userDetailsActivity = (UserDetailsActivity) parentTask.argument;
                UserJsonWrapper existingUser = (UserJsonWrapper) this.target;
                boolean useDetectedCountry = true;
                int selection = 0;
                int detectedIndex = 0;
                boolean hasUserDetails = true;
                // An existing user prefills the nickname, promo code, gender, date of birth and
                // country. The promo field is disabled whether or not a code was stored.
                if (existingUser != null) {
                    userDetailsActivity.autoFillNickname = false;
                    ((EditText) userDetailsActivity.findViewById(R.id.txtNickname)).setText(existingUser.getNickname());
                    int countryIndex = GisServices.getCountryIndex(userDetailsActivity, AppUtils3.getJsonString(existingUser.json, "CountryCode"));
                    String userPromoCode = AppUtils3.getJsonString(existingUser.json, "PromoCode");
                    EditText promoCodeInput = (EditText) userDetailsActivity.findViewById(R.id.txtPromoCode);
                    promoCodeInput.setEnabled(false);
                    if (userPromoCode != null) {
                        promoCodeInput.setText(userPromoCode);
                    }
                    UserJSONWrapper.Gender gender = existingUser.getGender();
                    RadioButton maleButton = (RadioButton) userDetailsActivity.findViewById(R.id.optGenderMale);
                    RadioButton femaleButton = (RadioButton) userDetailsActivity.findViewById(R.id.optGenderFemale);
                    // Ordinal 0 checks male, 1 checks female, 2 clears both, and any other ordinal
                    // leaves the buttons untouched.
                    int ordinal = gender.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                maleButton.setChecked(false);
                                femaleButton.setChecked(false);
                            }
                        } else {
                            femaleButton.setChecked(true);
                        }
                    } else {
                        maleButton.setChecked(true);
                    }
                    Date dateOfBirth = existingUser.getDateOfBirth();
                    // A missing date of birth unchecks the checkbox, but setDateOfBirth is still
                    // called with that null.
                    if (dateOfBirth == null) {
                        ((CheckBox) userDetailsActivity.findViewById(R.id.chkUseDateOfBirth)).setChecked(false);
                    }
                    userDetailsActivity.setDateOfBirth(dateOfBirth);
                    selection = countryIndex;
                    useDetectedCountry = false;
                } else {
                    hasUserDetails = false;
                }
                // Country detection runs only when no user was found. A null or empty detected
                // code leaves the selection at index 0, and the date of birth is cleared as well.
                if (useDetectedCountry) {
                    String countryCode = GisServices.getCountryCode(userDetailsActivity);
                    if (countryCode != null && countryCode.length() > 0) {
                        detectedIndex = GisServices.getCountryIndex(userDetailsActivity, countryCode);
                    }
                    if (!hasUserDetails) {
                        userDetailsActivity.setDateOfBirth(null);
                    }
                    selection = detectedIndex;
                }
                spinner.setSelection(selection);
                return;
            case 14:
                // Kind 14: fetches the user for the email in target on the worker thread. It posts
                // kind 13 with whatever came back, null included, to the activity's UI thread.
                UserDetailsActivity userActivity = (UserDetailsActivity) this.argument;
                DispatchTask fillFormTask = new DispatchTask(this, RulesMarketServices.fetchUserDetails((String) this.target, true), 13, false);
                userActivity.runOnUiThread(fillFormTask);
                return;
        }
        switch (this.kind) {
            case 19:
                // Kind 19: looks up the current user's rating for the rule shown in the
                // MarketRuleView. It posts a FeatureListener with that rating and the email to the
                // UI thread.
                Activity activity = (Activity) this.target;
                try {
                    String userEmail = RulesMarketServices.ensureUserEmail(activity);
                    if (userEmail != null) {
                        activity.runOnUiThread(new FeatureListener(this, RulesMarketServices.fetchUserRuleRating(((MarketRuleView) this.argument).ruleItem.getGlobalRuleId(), userEmail), userEmail));
                        return;
                    }
                    return;
                } catch (UserNotRegisteredException unused) {
                    return;
                }
        }
        switch (this.kind) {
            case 20:
                Context context = (Context) this.target;
                String peerId = (String) AppUtils2.getCachedValue(context, "connected_android_wear_peer_id");
                if (peerId != null) {
                    Uri dataUri = new Uri.Builder().scheme("wear").authority(peerId).path("/DorneRio/wearable/gestures/recorded").build();
                    // The read is asynchronous, and its result is handled by the Dispatcher built
                    // with this task and 16. With no cached peer, nothing is requested.
                    Wearable.getDataClient(context).getDataItem(dataUri).addOnCompleteListener(new Dispatcher(this, 16));
                    return;
                }
                return;
        }
        switch (this.kind) {
            case 21:
                // Kind 21 works like kind 20 but reads the battery-level data item, and a
                // GenericHandler built with 16 handles the result.
                Context context = (Context) this.target;
                String peerId = (String) AppUtils2.getCachedValue(context, "connected_android_wear_peer_id");
                if (peerId != null) {
                    Uri dataUri = new Uri.Builder().scheme("wear").authority(peerId).path("/DorneRio/Trigger/BatteryLevel").build();
                    Wearable.getDataClient(context).getDataItem(dataUri).addOnCompleteListener(new GenericHandler(this, 16));
                    return;
                }
                return;
        }
        switch (this.kind) {
            case 22:
                // Kind 22: sends the email described by the action, with the string in target as
                // the final argument to the send helper.
                GmailAction gmailAction = (GmailAction) this.argument;
                try {
                    AppUtils2.sendXOAuthEmail(gmailAction.recipient, gmailAction.subject, gmailAction.body, gmailAction.subjectDescription, (String) this.target);
                    return;
                } catch (Exception e) {
                    // On failure, a toast is also shown through the application context, naming
                    // the recipient and the subject description.
                    AppLog.log(LogServices.LogSeverity.Error, "Error sending email (1)", e);
                    AppHelpers.showToastMessage(AppContextHolder.appContext, AppHelpers.getFormattedString(R.string.rule_log_action_failed_unknown_reason, AppHelpers.getFormattedString(R.string.action_desc_send_gmail_action, gmailAction.recipient, gmailAction.subjectDescription)), false);
                    return;
                }
        }
        switch (this.kind) {
            case 23:
                try {
                    // Kind 23: shows the string in argument as a long toast through the
                    // application context. Errors are logged, not thrown.
                    Toast.makeText(((Context) this.target).getApplicationContext(), (String) this.argument, Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "MessageService.showToastMessage.Handler", e);
                    return;
                }
        }
        switch (this.kind) {
            case 24:
                // Kind 24: shows the string in argument through the shared toast helper, on the
                // activity in target.
                AppHelpers.showToastMessage((Activity) this.target, (String) this.argument, false);
                return;
        }
        switch (this.kind) {
            case 25:
                // Kind 25: onFinished is called before the fetch, and the status is reported
                // afterwards. The status is the fetched user's score, or -2 when no user was
                // returned for the email in argument.
                ResultCallback resultCallback = (ResultCallback) this.target;
                resultCallback.onFinished();
                UserJsonWrapper fetchedUser = RulesMarketServices.fetchUserDetails((String) this.argument, false);
                if (fetchedUser != null) {
                    resultCallback.onStatus(fetchedUser.getScore());
                    return;
                } else {
                    resultCallback.onStatus(-2);
                    return;
                }
        }
        switch (this.kind) {
            case 26:
                // Kind 26: passes the Boolean in target to the rating handler that the async task
                // keeps in its extra field.
                MarketAsyncTask marketAsyncTask = (MarketAsyncTask) this.argument;
                ((GenericHandler) marketAsyncTask.extra).onRatingSubmitted((Boolean) this.target);
                return;
        }
        switch (this.kind) {
            case 27:
                // Kind 27: the listener is registered first so that the returned request code
                // routes the authorization activity's result back to it.
                int requestCode = ActivityResultHelper.addHandler((ActivityResultListener) this.target);
                Activity activity = (Activity) this.argument;
                activity.startActivityForResult(new Intent(activity, AuthorizeTwitterActivity.class), requestCode);
                return;
        }
        switch (this.kind) {
            default:
                // Looper.prepare throws if the thread already has a Looper, so this branch must
                // run on a thread that has none. Any kind without its own case, including values
                // below 0, ends up here.
                Looper.prepare();
                // An exception handler that wraps the thread's current one is installed only when
                // that handler is not already an ActivityRecognitionExceptionHandler, so repeated
                // runs on the same thread do not stack wrappers.
                Thread currentThread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = currentThread.getUncaughtExceptionHandler();
                if (!(uncaughtExceptionHandler instanceof ActivityRecognitionExceptionHandler)) {
                    ActivityRecognitionTrigger activityRecognitionTrigger = (ActivityRecognitionTrigger) this.argument;
                    currentThread.setUncaughtExceptionHandler(new ActivityRecognitionExceptionHandler(activityRecognitionTrigger, uncaughtExceptionHandler));
                }
                AppLog.debug("Activity Recognition Connecting GoogleApiClient... [" + ActivityRecognitionTrigger.triggerCount + "]");
                ((GoogleApiClient) this.target).connect();
                return;
        }
    }
}
