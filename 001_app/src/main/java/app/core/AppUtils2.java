package app.core;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.mainPackage.R;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import androidx.core.content.FileProvider;
import app.automation.ui.DispatchHandler;
import app.requests.ActivityResultHelper;
import app.ui.WearGestureView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import app.tasks.FeatureListener;
import ixriNor.mainPackage.AppContextHolder;
import ixriNor.mainPackage.AuthorizeTwitterActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import org.json.JSONObject;

/**
 * App-wide static helpers: the cached-value store, links, invites, plugin requests, bug reports,
 * CSV export and the Twitter/Gmail authentication steps.
 */
public final class AppUtils2 implements OnCompleteListener {

    /** Monitor on which a background thread waits for an activity result (ActivityResultWaiter). */
    public static final Object lock = new Object();

    /** The requested orientation saved before a temporary change, restored when it ends. */
    public static int sequence;

    /** Instance side, kind 1: the connected wear nodes' answer for a WearGestureView (owner). */
    public final Object owner;
    public final int kind;

    private static final String CACHED_VALUES_FILE = "cached_values";
    private static HashMap<String, Object> cachedValues;
    private static final Object cacheLock = new Object();

    public AppUtils2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * The connected wear nodes' answer. Kind 0: the FeatureListener owner's message (path target,
     * data payload, Context extra) is sent to every node. Kind 1: the first node becomes the
     * WearGestureView owner's peer; none leaves it as is.
     */
    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful() || task.getResult() == null) {
            return;
        }
        List nodes = (List) task.getResult();
        if (this.kind == 0) {
            FeatureListener message = (FeatureListener) this.owner;
            byte[] data = null;
            try {
                if (message.payload != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ObjectOutputStream out = new ObjectOutputStream(bytes);
                    out.writeObject(message.payload);
                    out.close();
                    data = bytes.toByteArray();
                }
                for (Object node : nodes) {
                    Wearable.getMessageClient((Context) message.extra).sendMessage(((Node) node).getId(), (String) message.target, data);
                }
            } catch (Exception e) {
                android.util.Log.e("DorneRioWearServices", "Error sending message to wear nodes", e);
            }
        } else if (!nodes.isEmpty()) {
            ((WearGestureView) this.owner).onNodeAdded((Node) nodes.get(0));
        }
    }

    // -----------------------[ CACHED VALUES ]-----------------------
    // Values kept across process restarts: a map held in memory and written to the app's files
    // directory on every change. Values must be Serializable.

    private static HashMap<String, Object> loadCachedValues(Context context) {
        if (cachedValues == null) {
            cachedValues = new HashMap<>();
            File file = new File(context.getFilesDir(), CACHED_VALUES_FILE);
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    cachedValues.putAll((HashMap<String, Object>) in.readObject());
                } catch (Exception e) {
                    AppLog.log(LogSeverity.Warning, "Error reading cached values", e);
                }
            }
        }
        return cachedValues;
    }

    private static void storeCachedValues(Context context) {
        File file = new File(context.getFilesDir(), CACHED_VALUES_FILE);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(cachedValues);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Warning, "Error storing cached values", e);
        }
    }

    public static Object getCachedValue(Context context, String key) {
        synchronized (cacheLock) {
            return loadCachedValues(context).get(key);
        }
    }

    public static void putCachedValue(Context context, String key, Object value) {
        synchronized (cacheLock) {
            loadCachedValues(context).put(key, value);
            storeCachedValues(context);
        }
    }

    public static void removeCachedValue(Context context, String key) {
        synchronized (cacheLock) {
            if (loadCachedValues(context).remove(key) != null) {
                storeCachedValues(context);
            }
        }
    }

    /** Reads a value stored with putCachedValue. */
    public static Object getSetting(Context context, String key) {
        return getCachedValue(context, key);
    }

    /** Removes a value stored with putCachedValue. */
    public static void removePref(Context context, String key) {
        removeCachedValue(context, key);
    }

    // -----------------------[ STRINGS AND MESSAGES ]-----------------------

    public static String getStringResource(int resId) {
        return AppHelpers.getStringResource(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return AppHelpers.getFormattedString(resId, args);
    }

    public static void showToast(Context context, int resId) {
        AppHelpers.showToast(context, resId);
    }

    public static void showErrorFromResource(Context context, int resId) {
        AppHelpers.showErrorFromResource(context, resId);
    }

    // -----------------------[ SYSTEM ]-----------------------

    /** A system property (android.os.SystemProperties), or "" when it can't be read. */
    public static String getSystemProperty(String name) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Object value = systemProperties.getMethod("get", String.class).invoke(null, name);
            return value != null ? (String) value : "";
        } catch (Exception e) {
            AppLog.log(LogSeverity.Warning, "Error reading system property " + name, e);
            return "";
        }
    }

    /** Lowercase hex SHA-1 of the string's UTF-8 bytes. */
    public static String sha1Hex(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return AppHelpers.toHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Whether the system settings power widget can be driven from another app (GPS toggling). */
    public static boolean isSettingsWidgetExported(Context context) {
        try {
            ActivityInfo info = context.getPackageManager().getReceiverInfo(
                    new ComponentName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"), 0);
            return info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Writes the device log to fileName. */
    public static void saveLogcat(Context context, String fileName) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-f", fileName});
            process.waitFor();
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error saving logcat to " + fileName, e);
        }
    }

    // -----------------------[ LINKS ]-----------------------

    public static void openUrl(Context context, String url) {
        openUrl(context, url, false, null);
    }

    /**
     * Opens url with the app the system picks for it; with showChooser the user picks the app.
     * handler is the caller's callback object and is only logged here.
     */
    public static void openUrl(Context context, String url, boolean showChooser, DispatchHandler handler) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (showChooser) {
                intent = Intent.createChooser(intent, null);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error opening url (" + url + ") {handler=" + handler + "}", e);
        }
    }

    /** Opens the Twitter compose page with the given text and reports whether it opened. */
    public static void openUrlInBrowser(Context context, String tweet, DispatchHandler handler) {
        boolean opened = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweet, "UTF-8")));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            opened = true;
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error opening tweet page", e);
        }
        if (handler != null) {
            handler.onTweetResult(opened);
        }
    }

    public static void openFacebookPage(Context context) {
        openUrl(context, context.getString(R.string.url_facebook));
    }

    /**
     * On the carrier edition, asks before leaving the app for an outside page: shows the dialog
     * (positive button runs onContinue) and returns true. Elsewhere returns false.
     */
    public static boolean showCarrierRedirectDialog(Activity activity, DialogInterface.OnClickListener onContinue) {
        if (!AppUtils3.isKddi()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.carrier_redirect_dialog_message)
                .setPositiveButton(R.string.dialog_response_positive, onContinue)
                .setNegativeButton(R.string.dialog_response_negative, null)
                .show();
        return true;
    }

    // -----------------------[ INVITES ]-----------------------

    /**
     * A registered user shares the invite link at once; others are asked to register first
     * (DialogClickListener 0 opens the user details screen, whose result shares the invite).
     */
    public static void showInviteDialog(Activity activity) {
        String email = RulesMarketServices.getUserEmail(activity);
        if (email != null && email.length() > 0) {
            shareInvite(activity, email);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_add_points_invite)
                .setMessage(R.string.invite_register_first)
                .setPositiveButton(R.string.dialog_response_positive, new DialogClickListener(activity, 0))
                .setNegativeButton(R.string.dialog_response_negative, new DialogClickListener(activity, 1))
                .show();
    }

    /**
     * Shares a store link whose referrer carries the invite (utm_source DorneRioApp, utm_medium
     * invite, utm_campaign in-app-invite, utm_term the inviter's email, utm_content the invite id),
     * the parameters the invitee's install redeems. Without an email the plain store link is shared.
     */
    public static void shareInvite(Activity activity, String email) {
        try {
            String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            if (email != null) {
                String referrer = "utm_source=DorneRioApp&utm_medium=invite&utm_campaign=in-app-invite&utm_term="
                        + URLEncoder.encode(email, "UTF-8") + "&utm_content=" + UUID.randomUUID().toString();
                link = link + "&referrer=" + URLEncoder.encode(referrer, "UTF-8");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, link);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_add_points_invite)));
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error sharing invite", e);
        }
    }

    // -----------------------[ EXPORT AND FEEDBACK ]-----------------------

    /**
     * Writes the rows as CSV to DorneRio/Export/name_time.csv under the app's external files
     * directory and returns the file path, or null when it fails.
     */
    public static String exportToCsv(Context context, String name, List<?> headers, List<? extends List<?>> rows) {
        try {
            File folder = new File(context.getExternalFilesDir(null), "DorneRio/Export");
            if (!folder.exists() && !folder.mkdirs()) {
                AppLog.warning("Can't create export folder " + folder);
                return null;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss", Locale.US).format(new Date());
            File file = new File(folder, name + "_" + time + ".csv");
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(toCsvLine(headers));
                for (List<?> row : rows) {
                    writer.write(toCsvLine(row));
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error exporting " + name + " to CSV", e);
            return null;
        }
    }

    private static String toCsvLine(List<?> values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                line.append(',');
            }
            String value = String.valueOf(values.get(i));
            if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            line.append(value);
        }
        return line.append("\r\n").toString();
    }

    /** Opens the mail app with the message and the given files attached. */
    public static void sendFeedbackEmail(Context context, String[] recipients, String subject, String body, ArrayList<String> attachments) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            ArrayList<Uri> uris = new ArrayList<>();
            if (attachments != null) {
                for (String path : attachments) {
                    File file = new File(path);
                    if (file.exists()) {
                        uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                    }
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, subject);
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            AppLog.log(LogSeverity.Error, "Error sending feedback email", e);
        }
    }

    /**
     * After the storage permission request (code 20), asks for the problem description; the OK
     * button (DialogClickHandler 0) collects the report files and mails them.
     */
    public static void prepareBugReport(Activity activity, int requestCode) {
        if (requestCode != 20) {
            return;
        }
        EditText description = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.bug_report_describe_problem)
                .setView(description)
                .setPositiveButton(R.string.dialog_response_ok, new DialogClickHandler(activity, description, 0))
                .setNegativeButton(R.string.dialog_response_cancel, null)
                .show();
    }

    // -----------------------[ TWITTER AND GMAIL ]-----------------------

    /**
     * True when a Twitter token is stored. Otherwise opens AuthorizeTwitterActivity and waits
     * (call it off the main thread) for its result.
     */
    public static boolean authenticateTwitter(Activity activity) {
        if (AppUtils.getPref(activity, "TWITTER_PREFS", "TOKEN", null) != null
                && AppUtils.getPref(activity, "TWITTER_PREFS", "TOKEN_SECRET", null) != null) {
            return true;
        }
        ActivityResultWaiter waiter = new ActivityResultWaiter();
        int requestCode = ActivityResultHelper.addHandler(waiter);
        synchronized (lock) {
            activity.startActivityForResult(new Intent(activity, AuthorizeTwitterActivity.class), requestCode);
            try {
                lock.wait();
            } catch (InterruptedException e) {
                AppLog.log(LogSeverity.Warning, "Interrupted while waiting for Twitter authorization", e);
                return false;
            }
        }
        return waiter.resultOk;
    }

    /** Whether the account is in the list of Gmail accounts that gave a token before. */
    public static boolean isGmailAccountAuthenticated(Context context, String account) {
        if (account == null) {
            return false;
        }
        String accounts = (String) AppUtils.getPref(context, "SettingsCollection",
                context.getString(R.string.setting_gmail_authenticated_accounts), "");
        for (String authenticated : accounts.split(",")) {
            if (authenticated.equalsIgnoreCase(account)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the account manager for a Gmail token of the account; the result goes to listener. */
    public static void authenticateGmail(Activity activity, String accountName, MessageLogger listener) {
        Context context = activity != null ? activity : AppContextHolder.appContext;
        AccountManager accountManager = AccountManager.get(context);
        Account account = null;
        for (Account candidate : accountManager.getAccountsByType("com.google")) {
            if (candidate.name.equalsIgnoreCase(accountName)) {
                account = candidate;
            }
        }
        if (account == null) {
            AppLog.warning("Gmail account not found on device");
            if (listener != null) {
                listener.logError(accountName, null);
            }
            return;
        }
        accountManager.getAuthToken(account, "oauth2:https://mail.google.com/", null, activity,
                new GoogleTokenCallback(accountManager, account, accountName, listener), null);
    }

    /** Sends the mail from the token's account through the Gmail API. */
    public static void sendXOAuthEmail(String recipient, String subject, String body, String subjectDescription, String token) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        message.writeTo(raw);
        JSONObject request = new JSONObject();
        request.put("raw", Base64.encodeToString(raw.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP));

        HttpURLConnection connection = (HttpURLConnection) new URL("https://gmail.googleapis.com/gmail/v1/users/me/messages/send").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new Exception("Gmail send failed (" + code + ") for " + subjectDescription);
            }
            AppLog.info("Email sent (" + subjectDescription + ")");
        } finally {
            connection.disconnect();
        }
    }
}
