/*
 * Handles the result of a TextToSpeech engine start-up in one of two ways chosen by mode. Mode 0
 * starts or abandons speech for a system-setting action. Any other mode uses a short-lived engine
 * held by a language list to check the selected language, then releases it.
 */
package app.tasks;

import ixriNor.mainPackage.AppContextHolder;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import app.collections.TextToSpeechLanguagesLov;

import app.core.AppLog;

@SuppressWarnings("JavaDoc")
public final class TtsInitListener implements TextToSpeech.OnInitListener
{
    /**
     * Mode 0 expects owner to be a SystemSettingAction, and every other value expects a
     * TextToSpeechLanguagesLov.
     */
    public final int mode;
    public final Object owner;


    public TtsInitListener (Object owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onInit (int status)
    {
        switch ( this.mode )
        {
            default:
            {
                TextToSpeechLanguagesLov textToSpeechLanguagesLov = (TextToSpeechLanguagesLov) this.owner;
                try
                {
                    if ( status == TextToSpeech.SUCCESS )
                    {
                        AppLog.verbose( "TextToSpeechLanguagesLOV.onInit" );
                        // Only the part before the first underscore is checked, so "en_US" is
                        // tested as "en", and a value with no underscore is used whole.
                        int languageCheck = textToSpeechLanguagesLov.tts.isLanguageAvailable(new Locale(((String) textToSpeechLanguagesLov.getSingleValue()).split("_", 2)[0]));
                        AppLog.verbose("Selected language {" + ((String) textToSpeechLanguagesLov.getSingleValue()) + ", isLanguageAvailable=" + languageCheck + "}");
                        // When voice data for that language is missing and an application context
                        // exists, the engine's install-data screen is opened. NEW_TASK allows
                        // starting it from a context that is not an Activity.
                        if (AppContextHolder.appContext != null && TextToSpeech.LANG_MISSING_DATA == languageCheck) {
                            Intent installIntent = new Intent();
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                            AppContextHolder.appContext.startActivity(installIntent);
                        }
                    }
                    // The engine is shut down and cleared after every init, successful or not, and
                    // also in the catch below if it is still set.
                    textToSpeechLanguagesLov.tts.shutdown();
                    textToSpeechLanguagesLov.tts = null;
                }
                catch ( Exception e )
                {
                    AppLog.debug( "Error whilie initializing TTS LOV" , e );
                    if ( textToSpeechLanguagesLov.tts != null )
                    {
                        textToSpeechLanguagesLov.tts.shutdown();
                        textToSpeechLanguagesLov.tts = null;
                    }
                }
                return;
            }

            case 0:
            {
                SystemSettingAction systemSettingAction = (SystemSettingAction) this.owner;
                // On success, speech starts and a SpeechListener is attached to the engine held in
                // stateHolder. On failure, the status is logged and the action's TTS is shut down.
                if ( status == TextToSpeech.SUCCESS )
                {
                    systemSettingAction.startTts();
                    ( (TextToSpeech) systemSettingAction.stateHolder ).setOnUtteranceProgressListener( new SpeechListener( systemSettingAction ) );
                }
                else
                {
                    AppLog.warning( "Initializing TextToSpeech failed (status=" + status + ")" );
                    systemSettingAction.shutdownTts();
                }
                return;
            }

        }
    }
}
