/*
 * Reacts to content changes in one of two ways, chosen by kind. With 0 it notifies the target's
 * listener that the trigger fired, but only if the target reports it is supported. With any other
 * value it logs the current default text-to-speech engine, rebuilds the supported languages list
 * and reloads the target's values.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import app.collections.TextToSpeechLanguagesLov;
import app.core.AppLog;
import app.trigger.RuleHistoryClickListener;

/**
 * One observer for two jobs, chosen by kind. With 0 the target must be a RuleHistoryClickListener; with
 * any other value it must be a TextToSpeechLanguagesLov, or the casts below fail.
 */
public final class SettingObserver extends ContentObserver {
    public final Object target;
    public final int kind;


    /**
     * The handler goes to ContentObserver and sets the thread that onChange runs on.
     */
    public SettingObserver(Object target, Handler handler, int which) {
        super(handler);
        this.kind = which;
        this.target = target;
    }

    @Override
    public void onChange(boolean selfChange) {

        switch (kind) {
            case 0: {
                super.onChange(selfChange);
                RuleHistoryClickListener theTrigger = (RuleHistoryClickListener) target;

                if(theTrigger.isSupported()) {
                    theTrigger.listener.onTriggerLaunched(theTrigger);
                }
                return;
            }
            default:
                ContentResolver cr = AppContextHolder.appContext.getContentResolver();
                // "tts_default_synth" is the secure-settings key for the default text-to-speech
                // engine; its value here feeds only the log line.
                String text2Speech = Settings.Secure.getString(cr, "tts_default_synth");
                AppLog.info("TTS Engine changed ("+text2Speech+"). reinitializing languages list");
                TextToSpeechLanguagesLov.initSupportedLanguages(true);
                ((TextToSpeechLanguagesLov)target).loadValues();
        }
        return;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        switch (kind) {
            case 0: {
                super.onChange(selfChange, uri);
                AppLog.verbose("Changed setting: " + uri);
                return;
            }
            default:
        }
        super.onChange(selfChange, uri);
    }
}
