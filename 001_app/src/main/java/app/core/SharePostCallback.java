/*
 * Receives the result of a Facebook share started by SharePostRunnable and reports it to the user
 * as a toast. The context and rule are reached through owner.holder.target, cast to
 * ShareDialogClickListener. Cancel and error only notify the user, while success also calls
 * shareRuleAndWait.
 */
package app.core;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;

import app.tasks.BackgroundTask2;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public final class SharePostCallback implements FacebookCallback {
    public final SharePostRunnable owner;

    public SharePostCallback(SharePostRunnable sharePostRunnable) {
        this.owner = sharePostRunnable;
    }

    @Override
    public final void onCancel() {
        AppLog.debug("RulesMarketServices:postFacebookAction:onCancel posting rule to facebook");
        SharePostRunnable sharePostRunnable = this.owner;
        AppHelpers.showToast(((ShareDialogClickListener) sharePostRunnable.holder.target).context, R.string.facebook_error_user_cancel);
    }

    @Override
    public final void onError(FacebookException ex) {
        AppLog.log(LogServices.LogSeverity.Error, "RulesMarketServices:postFacebookAction:onError posting rule to facebook", (Throwable)ex);
        SharePostRunnable sharePostRunnable = this.owner;
        AppHelpers.showToast(((ShareDialogClickListener) sharePostRunnable.holder.target).context, R.string.facebook_error_facebook_failure);
    }

    @Override
    public final void onSuccess(Object o) {
        Sharer.Result result = (Sharer.Result)o;
        AppLog.debug("RulesMarketServices:postFacebookAction:onSuccess posting rule to facebook");
        SharePostRunnable sharePostRunnable = this.owner;
        AppHelpers.showToast(((ShareDialogClickListener) sharePostRunnable.holder.target).context, R.string.facebook_rule_post_success);
        BackgroundTask2 backgroundTask2 = sharePostRunnable.holder;
        // The listener's context is cast to Activity here, as SharePostRunnable also does when it
        // starts the share. The rule's global id is passed with 0.
        RulesMarketServices.shareRuleAndWait((Activity)((ShareDialogClickListener) backgroundTask2.target).context, ((ShareDialogClickListener) backgroundTask2.target).rule.globalRuleId, 0);
    }
}
