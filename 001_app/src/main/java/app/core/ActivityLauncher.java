package app.core;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;
import actiondata.SendGmailData;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import app.automation.ui.DispatchHandler;
import app.version.Dispatcher;
import billing.ApiClient;
import billing.PlayBillingClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import ixriNor.mainPackage.AppContextHolder;
import java.util.ArrayList;
import javax.inject.Provider;

/**
 * One class for several small callbacks and holders, chosen by kind:
 * 2 Gmail token result for the account picked in a SendGmailData (owner Dispatcher, activity);
 * 3 Dropbox upload of a backup (activity, filePath);
 * 4 plugin refresh done: dismisses the progress dialog (activity, progressDialog);
 * 5, 6 pair holders (first, second) for the billing flow;
 * 14 provider of the value the factory in second makes;
 * 20 carrier-store (au) licence result (first Context, second StatusListener);
 * 21 Play review flow: launches the review once its info is ready (first ReviewManager, second Activity);
 * 27 Lorvivel subscription request (updater, subscribedId);
 * and the purchase-points launcher (callback Dispatcher, client).
 */
public final class ActivityLauncher implements MessageLogger, PairsCallback, Provider, OnCompleteListener {
    public final int kind;
    public Object first;
    public Object second;
    public Object activity;
    public Object filePath;
    public Object progressDialog;
    public Object owner;
    public Object updater;
    public Object subscribedId;
    public Object client;
    public Object callback;
    public Object controller;

    public ActivityLauncher(int kind, Object primary, Object secondary) {
        this.kind = kind;
        switch (kind) {
            case 2:
                this.owner = primary;
                this.activity = secondary;
                return;
            case 3:
                this.activity = primary;
                this.filePath = secondary;
                return;
            case 4:
                this.activity = primary;
                this.progressDialog = secondary;
                return;
            case 27:
                this.updater = primary;
                this.subscribedId = secondary;
                return;
            default:
                this.first = primary;
                this.second = secondary;
        }
    }

    public ActivityLauncher(int kind, boolean unused) {
        this.kind = kind;
    }

    public ActivityLauncher(Object first, Object second, int kind, boolean unused) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /** The purchase-points launcher; callback (may be null) refreshes the points afterwards. */
    public ActivityLauncher(Dispatcher callback) {
        this.kind = 0;
        this.callback = callback;
    }

    // -----------------------[ PURCHASE POINTS ]-----------------------

    public static void launch(Activity activity, Dispatcher callback) {
        new ActivityLauncher(callback).launch(activity);
    }

    /**
     * Opens the points purchase: connects Play Billing and consumes the purchases the user holds;
     * when that is done the callback refreshes the points shown (GenericHandler kind 17). The
     * purchase flow itself (product query, launchBillingFlow) is not part of this tree.
     */
    public final void launch(Activity activity) {
        this.first = activity;
        initBillingClient(activity);
    }

    /**
     * A new billing client, with a BillingConnector hearing its purchase updates; once set up,
     * the connector queries and consumes the pending purchases, then the client is ended.
     */
    public final void initBillingClient(Context context) {
        if (this.client != null) {
            ((ApiClient) this.client).disconnect();
        }
        BillingConnector connector = new BillingConnector(this, context);
        PlayBillingClient billingClient = new PlayBillingClient(context, connector);
        this.client = billingClient;
        billingClient.connect(new DispatchHandler(connector, 0));
    }

    // -----------------------[ LORVIVEL ]-----------------------

    /** Opens the Lorvivel app (its subscription screen), or its store page when not installed. */
    public static void launchSubscriptionActivity(int source) {
        Context context = AppContextHolder.appContext;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.lorvivel.weave");
        if (intent == null) {
            openMarketScreen(source);
            return;
        }
        AppLog.debug("Opening Lorvivel app {source=" + source + "}");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the store page of the Lorvivel app. */
    public static void openMarketScreen(int source) {
        Context context = AppContextHolder.appContext;
        AppLog.debug("Opening Lorvivel store page {source=" + source + "}");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelpers.getFormattedString(
                    R.string.app_market_link_with_referrer, "com.lorvivel.weave", "LorvivelTrigger", "LorvivelTrigger")));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error opening Lorvivel store page", e);
        }
    }

    // -----------------------[ CARRIER-STORE LICENCE (kind 20) ]-----------------------

    /**
     * result 0 with a license that verifies stores it and lets the app go on (onError2); a
     * connection failure (-99) reports a connect error that closes the app; any other code, or a
     * license that does not verify, reports a failed verification that closes the app.
     */
    public final void onAuthorizeResult(int result, String license, String createTime) {
        Context context = (Context) this.first;
        StatusListener listener = (StatusListener) this.second;
        AppLog.info("ALML authorize result [" + result + "]");
        try {
            if (result == 0 && AppHelpers.verifyKddiLicense(context, license, createTime)) {
                AppHelpers.storeKddiLicense(context, license, createTime);
                listener.onError2();
            } else if (result == -99) {
                listener.setVisible(false);
            } else {
                listener.onProgress(result);
            }
        } finally {
            AppHelpers.unbindAlml();
        }
    }

    // -----------------------[ GMAIL (kind 2) ]-----------------------

    @Override
    public void logMessage(String account, String token) {
        AppLog.info("Gmail account authenticated");
        Object target = this.owner != null ? ((Dispatcher) this.owner).target : null;
        if (target instanceof SendGmailData) {
            ((SendGmailData) target).skipAuthCheck = false;
        }
    }

    @Override
    public void logError(String account, Exception error) {
        AppLog.log(LogSeverity.Warning, "Gmail account not authenticated", error);
        Object target = this.owner != null ? ((Dispatcher) this.owner).target : null;
        if (target instanceof SendGmailData) {
            ((SendGmailData) target).skipAuthCheck = false;
        }
        final Activity activity = (Activity) this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppHelpers.showErrorFromResource(activity, R.string.validation_error_gmail_account_not_authenticated);
                }
            });
        }
    }

    // -----------------------[ PLUGIN REFRESH (kind 4) ]-----------------------

    @Override
    public void onPluginsLoaded(ArrayList actions, ArrayList triggers) {
        final ProgressDialog dialog = (ProgressDialog) this.progressDialog;
        if (dialog == null) {
            return;
        }
        ((Activity) this.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    // -----------------------[ PROVIDER (kind 14) ]-----------------------

    @Override
    public Object get() {
        return ((Provider) this.second).get();
    }

    // -----------------------[ REVIEW (kind 21) ]-----------------------

    @Override
    public void onComplete(Task task) {
        if (this.kind != 21) {
            return;
        }
        if (task.isSuccessful()) {
            ((ReviewManager) this.first).launchReviewFlow((Activity) this.second, (ReviewInfo) task.getResult());
        } else {
            AppLog.log(LogSeverity.Warning, "Google Play review flow request failed", task.getException());
        }
    }
}
