/*
 * Reports the outcome of a Facebook share started from a MarketRuleView: cancel and error each
 * show a toast and log, and success shows a toast and records the share through
 * RulesMarketServices.shareRuleAndWait for the panel's rule.
 */
package app.market;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import app.core.AppHelpers;
import app.core.AppLog;
import app.core.RulesMarketServices;

public final class FacebookShareCallback implements FacebookCallback
{
    public final MarketRuleView panel;

    public FacebookShareCallback(MarketRuleView view)
    {
        this.panel = view;
    }

    @Override
    public final void onCancel()
    {
        AppHelpers.showToast(panel.getContext(), R.string.facebook_error_user_cancel);
        AppLog.debug("postRuleToFacebook:onCancel posting rule to facebook");
    }

    @Override
    public final void onError(FacebookException error)
    {
        AppHelpers.showToast(panel.getContext(), R.string.facebook_error_facebook_failure);
        AppLog.log(LogSeverity.Error, "postRuleToFacebook:onError posting rule to facebook", error);
    }

    @Override
    public final void onSuccess(Object shareResult)
    {
        Sharer.Result result = (Sharer.Result)shareResult;
        AppHelpers.showToast(panel.getContext(), R.string.facebook_rule_post_success);
        long globalRuleId;
        // With no rule bound to the panel, -1 is sent as the global rule id instead.
        if (panel.ruleItem != null)
        {
            globalRuleId = panel.ruleItem.getGlobalRuleId();
        }
        else
        {
            globalRuleId = -1L;
        }

        // The panel's context is cast to Activity, so a non-Activity context throws
        // ClassCastException before the share is recorded or the success is logged.
        RulesMarketServices.shareRuleAndWait((Activity)panel.getContext(), globalRuleId, 0);
        AppLog.debug("postRuleToFacebook:onSuccess posting rule to facebook");
    }
}
