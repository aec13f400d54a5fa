/*
 * Runs one of several background jobs on a single AsyncTask, with the mode field picking the
 * branch in each of onPreExecute, doInBackground and onPostExecute. The result field carries state
 * across those phases. A constructor or onPreExecute fills it on the UI thread, doInBackground
 * reads it, and modes 4 and 5 clear it once onPostExecute has used it. Each branch casts owner and
 * result to the types that mode expects, so the constructor used must match the mode. Modes 2, 4
 * and 5 depend on onPreExecute having run first, which AsyncTask.execute ensures.
 */
package app.tasks;

import DorneRio.Services.PluginsServices;
import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Services.NoNetworkException;
import DorneRio.mainPackage.R;

import actiondata.OpenUrlData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import app.core.AppInfo;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.core.PointsManager;
import app.core.RulesMarketServices;
import app.data.RuleActionCallback;
import app.listeners.ActionWebViewClient;
import app.trigger.RuleTask;
import app.ui.RequiredAppRow;
import app.ui.RuleListItemView;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.mainPackage.AuthorizeTwitterActivity;
import ixriNor.mainPackage.UnlockFeaturesActivity;
import ixriNor.mainPackage.UploadRuleActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuthSupport;
import twitter4j.conf.ConfigurationBuilder;

/**
 * One AsyncTask serving several jobs, chosen by mode. owner and result change meaning per mode: 0
 * opens a URL (OpenUrlAction, OpenUrlData), 1 gets a Twitter authorization URL
 * (AuthorizeTwitterActivity), 2 redeems a promo code (UnlockFeaturesActivity), 3 refreshes the
 * plugin list (TableLayout, Activity), 4 loads app details (RequiredAppRow), and any other value
 * fetches the user email (RuleListItemView).
 */
public final class BackgroundTask extends AsyncTask {
    /**
     * Final, so a task stays bound to one target for its whole life. Each branch casts it without
     * a type check, so a mode that does not match the target throws ClassCastException.
     */
    public final Object owner;
    /**
     * Mutable and shared between the three phases. It holds the input set before the work starts:
     * URL data, an activity, the promo code text or a context. In mode 1 it instead holds the
     * Twitter instance created in the background.
     */
    public Object result;
    public final int mode;

    /**
     * Mode 3 constructor. The activity supplies the cache directory and the plugin package list,
     * and the table is reconciled against that list in onPostExecute.
     */
    public BackgroundTask(Activity activity, TableLayout appsList) {
        super();
        mode = 3;
        result = activity;
        this.owner = appsList;
    }

    @Override
    public final Object doInBackground(Object[] voids) {
        switch (this.mode) {
            case 0:
                voids = (Void[])voids;
                OpenUrlAction action = (OpenUrlAction) owner;
                // Names the pool thread for logs and thread dumps. AsyncTask reuses its threads,
                // so the name stays until another job renames it.
                Thread.currentThread().setName("OpenURLActionAsyncTask");
                // Failure is returned rather than thrown: null on success, otherwise an
                // ActionFailedException. OpenUrlAction.run can then rethrow it on its own thread
                // after get().
                Object exception = null;
                try {
                    // The response body is fetched and discarded; only whether the request
                    // succeeds matters.
                    AppUtils.getUrlContent(((OpenUrlData) result).urlToOpen);
                } catch (NoNetworkException e) {
                    AppLog.log(LogServices.LogSeverity.Warning, "No network while executing OpenURLAction in the background", e);
                    exception = new ActionFailedException(action, AppHelpers.getStringResource(R.string.action_failed_reason_no_network));
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error executing OpenURLAction in the background", e);
                    exception = new ActionFailedException(action);
                }
                return exception;
            case 1:
                voids = (Void[])voids;
                ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
                configurationBuilder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
                configurationBuilder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
                TwitterFactory twitterFactory = new TwitterFactory(configurationBuilder.build());
                // The Twitter instance is kept in result so it outlives this method, while only
                // the authorization URL is returned to onPostExecute.
                this.result = twitterFactory.getInstance();
                try {
                    return ((OAuthSupport) this.result).getOAuthRequestToken("https://localhost").getAuthorizationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return null;
                }
            case 2:
                voids = (Void[])voids;
                Thread.currentThread().setName("RedeemPromoCodeAsyncTask");
                JSONObject result2 = null;
                try {
                    // The request always carries DeviceId and PromoCode, and carries UserEmail
                    // only when one is known. The promo code is the text that onPreExecute copied
                    // from the input field.
                    String deviceID = PointsManager.getDeviceId(true);
                    String userEmail = RulesMarketServices.getUserEmail((UnlockFeaturesActivity) this.owner);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("DeviceId", deviceID);

                    if (userEmail != null) {
                        jsonObject.put("UserEmail", userEmail);
                    }
                    jsonObject.put("PromoCode", this.result);
                    // Any exception, including JSON errors, leaves result2 null, and onPostExecute
                    // reports that with the generic failure toast.
                    result2 = AppUtils.webPostJsonSafe("PromoCode", "redeemPromoCode",
                            R.string.redeem_promo_code_title,
                            R.string.redeem_promo_code_message,
                            jsonObject);
                } catch (Exception e4) {
                    AppLog.error("Error redeeming promo code (" + this.result + ")", e4);
                }
                return result2;
            case 3:
                // Every failure is logged as a warning and leaves pluginsStored false, so
                // onPostExecute leaves the table untouched.
                LogServices.LogSeverity severity = LogServices.LogSeverity.Warning ;
                boolean pluginsStored = false ;
                Thread.currentThread().setName("RefreshPluginsFromServerAsyncTask");
                try {
                    JSONObject plugins = AppUtils.webGetJson("Plugins", "getPluginsList", 0, 0, true);
                    if (plugins != null) {
                        AppLog.debug(plugins.toString());
                        File dataDir = ((Activity)result).getCacheDir() ;
                        File pluginsFile = new File(dataDir, "plugins") ;
                        // Overwrites the cache file named plugins with the array elements joined
                        // by commas, with strings quoted, e.g. ["x","y"] is written as "x","y". If
                        // the file can neither be found nor created, nothing is stored.
                        if (pluginsFile.exists() || pluginsFile.createNewFile()){
                            JSONArray pluginsArray = plugins.getJSONArray("Plugins") ;
                            if (pluginsArray != null) {
                                FileWriter fw = new FileWriter(pluginsFile);
                                fw.write(pluginsArray.join(","));
                                fw.close();
                                pluginsStored = true ;
                            }
                        }
                    }
                } catch (NoNetworkException e) {
                    AppLog.log(severity, "No network while getting plugins list");
                } catch (JSONException e) {
                    AppLog.log(severity, "Error parsing plugins list response", e);
                } catch (IOException e) {
                    AppLog.log(severity, "Error storing cached plugins list response", e);
                } catch (Exception e) {
                    AppLog.log(severity, "Unexpected error handling plugins list response", e);
                }
                return pluginsStored;
            case 4:
                voids = (Void[])voids;
                Thread.currentThread().setName("GetAppDataAsyncTask");
                AppLog.debug("doInBackground(" + Thread.currentThread().getId() + ")");
                RequiredAppRow requiredAppRow = (RequiredAppRow) owner;
                // Refreshes the cached details from the server, then returns them read back from
                // the cache, so the value returned is always the cached copy.
                AppUtils.cacheAppDetailsFromServer((Context) result, requiredAppRow.packageName, true);
                return AppUtils.getCachedAppDetails((Context) result,
                        requiredAppRow.packageName, true, false);
            default:
                voids = (Void[])voids;
                // Uses the activity that onPreExecute stored in result. The returned email, which
                // may be null, drives onPostExecute mode 5.
                return RulesMarketServices.ensureUserEmail((Activity) result);
        }
    }

    @Override
    public void onPostExecute(Object o) {
        // i stays 0 throughout. It is the ActionWebViewClient argument in mode 1 and the starting
        // row index for the matching scan in mode 3.
        int i = 0;
        switch (this.mode) {
            case 1:
                AppLog.debug("AuthorizeTwitterActivity.onPostExecute() called with: authorizationURL = [" + o + "]");
                AuthorizeTwitterActivity authorizeTwitterActivity = (AuthorizeTwitterActivity) this.owner;
                // A null URL means the token request failed, so the authorization activity is
                // closed.
                if (o == null) {
                    authorizeTwitterActivity.finish();
                    return;
                }
                WebView webView = (WebView) authorizeTwitterActivity.findViewById(R.id.webView);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new ActionWebViewClient(this, i));
                webView.loadUrl((String) o);
                return;
            case 2:
                JSONObject jSONObject = (JSONObject) o;
                UnlockFeaturesActivity unlockFeaturesActivity = (UnlockFeaturesActivity) this.owner;
                // The code saved on success is read again from the input field here, not taken
                // from the value captured in onPreExecute.
                String code = unlockFeaturesActivity.promoCodeInput.getText().toString();
                if (jSONObject == null) {
                    AppHelpers.showToast(unlockFeaturesActivity, R.string.redeem_promo_code_failed_message);
                    return;
                } else if (jSONObject.optInt("Result", -1) == 0) {
                    AppHelpers.showToastMessage(unlockFeaturesActivity, jSONObject.optString("Message", AppHelpers.getStringResource(R.string.redeem_promo_code_success_message)), false);
                    ((InputMethodManager) unlockFeaturesActivity.promoCodeInput.getContext().getApplicationContext().getSystemService("input_method")).hideSoftInputFromWindow(unlockFeaturesActivity.promoCodeInput.getWindowToken(), 0);
                    if (!PointsManager.savePromoCodeValue("code", code)) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error setting promo code");
                    }
                    // The entry layout is hidden only when the saved code reads back from storage,
                    // so a failed save keeps the form visible.
                    Hashtable h = PointsManager.loadPromoCodes();
                    String promoCode = null ;
                    if (h != null) {
                        promoCode = (String) h.get("code");
                    }
                    if (promoCode != null) {
                        unlockFeaturesActivity.enterPromoCodeLayout.setVisibility(View.GONE);
                    }
                    // NumOfBonusFeatures defaults to 0 when absent. The value updates the screen
                    // first and is then stored under bf.
                    int optInt = jSONObject.optInt("NumOfBonusFeatures", 0);
                    UnlockFeaturesActivity.updateBonusFeatures(unlockFeaturesActivity, optInt);
                    if (!PointsManager.savePromoCodeValue("bf", optInt)) {
                        AppLog.log(LogServices.LogSeverity.Error, "Error setting num of bonus features");
                        return;
                    }
                    return;
                } else {
                    AppHelpers.showToastMessage(unlockFeaturesActivity, jSONObject.optString("Message", AppHelpers.getStringResource(R.string.redeem_promo_code_failed_message)), false);
                    return;
                }
            case 3:
                View row;
                // o is the pluginsStored flag from doInBackground; false skips the table refresh.
                if ((Boolean) o) {
                    int index;
                    Activity activity = (Activity) result;
                    String[] pluginPackages = PluginsServices.getPluginPackages(activity);
                    if (pluginPackages != null) {
                        List list = Arrays.asList(pluginPackages);
                        TableLayout appsList = (TableLayout) this.owner;
                        index = 0;
                        // Removes rows whose package is no longer listed. The index advances only
                        // on a kept row, because a removal shifts the next row into the same slot.
                        // E.g. rows a,b,c with list a,c: a is kept (index 1), b is removed, c is
                        // now at 1 and kept (index 2), and the loop ends.
                        while (true) {
                            int childIndex = index;
                            if (childIndex >= appsList.getChildCount()) {
                                break;
                            }
                            row = appsList.getChildAt(childIndex);
                            if (!list.contains(((RequiredAppRow) row).packageName)) {
                                appsList.removeViewAt(childIndex);
                                AppLog.debug("Removing plugin from list (" + childIndex + "," + ((RequiredAppRow) row).packageName + ")");
                            } else {
                                index++;
                            }
                        }

                        // Each listed package without a matching row gets a new animated row
                        // inserted at the top. E.g. rows a,c with packages a,c,d: d matches no
                        // row, so the table becomes d,a,c.
                        for (String pluginPackage : pluginPackages) {
                            int rowIndex = i;
                            while (true) {
                                if (rowIndex >= appsList.getChildCount()) {
                                    row = new RequiredAppRow(activity, pluginPackage);
                                    appsList.addView(row, 0);
                                    AppLog.debug("Adding plugin to list (" + pluginPackage + ")");
                                    row.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.new_plugin));
                                    break;
                                } else if (!((RequiredAppRow) appsList.getChildAt(rowIndex)).packageName.equals(pluginPackage)) {
                                    rowIndex++;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            case 4:
                AppInfo appDetails = (AppInfo) o;
                AppLog.verbose("onPostExecute1(" + Thread.currentThread().getId() + ")");
                RequiredAppRow requiredAppRow = (RequiredAppRow) this.owner;
                ((Activity) requiredAppRow.getContext()).runOnUiThread(new RuleTask(4, this, appDetails));
                result = null;
                super.onPostExecute(o);
                return;
            case 5:
                String userEmail = (String) o;
                // Drops the activity held in result. Nothing happens without an email, or when the
                // rule or fragment reference is gone. Otherwise the fragment starts
                // UploadRuleActivity with the rule's JSON under rule_data.
                result = null;
                if (userEmail != null) {
                    RuleListItemView ruleListItemView = (RuleListItemView) this.owner;
                    if (ruleListItemView.ruleRef == null || ruleListItemView.ruleRef.get() == null) {
                        AppLog.log(LogServices.LogSeverity.Warning, "onUploadRuleClicked with null rule");
                        return;
                    }
                    Rule rule = (Rule) ruleListItemView.ruleRef.get();
                    Intent intent = new Intent(ruleListItemView.getContext(), UploadRuleActivity.class);
                    intent.putExtra("rule_data", rule.toJson());
                    if (!(ruleListItemView.fragmentRef == null || ruleListItemView.fragmentRef.get() == null)) {
                        ((MyRulesFragment) (RuleActionCallback) ruleListItemView.fragmentRef.get()).startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
            default:
                super.onPostExecute(o);
                return;
        }
    }

    @Override
    public void onPreExecute() {
        switch (this.mode) {
            case 2:
                UnlockFeaturesActivity unlockFeaturesActivity = (UnlockFeaturesActivity) this.owner;
                // Read on the UI thread before the job starts, so doInBackground does not touch
                // the view.
                result = unlockFeaturesActivity.promoCodeInput.getText().toString();
                return;
            case 4:
                super.onPreExecute();
                AppLog.debug("onPreExecute(" + Thread.currentThread().getId() + ")");
                // Shows the row's spinner and loading text, then stores the row's context in
                // result for doInBackground.
                RequiredAppRow requiredAppRow = (RequiredAppRow) this.owner;
                ((ProgressBar) requiredAppRow.findViewById(R.id.pgbLoadingAppDataFromServer)).setVisibility(View.VISIBLE);
                ((TextView) requiredAppRow.findViewById(R.id.txtAppName)).setText(R.string.loading_app_details);
                result = requiredAppRow.getContext();
                return;
            case 5:
                // The view's context is cast to Activity, so mode 5 needs a RuleListItemView whose
                // context is an activity.
                result = (Activity) ((RuleListItemView) owner).getContext();
                return;
            default:
                super.onPreExecute();
                return;
        }
    }

    /**
     * Mode 0 constructor used by OpenUrlAction.run; the data holds the URL to fetch.
     */
    public BackgroundTask(OpenUrlAction openUrlAction, OpenUrlData openUrlData) {
        super();
        mode = 0;
        owner = openUrlAction;
        result = openUrlData;
    }

    /**
     * Used with modes 1, 2, 4 and 5. result stays null until onPreExecute or doInBackground fills
     * it.
     */
    public BackgroundTask(KeyEvent.Callback callback, int taskMode) {
        super();
        mode = taskMode;
        owner = callback;
    }
}
