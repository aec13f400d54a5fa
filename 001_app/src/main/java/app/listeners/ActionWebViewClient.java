/*
 * Customizes WebView page handling by one integer action code fixed at construction. Each callback
 * switches on that code, and codes with no case fall back to the base WebViewClient behaviour. The
 * meaning of target depends on the code: a SupportActivity for help content, an InstallUrlRunnable
 * for install content, and the passed object for the login mode. Help content shows a progress
 * indicator in onPageStarted and hides it in onPageFinished. Install content intercepts app-store
 * links so the runner can open app details.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ixriNor.mainPackage.SupportActivity;

import app.core.AppLog;
import app.tasks2.DispatchTask;
import app.ui.RequiredAppRow;
import app.ui.InstallUrlRunnable;

public final class ActionWebViewClient extends WebViewClient {

    /**
     * These values are the only codes the switches below handle; any other code gets the base
     * WebViewClient behaviour.
     */
    private static final int TWITTER_AUTHORIZATION = 0;
    private static final int HELP_POPUP_CONTENT = 1;
    private static final int LOGIN_AT_SAME_ACTIVITY = 2;
    private static final int INSTALL_APP_CONTENT = 3;

    public final int action;
    public final Object target;

    /**
     * viewID becomes the action code directly, so a caller must pass one of the constants above to
     * get custom handling.
     */
    public ActionWebViewClient(Object webView, int viewID) {
        action = viewID;
        this.target = webView;
    }

    /**
     * This constructor always selects the login mode and keeps the reward view as target.
     */
    public ActionWebViewClient(net.talveren.reward.sdk.b_2 rewardView, Context context) {
        action = LOGIN_AT_SAME_ACTIVITY;
        this.target = rewardView;
    }

    private final void onPageUrl(WebView webview, String url) {
        switch (action) {

        }
    }

    private final void onLoadError(WebView webView, int code, String description, String url) {
        switch (action) {

        }
    }

    @Override
    public void onReceivedError(WebView webView, int code, String description, String url) {
        // In login mode errors are swallowed, so the base handler is not run.
        switch (action) {
            case LOGIN_AT_SAME_ACTIVITY:
                // Errors are ignored in this mode
                break;
            default:
                super.onReceivedError(webView, code, description, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        switch (action) {
            // Only login mode inspects URLs; every other mode goes straight to the base
            // implementation.
            case LOGIN_AT_SAME_ACTIVITY:
                // Check for browser hijacking
                if (url.contains("handler=browser")) {
                    // Broadcast message with intent
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // NEW_TASK lets startActivity work even when the context it is called on is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Open the link in the external browser
                    webview.getContext().startActivity(intent);
                    // Returning true tells the WebView not to load this URL itself.
                    return true;
                } else if (url.contains("handler=internal:close")) {
                    // Close the screen that shows the page
                    ((Activity) webview.getContext()).finish();
                    // This cast assumes the WebView was created with an Activity context.
                    return true;
                }
                break;
        }
        // Reached for URLs without a handler marker and for every non-login mode.
        return super.shouldOverrideUrlLoading(webview, url);
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        switch (action) {
            // Authorization mode deliberately does not call the base onPageFinished.
            case TWITTER_AUTHORIZATION:
                AppLog.verbose("AuthorizeTwitterActivity.onPageFinished() called with: url = [" + url + "]");

                // Callback URL reached
                if (url.startsWith("https://localhost")) {
                    // Hiding the view keeps the localhost callback page from being shown once the
                    // redirect lands.
                    webview.setVisibility(View.GONE);
                    // The callback URL is handed to DispatchTask on a new thread, so that work
                    // stays off the thread that delivers onPageFinished.
                    new Thread(new DispatchTask(this, url, 5, false)).start();
                }

                break;

            case HELP_POPUP_CONTENT:
                // The base call runs before the indicator is hidden.
                super.onPageFinished(webview, url);

                // Get activity reference
                SupportActivity activity = (SupportActivity) target;

                // Hide load progress indicator
                activity.findViewById(R.id.pgbLoadHelpWebpage).setVisibility(View.GONE);

                break;

            case LOGIN_AT_SAME_ACTIVITY:
                // Nothing to do
                break;

            default:
                // Default implementation
                super.onPageFinished(webview, url);
        }
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap icon) {
        switch (action) {
            // Showing the indicator here pairs with hiding it in onPageFinished, so it stays
            // visible for the whole load.
            case HELP_POPUP_CONTENT:
                super.onPageStarted(webview, url, icon);

                // Get activity reference
                SupportActivity activity = (SupportActivity) target;

                // Show load progress indicator
                activity.findViewById(R.id.pgbLoadHelpWebpage).setVisibility(View.VISIBLE);

                break;

            case INSTALL_APP_CONTENT:
                // For install content, target must be an InstallUrlRunnable or the cast below
                // throws.
                AppLog.debug("Required app loading URL: " + url);

                if (url.toLowerCase().startsWith("market://")
                        || url.toLowerCase().startsWith("https://play.google.com/store/apps/details?id=")
                        || url.toLowerCase().startsWith("amzn://apps/android?p=")
                        || url.toLowerCase().startsWith("http://www.amazon.com/gp/mas/dl/android?p=")
                        || url.toLowerCase().startsWith("mma://app")) {
                    // The URL must be set on rci before openAppDetails receives it.
                    // Matched store links skip the base onPageStarted.
                    InstallUrlRunnable runnable = (InstallUrlRunnable) target;
                    // Set URL
                    runnable.rci.summary = url;
                    // Toggle indicator button
                    ((RequiredAppRow) ((ActionClickListener) runnable.runner.owner).primary).findViewById(R.id.pgbInstallApp).setVisibility(View.GONE);
                    ((RequiredAppRow) ((ActionClickListener) runnable.runner.owner).primary).findViewById(R.id.btnInstallApp).setVisibility(View.VISIBLE);
                    // Initiate service
                    runnable.runner.openAppDetails(runnable.rci);
                } else {
                    // URLs that are not store links load normally in the WebView.
                    super.onPageStarted(webview, url, icon);
                }
                break;

            default:
                // Default implementation
                super.onPageStarted(webview, url, icon);
        }
    }

}
