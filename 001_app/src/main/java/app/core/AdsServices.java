/*
 * Decides whether ads may be shown and, if so, starts loading an AdMob interstitial whose outcome
 * arrives through InterstitialLoadCallback. shouldShowAds applies three checks in order: a debug
 * override, a paid-build and license check, and a minimum age since first install.
 * loadInterstitialAd gates on that result. When ads are refused or the network is not AdMob, no
 * load is started and the listener never receives a callback.
 */
package app.core;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;

import ixriNor.mainPackage.RemoteConfigServices;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.concurrent.TimeUnit;

import app.listeners.EditRuleAdListener;

public abstract class AdsServices {
    /**
     * Set by InterstitialLoadCallback when a load succeeds; until then it stays null or keeps an
     * ad from an earlier load.
     */
    public static InterstitialAd interstitialAd;

    public static void loadInterstitialAd(Activity activity, EditRuleAdListener listener) {
        if (shouldShowAds(activity)) {
            //determine which ad network to use based on remote config
            int adNetwork = RemoteConfigServices.getRemoteConfigInt(activity, "ad_network", 1);
            // Only network value 1 loads anything; any other remote value leaves the method with
            // nothing requested.
            if (adNetwork == 1) {
                String adUnitId = activity.getString(R.string.ad_unit_id_admob_exit_edit_rule_screen);
                // A debug property, when set, replaces the resource ad unit id.
                String testAdUnitId = AppUtils3.getDebugProperty("test_ad_unit_id");
                if (testAdUnitId != null) {
                    adUnitId = testAdUnitId;
                }
                AppLog.verbose("AdsServices:initInterstitialAd() called with: adUnitId = [" + adUnitId + "]");
                AdRequest request = new AdRequest.Builder().build();
                InterstitialAd.load(activity, adUnitId, request, new InterstitialLoadCallback(adUnitId, listener));
            }
        }
    }

    public static boolean shouldShowAds(Context context)
    {
        if(AppUtils3.isDebugMode())
        {
            String showAdsProp = AppUtils3.getDebugProperty("show_ads");
            if(showAdsProp != null)
            {
                return Boolean.parseBoolean(showAdsProp);
            }
        }

        // Paid or amazon-flagged builds skip ads unless licenseStatus is 5 or 6, which fall
        // through to the install-age check.
        if (!AppUtils3.isFreeVersion() || AppUtils3.getBooleanSetting(R.bool.amazon, false))
        {
            if ((LicenseManager.licenseStatus != 5) && (LicenseManager.licenseStatus != 6))
            {
                return false;
            }
        }

        //check when app was installed. If it was installed less then N days from now (where N is a configurable remote config),
        // do not show ads
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long minDaysFromInstallBeforeShowAds = RemoteConfigServices.getRemoteConfigLong(0L, "min_days_before_start_show_ads_after_install", context);
            // Days become milliseconds, e.g. 3 days gives 259,200,000 ms; with the default 0, any
            // positive time since install shows ads.
            long minDaysToShowAds = TimeUnit.MILLISECONDS.convert(minDaysFromInstallBeforeShowAds, TimeUnit.DAYS);
            if((System.currentTimeMillis() - installTime) > minDaysToShowAds){
                return true;
            }
        } catch (Exception e) {
            // Any lookup failure ends at return false, so ads stay hidden.
            AppLog.log(LogSeverity.Warning, "Can't find when app was installed", e);
        }

        return false;
    }
}
