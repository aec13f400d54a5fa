/*
 * Second stage of the Facebook share flow: receives the share dialog's outcome, logs it at debug
 * level and forwards cancel, error or success to the callback held by the owning LoginCallback. A
 * successful share also sends a "Rule Shared Social" analytics event carrying the rule id.
 */
package app.core;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public final class ShareCallback implements FacebookCallback<Sharer.Result>
{
    public final LoginCallback owner;

    public ShareCallback(LoginCallback owner)
    {
        this.owner = owner;
    }

    public void onCancel()
    {
        AppLog.debug("FacebookService.shareLink.onCancel() called");

        if (this.owner.callback != null)
        {
            this.owner.callback.onCancel();
        }
    }

    public void onError(FacebookException error)
    {
        AppLog.debug("FacebookService.shareLink.onError() called with: error = [" + error + "]");

        if (this.owner.callback != null)
        {
            this.owner.callback.onError(error);
        }
    }

    public void onSuccess(Sharer.Result result)
    {
        AppLog.debug("FacebookService.shareLink.onSuccess() called with: result = [" + result + "]");

        String category = "Social Network";
        String action = "Facebook";
        String label = "Rule Global Id";
        String ruleId = String.valueOf(owner.ruleId);
        // Properties go as category, action, label, value, with the rule id as text, e.g. 42
        // becomes "42".
        String[] properties = new String[]{category, action, label, ruleId};
        AnalyticsReporter.reportEvent(this.owner.mContext, "Rule Shared Social", properties);

        if (owner.callback != null)
        {
            owner.callback.onSuccess(result);
        }

    }

}
