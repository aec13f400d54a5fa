/*
 * Handles the end of text-to-speech engine initialization by filling the shared supported-language
 * list held as static state in TextToSpeechLanguagesLov. Afterwards it shuts the engine down and
 * clears the shared engine reference. On every path it finally clears the initializing flag and
 * wakes all threads waiting on initLock. It relies on the list already existing, as
 * initSupportedLanguages creates it before starting the query.
 */
package app.collections;

import DorneRio.Services.LogServices;

import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import app.core.AppLog;

public final class TextToSpeechInitListener implements TextToSpeech.OnInitListener {

    @Override
    public final void onInit(int status) {
        try {
            AppLog.info("Initializing TextToSpeech languages (Engine=" + TextToSpeechLanguagesLov.ttsEngine.getDefaultEngine() + ")");

            TextToSpeechLanguagesLov.supportedLanguages.clear();

            if ((status == TextToSpeech.SUCCESS) && (TextToSpeechLanguagesLov.ttsEngine != null)) {
                try {
                    Set<Locale> locales = TextToSpeechLanguagesLov.ttsEngine.getAvailableLanguages();
                    for (Locale l : locales) {
                        TextToSpeechLanguagesLov.supportedLanguages.add(l);
                    }
                } catch (Exception ex) {
                    // Fall back to checking each available locale separately
                    AppLog.log(LogServices.LogSeverity.Warning, "Failed initializing TTS languages with getAvailableLanguages", ex);

                    // In this fallback, each JVM locale is probed one at a time, and a failure for
                    // a single locale is logged without stopping the loop.
                    for (Locale l : Locale.getAvailableLocales()) {
                        try {

                            int langAvailable = TextToSpeechLanguagesLov.ttsEngine.isLanguageAvailable(l);
                            boolean variantAvailable = ((l.getVariant() != null) && (l.getVariant().length() > 0));
                            boolean countryAvailable = ((l.getCountry() != null) && (l.getCountry().length() > 0));
                            boolean addLanguage = false;

                            // A locale is kept only when the engine supports it at its own level
                            // of detail: a bare language needs LANG_AVAILABLE, a language with a
                            // country needs LANG_COUNTRY_AVAILABLE, and an exact variant match is
                            // always kept. For example, fr_FR reporting LANG_COUNTRY_AVAILABLE is
                            // added, but plain fr reporting that same value is not.
                            if ((!variantAvailable && !countryAvailable && (langAvailable == TextToSpeech.LANG_AVAILABLE)) ||
                                    (!variantAvailable && countryAvailable && langAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE) ||
                                    (langAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {
                                addLanguage = true;
                            }

                            if (addLanguage) {
                                TextToSpeechLanguagesLov.supportedLanguages.add(l);
                            }
                        } catch (MissingResourceException e) {
                            AppLog.debug("Couldn't retrieve ISO 3166 country code for locale: " + l.toString());
                        } catch (Exception e) {
                            AppLog.error("Error checking if language is available for TTS (locale=" + l + "): " + e.getClass().getSimpleName() + "-" + e.getMessage());
                        }
                    }
                }

                // Once the list is filled, the engine is shut down and its shared reference set to
                // null.
                TextToSpeechLanguagesLov.ttsEngine.shutdown();
                TextToSpeechLanguagesLov.ttsEngine = null;
            } else {
                AppLog.error("Error initializing TTS (status=" + status + ")");
                if (TextToSpeechLanguagesLov.ttsEngine != null) {
                    TextToSpeechLanguagesLov.ttsEngine.shutdown();
                    TextToSpeechLanguagesLov.ttsEngine = null;
                }
            }
        } catch (Exception ex) {
            // Make sure we don't crash on TTS initialization in any case
            AppLog.log(LogServices.LogSeverity.Warning, "Error initializing TTS supported languages list", ex);
            // The shared reference is cleared before shutdown is attempted, so it ends null even
            // when shutdown itself throws.
            TextToSpeech engine = TextToSpeechLanguagesLov.ttsEngine;
            TextToSpeechLanguagesLov.ttsEngine = null;
            if (engine != null) {
                try {
                    engine.shutdown();
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Warning, "Error shutting down TTS engine", e);
                }
            }
        }

        AppLog.verbose("TextToSpeechLanguagesLOV.initSupportedLanguages.onInitEnd");
        // The flag is cleared before notifyAll, so a thread woken on initLock already sees that
        // initialization has finished; this runs on every path because all failures above are
        // caught.
        TextToSpeechLanguagesLov.initializing = false;

        synchronized (TextToSpeechLanguagesLov.initLock) {
            TextToSpeechLanguagesLov.initLock.notifyAll();
        }

    }
}
