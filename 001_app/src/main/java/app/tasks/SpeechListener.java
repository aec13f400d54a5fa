/*
 * Receives progress callbacks for text-to-speech utterances and, when one finishes, shuts down the
 * engine of the SystemSettingAction it was built with; a start is ignored and errors are only
 * logged.
 */
package app.tasks;

import DorneRio.Services.LogServices;

import android.speech.tts.UtteranceProgressListener;

import app.core.AppLog;

public final class SpeechListener extends UtteranceProgressListener {
    public final SystemSettingAction speechAction;
    public SpeechListener(SystemSettingAction action) {
        this.speechAction = action;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public void onStart(String utteranceId) {
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public void onDone(String utteranceId) {
        AppLog.debug("TextToSpeech.onUtteranceCompleted {" + utteranceId + "}");
        // The engine is only shut down on completion, not on error.
        this.speechAction.shutdownTts();
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public void onError(String utteranceId) {
        AppLog.log(LogServices.LogSeverity.Error, "Error executing text to speech action");
    }
}
