/*
 * Gathers many unrelated callback interfaces into one class: the integer kind picks the behaviour
 * and the single target field holds the object each callback works on. The constructors fix this
 * pairing. The Context constructor stores the app's manifest meta-data for the session-setting
 * getters, and the FileStore constructor stores the cached settings file that readCachedSettings
 * reads. The no-argument constructor stores a one-count latch that the success, failure and cancel
 * callbacks release. Each method casts target to the type it expects, so a method works only on an
 * instance built with a matching target. The remaining callbacks forward results to activities,
 * views or wrapped callbacks.
 */
package app.automation.ui;

import DorneRio.Market.MarketHeaderView;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.core.ActivityLauncher;
import app.core.AppHelpers;
import app.core.BillingCallback;
import app.core.ItemsListener;
import app.core.AppLog;
import app.core.PointsManager;
import app.core.ResultCallback;
import app.core.RulesMarketServices;
import app.core.ShareDialogClickListener;
import app.core.StatusListener;
import app.core.SharePostRunnable;
import app.core.UnlockListener;
import app.dispatch.GenericHandler;
import app.listeners.ActionClickListener;
import app.market.MarketRuleView;
import app.market.RuleTask;
import app.market.RuleWrapper;
import app.requests.RequestEntry;
import app.subscription.FailedDownloadReporter;
import app.tasks.BackgroundTask2;
import app.ui.ListItemView;
import app.ui.GmailLabelEditor;
import app.ui.LockedFeatureView;
import app.ui.RuleItemViewHolder;
import app.ui.SelectionListener;
import app.version.Dispatcher;
import kotlin.Unit;

import ixriNor.mainPackage.DorneRioServiceStartup;
import ixriNor.mainPackage.MainActivity;
import ixriNor.mainPackage.UnlockFeaturesActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import hint.HintInfo;
import hint.HintCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import kotlin.ResultKt;
import kotlin.time.DurationUnit;

import app.ads.Base64Images;
import ads.GreeAdsClient;
import analytics.AnalyticsEventLogger;
import analytics.AnalyticsProvider;
import billing.ResponseKey;
import config.SettingsSource;
import kotlinx.coroutines.CancellableContinuation;
import events.AnalyticsListener;
import ioutil.IoUtils;
import sessions.SessionSettings;
import settings.AppSettings;
import storage.FileStore;
import timing.TimeoutValue;
import rules.RuleListUtils;

import org.json.JSONObject;

/**
 * One instance serves one role; calling a callback meant for a different kind can throw
 * ClassCastException when target is cast.
 */
public final class DispatchHandler
implements StatusListener,
UnlockListener,
OnSuccessListener,
OnFailureListener,
OnCanceledListener,
SessionSettings,
ResultCallback,
HintCallback,
AnalyticsListener,
FacebookCallback,
SuccessContinuation,
OnCompleteListener,
ItemsListener {
    // Selects which of the callback behaviours this instance performs.
    public final int kind;
    /**
     * Payload for the chosen kind: a Bundle, File, CountDownLatch, activity, view or wrapped
     * callback, set by the constructor; it stays null when only a kind is given.
     */
    public Object target;

    /**
     * Leaves target null, so the Facebook callbacks, which check for null, forward nothing.
     */
    public DispatchHandler(int kind) {
        this.kind = kind;
    }

    public DispatchHandler(Context context) {
        try {
            // Kind 6 serves the session-setting getters from the application's manifest meta-data.
            this.kind = 6;
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data block becomes Bundle.EMPTY, so every getter finds no key and
            // returns null instead of failing on a null bundle.
            this.target = metaData == null ? Bundle.EMPTY : metaData;
        }
        catch (Throwable throwable) {
            // Any failure, such as the package not being found, is rethrown unchecked so the
            // constructor needs no throws clause; the throw keyword only satisfies the compiler,
            // because sneakyThrow never returns.
            throw sneakyThrow(throwable);
        }
    }

    public DispatchHandler(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    public DispatchHandler(FileStore fileStore) {
        this.kind = 20;
        // Kind 20 points at the cached settings JSON inside the store's files directory.
        this.target = new File(fileStore.filesDir, "com.crashlytics.settings.json");
    }

    public DispatchHandler() {
        // Kind 5 waits on a Task: onSuccess, onFailure and onCanceled each count the latch down,
        // so whichever outcome arrives first releases anything awaiting it.
        this.kind = 5;
        this.target = new CountDownLatch(1);
    }

    @Override
    public Boolean isSessionsEnabled() {
        // Returns null rather than false when the key is absent, so a caller can tell an unset
        // value from a disabled one.
        if (((BaseBundle)this.target).containsKey("firebase_sessions_enabled")) return ((BaseBundle)this.target).getBoolean("firebase_sessions_enabled");
        return null;
    }

    @Override
    public Object updateSettings(SettingsSource settingsSource) {
        // Makes no change and reports completion with Unit.
        return Unit.INSTANCE;
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onUnlockDismissed(VersionConfig.LockedFeature feature, int n) {
        // Kind 3 rebuilds the unlocked feature's row, toasts a success message with the feature
        // title and shows the new points balance n; every other kind only notifies the rule row's
        // selection listener.
        switch (this.kind) {
            case 3: {
                this.showFeatureUnlocked(feature);
                BackgroundTask2 task = (BackgroundTask2) this.target;
                AppHelpers.showToastMessage((UnlockFeaturesActivity) task.target, AppHelpers.getFormattedString(R.string.feature_unlock_success, feature.getTitle()), false);
                ((UnlockFeaturesActivity) task.target).setPointsDisplay(n);
                return;
            }
            default: {
                this.notifyUnlockListener();
                return;
            }
        }
    }

    @Override
    public void onItemsAdded(ArrayList arrayList) {
        // Adding items only reports that a required permission was not granted.
        AppHelpers.showToast(((GmailLabelEditor)this.target).getContext(), R.string.required_permission_not_granted);
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch)this.target).countDown();
    }

    @Override
    public void onCancel() {
        AppLog.debug("FacebookService.loginToFacebook.onCancel() called");
        Object callback = this.target;
        if (callback == null) return;
        ((FacebookCallback)callback).onCancel();
    }

    @Override
    public void onComplete(Task task) {
        // Maps the Task outcome onto the coroutine continuation: an exception resumes it with a
        // failure, a task cancelled without an exception cancels it, and otherwise it resumes with
        // the task result.
        Exception exception = task.getException();
        CancellableContinuation continuation = (CancellableContinuation) this.target;
        if (exception == null) {
            if (task.isCanceled()) {
                continuation.cancel(null);
            } else {
                continuation.resumeWith(task.getResult());
            }
        } else {
            continuation.resumeWith(ResultKt.createFailure(exception));
        }
    }

    @Override
    public TimeoutValue getSessionRestartTimeout() {
        if (!((BaseBundle)this.target).containsKey("firebase_sessions_sessions_restart_timeout")) return null;
        // The manifest value is read as seconds and converted with DurationUnit.SECONDS, so 1800
        // becomes an 1800-second timeout.
        return new TimeoutValue(RuleListUtils.toDurationMillis(((BaseBundle)this.target).getInt("firebase_sessions_sessions_restart_timeout"), DurationUnit.SECONDS));
    }

    @Override
    public Double getSamplingRate() {
        if (!((BaseBundle)this.target).containsKey("firebase_sessions_sampling_rate")) return null;
        return ((BaseBundle)this.target).getDouble("firebase_sessions_sampling_rate");
    }

    @Override
    public boolean handleUnlockError(VersionConfig.LockedFeature feature, int n) {
        switch (this.kind) {
            case 3: {
                // Only code 3, the case whose message says there are not enough points, is
                // handled; any other code returns false so the caller deals with it.
                if (n != 3) return false;
                UnlockFeaturesActivity activity = (UnlockFeaturesActivity)((BackgroundTask2)this.target).target;
                String message = AppHelpers.getFormattedString(R.string.feature_unlock_failed_not_enough_points, feature.getTitle());
                // Builds the points menu hint, replaces its message only when one was formatted,
                // and shows a copy anchored to the activity's points text.
                HintInfo builder = PointsManager.buildMenuItems(activity, new GenericHandler(activity, 4));
                if (message != null) {
                    builder.message = message;
                }
                builder.copy().show(activity.pointsText);
                return true;
            }
            default: {
                if (n != 3) return false;
                ActionClickListener listener = (ActionClickListener)this.target;
                // Reaches the rule row's view holder through the listener's primary wrapper and
                // anchors the hint to its item view; the menu's handler wraps this instance with
                // kind 20.
                HintInfo builder = PointsManager.buildMenuItems(((ListItemView)((RuleItemViewHolder)((app.automation.ui.ActionClickListener)listener.primary).target).itemView).getContext(), new GenericHandler(this, 20));
                builder.message = AppHelpers.getFormattedString(R.string.feature_unlock_failed_not_enough_points, feature.getTitle());
                builder.copy().show(((RuleItemViewHolder)((app.automation.ui.ActionClickListener)listener.primary).target).itemView);
                return true;
            }
        }
    }

    @Override
    public void logEvent(Bundle bundle) {
        ((AnalyticsEventLogger)(AnalyticsProvider)this.target).logEvent("clx", "_ae", bundle);
    }

    @Override
    public void onItemsRemoved(ArrayList arrayList) {
        ((GmailLabelEditor)this.target).loadAccounts();
    }

    @Override
    public void onError(FacebookException error) {
        AppLog.debug("FacebookService.loginToFacebook.onError() called with: error = [" + error + "]");
        Object callback = this.target;
        if (callback == null) return;
        ((FacebookCallback)callback).onError(error);
    }

    @Override
    public void onError2() {
        // These shared fields are reset before each action is sent.
        net.talveren.reward.sdk.a_2.a = "YOUR_GREE_MEDIA_ID";
        net.talveren.reward.sdk.a_2.b = "YOUR_GREE_SITE_KEY";
        net.talveren.reward.sdk.a_2.c = false;
        MainActivity activity = (MainActivity)this.target;
        net.talveren.reward.sdk.a_2.e = 0;
        net.talveren.reward.sdk.a_2.f = null;
        try {
            // A failed send is logged and not propagated, so the caller continues.
            new GreeAdsClient(activity).sendAction(Integer.valueOf("16339"));
        }
        catch (net.talveren.reward.sdk.k_2 exception) {
            Base64Images.error("GreeAdsReward", "sendAction", exception);
        }
    }

    @Override
    public void onFailure(Exception object) {
        ((CountDownLatch)this.target).countDown();
    }

    @Override
    public void onFeatureUnlocked(VersionConfig.LockedFeature feature, int n) {
        // Kind 3 leaves the switch to refresh the feature row and points display without the toast
        // that onUnlockDismissed shows; every other kind only notifies the listener.
        switch (this.kind) {
            default: {
                this.notifyUnlockListener();
                return;
            }
            case 3: 
        }
        this.showFeatureUnlocked(feature);
        ((UnlockFeaturesActivity)((BackgroundTask2)this.target).target).setPointsDisplay(n);
    }

    public void onBillingServiceDisconnected() {
        AppLog.log(LogServices.LogSeverity.Info, "IAP.initBillingClient.onBillingServiceDisconnected");
    }

    public void onBillingSetupFinished(ResponseKey responseKey) {
        // The billing connection proceeds whatever the response code is; the code is only logged.
        AppLog.info("IAP.initBillingClient.onBillingSetupFinished [" + responseKey.responseCode + "]");
        ((BillingCallback)this.target).connectBilling();
    }

    @Override
    public void onItemClick(int n) {
        // Resolves the activity through the nested task, dispatcher and rule panel, then lets
        // PointsManager act on the chosen item index n.
        PointsManager.handlePointsAction((Activity)((RuleTask)((Dispatcher)((BackgroundTask2)this.target).target).target).panel.getContext(), n);
    }

    @Override
    public void onStart() {
        // Tells the user the market app is missing, opens its update page, then stops the service
        // before closing the activity.
        MainActivity activity = (MainActivity)this.target;
        AppHelpers.showToastMessage(activity, activity.getString(R.string.au_market_app_not_installed), false);
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://img.au-market.com/update_info/")));
        DorneRioServiceStartup.stopDorneRioService(false);
        activity.finish();
    }

    @Override
    public void onProgress(int n) {
        Object[] arrobject = new Object[]{n};
        MainActivity activity = (MainActivity)this.target;
        // The failure code n is formatted into the message before the service stops and the
        // activity closes.
        AppHelpers.showToastMessage(activity, activity.getString(R.string.au_market_license_verification_failed, arrobject), false);
        DorneRioServiceStartup.stopDorneRioService(false);
        activity.finish();
    }

    @Override
    public void onStatus(int n) {
        // runOnUiThread runs the reporter at once when already on the UI thread and otherwise
        // posts it; the reporter gets this handler, the status n and mode 2.
        View view = (MarketHeaderView)((GenericHandler)((Dispatcher)this.target).target).target;
        ((Activity)view.getContext()).runOnUiThread(new FailedDownloadReporter(this, n, 2));
    }

    @Override
    public void onSuccess(Object object) {
        // Kind 5 leaves the switch and releases the latch; any other kind treats the object as a
        // LoginResult and forwards it only when a callback is set.
        switch (this.kind) {
            default: {
                LoginResult result = (LoginResult)object;
                AppLog.debug("FacebookService.loginToFacebook.onSuccess() called with: result = [" + result + "]");
                FacebookCallback callback = (FacebookCallback)this.target;
                if (callback == null) return;
                callback.onSuccess(result);
                return;
            }
            case 5: 
        }
        ((CountDownLatch)this.target).countDown();
    }

    public void onTweetResult(boolean success) {
        switch (this.kind) {
            case 9: {
                // Kind 9 reads the rule from a MarketRuleView; a view without a rule passes id -1L
                // to shareRuleAndWait.
                MarketRuleView marketRuleView = (MarketRuleView)this.target;
                if (success) {
                    AppHelpers.postToUiThread((Activity)marketRuleView.getContext(), R.string.tweet_submitted_successfully);
                    Activity activity = (Activity)marketRuleView.getContext();
                    RuleWrapper ruleWrapper = marketRuleView.ruleItem;
                    // The share is recorded only after the success message has been posted, and
                    // only when the tweet succeeded.
                    RulesMarketServices.shareRuleAndWait(activity, ruleWrapper != null ? ruleWrapper.getGlobalRuleId() : -1L, 1);
                } else {
                    AppHelpers.postToUiThread((Activity)marketRuleView.getContext(), R.string.tweet_failed);
                }
                return;
            }
            default: {
                // Here target is a share runnable whose holder wraps the share dialog, and the
                // rule id is read from the dialog's rule without a null check.
                SharePostRunnable tweetTask = (SharePostRunnable)this.target;
                if (success) {
                    AppHelpers.postToUiThread((Activity)((ShareDialogClickListener)tweetTask.holder.target).context, R.string.tweet_submitted_successfully);
                    ShareDialogClickListener dialog = (ShareDialogClickListener)tweetTask.holder.target;
                    RulesMarketServices.shareRuleAndWait((Activity)dialog.context, dialog.rule.globalRuleId, 1);
                } else {
                    AppHelpers.postToUiThread((Activity)((ShareDialogClickListener)tweetTask.holder.target).context, R.string.tweet_failed);
                }
                return;
            }
        }
    }

    public String[] getMatchingValues(String name) {
        // Collects the formatted entries whose name matches case-insensitively and whose value is
        // non-null; for example, entries Accept=a, accept=b and Accept with a null value, looked
        // up with ACCEPT, give two strings.
        Iterator iterator = ((ArrayList)this.target).iterator();
        ArrayList<String> values = new ArrayList<String>();
        while (iterator.hasNext()) {
            RequestEntry requestEntry = (RequestEntry)iterator.next();
            if (!name.equalsIgnoreCase(requestEntry.name) || requestEntry.value == null) continue;
            values.add(requestEntry.format());
        }
        // Returns null rather than an empty array when nothing matches.
        if (values.size() != 0) return values.toArray(new String[values.size()]);
        return null;
    }

    public void notifyUnlockListener() {
        try {
            // A failure anywhere in this chain of casts or in the listener is logged and not
            // thrown, so the unlock flow still finishes.
            RuleItemViewHolder ruleItemViewHolder = (RuleItemViewHolder)((app.automation.ui.ActionClickListener)((ActionClickListener)this.target).primary).target;
            SelectionListener selectionListener = ruleItemViewHolder.adapter.selectionListener;
            // With no selection listener set there is nothing to notify.
            if (selectionListener == null) return;
            selectionListener.onDeselected(ruleItemViewHolder, ruleItemViewHolder.item);
        }
        catch (Exception exception) {
            AppLog.log(LogServices.LogSeverity.Error, "Error after unlocking feature", exception);
        }
    }

    public JSONObject readCachedSettings() {
        FileInputStream fileInputStream = null;
        JSONObject settings = null;
        // Returns null when the file is missing, unreadable or not valid JSON; errors are logged
        // rather than thrown.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        try {
            File file = (File)this.target;
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                settings = new JSONObject(IoUtils.readString(fileInputStream));
            } else if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
            }
        }
        catch (Exception exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", exception);
        }
        finally {
            // Runs whether reading succeeded or failed, so an opened stream is not left open.
            IoUtils.closeQuietly(fileInputStream, "Error while closing settings cache file.");
        }
        return settings;
    }

    @Override
    public void setLoading(boolean bl2) {
        // Ignores the flag: it always shows the updating message, stops the service and finishes
        // the activity.
        MainActivity activity = (MainActivity)this.target;
        AppHelpers.showToastMessage(activity, activity.getString(R.string.au_market_updating), false);
        DorneRioServiceStartup.stopDorneRioService(false);
        activity.finish();
    }

    @Override
    public void setVisible(boolean bl2) {
        MainActivity activity = (MainActivity)this.target;
        AppHelpers.showToastMessage(activity, activity.getString(R.string.au_market_connect_error), false);
        // The connect-error toast always shows, but the service stops and the activity closes only
        // when the flag is false.
        if (!bl2) {
            DorneRioServiceStartup.stopDorneRioService(false);
            activity.finish();
        }
    }

    public void showFeatureUnlocked(VersionConfig.LockedFeature lockedFeature) {
        BackgroundTask2 task = (BackgroundTask2)this.target;
        ((UnlockFeaturesActivity)task.target).featuresList.removeViewAt(lockedFeature.ordinal());
        UnlockFeaturesActivity unlockFeaturesActivity = (UnlockFeaturesActivity)task.target;
        // A fresh view goes back at the same index, which keeps the rows in order.
        unlockFeaturesActivity.featuresList.addView(new LockedFeatureView(unlockFeaturesActivity, lockedFeature, null), lockedFeature.ordinal());
    }

    @Override
    public Task then(Object object) {
        AppSettings appSettings = (AppSettings)object;
        // Null settings stop here with a warning and a completed null task.
        if (appSettings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            return Tasks.forResult(null);
        }
        // Sending the cached reports belongs to the crash-report library (not served here; its stand-in
        // only logs), so nothing more is done with the settings.
        // Always completes with a null result; callers get no value from it.
        return Tasks.forResult(null);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the throw;
        // the cast is erased at runtime and the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
