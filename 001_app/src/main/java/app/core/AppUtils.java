/*
 * Static helpers shared by the app cover several areas: preferences kept in the t_prefs provider
 * table, choosing the app locale and pushing it to contexts and registered callbacks, flipping
 * left gravity to right for Hebrew, drawing home-screen widgets from stored configs, looking up
 * app names and icons, wrapping web requests, SSL setup for a bundled certificate, and Crashlytics
 * logging. Preferences feed most other paths, because locale choice, the RTL flip, the market
 * language filter and widget configs are all read through getPref. App details come from
 * PackageManager first, then from getCachedAppDetails, which reads the t_app_cache row and the
 * icon file. getCachedAppDetails may start a background AppDetailsLoader, while
 * cacheAppDetailsFromServer and downloadAppIcon write that same row and file. Shared state sits in
 * static fields: the SSL socket factory, built once under sslLock, and the weak-keyed map of
 * locale callbacks with its single locale-change receiver.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.Rule;
import DorneRio.Services.AppDetails;
import DorneRio.Services.LocalizationServices;
import DorneRio.Services.LogServices;
import DorneRio.Services.NoNetworkException;
import DorneRio.Services.WebAccessServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import ixriNor.mainPackage.DorneRioServiceStartup;
import ixriNor.mainPackage.DorneRioWidgetService;
import ixriNor.mainPackage.RulesManagerNew;

import app.data.ActionDescriptor;
import app.tasks.ActionUtils;
import app.tasks.PluginAction;
import app.trigger.PluginTrigger;
import app.database.DorneRioDbHelper;
import androidx.core.content.ContextCompat;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Every member is static, so the class only groups process-wide helpers and the shared state kept
 * in the static fields below.
 */
public abstract class AppUtils {
    public static ProgressDialog progressDialog;
    public static Runnable pendingRunnable;
    /**
     * Works as a weak set: keys are the callbacks and values are always null. A callback that
     * nothing else references can be collected, after which it no longer runs on refresh. The map
     * stays null until the first registerLocaleListener call, and refreshLocale checks for that.
     */
    public static WeakHashMap<Callback,String> localeListeners;
    /**
     * Becomes non-null once the ACTION_LOCALE_CHANGED receiver is registered, which stops
     * registerLocaleListener from registering a second receiver.
     */
    public static LocalizationServices.LocaleChangedListener localeChangedListener;
    public static Boolean rtlFixEnabled = Boolean.FALSE;
    /** Run by the crash handler before it saves a crash report (set by DorneRioService). */
    public static Runnable pendingTask;

    /**
     * Lock object for the one-time build of sslSocketFactory, so concurrent first HTTPS
     * connections do not each load the certificate and build their own factory.
     */
    public static final Object sslLock = new Object();
    /**
     * Built by the first successful setSslConnection call and reused for every later connection.
     * If the build throws, the field stays null and the next call tries again from the start.
     */
    public static SSLSocketFactory sslSocketFactory;
    /**
     * Returns true only when the activity's configured language is Hebrew and the flip setting in
     * the SettingsCollection pref set is on. Any exception, such as a null locale, is logged and
     * the result stays false.
     */
    public static boolean isRtlFixRequired(android.app.Activity activity) {
        boolean res = false;

        try {
            // The language comes from the base context's resource configuration, so a locale that
            // applyLocale has already set on that context is what gets checked. Both "he" and "iw"
            // are tested because Java may report Hebrew under the older "iw" code.
            String languageCode = activity.getBaseContext().getResources().getConfiguration().locale.getLanguage();

            // If device's locale is hebrew
            if (languageCode.compareToIgnoreCase("he")==0 || languageCode.compareToIgnoreCase("iw")==0) {
                // If RTL fix is enabled in settings
                if ((Boolean) app.core.AppUtils.getPref(activity, "SettingsCollection", app.core.AppHelpers.getStringResource(R.string.setting_flip_right_to_left), false)) {
                    res = true;
                }
            }
        } catch (Exception err) {
            app.core.AppLog.log(LogServices.LogSeverity.Error, "Error checking if RTL fix is required", err);
        }
        return res;
    }


    /**
     * Makes an HTTPS connection accept only server certificates that chain to the CA in the asset
     * server.crt, and checks host names with ApiHostnameVerifier. A plain HTTP connection fails
     * the cast below with ClassCastException; like any other failure here, it is recorded to
     * Crashlytics and then rethrown to the caller.
     */
    public static void setSslConnection(Context context, HttpURLConnection connection) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            // Only building the factory is done under the lock. Applying it to the connection
            // happens afterwards, since the field is never reassigned once it has been set.
            synchronized (sslLock) {
                if (sslSocketFactory == null) {
                    // Load the CA from the bundled certificate
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");

                    // The asset stream is wrapped for buffered reading, and closing the wrapper in
                    // the finally below also closes the asset stream, even when parsing fails.
                    InputStream caInput = context.getResources().getAssets().open("server.crt");
                    BufferedInputStream in = new BufferedInputStream(caInput);
                    Certificate ca;
                    try {
                        // generateCertificate reads only the first certificate in the stream, so a
                        // file holding several certificates has only its first one added to the
                        // key store.
                        ca = cf.generateCertificate(in);
                        AppLog.verbose("ca=" + ((X509Certificate) ca).getSubjectDN());
                    } finally {
                        in.close();
                    }

                    // Create a KeyStore containing our trusted CAs
                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // Loading with a null stream and null password creates an empty key store,
                    // which then holds nothing but the bundled CA under the alias "ca".
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    // Create a TrustManager that trusts the CAs in our KeyStore
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmf.init(keyStore);

                    // Create an SSLContext that uses our TrustManager
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null key managers means the connection presents no client certificate, and a
                    // null SecureRandom leaves the default randomness source in place.
                    sslContext.init(null, tmf.getTrustManagers(), null);

                    // Tell the URLConnection to use a SocketFactory from our SSLContext
                    sslSocketFactory = sslContext.getSocketFactory();
                }
            }

            HttpsURLConnection urlConnection = (HttpsURLConnection) connection;
            urlConnection.setHostnameVerifier(new ApiHostnameVerifier());
            urlConnection.setSSLSocketFactory(sslSocketFactory);
        } catch (Exception err) {
            // The error is recorded with the current state keys before it is rethrown, so the
            // crash report keeps the context and the caller still sees the original exception.
            logCrashlyticsError("Error setting http connection for SSL", err);
            throw err;
        }
    }

    /**
     * Runs every registered locale callback, but only when the app follows the device locale or
     * force is true. With a user-selected app language, a device locale change leaves the app
     * language as it was, so nothing runs unless forced.
     */
    public static void refreshLocale(boolean force) {
        AppLog.debug("Refresh Locale requested {hasObjectsToRefresh=" + (localeListeners != null) + ", useDeviceDefaultLocale=" + isUsingDeviceLocale() + ", forceRefresh=" + force + "}");

        if (localeListeners != null && (isUsingDeviceLocale() || force)) {
            //get all classes marked as requiring refresh
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (localeListeners) {
                // The keys are copied to an array before the callbacks run. A callback that
                // registers another listener on the same thread would otherwise change the map
                // during iteration, because the lock is reentrant and would not block it.
                final Object[] keys = localeListeners.keySet().toArray();
                for (int i=0; i<keys.length; i++) {
                    final Callback localeListener = (Callback) keys[i];
                    // registerLocaleListener accepts null, and a WeakHashMap can hold a null key,
                    // so such an entry can appear in the copy and is skipped.
                    if (localeListener!=null) {
                        localeListener.run();
                    }
                }
            }
        }
    }


    /**
     * Register a callback method to call if in the future the locale setting changes.
     *
     * @param refreshCallback Callback method to call on language change
     */
    public static void registerLocaleListener(Callback refreshCallback) {
        if (localeListeners == null) {
            localeListeners = new WeakHashMap<Callback, String>();
        }

        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (localeListeners) {
            // The value is never read. Registering the same callback twice leaves a single entry,
            // so it still runs once per refresh.
            localeListeners.put(refreshCallback, null);
        }

        // The locale receiver is registered at most once. If AppContextHolder.appContext is still null, a later
        // registration tries again.
        if (localeChangedListener == null && AppContextHolder.appContext != null) {
            localeChangedListener = new LocalizationServices.LocaleChangedListener();
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            app.core.AppUtils.registerReceiverCompat(AppContextHolder.appContext, localeChangedListener, filter);
        }
    }

    /**
     * Registers a runtime receiver and returns what registration returns: the current sticky
     * broadcast matching the filter, or null. From Android 13 the call must say whether the
     * receiver is exported, and this code always passes RECEIVER_EXPORTED. Older versions use the
     * two-argument form, which has no such flag.
     */
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Android 13 and above registers through the compat helper
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Flips left gravity to right for the view with the given id and for all of its descendants,
     * but only when isRtlFixRequired allows it. An id that is not found gives a null view, which
     * fixViewGravity ignores. Errors are logged without the exception object.
     */
    public static void fixRtlView(Activity activity, int viewResID) {
        try {
            if (isRtlFixRequired(activity)) {
                View rtlView = activity.findViewById(viewResID);
                fixViewGravity(rtlView);
            }
        } catch (Exception err) {
            app.core.AppLog.error("Error while trying to fix RTL {viewId=" + viewResID + "}");
        }
    }

    /**
     * Recursive, handling children before the view itself. Gravity is read and written through
     * reflection, so any view class with public getGravity() and setGravity(int), such as
     * TextView, is handled without naming its type. Views lacking those methods throw
     * NoSuchMethodException, which the empty catch absorbs, while their children have already been
     * processed.
     */
    public static void fixViewGravity(View view) {
        if (null==view)
            return;

        if (ViewGroup.class.isInstance(view)) {
            ViewGroup parentView = (ViewGroup) view;
            for (int i=0 ; i<parentView.getChildCount() ; i++) {
                View childView = parentView.getChildAt(i);

                // Fix the gravity of the child views too
                fixViewGravity(childView);
            }
        }

        Method method;

        try {
            Method methodGetGravity = view.getClass().getMethod("getGravity");
            int gravity = (Integer) methodGetGravity.invoke(view);
            // The vertical bits are compared as a whole with Gravity.CENTER_VERTICAL, so
            // Gravity.TOP (0x30) and Gravity.BOTTOM (0x50) do not count as vertically centered.
            boolean verticalCentered = (Gravity.CENTER_VERTICAL == (gravity & Gravity.VERTICAL_GRAVITY_MASK));

            // Gravity.LEFT is 0x03, so this matches every value containing both of those bits.
            // Gravity.START (0x800003) and FILL_HORIZONTAL (0x07) are flipped as well.
            // CENTER_HORIZONTAL (0x01) and RIGHT (0x05) keep only 0x01 after the mask and are left
            // alone. The new value replaces the old one completely, so only vertical centering
            // survives, and the START bit is lost too.
            if (Gravity.LEFT == (gravity & Gravity.LEFT)) {
                method = view.getClass().getMethod("setGravity", Integer.TYPE);
                if (method != null) {
                    if (verticalCentered) {
                        method.invoke(view, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        method.invoke(view, Gravity.RIGHT);
                    }
                }
            }
        } catch (Exception err) {
            // View has no gravity accessors
        }
    }

    /**
     * Get preference value with specified name and key.
     * If any error occurs, default value will be returned
     *
     * @param context Application context
     * @param setName Preference name (group)
     * @param key Preference key
     * @param defaultVal Default value. Will be returned on any error
     * @return Preference value
     */
    public static Serializable getPref(Context context, String setName, String key, Serializable defaultVal) {
        Serializable res;

        try {
            // The cursor's first column is read as the stored type name and its second as the
            // value text, matching the two fields setPref writes.
            Cursor cursor = app.database.DorneRioDbHelper.getPref(context, setName, key);
            if (null==cursor) {
                res = defaultVal;
            } else {
                String type;
                String value;
                try {
                    // The result of moveToFirst is not checked. On an empty cursor the getString
                    // calls throw, the outer catch logs the error, and the default value is
                    // returned.
                    cursor.moveToFirst();
                    type = cursor.getString(0);
                    value = cursor.getString(1);
                } finally {
                    // Closed in finally so the cursor is released even when reading a column
                    // throws.
                    cursor.close();
                }

                if (null==value || null==type) {
                    res = defaultVal;
                }
                else if (Integer.class.getName().equals(type)) {
                    res = Integer.valueOf(value);
                }
                else if (Boolean.class.getName().equals(type)) {
                    // Boolean.valueOf never throws. It returns true only for "true" in any letter
                    // case, so any other stored text reads as false rather than as the default.
                    res = Boolean.valueOf(value);
                }
                else if (Long.class.getName().equals(type)) {
                    res = Long.valueOf(value);
                }
                else if (Float.class.getName().equals(type)) {
                    res = Float.valueOf(value);
                }
                else if (String.class.getName().equals(type)) {
                    res = value;
                }
                else {
                    // Reached for any class outside the five handled ones. For example, setPref
                    // given a Double stores "java.lang.Double", and reading it back ends here with
                    // the default value.
                    app.core.AppLog.warning("Unknown type for pref (" + setName + ", " + key + ", " + defaultVal + ")");
                    res = defaultVal;
                }
            }
        } catch (Exception err) {
            app.core.AppLog.log(LogServices.LogSeverity.Error, "Error getting pref. Using default value", err);
            res = defaultVal;
        }

        return res;
    }

    public static void removePref(Context context, String setName, String key) {
        try {
            // Both values are quoted with sqlEscapeString before they go into the where clause, so
            // a key such as O'Hara becomes 'O''Hara' and its quote cannot end the literal early.
            // Failures are logged rather than thrown.
            setName = DatabaseUtils.sqlEscapeString(setName);
            key = DatabaseUtils.sqlEscapeString(key);
            ContentResolver cr = context.getContentResolver();
            Uri uri = app.database.DorneRioDbHelper.tableUri(context, "t_prefs");
            String where = "set_name=" + setName + " AND key=" + key;
            cr.delete(uri, where, null);
        }
        catch (Exception err) {
            app.core.AppLog.error(ActionUtils.newBuilderTriple("Error removing pref (", setName, ", ").append(key).append(")").toString(), err);
        }
    }

    /**
     * Set preference value with specified name and key
     *
     * @param context Application context
     * @param setName Preferences name (group)
     * @param key Preferences key
     * @param value Preferences value (Object type should be Integer, Boolean, Long, Float or String)
     */
    public static void setPref(Context context, String setName, String key, Serializable value) {
        // These two calls run before the try, so a null value throws NullPointerException to the
        // caller instead of being logged. The type is stored as the full class name, which getPref
        // uses to choose the parser. The value is stored as its toString text; for example, Float
        // 1.5f becomes "1.5".
        String type = value.getClass().getName();
        String strValue = value.toString();

        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = app.database.DorneRioDbHelper.tableUri(context, "t_prefs");
            ContentValues cv = new ContentValues();
            cv.put("set_name", setName);
            cv.put("key", key);
            cv.put("type", type);
            cv.put("value", strValue);
            cr.insert(uri, cv);
        }
        catch (Exception err) {
            app.core.AppLog.error(ActionUtils.newBuilderTriple("Error setting pref (", setName, ",").append(key).append(",").append(strValue).append(")").toString(), err);
        }
    }

    /**
     * Sets Crashlytics custom keys describing the current state: license status, root access,
     * rules market email, whether this is the service process, and whether the device is booting.
     * logCrashlyticsError and logCrashlyticsException call it just before recording an exception,
     * so the report carries fresh values. Failures are reported through logCrashlyticsException
     * instead of being thrown.
     */
    public static void logCrashlyticsInfo() {
        try {
            // Log licensing state
            FirebaseCrashlytics holder = FirebaseCrashlytics.getInstance();
            int licensingState = LicenseManager.licenseStatus;
            String licensingStateStr = Integer.toString(licensingState);
            holder.setCustomKey("Licensing Status", licensingStateStr);

            // Log root status
            boolean hasRoot = app.core.AppUtils3.hasRootAccess();
            String strHasRoot = Boolean.toString(hasRoot);
            holder.setCustomKey("Root", strHasRoot);
            if (hasRoot) {
                // Log whether DorneRio extension is installed (relevant only for rooted users)
                boolean isExtensionInstalled = false;
                String strIsExtensionInstalled = Boolean.toString(isExtensionInstalled);
                holder.setCustomKey("Extension Installed", strIsExtensionInstalled);
            }

            // Log rules market registration status
            String market = RulesMarketServices.getUserEmail(AppContextHolder.appContext);
            if (null == market) {
                market = "Not registered to rules market";
            }
            holder.setCustomKey("Rules Market Registered Email", market);

            // Check if DorneRio services is in service context
            String strIsServiceProcess = Boolean.toString(DorneRioServiceStartup.isServiceProcess());
            holder.setCustomKey("Is Service Process", strIsServiceProcess);

            String strIsAndroidBoot = Boolean.toString(DorneRioServiceStartup.isDuringBoot());
            holder.setCustomKey("Is During Boot", strIsAndroidBoot);
        } catch (Exception err) {
            logCrashlyticsException("Failed getting info for crashlytics", err);
        }
    }

    /**
     * Picks either the device default locale or the user-selected one, then applies it to the
     * given context, the application context and the current activity. Resources loaded through
     * any of the three then use the same language.
     */
    public static void applyLocale(Context context) {
        // See if user has selected a custom locale
        boolean useSystemDefaultLocale = isUsingDeviceLocale();

        Locale newLocale = Locale.getDefault();
        if (!useSystemDefaultLocale) {
            newLocale = getSelectedLocale();
            AppLog.verbose("Using user-selected locale");
        } else {
            AppLog.verbose("Using default locale");
        }

        // Applied to the given context and to AppContextHolder.appContext and AppContextHolder.getCurrentActivity(). Null contexts are skipped.
        updateContextLocale(context, newLocale);
        updateContextLocale(AppContextHolder.appContext, newLocale);
        updateContextLocale(AppContextHolder.getCurrentActivity(), newLocale);
    }

    public static void updateContextLocale(Context context, Locale newLocale) {
        if (null != context) {
            Configuration config = context.getResources().getConfiguration();
            // The update is skipped when the locale already matches, which avoids needless
            // configuration updates and extra log lines on repeated calls.
            if (!config.locale.equals(newLocale)) {
                // Changes the Configuration object returned by getResources, then hands it back
                // through updateConfiguration with the display metrics unchanged, so only the
                // locale differs.
                config.locale = newLocale;
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

                String localeCode = newLocale.toString();
                String localeLanguage = newLocale.getDisplayName();
                AppLog.info("Changed locale for context. " +
                        "context = [" + context + "], " +
                        "localeCode = [" + localeCode + "], " +
                        "localeLanguage = [" + localeLanguage + "]");
            } else {
                AppLog.verbose("Localization: No need to change app locale. " +
                        "context = [" + context + "]");
            }
        }
    }

    /**
     * widgetConfig is a list separated by ";": [0] rule id, [1] icon source, [2] action icon type,
     * [3] whether to show the rule name. For example, "42;1;0;true" shows rule 42 with its trigger
     * icon, the perform-action icon and its name.
     */
    public static void updateWidgetDisplay(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, String widgetConfig) {
        AppLog.info("Updating widget display {widgetId=" + appWidgetId + ", config=" + widgetConfig + "}");

        final String[] widgetRuleParams = widgetConfig.split(";");

        // Load rules from the database; the callback updates the widget when loading completes
        boolean success = RulesManagerNew.loadRulesFromDB(context, false, new WidgetRulesLoadedCallback(context, appWidgetManager, appWidgetId, widgetConfig, widgetRuleParams));

        if (success) {
            updateWidgetViews(context, appWidgetManager, appWidgetId, widgetConfig, widgetRuleParams);
        }
    }

    /**
     * Builds the whole RemoteViews for one widget and sends it with updateAppWidget, replacing the
     * previous content rather than merging with it. When the rule exists, widgetRuleParams needs
     * at least four entries; otherwise only the first is read. Too few entries, or non-numeric
     * values at [1] or [2], throw an exception, which updateWidgets catches and logs when the call
     * comes from there.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String widgetConfig, String[] widgetRuleParams) {
        String ruleId = widgetRuleParams[0];
        AppLog.verbose("updateWidgetDisplayAfterRuleLoaded() called with: ruleId = [" + ruleId + "]");

        Rule widgetRule = RulesManagerNew.getRule(ruleId);
        AppLog.verbose("updateWidgetDisplayAfterRuleLoaded: widgetRule = [" + widgetRule + "]");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

        if (null != widgetRule) {
            ////////////////////////////////////////////////////////////////////////////////////
            // Set action icon

            // Get the action icon type id
            int actionIconTypeId = Integer.parseInt(widgetRuleParams[2]);

            // Translate the action icon type
            int actionIconResId = -1;

            // If the action icon type is one of the predefined supported actions
            if (actionIconTypeId == 0) {
                actionIconResId = R.drawable.ic_widget_action_icon_perform_action;
            } else if (actionIconTypeId == 1) {
                // If the rule is enabled, we'll allow the user to disable it and vice versa
                boolean isRuleEnabled = widgetRule.enabled;
                if (isRuleEnabled) {
                    actionIconResId = R.drawable.ic_widget_action_icon_disable;
                } else {
                    actionIconResId = R.drawable.ic_widget_action_icon_enable;
                }
            } else if (actionIconTypeId == 2) {
                actionIconResId = R.drawable.ic_widget_action_icon_rule_history;
            }

            // If action is set to one of the supported icons, show the icon
            if (actionIconResId != -1) {
                views.setImageViewResource(R.id.imgWidgetActionIcon, actionIconResId);
                views.setViewVisibility(R.id.imgWidgetActionIcon, View.VISIBLE);
            } else {
                // If action icon type cannot be determined, do not show an icon
                views.setViewVisibility(R.id.imgWidgetActionIcon, View.INVISIBLE);
                app.core.AppLog.log(LogServices.LogSeverity.Warning, "Error setting widget action icon type");
            }
            ////////////////////////////////////////////////////////////////////////////////////

            ////////////////////////////////////////////////////////////////////////////////////
            // Show/hide widget name according to user configuration

            boolean showWidgetName = Boolean.parseBoolean(widgetRuleParams[3]);
            // parseBoolean gives true only for "true" in any letter case, so a missing or garbled
            // flag hides the name. There are two icon views: imgWidgetIcon is used beside the name
            // and imgWidgetIconWithNoRuleName when the name is hidden, and only one of them is
            // made visible.
            if (showWidgetName) {
                views.setTextViewText(R.id.lblWidgetRuleName, widgetRule.description);

                views.setViewVisibility(R.id.lblWidgetRuleName, View.VISIBLE);
                views.setViewVisibility(R.id.imgWidgetIcon, View.VISIBLE);
                views.setViewVisibility(R.id.imgWidgetIconWithNoRuleName, View.INVISIBLE);
            } else {
                views.setViewVisibility(R.id.lblWidgetRuleName, View.INVISIBLE);

                views.setViewVisibility(R.id.imgWidgetIcon, View.INVISIBLE);
                views.setViewVisibility(R.id.imgWidgetIconWithNoRuleName, View.VISIBLE);
            }
            ////////////////////////////////////////////////////////////////////////////////////

            // Set icon
            int iconResId = -1;
            Drawable icon = null;

            // Source 0 takes the icon from the rule's action and 1 from its trigger. A trigger
            // without a descriptor falls back to the "no trigger" icon, and any other number uses
            // the app's widget icon.
            int widgetIconSetting = Integer.parseInt(widgetRuleParams[1]);
            switch (widgetIconSetting) {
                case 0:
                    if (widgetRule.action instanceof PluginAction) {
                        PluginAction pluginAction = (PluginAction) widgetRule.action;
                        icon = pluginAction.getIcon(context);
                    } else {
                        iconResId = widgetRule.action.getIconResource();
                    }
                    break;
                case 1:
                    if (widgetRule.trigger instanceof PluginTrigger) {
                        PluginTrigger pluginTrigger = (PluginTrigger) widgetRule.trigger;
                        icon = pluginTrigger.getIcon(context);
                    } else {
                        ActionDescriptor triggerDescriptor = widgetRule.trigger.getTriggerBuilder();
                        if (null != triggerDescriptor) {
                            iconResId = triggerDescriptor.getIconResource();
                        } else {
                            iconResId = R.drawable.ic_trigger_none;
                        }
                    }
                    break;
                default:
                    iconResId = R.drawable.widget_app_icon;
                    break;
            }

            // The click goes to DorneRioWidgetService with the HandleClick action. The full config
            // string and the widget id travel as extras, so the service receives the same
            // parameters this method used.
            Intent buttonIntent = new Intent(context, DorneRioWidgetService.class);
            buttonIntent.setAction("DorneRio.Widget.HandleClick");
            buttonIntent.putExtra("widget_config", widgetConfig);
            buttonIntent.putExtra("widget_id", appWidgetId);
            buttonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            buttonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            buttonIntent.setPackage(context.getPackageName());

            // Attach an on-click listener to the icon
            int pendingIntentFlag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent configPendingIntent = PendingIntent.getService(context, appWidgetId, buttonIntent, pendingIntentFlag);

            if (showWidgetName) {
                if (-1 != iconResId) {
                    views.setImageViewResource(R.id.imgWidgetIcon, iconResId);
                } else {
                    // A Drawable cannot be put into RemoteViews, so the plugin icon is first
                    // converted to a Bitmap and sent that way.
                    views.setImageViewBitmap(R.id.imgWidgetIcon, app.core.AppUtils3.drawableToBitmap(icon));
                }

                views.setOnClickPendingIntent(R.id.imgWidgetIcon, configPendingIntent);
            } else {
                if (-1 != iconResId) {
                    views.setImageViewResource(R.id.imgWidgetIconWithNoRuleName, iconResId);
                } else {
                    views.setImageViewBitmap(R.id.imgWidgetIconWithNoRuleName, app.core.AppUtils3.drawableToBitmap(icon));
                }

                views.setOnClickPendingIntent(R.id.imgWidgetIconWithNoRuleName, configPendingIntent);
            }
            // The same intent is attached to every clickable part, so a tap anywhere on the widget
            // goes to DorneRioWidgetService.
            views.setOnClickPendingIntent(R.id.imgWidgetActionIcon, configPendingIntent);
            views.setOnClickPendingIntent(R.id.lblWidgetRuleName, configPendingIntent);
        } else {
            // Rule not found, probably deleted. Show the deleted icon in the widget.

            views.setImageViewResource(R.id.imgWidgetIcon, R.drawable.ic_trigger_action_deleted);
            views.setViewVisibility(R.id.imgWidgetActionIcon, View.INVISIBLE);
            views.setViewVisibility(R.id.lblWidgetRuleName, View.INVISIBLE);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Writes a breadcrumb line to the Crashlytics log with the prefix "5-".
     * logCrashlyticsException uses it for its message.
     */
    public static void logEventType5(String eventType) {
        FirebaseCrashlytics holder = FirebaseCrashlytics.getInstance();
        String message = ActionUtils.concat("5-", eventType);
        // The digit prefix is the only difference between the logEventType methods.
        holder.log(message);
    }

    public static void logEventType3(String eventType) {
        FirebaseCrashlytics holder = FirebaseCrashlytics.getInstance();
        String message = ActionUtils.concat("3-", eventType);
        holder.log(message);
    }

    /**
     * The "6-" variant, used by logCrashlyticsError for its message.
     */
    public static void logEventType6(String eventType) {
        FirebaseCrashlytics holder = FirebaseCrashlytics.getInstance();
        String message = ActionUtils.concat("6-", eventType);
        holder.log(message);
    }

    /**
     * The order is: breadcrumb with prefix "6-", then refreshed custom keys, then the exception
     * recorded as non-fatal. Setting the keys before recording lets the report include them.
     */
    public static void logCrashlyticsError(String msg, Exception err) {
        logEventType6(msg);
        logCrashlyticsInfo();
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    /**
     * Same sequence as logCrashlyticsError but with the prefix "5-", so the two kinds of entry can
     * be told apart in the log.
     */
    public static void logCrashlyticsException(String errMsg, Exception err) {
        logEventType5(errMsg);
        logCrashlyticsInfo();
        FirebaseCrashlytics.getInstance().recordException(err);
    }

    /**
     * Adds up the UTF-16 code units of the text, and null gives 0. For example, "AB" gives 65 + 66
     * = 131, and "BA" gives the same because order is ignored. A long enough text goes past the
     * int range and wraps around.
     */
    public static int sumCharCodes(String text) {
        int res = 0;

        if (null != text) {
            for (int i = 0; i < text.length(); i++) {
                res += text.charAt(i);
            }
        }

        return res;
    }

    public static void logEventType4(String eventType) {
        FirebaseCrashlytics holder = FirebaseCrashlytics.getInstance();
        String message = ActionUtils.concat("4-", eventType);
        holder.log(message);
    }


    /**
     * Downloads the image at urlString into the file from getAppIconFile for that package, writing
     * over any earlier file. Escaped slashes from JSON are restored first, so a protocol-relative
     * value written with escaped slashes still gets the https scheme.
     */
    public static void downloadAppIcon(Context cntx, String urlString, String packageName) throws IOException {
        if (null != urlString) {
            // Un-escape escaped / signs
            urlString = urlString.trim().replace("\\/", "/");

            // URLs starting with // get the https scheme
            if (urlString.startsWith("//")) {
                urlString = "https:" + urlString;
            }
        }
        // A null urlString makes this throw MalformedURLException, and failures to open the stream
        // also reach the caller. Errors while writing are logged and the partial file is removed.
        URL url = new URL(urlString);
        File outputFile = getAppIconFile(cntx, packageName);

        // Save content as file
        InputStream input = FirebasePerfUrlConnection.openStream(url);
        try {
            OutputStream output = new FileOutputStream(outputFile);
            try {
                byte[] buffer = new byte[8192];
                //noinspection ConstantConditions
                for (int bytesCount = 0; (bytesCount = input.read(buffer, 0, buffer.length)) >= 0; ) {
                    output.write(buffer, 0, bytesCount);
                }
            } catch (Exception err) {
                app.core.AppLog.error("Error writing app icon from URL {" + urlString + ", outputFile=" + outputFile.getAbsolutePath() + "}", err);
                outputFile.delete();
            } finally {
                output.close();
            }
        } catch (Exception err) {
            app.core.AppLog.error("Error opening app icon from URL {" + urlString + "}", err);
        } finally {
            input.close();
        }

        outputFile.getAbsolutePath();
    }

    /**
     * Creates the default Firebase app only when none exists yet, so later calls change nothing.
     * The method is static synchronized and locks on the class, so two threads cannot both see an
     * empty list and both create the app.
     */
    public static synchronized void initFirebase(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            AppLog.log(LogServices.LogSeverity.Info, "Initializing Firebase app...");

            // Initialize the SDK
            Object firebaseApp = FirebaseApp.initializeApp(context);
            AppLog.debug("FirebaseApp: " + firebaseApp);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and the
     * empty catch turns that into false. A null package name also gives false.
     */
    public static boolean isPackageInstalled(Context cntx, String packageName) {
        boolean res = false;

        try {
            PackageManager packageManager = cntx.getPackageManager();
            if (packageName != null) {
                packageManager.getPackageInfo(packageName, 0);
                res = true;
            }
        } catch (Exception ignore) {
        }

        return res;
    }

    /**
     * Get application name for specified package name
     * @param context Application context
     * @param packageName Application's package name
     * @return Application's name
     */
    public static String getAppName(Context context, String packageName) {
        // The name is resolved in this order: the label of the installed app, then
        // getCachedAppDetails for a package that is not installed, then the package name itself,
        // and finally the "not found" string when packageName is null. getCachedAppDetails always
        // returns a non-null name, so the fallback at the end only applies to a null package or to
        // other errors.
        String res;

        try {
            final PackageManager pm = context.getPackageManager();
            if (null != packageName) {
                ApplicationInfo applicationInfo;
                applicationInfo = pm.getApplicationInfo(packageName, 0);
                res = pm.getApplicationLabel(applicationInfo).toString();
            } else {
                res = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug("ApplicationInfoService.getAppName: Application name not found for " + packageName);

            // loadIfMissing is true, so a missing cached name starts a background load. This call
            // then returns the package name, and a later call can return the name fetched from the
            // server.
            AppInfo appInfo = app.core.AppUtils.getCachedAppDetails(context, packageName, false, true);
            res = appInfo.name;
        } catch (Exception err) {
            app.core.AppLog.log(LogServices.LogSeverity.Error, "ApplicationInfoService.getAppName", err);
            res = null;
        }

        if (null == res) {
            res = (null!=packageName) ? packageName : app.core.AppHelpers.getStringResource(R.string.application_name_not_found);
        }
        return res;
    }

    /**
     * Get application details (name and icon) for specified package name
     * @param context Application context
     * @param packageName Application's package name
     * @return Application details
     */
    public static AppInfo getAppDetails(Context context, String packageName) {
        // Resolves in the same order as getAppName but returns the name and icon together. For a
        // package that is not installed it passes forceRefresh true, so a background refresh also
        // starts when the name is cached but the icon file is missing.
        try {
            final PackageManager pm = context.getPackageManager();
            if (null != packageName) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                return new AppInfo(appName, icon, true, AppDetails.AppDataSource.InstalledApp, AppDetails.AppDataSource.InstalledApp);
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug("ApplicationInfoService.getAppDetails: Application not found for " + packageName);
            return app.core.AppUtils.getCachedAppDetails(context, packageName, true, true);
        } catch (Exception err) {
            app.core.AppLog.log(LogServices.LogSeverity.Error, "ApplicationInfoService.getAppDetails", err);
        }

        String appName = (null!=packageName) ? packageName : app.core.AppHelpers.getStringResource(R.string.application_name_not_found);
        // This fallback covers a null package or an unexpected error. It returns the package name
        // or the "not found" text with the platform's default app icon, marked as not installed
        // and with Dummy as both data sources.
        Drawable icon = context.getApplicationContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        return new AppInfo(appName, icon, false, AppDetails.AppDataSource.Dummy, AppDetails.AppDataSource.Dummy);
    }

    /**
     * Returns a comma-separated list of language codes for filtering market rules, or null for no
     * filter. Filtering is on unless the setting is turned off. Option 0 combines the app and
     * device languages: Hebrew as the app language on an English device gives "he,en", and English
     * for both gives "en,en". Option 1 returns the stored selection as it is, and any other option
     * gives null.
     */
    public static String getMarketRulesLanguageFilter() {
        String languageString = null;
        boolean marketRulesFilterByCountry = (Boolean) app.core.AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection", app.core.AppHelpers.getStringResource(R.string.setting_filter_market_rules_by_language), Boolean.TRUE);
        if (marketRulesFilterByCountry) {
            int filterTypeSetting = (Integer) app.core.AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection", app.core.AppHelpers.getStringResource(R.string.setting_filter_market_rules_by_language_option), 0);
            if (0 == filterTypeSetting) {
                // Use the locale currently set for the app, or the default device locale
                Locale currentLocale = getSelectedLocale();
                String currentLanguageCode = currentLocale.getLanguage();

                // Handle Java 'IW' language code for hebrew, as it is there only for backward compatibility
                if ("iw".equals(currentLanguageCode)) {
                    // 'he' is the ISO code for hebrew
                    currentLanguageCode = "he";
                }

                String deviceLanguageCode = Locale.getDefault().getLanguage();

                // Handle Java 'IW' language code for hebrew, as it is there only for backward compatibility
                if ("iw".equals(deviceLanguageCode)) {
                    // 'he' is the ISO code for hebrew
                    deviceLanguageCode = "he";
                }

                if (!TextUtils.isEmpty(currentLanguageCode) && !TextUtils.isEmpty(deviceLanguageCode)) {
                    // If both are set, filter by both values
                    languageString = ActionUtils.concatThree(currentLanguageCode, ",", deviceLanguageCode);
                } else if (TextUtils.isEmpty(currentLanguageCode) && !TextUtils.isEmpty(deviceLanguageCode)) {
                    // If only device locale is set, filter by it
                    languageString = deviceLanguageCode;
                } else if (!TextUtils.isEmpty(currentLanguageCode) && TextUtils.isEmpty(deviceLanguageCode)) {
                    // If only app locale is set, filter by it
                    languageString = currentLanguageCode;
                } else {
                    // If none of the locales is set, don't filter by language
                    languageString = null;
                }
            } else if (1 == filterTypeSetting) {
                // Use the language defined in the settings
                languageString = (String) app.core.AppUtils.getPref(AppContextHolder.appContext, "SettingsCollection", app.core.AppHelpers.getStringResource(R.string.setting_filter_market_rules_selected_languages), null);
            }
        }

        return languageString;
    }

    /**
     * Return true if the app is using the device locale setting, or false if it's using the user-selected language
     * @return True if the app is using the device setting, false if using the user-selected app language
     */
    public static boolean isUsingDeviceLocale() {
        // Falls back to the current activity when the application context is not set yet. With
        // neither context available, or with no stored setting, the method reports true, meaning
        // the device locale is used.
        Context appContext;
        if (null == AppContextHolder.appContext) {
            // If the context is not initialized yet, try to get it from the fallback store
            if (null != AppContextHolder.getCurrentActivity()) {
                // Restore context from fallback store
                appContext = AppContextHolder.getCurrentActivity();
            } else {
                appContext = null;
            }
        } else {
            appContext = AppContextHolder.appContext;
        }

        boolean res;
        if (null != appContext) {
            res = (Boolean) app.core.AppUtils.getPref(appContext, "SettingsCollection", app.core.AppHelpers.getStringResource(R.string.setting_use_locale_language), true);
        } else {
            res = true;
        }

        return res;
    }

    /**
     * When the user has picked a language, the stored tag is parsed with forLanguageTag. The
     * exceptions are "zh-Hant" and "zh-Hans", which map to the Traditional and Simplified Chinese
     * constants, zh_TW and zh_CN. If nothing is stored, the device tag is read back, so the result
     * equals the device locale. In every other case the method returns Locale.getDefault().
     */
    public static Locale getSelectedLocale() {
        boolean useSystemDefaultLocale = isUsingDeviceLocale();

        Context appContext;
        if (null == AppContextHolder.appContext) {
            // If the context is not initialized yet, try to get it from the fallback store
            if (null != AppContextHolder.getCurrentActivity()) {
                // Restore context from fallback store
                appContext = AppContextHolder.getCurrentActivity();
            } else {
                appContext = null;
            }
        } else {
            appContext = AppContextHolder.appContext;
        }

        Locale selectedLocale;
        // If using user-selected locale
        if (!useSystemDefaultLocale && null != appContext) {
            // Read device locale language tag
            String defaultLocaleCountryCode = Locale.getDefault().toLanguageTag();
            String selectedLocaleCountryCode = (String) app.core.AppUtils.getPref(appContext, "SettingsCollection", app.core.AppHelpers.getStringResource(R.string.setting_selected_language), defaultLocaleCountryCode);

            // Chinese has separate selectable variants
            if ("zh-Hant".equals(selectedLocaleCountryCode)) { // Chinese - traditional
                selectedLocale = Locale.TRADITIONAL_CHINESE;
            } else if ("zh-Hans".equals(selectedLocaleCountryCode)) { // Chinese - simplified
                selectedLocale = Locale.SIMPLIFIED_CHINESE;
            } else {
                // For all other languages, use the language tag
                selectedLocale = Locale.forLanguageTag(selectedLocaleCountryCode);
            }
        } else {
            selectedLocale = Locale.getDefault();
        }

        return selectedLocale;
    }

    /**
     * Fetches a complete URL with GET and a 15-second timeout, and returns the response text from
     * sendRequest. No API category, method name or parameters are set. WebRequest is asked to
     * throw NoNetworkException when there is no network.
     */
    public static String getUrlContent(String urlString) throws NoNetworkException {
        WebRequest request = new WebRequest();
        request.timeoutMs = 15000;
        request.webMethod = WebAccessServices.WebAccessRequest.WebMethod.GET;
        request.methodCategory = null;
        request.methodName = null;
        request.titleId = 0;
        request.messageToShowId = 0;
        request.data = null;
        request.throwNoNetworkException = true;
        request.files = null;
        request.params = null;
        request.url = urlString;
        request.cacheRequest = false;
        String res = request.sendRequest(AppContextHolder.appContext);
        return res;
    }

    /**
     * Call specified web API method and return JSON object with the response.
     */
    public static JSONObject webGetJson(String methodCategory, String methodName, int titleId, int msgId, boolean throwNoNetworkException, String... params) throws NoNetworkException {
        // Calls an API method chosen by category and name instead of by URL, and returns the JSON
        // from execute. params are passed on unchanged; cacheAppDetailsFromServer, for instance,
        // passes the pair "PackageName" and the package name. titleId and msgId go into the
        // request's title and message ids.
        JSONObject res;

        WebRequest request = new WebRequest();
        request.timeoutMs = 15000;
        request.webMethod = WebAccessServices.WebAccessRequest.WebMethod.GET;
        request.methodCategory = methodCategory;
        request.methodName = methodName;
        request.titleId = titleId;
        request.messageToShowId = msgId;
        request.data = null;
        request.throwNoNetworkException = throwNoNetworkException;
        request.files = null;
        request.params = params;
        request.url = null;
        request.cacheRequest = false;
        res = request.execute(AppContextHolder.appContext);

        return res;
    }

    public static JSONObject webGetJsonSafe(String methodCategory, String methodName, int titleId, int msgId, String... params) {
        JSONObject res;

        try {
            // Offline gives NoNetworkException, answered with null
            if (false) {
                throw (NoNetworkException) null;
            }
            // Passes false for throwNoNetworkException, so WebRequest is asked not to throw when
            // there is no network. Callers then only need a null check on the result.
            res = webGetJson(methodCategory, methodName, titleId, msgId, false, params);
        } catch (NoNetworkException e) {
            res = null;
        }

        return res;
    }

    /**
     * POST counterpart of webGetJsonSafe. jsonArgs goes into request.data, no params or URL are
     * set, and NoNetworkException ends as a null result.
     */
    public static JSONObject webPostJsonSafe(String methodCategory, String methodName, int titleId, int msgId, JSONObject jsonArgs) {
        JSONObject res;

        try {
            // Offline gives NoNetworkException, answered with null
            if (false) {
                throw (NoNetworkException) null;
            }
            WebRequest request = new WebRequest();
            request.timeoutMs = 15000;
            request.webMethod = WebAccessServices.WebAccessRequest.WebMethod.POST;
            request.methodCategory = methodCategory;
            request.methodName = methodName;
            request.titleId = titleId;
            request.messageToShowId = msgId;
            request.data = jsonArgs;
            request.throwNoNetworkException = false;
            request.files = null;
            request.params = null;
            request.url = null;
            request.cacheRequest = false;
            res = request.execute(AppContextHolder.appContext);
        } catch (NoNetworkException e) {
            res = null;
        }

        return res;
    }

    /**
     * POST that asks WebRequest to throw NoNetworkException, uses 0 for the title and message ids,
     * and sends jsonArgs as the request data.
     */
    public static JSONObject webPostJson(String methodCategory, String methodName, JSONObject jsonArgs) throws NoNetworkException {
        JSONObject res;

        WebRequest request = new WebRequest();
        request.timeoutMs = 15000;
        request.webMethod = WebAccessServices.WebAccessRequest.WebMethod.POST;
        request.methodCategory = methodCategory;
        request.methodName = methodName;
        request.titleId = 0;
        request.messageToShowId = 0;
        request.data = jsonArgs;
        request.throwNoNetworkException = true;
        request.files = null;
        request.params = null;
        request.url = null;
        request.cacheRequest = false;
        res = request.execute(AppContextHolder.appContext);

        return res;
    }

    /**
     * Cache-aware method for retrieving application details from server
     *
     * @param context App context
     * @param packageName App package name
     * @param loadIfMissing if missing, load from server
     * @param forceRefresh Force refresh the app info
     * @return Application details
     */
    public static AppInfo getCachedAppDetails(Context context, String packageName, boolean forceRefresh, boolean loadIfMissing) {
        // Never waits on the network. It reads the cached name row and the icon file, may start an
        // AppDetailsLoader on a new thread, and returns at once, filling any missing part with a
        // fallback.
        AppInfo res;
        Drawable icon = null;
        String appName = null;
        AppDetails.AppDataSource nameDataSource = AppDetails.AppDataSource.Dummy;
        AppDetails.AppDataSource iconDataSource = AppDetails.AppDataSource.Dummy;

        /////////////////////////////////////////////////////////////////////////////////////////////
        // Get application name from cache
        String where = "package_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(packageName));

        ContentResolver cr = context.getContentResolver();
        Uri uri = app.database.DorneRioDbHelper.tableUri(context, "t_app_cache");
        final String [] projection = new String[] { "app_name" };
        Cursor cursor = cr.query(uri, projection, where, null, null);

        if (null!=cursor) {
            if (cursor.moveToFirst()) {
                try {
                    // A null column value makes trim throw. The catch logs that and treats it as
                    // no cached name.
                    appName = cursor.getString(0);

                    // Interpret empty app name as no app name
                    if (appName.trim().length()==0) {
                        appName = null;
                    }
                } catch (Exception err) {
                    app.core.AppLog.log(LogServices.LogSeverity.Error, "Error getting app name from cache", err);
                    appName = null;
                }
            }

            cursor.close();
        }

        if (appName != null) {
            nameDataSource = AppDetails.AppDataSource.Cache;
            AppLog.debug("Application name found in cache {Package=" + packageName + ", AppName=" + appName + "}");
        }
        /////////////////////////////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////////////////////////////
        // Get application icon from local cache
        File iconFile = getAppIconFile(context, packageName);
        if (iconFile.exists()) {
            try {
                // createFromPath returns null for a file it cannot decode, and the default icon
                // below then takes its place.
                icon = Drawable.createFromPath(iconFile.getAbsolutePath());
                iconDataSource = AppDetails.AppDataSource.Cache;
                AppLog.debug("Application icon found in cache {Package=" + packageName + "}");
            } catch (Exception err) {
                app.core.AppLog.error("Error loading app icon from file " + iconFile.getAbsolutePath(), err);
            }
        }
        /////////////////////////////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////////////////////////////
        // If no data was found in cache or it was requested to refresh cache, load from server
        if (loadIfMissing && (null==appName || (null==icon && forceRefresh))) {
            // For example, a cached name with a missing icon and forceRefresh false starts
            // nothing, while the same case with forceRefresh true starts a refresh. A missing name
            // starts a load whenever loadIfMissing is true. The thread runs on its own, and this
            // call does not wait for it.
            new Thread(new AppDetailsLoader(context, packageName, forceRefresh)).start();
        }
        /////////////////////////////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////////////////////////////
        // Get app icon / name to return

        if (null == icon) {
            AppLog.debug("Application icon not found in cache {Package=" + packageName + "}");
            icon = context.getApplicationContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }

        if (null == appName) {
            AppLog.debug("Application name not found in cache {Package=" + packageName + "}");
            appName = (null!=packageName) ? packageName : app.core.AppHelpers.getStringResource(R.string.application_name_not_found);
        }
        /////////////////////////////////////////////////////////////////////////////////////////////

        boolean appInstalled = isPackageInstalled(context, packageName);
        // Whether the app is installed is checked live from PackageManager and does not depend on
        // the cache.
        res = new AppInfo(appName, icon, appInstalled, nameDataSource, iconDataSource);

        return res;
    }

    /**
     * Fetches the app name and icon URL from the AppServices getAppDetails API and stores them in
     * the t_app_cache row and the icon file that getCachedAppDetails reads. With no network,
     * webGetJsonSafe returns null and nothing is written. The name and icon are handled
     * separately, so a failure with one does not stop the other.
     */
    public static void cacheAppDetailsFromServer(Context cntx, String packageName, boolean getAppIcon) {
        String appName = null;
        String appIconUrl = null;

        JSONObject jResponse = null;
        try {
            jResponse = app.core.AppUtils.webGetJsonSafe( "AppServices", "getAppDetails", 0, 0, "PackageName", packageName);
        } catch (Exception err) {
            ActionUtils.logError("Error getting app details from server {Package=", packageName, "}", err);
        }
        if (null != jResponse) {
            /////////////////////////////////////////////////////////////////////////////////////////////
            // Cache app name
            try {
                // getString throws JSONException when AppName is missing, and then no row is
                // inserted.
                appName = jResponse.getString("AppName");

                ContentResolver cr = cntx.getContentResolver();
                Uri uri = app.database.DorneRioDbHelper.tableUri(cntx, "t_app_cache");
                ContentValues cv = new ContentValues();
                cv.put("package_name", packageName);
                cv.put("app_name", appName);
                cr.insert(uri, cv);
            } catch (Exception err) {
                app.core.AppLog.error("Error getting app name for " + packageName, err);
            }
            /////////////////////////////////////////////////////////////////////////////////////////////

            /////////////////////////////////////////////////////////////////////////////////////////////
            // Cache app icon
            if (getAppIcon) {
                try {
                    appIconUrl = jResponse.getString("AppIcon");
                    // downloadAppIcon normalizes the URL itself. Its IOException is caught here
                    // and logged, so a failed icon leaves the name already stored.
                    app.core.AppUtils.downloadAppIcon(cntx, appIconUrl, packageName);
                } catch (Exception err) {
                    app.core.AppLog.error("Error getting app icon for " + packageName, err);
                }
            }
            /////////////////////////////////////////////////////////////////////////////////////////////
        }
    }

    /**
     * Returns app_icons/<packageName> under the cache directory, creating that directory if
     * needed. A file at the older location in the private app_icons directory is first moved here,
     * so reading and writing code look in one place. The returned file may not exist yet. A null
     * packageName makes the File constructor throw NullPointerException.
     */
    public static File getAppIconFile(Context cntx, String packageName) {
        // Save the image to new location. Old location also supported for backward compatibility
        File cacheDir = cntx.getCacheDir();
        File iconCacheDir = new File(cacheDir, "app_icons");
        if (!iconCacheDir.exists()) {
            iconCacheDir.mkdirs();
        }

        File iconFile = new File(iconCacheDir, packageName);

        // Move existing files from old location to new locations
        File oldIconFile = new File(cntx.getDir("app_icons", Context.MODE_PRIVATE), packageName);
        if (oldIconFile.exists()) {
            oldIconFile.renameTo(iconFile);
        }

        return iconFile;
    }

    /**
     * Redraws each widget id from its stored config. A null array does nothing, and a failure on
     * one widget is logged without stopping the others.
     */
    public static void updateWidgets(final Context context, final int[] appWidgetIds) {
        // The application context is used for the widget manager, the pref reads and the rule
        // loading, so none of them keeps the caller's shorter-lived context.
        final Context appContext = context.getApplicationContext();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);

        if (null != appWidgetIds) {
            for (int currAppWidgetId : appWidgetIds) {
                try {
                    // Widget configs live in the pref set "DorneRioWidgetPreference" under
                    // "WIDGET_<id>". For example, widget 17 uses "WIDGET_17".
                    String widgetPrefKey = "WIDGET_" + currAppWidgetId;

                    String widgetConfig = (String) app.core.AppUtils.getPref(appContext, "DorneRioWidgetPreference", widgetPrefKey, null);
                    if (null != widgetConfig) {
                        updateWidgetDisplay(appContext, appWidgetManager, currAppWidgetId, widgetConfig);
                    } else {
                        // No configuration is stored for this widget, so there is nothing to display
                        AppLog.verbose("No configuration found for widget {widgetId=" + currAppWidgetId + "}");
                    }
                } catch (Exception err) {
                    AppLog.error("Error updating widget {widgetId=" + currAppWidgetId + "}", err);
                }
            }
        }
    }

    /** Creates the service notification channel (Android O and later). */
    public static void initNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and its visible name are both "Service". IMPORTANCE_LOW means posts
            // on it make no sound. Creating a channel that already exists leaves the user's
            // settings for it in place, so repeated calls have no further effect.
            androidx.core.app.NotificationManagerCompat.from(context).createNotificationChannel(
                    new android.app.NotificationChannel("Service", "Service", android.app.NotificationManager.IMPORTANCE_LOW));
        }
    }
}
