/*
 * Drives the About screen: onCreate applies the saved locale, inflates the layout, keeps view
 * references in the public fields, titles the window with the app version and wires links and
 * buttons to onClick, which opens a URL from string resources or starts a feedback action. In the
 * carrier edition the extra links, the email section and the social buttons are hidden, and only
 * the privacy policy link is shown and wired. The help button's bug report is prepared either at
 * once or from onRequestPermissionsResult after a storage permission request. Lifecycle callbacks
 * keep the shared current-activity record and the analytics reports in step.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.core.AnalyticsReporter;
import app.core.AppUtils3;
import app.core.AppUtils2;
import app.core.AppUtils;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.tasks.ActionUtils;
import app.automation.ui.DialogClickHandler;

/**
 * "About DorneRio!" activity class.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    // UI elements
    public ImageButton followTwitterButton;
    public ImageButton facebookPageButton;
    public TextView emailDeveloperHeader;
    public TextView emailDeveloperText;
    public TextView emailDeveloperHelpText;
    public ImageButton emailDeveloperButton;
    public ImageButton emailDeveloperHelpButton;
    public TextView broughtToYouText;
    public TextView seeUserGuideText;
    public TextView translateText;
    public TextView seeMoreAppsText;
    public TextView privacyPolicyText;
    public LinearLayout payPalButtonContainer;

    // Locale management
    public Locale currentLocale = null;

    public LinearLayout emailDeveloperLayout;

    /**
     * Only views given this listener in onCreate reach here: the privacy link is wired only in the
     * carrier edition, and the user guide, translate, more-apps and email controls only outside
     * it.
     */
    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.txtPrivacyPolicy) {
            String url = getString(R.string.privacy_policy_url);
            AppUtils2.openUrl(this, url, AppUtils3.isCarrierEdition(), null);
        }

        if (view.getId() == R.id.txtSeeMoreApps) {
            String url = getString(R.string.url_see_more_apps);
            AppUtils2.openUrl(this, url);
        }

        // "See user guide" link
        else if (view.getId() == R.id.txtSeeUserGuide) {
            String url = getString(R.string.url_see_user_guide);
            AppUtils2.openUrl(this, url);
        }

        // "Translate" link
        else if (view.getId() == R.id.txtTranslate) {
            String url = getString(R.string.url_translate_dornerio);
            AppUtils2.openUrl(this, url);
        }

        // Twitter button
        else if (view.getId() == R.id.btnFollowMeOnTwitter) {
            AppUtils2.openUrl(this, getString(R.string.url_twitter));
        }

        // Facebook page button
        else if (view.getId() == R.id.btnGoToFacebookPage) {
            // The Facebook page opens directly only when showCarrierRedirectDialog returns false;
            // otherwise the dialog, given a DialogClickHandler built with code 6, is what the user
            // sees.
            if(!AppUtils2.showCarrierRedirectDialog(this, new DialogClickHandler(this, 6))) {
                AppUtils2.openFacebookPage(this);
            }
        }

        // "Email developer" button
        else if (view.getId() == R.id.btnEmailDeveloper) {
            String appName = getString(R.string.app_name);
            // The current time in milliseconds goes in brackets after the app name, so with app
            // name "App" the subject reads "App [<millis>]", which tells apart reports sent at
            // different moments.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String emailTitle = appName + " [" + timestamp + "]";
            AppUtils2.sendFeedbackEmail(this, new String[]{"support@app.example"}, emailTitle,
                    null, null);
        }

        else if(view.getId() == R.id.btnEmailDeveloperHelp) {
            // Request code 20 travels with the request and comes back in
            // onRequestPermissionsResult, which passes it on to prepareBugReport.
            ArrayList<String> permissions = ActionUtils.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            try {
                PermissionsHelper.requestPermissions(this, permissions, 20);
            } catch (PermissionsServices.NoPermissionsException e) {
                // Below a target of 23 the permission comes with the install: go on at once
                e.printStackTrace();
                // This is the same code 20 that the permission callback would forward.
                AppUtils2.prepareBugReport(this, 20);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds only when onCreate has already stored currentLocale, the new language differs
        // from it, and the use-locale-language setting (true when unset) is on. Only languages are
        // compared, so a change from en-US to en-GB does not rebuild.
        if(currentLocale != null &&
           !newConfig.locale.getLanguage().equals(currentLocale.getLanguage()) &&
           (Boolean)AppUtils.getPref(this, "SettingsCollection", this.getString(R.string.setting_use_locale_language), true)) {

            // Re-running onCreate re-applies the locale, inflates the layout again and re-wires
            // the listeners, so the text follows the new language.
            onCreate(null);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared application context is filled in only if still unset, while the current
        // activity is always replaced with this one.
        if(AppContextHolder.appContext == null) {
            AppContextHolder.appContext = getApplicationContext();
        }
        AppContextHolder.setCurrentActivity(this);

        // Apply selected Locale before setting any UI resources
        AppUtils.applyLocale(this);

        // Save current Locale
        currentLocale = getBaseContext().getResources().getConfiguration().locale;

        // Show activity content
        setContentView(R.layout.frm_about);

        // Get view references
        ImageView imgAppIcon = (ImageView)findViewById(R.id.imgAppIcon);
        broughtToYouText = (TextView)findViewById(R.id.txtBroughtToYou);
        seeUserGuideText = (TextView)findViewById(R.id.txtSeeUserGuide);
        translateText = (TextView)findViewById(R.id.txtTranslate);
        seeMoreAppsText = (TextView)findViewById(R.id.txtSeeMoreApps);
        privacyPolicyText = (TextView)findViewById(R.id.txtPrivacyPolicy);
        followTwitterButton = (ImageButton)findViewById(R.id.btnFollowMeOnTwitter);
        facebookPageButton = (ImageButton)findViewById(R.id.btnGoToFacebookPage);
        emailDeveloperHeader = (TextView)findViewById(R.id.txtEmailDeveloperHeader);
        emailDeveloperLayout = (LinearLayout)findViewById(R.id.layoutEmailDeveloper);
        emailDeveloperText = (TextView)findViewById(R.id.txtEmailDeveloper);
        emailDeveloperButton = (ImageButton)findViewById(R.id.btnEmailDeveloper);
        emailDeveloperHelpText = (TextView)findViewById(R.id.txtEmailDeveloperHelp);
        emailDeveloperHelpButton = (ImageButton)findViewById(R.id.btnEmailDeveloperHelp);
        payPalButtonContainer = (LinearLayout)findViewById(R.id.layoutPayPalButtonContainer);

        // Set Title bar text
        String versionName = "";
        // If the package lookup throws, versionName stays empty and the title omits the version.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = " (" + pInfo.versionName + ")";
        }
        catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting package info for DorneRio", e);
        }
        // With about = "About", app_name = "App" and version 2.1, the title reads "About App
        // (2.1)".
        setTitle(getString(R.string.about) + " " + getString(R.string.app_name) + versionName);

        // Both social buttons get the listener in every edition; the carrier edition then hides
        // them.
        followTwitterButton.setOnClickListener(this);
        facebookPageButton.setOnClickListener(this);


        if(AppUtils3.isCarrierEdition()) {
			broughtToYouText.setVisibility(View.GONE);
			seeUserGuideText.setVisibility(View.GONE);
			translateText.setVisibility(View.GONE);
			seeMoreAppsText .setVisibility(View.GONE);

            emailDeveloperButton.setVisibility(View.GONE);
			emailDeveloperText.setVisibility(View.GONE);
			emailDeveloperHelpButton.setVisibility(View.GONE);
			emailDeveloperHelpText.setVisibility(View.GONE);

			facebookPageButton.setVisibility(View.GONE);
			followTwitterButton.setVisibility(View.GONE);
			emailDeveloperHeader.setVisibility(View.GONE);

            privacyPolicyText.setVisibility(View.VISIBLE);
            privacyPolicyText.setOnClickListener(this);
		}

		else {
			// Other editions hide the privacy policy link and wire the remaining links and both
			// email buttons instead.
			privacyPolicyText.setVisibility(View.GONE);
            seeMoreAppsText.setOnClickListener(this);
            seeUserGuideText.setOnClickListener(this);
            translateText.setOnClickListener(this);
            emailDeveloperButton.setOnClickListener(this);
            emailDeveloperHelpButton.setOnClickListener(this);
		}

        AppUtils3.isAppStoreEdition();
    }

    @Override
    public final void onDestroy() {
        // Listeners and drawable callbacks are detached after super.onDestroy so the finished view
        // tree keeps no references back to this activity.
        super.onDestroy();

        ((TextView)findViewById(R.id.txtSeeMoreApps)).setOnClickListener(null);
        ((TextView)findViewById(R.id.txtSeeUserGuide)).setOnClickListener(null);

        ImageButton btnFollowTwitter = (ImageButton)findViewById(R.id.btnFollowMeOnTwitter);
        btnFollowTwitter.setOnClickListener(null);
        btnFollowTwitter.getDrawable().setCallback(null);
        btnFollowTwitter.setBackgroundDrawable(null);

        ImageButton btnEmailDeveloper = (ImageButton)findViewById(R.id.btnEmailDeveloper);
        btnEmailDeveloper.setOnClickListener(null);
        btnEmailDeveloper.getDrawable().setCallback(null);
        btnEmailDeveloper.setBackgroundDrawable(null);

        ImageButton btnEmailDeveloperHelp = (ImageButton)findViewById(R.id.btnEmailDeveloperHelp);
        btnEmailDeveloperHelp.setOnClickListener(null);
        btnEmailDeveloperHelp.getDrawable().setCallback(null);
        btnEmailDeveloperHelp.setBackgroundDrawable(null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button ends the screen with RESULT_CANCELED; the item still goes to super,
        // whose answer is returned.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The bug report is prepared whatever the grant results are, with the request code
        // forwarded, which is 20 for the help button's request.
        AppUtils2.prepareBugReport(this, requestCode);
    }

    @Override
    public final void onResume() {
        // Set before super.onResume and cleared in onStop, so the record points here from resume
        // until stop.
        AppContextHolder.setCurrentActivity(this);
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsReporter.reportActivityStart(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // This stop report pairs with the start report in onStart.
        AnalyticsReporter.reportActivityStop(this);
        AppContextHolder.clearCurrentActivity(this);
    }
}
