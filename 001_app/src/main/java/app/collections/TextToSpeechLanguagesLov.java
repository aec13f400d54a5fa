package app.collections;

import ixriNor.mainPackage.AppContextHolder;
import android.speech.tts.TextToSpeech;

import app.core.AppLog;
import app.data.ListOfValues;
import app.data.SettingObserver;
import app.listeners.BackgroundTask;
import app.tasks.BackgroundTask2;
import app.tasks.ActionUtils;
import app.tasks.TtsInitListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;


/**
 * Lov Of TextToSpeech Languages
 */
public final class TextToSpeechLanguagesLov extends ListOfValues {


    // Object that is used to synchronize Language list retrieval
    public static final Object initLock = new Object();
    // The text-to-speech engine
    public static TextToSpeech ttsEngine = null;
    // Set while the supported languages are being queried
    public static boolean initializing = false;
    // Add to this list any language that is successfully returned by the initialization
    public static ArrayList<Locale> supportedLanguages = null;

    // Engine created while parsing values
    public TextToSpeech tts = null;
    // Content observer released when this LOV is finalized
    public SettingObserver contentObserver = null;

    /**
     * Initializes the supported languages list in a background thread.
     */
    public static void initSupportedLanguages(boolean force) {
        // The class lock makes checking and setting initializing atomic, so concurrent callers
        // start at most one query thread.
        synchronized (TextToSpeechLanguagesLov.class) {
            // A call while a query is running is ignored, even with force set.
            if (!initializing && ((supportedLanguages == null) || force)) {
                //Create a background thread
                initializing = true;
                // A fresh list is assigned before the thread starts, so readers see an empty list
                // rather than null while the query runs.
                supportedLanguages = new ArrayList<Locale>();
                Thread t = new Thread(new BackgroundTask(1));
                t.start();

            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Unregisters the observer when this LOV is collected. Errors are ignored because nothing
        // can handle them here.
        super.finalize();
        SettingObserver observer = this.contentObserver;
        if (observer != null) {
            try {
                AppContextHolder.appContext.getContentResolver().unregisterContentObserver(observer);
            } catch (Exception ex) {
                // Ignore failures while releasing the observer
            }
        }
    }

    @Override
    public final Object parseValue(final String value) {
        String retVal = null;

        if ((value != null) && (value.length() > 0)) {

            // One engine per LOV instance, created on the first non-empty value and only when a
            // context exists.
            if ((AppContextHolder.appContext != null) && (tts == null)) {
                tts = new TextToSpeech(AppContextHolder.appContext, new TtsInitListener(this, 1));
            }

            // Any non-empty value is accepted as is, even one not among the listed languages; null
            // or empty gives null.
            retVal = value;
        }

        return retVal;
    }

    @Override
    public final void loadValues() {
        AppLog.verbose("TextToSpeechLanguagesLOV.initLOVValues");

        if (initializing) {
            // The languages query is still running, so continue in the background
            Runnable waitTTS = new BackgroundTask2(this, 12);
            Thread t = new Thread(waitTTS);
            t.start();
        } else {
            AppLog.verbose("TextToSpeechLanguagesLOV.initLOVValues.NotWaiting");
            // Values must be added before selectDefaultLanguage, which searches the added keys.
            addLanguageValues();
            selectDefaultLanguage();
        }
    }

    public final void addLanguageValues() {
        if (TextToSpeechLanguagesLov.supportedLanguages != null) {
            for (Locale l : TextToSpeechLanguagesLov.supportedLanguages) {
                // Labels look like "Language (Country)" or "Language (Country - Variant)". Without
                // a country only the language is shown, and the variant is dropped too.
                String language = l.getDisplayLanguage();
                String country = l.getDisplayCountry();
                String variant = l.getDisplayVariant();

                if ((country != null) && (country.length() > 0)) {
                    language = ActionUtils.concatThree(language, " (", country);

                    if ((variant != null) && (variant.length() > 0)) {
                        language = ActionUtils.concatThree(language, " - ", variant);
                    }

                    language = ActionUtils.join(language, ")");
                }

                // The key is Locale.toString(), such as "en_US", which selectDefaultLanguage
                // compares against.
                this.addValue(l.toString(), language);
            }
        }
    }

    /**
     * Choose default language based on local language
     */
    public final void selectDefaultLanguage() {
        boolean defaultLangSet = false;
        Iterator<String> keys = getValues();
        if (keys != null) {
            // The first pass compares full locale strings, so "en_US" matches only a key "en_US".
            String lang = Locale.getDefault().toString();

            // First try to match the language + country, by matching Locale ToString
            while (keys.hasNext() && !defaultLangSet) {
                String key = keys.next();
                if (key.compareTo(lang) == 0) {
                    this.setValue(lang);
                    defaultLangSet = true;
                }
            }

            // Then try to match only the language itself
            if (!defaultLangSet) {
                // The second pass restarts the iterator and compares language codes only; if
                // neither pass matches, no value is set.
                keys = getValues();
                lang = Locale.getDefault().getLanguage();

                while (keys.hasNext() && !defaultLangSet) {
                    String localeStr = keys.next();
                    Locale loc = new Locale(localeStr.split("_", 2)[0]);
                    if (loc.getLanguage().compareTo(lang) == 0) {
                        this.setValue(localeStr);
                        defaultLangSet = true;
                    }
                }
            }
        }
    }
}
