/*
 * Runs one of four small jobs picked by kind, each casting owner to a different type. Kind 0 asks
 * the server for an install URL for a required app and opens it. Kind 1 copies a rule and reports
 * the toolbar press, kind 2 scrolls a toolbar view to the top, and any other kind shows a gesture
 * view's loading layout in place of its spinner. For kind 0, run builds a RuleInfo and then either
 * calls openAppDetails, which posts InstallUrlRunnable kind 1 and saves and reports the referral,
 * or posts InstallUrlRunnable kind 0 to load the server URL in a WebView. In that path views are
 * touched only through runOnUiThread.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.Views.ScrollToolbarView;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.GisServices;
import app.core.AppLog;
import app.core.RuleInfo;
import app.database.DorneRioDbHelper;
import app.dispatch.GenericHandler;
import app.listeners.ActionClickListener;
import app.tasks.ActionUtils;

public final class AppMarketLinkTask implements Runnable
{
    /**
     * Target of the job. Its runtime type must match kind or the casts in run throw
     * ClassCastException: an ActionClickListener whose primary is a RequiredAppRow for 0, a
     * GenericHandler for 1, a ScrollToolbarView for 2, and a WearGestureView otherwise.
     */
    public final Object owner;
    public final int kind;
    
    public AppMarketLinkTask(Object owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
                {
                    ActionClickListener mcl = (ActionClickListener) owner;
                    
                    // Get an install URL from the server
                    Context context = ((RequiredAppRow) mcl.primary).getContext();
                    RequiredAppRow primary = ((RequiredAppRow) mcl.primary);
                    String packageName = primary.packageName;
                    JSONObject result;
                    try
                    {
                        // A null country code is sent as "UNKNOWN", the same placeholder used for
                        // the country when the response lacks one.
                        String countryCode = GisServices.getCountryCode(context);
                        result = AppUtils.webGetJsonSafe("AppServices", "getAppInstallURL", 0, 0,
                            "PackageName", packageName,
                            "Country", (null == countryCode) ? "UNKNOWN" : countryCode);
                    }
                    catch (final Exception ex)
                    {
                        // Any failure of the request, including in the country lookup, leaves
                        // result null so the fallback RuleInfo below is used.
                        ActionUtils.logError("Error getting app install URL from server {Package=", packageName, "}", ex);
                        result = null;
                    }
                    
                    RuleInfo rci = null;
                    if (result != null)
                    {
                        try
                        {
                            // getString throws when AppURL is absent, and the catch below turns
                            // that into a logged error with rci still null.
                            String appUrl = result.getString("AppURL");
                            // A blank URL such as "  " counts as no URL: rci stays null and the
                            // fallback is built.
                            if (appUrl != null && appUrl.trim().length() > 0)
                            {
                                // Create the return value from the server's response
                                int network = result.optInt("Network", -1);
                                double cpi = result.optDouble("CPI", 0);
                                String country = result.optString("Country", "UNKNOWN");
                                // RuleInfo fields are reused for referral data: title holds the
                                // package, summary the URL, count the ad network code, rating the
                                // CPI and link the country. openAppDetails reads them back under
                                // those meanings.
                                rci = new RuleInfo();
                                rci.title = packageName;
                                rci.summary = appUrl;
                                rci.count = network;
                                rci.rating = cpi;
                                rci.link = country;
                            }
                        }
                        catch (final Exception ex)
                        {
                            AppLog.error("Error getting app install URL from response for " + packageName, ex);
                        }
                    }
                    
                    // Fallback for no response, a missing or blank URL, or a parse error. Its
                    // values match the optInt, optDouble and optString defaults above, so later
                    // code sees a null summary but never a null country.
                    if (rci == null)
                    {
                        rci = new RuleInfo();
                        rci.summary = null;
                        rci.count = -1;
                        rci.rating = 0.0;
                        rci.link = "UNKNOWN";
                        rci.title = packageName;
                    }
                    
                    // Prefixed packages under isLorrivia get a plain market link. No server URL
                    // gives a referrer link built from mcl.secondary, which must be a String.
                    // Otherwise the server URL goes to a WebView, and openAppDetails is not
                    // called, so nothing is saved or reported.
                    if (primary.packageName.startsWith("com.lorrivia.n") && AppUtils3.isLorrivia())
                    {
                        // The market link is built from a string resource with the package name
                        // and replaces any server URL already in summary.
                        rci.summary = AppHelpers.getFormattedString(R.string.app_market_link, primary.packageName);
                        openAppDetails(rci);
                    }
                    else if (rci.summary == null || rci.summary.trim().length() == 0)
                    {
                        // The referrer resource takes the package name twice with mcl.secondary
                        // between them; the cast throws if secondary is not a String.
                        rci.summary = AppHelpers.getFormattedString(R.string.app_market_link_with_referrer,
                            primary.packageName, (String) mcl.secondary, primary.packageName);
                        openAppDetails(rci);
                    }
                    else
                    {
                        // Open the install URL in a web view
                        ((Activity) primary.getContext()).runOnUiThread(new InstallUrlRunnable(this, rci, 0));
                    }
                    return;
                }
            case 1:
                {
                    // Here owner is a GenericHandler whose target is an ActionClickListener, and
                    // that listener's primary is the RuleDetailsView that performs the copy.
                    GenericHandler gh = (GenericHandler) owner;
                    
                    // The report runs only if copyRule returns without throwing; a failure in
                    // either step is logged and not shown to the user.
                    try
                    {
                        // Copy rule
                        ((RuleDetailsView) ((ActionClickListener) gh.target).primary).copyRule();
                        
                        ((RuleDetailsView) ((ActionClickListener) gh.target).primary).reportButtonPressed("toolbarBtnCopyRule");
                    }
                    catch (Exception e)
                    {
                        // Log error but don't display
                        AppLog.log(LogServices.LogSeverity.Error, "Error after unlocking feature from CopyRule(UI)", e);
                    }
                    return;
                }
            case 2:
                {
                    ScrollToolbarView stv = (ScrollToolbarView) owner;
                    
                    stv.smoothScrollTo(0, 0);
                    return;
                }
            default:
                {
                    // These are the views WearGestureField.createWidget binds to the
                    // loading-gestures progress layout and the gesture spinner, so this swaps the
                    // spinner for the progress layout.
                    WearGestureView s = (WearGestureView) owner;
                    s.descriptionLayout.setVisibility(View.VISIBLE);
                    s.descriptionSpinner.setVisibility(View.GONE);
                    return;
                }
        }
        
    }
    
    /**
     * Opens the market page for rci.summary and records the referral. Called only from run's kind
     * 0 path, so owner is an ActionClickListener over a RequiredAppRow.
     */
    public void openAppDetails(RuleInfo rci)
    {
        ActionClickListener mcl = (ActionClickListener) owner;
        
        // Any exception from the post, the database save or analytics skips the remaining steps
        // and is logged with the URL.
        try
        {
            // When the row's context is not an Activity no page is opened, yet the referral is
            // still saved and reported below.
            boolean inActivity = ((RequiredAppRow) mcl.primary).getContext() instanceof Activity;
            // The analytics value below is the CPI times 100 cast to long. A CPI of 0.25 reports
            // 25 and the fallback CPI of 0 reports 0, while the fallback network code -1 is sent
            // as the text "-1".
            RequiredAppRow primary = ((RequiredAppRow) mcl.primary);
            
            // If this context supports running on the UI thread, do that
            if (inActivity)
            {
                ((Activity) primary.getContext()).runOnUiThread(
                    new InstallUrlRunnable(this, rci, 1));
            }
            
            // Save referral to DB
            DorneRioDbHelper.saveAppReferral(primary.getContext(), rci);
            
            // Save to analytics
            AnalyticsReporter.reportEventDetailed(
                primary.getContext(),
                "Event",
                "App Referral Clicked",
                primary.packageName,
                (long) (rci.rating * 100),
                "Package Name", primary.packageName,
                "Ad Network Code", Integer.toString(rci.count),
                "Country", rci.link);
        }
        catch (Exception e1)
        {
            AppLog.error("Failed showing app details page from market [" + rci.summary + "]", e1);
        }
    }
}
