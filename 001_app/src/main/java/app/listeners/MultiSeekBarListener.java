/*
 * One seek-bar listener shared by several editors, where kind chooses both the branch and the type
 * of the target view. Progress changes update a label and, where needed, a model value. The
 * changes cover recommendation frequency, sensor edits, vibrate segment duration, wear gesture
 * confidence and weather forecast time. Touch start and stop do nothing for any kind.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import ixriNor.mainPackage.SettingsActivity;

import app.core.AnalyticsReporter;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.network.NetworkTask;
import app.ui.SensorEditor;
import app.ui.VibratePatternSegmentView;
import app.ui.WearGestureField;
import app.ui.WearGestureView;
import app.ui.WeatherDataFieldView;
import app.ui.WeatherDataEditorView;
import app.data.DataConsumer;

public final class MultiSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    /**
     * Cast to SettingsActivity, SensorEditor, VibratePatternSegmentView or WearGestureView for
     * kinds 0 to 3, and to WeatherDataEditorView for any other kind.
     */
    public final KeyEvent.Callback target;

    public MultiSeekBarListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        KeyEvent.Callback result = this.target;
        switch (this.kind) {
            case 0: {
                SettingsActivity activity = (SettingsActivity) result;
                String[] array = activity.getResources().getStringArray(R.array.rule_recommendation_frequency);
                // Progress indexes the frequency names directly, so the bar's maximum must not
                // exceed the array's last index.
                activity.ruleRecommendationFrequencyDesc.setText((CharSequence) array[progress]);
                // Saving, rescheduling and the analytics update run only when the value differs
                // from the stored frequency, so repeated events at the same position do nothing.
                if (progress != AppHelpers.getRuleRecommendationFrequency(activity)) {
                    AppUtils.setPref(activity, "SettingsCollection", "RuleRecommendationFrequency", progress);
                    NetworkTask.schedulePeriodicTask(activity, "GetRuleRecommendation", true, 21600L, 86400L, false);
                    AnalyticsReporter.setUserProperty(activity, "Rule Recommendation Frequency", String.valueOf(progress));
                }
                return;
            }
            case 1: {
                ((SensorEditor) result).notifyListener();
                return;
            }
            case 2: {
                VibratePatternSegmentView segment = (VibratePatternSegmentView) result;
                // Progress 0 gives 100 and progress 4 gives 500, so a segment always lasts at
                // least 100.
                segment.duration = (progress + 1) * 100;
                ((TextView) segment.findViewById(R.id.txtValuePatternDesc)).setText(AppHelpers.getFormattedString(R.string.vibrate_pattern_segment_duration, Long.valueOf(segment.duration)));
                DataConsumer consumer = segment.listener;
                if (consumer != null) {
                    // The consumer is given null and only learns that the pattern changed.
                    consumer.visit(null);
                    return;
                }
                return;
            }
            case 3: {
                WearGestureView view = (WearGestureView) result;
                String[] array2 = view.getContext().getResources().getStringArray(R.array.wear_gesture_confidence_desc);
                // Progress indexes the confidence labels and is also stored as the gesture's
                // confidence.
                view.confidenceTxt.setText((CharSequence) array2[progress]);
                WearGestureField gesture = view.model;
                gesture.confidence = progress;
                gesture.notifyChanged();
                return;
            }
            default: {
                // Changes made from code are ignored, so setting the bar programmatically does not
                // rewrite the forecast time.
                if (fromUser) {
                    WeatherDataEditorView weatherDataEditorView = (WeatherDataEditorView) result;
                    WeatherDataFieldView data = weatherDataEditorView.data;
                    // Steps of 3 starting at 3: progress 0 gives 3, and progress 2 gives 9.
                    data.forecastTime = (progress * 3) + 3;
                    data.notifyChanged();
                    weatherDataEditorView.updateForecastTimeLabel();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
    }
}
