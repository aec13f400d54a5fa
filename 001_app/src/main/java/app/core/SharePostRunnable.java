/*
 * Starts posting a market rule to one network, chosen by mode. Mode 0 composes a tweet from the
 * rule and posts it on a new thread. Any other mode logs into Facebook with the rule URL, and a
 * SharePostCallback reports the result. Both modes read the activity and rule from holder.target
 * as a ShareDialogClickListener.
 */
package app.core;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.app.Activity;

import app.automation.ui.DispatchHandler;
import app.tasks.BackgroundTask2;

import com.facebook.FacebookCallback;

public final class SharePostRunnable implements Runnable {
    public final int mode;
    public final BackgroundTask2 holder;

    public SharePostRunnable(BackgroundTask2 holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        BackgroundTask2 backgroundTask2 = this.holder;
        switch (this.mode) {
            case 0:
                ShareDialogClickListener shareDialogClickListener = (ShareDialogClickListener) backgroundTask2.target;
                Activity activity = (Activity) shareDialogClickListener.context;
                Rule rule = shareDialogClickListener.rule;
                // market_rule_url is formatted with the global rule id, and that URL plus the rule
                // description fill rule_tweet_template.
                String tweetText = AppHelpers.getFormattedString(R.string.rule_tweet_template, rule.description, AppHelpers.getFormattedString(R.string.market_rule_url, rule.globalRuleId));
                Long tweetRuleId = ((ShareDialogClickListener) backgroundTask2.target).rule.globalRuleId;
                // A DispatchHandler built from this runnable with code 14 goes to the tweet worker
                // along with the activity, text and rule id.
                DispatchHandler dispatchHandler = new DispatchHandler(this, 14);
                new Thread(new app.listeners.BackgroundTask2(activity, tweetText, tweetRuleId, dispatchHandler)).start();
                return;
            default:
                ShareDialogClickListener facebookListener = (ShareDialogClickListener) backgroundTask2.target;
                Activity facebookActivity = (Activity) facebookListener.context;
                String ruleUrl = AppHelpers.getFormattedString(R.string.market_rule_url, facebookListener.rule.globalRuleId);
                Long facebookRuleId = ((ShareDialogClickListener) backgroundTask2.target).rule.globalRuleId;
                FacebookCallback facebookCallback = new SharePostCallback(this);
                // FacebookService receives the rule id, the activity, the callback and the URL
                // built from the same id.
                FacebookService.loginToFacebook(facebookRuleId, facebookActivity, facebookCallback, ruleUrl);
                return;
        }
    }
}
