/*
 * Captures install-referrer parameters from the Play Store broadcast and stores them in the
 * "ReferralParamsFile" preferences, with a way to read them back. onReceive decodes the referrer
 * string, splits it into key-value pairs and passes the map to saveReferralParams.
 * saveReferralParams keeps only the five utm keys and records the time of saving.
 * loadReferralParams returns those stored values plus that time as a string.
 */
package ixriNor.mainPackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppUtils;

/**
 * Receive and keep referral parameters.
 */
public class ReferralReceiver extends BroadcastReceiver {

    /**
     * These are the only referral keys that are stored or loaded; any other parameter in the
     * referrer is dropped.
     */
    public static final String[] utmParamKeys = new String[] {  "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };

    /**
     * Returns only keys that have a stored value, so an empty map means nothing was saved.
     * InstallTime is added only when it differs from its default of 0, so it is absent before any
     * referral was saved.
     */
    public static HashMap<String, String> loadReferralParams(Context context) {
        HashMap<String, String> utmParams = new HashMap<>();
        // Load saved utm params.
        for (String utmParamKey : ReferralReceiver.utmParamKeys) {
            String utmParamValue = (String) AppUtils.getPref(context, "ReferralParamsFile", utmParamKey, null);
            if (utmParamValue != null)
                utmParams.put(utmParamKey, utmParamValue);
        }
        // Load referral time.
        long referralTime = (Long) AppUtils.getPref(context, "ReferralParamsFile", "InstallTime", 0L);
        if (0 != referralTime)
            utmParams.put("InstallTime", String.valueOf(referralTime));

        return utmParams;
    }

    public static void saveReferralParams(Context context, HashMap<String, String> referralParams) {
        ArrayList<String> updatedKeys = new ArrayList<>();
        for (String utmParamKey : ReferralReceiver.utmParamKeys) {
            String utmParamValue = referralParams.get(utmParamKey);
            if (utmParamValue != null) {
                Log.d("DorneRio", "ReferralInfo {key=" + utmParamKey + ", value=" + utmParamValue + "}");
                AppUtils.setPref(context, "ReferralParamsFile", utmParamKey, utmParamValue);
                updatedKeys.add(utmParamKey);
                updatedKeys.add(utmParamValue);
            }
        }

        // InstallTime is written on every save, even when the map held none of the utm keys, and
        // AppInstallReported is reset to false.
        AppUtils.setPref(context, "ReferralParamsFile", "InstallTime", System.currentTimeMillis());
        AppUtils.setPref(context, "ReferralParamsFile", "AppInstallReported", false);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The shared context is set only if nothing set it before.
        if (AppContextHolder.appContext == null)
            AppContextHolder.appContext = context.getApplicationContext();
        Log.d("DorneRio", "ReferealReceiver started");
        try {
            // Probe the extras; give up if they can't be read.
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey(null)) {
                } else {
                }
            }
        } catch (Exception e) {
            // Ignore.
            return;
        }

        try {
            // Parse URL details.
            HashMap<String,String> urlParameters = new HashMap<>();

            // Check if an action is available.
            String action = intent.getAction();
            // Any action other than the Play Store install referrer ends the call here.
            if (!action.equals("com.android.vending.INSTALL_REFERRER"))
                return;

            String referralStringRaw = intent.getStringExtra("referrer");
            // The "referrer" extra is preferred, and "ref" is read only when it is missing or
            // empty. With neither, there is nothing to store.
            if (referralStringRaw == null || referralStringRaw.length() == 0) {
                referralStringRaw = intent.getStringExtra("ref");
                if (referralStringRaw == null || referralStringRaw.length() == 0)
                    return;
            }

            String referralString;
            try {
                // For example, "utm_source%3Dgoogle%26utm_medium%3Dcpc" decodes to
                // "utm_source=google&utm_medium=cpc" before it is split. If the charset is
                // rejected, the raw string is used undecoded.
                referralString = URLDecoder.decode(referralStringRaw, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return;
            } catch (UnsupportedCharsetException e) {
                Log.w("DorneRio", "Unsupported charset {charset name=" + e.getCharsetName() + "}" );
                referralString = referralStringRaw;
            }

            // "utm_source=google&utm_medium=cpc" gives {utm_source=google, utm_medium=cpc}. Keys
            // are lowercased and values kept as they are. A parameter without a value is skipped.
            for (String parameter : referralString.split("&")) {
                // Only the text between the first and second "=" is kept as the value, so "k=a=b"
                // stores "a". Both "k" and "k=" give fewer than two tokens and are skipped.
                String[] parameterTokens = parameter.split("=");
                if (parameterTokens.length < 2)
                    continue;
                String key = parameterTokens[0].toLowerCase();
                String val = parameterTokens[1];
                urlParameters.put(key, val);
            }

            // Called even when no pair was parsed, which still records InstallTime.
            saveReferralParams(context, urlParameters);

        } catch (Exception e) {
            Log.e("DorneRio", "Error registering app referral parameters", e);
        }
    }
}
