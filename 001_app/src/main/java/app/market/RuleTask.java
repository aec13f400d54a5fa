/*
 * Performs a MarketRuleView's rules-market request, chosen by mode. Mode 0 downloads the panel's
 * rule: a refusal shows a message for the returned failure reason, and a success parses the rule
 * config, looks for a matching local rule, refreshes the cached points and opens either a
 * ForecastEntry for URL-action rules or the rule editor. Any other mode asks the server to remove
 * the rule and passes the outcome to a DefaultRulesImporter run on the UI thread. UI work is
 * posted with runOnUiThread or postToUiThread, except openRuleEditor, which is called directly on
 * the running thread.
 */
package app.market;

import org.greenrobot.eventbus.EventBus;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;

import ixriNor.mainPackage.RulesManagerNew;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;
import app.core.ForecastEntry;
import app.core.RulesMarketServices;

import app.data.Action;
import events.LocationEvent;
import app.version.Dispatcher;
import app.tasks.DefaultRulesImporter;
import app.tasks.OpenUrlAction;
import app.tasks2.DispatchTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class RuleTask implements Runnable
{
    /**
     * Only 0 selects the download path; every other value removes the rule.
     */
    public final int __mode;
    public final MarketRuleView panel;

    public RuleTask(MarketRuleView view, int mode)
    {
        this.__mode = mode;
        this.panel = view;
    }

    @Override
    public final void run()
    {
        switch (this.__mode)
        {
            default:
            {
                // Remove the rule from the market
                if (panel.ruleItem != null)
                {
                    // Stays false when there is no email, the response is null or any step throws,
                    // so the importer always gets a definite result.
                    boolean removedFromMarket = false;
                        Context context = panel.getContext();
                        final long globalRuleId = panel.ruleItem.getGlobalRuleId();

                        String userEmail = RulesMarketServices.getUserEmail(context);
                        if (userEmail != null)
                        {
                            try
                            {
                                JSONObject jsonRequest = new JSONObject();
                                jsonRequest.put("UserEmail", userEmail);
                                jsonRequest.put("GlobalRuleId", globalRuleId);

                                JSONObject removeRuleResponse = AppUtils.webPostJsonSafe("DorneRioRulesMarket", "removeRule", R.string.market_server_action_title_remove_rule, R.string.market_server_action_message_remove_rule, jsonRequest);
                                if (removeRuleResponse != null)
                                {
                                    // getBoolean throws JSONException if RemoveSuccess is missing;
                                    // the catch below logs it and leaves the flag false.
                                    removedFromMarket = removeRuleResponse.getBoolean("RemoveSuccess");
                                }
                            }
                            catch (Exception ex)
                            {
                                AppLog.log(LogSeverity.Error, "Error removing rule from market", ex);
                                AppLog.log(LogSeverity.Warning, "Remove rule error: User is not registered or error creating or parsing JSON");
                            }
                        }
                        else
                        {
                            AppLog.log(LogSeverity.Warning, "Remove rule error: User is not registered or error creating or parsing JSON");
                        }

                        ((Activity)panel.getContext()).runOnUiThread(new DefaultRulesImporter(this, removedFromMarket, 1));
                }

                // With ruleItem null nothing is sent and no importer is posted.
                return;
            }

            case 0:
            {
                // Download the rule from the market and open it
                long globalRuleId = panel.ruleItem.getGlobalRuleId();
                Activity activity = (Activity) panel.getContext();

                // Created before the request so it can claim a failure reason in showPrompt before
                // the built-in messages run.
                Dispatcher failurePrompt = new Dispatcher(this, 13);
                try
                {
                    // A null email ends the task without any message or log here.
                    String userEmail = RulesMarketServices.ensureUserEmail(activity);
                    if (null == userEmail)
                    {
                        return;
                    }

                    // Every parameter is sent as a string: the id in decimal, e.g. 1234 as "1234",
                    // and IsPro as 0 for the free version, 1 otherwise. A null result ends the
                    // task silently.
                    JSONObject jsonResult = AppUtils.webGetJsonSafe("DorneRioRulesMarket", "downloadRule", R.string.market_server_action_title_download_rule, R.string.market_server_action_message_download_rule, "GlobalRuleId", Long.toString(globalRuleId), "UserEmail", userEmail, "IsPro", Integer.toString(AppUtils3.isFreeVersion() ? 0 : 1));
                    if (jsonResult == null)
                    {
                        return;
                    }
                    else
                    {
                        boolean rulePointsDownloadSuccess = jsonResult.getBoolean("DownloadSuccess");
                        if (!rulePointsDownloadSuccess)
                        {
                            int failureReason = jsonResult.getInt("FailureReason");

                            // A true return means the prompt handled this reason, so none of the
                            // messages below is shown.
                            if (failurePrompt.showPrompt(failureReason))
                                return;

                            // Codes 0 to 4 map to fixed messages shown through postToUiThread.
                            if (0 == failureReason)
                            {
                                AppHelpers.postToUiThread(activity, R.string.rule_download_failed_unknown_reason);
                            }
                            else if (1 == failureReason)
                            {
                                AppHelpers.postToUiThread(activity, R.string.rule_download_failed_insufficient_points_to_download_rule);
                            }
                            else if (2 == failureReason)
                            {
                                AppHelpers.postToUiThread(activity, R.string.rule_download_failed_update_rule_downloads);
                            }
                            else if (3 == failureReason)
                            {
                                AppHelpers.postToUiThread(activity, R.string.rule_download_failed_update_user_score);
                            }
                            else if (4 == failureReason)
                            {
                                AppHelpers.postToUiThread(activity, R.string.rule_download_failed_register_user_download);
                            }
                            else
                            {
                                // Any other code, e.g. 7, is formatted into the with-code message
                                // and shown through a DispatchTask run on the UI thread.
                                String FailureMessage = AppHelpers.getFormattedString(R.string.rule_download_failed_unknown_reason_with_code, failureReason);
                                activity.runOnUiThread(new DispatchTask(24, activity, FailureMessage));
                            }
                        }
                        else
                        {
                            // A null parse result is treated as a device-side failure and handled
                            // in the else branch further down.
                            Rule parsedRule = Rule.fromXml(jsonResult.getString("RuleConfig"));
                            if (null != parsedRule)
                            {
                                // The global id is tried first; only on a miss, and only if the
                                // response has AuthorRuleId, is that id tried. -1 means neither
                                // matched.
                                int ruleIndex = RulesManagerNew.getRuleIndexByGlobalId(globalRuleId);
                                if (-1 == ruleIndex && jsonResult.has("AuthorRuleId"))
                                {
                                    ruleIndex = RulesManagerNew.getIndexOfRule(jsonResult.getString("AuthorRuleId"));
                                }
                                // Integer.MIN_VALUE, not -1, is what the open paths receive for a
                                // rule with no local copy.
                                if (-1 == ruleIndex)
                                {
                                    // Not found locally
                                    ruleIndex = Integer.MIN_VALUE;
                                }

                                // In its own try so a missing score field only logs and the rule
                                // still opens; if UpdatedScore parses but PointsRequiredToDownload
                                // does not, pointsCache is already updated but no event is posted.
                                try
                                {
                                    int updatedScoreOnServer = jsonResult.getInt("UpdatedScore");
                                    RulesMarketServices.pointsCache = updatedScoreOnServer;
                                    RulesMarketServices.pendingPoints = jsonResult.getInt("PointsRequiredToDownload");
                                    EventBus.getDefault().post(new LocationEvent(RulesMarketServices.pointsCache));
                                }
                                catch (Exception ex)
                                {
                                    AppLog.log(LogSeverity.Error, "Error getting updated score from download rule response", ex);
                                }

                                // Set before either open path, so the opened rule carries its
                                // market id.
                                parsedRule.globalRuleId = globalRuleId;
                                Action actionDefinition = parsedRule.action;
                                // URL-action rules go through a ForecastEntry on the UI thread;
                                // every other rule, including one with no action, opens in the
                                // editor directly.
                                if (null != actionDefinition && OpenUrlAction.class.isInstance(actionDefinition))
                                {
                                    OpenUrlAction openUrlAction = (OpenUrlAction)actionDefinition;
                                    activity.runOnUiThread(new ForecastEntry(activity, openUrlAction, parsedRule, ruleIndex));
                                }
                                else
                                {
                                    RulesMarketServices.openRuleEditor(activity, parsedRule, ruleIndex);
                                }
                            }
                            else
                            {
                                // The failure message is shown first, then the failed download is
                                // reported with the points the server required, in its own try so
                                // a missing field only logs.
                                AppHelpers.postToUiThread(activity, R.string.rule_download_failed_error_loading_on_device);

                                try
                                {
                                    int pointsRequiredToDownloadFailedRule = jsonResult.getInt("PointsRequiredToDownload");
                                    RulesMarketServices.reportFailedDownload(activity, pointsRequiredToDownloadFailedRule);
                                }
                                catch (Exception ex)
                                {
                                    AppLog.log(LogSeverity.Error, "Error reporting of failed download", ex);
                                }
                            }
                        }
                    }
                }
                catch (JSONException ex)
                {
                    // Raised by a missing DownloadSuccess, FailureReason, RuleConfig or
                    // AuthorRuleId key; caught before the general Exception.
                    AppLog.log(LogSeverity.Error, "Error getting value from JSON response", ex);
                }
                catch (Exception ex)
                {
                    // Any other exception inside the try is only logged.
                    AppLog.log(LogSeverity.Error, "Error calling downloadRule", ex);
                }
            }
        }
    }
}
