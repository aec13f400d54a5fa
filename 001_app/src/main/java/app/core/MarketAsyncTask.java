/*
 * Runs one of three network jobs off the main thread, chosen by taskType from the constructor.
 * Type 0 sends a user's rating for a market rule and copies the server's rating totals and
 * comments back into the rule's JSON. Type 1 uploads a local rule and stores the global id the
 * server assigns. Type 2 asks the server to unlock a bonus feature. The untyped fields input,
 * target and extra hold objects specific to each type, and doInBackground and onPostExecute cast
 * them back. They therefore have to match what that type expects.
 */
package app.core;

import org.greenrobot.eventbus.EventBus;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices;
import DorneRio.Services.NoNetworkException;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.data.Action;
import app.data.Trigger;
import app.dispatch.GenericHandler;
import app.market.RuleWrapper;
import app.tasks2.DispatchTask;
import ixriNor.mainPackage.RulesManagerNew;
import events.LocationEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketAsyncTask extends AsyncTask {
    public final int taskType;
    /**
     * Type 0: the RuleWrapper being rated; type 1: the Rule to upload; type 2: the Context used
     * for unlocking and toasts.
     */
    public Object input;
    /**
     * Types 0 and 1: the Activity used for UI callbacks; type 2: the LockedFeature to unlock.
     */
    public Object target;
    /**
     * Type 0: the GenericHandler checked in onPostExecute; type 1: the rule story string sent as
     * RuleStory; type 2: the UnlockListener.
     */
    public Object extra;

    /**
     * Builds the upload task. input, target and extra start null and must be set to the Rule, the
     * Activity and the story string before execution.
     */
    public MarketAsyncTask() {
        super();
        this.taskType = 1;
    }

    public MarketAsyncTask(VersionConfig.LockedFeature feature, Context context, UnlockListener listener) {
        super();
        this.taskType = 2;
        this.input = context;
        this.extra = listener;
        this.target = feature;
    }

    public MarketAsyncTask(RuleWrapper ruleWrapper, GenericHandler genericHandler, Activity activity) {
        super();
        this.taskType = 0;
        this.input = ruleWrapper;
        this.extra = genericHandler;
        this.target = activity;
    }

    @Override
    public final Object doInBackground(Object[] array) {
        Object o = null;
        LogServices.LogSeverity warning = LogServices.LogSeverity.Warning;
        LogServices.LogSeverity error = LogServices.LogSeverity.Error;
        switch (this.taskType) {
            case 0:
                Thread.currentThread().setName("SetUserRuleRatingAsyncTask");
                try {
                    // The request JSON comes from the first execute argument, not from a field. A
                    // null response means the post failed, and FALSE is returned.
                    org.json.JSONObject response = AppUtils.webPostJsonSafe("DorneRioRulesMarket", "setRuleUserRating", R.string.market_server_action_title_set_user_rule_rating, R.string.market_server_action_message_set_user_rule_rating, (JSONObject) array[0]);
                    boolean success = false;
                    if (response == null) {
                        return Boolean.FALSE;
                    }
                    // The rule's AverageRating, NumOfRatings and Comments are refreshed, and TRUE
                    // is returned, only when the server reports success. A false flag returns
                    // FALSE and leaves the rule untouched.
                    if (response.getBoolean("UserRatingSubmitSuccess")) {
                        Double averageRating = response.getDouble("AverageRating");
                        RuleWrapper ruleWrapper = (RuleWrapper) this.input;
                        success = true;
                        JSONObject ruleJson = ruleWrapper.ruleJson;
                        // Each put is guarded on its own, so one failing field does not stop the
                        // others from being written.
                        try {
                            ruleJson.put("AverageRating", averageRating.doubleValue());
                        } catch (Exception e) {
                            AppLog.log(error, "Error setting average rating on rule object", e);
                        }
                        final Integer numOfRatings = response.getInt("NumOfRatings");
                        try {
                            ruleJson.put("NumOfRatings", numOfRatings);
                        } catch (Exception e) {
                            AppLog.log(error, "Error setting number of ratings on rule object", e);
                        }
                        if (response.has("Comments")) {
                            final JSONArray comments = response.getJSONArray("Comments");
                            try {
                                ruleWrapper.ruleJson.put("Comments", comments);
                            } catch (JSONException jSONException) {
                                AppLog.log(warning, "Error updating comments for rule after user update", jSONException);
                            }
                        } else {
                            // When the response has no Comments, put with a null value removes any
                            // stale Comments key from the rule JSON.
                            final Object obj = null;
                            try {
                                ruleWrapper.ruleJson.put("Comments", obj);
                            } catch (JSONException jSONException) {
                                AppLog.log(warning, "Error updating comments for rule after user update", jSONException);
                            }
                        }
                    }
                    return success ? Boolean.TRUE : Boolean.FALSE;
                } catch (Exception e) {
                    AppLog.log(error, "Error submitting rule user rating", e);
                    return Boolean.FALSE;
                }
            case 1:
                Thread.currentThread().setName("UploadRuleAsyncTask");
                // If no user email is found, nothing is sent and the task returns null.
                String userEmail = RulesMarketServices.getUserEmail((Activity) this.target);
                if (userEmail != null) {
                    try {
                        final JSONObject requestJson = new JSONObject();
                        final Trigger trigger = ((Rule) this.input).trigger;
                        // Each part of the rule that is present is reset before the rule's hash
                        // string is taken for RuleConfig.
                        if (trigger != null) {
                            trigger.reset();
                        }
                        final Action action = ((Rule) this.input).action;
                        if (action != null) {
                            action.reset();
                        }
                        final Trigger cancelTrigger = ((Rule) this.input).cancelTrigger;
                        if (cancelTrigger != null) {
                            cancelTrigger.reset();
                        }
                        final Long globalRuleId = ((Rule) this.input).globalRuleId;
                        // GlobalRuleId is sent only when the rule already has one; a rule never
                        // uploaded omits it.
                        if (globalRuleId != null) {
                            requestJson.put("GlobalRuleId", (Object)globalRuleId);
                        }
                        final String ruleId = ((Rule) this.input).ruleId;
                        requestJson.put("RuleId", (Object)ruleId);
                        requestJson.put("UserEmail", (Object)userEmail);
                        final String hashString = ((Rule) this.input).getHashString();
                        requestJson.put("RuleConfig", (Object)hashString);
                        final String description = ((Rule) this.input).description;
                        requestJson.put("RuleDesc", (Object)description);
                        requestJson.put("RuleStory", (String) this.extra);
                        // Trigger and action are dereferenced here without null checks, so a rule
                        // missing either ends in the outer catch, which shows the error-preparing
                        // message.
                        final Trigger ruleTrigger = ((Rule) this.input).trigger;
                        final String triggerInternalName = ruleTrigger.getInternalName();
                        requestJson.put("TriggerTypeInternalName", (Object)triggerInternalName);
                        final Action ruleAction = ((Rule) this.input).action;
                        final String actionInternalName = ruleAction.getInternalName();
                        requestJson.put("ActionTypeInternalName", (Object)actionInternalName);
                        AppLog.debug(requestJson.toString(4));
                        JSONObject uploadResponse = AppUtils.webPostJsonSafe("DorneRioRulesMarket", "uploadRule", R.string.market_server_action_title_upload_rule, R.string.market_server_action_message_upload_rule, requestJson);
                        if (uploadResponse != null) {
                            try {
                                // On success, the rule RulesManagerNew holds under the same ruleId
                                // gets the server's GlobalRuleId and is saved. The updated score
                                // is then posted on the default EventBus as a LocationEvent.
                                if (uploadResponse.getBoolean("RuleUploadSuccess")) {
                                    final Long newGlobalRuleId = uploadResponse.getLong("GlobalRuleId");
                                    final String storedRuleId = ((Rule) this.input).ruleId;
                                    final Rule storedRule = RulesManagerNew.getRule(storedRuleId);
                                    storedRule.globalRuleId = newGlobalRuleId;
                                    RulesManagerNew.saveRule(storedRule, false);
                                    final Integer updatedScore = uploadResponse.getInt("UpdatedScore");
                                    EventBus.getDefault().post(new LocationEvent(updatedScore));
                                    final Integer pointsGained = uploadResponse.getInt("PointsGained");
                                    final Integer pointsGainedReasonCode = uploadResponse.getInt("PointsGainedReasonCode");
                                    // Reason code 1 means a new upload. With points gained, say 5,
                                    // that number is formatted into uploaded_new_rule; with none,
                                    // the no-points text is used. Either message goes to
                                    // DispatchTask code 24 on the UI thread. Code 0 shows the
                                    // updating-existing message, and other codes show nothing.
                                    if (1 == pointsGainedReasonCode) {
                                        if (pointsGained > 0) {
                                            final Activity target = (Activity) this.target;
                                            final String message = AppHelpers.getFormattedString(R.string.uploaded_new_rule, pointsGained);
                                            target.runOnUiThread(new DispatchTask(24, target, message));
                                        }
                                        else {
                                            final Activity target = (Activity) this.target;
                                            final String message = AppHelpers.getStringResource(R.string.uploaded_new_rule_no_points_gained);
                                            target.runOnUiThread(new DispatchTask(24, target, message));
                                        }
                                    }
                                    else if (pointsGainedReasonCode == 0) {
                                        final Activity activity = (Activity) this.target;
                                        AppHelpers.postToUiThread(activity, R.string.updating_existing_rule);
                                    }
                                }
                                else if (2 == uploadResponse.getInt("PointsGainedReasonCode")) {
                                    final Activity activity = (Activity) this.target;
                                    AppHelpers.postToUiThread(activity, R.string.upload_failed_cant_update_other_user_rule);
                                }
                            }
                            catch (JSONException e) {
                                AppLog.log(error, "Error parsing upload rule response as JSON object", e);
                            }
                        }
                    }
                    catch (Exception e) {
                        AppLog.log(error, "Error serializing rule to upload", e);
                        final Activity activity = (Activity) this.target;
                        AppHelpers.postToUiThread(activity, R.string.error_preparing_rule_to_upload);
                    }
                }
                return null;
            default:
                Thread.currentThread().setName("UnlockBonusFeatureAsyncTask");
                AppLog.verbose("unlockBonusFeature.doInBackground");
                VersionConfig.LockedFeature versionConfig$LockedFeature = (VersionConfig.LockedFeature) this.target;
                // A null feature is only logged; o stays null, so onPostExecute notifies nobody.
                if (versionConfig$LockedFeature == null) {
                    AppLog.log(error, "Error unlocking feature. requested feature is invalid");
                } else {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("DeviceId", PointsManager.getDeviceId(true));
                        jSONObject.put("FeatureName", versionConfig$LockedFeature.name());
                        JSONObject webPostJson = AppUtils.webPostJson("PromoCode", "unlockBonusFeature", jSONObject);
                        // A null reply is handled as a server-side failure, separate from the
                        // network failure caught below.
                        if (webPostJson != null) {
                            int i = webPostJson.getInt("Result");
                            // Result 0 means success: the unlock code is applied, the remaining
                            // bonus-feature count is saved under key bf, and that count becomes
                            // the task result. Any other result, e.g. 3, is logged with its number
                            // and shown as an internal error.
                            if (i == 0) {
                                String string = webPostJson.getString("UnlockCode");
                                int i2 = webPostJson.getInt("BonusFeaturesLeft");
                                PointsManager.unlockFeature((Context) this.input, string);
                                // A failed save is only logged; the unlock and the returned count
                                // still stand.
                                if (!PointsManager.savePromoCodeValue("bf", i2)) {
                                    AppLog.log(error, "Error setting num of bonus features");
                                }
                                o = Integer.valueOf(i2);
                            } else {
                                AppLog.error("Error unlocking bonus feature (" + i + ")");
                                AppHelpers.showToastMessage((Context) this.input, AppHelpers.getFormattedString(R.string.feature_unlock_failed_internal_error, versionConfig$LockedFeature.getDisplayName()), false);
                            }
                        } else {
                            AppLog.log(error, "Unexepcted error unlocking feature (Server error?)");
                            AppHelpers.showToastMessage((Context) this.input, AppHelpers.getFormattedString(R.string.feature_unlock_failed_server_internal_error, versionConfig$LockedFeature.getDisplayName()), false);
                        }
                    } catch (NoNetworkException e4) {
                        AppLog.log(warning, "Error unlocking feature (server unavailable or no network)", (Throwable) e4);
                        AppHelpers.showToastMessage((Context) this.input, AppHelpers.getFormattedString(R.string.feature_unlock_failed_network_error, versionConfig$LockedFeature.getDisplayName()), false);
                    } catch (Exception e5) {
                        AppLog.log(error, "Unexpected error unlocking feature", e5);
                        AppHelpers.showToastMessage((Context) this.input, AppHelpers.getFormattedString(R.string.feature_unlock_failed_internal_error, versionConfig$LockedFeature.getDisplayName()), false);
                    }
                }
                // o is non-null only on the success path, and onPostExecute reads null as no
                // unlock.
                return o;
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        // The default arm ends in break, so it never falls into case 1 placed below it; case 1 is
        // reached only by the upload task.
        switch (this.taskType) {
            case 0:
                Boolean bool = (Boolean) object;
                super.onPostExecute(bool);
                // onPostExecute already runs on the UI thread, so runOnUiThread runs the
                // DispatchTask (code 26, carrying this task and the result) at once.
                if (((GenericHandler)this.extra) != null) {
                    final Activity activity = (Activity)this.target;
                    final DispatchTask runnable = new DispatchTask(this, bool, 26, false);
                    activity.runOnUiThread((Runnable)runnable);
                }
                break;
            default:
                Integer featuresLeft = (Integer) object;
                // The listener hears back only when a remaining count was returned, so failed
                // unlocks notify no one.
                if (featuresLeft != null) {
                    UnlockListener unlockListener = (UnlockListener) this.extra;
                    if (unlockListener != null) {
                        unlockListener.onUnlockDismissed((VersionConfig.LockedFeature) this.target, featuresLeft.intValue());
                        break;
                    }
                }
                break;
            case 1:
                // Drops the rule and activity references once the upload finishes, so the finished
                // task holds neither.
                this.target = null;
                this.input = null;
                super.onPostExecute((Void)object);
        }
    }
}
