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
 * Static helpers for dialogs, toasts, alarms, license service binding, rule recommendations,
 * localized strings, file reading and rules-file migration. Every member is static, so the class
 * is never instantiated.
 */
public abstract class AppHelpers {

    /**
     * Replaced on every call to bindAlmlLicenseService; unbindAlml only acts on the instance
     * stored here.
     */
    public static LicenseClient almlConnection;
    public static ActivityLauncher almlCallback;
    public static int maxFileSize = 5000000;
    public static int maxCount = 1000;

    // Indexed by the rule recommendation frequency setting; index 0 means recommendations are disabled
    public static final long[] recommendationFrequencies = {Long.MAX_VALUE, 2592000000L, 604800000L, 259200000L, 86400000L};

    /**
     * Failures, such as a context that can no longer show windows, are logged rather than thrown.
     * Button -1 is DialogInterface.BUTTON_POSITIVE.
     */
    public static void showErrorDialog(Context context, String str) {
        try {
            AlertDialog create = new AlertDialog.Builder(context).create();
            create.setTitle(R.string.app_name);
            create.setMessage(str);
            create.setIcon(R.drawable.ic_validation_error_large);
            create.setButton(-1, getStringResource(R.string.dialog_response_ok), new DialogDismissListener(7));
            create.show();
        } catch (Exception e) {
            ActionUtils.logError("MessageService.showErrorMessage (", str, ")", e);
        }
    }

    public static void showInfoDialog(Context context, int i) {
        // The resource lookup is outside the try, so a bad id throws to the caller instead of
        // being logged.
        String string = context.getString(i);
        try {
            AlertDialog create = new AlertDialog.Builder(context).create();
            create.setTitle(R.string.app_name);
            create.setMessage(string);
            create.setIcon(android.R.drawable.ic_dialog_info);
            create.setButton(-1, getStringResource(R.string.dialog_response_ok), new DialogDismissListener(8));
            create.show();
        } catch (Exception e) {
            ActionUtils.logError("MessageService.showInfoMessage (", string, ")", e);
        }
    }

    /**
     * i is the title resource, i2 the message resource, i3 the icon and strArr the message format
     * arguments. The stored flag is keyed by the localized text of i2, so rewording the message or
     * switching language shows the dialog again.
     */
    public static void showDontShowAgainDialog(Context context, int i, int i2, int i3, String[] strArr) {
        try {
            if (!((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(i2), (Serializable) false)).booleanValue()) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.dlg_dont_show_again, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Square brackets are stripped from the title text.
                builder.setView(inflate).setTitle(context.getString(i).replaceAll("[\\[\\]]", ""));
                AlertDialog create = builder.create();
                ((ImageView) inflate.findViewById(R.id.imgDialogIcon)).setImageResource(i3);
                TextView textView = (TextView) inflate.findViewById(R.id.txtDialogMessageText);
                // The arguments are substituted first, then the result is parsed as HTML.
                // LinkMovementMethod makes any links in it clickable.
                textView.setText(Html.fromHtml(context.getString(i2, (Object[]) strArr)));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                Button button = (Button) inflate.findViewById(R.id.btnOKDontShowMessageAgain);
                button.setText(R.string.dialog_response_ok);
                button.setOnClickListener(new DontShowAgainListener(create, context, i2));
                create.show();
            }
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error showing message with dont-show-again", e);
        }
    }

    public static void startRecommendationTask(Context context, RuleDefinition ruleDefinition) {
        // Starts a new thread on every call; nothing limits how many run at once.
        new Thread(new RecommendationRunnable(context, ruleDefinition)).start();
    }

    public static void showSnackbar(View view, int i) {
        // Duration 0 is Snackbar.LENGTH_LONG, not LENGTH_SHORT.
        Snackbar.make(view, i, 0).show();
    }

    public static void showToast(Context context, int i) {
        showToastMessage(context, context.getString(i), false);
    }

    /**
     * With z false the toast is always shown; with z true the user's popup-messages setting
     * (default on) can suppress it. Posting to the main looper lets this be called from any
     * thread.
     */
    public static void showToastMessage(Context context, String str, boolean z) {
        try {
            if (!z || ((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_show_popup_messages), (Serializable) true)).booleanValue()) {
                new Handler(Looper.getMainLooper()).post(new DispatchTask(23, context, str));
            }
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "MessageService.showToastMessage", e);
        }
    }

    public static void postToUiThread(Activity activity, int i) {
        activity.runOnUiThread(new FailedDownloadReporter(activity, i, 3));
    }

    /**
     * str2 is a regular expression, and trailing empty pieces are dropped by String.split. For
     * example, ("a,b,,", ",") gives ["a","b"], and (",,", ",") gives an empty array, so null is
     * returned.
     */
    public static String[] splitString(String str, String str2) {
        String[] split = str.split(str2);
        if (split.length <= 0) {
            return null;
        }
        String[] strArr = new String[split.length];
        for (int i = 0; i < split.length; i++) {
            strArr[i] = new String(split[i]);
        }
        return strArr;
    }

    /**
     * str is the Base64 license and str2 its creation time. A debug property can force the result
     * before any check runs. Missing input, a wrong value and any exception all give false.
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
        byte[] publicKeyBytes = Base64.decode(context.getString(R.string.kddi_pk), Base64.DEFAULT);
        try {
            PublicKey generatePublic = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 2 is Cipher.DECRYPT_MODE, using the public key from the string resource.
            instance.init(2, generatePublic);
            byte[] doFinal = instance.doFinal(decode);
            String str3 = new String(doFinal);
            // The decrypted text must equal the creation time followed by the package name
            // reversed. For package "a.b" and time "123", it must be "123b.a". The bytes are
            // decoded with the platform default charset.
            if (str3.equals(str2 + new StringBuilder(context.getPackageName()).reverse().toString())) {
                AppLog.log(LogSeverity.Info, "au SmartPass license valid");
                return true;
            }
            AppLog.info("au SmartPass license invalid [" + str3 + "]");
            return false;
        } catch (Exception e) {
            AppLog.log(logSeverity, "Failed verify au SmartPass License", e);
            return false;
        }
    }

    public static boolean checkKddiLicense(Context context) {
        // Both prefs must be present; if either was removed, for example by a failed bind, this
        // returns false.
        return verifyKddiLicense(context, (String) AppUtils.getPref(context, "auSmartPass", "license", null), (String) AppUtils.getPref(context, "auSmartPass", "create_time", null));
    }

    public static void storeKddiLicense(Context context, String str, String str2) {
        LogSeverity logSeverity = LogSeverity.Warning;
        try {
            // Both values are required. With either missing, nothing is written, so a half-stored
            // license is never created by this method.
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

    public static void unbindAlml() {
        try {
            LicenseClient licenseClient = almlConnection;
            // Only a bound client is unbound. The static callback and both service references are
            // cleared after unbindService, and status ends as DISCONNECT.
            if (licenseClient != null && licenseClient.bound) {
                Context context = licenseClient.context;
                AlmlServiceConnection serviceConnection = licenseClient.connection;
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
     * Each byte becomes two lowercase hex digits, and negative bytes are formatted unsigned. For
     * example, {0x0f, (byte) 0xa0} gives "0fa0" and -1 gives "ff".
     */
    public static String toHexString(byte[] bArr) {
        StringBuilder sb = new StringBuilder(bArr.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bArr) {
            formatter.format("%02x", new Object[]{Byte.valueOf(b)});
        }
        formatter.close();
        return sb.toString();
    }

    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        try {
            ((AlarmManager) context.getApplicationContext().getSystemService("alarm")).cancel(pendingIntent);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error canceling alarm using AlarmManager", e);
        }
    }

    public static void requestRuleRecommendationIfDue(Context context) {
        // The frequency must be 0 to 4 to index recommendationFrequencies, and 0 returns early.
        int ruleRecommendationFrequency = getRuleRecommendationFrequency(context);
        if (ruleRecommendationFrequency == 0) {
            AppLog.debug("Rule recommendation disabled by user");
            return;
        }
        long longValue = ((Long) AppUtils.getPref(context, "SettingsCollection", "LastRuleRecommendationTimestamp", 0L)).longValue();
        long currentTimeMillis = System.currentTimeMillis() - longValue;
        // Intervals in ms: 1 is 30 days (2592000000), 2 is 7 days, 3 is 3 days and 4 is 1 day. A
        // numeric debug property replaces this value; an unparsable one is ignored.
        long j = recommendationFrequencies[ruleRecommendationFrequency];
        String debugProperty = AppUtils3.getDebugProperty("rule_recommendation_frequency");
        if (debugProperty != null) {
            try {
                j = Long.parseLong(debugProperty);
            } catch (Exception e) {
                if (AppUtils3.isDebugMode()) {
                    AppLog.log(LogSeverity.Verbose, "Error parsing debugRuleRecommendationFrequency", e);
                }
            }
        }
        // The first call only records the time, so the earliest fetch comes one full interval
        // later.
        if (0 == longValue) {
            AppLog.debug("No rule recommendation requested yet");
            AppUtils.setPref(context, "SettingsCollection", "LastRuleRecommendationTimestamp", System.currentTimeMillis());
        } else if (currentTimeMillis > j) {
            try {
                fetchRuleRecommendation(context);
                // The timestamp advances whenever the fetch returns, even with no recommendation.
                // On NoNetworkException it is left unchanged, so the next call tries again.
                AppUtils.setPref(context, "SettingsCollection", "LastRuleRecommendationTimestamp", System.currentTimeMillis());
            } catch (NoNetworkException unused) {
            }
        } else {
            AppLog.debug("Checking for rule recommendation ignored. Time since previous check is " + currentTimeMillis);
        }
    }

    /**
     * Only acts when AppUtils3.isKddi() is true. The class lock keeps concurrent calls from
     * interleaving while almlConnection is replaced.
     */
    public static void bindAlmlLicenseService(Context context, StatusListener statusListener) {
        if (AppUtils3.isKddi()) {
            synchronized (AppHelpers.class) {
                try {
                    LicenseClient licenseClient = new LicenseClient();
                    almlConnection = licenseClient;
                    // Binds with the application context so the connection does not depend on the
                    // caller's lifetime. The debug override replaces the result only after the
                    // real connect has run.
                    int connect = licenseClient.connect(context.getApplicationContext());
                    AppLog.info("ALML bind result [" + connect + "]");
                    if (AppUtils3.isDebugMode()) {
                        String debugProperty = AppUtils3.getDebugProperty("kddi_bind_result");
                        if (debugProperty != null) {
                            connect = Integer.parseInt(debugProperty);
                        }
                    }
                    // A result of 0 starts authorization, using the reversed package name as the
                    // extra argument. Any other result removes the stored license, so
                    // checkKddiLicense then returns false. -1 reports onStart; other codes go to
                    // onProgress.
                    if (connect == 0) {
                        ActivityLauncher activityLauncher = new ActivityLauncher(context, statusListener, 20, false);
                        almlCallback = activityLauncher;
                        almlConnection.authorize(context.getPackageName(), activityLauncher, new StringBuilder(context.getPackageName()).reverse().toString());
                    } else {
                        AppUtils.removePref(context, "auSmartPass", "license");
                        AppUtils.removePref(context, "auSmartPass", "create_time");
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

    public static void copyWithDd(String str, String str2) throws IOException {
        // exec(String) splits the command on whitespace, so neither path may contain spaces. The
        // process is not waited for.
        Runtime.getRuntime().exec(TextBuilders.joinFour("dd if=", str, " of=", str2));
    }

    /**
     * Creates missing parent directories first. Returns null on any failure, and the caller owns
     * and must close the stream.
     */
    public static FileOutputStream createFileOutputStream(String str) {
        try {
            File file = new File(str);
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (parentFile != null ? parentFile.exists() ? true : parentFile.mkdirs() : false) {
                    file.createNewFile();
                }
            }
            return new FileOutputStream(str);
        } catch (Exception e) {
            AppLog.error("Error CREATING file stream for path " + str, e);
            return null;
        }
    }

    /**
     * Returns the text between the first str and its matching str2 in str3, counting nested
     * starts. For example, ("(", ")", "a(b(c)d)e") gives "b(c)d". Returns null if either marker is
     * absent.
     */
    public static String substringBetween(String str, String str2, String str3) {
        int indexOf = str3.indexOf(str);
        int length = str.length() + indexOf;
        int indexOf2 = str3.indexOf(str2);
        int indexOf3 = str3.indexOf(str, length);
        // Skip end markers that close nested start markers
        while (indexOf3 > -1 && indexOf3 < indexOf2) {
            indexOf2 = str3.indexOf(str2, indexOf2 + 1);
            indexOf3 = str3.indexOf(str, indexOf3 + 1);
        }
        if (-1 == indexOf || -1 == indexOf2) {
            return null;
        }
        return new String(str3.substring(length, indexOf2));
    }

    /**
     * i is the recommendation id and i2 the task; z selects the service or the app intent service.
     */
    public static Intent buildRecommendationIntent(Context context, int i, int i2, boolean z) {
        int i3 = DorneRioTaskIntentService.DEFAULT_TASK_CODE;
        Intent intent = new Intent(context, z ? DorneRioTaskServiceIntentService.class : DorneRioTaskAppIntentService.class);
        intent.putExtra("task_code", 4);
        intent.setData(new Uri.Builder().scheme("recommendation").authority("id").appendPath(String.valueOf(i)).build());
        intent.putExtra("task", i2);
        intent.putExtra("recommendation_id", i);
        return intent;
    }

    public static int getRuleRecommendationFrequency(Context context) {
        Integer num = (Integer) AppUtils.getPref(context, "SettingsCollection", "RuleRecommendationFrequency", (Serializable) null);
        // An explicit frequency wins. Without one, the enabled flag maps false to 0 (disabled) and
        // true or absent to 2 (7 days).
        return num != null ? num.intValue() : !((Boolean) AppUtils.getPref(context, "SettingsCollection", "RuleRecommendationEnabled", (Serializable) true)).booleanValue() ? 0 : 2;
    }

    /**
     * Sends the device profile and the database file, and handles any returned rule. Only
     * NoNetworkException reaches the caller; any other failure is logged and treated as no
     * recommendation.
     */
    public static void fetchRuleRecommendation(Context context) throws NoNetworkException {
        LogSeverity logSeverity = LogSeverity.Error;
        ArrayList rules = RulesManagerNew.getRules();
        ArrayList arrayList = new ArrayList();
        if (rules != null) {
            Iterator it2 = rules.iterator();
            while (it2.hasNext()) {
                // Only rules with a global id are reported.
                Long l = ((Rule) it2.next()).globalRuleId;
                if (l != null) {
                    arrayList.add(l.toString());
                }
            }
        }
        ArrayList arrayList2 = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        List queryIntentActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), 0);
        if (queryIntentActivities != null) {
            Iterator it3 = queryIntentActivities.iterator();
            while (it3.hasNext()) {
                String str = ((ResolveInfo) it3.next()).activityInfo.applicationInfo.packageName;
                if (!arrayList2.contains(str)) {
                    arrayList2.add(str);
                }
            }
        }
        List queryIntentActivities2 = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"), 0);
        ArrayList arrayList3 = new ArrayList();
        if (queryIntentActivities2 != null) {
            Iterator it4 = queryIntentActivities2.iterator();
            while (it4.hasNext()) {
                String str2 = ((ResolveInfo) it4.next()).activityInfo.applicationInfo.packageName;
                // Home-screen packages are removed from the installed list even if they also have
                // a launcher entry, and are reported only under HomeApps.
                arrayList2.remove(str2);
                if (!arrayList3.contains(str2)) {
                    arrayList3.add(str2);
                }
            }
        }
        ArrayList supported = TriggerRegistry.instance.getBuilders(false);
        ArrayList arrayList4 = new ArrayList();
        Iterator it5 = supported.iterator();
        while (it5.hasNext()) {
            arrayList4.add(((ActionDescriptor) it5.next()).getName());
        }
        ArrayList supported2 = ActionRegistry.instance.getBuilders(false);
        ArrayList arrayList5 = new ArrayList();
        Iterator it6 = supported2.iterator();
        while (it6.hasNext()) {
            arrayList5.add(((ActionDescriptor) it6.next()).getName());
        }
        ArrayList arrayList6 = new ArrayList();
        for (VersionConfig.LockedFeature versionConfig$LockedFeature : VersionConfig.LockedFeature.values()) {
            if (AppUtils3.isFeatureLocked(versionConfig$LockedFeature)) {
                arrayList6.add(versionConfig$LockedFeature.name());
            }
        }
        JSONObject jSONObject = null;
        RuleDefinition ruleDefinition = null;
        try {
            JSONObject data = new JSONObject().put("RulesId", RulesMarketServices.convertArrayListToJson(arrayList)).put("InstalledApps", RulesMarketServices.convertArrayListToJson(arrayList2)).put("HomeApps", RulesMarketServices.convertArrayListToJson(arrayList3)).put("SupportedTriggers", RulesMarketServices.convertArrayListToJson(arrayList4)).put("SupportedActions", RulesMarketServices.convertArrayListToJson(arrayList5)).put("LockedFeatures", RulesMarketServices.convertArrayListToJson(arrayList6));
            WebAccessServices.WebAccessRequest.WebMethod webMethod = WebAccessServices.WebAccessRequest.WebMethod.POST;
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
            request.throwNoNetworkException = true;
            request.files = files;
            JSONObject build = request.execute(context);
            if (build != null && build.optBoolean("success", false)) {
                ruleDefinition = new RuleDefinition(build.optJSONObject("recommendation"));
            }
        } catch (NoNetworkException e) {
            throw e;
        } catch (Exception e2) {
            AppLog.log(logSeverity, "Error calling getRuleRecommendation", e2);
        }
        if (ruleDefinition != null) {
            AnalyticsReporter.reportEvent(context, "Rule Market Recommendation Success");
            AppLog.info("Rule recommendation request returned with recommended rule (recommendation=" + ruleDefinition + ")");
            // A new recommendation replaces any pending one: the old file is deleted and its
            // service stopped before the new one is handled.
            File file = new File(context.getCacheDir(), "pending_recommendation");
            if (file.exists()) {
                file.delete();
            }
            context.stopService(new Intent(context, PendingRuleRecommendationService.class));
            // Only a recommendation with a when trigger is stored for later. Any other is shown at
            // once.
            if (ruleDefinition.when != null) {
                JSONObject jSONObject2 = new JSONObject();
                try {
                    jSONObject2.put("ruleId", ruleDefinition.ruleId);
                    jSONObject2.put("trigger", ruleDefinition.trigger.serialize());
                    jSONObject2.put("action", ruleDefinition.action.serialize());
                    BaseTrigger baseTrigger = ruleDefinition.when;
                    if (baseTrigger != null) {
                        jSONObject2.put("when", baseTrigger.serialize());
                    }
                    String str3 = ruleDefinition.triggerImageUrl;
                    if (str3 != null) {
                        jSONObject2.put("triggerImageUrl", str3);
                    }
                    String str4 = ruleDefinition.actionImageUrl;
                    if (str4 != null) {
                        jSONObject2.put("actionImageUrl", str4);
                    }
                    jSONObject = jSONObject2;
                } catch (JSONException e3) {
                    AppUtils.logCrashlyticsError("Error serializing rule recommendation", e3);
                }
                // If serialization failed, the recommendation is shown at once instead of being
                // lost.
                if (jSONObject == null) {
                    startRecommendationTask(context, ruleDefinition);
                    return;
                }
                File file2 = new File(context.getCacheDir(), "pending_recommendation");
                try {
                    // Overwrites the pending file. The main-thread task is posted only after the
                    // write succeeds; a write failure falls back to showing it at once.
                    FileWriter fileWriter = new FileWriter(file2);
                    try {
                        fileWriter.write(jSONObject.toString());
                    } finally {
                        fileWriter.close();
                    }
                    new Handler(Looper.getMainLooper()).post(new BackgroundTask3(context, 3));
                } catch (IOException e4) {
                    AppLog.log(logSeverity, "Error persisting rule recommendation to file", e4);
                    startRecommendationTask(context, ruleDefinition);
                }
            } else {
                startRecommendationTask(context, ruleDefinition);
            }
        } else {
            AnalyticsReporter.reportEvent(context, "Rule Market Recommendation Failed");
            AppLog.log(LogSeverity.Info, "Rule recommendation request returned with no recommended rule");
        }
    }

    /**
     * Tries the context from f() first, then field a. Returns the literal "<Error>" when neither
     * is available.
     */
    public static String getStringResource(int i) {
        if (AppContextHolder.getCurrentActivity() != null) {
            return AppContextHolder.getCurrentActivity().getString(i);
        }
        Context context = AppContextHolder.appContext;
        if (context != null) {
            return context.getString(i);
        }
        AppLog.error("Error getting string {id=" + i + "}");
        return "<Error>";
    }

    public static String getFormattedString(int i, Object... objArr) {
        if (AppContextHolder.getCurrentActivity() != null) {
            return AppContextHolder.getCurrentActivity().getString(i, objArr);
        }
        Context context = AppContextHolder.appContext;
        if (context != null) {
            return context.getString(i, objArr);
        }
        AppLog.error("Error getting string with params {id=" + i + "}");
        return "<Error>";
    }

    public static int getStringIdentifier(Context context, String str) {
        try {
            return context.getResources().getIdentifier(str, "string", context.getPackageName());
        } catch (Exception e) {
            ActionUtils.logError("Error loading string by id {name=", str, "}", e);
            return 0;
        }
    }

    /**
     * Returns one string per supported_languages entry, in that order. Lists built for different
     * ids therefore line up by index. An entry is "<Error>" if no context is available.
     */
    public static ArrayList getLocalizedStrings(int i) {
        ArrayList arrayList = new ArrayList();
        Context currentContext = AppContextHolder.getCurrentActivity() != null ? AppContextHolder.getCurrentActivity() : AppContextHolder.appContext;
        if (currentContext == null) {
            return arrayList;
        }
        for (String str : currentContext.getResources().getStringArray(R.array.supported_languages)) {
            Context currentContext2 = AppContextHolder.getCurrentActivity() != null ? AppContextHolder.getCurrentActivity() : AppContextHolder.appContext;
            String str2 = "<Error>";
            if (currentContext2 != null) {
                Configuration configuration = currentContext2.getResources().getConfiguration();
                Locale locale = configuration.locale;
                // The live Configuration is changed in place and restored after each lookup, so
                // other users of it briefly see the other locale.
                configuration.locale = Locale.forLanguageTag(str);
                DisplayMetrics displayMetrics = currentContext2.getResources().getDisplayMetrics();
                String string = new Resources(currentContext2.getAssets(), displayMetrics, configuration).getString(i);
                configuration.locale = locale;
                new Resources(currentContext2.getAssets(), displayMetrics, configuration);
                str2 = string;
            }
            arrayList.add(str2);
        }
        return arrayList;
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is Environment.MEDIA_MOUNTED.
        return "mounted".compareTo(Environment.getExternalStorageState()) == 0;
    }

    /**
     * Files below version 1 need migration. Null, empty or unparsable content reports false.
     */
    public static boolean rulesFileNeedsMigration(String str) {
        if (str == null || str.length() <= 0) {
            return false;
        }
        try {
            return RulesFileParser.getVersion(str) < 1;
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Can't check if rules file requires migration", e);
            return false;
        }
    }

    /**
     * Unchanged input is returned as is. On any failure the partly migrated text is returned, not
     * the input.
     */
    public static String migrateRulesFile(String str) {
        String str2 = str;
        if (str == null || !rulesFileNeedsMigration(str)) {
            return str;
        }
        int rulesVersion;
        try {
            rulesVersion = RulesFileParser.getVersion(str);
            AppLog.info("Migrating rules file to latest version {currVersion=" + rulesVersion + "}");
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Migration of rules file failed", e);
            return str2;
        }
        LogSeverity logSeverity = LogSeverity.Info;
        if (rulesVersion < 1) {
            try {
                AppLog.log(logSeverity, "Migrate String with keywords START (upgrading from version X.19.1)");
                // Replace localized keyword tags with language independent keyword names
                for (int indexOf = str.indexOf("#~#DorneRio.BaseClasses.StringWithKeywords#~#"); indexOf > -1; indexOf = str2.indexOf("#~#DorneRio.BaseClasses.StringWithKeywords#~#", indexOf + 1)) {
                    // Every marker must be followed by "@~@"; otherwise substring throws and
                    // migration stops at that point.
                    int indexOf2 = str2.indexOf("@~@", indexOf);
                    String str3 = new String(str2.substring(indexOf, indexOf2));
                    for (String str4 : (ArrayList<String>) getLocalizedStrings(R.string.keyword_battery_level_tag)) {
                        // The localized tags are matched as literal text.
                        str3 = str3.replace(str4, "Keyword-Battery-Level");
                    }
                    ArrayList locationTags = getLocalizedStrings(R.string.keyword_location_last_location_tag);
                    ArrayList gpsProviderNames = getLocalizedStrings(R.string.keyword_gps_location_provider_name);
                    ArrayList networkProviderNames = getLocalizedStrings(R.string.keyword_network_location_provider_name);
                    for (int i = 0; i < locationTags.size(); i++) {
                        // Relies on all three lists sharing the language order of
                        // getLocalizedStrings. Each location tag is a format string that takes a
                        // provider name.
                        String gpsTag = String.format((String) locationTags.get(i), gpsProviderNames.get(i));
                        String networkTag = String.format((String) locationTags.get(i), networkProviderNames.get(i));
                        str3 = str3.replace(gpsTag, "Keyword-Last-GPS-Location")
                                .replace(networkTag, "Keyword-Last-Network-Location");
                    }
                    str2 = str2.substring(0, indexOf) + str3 + str2.substring(indexOf2);
                }
                AppLog.log(logSeverity, "Migrate String with keywords END");
            } catch (Exception e) {
                AppLog.log(LogSeverity.Error, "Migration of rules file failed", e);
                return str2;
            }
        }
        try {
            if (str.compareTo(str2) == 0) {
                AppLog.log(logSeverity, "Migration completed. no changes made");
            } else {
                AppLog.log(logSeverity, "Migration completed with changes");
            }
            int indexOf = str2.indexOf("<Rule>");
            if (indexOf > -1) {
                // Everything before the first <Rule> is replaced by the version tag. If no <Rule>
                // exists, no version is added.
                str2 = "<Version>1</Version>" + str2.substring(indexOf);
            }
            return str2;
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Migration of rules file failed", e);
            return str2;
        }
    }

    public static String capitalize(String str) {
        // Needs at least one character and uses the default locale. For example, "hELLO" gives
        // "Hello".
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * With z true the file is read through an inflater as zlib data. A missing file or any read
     * error gives "".
     */
    public static String readFileToString(String str, boolean z) {
        String str2 = "";
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;
        try {
            if (new File(str).exists()) {
                fileInputStream = new FileInputStream(str);
                if (z) {
                    inputStream = new InflaterInputStream(fileInputStream);
                } else {
                    inputStream = fileInputStream;
                }
                str2 = readStream(inputStream);
                fileInputStream.close();
            }
        } catch (Exception e) {
            ActionUtils.logError("Error reading file {", str, "}", e);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    AppLog.log(LogSeverity.Error, "Error closing fileToReadStream", e2);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e3) {
                    AppLog.log(LogSeverity.Error, "Error closing fileStrem", e3);
                }
            }
        }
        return str2;
    }

    public static String readStream(InputStream inputStream) throws IOException {
        String str = "";
        StringBuffer stringBuffer = new StringBuffer(str);
        char[] bArr = new char[1024];
        if (inputStream == null) {
            return str;
        }
        // The stream is decoded as a whole with the default charset, and each chunk holds only
        // the characters read.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        int read = inputStreamReader.read(bArr);
        while (read > -1) {
            // Each chunk is cut at its first NUL character
            String str2 = new String(bArr, 0, read);
            int indexOf = str2.indexOf(0);
            if (indexOf > -1) {
                str2 = new String(str2.substring(0, indexOf));
            }
            stringBuffer.append(str2);
            // A fresh zero-filled buffer keeps bytes from the previous read out of the next chunk.
            bArr = new char[1024];
            read = inputStreamReader.read(bArr);
        }
        str = stringBuffer.toString();
        inputStream.close();
        return str;
    }

    public static void sendExtensionMessage(int i, String str) {
        // Needs field a to be set. Handlers are looked up by i, and an unknown i is only logged.
        if (AppContextHolder.appContext != null) {
            MobileDataController mobileDataController = (MobileDataController) ExtensionRegistry.handlers.get(i);
            if (mobileDataController != null) {
                mobileDataController.handleCommand(AppContextHolder.appContext, str);
            } else {
                AppLog.error("Unrecognized extension message handler requested [" + i + "]");
            }
        } else {
            AppLog.log(LogSeverity.Warning, "Sending message to extension failed");
        }
    }

    public static void setAlarmWhileIdle(Context context, int i, long j, PendingIntent pendingIntent) {
        try {
            ((AlarmManager) context.getApplicationContext().getSystemService("alarm")).setAndAllowWhileIdle(i, j, pendingIntent);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error setting alarm using AlarmManager", e);
        }
    }

    public static void setExactAlarmWhileIdle(Context context, int i, long j, PendingIntent pendingIntent) {
        try {
            ((AlarmManager) context.getApplicationContext().getSystemService("alarm")).setExactAndAllowWhileIdle(i, j, pendingIntent);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error setting alarm using AlarmManager", e);
        }
    }

    public static void showErrorFromResource(Context context, int i) {
        showErrorDialog(context, context.getResources().getString(i));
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
