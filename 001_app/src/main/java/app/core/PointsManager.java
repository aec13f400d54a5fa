/*
 * Handles the points menu and feature unlocking. buildMenuItems lists point-earning options as
 * hint actions with numeric codes, and handlePointsAction turns a chosen code into a dialog, toast
 * or purchase screen. A serialized Hashtable in the private file "pc" keeps a device id under "id"
 * and a value under "bf"; savePromoCodeValue rewrites the whole table after reading it through
 * loadPromoCodes. Feature costs come from a cached JSON preference parsed by parseFeatureCosts,
 * and unlocked features are appended to one preference string.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tasks.ActionUtils;
import app.ui.CountBadgeDrawable;
import app.version.Dispatcher;
import hint.HintAction;
import hint.HintCallback;
import hint.HintInfo;

public abstract class PointsManager {

    // options: 1 invite, 2 share on Facebook, 3 share on Twitter, 4 upload rules, 5 purchase points, 6 watch video
    public static void handlePointsAction(Activity activity, int options) {
        // Codes match those passed to HintAction in buildMenuItems; code 0 (the register entry)
        // and any unlisted code do nothing, and 6 only shows a toast and logs a warning.
        if (1 == options) {
            AppHelpers.showToast(activity, R.string.invite_points_are_granted_on_install);
            AppUtils2.showInviteDialog(activity);
        }
        else if (2 == options) {
            AppHelpers.showInfoDialog(activity, R.string.facebook_share_rules_on_rules_market_to_gain_points);
        }
        else if (3 == options) {
            AppHelpers.showInfoDialog(activity, R.string.twitter_share_rules_on_rules_market_to_gain_points);
        }
        else if (4 == options) {
            AppHelpers.showInfoDialog(activity, R.string.upload_rules_to_rules_market_to_gain_points);
        }
        else if (6 == options) {
            AppHelpers.showToast(activity, R.string.watch_video_to_gain_points);
            AppLog.log(LogServices.LogSeverity.Warning, "Trying to show rewarded video on a non supporting device/app version");
        }
        else if (5 == options) {
            // Code 5 is the only option that reports an analytics event, then launches a
            // Dispatcher built with 18.
            AnalyticsReporter.reportEvent(activity, "Purchase Points Clicked", "Click Source", "Add Points Button");
            ActivityLauncher.launch(activity, new Dispatcher(activity, 18));

        }
    }

    /**
     * Badge color comes from the theme's colorPrimary. Without a stored user email only the
     * register entry (code 0) is offered. Otherwise Play Store builds get invite (1), preceded by
     * purchase (5) in free builds, and every signed-in user gets the two share entries (2 and 3).
     * Code 6 is never added.
     */
    public static HintInfo buildMenuItems(Context context, HintCallback hintCallback)
    {
        int colorPrimary = com.google.android.material.R.attr.colorPrimary;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(
                colorPrimary, typedValue, true);
        int color = typedValue.data;

        HintInfo info = new HintInfo();

        if (RulesMarketServices.getUserEmail(context) == null)
        {
            info.addAction(new HintAction(new CountBadgeDrawable(30, color, false),
                    context.getString(R.string.menu_add_points_register), 0, hintCallback));
        }
        else
        {
            if (AppUtils3.isPlayStoreBuild()) {
                if (AppUtils3.isFreeVersion()){
                    info.addAction(new HintAction(new CountBadgeDrawable(100, color, false),
                            context.getString(R.string.menu_add_points_purchase), 5, hintCallback));
                }
                info.addAction(new HintAction(new CountBadgeDrawable(10, color, false),
                        context.getString(R.string.menu_add_points_invite), 1, hintCallback));
            }

            info.addAction(new HintAction(new CountBadgeDrawable(3, color, false),
                    context.getString(R.string.menu_add_points_share_facebook), 2, hintCallback));
            info.addAction(new HintAction(new CountBadgeDrawable(3, color, false),
                    context.getString(R.string.menu_add_points_share_twitter), 3, hintCallback));
        }

        return info;
    }

    /**
     * Parses the cached JSON on every call. Returns null when nothing is cached, the JSON is
     * malformed or the feature has no entry; an IllegalArgumentException from parseFeatureCosts is
     * not caught here.
     */
    public static Integer getFeatureCost(Context ac, VersionConfig.LockedFeature feature) {
        String response = (String) AppUtils.getPref(ac, "SettingsCollection",
                ac.getString(R.string.cache_features_cost), null);

        if (response != null) {
            try {
                JSONArray resp_json = new JSONArray(response);
                Hashtable featuresCost = PointsManager.parseFeatureCosts(resp_json);
                return (Integer) featuresCost.get(feature);
            } catch (JSONException e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error parsing features cost cache response", e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A random UUID is created and saved only when no id exists and generateNew is true. If saving
     * fails it returns null, so callers never get an id that was not persisted; with generateNew
     * false, a missing id also returns null.
     */
    public static String getDeviceId(boolean generateNew) {
        Hashtable promoCodes = loadPromoCodes();
        String deviceId = promoCodes != null ? (String)promoCodes.get("id") : null;

        if (deviceId == null && generateNew)
        {
            deviceId = UUID.randomUUID().toString();
            if (!savePromoCodeValue("id", deviceId)) {
                AppLog.log(LogServices.LogSeverity.Error, "Error setting device id");
                return null;
            }
        }

        return deviceId;
    }

    /**
     * Rewrites the whole table: it loads it, puts the value and serializes everything back to
     * "pc". Returns false when AppContextHolder.appContext is null or writing fails.
     */
    public static boolean savePromoCodeValue(String key, Serializable value)
    {
        if (AppContextHolder.appContext != null)
        {
            try {
                Hashtable hash = loadPromoCodes();
                if (hash == null) hash = new Hashtable();

                // Entries read by loadPromoCodes are written back with this one; if the file
                // exists but can't be read, the table starts empty and those entries are
                // overwritten.
                hash.put(key, value);
                FileOutputStream fos = AppContextHolder.appContext.openFileOutput("pc", Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(hash);
                // Closing the object stream also closes the file stream under it.
                oos.close();

                return true;
            } catch (Exception e) {
                AppLog.error("Error setting promo code value (" + key + ", " + value + ")");
                return false;
            }
        }

        return false;
    }

    /**
     * Returns null when AppContextHolder.appContext is null, when the file does not exist, or when it
     * cannot be read or deserialized.
     */
    public static Hashtable loadPromoCodes()
    {
        if (AppContextHolder.appContext != null)
        {
            try
            {
                final File promoCodesFileName = AppContextHolder.appContext.getFileStreamPath("pc");
                Hashtable hash = null;
                // A missing file falls through to return null without being created.
                if(promoCodesFileName.exists()) {
                    hash = new Hashtable();
                    FileInputStream fis = AppContextHolder.appContext.openFileInput("pc");
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        hash = (Hashtable) ois.readObject();
                        ois.close();
                        return hash;
                    } finally {
                        // Closes the file even when readObject throws; on success it was already
                        // closed through ois.
                        fis.close();
                    }
                }
            }
            catch(Exception e)
            {
                // An unreadable promo codes file is treated as missing
            }
        }

        return null;
    }

    public static void unlockFeature(Context context, String featureNumber)
    {
        String unlockedFeaturesStr = (String) AppUtils.getPref(context, "SettingsCollection",
                context.getString(R.string.setting_unlock), "");

        // A plain substring search over the whole stored string; when the number is found, the
        // preference is left untouched, so repeated calls write at most once.
        if (!unlockedFeaturesStr.contains(featureNumber))
        {
            // ActionUtils.concatThree combines the stored string, featureNumber and "|" into the
            // new value.
            unlockedFeaturesStr = ActionUtils.concatThree(unlockedFeaturesStr, featureNumber, "|");
            AppUtils.setPref(context, "SettingsCollection",
                    context.getString(R.string.setting_unlock), unlockedFeaturesStr);
        }
    }

    /**
     * A missing field throws JSONException. A FeatureName that is not a
     * VersionConfig.LockedFeature constant throws IllegalArgumentException from valueOf.
     */
    public static Hashtable parseFeatureCosts(JSONArray resp_json) throws JSONException
    {
        Hashtable featuresCost = new Hashtable();

        // Each element needs FeatureName and Cost; a FeatureName listed twice keeps the later
        // cost, and an empty array gives an empty table.
        for (int i = 0; i < resp_json.length(); i++) {
            JSONObject current = resp_json.getJSONObject(i);
            String fname = current.getString("FeatureName");
            Integer cost = current.getInt("Cost");
            featuresCost.put(VersionConfig.LockedFeature.valueOf(fname), cost);
        }

        return featuresCost;
    }
    /**
     * A missing "pc" file or "bf" entry counts as -1. A positive value starts MarketAsyncTask;
     * zero, negative or missing starts UnlockFeatureTask.
     */
    public static void requestFeatureUnlock(VersionConfig.LockedFeature feature, Context context, UnlockListener listener) {

        Hashtable promoCodes = PointsManager.loadPromoCodes();
        Integer balanceFree = promoCodes != null ? (Integer) promoCodes.get("bf") : null;

        int bf = balanceFree != null ? balanceFree : -1;

        if (bf > 0) {
            new MarketAsyncTask(feature, context, listener).execute();
        } else {
            new UnlockFeatureTask(feature, context, listener).execute();
        }
    }
}
