/*
 * Runs one of four background jobs, chosen by the kind passed to the constructor. The jobs are:
 * opening the rule-loading progress screen, redeeming a referral invite stored in preferences,
 * running the license check, or starting the pending rule recommendation service. Kinds 0, 1 and 2
 * each pick a fixed job, and every other value falls through to the service start. Each job uses
 * the stored context, so that context must still be usable when run is called.
 */
package app.listeners;

import DorneRio.Services.LogServices;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.LicenseManager;
import app.core.AppLog;

import ixriNor.mainPackage.LoadRulesProgressActivity;
import ixriNor.mainPackage.PendingRuleRecommendationService;
import ixriNor.mainPackage.RulesManagerNew;

import org.json.JSONObject;

public final class BackgroundTask3 implements Runnable {
    public final int kind;
    public final Context context;

    public BackgroundTask3(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run()
    {
        switch (kind) {
            case 0:
                // Show the rules loading progress screen only once
                synchronized (RulesManagerNew.class) {
                    // The check and the set happen under the RulesManagerNew class lock, so two
                    // tasks running at once cannot both see the flag clear and open the screen
                    // twice.
                    if (!RulesManagerNew.loadRulesProgressShown) {
                        RulesManagerNew.loadRulesProgressShown = true;
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                        // activity. NO_HISTORY keeps the progress screen out of the back stack
                        // once the user leaves it.
                        context.startActivity(new Intent(context, LoadRulesProgressActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY));
                    }
                }
                break;
            case 1: {
                LogServices.LogSeverity loggingSeverity = LogServices.LogSeverity.Warning;
                try {
                // Check for invitation (if we have one and didn't handle it before)
                boolean inviteHandled = (Boolean) AppUtils.getPref(context, "ReferralParamsFile", "InviteHandled", Boolean.FALSE);
                // Once InviteHandled is stored as true, later runs skip this whole block.
                if (!inviteHandled) {
                    String utmSource = (String)AppUtils.getPref(context, "ReferralParamsFile", "utm_source", "");
                    String utmCampaign = (String)AppUtils.getPref(context, "ReferralParamsFile", "utm_campaign", "");
                    String utmMedium = (String)AppUtils.getPref(context, "ReferralParamsFile", "utm_medium", "");
                    // Invitation referrals have the following parameters:
                    //   utm_source -> DorneRioApp
                    //   utm_campaign -> in-app-invite
                    //   utm_term -> Recommender's email address
                    //   utm_content -> InviteId
                    //   utm_medium -> invite
                    if ((utmSource.compareToIgnoreCase("DorneRioApp") == 0)
                        && (utmCampaign.compareToIgnoreCase("in-app-invite") == 0)
                        && (utmMedium.compareToIgnoreCase("invite") == 0)) {
                        // A missing utm_term is sent as an empty referrer email. Only a null or
                        // empty invite id stops redemption.
                        String referrerEmail = (String)AppUtils.getPref(context, "ReferralParamsFile", "utm_term", "");
                        String inviteId = (String)AppUtils.getPref(context, "ReferralParamsFile", "utm_content", "");
                        if ((inviteId != null) && (inviteId.length() > 0)) {
                            // Parameters seem ok, redeem invite
                            TelephonyManager telManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                            // The raw device id is not put in the request; only its SHA-1 hex
                            // digest is.
                            String deviceHash = AppUtils2.sha1Hex(telManager.getDeviceId());
                            JSONObject inviteParams = new JSONObject();
                            inviteParams.put("ReferralEmail", referrerEmail);
                            inviteParams.put("InviteId", inviteId);
                            inviteParams.put("DeviceHash", deviceHash);
                            int errorNotSetTempInt = 0;
                            JSONObject response = AppUtils.webPostJsonSafe("Invites", "redeemInvite", errorNotSetTempInt, errorNotSetTempInt, inviteParams);
                            if (response != null) {
                                // A Result of false leaves the invite unhandled, so it is tried
                                // again on a later run. A missing Result key throws and lands in
                                // the catch below.
                                inviteHandled = response.getBoolean("Result");
                            } else {
                                AppLog.log(loggingSeverity, "Can't handle invitation (Result is null)");
                            }
                        } else {
                            AppLog.log(loggingSeverity, "Can't handle invitation (Invalid invite id)");
                        }
                    }
                    // Only success is persisted. Parameters that do not match the invite pattern,
                    // an empty invite id or a null response leave the flag unset, so the same
                    // checks run again next time.
                    if (inviteHandled) {
                        AppUtils.setPref(context, "ReferralParamsFile", "InviteHandled", Boolean.TRUE);
                    }
                }
                } catch (Exception e) {
                    // Any failure here is logged at Warning and ends only this job, not the task.
                    // Examples are a JSON error or a null telephony service.
                    AppLog.log(loggingSeverity, "Failed handling invitation", e);
                }
                break;
            }
            case 2:
                LicenseManager.performLicenseCheck(context);
                break;
            default:
                // Every kind other than 0, 1 and 2 ends here.
                context.startService(new Intent(context, PendingRuleRecommendationService.class));
                break;
        }

        return;
    }

}
