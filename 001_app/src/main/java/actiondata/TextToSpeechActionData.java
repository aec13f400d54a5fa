/*
 * Holds the text and the text-to-speech language an action speaks, and validates both. The
 * constructor builds a TextToSpeechLanguagesLov and subscribes it to changes of the system default
 * speech engine. getSubItems describes the two fields, and getDescriptor checks the text before
 * the language, so an empty text is reported even when the language is also missing.
 */
package actiondata;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.collections.TextToSpeechLanguagesLov;
import app.data.SettingObserver;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.StringWithKeywords;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;


public final class TextToSpeechActionData extends SerializableData
{
    public TextToSpeechLanguagesLov Language;
    public StringWithKeywords TextToSpeak;

    /**
     * Constructing this class needs a usable ContentResolver from AppContextHolder.appContext. Every instance registers
     * its own observer.
     */
    public TextToSpeechActionData()
    {
        TextToSpeechLanguagesLov languagesLov = new TextToSpeechLanguagesLov();
        languagesLov.tts = null;

        // Watch for changes of the default text-to-speech engine
        SettingObserver observer = languagesLov.contentObserver =
                new SettingObserver(languagesLov, new Handler(Looper.getMainLooper()), 1);
        // The observer's Handler runs on the main Looper, so change callbacks arrive on the main
        // thread. notifyForDescendants is false, so only the exact setting URI is watched.
        AppContextHolder.appContext.getContentResolver()
                .registerContentObserver(Settings.Secure.getUriFor("tts_default_synth"), false, observer);

        // Both fields are non-null after construction, so getDescriptor's null branches apply only
        // if the fields are replaced later.
        Language = languagesLov;
        TextToSpeak = new StringWithKeywords();
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();

        itemsList.add(new DataFieldDescriptor(
                "TextToSpeak",
                R.string.data_field_desc_text_to_speech_trigger_text,
                R.string.data_field_display_name_text_to_speech_trigger_text));

        // TextToSpeak is added as a plain descriptor and Language through
        // ActionUtils.addRequiredApp, in that order.
        ActionUtils.addRequiredApp(
                "Language",
                R.string.data_field_desc_text_to_speech_trigger_language,
                R.string.data_field_display_name_text_to_speech_trigger_language,
                itemsList);

        return itemsList;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        if (null == TextToSpeak)
        { 
            return new TriggerInfo(R.string.text_to_speech_trigger_must_have_text, false, false);
        }
        else
        { 
            // Emptiness is judged on the display-tag form of the text, not on the stored string.
            if (0 == TextToSpeak.toDisplayTags().length())
            { 
                return new TriggerInfo(R.string.text_to_speech_trigger_must_have_text, false, false); 
            }
            else
            { 
                if (null == Language)
                { 
                    return new TriggerInfo(R.string.text_to_speech_trigger_must_select_language, false, false);
                }
                else
                { 
                    // A language object with no selected value fails the same way as a missing
                    // one.
                    if (null == Language.getSingleValue())
                    { 
                        return new TriggerInfo(R.string.text_to_speech_trigger_must_select_language, false, false);
                    } 
                    else
                    { 
                        return TriggerInfo.EMPTY;
                    } 
                } 
            } 
        } 
    } 
}
