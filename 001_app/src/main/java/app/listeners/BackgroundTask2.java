/*
 * Runs one of two jobs, picked by the constructor that built the task. The app-scan job walks the
 * installed packages, keeps those with a launch intent, and fills a shared label list and a
 * label-to-component map that a browse dialog reads later, posting UI tasks back to the activity
 * as it goes. The tweet job builds a Twitter client from the stored OAuth token preferences,
 * verifies it, posts the text and reports success or failure to a DispatchHandler. Package queries
 * and network calls run inside run() itself, while UI work goes through runOnUiThread.
 */
package app.listeners;

import DorneRio.Services.LogServices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.automation.ui.DispatchHandler;
import app.automation.ui.SortComparator;
import app.core.AnalyticsReporter;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppLog;

import ixriNor.mainPackage.BrowseApplicationActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public final class BackgroundTask2 implements Runnable {
    /**
     * Chooses the branch taken in run(): 0 runs the app scan and any other value runs the tweet;
     * only the constructors set it.
     */
    public final int step;
    /**
     * target, payload, extra and listener mean different things per step: for step 0 they are the
     * dialog, the label list, the label-to-component map and the activity; for step 1 they are the
     * activity, the tweet text, the rule global id and the result handler.
     */
    public final Object target;
    public final Serializable payload;
    public final Object extra;
    public final Object listener;

    public BackgroundTask2(BrowseApplicationActivity activity, ProgressDialog progressDialog, ArrayList<String> appNames, HashMap<String, ComponentName> map) {
        this.step = 0;
        this.listener = activity;
        this.target = progressDialog;
        this.payload = appNames;
        this.extra = map;
    }

    public BackgroundTask2(Activity activity,  String tweet, Long ruleGlobalId, DispatchHandler listener) {
        this.step = 1;
        this.target = activity;
        this.payload = tweet;
        this.extra = ruleGlobalId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                BrowseApplicationActivity browseAppActivity = (BrowseApplicationActivity) this.listener;
                PackageManager packageManager = browseAppActivity.getPackageManager();
                List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                int numPackages = packages.size();
                ProgressDialog progressDialog = (ProgressDialog) this.target;
                // The dialog maximum is the full package count, because the loop below posts one
                // UI task per package, whether or not that package was added.
                progressDialog.setMax(numPackages);
                Iterator<PackageInfo> it = packages.iterator();
                while (it.hasNext()) {
                    PackageInfo packageInfo = it.next();
                    try {
                        Intent intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                        // Packages without a launch intent are skipped
                        if (intent != null) {
                            ComponentName componentName = intent.getComponent();
                            String label;
                            try {
                                // A label that cannot be loaded falls back to the package name, so
                                // the package is still listed.
                                label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                            } catch (Exception e2) {
                                label = packageInfo.packageName;
                                AppLog.warning("Error getting label of package {" + packageInfo.packageName + "}");
                            }
                            String packageName = packageInfo.packageName;
                            String className = componentName.getClassName();
                            try {
                                // Two apps with the same label both appear in the list; the later
                                // one gets its package name appended so each label keeps its component.
                                if (packageName == null || className == null) {
                                    AppLog.debug("browseApp: {packageName=" + packageName + ", className=" + className + "}");
                                } else {
                                    // Example: if "Mail" is already a key, another app labelled
                                    // Mail from package com.b is stored as "Mail (com.b)". A third
                                    // one from com.c is again checked only against the bare "Mail"
                                    // and becomes "Mail (com.c)".
                                    if (((Map) this.extra).containsKey(label)) {
                                        label = label + " (" + packageName + ")";
                                    }
                                    ((ArrayList) this.payload).add(label);
                                    ((Map) this.extra).put(label, new ComponentName(packageName, className));
                                }
                            } catch (Exception e3) {
                                AppLog.warning("browseApp: {packageName=" + packageName + ", className=" + className + "}");
                            }
                        }
                    } catch (Exception e4) {
                        AppLog.warning("browseApp: Error getting package info {packageName=" + packageInfo.packageName + "}");
                    }
                    // Posted after every package, including skipped and failed ones, while the
                    // scan carries on in this thread.
                    browseAppActivity.runOnUiThread(new BrowseDialogTask(this, 0));
                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // Labels are sorted only after the dialog is closed and the scan is complete, and
                // then the final UI task is posted; the map needs no reordering because it is
                // looked up by label.
                Collections.sort((ArrayList) this.payload, new SortComparator(1));
                browseAppActivity.runOnUiThread(new BrowseDialogTask(this, 1));
                return;
            default:
                String tweet = (String) this.payload;
                Long ruleGlobalId = (Long) this.extra;

                // tweeted stays false unless updateStatus returns without a TwitterException.
                boolean tweeted = false;
                Activity activity = (Activity) this.target;
                if (AppUtils2.authenticateTwitter(activity)) {
                    // Both token parts must be stored; if either one is missing, nothing is sent
                    // and the handler still receives false.
                    String token = (String) AppUtils.getPref(activity, "TWITTER_PREFS", "TOKEN", null);
                    String tokenSecret = (String) AppUtils.getPref(activity, "TWITTER_PREFS", "TOKEN_SECRET", null);
                    if (token != null && tokenSecret != null) {
                        AccessToken accessToken = new AccessToken(token, tokenSecret);

                        ConfigurationBuilder confbuilder = new ConfigurationBuilder()
                                .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
                                .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
                        TwitterFactory factory = new TwitterFactory(confbuilder.build());
                        Twitter twitterClient = factory.getInstance();
                        twitterClient.setOAuthAccessToken(accessToken);
                        try {
                            // Credentials are verified before posting, so a rejected token can be
                            // told apart from a failed post; only a rejected token clears the
                            // stored preferences.
                            twitterClient.verifyCredentials();
                            try {
                                twitterClient.updateStatus(tweet);
                                AppLog.info("Twit submitted (" + tweet + ")");
                                // The analytics event is sent only after a successful post, and it
                                // carries the rule global id as text.
                                AnalyticsReporter.reportEvent(activity, "Rule Shared Social", "Social Network", "Twitter", "Rule Global Id", String.valueOf(ruleGlobalId));
                                tweeted = true;
                            } catch (TwitterException e) {
                                AppLog.log(LogServices.LogSeverity.Error, "TwitterException on updateStatus", e);
                            }
                        } catch (TwitterException e2) {
                            // Verifying credentials failed - remove the stored token
                            AppLog.log(LogServices.LogSeverity.Error, "TwitterException on verifyCredentials", e2);
                            AppUtils.removePref(activity, "TWITTER_PREFS", "TOKEN");
                            AppUtils.removePref(activity, "TWITTER_PREFS", "TOKEN_SECRET");
                        }
                    }
                }

                // The handler gets the result on every path, including failed authentication; a
                // null handler is allowed and simply skipped.
                DispatchHandler dispatchHandler = (DispatchHandler) this.listener;
                if (dispatchHandler != null) {
                    dispatchHandler.onTweetResult(tweeted);
                    return;
                }
                return;
        }
    }
}
