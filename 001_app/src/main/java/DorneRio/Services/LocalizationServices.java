/*
 * Chooses the app locale from saved settings or the device default, pushes it into Android
 * resource configurations, and lets objects subscribe to locale changes. registerListener keeps
 * subscribers in a weak-keyed map. Once an application context exists, it also registers a
 * broadcast receiver that calls refreshLocale on system locale changes. getLocale,
 * isUsingDeviceLocale and the market language filter all read the same settings collection. For a
 * Hebrew UI with the flip setting on, the views under a root are walked and left gravity is turned
 * into right.
 */
package DorneRio.Services;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioUtils;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.WeakHashMap;

public class LocalizationServices {
    public interface LocaleRefreshListener {
        void refresh();
    }

    /**
     * Refreshes the locale when the system locale changes.
     */
    public static class LocaleChangedListener extends BroadcastReceiver {


        /**
         * Passing false means listeners are notified only while the device locale is in use.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalizationServices.refreshLocale(false);
        }

    }

    /**
     * Weak keys let a listener be collected once nothing else holds it. The values are unused, and
     * the map stays null until the first registration.
     */
    private static WeakHashMap<LocaleRefreshListener, Object> listeners;
    /**
     * Created and registered at most once, and this class never unregisters it.
     */
    private static LocaleChangedListener localeChangedListener;

    public static void fixRtlForViewId(Activity context, int rootViewId) {
        try {
            // Lookup and walk errors are logged with the view id, but the exception itself is not
            // passed to the log.
            if (isRtlFixEnabled(context)) {
                View rootView = context.findViewById(rootViewId);
                flipGravityRecursive(context, rootView);
            }
        } catch (Exception e) {
            LogServices.error("Error while trying to fix RTL {viewId=" + rootViewId + "}");
        }
    }

    public static void fixRtlForView(Activity context, View rootView) {
        // Unlike fixRtlForViewId, exceptions from the walk reach the caller, except those thrown
        // inside the per-view reflective gravity step.
        if (context == null) return;
        if (isRtlFixEnabled(context)) {
            flipGravityRecursive(context, rootView);
        }
    }

    private static void flipGravityRecursive(Activity context, View rootView) {
        if (rootView == null) return;

        // Children are processed before their parent, and container views are also tried by the
        // reflective step below.
        if (ViewGroup.class.isInstance(rootView)) {
            ViewGroup vg = (ViewGroup) rootView;
            int childsCount = vg.getChildCount();
            for (int i = 0; i < childsCount; ++i) {
                View childView = vg.getChildAt(i);
                flipGravityRecursive(context, childView);
            }
        }

        // Views that expose get/setGravity get their left alignment turned into right alignment
        try {
            // Reflection reaches any view class with a public getGravity. Views without one throw
            // NoSuchMethodException, which is caught below, and they are left unchanged.
            int gravity = (int) rootView.getClass().getMethod("getGravity").invoke(rootView);
            int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontalGravity = gravity & 0x03;
            if (Gravity.LEFT == horizontalGravity) {

                // setGravity replaces the whole value. The result is RIGHT combined with the
                // original vertical gravity, and other flags are dropped.
                Method setGravityMethod = rootView.getClass().getMethod("setGravity",
                        new Class[] { int.class });
                if (setGravityMethod != null) {
                    if (Gravity.CENTER_VERTICAL == verticalGravity)
                        setGravityMethod.invoke(rootView,
                                Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    else
                        setGravityMethod.invoke(rootView,
                                verticalGravity | Gravity.RIGHT);
                }

            }
        } catch (Exception e) {

        }
    }

    public static Locale getLocale() {
        // In device-locale mode, or when no context is held, the current default locale is
        // returned as is. Otherwise the saved language setting is read, falling back to the
        // default locale's tag (its toString form before Lollipop). zh-Hant and zh-Hans map to
        // fixed constants before any generic parsing.
        boolean useDeviceLocale = isUsingDeviceLocale();

        Context appContext = null;
        if (AppContextHolder.appContext != null) appContext = AppContextHolder.appContext;
        else if (AppContextHolder.getAltContext() != null) appContext = AppContextHolder.getAltContext();


        if (appContext != null && !useDeviceLocale) {
            String defaultLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                defaultLocale = Locale.getDefault().toLanguageTag();
            } else {
                defaultLocale = Locale.getDefault().toString();
            }
            String localeCode = DorneRioUtils.getSetting(
                    appContext,
                    "SettingsCollection",
                    DorneRioUtils.getString(R.string.setting_selected_language), defaultLocale);

            // For example, a stored zh-Hant gives Locale.TRADITIONAL_CHINESE (zh_TW) rather than
            // the script-only locale that forLanguageTag would build.
            if ("zh-Hant".equals(localeCode)) {
                return Locale.TRADITIONAL_CHINESE;
            }

            if ("zh-Hans".equals(localeCode)) {
                return Locale.SIMPLIFIED_CHINESE;
            }
            return toLocale(localeCode);
        } else {
            return Locale.getDefault();
        }
    }

    public static Locale toLocale(String languageTag) {
        // Before Lollipop the whole string becomes the language, so a tag such as en-US yields
        // language en-us with no country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Locale.forLanguageTag(languageTag);
        } else {

            return new Locale(languageTag);
        }
    }

    /**
     * Returns a comma-separated language list for filtering market rules, or null when filtering
     * is off or nothing applies.
     */
    public static String getMarketLanguageFilter() {
        Boolean filterByLanguage = DorneRioUtils.getSetting(
                AppContextHolder.appContext,
                "SettingsCollection",
                DorneRioUtils.getString(R.string.setting_filter_market_rules_by_language),
                Boolean.TRUE);
        if (filterByLanguage) {
            int filterOption = DorneRioUtils.getSetting(
                    AppContextHolder.appContext,
                    "SettingsCollection",
                    DorneRioUtils.getString(R.string.setting_filter_market_rules_by_language_option),
                    0);

            // Option 0 combines the app and device languages, and option 1 returns the saved list
            // unchanged. Any other option, or option 0 with both languages empty, falls through to
            // null.
            switch (filterOption) {
                case 0:

                    // The legacy code iw is rewritten to he on both sides, so app language en with
                    // a device reporting iw yields en,he. Equal languages are kept twice, as in
                    // he,he.
                    String appLocale = LocalizationServices.getLocale().getLanguage();
                    if ("iw".equals(appLocale))
                        appLocale = "he";

                    String deviceLanguage = Locale.getDefault().getLanguage();
                    if ("iw".equals(deviceLanguage))
                        deviceLanguage = "he";

                    if (!TextUtils.isEmpty(appLocale) &&
                            !TextUtils.isEmpty(deviceLanguage)) {
                        return appLocale + "," + deviceLanguage;
                    } else if (TextUtils.isEmpty(appLocale) && !TextUtils.isEmpty(deviceLanguage)) {
                        return deviceLanguage;
                    } else if (!TextUtils.isEmpty(appLocale) && TextUtils.isEmpty(deviceLanguage)) {
                        return appLocale;
                    }
                    break;
                case 1:
                    String selectedLanguages = DorneRioUtils.getSetting(
                            AppContextHolder.appContext,
                            "SettingsCollection",
                            DorneRioUtils.getString(R.string.setting_filter_market_rules_selected_languages),
                            (String) null);
                    if (selectedLanguages != null) {
                        return selectedLanguages;
                    }
                    break;

            }
        }

        return null;
    }

    public static boolean isUsingDeviceLocale() {
        Context appContext = null;
        if (AppContextHolder.appContext != null) appContext = AppContextHolder.appContext;
        else if (AppContextHolder.getAltContext() != null) appContext = AppContextHolder.getAltContext();

        // Defaults to true when the setting is unset and when no context exists yet, so the device
        // locale wins until a selection is saved.
        if (appContext != null) {
            return DorneRioUtils.getSetting(
                    appContext,
                    "SettingsCollection",
                    DorneRioUtils.getString(R.string.setting_use_locale_language), true);
        }
        return true;
    }

    public static boolean isHebrew(String language) {
        // Accepts he and the legacy iw, ignoring case; a null argument throws
        // NullPointerException.
        return language.compareToIgnoreCase("he") == 0 || language.compareToIgnoreCase("iw") == 0;
    }

    private static boolean isRtlFixEnabled(Activity context) {
        try {
            Context baseContext = context.getBaseContext();
            // Any failure here, such as a missing base context, is logged and treated as the fix
            // being disabled.
            String locale = baseContext.getResources().getConfiguration().locale.getLanguage();
            if (isHebrew(locale)) {
                if (DorneRioUtils.getSetting(context,
                        "SettingsCollection",
                        DorneRioUtils.getString(R.string.setting_flip_right_to_left),
                        false)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogServices.error("Error checking if RTL fix is required", e);
        }

        return false;
    }

    public static void refreshLocale(boolean forceRefresh) {
        LogServices.debug(
                "Refresh Locale requested {" +
                        "hasObjectsToRefresh=" + (listeners != null) +
                        ", useDeviceDefaultLocale=" + isUsingDeviceLocale() +
                        ", forceRefresh=" + forceRefresh +
                        "}");

        if (listeners != null) {
            // A forced refresh notifies even while a user-selected locale is in effect; otherwise
            // only device-locale mode notifies.
            if (isUsingDeviceLocale() || forceRefresh) {
                synchronized (listeners) {
                    // Keys are copied to an array first, so a listener that registers another
                    // during refresh does not disturb iteration. The null check skips a null key,
                    // which registerListener accepts.
                    Object[] listArray = listeners.keySet().toArray();
                    for (int i = 0; i < listArray.length; ++i) {
                        LocaleRefreshListener l = (LocaleRefreshListener) listArray[i];
                        if (l != null) {
                            l.refresh();
                        }
                    }
                }
            }
        }
    }

    public static void registerListener(LocaleRefreshListener listener) {
        // Created on first registration; until then refreshLocale notifies nobody.
        if (listeners == null) {
            listeners = new WeakHashMap<>();
        }
        synchronized (listeners) {
            listeners.put(listener, null);
        }

        // Registered on the application context; if no context exists yet, a later registration
        // tries again.
        if (localeChangedListener == null && AppContextHolder.appContext != null) {
            localeChangedListener = new LocaleChangedListener();
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            AppContextHolder.appContext.registerReceiver(localeChangedListener, filter);
        }
    }

    public static void applyLocale(Context context) {
        // The chosen locale goes to the given context and to both held contexts; null ones are
        // skipped inside applyLocaleToContext.
        boolean deviceDefaultLocale = isUsingDeviceLocale();
        Locale locale = Locale.getDefault();

        if (!deviceDefaultLocale) {
            locale = LocalizationServices.getLocale();
            LogServices.verbose("Using user-selected locale");
        } else {
            LogServices.verbose("Using default locale");
        }

        applyLocaleToContext(context, locale);
        applyLocaleToContext(AppContextHolder.appContext, locale);
        applyLocaleToContext(AppContextHolder.getAltContext(), locale);

    }

    private static void applyLocaleToContext(Context context, Locale locale) {
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            // Comparing first avoids rewriting the configuration when nothing changed. The object
            // from getConfiguration is changed in place and then applied with the current display
            // metrics.
            if (!configuration.locale.equals(locale)) {
                configuration.locale = locale;
                context.getResources().updateConfiguration(configuration,
                        context.getResources().getDisplayMetrics());
                LogServices.info("Changed locale for context. " +
                        "context = [" + context + "], " +
                        "localeCode = [" + locale.toString() + "], " +
                        "localeLanguage = [" + locale.getDisplayName() + "]");
            } else {
                LogServices.verbose("Localization: No need to change app locale. " +
                        "context = [" + context + "]");
            }
        }
    }
}
