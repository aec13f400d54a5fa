/*
 * Static helpers shared across the app. They show dialogs, toasts and snackbars from string
 * resources, and they bind to and verify a carrier store licence, storing that licence's two
 * strings in the "auSmartPass" preference collection. They also request rule recommendations on a
 * user-chosen schedule, migrate old rules-file text, read files and streams, and schedule alarms.
 * The static almlConnection and almlCallback fields are written by bindAlmlLicenseService, and
 * unbindAlml only acts once a bound client is there. checkKddiLicense succeeds only after
 * storeKddiLicense has saved a licence whose decrypted text matches.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.NoNetworkException;
import DorneRio.Services.VersionConfig;
import DorneRio.Services.WebAccessServices;
import DorneRio.Tasks.DorneRioTaskIntentService;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.registry.ActionRegistry;
import app.connection.AlmlServiceConnection;
import app.automation.ui.DialogDismissListener;
import app.data.ActionDescriptor;
import app.data.BaseTrigger;
import android.util.Base64;
import app.extensions.ExtensionRegistry;
import app.license.LicenseClient;
import app.listeners.BackgroundTask3;
import app.rule.RuleDefinition;
import app.rulesfile.RulesFileParser;
import app.settings.MobileDataController;
import app.subscription.FailedDownloadReporter;
import app.tasks.ActionUtils;
import app.tasks2.DispatchTask;
import app.registry.TriggerRegistry;

import ixriNor.mainPackage.DorneRioTaskAppIntentService;
import ixriNor.mainPackage.DorneRioTaskServiceIntentService;
import ixriNor.mainPackage.PendingRuleRecommendationService;
import ixriNor.mainPackage.RulesManagerNew;

import com.google.android.material.snackbar.Snackbar;
import com.kddi.market.alml.lib.ALMLClient;

import java.io.File;
import java.io.Serializable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it works as a namespace; the licence
 * client fields below are shared by the whole process.
 */
public abstract class AppHelpers {

    /**
     * Replaced with a fresh client on each bindAlmlLicenseService call; unbindAlml resets that
     * client's fields but leaves this reference in place.
     */
    public static LicenseClient almlConnection;
    /**
     * Holds the launcher most recently passed to authorize in bindAlmlLicenseService; it is
     * written only there.
     */
    public static ActivityLauncher almlCallback;
    public static int maxFileSize = 5000000;
    public static int maxCount = 1000;

    // Indexed by the rule recommendation frequency setting; index 0 means recommendations are disabled
    public static final long[] recommendationFrequencies = {Long.MAX_VALUE, 2592000000L, 604800000L, 259200000L, 86400000L};

    /**
     * Shows a one-button dialog titled with the app name and an error icon. Any exception from
     * building or showing it, for example with a context that cannot host a window, is logged
     * together with the message rather than thrown.
     */
    public static void showErrorDialog(Context context, String message) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(message);
            dialog.setIcon(R.drawable.ic_validation_error_large);
            // The OK label comes from getStringResource, which resolves through the current
            // activity or application context, not through the context passed in.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getStringResource(R.string.dialog_response_ok), new DialogDismissListener(7));
            dialog.show();
        } catch (Exception e) {
            ActionUtils.logError("MessageService.showErrorMessage (", message, ")", e);
        }
    }

    /**
     * The message is resolved before the try, so an unknown resource id throws to the caller
     * instead of being logged like a display failure.
     */
    public static void showInfoDialog(Context context, int messageResId) {
        String message = context.getString(messageResId);
        try {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(message);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getStringResource(R.string.dialog_response_ok), new DialogDismissListener(8));
            dialog.show();
        } catch (Exception e) {
            ActionUtils.logError("MessageService.showInfoMessage (", message, ")", e);
        }
    }

    /**
     * titleResId is the title resource, messageResId the message resource, iconResId the icon and formatArgs the message format
     * arguments. The stored flag is keyed by the localized text of messageResId, so rewording the message or
     * switching language shows the dialog again.
     */
    public static void showDontShowAgainDialog(Context context, int titleResId, int messageResId, int iconResId, String[] formatArgs) {
        try {
            // The stored flag defaults to false, so the dialog shows until the flag is set; once
            // it is true, nothing is inflated or shown.
            if (!((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(messageResId), (Serializable) false)).booleanValue()) {
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dlg_dont_show_again, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Square brackets are stripped from the title, so a title text of "[Notice]" shows
                // as "Notice".
                builder.setView(dialogView).setTitle(context.getString(titleResId).replaceAll("[\\[\\]]", ""));
                AlertDialog dialog = builder.create();
                ((ImageView) dialogView.findViewById(R.id.imgDialogIcon)).setImageResource(iconResId);
                TextView textView = (TextView) dialogView.findViewById(R.id.txtDialogMessageText);
                // The format arguments fill the resource's placeholders first, and the result is
                // then parsed as HTML; the movement method makes any links in it clickable.
                textView.setText(Html.fromHtml(context.getString(messageResId, (Object[]) formatArgs)));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                Button button = (Button) dialogView.findViewById(R.id.btnOKDontShowMessageAgain);
                button.setText(R.string.dialog_response_ok);
                button.setOnClickListener(new DontShowAgainListener(dialog, context, messageResId));
                dialog.show();
            }
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error showing message with dont-show-again", e);
        }
    }

    /**
     * Each call starts its own new thread, so two calls run their recommendation tasks in
     * parallel.
     */
    public static void startRecommendationTask(Context context, RuleDefinition ruleDefinition) {
        new Thread(new RecommendationRunnable(context, ruleDefinition)).start();
    }

    /**
     * The view must be attached to a window hierarchy for the snackbar to find a parent to show
     * in.
     */
    public static void showSnackbar(View view, int textResId) {
        Snackbar.make(view, textResId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Passes checkPopupSetting as false, so this toast ignores the popup-messages setting.
     */
    public static void showToast(Context context, int messageResId) {
        showToastMessage(context, context.getString(messageResId), false);
    }

    /**
     * With checkPopupSetting false the toast is always shown; with checkPopupSetting true the user's popup-messages setting
     * (default on) can suppress it. Posting to the main looper lets this be called from any
     * thread.
     */
    public static void showToastMessage(Context context, String message, boolean checkPopupSetting) {
        try {
            if (!checkPopupSetting || ((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_show_popup_messages), (Serializable) true)).booleanValue()) {
                // A new main-looper Handler is made per call; the toast itself is shown by the
                // posted task.
                new Handler(Looper.getMainLooper()).post(new DispatchTask(23, context, message));
            }
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "MessageService.showToastMessage", e);
        }
    }

    /**
     * runOnUiThread runs the reporter at once when already on the UI thread, otherwise it queues
     * it.
     */
    public static void postToUiThread(Activity activity, int i) {
        activity.runOnUiThread(new FailedDownloadReporter(activity, i, 3));
    }

    /**
     * regex is a regular expression, and trailing empty pieces are dropped by String.split. For
     * example, ("a,b,,", ",") gives ["a","b"], and (",,", ",") gives an empty array, so null is
     * returned.
     */
    public static String[] splitString(String text, String regex) {
        // String.split on an empty text gives one empty piece, so splitString("", ",") returns
        // [""], not null.
        String[] parts = text.split(regex);
        if (parts.length <= 0) {
            return null;
        }
        String[] result = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each piece is copied into its own new String before being returned.
            result[i] = new String(parts[i]);
        }
        return result;
    }

    /**
     * Checks a carrier licence held as two strings: str is a Base64 RSA-encrypted blob and str2 is
     * the text it must decrypt to, apart from a suffix. In debug mode a debug property can force
     * the result before any other check. Null input or any exception gives false, logged as a
     * warning.
     */
    public static boolean verifyKddiLicense(Context context, String str, String str2) {
        if (AppUtils3.isDebugMode()) {
            String debugProperty = AppUtils3.getDebugProperty("kddi_license_verify_result");
            if (debugProperty != null) {
                return Boolean.parseBoolean(debugProperty);
            }
        }
        LogSeverity logSeverity = LogSeverity.Warning;
        if (str == null || str2 == null) {
            AppLog.log(logSeverity, "No au SmartPass license info");
            return false;
        }
        // The public key is read from a Base64 string resource and parsed as an X.509-encoded RSA
        // key.
        byte[] publicKeyBytes = Base64.decode(context.getString(R.string.kddi_pk), Base64.DEFAULT);
        try {
            PublicKey generatePublic = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; decrypting with the public key recovers data that was
            // encrypted with the matching private key.
            instance.init(2, generatePublic);
            byte[] doFinal = instance.doFinal(decode);
            // The decrypted bytes are turned into text with the platform default charset.
            String str3 = new String(doFinal);
            // The expected text is str2 followed by the package name reversed; for str2 "123" and
            // package "a.b" the plaintext must be exactly "123b.a".
            if (str3.equals(str2 + new StringBuilder(context.getPackageName()).reverse().toString())) {
                AppLog.log(LogSeverity.Info, "au SmartPass license valid");
                return true;
            }
            // On a mismatch the decrypted text is written to the log.
            AppLog.info("au SmartPass license invalid [" + str3 + "]");
            return false;
        } catch (Exception e) {
            AppLog.log(logSeverity, "Failed verify au SmartPass License", e);
            return false;
        }
    }

    /**
     * Reads the stored licence and create time; either one missing gives null, which
     * verifyKddiLicense treats as invalid.
     */
    public static boolean checkKddiLicense(Context context) {
        return verifyKddiLicense(context, (String) AppUtils.getPref(context, "auSmartPass", "license", null), (String) AppUtils.getPref(context, "auSmartPass", "create_time", null));
    }

    /**
     * Writes both values only when both are non-null; otherwise nothing is written and any
     * previously stored pair is kept.
     */
    public static void storeKddiLicense(Context context, String str, String str2) {
        LogSeverity logSeverity = LogSeverity.Warning;
        try {
            if (str == null || str2 == null) {
                AppLog.log(logSeverity, "Can't store kddi license");
                return;
            }
            AppUtils.setPref(context, "auSmartPass", "license", str);
            AppUtils.setPref(context, "auSmartPass", "create_time", str2);
        } catch (Exception e) {
            AppLog.log(logSeverity, "Error storing KDDI license", e);
        }
    }

    /**
     * Does nothing unless a client exists and reports itself bound. It then unbinds and clears the
     * client's service references and the static pending callback, and marks the client
     * disconnected.
     */
    public static void unbindAlml() {
        try {
            LicenseClient licenseClient = almlConnection;
            if (licenseClient != null && licenseClient.bound) {
                Context context = licenseClient.context;
                AlmlServiceConnection serviceConnection = licenseClient.connection;
                // The unbind comes first; if it throws, the fields below are left as they were and
                // the client still reports bound.
                context.unbindService(serviceConnection);
                licenseClient.service = null;
                LicenseClient.pendingCallback = null;
                serviceConnection.service = null;
                licenseClient.bound = false;
                licenseClient.connectionStatus = ALMLClient.CONNECTION_STATUS.DISCONNECT;
            }
        } catch (Exception e) {
            AppLog.log(LogSeverity.Warning, "Error unbinding ALML", e);
        }
    }

    /**
     * Writes two lowercase hex digits per byte. Formatter treats a negative byte as unsigned, so
     * {0x0f, (byte) -96} gives "0fa0".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            formatter.format("%02x", new Object[]{Byte.valueOf(b)});
        }
        formatter.close();
        return sb.toString();
    }

    /**
     * "alarm" is the value of Context.ALARM_SERVICE; the manager is taken from the application
     * context, and failures are only logged.
     */
    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        try {
            ((AlarmManager) context.getApplicationContext().getSystemService("alarm")).cancel(pendingIntent);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error canceling alarm using AlarmManager", e);
        }
    }

    /**
     * Asks the server for a recommendation once the interval for the user's frequency setting has
     * passed since the stored timestamp. The first call only records a timestamp, and a request
     * that fails for lack of network leaves the timestamp unchanged so a later call retries.
     */
    public static void requestRuleRecommendationIfDue(Context context) {
        int ruleRecommendationFrequency = getRuleRecommendationFrequency(context);
        // A frequency of 0 means the user turned recommendations off, so nothing is read or
        // written.
        if (ruleRecommendationFrequency == 0) {
            AppLog.debug("Rule recommendation disabled by user");
            return;
        }
        long lastTimestamp = ((Long) AppUtils.getPref(context, "SettingsCollection", "LastRuleRecommendationTimestamp", 0L)).longValue();
        long elapsed = System.currentTimeMillis() - lastTimestamp;
        // The frequency is used directly as an index, so it must be 0 to 4; for example, 2 selects
        // 259200000 ms, which is three days.
        long interval = recommendationFrequencies[ruleRecommendationFrequency];
        // The debug property replaces the interval in milliseconds whether or not debug mode is
        // on; if it does not parse, the table value stays and the error is logged only in debug
        // mode.
        String debugProperty = AppUtils3.getDebugProperty("rule_recommendation_frequency");
        if (debugProperty != null) {
            try {
                interval = Long.parseLong(debugProperty);
            } catch (Exception e) {
                if (AppUtils3.isDebugMode()) {
                    AppLog.log(LogSeverity.Verbose, "Error parsing debugRuleRecommendationFrequency", e);
                }
            }
        }
        // With no stored timestamp (0), only the current time is saved, so the first real request
        // waits a full interval.
        if (0 == lastTimestamp) {
            AppLog.debug("No rule recommendation requested yet");
            AppUtils.setPref(context, "SettingsCollection", "LastRuleRecommendationTimestamp", System.currentTimeMillis());
        } else if (elapsed > interval) {
            // The timestamp advances after any fetch that did not throw NoNetworkException; other
            // errors are caught inside fetchRuleRecommendation, so they still count as a completed
            // check.
            try {
                fetchRuleRecommendation(context);
                AppUtils.setPref(context, "SettingsCollection", "LastRuleRecommendationTimestamp", System.currentTimeMillis());
            } catch (NoNetworkException unused) {
            }
        } else {
            AppLog.debug("Checking for rule recommendation ignored. Time since previous check is " + elapsed);
        }
    }

    /**
     * Runs only on the carrier build, under a lock on this class, so two bind calls do not
     * interleave. A connect result of 0 goes on to authorization. Any other result removes the
     * stored licence, so checkKddiLicense fails afterward, and reports the code to the listener.
     */
    public static void bindAlmlLicenseService(Context context, StatusListener statusListener) {
        if (AppUtils3.isKddi()) {
            synchronized (AppHelpers.class) {
                try {
                    LicenseClient licenseClient = new LicenseClient();
                    almlConnection = licenseClient;
                    // The client is stored in almlConnection before connecting, so unbindAlml can
                    // reach it even when connect fails.
                    int connect = licenseClient.connect(context.getApplicationContext());
                    AppLog.info("ALML bind result [" + connect + "]");
                    if (AppUtils3.isDebugMode()) {
                        // In debug mode this property replaces the real connect result; a value
                        // that does not parse throws and is logged by the catch below.
                        String debugProperty = AppUtils3.getDebugProperty("kddi_bind_result");
                        if (debugProperty != null) {
                            connect = Integer.parseInt(debugProperty);
                        }
                    }
                    if (connect == 0) {
                        ActivityLauncher activityLauncher = new ActivityLauncher(context, statusListener, 20, false);
                        almlCallback = activityLauncher;
                        // Authorization is given the package name and that name reversed, the same
                        // reversed form verifyKddiLicense expects at the end of the decrypted
                        // licence.
                        almlConnection.authorize(context.getPackageName(), activityLauncher, new StringBuilder(context.getPackageName()).reverse().toString());
                    } else {
                        AppUtils.removePref(context, "auSmartPass", "license");
                        AppUtils.removePref(context, "auSmartPass", "create_time");
                        // A result of -1 calls onStart; any other non-zero code is passed to
                        // onProgress, for example 3 becomes onProgress(3).
                        if (-1 == connect) {
                            statusListener.onStart();
                        } else {
                            statusListener.onProgress(connect);
                        }
                    }
                } catch (Exception e) {
                    AppLog.log(LogSeverity.Warning, "Error checking ALML license", e);
                }
            }
        }
    }

    /**
     * Runs dd as a separate process and returns as soon as it starts, without waiting for the
     * copy. Runtime.exec splits the joined command on whitespace, so the paths must not contain
     * spaces.
     */
    public static void copyWithDd(String inputPath, String outputPath) throws IOException {
        Runtime.getRuntime().exec(TextBuilders.joinFour("dd if=", inputPath, " of=", outputPath));
    }

    /**
     * Creates the file and any missing parent directories before opening it. It returns null on
     * any failure, so callers must check for null and close the stream they receive.
     */
    public static FileOutputStream createFileOutputStream(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                // True when the parent already exists or mkdirs succeeds; a path with no parent
                // skips createNewFile, and FileOutputStream then creates the file itself.
                if (parentFile != null ? parentFile.exists() ? true : parentFile.mkdirs() : false) {
                    file.createNewFile();
                }
            }
            return new FileOutputStream(path);
        } catch (Exception e) {
            AppLog.error("Error CREATING file stream for path " + path, e);
            return null;
        }
    }

    /**
     * Returns the text between the first startMarker and its matching endMarker in text, counting nested
     * starts. For example, ("(", ")", "a(b(c)d)e") gives "b(c)d". Returns null if either marker is
     * absent.
     */
    public static String substringBetween(String startMarker, String endMarker, String text) {
        // Traced with ("(", ")", "a(b(c)d)e"): startIndex 1, contentStart 2, endIndex 5, nextStart
        // 3. The nested start at 3 moves endIndex to 7 and nextStart to -1, so the loop ends and
        // substring(2, 7) gives "b(c)d".
        int startIndex = text.indexOf(startMarker);
        int contentStart = startMarker.length() + startIndex;
        int endIndex = text.indexOf(endMarker);
        int nextStart = text.indexOf(startMarker, contentStart);
        // Skip end markers that close nested start markers
        while (nextStart > -1 && nextStart < endIndex) {
            endIndex = text.indexOf(endMarker, endIndex + 1);
            nextStart = text.indexOf(startMarker, nextStart + 1);
        }
        // The absence check comes after the loop, which runs harmlessly with -1 indexes because
        // its condition fails at once.
        if (-1 == startIndex || -1 == endIndex) {
            return null;
        }
        return new String(text.substring(contentStart, endIndex));
    }

    /**
     * recommendationId is the recommendation id and task the task; useService selects the service or the app intent service.
     */
    public static Intent buildRecommendationIntent(Context context, int recommendationId, int task, boolean useService) {
        // Builds the intent for one recommendation task, sent either to the service-side or to the
        // app-side intent service.
        int defaultTaskCode = DorneRioTaskIntentService.DEFAULT_TASK_CODE;
        Intent intent = new Intent(context, useService ? DorneRioTaskServiceIntentService.class : DorneRioTaskAppIntentService.class);
        // The task code is fixed at 4 for every recommendation intent.
        intent.putExtra("task_code", 4);
        intent.setData(new Uri.Builder().scheme("recommendation").authority("id").appendPath(String.valueOf(recommendationId)).build());
        intent.putExtra("task", task);
        intent.putExtra("recommendation_id", recommendationId);
        return intent;
    }

    /**
     * An explicitly stored frequency wins. Otherwise the boolean RuleRecommendationEnabled setting
     * decides: false gives 0 (off), and true or absent gives 2.
     */
    public static int getRuleRecommendationFrequency(Context context) {
        Integer frequency = (Integer) AppUtils.getPref(context, "SettingsCollection", "RuleRecommendationFrequency", (Serializable) null);
        return frequency != null ? frequency.intValue() : !((Boolean) AppUtils.getPref(context, "SettingsCollection", "RuleRecommendationEnabled", (Serializable) true)).booleanValue() ? 0 : 2;
    }

    /**
     * Sends the server a description of the device: saved rule ids, launcher apps, home apps,
     * supported triggers and actions, and locked features. It parses any recommended rule from the
     * reply. A recommendation with a when-condition is saved to a cache file and announced on the
     * main thread; any other, or one that cannot be saved, goes to startRecommendationTask.
     */
    public static void fetchRuleRecommendation(Context context) throws NoNetworkException {
        LogSeverity logSeverity = LogSeverity.Error;
        ArrayList rules = RulesManagerNew.getRules();
        ArrayList ruleIds = new ArrayList();
        // Only rules that have a global id are sent, each as its decimal string.
        if (rules != null) {
            Iterator ruleIterator = rules.iterator();
            while (ruleIterator.hasNext()) {
                Long globalRuleId = ((Rule) ruleIterator.next()).globalRuleId;
                if (globalRuleId != null) {
                    ruleIds.add(globalRuleId.toString());
                }
            }
        }
        ArrayList installedApps = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        List launcherActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), 0);
        if (launcherActivities != null) {
            Iterator launcherIterator = launcherActivities.iterator();
            while (launcherIterator.hasNext()) {
                String packageName = ((ResolveInfo) launcherIterator.next()).activityInfo.applicationInfo.packageName;
                // A package with several launcher activities is listed once.
                if (!installedApps.contains(packageName)) {
                    installedApps.add(packageName);
                }
            }
        }
        List homeActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"), 0);
        ArrayList homeApps = new ArrayList();
        if (homeActivities != null) {
            Iterator homeIterator = homeActivities.iterator();
            while (homeIterator.hasNext()) {
                String packageName = ((ResolveInfo) homeIterator.next()).activityInfo.applicationInfo.packageName;
                // Home-screen packages are removed from the installed list and collected
                // separately, so a launcher app appears only under HomeApps.
                installedApps.remove(packageName);
                if (!homeApps.contains(packageName)) {
                    homeApps.add(packageName);
                }
            }
        }
        // The names of all registered trigger and action builders tell the server what this build
        // supports.
        ArrayList triggerBuilders = TriggerRegistry.instance.getBuilders(false);
        ArrayList triggerNames = new ArrayList();
        Iterator triggerIterator = triggerBuilders.iterator();
        while (triggerIterator.hasNext()) {
            triggerNames.add(((ActionDescriptor) triggerIterator.next()).getName());
        }
        ArrayList actionBuilders = ActionRegistry.instance.getBuilders(false);
        ArrayList actionNames = new ArrayList();
        Iterator actionIterator = actionBuilders.iterator();
        while (actionIterator.hasNext()) {
            actionNames.add(((ActionDescriptor) actionIterator.next()).getName());
        }
        ArrayList lockedFeatures = new ArrayList();
        // Only the features currently locked are sent, by their enum constant names.
        for (VersionConfig.LockedFeature feature : VersionConfig.LockedFeature.values()) {
            if (AppUtils3.isFeatureLocked(feature)) {
                lockedFeatures.add(feature.name());
            }
        }
        JSONObject recommendationJson = null;
        RuleDefinition ruleDefinition = null;
        try {
            JSONObject data = new JSONObject().put("RulesId", RulesMarketServices.convertArrayListToJson(ruleIds)).put("InstalledApps", RulesMarketServices.convertArrayListToJson(installedApps)).put("HomeApps", RulesMarketServices.convertArrayListToJson(homeApps)).put("SupportedTriggers", RulesMarketServices.convertArrayListToJson(triggerNames)).put("SupportedActions", RulesMarketServices.convertArrayListToJson(actionNames)).put("LockedFeatures", RulesMarketServices.convertArrayListToJson(lockedFeatures));
            WebAccessServices.WebAccessRequest.WebMethod webMethod = WebAccessServices.WebAccessRequest.WebMethod.POST;
            // The local database file named "dornerio" is attached to the request as an upload.
            String absolutePath = context.getDatabasePath("dornerio").getAbsolutePath();
            ArrayList files = new ArrayList();
            files.add(new File(absolutePath));
            WebRequest request = new WebRequest();
            request.url = null;
            // 60 s timeout. The response is used directly.
            request.timeoutMs = 60000;
            request.webMethod = webMethod;
            request.methodCategory = "Learn";
            request.methodName = "getRuleRecommendation";
            request.data = data;
            // With this flag the request throws NoNetworkException instead of returning, so it
            // reaches the rethrow below.
            request.throwNoNetworkException = true;
            request.files = files;
            JSONObject response = request.execute(context);
            // A reply counts only when "success" is true; a missing "recommendation" object is
            // still passed to RuleDefinition.
            if (response != null && response.optBoolean("success", false)) {
                ruleDefinition = new RuleDefinition(response.optJSONObject("recommendation"));
            }
        } catch (NoNetworkException e) {
            // Rethrown so requestRuleRecommendationIfDue keeps its old timestamp; every other
            // error is logged and handled as "no recommendation".
            throw e;
        } catch (Exception e) {
            AppLog.log(logSeverity, "Error calling getRuleRecommendation", e);
        }
        if (ruleDefinition != null) {
            AnalyticsReporter.reportEvent(context, "Rule Market Recommendation Success");
            AppLog.info("Rule recommendation request returned with recommended rule (recommendation=" + ruleDefinition + ")");
            // Any earlier pending recommendation file is deleted and its service stopped, so the
            // new result replaces it.
            File file = new File(context.getCacheDir(), "pending_recommendation");
            if (file.exists()) {
                file.delete();
            }
            context.stopService(new Intent(context, PendingRuleRecommendationService.class));
            // Only recommendations with a when-condition are saved to the cache file; others go
            // straight to the background task.
            if (ruleDefinition.when != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("ruleId", ruleDefinition.ruleId);
                    json.put("trigger", ruleDefinition.trigger.serialize());
                    json.put("action", ruleDefinition.action.serialize());
                    BaseTrigger whenTrigger = ruleDefinition.when;
                    if (whenTrigger != null) {
                        json.put("when", whenTrigger.serialize());
                    }
                    String triggerImageUrl = ruleDefinition.triggerImageUrl;
                    if (triggerImageUrl != null) {
                        json.put("triggerImageUrl", triggerImageUrl);
                    }
                    String actionImageUrl = ruleDefinition.actionImageUrl;
                    if (actionImageUrl != null) {
                        json.put("actionImageUrl", actionImageUrl);
                    }
                    recommendationJson = json;
                } catch (JSONException e) {
                    AppUtils.logCrashlyticsError("Error serializing rule recommendation", e);
                }
                // A serialization failure leaves recommendationJson null, so the rule is handled
                // by the background task instead of the file.
                if (recommendationJson == null) {
                    startRecommendationTask(context, ruleDefinition);
                    return;
                }
                File pendingFile = new File(context.getCacheDir(), "pending_recommendation");
                try {
                    FileWriter fileWriter = new FileWriter(pendingFile);
                    try {
                        // The writer is closed in finally, so a failed write still releases the
                        // file before the IOException handler runs.
                        fileWriter.write(recommendationJson.toString());
                    } finally {
                        fileWriter.close();
                    }
                    // The main-thread task is posted only after the file is fully written.
                    new Handler(Looper.getMainLooper()).post(new BackgroundTask3(context, 3));
                } catch (IOException e) {
                    AppLog.log(logSeverity, "Error persisting rule recommendation to file", e);
                    // If the file cannot be written, the rule is handled by the background task
                    // instead.
                    startRecommendationTask(context, ruleDefinition);
                }
            } else {
                startRecommendationTask(context, ruleDefinition);
            }
        } else {
            // Reached when the reply had no recommendation and also when an error other than
            // no-network was caught above.
            AnalyticsReporter.reportEvent(context, "Rule Market Recommendation Failed");
            AppLog.log(LogSeverity.Info, "Rule recommendation request returned with no recommended rule");
        }
    }

    /**
     * Prefers the current activity, so its configuration picks the language, then falls back to
     * the application context. With neither it returns the literal "<Error>".
     */
    public static String getStringResource(int resId) {
        if (AppContextHolder.getCurrentActivity() != null) {
            return AppContextHolder.getCurrentActivity().getString(resId);
        }
        Context context = AppContextHolder.appContext;
        if (context != null) {
            return context.getString(resId);
        }
        AppLog.error("Error getting string {id=" + resId + "}");
        return "<Error>";
    }

    /**
     * Same lookup order as getStringResource, with the arguments applied through getString's
     * formatting.
     */
    public static String getFormattedString(int resId, Object... formatArgs) {
        if (AppContextHolder.getCurrentActivity() != null) {
            return AppContextHolder.getCurrentActivity().getString(resId, formatArgs);
        }
        Context context = AppContextHolder.appContext;
        if (context != null) {
            return context.getString(resId, formatArgs);
        }
        AppLog.error("Error getting string with params {id=" + resId + "}");
        return "<Error>";
    }

    /**
     * Returns 0 both when no string resource has that name, which getIdentifier reports as 0, and
     * when the lookup throws.
     */
    public static int getStringIdentifier(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "string", context.getPackageName());
        } catch (Exception e) {
            ActionUtils.logError("Error loading string by id {name=", name, "}", e);
            return 0;
        }
    }

    /**
     * Returns the resource's text in each language listed in supported_languages, in that order;
     * for tags ["en","de"] the list holds the English text, then the German. With no context at
     * all the list is empty.
     */
    public static ArrayList getLocalizedStrings(int resId) {
        ArrayList strings = new ArrayList();
        Context currentContext = AppContextHolder.getCurrentActivity() != null ? AppContextHolder.getCurrentActivity() : AppContextHolder.appContext;
        if (currentContext == null) {
            return strings;
        }
        for (String languageTag : currentContext.getResources().getStringArray(R.array.supported_languages)) {
            Context languageContext = AppContextHolder.getCurrentActivity() != null ? AppContextHolder.getCurrentActivity() : AppContextHolder.appContext;
            String localizedString = "<Error>";
            if (languageContext != null) {
                Configuration configuration = languageContext.getResources().getConfiguration();
                Locale locale = configuration.locale;
                // Locale.forLanguageTag parses BCP 47 tags such as "pt-BR"; the Resources built
                // from this configuration return that language's text.
                configuration.locale = Locale.forLanguageTag(languageTag);
                DisplayMetrics displayMetrics = languageContext.getResources().getDisplayMetrics();
                String resourceString = new Resources(languageContext.getAssets(), displayMetrics, configuration).getString(resId);
                // The original locale is put back because the configuration object was changed in
                // place.
                configuration.locale = locale;
                new Resources(languageContext.getAssets(), displayMetrics, configuration);
                localizedString = resourceString;
            }
            strings.add(localizedString);
        }
        return strings;
    }

    /**
     * Equal only to Environment.MEDIA_MOUNTED; a read-only mount reports "mounted_ro" and gives
     * false.
     */
    public static boolean isExternalStorageMounted() {
        return "mounted".compareTo(Environment.getExternalStorageState()) == 0;
    }

    /**
     * Files below version 1 need migration. Null or empty text, and text whose version cannot be
     * read, give false.
     */
    public static boolean rulesFileNeedsMigration(String content) {
        if (content == null || content.length() <= 0) {
            return false;
        }
        try {
            return RulesFileParser.getVersion(content) < 1;
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Can't check if rules file requires migration", e);
            return false;
        }
    }

    /**
     * Returns the input unchanged when no migration is needed. Otherwise it replaces localized
     * keyword tags with fixed keyword names and then rewrites the header to version 1. On an error
     * it returns whatever was migrated up to that point.
     */
    public static String migrateRulesFile(String content) {
        String migrated = content;
        if (content == null || !rulesFileNeedsMigration(content)) {
            return content;
        }
        int rulesVersion;
        try {
            rulesVersion = RulesFileParser.getVersion(content);
            AppLog.info("Migrating rules file to latest version {currVersion=" + rulesVersion + "}");
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Migration of rules file failed", e);
            return migrated;
        }
        LogSeverity logSeverity = LogSeverity.Info;
        if (rulesVersion < 1) {
            try {
                AppLog.log(logSeverity, "Migrate String with keywords START (upgrading from version X.19.1)");
                // Replace localized keyword tags with language independent keyword names
                for (int markerIndex = content.indexOf("#~#DorneRio.BaseClasses.StringWithKeywords#~#"); markerIndex > -1; markerIndex = migrated.indexOf("#~#DorneRio.BaseClasses.StringWithKeywords#~#", markerIndex + 1)) {
                    // A section runs from the marker to the next "@~@". If none follows, markerEnd
                    // is -1, substring throws, and the catch returns the text migrated so far.
                    int markerEnd = migrated.indexOf("@~@", markerIndex);
                    String section = new String(migrated.substring(markerIndex, markerEnd));
                    // The battery tag of every supported language is replaced, so a file saved in
                    // any of them migrates.
                    for (String batteryTag : (ArrayList<String>) getLocalizedStrings(R.string.keyword_battery_level_tag)) {
                        // The localized tags are matched as literal text.
                        section = section.replace(batteryTag, "Keyword-Battery-Level");
                    }
                    ArrayList locationTags = getLocalizedStrings(R.string.keyword_location_last_location_tag);
                    ArrayList gpsProviderNames = getLocalizedStrings(R.string.keyword_gps_location_provider_name);
                    ArrayList networkProviderNames = getLocalizedStrings(R.string.keyword_network_location_provider_name);
                    // The three lists follow the same language order, so index i pairs each
                    // language's location template with its own provider names. If a template were
                    // "Last %s" with provider "GPS", the text "Last GPS" would become
                    // Keyword-Last-GPS-Location.
                    for (int i = 0; i < locationTags.size(); i++) {
                        String gpsTag = String.format((String) locationTags.get(i), gpsProviderNames.get(i));
                        String networkTag = String.format((String) locationTags.get(i), networkProviderNames.get(i));
                        section = section.replace(gpsTag, "Keyword-Last-GPS-Location")
                                .replace(networkTag, "Keyword-Last-Network-Location");
                    }
                    // The section's length may change, but the next search starts at markerIndex +
                    // 1 in the new string, which is past the current marker.
                    migrated = migrated.substring(0, markerIndex) + section + migrated.substring(markerEnd);
                }
                AppLog.log(logSeverity, "Migrate String with keywords END");
            } catch (Exception e) {
                AppLog.log(LogSeverity.Error, "Migration of rules file failed", e);
                return migrated;
            }
        }
        try {
            if (content.compareTo(migrated) == 0) {
                AppLog.log(logSeverity, "Migration completed. no changes made");
            } else {
                AppLog.log(logSeverity, "Migration completed with changes");
            }
            // Everything before the first <Rule> is dropped and "<Version>1</Version>" put in its
            // place; text with no <Rule> gets no version header.
            int ruleIndex = migrated.indexOf("<Rule>");
            if (ruleIndex > -1) {
                migrated = "<Version>1</Version>" + migrated.substring(ruleIndex);
            }
            return migrated;
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Migration of rules file failed", e);
            return migrated;
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest with the default locale, so "hELLO"
     * gives "Hello"; the text must be at least one character long.
     */
    public static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * With compressed true the file is read through an inflater as zlib data. A missing file or any read
     * error gives "".
     */
    public static String readFileToString(String path, boolean compressed) {
        // readStream closes inputStream, which for compressed input also closes the file stream;
        // closing fileInputStream again afterward has no further effect.
        String content = "";
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;
        try {
            // A missing file is not an error; content stays "".
            if (new File(path).exists()) {
                fileInputStream = new FileInputStream(path);
                if (compressed) {
                    inputStream = new InflaterInputStream(fileInputStream);
                } else {
                    inputStream = fileInputStream;
                }
                content = readStream(inputStream);
                fileInputStream.close();
            }
        } catch (Exception e) {
            ActionUtils.logError("Error reading file {", path, "}", e);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception closeException) {
                    AppLog.log(LogSeverity.Error, "Error closing fileToReadStream", closeException);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception closeException) {
                    AppLog.log(LogSeverity.Error, "Error closing fileStrem", closeException);
                }
            }
        }
        return content;
    }

    public static String readStream(InputStream inputStream) throws IOException {
        // A null stream returns "" without being closed.
        String result = "";
        StringBuffer stringBuffer = new StringBuffer(result);
        char[] buffer = new char[1024];
        if (inputStream == null) {
            return result;
        }
        // The stream is decoded as a whole with the default charset, and each chunk holds only
        // the characters read.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        int charsRead = inputStreamReader.read(buffer);
        while (charsRead > -1) {
            // Each chunk is cut at its first NUL character
            String chunk = new String(buffer, 0, charsRead);
            // The cut is per chunk: a NUL at position 10 of one 1024-character chunk drops that
            // chunk's remaining characters, but reading continues and later chunks are kept.
            int nulIndex = chunk.indexOf(0);
            if (nulIndex > -1) {
                chunk = new String(chunk.substring(0, nulIndex));
            }
            stringBuffer.append(chunk);
            buffer = new char[1024];
            charsRead = inputStreamReader.read(buffer);
        }
        result = stringBuffer.toString();
        // The stream passed in is closed here, so callers do not close it themselves.
        inputStream.close();
        return result;
    }

    public static void sendExtensionMessage(int handlerId, String message) {
        // Needs field a to be set. Handlers are looked up by handlerId, and an unknown handlerId is only logged.
        if (AppContextHolder.appContext != null) {
            MobileDataController mobileDataController = ExtensionRegistry.handlers.get(handlerId);
            if (mobileDataController != null) {
                // The handler is given the application context, not an activity.
                mobileDataController.handleCommand(AppContextHolder.appContext, message);
            } else {
                AppLog.error("Unrecognized extension message handler requested [" + handlerId + "]");
            }
        } else {
            AppLog.log(LogSeverity.Warning, "Sending message to extension failed");
        }
    }

    /**
     * setAndAllowWhileIdle lets the alarm fire while the device is idle, but the system may
     * deliver it late; failures are only logged.
     */
    public static void setAlarmWhileIdle(Context context, int type, long triggerAtMillis, PendingIntent pendingIntent) {
        try {
            ((AlarmManager) context.getApplicationContext().getSystemService("alarm")).setAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error setting alarm using AlarmManager", e);
        }
    }

    /**
     * setExactAndAllowWhileIdle asks for delivery at triggerAtMillis, even while the device is
     * idle.
     */
    public static void setExactAlarmWhileIdle(Context context, int type, long triggerAtMillis, PendingIntent pendingIntent) {
        try {
            ((AlarmManager) context.getApplicationContext().getSystemService("alarm")).setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error setting alarm using AlarmManager", e);
        }
    }

    /**
     * Resolves the message through the context passed in, then shows it like showErrorDialog.
     */
    public static void showErrorFromResource(Context context, int messageResId) {
        showErrorDialog(context, context.getResources().getString(messageResId));
    }

    /** Verifies the carrier store licence; the result goes to statusListener. */
    public static void bindLicenseService(Context context, StatusListener statusListener) {
        bindAlmlLicenseService(context, statusListener);
    }

    /** At boot the carrier edition starts only with a stored licence that verifies. */
    public static boolean isBootStartAllowed(Context context) {
        return checkKddiLicense(context);
    }
}
