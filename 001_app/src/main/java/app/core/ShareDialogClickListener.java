/*
 * Handles the OK click of the share dialog. It records an analytics event, saves both check boxes
 * as the Facebook and Twitter share settings, and then starts the sharing work on a new thread.
 */
package app.core;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import app.tasks.BackgroundTask2;

public final class ShareDialogClickListener implements View.OnClickListener {
    public final Context context;
    public final CheckBox facebookBox;
    public final CheckBox twitterBox;
    public final Rule rule;
    public final Dialog dialog;

    public ShareDialogClickListener(Context context, CheckBox facebookBox, CheckBox twitterBox, Rule rule, Dialog dialog) {
        this.context = context;
        this.facebookBox = facebookBox;
        this.twitterBox = twitterBox;
        this.rule = rule;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context = this.context;
        AnalyticsReporter.reportEvent(context, "Share Rule Dialog OK", new String[0]);
        // Both choices are stored in the SettingsCollection preferences under localized key
        // strings, and both writes happen before the thread starts.
        AppUtils.setPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_share_on_facebook), this.facebookBox.isChecked());
        AppUtils.setPref(context, "SettingsCollection", AppHelpers.getStringResource(R.string.setting_share_on_twitter), this.twitterBox.isChecked());
        // BackgroundTask2 gets this listener and code 16; SharePostRunnable and SharePostCallback
        // later reach this listener's context and rule through the task's target field.
        new Thread(new BackgroundTask2(this, 16)).start();
    }
}
